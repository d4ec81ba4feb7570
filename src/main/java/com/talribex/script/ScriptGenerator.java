/*
 * Turns a list of command keys and selected cluster objects into Kafka command-line scripts for
 * each requested file extension, then writes them to disk. generate() groups the commands by the
 * output mode. buildCommands asks buildCommand for each key and object pair, and buildCommand
 * checks applies before assembling the command line from the small option builders.
 * createScriptFile wraps the commands with comment headers and a risk level, and
 * addClientPropertiesFileIfNeeded may add a client.properties file whose credentials depend on the
 * credential mode in the options. saveFiles then writes every file, or a single zip, into the
 * output folder, and may copy the truststore and keystore beside them.
 */
package com.talribex.script;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.ServerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds one connection and one set of options for a run; the key and object lists are fixed at
 * construction.
 */
class ScriptGenerator {

    /**
     * May be null: the bootstrap, cluster-name, command-config and security-file helpers then fall
     * back to placeholders, empty values or no output.
     */
    private final ServerConnection connection;
    /**
     * Objects the commands are built for; applies matches each object's type against a command
     * key.
     */
    private final List<ScriptGeneratorObject> objects;
    /**
     * Command keys in the order their commands appear in the combined and per-object scripts.
     */
    private final List<String> commandKeys;
    /**
     * Supplies the output mode, extensions, formatting flags, credential mode and output folder;
     * methods read it on almost every call.
     */
    private final ScriptGeneratorOptions options;

    ScriptGenerator(ServerConnection connection, List<ScriptGeneratorObject> objects, List<String> commandKeys, ScriptGeneratorOptions options) {
        this.connection = connection;
        // Shallow copies, so the caller changing its lists afterwards does not change what is
        // generated.
        this.objects = new ArrayList<>(objects);
        this.commandKeys = new ArrayList<>(commandKeys);
        this.options = options;
    }

    /**
     * Static so a caller can ask before constructing a generator whether the output would hold
     * secret values. It returns true in three cases: full credential mode on a SASL connection
     * with a JAAS config; full credential mode on an SSL connection with any store or key
     * password; or keystore copying with a keystore location set.
     */
    static boolean generatesSecrets(ServerConnection connection, ScriptGeneratorOptions options) {
        if (connection == null || options == null) {
            return false;
        }

        // A null security type skips both credential checks but still reaches the keystore copy
        // check below.
        if (options.credentialModeFull() && connection.getBrokerSecurityType() != null) {
            if (connection.getBrokerSecurityType().isSASL()
                    && !StringUtils.allWhitespace(connection.getJaasConfig())) {
                return true;
            }

            if (connection.getBrokerSecurityType().isSSL()
                    && (!StringUtils.allWhitespace(connection.getTrustStorePassword())
                    || !StringUtils.allWhitespace(connection.getKeyStorePassword())
                    || !StringUtils.allWhitespace(connection.getKeyStorePrivatekey()))) {
                return true;
            }
        }

        // The keystore copy counts in any credential mode and for any security type; only the
        // keystore flag is read here, not the truststore one.
        return options.copyKeystore && !StringUtils.allWhitespace(connection.getKeyStoreLocation());
    }

    /**
     * Builds every script for every extension and saves it, then returns the file list that was
     * written. With extensions sh and bat in COMBINED mode the list becomes kafka-cli-scripts.sh,
     * client.properties, kafka-cli-scripts.bat, because client.properties is added only once.
     */
    List<ScriptGeneratorFile> generate() {
        List<ScriptGeneratorFile> ret = new ArrayList<>();
        // Each extension gets its own full set of scripts, since quoting, comments and line
        // endings all depend on it.
        for (String extension : options.extensions) {
            // COMBINED puts every command for every object in one file; a script with no command
            // is never created.
            if (options.outputMode == ScriptGeneratorOutputMode.COMBINED) {
                List<ScriptGeneratorCommand> commands = buildCommands(commandKeys, objects, extension);
                if (!commands.isEmpty()) {
                    ret.add(createScriptFile("kafka-cli-scripts." + extension, commands, extension));
                }
            } else if (options.outputMode == ScriptGeneratorOutputMode.PER_OBJECT) {
                // One file per object, holding every key that applies to that object's type.
                for (ScriptGeneratorObject object : objects) {
                    List<ScriptGeneratorCommand> commands = buildCommands(commandKeys, Collections.singletonList(object), extension);
                    if (!commands.isEmpty()) {
                        // Object names are made file-name safe and the object type is added. Two
                        // names of the same type that map to the same safe name produce the same
                        // file name.
                        ret.add(createScriptFile(safeFileName(object.name) + "-" + safeOption(object.type.name()) + "-kafka-cli." + extension, commands, extension));
                    }
                }
            } else {
                // Any other output mode gives one file per command key across all objects, for
                // example "topic_create" becomes topic-create.sh.
                for (String key : commandKeys) {
                    List<ScriptGeneratorCommand> commands = buildCommands(Collections.singletonList(key), objects, extension);
                    if (!commands.isEmpty()) {
                        ret.add(createScriptFile(key.replace('_', '-') + "." + extension, commands, extension));
                    }
                }
            }
            // Runs once per extension; the name check inside stops a second client.properties from
            // being added.
            addClientPropertiesFileIfNeeded(ret);
        }

        // Saving happens only after all content is built, so an exception thrown while building
        // writes nothing.
        saveFiles(ret);
        return ret;
    }

