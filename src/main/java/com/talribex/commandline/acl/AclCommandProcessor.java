/*
 * Runs one ACL command against a named server connection. It connects, then lists, creates or
 * deletes access-control bindings, and prints results as localized text or as structured records
 * depending on the output format. The four enum-valued options are checked for blank input,
 * upper-cased and mapped onto the Kafka ACL enums. Deleting works by listing the current ACLs and
 * finding the one that matches on all seven fields. Any exception, including one for a bad option,
 * is caught at the top and printed as an error rather than propagated.
 */
package com.talribex.commandline.acl;

import com.talribex.commandline.BaseProcessor;
import com.talribex.commandline.CommandLineConstants;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.AclBindingWrapper;

import java.util.List;
import java.util.Locale;

import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourceType;

/**
 * Processes ACL commands.
 */
class AclCommandProcessor extends BaseProcessor {
    AclCommandProcessor() {
        // The connection name is not known yet; process assigns it before calling connect.
        super(null);
    }

    void process(
            String command,
            String serverConnectionName,
            String resourceName,
            String resourceType,
            String principal,
            String host,
            String operation,
            String permissionType,
            String patternType) {
        try {
            // Assigning and checking the name first means a blank name fails before any attempt to
            // connect.
            this.serverConnectionName = required(serverConnectionName, "serverConnection");
            connect();

            // The handler only passes the three ACL names, so the default branch is reached only
            // by a direct caller passing something else.
            switch (command) {
                case CommandLineConstants.LIST_ACL_COMMAND:
                    listAcls();
                    break;

                case CommandLineConstants.ADD_ACL_COMMAND:
                    addAcl(resourceName, resourceType, principal, host, operation, permissionType, patternType);
                    break;

                case CommandLineConstants.DELETE_ACL_COMMAND:
                    deleteAcl(resourceName, resourceType, principal, host, operation, permissionType, patternType);
                    break;

                default:
                    throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));
            }
        } catch (Exception e) {
            // Errors never leave this method; the caller sees only the printed message.
            printError(e.getMessage());
        }
    }

    private void listAcls() throws Exception {
        List<AclBindingWrapper> acls = conn.getACLs(true);
        // An empty list prints one localized notice instead of printing nothing.
        if (acls.isEmpty()) {
            printOutputKey("commandline_no_acls");
            return;
        }

        for (AclBindingWrapper acl : acls) {
            printAcl(acl);
        }
    }

    private void addAcl(
            String resourceName,
            String resourceType,
            String principal,
            String host,
            String operation,
            String permissionType,
            String patternType) throws Exception {
        // Java evaluates these arguments left to right, so the first missing or invalid option in
        // this order is the one reported. principalName strips a leading "User:", turning
        // "User:alice" into "alice", while "Group:ops" is passed unchanged.
        conn.createACL(
                required(resourceName, "resourceName"),
                parseResourceType(resourceType),
                principalName(required(principal, "principal")),
                required(host, "host"),
                parseOperation(operation),
                parsePermissionType(permissionType),
                parsePatternType(patternType));

        // The summary uses the raw option strings rather than the parsed enums, so it echoes the
        // user's own casing, such as "read".
        printOutputKey(
                "commandline_acl_added",
                aclSummary(resourceType, resourceName, principal, host, operation, permissionType, patternType));
    }

    private void deleteAcl(
            String resourceName,
            String resourceType,
            String principal,
            String host,
            String operation,
            String permissionType,
            String patternType) throws Exception {
        // The principal is passed as typed; findAcl adds the "User:" prefix before comparing.
        AclBindingWrapper acl = findAcl(
                required(resourceName, "resourceName"),
                parseResourceType(resourceType),
                required(principal, "principal"),
                required(host, "host"),
                parseOperation(operation),
                parsePermissionType(permissionType),
                parsePatternType(patternType));

        conn.deleteACL(acl);

        printOutputKey(
                "commandline_acl_deleted",
                aclSummary(resourceType, resourceName, principal, host, operation, permissionType, patternType));
    }

    private AclBindingWrapper findAcl(
            String resourceName,
            ResourceType resourceType,
            String principal,
            String host,
            AclOperation operation,
            AclPermissionType permissionType,
            PatternType patternType) throws Exception {
        // For example, "alice" becomes "User:alice", while "Group:ops" already contains a colon
        // and stays unchanged.
        String fullPrincipal = principal(principal);

        for (AclBindingWrapper acl : conn.getACLs(true)) {
            // All seven fields must match. Name, principal and host are compared exactly, and the
            // four enum fields are compared by their upper-case constant names.
            if (resourceName.equals(acl.getResourceName())
                    && resourceType.name().equals(acl.getResourceType())
                    && fullPrincipal.equals(acl.getPrincipal())
                    && host.equals(acl.getHost())
                    && operation.name().equals(acl.getOperation())
                    && permissionType.name().equals(acl.getPermissionType())
                    && patternType.name().equals(acl.getPatternType())) {
                return acl;
            }
        }

        // The not-found message shows upper-case enum names, unlike the add and delete messages,
        // which show the raw input.
        throw new Exception(I18NHelper.getUIString(
                "commandline_acl_not_found",
                aclSummary(
                        resourceType.name(),
                        resourceName,
                        principal,
                        host,
                        operation.name(),
                        permissionType.name(),
                        patternType.name())));
    }

    private void printAcl(AclBindingWrapper acl) {
        // Text output is one localized line per ACL; other formats get a record built from
        // alternating field-name and value pairs in a fixed order.
        if (outputFormat.isText()) {
            printOutputKey(
                    "commandline_acl_summary",
                    acl.getResourceType(),
                    acl.getResourceName(),
                    acl.getPrincipal(),
                    acl.getHost(),
                    acl.getOperation(),
                    acl.getPermissionType(),
                    acl.getPatternType());
            return;
        }

        printRecord(
                "resourceType", acl.getResourceType(),
                "resourceName", acl.getResourceName(),
                "principal", acl.getPrincipal(),
                "host", acl.getHost(),
                "operation", acl.getOperation(),
                "permissionType", acl.getPermissionType(),
                "patternType", acl.getPatternType());
    }

    private ResourceType parseResourceType(String value) throws Exception {
        return parseEnum(ResourceType.class, value, "resourceType");
    }

    private AclOperation parseOperation(String value) throws Exception {
        return parseEnum(AclOperation.class, value, "operation");
    }

    private AclPermissionType parsePermissionType(String value) throws Exception {
        return parseEnum(AclPermissionType.class, value, "permissionType");
    }

    private PatternType parsePatternType(String value) throws Exception {
        return parseEnum(PatternType.class, value, "patternType");
    }

    private <T extends Enum<T>> T parseEnum(Class<T> enumType, String value, String option) throws Exception {
        String requiredValue = required(value, option);
        try {
            // Locale.ROOT makes the upper-casing independent of the default locale; for example,
            // "prefixed" becomes PREFIXED.
            return Enum.valueOf(enumType, requiredValue.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // The unchecked lookup failure is turned into a checked exception that names the
            // option and the rejected value.
            throw new Exception(I18NHelper.getUIString("commandline_invalid_acl_option", option, requiredValue));
        }
    }

    private String aclSummary(
            String resourceType,
            String resourceName,
            String principal,
            String host,
            String operation,
            String permissionType,
            String patternType) {
        // Each part goes through textValue, so a null part fills its placeholder with an empty
        // string.
        return format(
                "commandline_acl_entity",
                textValue(resourceType),
                textValue(resourceName),
                textValue(principal(principal)),
                textValue(host),
                textValue(operation),
                textValue(permissionType),
                textValue(patternType));
    }

    private String format(String key, Object... parameters) {
        // Replaces the first "{0}", then the first "{1}", and so on, one placeholder per parameter
        // in order.
        String output = I18NHelper.getUIString(key);
        for (int i = 0; i < parameters.length; i++) {
            output = StringUtils.replaceFirst(output, "{" + i + "}", String.valueOf(parameters[i]));
        }
        return output;
    }

    private String principal(String principal) {
        // A blank principal yields an empty string instead of a bare "User:" prefix.
        if (StringUtils.allWhitespace(principal)) {
            return "";
        }

        return principal.contains(":") ? principal : "User:" + principal;
    }

    private String principalName(String principal) {
        // Reverses principal only for the "User:" prefix; any other prefix is kept.
        return principal.startsWith("User:") ? principal.substring("User:".length()) : principal;
    }

    private String required(String value, String option) throws Exception {
        if (StringUtils.allWhitespace(value)) {
            throw new Exception(I18NHelper.getUIString("commandline_missing_option", option));
        }
        // Returns the value untrimmed, so surrounding spaces reach the connection call.
        return value;
    }

    private String textValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }


}
