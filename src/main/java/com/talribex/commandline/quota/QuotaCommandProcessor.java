/*
 * Runs one quota command against a named server connection: list the quotas, add or update one, or
 * delete one. process checks that a connection name was given, connects, then dispatches on the
 * command string. Add and update validate the limits first, and update and delete first confirm
 * that a quota for the same user, clientId and ip exists. Every failure, from a missing option to
 * a server error, is caught in process and printed through printError. Blank entity strings are
 * treated as null both when quotas are built and when they are matched.
 */
package com.talribex.commandline.quota;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.Quota;

import java.util.List;
import java.util.Objects;

class QuotaCommandProcessor extends BaseProcessor {

    QuotaCommandProcessor() {
        super(null);
    }



    /**
     * @param command the command to execute.
     * @param serverConnectionName the server connection name.
     * @param user the user entity.
     * @param clientId the client id entity.
     * @param ip the IP entity.
     * @param produceRate the produce rate quota.
     * @param consumeRate the consume rate quota.
     * @param requestPercentage the request percentage quota.
     * @param controllerMutationRate the controller mutation rate quota.
     * @param connectionCreationRate the connection creation rate quota.
     */
    void process(String command, String serverConnectionName, String user, String clientId, String ip,
                 Double produceRate, Double consumeRate, Double requestPercentage,
                 Double controllerMutationRate, Double connectionCreationRate) {
        try {
            // connect runs only after this check, so a missing or blank serverConnection stops the
            // command with a missing-option message that names serverConnection.
            this.serverConnectionName = required(serverConnectionName, "serverConnection");
            connect();
            switch(command) {
                case "listQuotas":
                    listQuotas();
                    break;
                case "addQuota":
                    addQuota(buildQuota(user, clientId, ip, produceRate, consumeRate, requestPercentage,
                        controllerMutationRate, connectionCreationRate));
                    break;
                case "updateQuota":
                    updateQuota(buildQuota(user, clientId, ip, produceRate, consumeRate, requestPercentage,
                        controllerMutationRate, connectionCreationRate));
                    break;
                case "deleteQuota":
                    // Deletion identifies the quota by entity alone, so the limit values are
                    // dropped and validateLimits is not run.
                    deleteQuota(buildQuota(user, clientId, ip, null, null, null, null, null));
                    break;
                default:
                    throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));
            }
        } catch(Exception e) {
            printError(e.getMessage());
        }
    }



    private void listQuotas() throws Exception {
        List<Quota> quotas = conn.getQuotas(true);
        if(quotas.isEmpty()) {
            printOutputKey("commandline_no_quotas");
            return;
        }
        for(Quota quota : quotas) {
            printQuota(quota);
        }
    }



    private void addQuota(Quota quota) throws Exception {
        validateLimits(quota);
        conn.addQuota(quota);
        printOutputKey("commandline_quota_added", entitySummary(quota));
    }



    private void updateQuota(Quota quota) throws Exception {
        validateLimits(quota);
        // When no quota has a matching entity, findQuota throws quota-not-found, so the write
        // below is reached only for an existing entity.
        findQuota(quota);
        conn.addQuota(quota);
        printOutputKey("commandline_quota_updated", entitySummary(quota));
    }



    private void deleteQuota(Quota quota) throws Exception {
        // This is the same existence check as update, so deleting an unknown entity reports
        // not-found instead of calling deleteQuota.
        findQuota(quota);
        conn.deleteQuota(quota);
        printOutputKey("commandline_quota_deleted", entitySummary(quota));
    }



    /**
     * Missing fields print as empty text in text output and as empty strings in records, so every
     * record carries all eight keys.
     */
    private void printQuota(Quota quota) {
        if(outputFormat.isText()) {
            printOutputKey("commandline_quota_summary",
                textValue(quota.getUser()), textValue(quota.getClientId()), textValue(quota.getIp()),
                textValue(quota.getProduceRate()), textValue(quota.getConsumeRate()),
                textValue(quota.getRequestPercentage()), textValue(quota.getControllerMutationRate()),
                textValue(quota.getConnectionCreationRate()));
        } else {
            printRecord("user", recordValue(quota.getUser()),
                "clientId", recordValue(quota.getClientId()),
                "ip", recordValue(quota.getIp()),
                "produceRate", recordValue(quota.getProduceRate()),
                "consumeRate", recordValue(quota.getConsumeRate()),
                "requestPercentage", recordValue(quota.getRequestPercentage()),
                "controllerMutationRate", recordValue(quota.getControllerMutationRate()),
                "connectionCreationRate", recordValue(quota.getConnectionCreationRate()));
        }
    }



    private Quota buildQuota(String user, String clientId, String ip, Double produceRate, Double consumeRate,
                             Double requestPercentage, Double controllerMutationRate,
                             Double connectionCreationRate) {
        // Entity strings for which StringUtils.allWhitespace is true become null, which matches
        // how sameEntity normalizes the stored quotas.
        return new Quota(emptyToNull(user), emptyToNull(clientId), emptyToNull(ip),
            produceRate, consumeRate, requestPercentage, controllerMutationRate, connectionCreationRate);
    }



    private void validateLimits(Quota quota) throws Exception {
        // At least one of the five limits must be set, and a quota that names only an entity is
        // rejected with a missing-limit error.
        if(quota.getProduceRate() == null
            && quota.getConsumeRate() == null
            && quota.getRequestPercentage() == null
            && quota.getControllerMutationRate() == null
            && quota.getConnectionCreationRate() == null) {
            throw new Exception(I18NHelper.getUIString("commandline_quota_missing_limit"));
        }
        validateNonNegative(quota.getProduceRate(), "produceRate");
        validateNonNegative(quota.getConsumeRate(), "consumeRate");
        validateNonNegative(quota.getControllerMutationRate(), "controllerMutationRate");
        validateNonNegative(quota.getConnectionCreationRate(), "connectionCreationRate");
        // requestPercentage is the only limit with an upper bound. Values from 0 to 100 inclusive
        // pass, so 100 is accepted while 100.5 and -1 are rejected, and the other four limits only
        // need to be zero or more.
        if(quota.getRequestPercentage() != null
            && (quota.getRequestPercentage() < 0 || quota.getRequestPercentage() > 100)) {
            throw new Exception(I18NHelper.getUIString("commandline_quota_invalid_request_percentage"));
        }
    }



    private void validateNonNegative(Double value, String option) throws Exception {
        // Null means the limit was not given and passes. For produceRate = -2 the error message
        // names produceRate.
        if(value != null && value < 0) {
            throw new Exception(I18NHelper.getUIString("commandline_quota_invalid_limit", option));
        }
    }



    private Quota findQuota(Quota target) throws Exception {
        for(Quota quota : conn.getQuotas(true)) {
            if(sameEntity(quota, target)) {
                return quota;
            }
        }
        throw new Exception(I18NHelper.getUIString("commandline_quota_not_found", entitySummary(target)));
    }



    private boolean sameEntity(Quota left, Quota right) {
        // Two quotas match only when user, clientId and ip all agree after blank-to-null
        // normalization, and limits are ignored. A quota with user u1 and no clientId or ip
        // therefore matches only a stored quota with exactly that entity.
        return Objects.equals(normalize(left.getUser()), normalize(right.getUser()))
            && Objects.equals(normalize(left.getClientId()), normalize(right.getClientId()))
            && Objects.equals(normalize(left.getIp()), normalize(right.getIp()));
    }



    private String entitySummary(Quota quota) {
        return I18NHelper.getUIString("commandline_quota_entity",
            textValue(quota.getUser()), textValue(quota.getClientId()), textValue(quota.getIp()));
    }



    private <T> T required(T value, String option) throws Exception {
        // A string made only of whitespace counts as missing, the same as null, while values of
        // other types are checked only for null.
        if(value == null || (value instanceof String && StringUtils.allWhitespace((String)value))) {
            throw new Exception(I18NHelper.getUIString("commandline_missing_option", option));
        }
        return value;
    }



    private String emptyToNull(String value) {
        return StringUtils.allWhitespace(value) ? null : value;
    }



    private String normalize(String value) {
        return StringUtils.allWhitespace(value) ? null : value;
    }



    private Object recordValue(Object value) {
        // Records get an empty string in place of null, and non-null values keep their own type,
        // so numbers stay numbers.
        return value == null ? "" : value;
    }



    private String textValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

}