    /**
     * Loops key first and object second, so commands are grouped by key in file order. Identical
     * command lines are kept only once: two CLUSTER objects on the same bootstrap servers give one
     * "topics_list" line, not two. The check compares the final text, including any comment
     * prefix.
     */
    private List<ScriptGeneratorCommand> buildCommands(List<String> commandKeys, List<ScriptGeneratorObject> objects, String extension) {
        List<ScriptGeneratorCommand> ret = new ArrayList<>();
        Set<String> commandLines = new HashSet<>();
        for (String key : commandKeys) {
            for (ScriptGeneratorObject object : objects) {
                ScriptGeneratorCommand command = buildCommand(key, object, extension);
                if (command != null && commandLines.add(command.commandLine)) {
                    ret.add(command);
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the key does not apply to the object's type or is not known, and
     * buildCommands drops those. The config string is either empty or starts with a space, so it
     * is placed straight after the bootstrap value.
     */
    private ScriptGeneratorCommand buildCommand(String key, ScriptGeneratorObject object, String extension) {
        if (!applies(key, object)) {
            return null;
        }

        // Quoted even when it is the "<bootstrap-server>" placeholder.
        String bootstrap = quote(getBootstrapServers(), extension);
        String config = commandConfigOption(key, extension);
        boolean destructive = false;
        // The risk is kept as the localized label itself; createScriptFile ranks the risks by
        // comparing against the same lookups, so these keys must stay in step.
        String type = I18NHelper.getUIString("scriptgenerator_risk_read");
        String line;

        if ("topics_list".equals(key)) {
            line = command("kafka-topics", extension) + " --bootstrap-server " + bootstrap + config + " --list";
        } else if ("consumer_groups_list".equals(key)) {
            line = command("kafka-consumer-groups", extension) + " --bootstrap-server " + bootstrap + config + " --list";
        } else if ("share_groups_list".equals(key)) {
            line = command("kafka-share-groups", extension) + " --bootstrap-server " + bootstrap + config + " --list";
        } else if ("streams_groups_list".equals(key)) {
            line = command("kafka-streams-groups", extension) + " --bootstrap-server " + bootstrap + config + " --list";
        } else if ("acls_list".equals(key)) {
            line = command("kafka-acls", extension) + " --bootstrap-server " + bootstrap + config + " --list";
        } else if ("ip_configs_list".equals(key)) {
            line = command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config + " --describe --entity-type ips";
        } else if ("broker_configs_list".equals(key)) {
            line = command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config + " --describe --entity-type brokers";
        } else if ("topic_configs_list".equals(key)) {
            line = command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config + " --describe --entity-type topics";
        } else if ("user_configs_list".equals(key)) {
            line = command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config + " --describe --entity-type users";
        } else if ("client_configs_list".equals(key)) {
            line = command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config + " --describe --entity-type clients";
        } else if ("delegation_tokens_list".equals(key)) {
            line = command("kafka-delegation-tokens", extension) + " --bootstrap-server " + bootstrap + config + " --describe";
        } else if ("log_dirs_list".equals(key)) {
            line = command("kafka-log-dirs", extension) + " --bootstrap-server " + bootstrap + config + " --describe";
        } else if ("cluster_metadata".equals(key)) {
            // cluster-id is a subcommand and has to come before the options.
            line = command("kafka-cluster", extension) + " cluster-id --bootstrap-server " + bootstrap + config;
        } else if ("metadata_quorum_status".equals(key)) {
            // The subcommand "describe" comes after the connection options for this tool.
            line = command("kafka-metadata-quorum", extension) + " --bootstrap-server " + bootstrap + config + " describe --status";
        } else if ("topic_describe".equals(key)) {
            line = command("kafka-topics", extension) + " --bootstrap-server " + bootstrap + config + " --describe --topic " + quote(object.name, extension);
        } else if ("topic_create".equals(key)) {
            // --if-not-exists makes the script repeatable; placeholders are written when the
            // partition or replication values are blank.
            line = command("kafka-topics", extension) + " --bootstrap-server " + bootstrap + config + " --create --if-not-exists"
                    + " --topic " + quote(object.name, extension)
                    + " --partitions " + topicPartitions(object)
                    + " --replication-factor " + topicReplicationFactor(object);
            type = I18NHelper.getUIString("scriptgenerator_risk_write");
        } else if ("topic_delete".equals(key)) {
            // --if-exists keeps a rerun from failing when the topic is already gone.
            line = command("kafka-topics", extension) + " --bootstrap-server " + bootstrap + config + " --delete --if-exists --topic " + quote(object.name, extension);
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("topic_configs".equals(key)) {
            line = command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config + " --describe --entity-type topics --entity-name " + quote(object.name, extension);
        } else if ("console_consumer".equals(key)) {
            // Reads from the earliest offset and stops after 10 records, so the command ends on
            // its own.
            line = command("kafka-console-consumer", extension) + " --bootstrap-server " + bootstrap + config
                    + " --topic " + quote(object.name, extension) + " --from-beginning --max-messages 10";
        } else if ("console_producer".equals(key)) {
            line = command("kafka-console-producer", extension) + " --bootstrap-server " + bootstrap + config + " --topic " + quote(object.name, extension);
            type = I18NHelper.getUIString("scriptgenerator_risk_write");
        } else if ("consumer_describe".equals(key)) {
            line = command("kafka-consumer-groups", extension) + " --bootstrap-server " + bootstrap + config + " --describe --group " + quote(object.name, extension);
        } else if ("consumer_reset".equals(key)) {
            // --execute makes this change the committed offsets of every topic in the group when
            // the script runs.
            line = command("kafka-consumer-groups", extension) + " --bootstrap-server " + bootstrap + config
                    + " --reset-offsets --group " + quote(object.name, extension) + " --all-topics --to-earliest --execute";
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("consumer_delete".equals(key)) {
            line = command("kafka-consumer-groups", extension) + " --bootstrap-server " + bootstrap + config + " --delete --group " + quote(object.name, extension);
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("share_group_describe".equals(key)) {
            line = command("kafka-share-groups", extension) + " --bootstrap-server " + bootstrap + config + " --describe --group " + quote(object.name, extension);
        } else if ("share_group_reset".equals(key)) {
            line = command("kafka-share-groups", extension) + " --bootstrap-server " + bootstrap + config
                    + " --reset-offsets --group " + quote(object.name, extension) + " --all-topics --to-earliest --execute";
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("share_group_delete".equals(key)) {
            line = command("kafka-share-groups", extension) + " --bootstrap-server " + bootstrap + config + " --delete --group " + quote(object.name, extension);
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("streams_group_describe".equals(key)) {
            line = command("kafka-streams-groups", extension) + " --bootstrap-server " + bootstrap + config + " --describe --group " + quote(object.name, extension);
        } else if ("streams_group_reset".equals(key)) {
            line = command("kafka-streams-groups", extension) + " --bootstrap-server " + bootstrap + config
                    + " --reset-offsets --group " + quote(object.name, extension) + " --all-input-topics --to-earliest --execute";
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("streams_group_delete".equals(key)) {
            line = command("kafka-streams-groups", extension) + " --bootstrap-server " + bootstrap + config + " --delete --group " + quote(object.name, extension);
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("broker_api_versions".equals(key)) {
            line = command("kafka-broker-api-versions", extension) + " --bootstrap-server " + bootstrap + config;
        } else if ("log_dirs".equals(key)) {
            // The object's name is passed as the broker list, so BROKER objects are expected to be
            // named by broker id.
            line = command("kafka-log-dirs", extension) + " --bootstrap-server " + bootstrap + config
                    + " --describe --broker-list " + quote(object.name, extension);
        } else if ("acl_list".equals(key)) {
            line = aclListCommand(object, extension, bootstrap, config);
        } else if ("acl_create".equals(key)) {
            line = aclCreateCommand(object, extension, bootstrap, config);
            type = I18NHelper.getUIString("scriptgenerator_risk_write");
        } else if ("acl_remove".equals(key)) {
            line = aclRemoveCommand(object, extension, bootstrap, config);
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("quota_describe".equals(key)) {
            line = quotaDescribeCommand(object, extension, bootstrap, config);
        } else if ("quota_add_update".equals(key)) {
            line = quotaAddUpdateCommand(object, extension, bootstrap, config);
            type = I18NHelper.getUIString("scriptgenerator_risk_write");
        } else if ("quota_delete".equals(key)) {
            line = quotaDeleteCommand(object, extension, bootstrap, config);
            destructive = true;
            type = I18NHelper.getUIString("scriptgenerator_risk_destructive");
        } else if ("features_describe".equals(key)) {
            line = command("kafka-features", extension) + " --bootstrap-server " + bootstrap + config + " describe";
        } else {
            return null;
        }

        // The comment is added before formatting; formatCommand then carries it onto each
        // continuation line.
        if (destructive && options.commentDestructive) {
            line = commentPrefix(extension) + " " + line;
        }
        return new ScriptGeneratorCommand(getCommandLabel(key), getCommandObjectName(key, object), type, line);
    }

    /**
     * For ACL changes the label carries the operation so that entries on the same object can be
     * told apart, for example "acl-1" with operation "READ" gives "acl-1 - read".
     */
    private String getCommandObjectName(String key, ScriptGeneratorObject object) {
        if (("acl_create".equals(key) || "acl_remove".equals(key)) && !StringUtils.allWhitespace(object.get("operation"))) {
            return object.name + " - " + safeOption(object.get("operation"));
        }
        return object.name;
    }

    /**
     * Maps each key to the single object type it accepts; any key not listed returns false.
     * buildCommand calls this first, so a new key must be added here as well as to buildCommand or
     * it produces nothing. Cluster-wide keys accept only CLUSTER objects, so in PER_OBJECT mode
     * they appear only in that object's file.
     */
    private boolean applies(String key, ScriptGeneratorObject object) {
        if ("topics_list".equals(key) || "consumer_groups_list".equals(key) || "share_groups_list".equals(key) || "streams_groups_list".equals(key) || "acls_list".equals(key)
                || "ip_configs_list".equals(key) || "broker_configs_list".equals(key) || "topic_configs_list".equals(key) || "user_configs_list".equals(key)
                || "client_configs_list".equals(key) || "delegation_tokens_list".equals(key) || "log_dirs_list".equals(key)
                || "cluster_metadata".equals(key) || "metadata_quorum_status".equals(key)
                || "features_describe".equals(key) || "broker_api_versions".equals(key)) {
            return object.type == ScriptGeneratorObjectType.CLUSTER;
        }
        if ("topic_describe".equals(key) || "topic_create".equals(key) || "topic_delete".equals(key)
                || "topic_configs".equals(key) || "console_consumer".equals(key)
                || "console_producer".equals(key)) {
            return object.type == ScriptGeneratorObjectType.TOPIC;
        }
        if ("consumer_describe".equals(key) || "consumer_reset".equals(key) || "consumer_delete".equals(key)) {
            return object.type == ScriptGeneratorObjectType.CONSUMER;
        }
        if ("share_group_describe".equals(key) || "share_group_reset".equals(key) || "share_group_delete".equals(key)) {
            return object.type == ScriptGeneratorObjectType.SHARE_GROUP;
        }
        if ("streams_group_describe".equals(key) || "streams_group_reset".equals(key) || "streams_group_delete".equals(key)) {
            return object.type == ScriptGeneratorObjectType.STREAMS_GROUP;
        }
        if ("log_dirs".equals(key)) {
            return object.type == ScriptGeneratorObjectType.BROKER;
        }
        if ("acl_list".equals(key) || "acl_create".equals(key) || "acl_remove".equals(key)) {
            return object.type == ScriptGeneratorObjectType.ACL;
        }
        if ("quota_describe".equals(key) || "quota_add_update".equals(key) || "quota_delete".equals(key)) {
            return object.type == ScriptGeneratorObjectType.QUOTA;
        }
        return false;
    }

    /**
     * Lists ACLs that match the object's pattern and resource; the pattern type is lowercased and
     * dashed but not quoted.
     */
    private String aclListCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config) {
        return command("kafka-acls", extension) + " --bootstrap-server " + bootstrap + config
                + " --list --resource-pattern-type " + safeOption(object.get("patternType"))
                + resourceOption(object.get("resourceType"), object.get("resourceName"), extension);
    }

    /**
     * Returns a visible placeholder the user must replace when the object has no partition count.
     */
    private String topicPartitions(ScriptGeneratorObject object) {
        return StringUtils.allWhitespace(object.get("partitions")) ? "<partitions>" : object.get("partitions");
    }

    /**
     * Same placeholder fallback as topicPartitions, for the replication factor.
     */
    private String topicReplicationFactor(ScriptGeneratorObject object) {
        return StringUtils.allWhitespace(object.get("replicationFactor")) ? "<replication-factor>" : object.get("replicationFactor");
    }

    private String aclCreateCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config) {
        return aclChangeCommand(object, extension, bootstrap, config, " --add");
    }

    private String aclRemoveCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config) {
        return aclChangeCommand(object, extension, bootstrap, config, " --remove");
    }

    /**
     * Shared by add and remove, which differ only in the action flag. Example in sh with
     * permissionType "DENY", principal "User:app", operation "WRITE", patternType "LITERAL",
     * resourceType "TOPIC" and resourceName "orders": " --remove --deny-principal 'User:app'
     * --operation write --resource-pattern-type literal --topic 'orders'".
     */
    private String aclChangeCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config, String action) {
        String ret = command("kafka-acls", extension) + " --bootstrap-server " + bootstrap + config
                + action
                + principalOption(object.get("permissionType")) + " " + quote(object.get("principal"), extension)
                + " --operation " + safeOption(object.get("operation"))
                + " --resource-pattern-type " + safeOption(object.get("patternType"))
                + resourceOption(object.get("resourceType"), object.get("resourceName"), extension);
        // A host option is added only when a host is set, and it uses the same allow or deny
        // choice as the principal.
        if (!StringUtils.allWhitespace(object.get("host"))) {
            ret += hostOption(object.get("permissionType")) + " " + quote(object.get("host"), extension);
        }
        return ret;
    }

    /**
     * Describes quotas for whichever user, client or IP entities the object names.
     */
    private String quotaDescribeCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config) {
        return command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config
                + " --describe" + quotaEntityOptions(object, extension);
    }

    /**
     * Builds key=value pairs from the object's rates; if none are set, a placeholder pair is
     * written for the user to fill in.
     */
    private String quotaAddUpdateCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config) {
        String quotaConfigs = quotaConfigList(object);
        if (StringUtils.allWhitespace(quotaConfigs)) {
            quotaConfigs = "<quota-key>=<value>";
        }
        return command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config
                + " --alter" + quotaEntityOptions(object, extension)
                + " --add-config " + quote(quotaConfigs, extension);
    }

    /**
     * With no rate set, all five known quota keys are deleted; otherwise only the keys whose
     * values are present.
     */
    private String quotaDeleteCommand(ScriptGeneratorObject object, String extension, String bootstrap, String config) {
        String quotaKeys = quotaConfigKeys(object);
        if (StringUtils.allWhitespace(quotaKeys)) {
            quotaKeys = "producer_byte_rate,consumer_byte_rate,request_percentage,controller_mutation_rate,connection_creation_rate";
        }
        return command("kafka-configs", extension) + " --bootstrap-server " + bootstrap + config
                + " --alter" + quotaEntityOptions(object, extension)
                + " --delete-config " + quote(quotaKeys, extension);
    }

    /**
     * Adds up to three entity pairs in a fixed order: users, clients, then ips. Blank entities are
     * left out, so an object with none gives an empty string.
     */
    private String quotaEntityOptions(ScriptGeneratorObject object, String extension) {
        StringBuilder ret = new StringBuilder();
        appendQuotaEntity(ret, "users", object.get("user"), extension);
        appendQuotaEntity(ret, "clients", object.get("clientId"), extension);
        appendQuotaEntity(ret, "ips", object.get("ip"), extension);
        return ret.toString();
    }

    /**
     * Skips blank names so that no --entity-type is written without a name.
     */
    private void appendQuotaEntity(StringBuilder target, String entityType, String entityName, String extension) {
        if (StringUtils.allWhitespace(entityName)) {
            return;
        }
        target.append(" --entity-type ").append(entityType)
                .append(" --entity-name ").append(quote(entityName, extension));
    }

    /**
     * Example: produceRate "1024" and requestPercentage "50" give
     * "producer_byte_rate=1024,request_percentage=50". Values are neither trimmed nor checked.
     */
    private String quotaConfigList(ScriptGeneratorObject object) {
        List<String> configs = new ArrayList<>();
        addQuotaConfig(configs, "producer_byte_rate", object.get("produceRate"));
        addQuotaConfig(configs, "consumer_byte_rate", object.get("consumeRate"));
        addQuotaConfig(configs, "request_percentage", object.get("requestPercentage"));
        addQuotaConfig(configs, "controller_mutation_rate", object.get("controllerMutationRate"));
        addQuotaConfig(configs, "connection_creation_rate", object.get("connectionCreationRate"));
        return String.join(",", configs);
    }

    /**
     * Same fields as quotaConfigList, but only the names of set quotas, as --delete-config takes
     * names and not values.
     */
    private String quotaConfigKeys(ScriptGeneratorObject object) {
        List<String> keys = new ArrayList<>();
        addQuotaConfigKey(keys, "producer_byte_rate", object.get("produceRate"));
        addQuotaConfigKey(keys, "consumer_byte_rate", object.get("consumeRate"));
        addQuotaConfigKey(keys, "request_percentage", object.get("requestPercentage"));
        addQuotaConfigKey(keys, "controller_mutation_rate", object.get("controllerMutationRate"));
        addQuotaConfigKey(keys, "connection_creation_rate", object.get("connectionCreationRate"));
        return String.join(",", keys);
    }

    /**
     * Blank values are skipped, so an unset rate never becomes "key=".
     */
    private void addQuotaConfig(List<String> configs, String key, String value) {
        if (!StringUtils.allWhitespace(value)) {
            configs.add(key + "=" + value);
        }
    }

    private void addQuotaConfigKey(List<String> configs, String key, String value) {
        if (!StringUtils.allWhitespace(value)) {
            configs.add(key);
        }
    }

    /**
     * Turns the normalized resource type into a kafka-acls resource option. The cluster resource
     * takes no name; other types become " --<type> 'name'", for example "TOPIC" and "orders" give
     * " --topic 'orders'".
     */
    private String resourceOption(String resourceType, String resourceName, String extension) {
        String type = safeOption(resourceType);
        if ("cluster".equals(type)) {
            return " --cluster";
        }
        if ("transactional-id".equals(type)) {
            return " --transactional-id " + quote(resourceName, extension);
        }
        if ("delegation-token".equals(type)) {
            return " --delegation-token " + quote(resourceName, extension);
        }
        return " --" + type + " " + quote(resourceName, extension);
    }

    /**
     * Anything that is not "deny" after normalizing, including null, is treated as allow.
     */
    private String principalOption(String permissionType) {
        return isDeny(permissionType) ? " --deny-principal" : " --allow-principal";
    }

    /**
     * Chooses the host flag with the same rule as principalOption, so the principal and host
     * always agree.
     */
    private String hostOption(String permissionType) {
        return isDeny(permissionType) ? " --deny-host" : " --allow-host";
    }

    /**
     * Case-insensitive through safeOption: "DENY" and "deny" both match.
     */
    private boolean isDeny(String permissionType) {
        return "deny".equals(safeOption(permissionType));
    }

    /**
     * Keys not listed use "scriptgenerator_command_" followed by the key, for example
     * "consumer_reset" becomes "scriptgenerator_command_consumer_reset"; the list keys map to
     * shared or differently named labels.
     */
    private String getCommandLabel(String key) {
        String labelKey = "scriptgenerator_command_" + key;
        if ("topic_describe".equals(key)) {
            labelKey = "scriptgenerator_command_topic_describe";
        } else if ("topic_create".equals(key)) {
            labelKey = "scriptgenerator_command_topic_create";
        } else if ("topic_delete".equals(key)) {
            labelKey = "scriptgenerator_command_topic_delete";
        } else if ("topic_configs".equals(key)) {
            labelKey = "scriptgenerator_command_topic_configs";
        } else if ("topics_list".equals(key)) {
            labelKey = "commonui_topics";
        } else if ("consumer_groups_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_consumer_groups";
        } else if ("share_groups_list".equals(key)) {
            labelKey = "commonui_share_groups";
        } else if ("streams_groups_list".equals(key)) {
            labelKey = "commonui_streams_groups";
        } else if ("acls_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_acls";
        } else if ("ip_configs_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_ip_configs";
        } else if ("broker_configs_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_broker_configs";
        } else if ("topic_configs_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_topic_configs";
        } else if ("user_configs_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_user_configs";
        } else if ("client_configs_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_client_configs";
        } else if ("delegation_tokens_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_delegation_tokens";
        } else if ("log_dirs_list".equals(key)) {
            labelKey = "scriptgenerator_command_list_log_dirs";
        } else if ("cluster_metadata".equals(key)) {
            labelKey = "scriptgenerator_command_cluster_metadata";
        } else if ("metadata_quorum_status".equals(key)) {
            labelKey = "scriptgenerator_command_metadata_quorum";
        } else if ("quota_describe".equals(key)) {
            labelKey = "scriptgenerator_command_quota_describe";
        } else if ("quota_add_update".equals(key)) {
            labelKey = "scriptgenerator_command_quota_add_update";
        } else if ("quota_delete".equals(key)) {
            labelKey = "scriptgenerator_command_quota_delete";
        }
        return I18NHelper.getUIString(labelKey);
    }

    /**
     * Writes an optional header with the date and cluster name, then a comment line with the label
     * and object, and the formatted command, for each command. The file risk is the highest risk
     * of its commands, ranked destructive, then write, then read.
     */
    private ScriptGeneratorFile createScriptFile(String name, List<ScriptGeneratorCommand> commands, String extension) {
        StringBuilder content = new StringBuilder();
        String lineEnding = getLineEnding(extension);
        String risk = I18NHelper.getUIString("scriptgenerator_risk_read");
        if (options.includeHeader) {
            content.append(commentPrefix(extension)).append(" ")
                    .append(I18NHelper.getUIString("scriptgenerator_generated_header", DateUtils.dateString(new Date())))
                    .append(lineEnding);
            content.append(commentPrefix(extension)).append(" ")
                    .append(I18NHelper.getUIString("scriptgenerator_generated_cluster", getClusterName()))
                    .append(lineEnding);
            content.append(lineEnding);
        }
        // set -e makes the shell script stop at the first failing command; batch files get no such
        // line.
        if ("sh".equals(extension)) {
            content.append("set -e").append(lineEnding).append(lineEnding);
        }
        for (ScriptGeneratorCommand command : commands) {
            // Commented-out destructive commands still raise the file to destructive.
            if (I18NHelper.getUIString("scriptgenerator_risk_destructive").equals(command.risk)) {
                risk = command.risk;
            } else if (I18NHelper.getUIString("scriptgenerator_risk_write").equals(command.risk)
                    && !I18NHelper.getUIString("scriptgenerator_risk_destructive").equals(risk)) {
                risk = command.risk;
            }
            content.append(commentPrefix(extension)).append(" ").append(command.label).append(" - ").append(command.objectName)
                    .append(lineEnding);
            content.append(formatCommand(command.commandLine, extension)).append(lineEnding).append(lineEnding);
        }
        // The command count is the number of commands after duplicates were removed.
        return new ScriptGeneratorFile(name, I18NHelper.getUIString("scriptgenerator_script_file"),
                commands.size(), risk, content.toString());
    }

    /**
     * Unless single-line output is chosen, each " --" starts a continuation line indented by two
     * spaces. In sh, "kafka-topics.sh --bootstrap-server 'h:9092' --list" becomes three lines
     * ending in " \" with the options on the next lines; batch uses " ^" as the continuation mark.
     */
    private String formatCommand(String command, String extension) {
        if (options.singleLineFormat) {
            return command;
        }

        String separator = "sh".equals(extension)
                ? " \\" + getLineEnding(extension) + "  "
                : " ^" + getLineEnding(extension) + "  ";
        String prefix = commentPrefix(extension) + " ";
        if (command.startsWith(prefix)) {
            // a commented-out command must stay commented on every continuation line
            separator += prefix;
        }
        // For a commented sh command the continuation lines begin with "  # --".
        return command.replace(" --", separator + "--");
    }

    /**
     * Joins the Kafka bin path, the tool name and the extension. Batch invocations get "call " so
     * the batch script continues after the tool's batch file returns. Example: bin path
     * "/opt/kafka/bin" and extension sh give "/opt/kafka/bin/kafka-topics.sh". The path is not
     * quoted.
     */
    private String command(String name, String extension) {
        String path = options.kafkaBinPath;
        // A path that already ends in a slash or backslash gets no extra separator; otherwise
        // batch uses a backslash and everything else a forward slash.
        String separator = path.endsWith("/") || path.endsWith("\\") ? "" : ("bat".equals(extension) ? "\\" : "/");
        return ("bat".equals(extension) ? "call " : "") + path + separator + name + "." + extension;
    }

    /**
     * Returns the option that points a tool at client.properties, or an empty string.
     * delegation_tokens_list always gets it, before any credential or security check; otherwise
     * none mode, no connection or PLAINTEXT gives nothing. Console tools on versions before 4.2.0
     * get their own config flags.
     */
    private String commandConfigOption(String key, String extension) {
        if (requiresCommandConfig(key)) {
            return " --command-config " + quote("client.properties", extension);
        }

        if (options.credentialModeNone()) {
            return "";
        }

        if (connection == null || connection.getBrokerSecurityType() == BrokerSecurityType.PLAINTEXT) {
            return "";
        }

        if ("console_consumer".equals(key) && !supportsConsoleCommandConfig()) {
            return " --consumer.config " + quote("client.properties", extension);
        }
        if ("console_producer".equals(key) && !supportsConsoleCommandConfig()) {
            return " --producer.config " + quote("client.properties", extension);
        }
        return " --command-config " + quote("client.properties", extension);
    }

    /**
     * An unknown version is treated as new enough. The comparison relies on ClusterVersion
     * constants being declared in release order.
     */
    private boolean supportsConsoleCommandConfig() {
        return connection.getVersion() == null || connection.getVersion().ordinal() >= ClusterVersion.VERSION_4_2_0.ordinal();
    }

    /**
     * Adds client.properties at most once per run, and never in reference credential mode. Lines
     * always end in "\n", whatever the line-ending option. The risk column holds the config label
     * and the command count is 0.
     */
    private void addClientPropertiesFileIfNeeded(List<ScriptGeneratorFile> files) {
        if (options.credentialModeReference()) {
            return;
        }

        if (connection == null || !shouldGenerateClientPropertiesFile()) {
            return;
        }
        for (ScriptGeneratorFile file : files) {
            if ("client.properties".equals(file.name)) {
                return;
            }
        }

        StringBuilder content = new StringBuilder();
        for (String property : clientProperties()) {
            content.append(property).append("\n");
        }
        files.add(new ScriptGeneratorFile("client.properties", I18NHelper.getUIString("commonui_config"),
                0, I18NHelper.getUIString("commonui_config"), content.toString()));
    }

    /**
     * delegation_tokens_list forces the file even in none mode or on PLAINTEXT, matching the
     * --command-config that commandConfigOption always adds for that key.
     */
    private boolean shouldGenerateClientPropertiesFile() {
        if (hasCommandKey("delegation_tokens_list")) {
            return true;
        }
        return !options.credentialModeNone()
                && connection.getBrokerSecurityType() != BrokerSecurityType.PLAINTEXT;
    }

    private boolean hasCommandKey(String key) {
        for (String commandKey : commandKeys) {
            if (key.equals(commandKey)) {
                return true;
            }
        }
        return false;
    }

    private boolean requiresCommandConfig(String key) {
        return "delegation_tokens_list".equals(key);
    }

    /**
     * Builds the properties in a fixed order: protocol, SASL settings, then SSL settings. Secrets
     * are written for full mode, placeholders like ${KAFKA_SSL_KEYSTORE_PASSWORD} for env mode,
     * and commented reminders otherwise. The broker security type is read directly, so it must be
     * set on the connection.
     */
    private List<String> clientProperties() {
        List<String> ret = new ArrayList<>();
        ret.add("security.protocol=" + connection.getBrokerSecurityType().getConfigValue());
        appendProperty(ret, "sasl.mechanism", connection.getSaslMechanism());
        if (!StringUtils.allWhitespace(connection.getSaslCallback())) {
            // OAUTHBEARER takes the callback as a login handler; other mechanisms take it as a
            // client handler.
            if ("OAUTHBEARER".equalsIgnoreCase(connection.getSaslMechanism())) {
                appendProperty(ret, "sasl.login.callback.handler.class", connection.getSaslCallback());
            } else {
                appendProperty(ret, "sasl.client.callback.handler.class", connection.getSaslCallback());
            }
        }
        appendProperty(ret, "sasl.oauthbearer.token.endpoint.url", connection.getSaslEndpointToken());
        if (connection.getBrokerSecurityType().isSASL()) {
            // Full mode with a blank JAAS config skips the env branch and falls through to the
            // commented reminder.
            if (options.credentialModeFull() && !StringUtils.allWhitespace(connection.getJaasConfig())) {
                appendJaasProperty(ret, connection.getJaasConfig());
            } else if (options.credentialModeEnv()) {
                ret.add("sasl.jaas.config=${KAFKA_SASL_JAAS_CONFIG}");
            } else {
                ret.add("# sasl.jaas.config=<set value before running>");
            }
        }
        if (connection.getBrokerSecurityType().isSSL()) {
            // When the store is copied only its file name is recorded, matching the copy written
            // beside the scripts or into the zip.
            appendProperty(ret, "ssl.truststore.location", securityFileLocation(connection.getTrustStoreLocation(), options.copyTruststore));
            if (options.credentialModeFull()) {
                // In full mode a blank password leaves the property out rather than writing an
                // empty value.
                appendProperty(ret, "ssl.truststore.password", connection.getTrustStorePassword());
            } else if (options.credentialModeEnv()) {
                ret.add("ssl.truststore.password=${KAFKA_SSL_TRUSTSTORE_PASSWORD}");
            } else {
                ret.add("# ssl.truststore.password=<set value before running>");
            }
            appendProperty(ret, "ssl.keystore.location", securityFileLocation(connection.getKeyStoreLocation(), options.copyKeystore));
            if (options.credentialModeFull()) {
                appendProperty(ret, "ssl.keystore.password", connection.getKeyStorePassword());
                appendProperty(ret, "ssl.key.password", connection.getKeyStorePrivatekey());
            } else if (options.credentialModeEnv()) {
                ret.add("ssl.keystore.password=${KAFKA_SSL_KEYSTORE_PASSWORD}");
                ret.add("ssl.key.password=${KAFKA_SSL_KEY_PASSWORD}");
            } else {
                ret.add("# ssl.keystore.password=<set value before running>");
                ret.add("# ssl.key.password=<set value before running>");
            }
            // Only an explicit FALSE adds the empty algorithm that turns off hostname checks; null
            // keeps the client default.
            if (Boolean.FALSE.equals(connection.getValidateSslEndpointHostname())) {
                ret.add("ssl.endpoint.identification.algorithm=");
            }
        }
        return ret;
    }

    /**
     * Trims values and skips blank ones, so no property is written as "key=".
     */
    private void appendProperty(List<String> properties, String key, String value) {
        if (!StringUtils.allWhitespace(value)) {
            properties.add(key + "=" + value.trim());
        }
    }

    /**
     * Like appendProperty, but folds the JAAS text onto one line first, as a properties file
     * needs.
     */
    private void appendJaasProperty(List<String> properties, String value) {
        if (!StringUtils.allWhitespace(value)) {
            properties.add("sasl.jaas.config=" + toSinglePropertiesLine(value.trim()));
        }
    }

    /**
     * CRLF is replaced first so it becomes one space rather than two; "a\r\nb" becomes "a b".
     */
    private String toSinglePropertiesLine(String value) {
        return value.replace("\r\n", " ")
                .replace('\r', ' ')
                .replace('\n', ' ');
    }

    /**
     * Example: "/secure/client.truststore.jks" with copying on gives "client.truststore.jks";
     * without copying the full path is kept.
     */
    private String securityFileLocation(String location, boolean copied) {
        if (copied && !StringUtils.allWhitespace(location)) {
            return new File(location).getName();
        }
        return location;
    }

    /**
     * Prefers the configured bootstrap servers, then host and port (for example "broker1" and 9092
     * give "broker1:9092"), then a placeholder.
     */
    private String getBootstrapServers() {
        if (connection == null) {
            return "";
        }
        if (!StringUtils.allWhitespace(connection.getBootstrapServers())) {
            return connection.getBootstrapServers();
        }
        if (!StringUtils.allWhitespace(connection.getHost()) && connection.getPort() != null) {
            return connection.getHost() + ":" + connection.getPort();
        }
        return "<bootstrap-server>";
    }

    private String getClusterName() {
        return connection == null ? "" : connection.getName();
    }

    /**
     * An explicit LF or CRLF option wins; otherwise batch files get CRLF and all other extensions
     * LF.
     */
    private String getLineEnding(String extension) {
        if (options.lineEnding == ScriptGeneratorLineEnding.LF) {
            return "\n";
        }
        if (options.lineEnding == ScriptGeneratorLineEnding.CRLF) {
            return "\r\n";
        }
        return "bat".equals(extension) ? "\r\n" : "\n";
    }

    /**
     * Batch: wraps the value in double quotes and doubles any % and " inside. Shell: wraps it in
     * single quotes and turns each ' into '"'"', so it's becomes 'it'"'"'s'. Null is quoted as an
     * empty value.
     */
    private String quote(String value, String extension) {
        if (value == null) {
            value = "";
        }
        if ("bat".equals(extension)) {
            return "\"" + value.replace("%", "%%").replace("\"", "\"\"") + "\"";
        }
        return "'" + value.replace("'", "'\"'\"'") + "'";
    }

    /**
     * Lowercases with the default locale and turns underscores into dashes, for example
     * "TRANSACTIONAL_ID" becomes "transactional-id". The result is never quoted, so it is used
     * only for option words.
     */
    private String safeOption(String value) {
        if (value == null) {
            return "";
        }
        return value.toLowerCase().replace("_", "-");
    }

    /**
     * Used for header lines, label lines and commented-out destructive commands.
     */
    private String commentPrefix(String extension) {
        return "bat".equals(extension) ? "REM" : "#";
    }

    /**
     * Keeps letters, digits, dots, underscores and dashes and replaces every other character, so
     * "orders/v1 test" becomes "orders_v1_test".
     */
    private String safeFileName(String value) {
        return value.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /**
     * Checks the folder before writing anything. Zip mode writes only the archive and skips the
     * loose copies. Existing files with the same name are overwritten, and any failure is rethrown
     * unchecked.
     */
    private void saveFiles(List<ScriptGeneratorFile> files) {
        if (!options.outputFolder.exists() || !options.outputFolder.isDirectory()) {
            throw new RuntimeException(I18NHelper.getUIString("exportdialog_folder_doesnot_exists"));
        }

        try {
            if (options.packageZip) {
                saveZip(files);
                return;
            }

            for (ScriptGeneratorFile file : files) {
                File outputFile = new File(options.outputFolder, file.name);
                Files.write(outputFile.toPath(), file.content.getBytes(StandardCharsets.UTF_8));
                applyShellExecutePermission(outputFile, file);
            }
            // Security files are copied after the scripts, so a missing store file throws after
            // the scripts have already been written.
            copySecurityFiles();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets execute bits only on .sh files, and only on file systems with POSIX attributes;
     * elsewhere the file is left as written. All execute bits are cleared first, so the result
     * matches the option exactly. USER gives the owner, USER_GROUP adds the group, ALL adds
     * others, and any other value leaves none.
     */
    private void applyShellExecutePermission(File outputFile, ScriptGeneratorFile file) throws Exception {
        if (!file.name.endsWith(".sh")) {
            return;
        }

        Path path = outputFile.toPath();
        if (Files.getFileAttributeView(path, PosixFileAttributeView.class) == null) {
            return;
        }

        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
        permissions.remove(PosixFilePermission.OWNER_EXECUTE);
        permissions.remove(PosixFilePermission.GROUP_EXECUTE);
        permissions.remove(PosixFilePermission.OTHERS_EXECUTE);

        if (options.shellExecutePermission == ScriptGeneratorShellExecutePermission.USER
                || options.shellExecutePermission == ScriptGeneratorShellExecutePermission.USER_GROUP
                || options.shellExecutePermission == ScriptGeneratorShellExecutePermission.ALL) {
            permissions.add(PosixFilePermission.OWNER_EXECUTE);
        }
        if (options.shellExecutePermission == ScriptGeneratorShellExecutePermission.USER_GROUP
                || options.shellExecutePermission == ScriptGeneratorShellExecutePermission.ALL) {
            permissions.add(PosixFilePermission.GROUP_EXECUTE);
        }
        if (options.shellExecutePermission == ScriptGeneratorShellExecutePermission.ALL) {
            permissions.add(PosixFilePermission.OTHERS_EXECUTE);
        }

        Files.setPosixFilePermissions(path, permissions);
    }

    /**
     * Writes every file as a top-level entry of kafka-cli-scripts.zip, then the security files.
     * try-with-resources closes the archive even on failure. ZipOutputStream throws on an entry
     * name that was already written, so two script files with the same name fail the save.
     */
    private void saveZip(List<ScriptGeneratorFile> files) throws Exception {
        File zipFile = new File(options.outputFolder, "kafka-cli-scripts.zip");
        Set<String> entries = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (ScriptGeneratorFile file : files) {
                ZipEntry entry = new ZipEntry(file.name);
                zip.putNextEntry(entry);
                zip.write(file.content.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                entries.add(file.name);
            }
            // The entries set skips a store whose file name is already in the archive, for example
            // a keystore sharing its name with the truststore.
            addSecurityFileToZip(zip, entries, connection == null ? null : connection.getTrustStoreLocation(), options.copyTruststore);
            addSecurityFileToZip(zip, entries, connection == null ? null : connection.getKeyStoreLocation(), options.copyKeystore);
        }
    }

    /**
     * Copies the truststore and then the keystore, each only if securityFile allows it.
     */
    private void copySecurityFiles() throws Exception {
        copySecurityFile(connection == null ? null : connection.getTrustStoreLocation(), options.copyTruststore);
        copySecurityFile(connection == null ? null : connection.getKeyStoreLocation(), options.copyKeystore);
    }

    /**
     * The copy keeps the source file name and replaces any file of that name, so a keystore with
     * the same name as the truststore overwrites it.
     */
    private void copySecurityFile(String path, boolean copy) throws Exception {
        File file = securityFile(path, copy);
        if (file == null) {
            return;
        }
        Files.copy(file.toPath(), new File(options.outputFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Streams the store into its own entry and records the name, so a later store or duplicate is
     * skipped.
     */
    private void addSecurityFileToZip(ZipOutputStream zip, Set<String> entries, String path, boolean copy) throws Exception {
        File file = securityFile(path, copy);
        if (file == null) {
            return;
        }
        if (entries.contains(file.getName())) {
            return;
        }
        ZipEntry entry = new ZipEntry(file.getName());
        zip.putNextEntry(entry);
        Files.copy(file.toPath(), zip);
        zip.closeEntry();
        entries.add(file.getName());
    }

    /**
     * Returns null when copying is off, there is no connection, the connection is not SSL, or the
     * path is blank. A path that is set but is not an existing regular file throws with the path
     * in the message.
     */
    private File securityFile(String path, boolean copy) {
        if (!copy) {
            return null;
        }
        if (connection == null || !connection.getBrokerSecurityType().isSSL()) {
            return null;
        }
        if (StringUtils.allWhitespace(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            throw new RuntimeException(I18NHelper.getUIString("scriptgenerator_missing_security_file", path));
        }
        return file;
    }

}
