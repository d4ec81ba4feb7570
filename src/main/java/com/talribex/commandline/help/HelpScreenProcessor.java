/*
 * Prints localized command-line help text to a PrintStream, which is standard output unless
 * another stream is passed in. print routes a command name either to a dedicated method or, for
 * grouped commands, to a method that builds the resource key from the camelCase name; "all" prints
 * every section, and printHelp prints only the grouped list of command names. Each section reads a
 * "_layout" resource of comma-separated indent levels and prints one numbered line key per entry,
 * substituting positional {n} placeholders with any parameters. Most sections end with the shared
 * output-format line, printed at one tab of indent.
 */
package com.talribex.commandline.help;

import com.talribex.commandline.CommandLineConstants;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.ClusterVersion;

import java.io.PrintStream;
import java.util.Locale;

public class HelpScreenProcessor {
    /**
     * Every line goes here, so a test or caller can capture the help text by passing its own
     * stream to the package-private constructor.
     */
    private final PrintStream printStream;

    HelpScreenProcessor() {
        this(System.out);
    }

    HelpScreenProcessor(PrintStream printStream) {
        this.printStream = printStream;
    }

    private void addTopicHelp() {
        printSection("commandline_help_add_topic");
        printOutputFormatHelp();
    }

    private void deleteTopicHelp() {
        printSection("commandline_help_delete_topic");
        printOutputFormatHelp();
    }

    private void deleteRecordsHelp() {
        printSection("commandline_help_delete_records");
        printOutputFormatHelp();
    }

    private void listTopicsHelp() {
        printSection("commandline_help_list_topics");
        printOutputFormatHelp();
    }

    private void describeTopicHelp() {
        printSection("commandline_help_describe_topic");
        printOutputFormatHelp();
    }

    private void addMessagesHelp() {
        printSection("commandline_help_add_messages");
        printOutputFormatHelp();
    }

    /**
     * MAX_ROWS is passed as parameter {0} to every line of this section; unlike the other
     * sections, no output-format line follows.
     */
    private void viewMessagesHelp() {
        printSection("commandline_help_view_messages", CommandLineConstants.MAX_ROWS);
    }

    private void messageCountHelp() {
        printSection("commandline_help_message_count");
        printOutputFormatHelp();
    }

    private void exportMessagesHelp() {
        printSection("commandline_help_export_messages");
        printOutputFormatHelp();
    }

    private void importMessagesHelp() {
        printSection("commandline_help_import_messages");
        printOutputFormatHelp();
    }

    private void generateDataHelp() {
        printSection("commandline_help_generate_data");
        printOutputFormatHelp();
    }

    private void scriptGeneratorHelp() {
        printSection("commandline_help_script_generator");
        printOutputFormatHelp();
    }

    private void findMessagesHelp() {
        printSection("commandline_help_find_messages");
        printOutputFormatHelp();
    }

    private void compareClustersHelp() {
        printSection("commandline_help_compare_clusters");
        printOutputFormatHelp();
    }

    private void addServerConnectionHelp() {
        // The enum constant goes in as parameter {0} and is rendered with String.valueOf, so its
        // toString text is what shows in the help line.
        printSection("commandline_help_add_server_connection", ClusterVersion.LATEST);
        printOutputFormatHelp();
    }

    private void deleteServerConnectionHelp() {
        printSection("commandline_help_delete_server_connection");
        printOutputFormatHelp();
    }

    private void listServerConnectionsHelp() {
        printSection("commandline_help_list_server_connections");
        printOutputFormatHelp();
    }

    private void describeServerConnectionHelp() {
        printSection("commandline_help_describe_server_connection");
        printOutputFormatHelp();
    }

    private void describeQuorumHelp() {
        printSection("commandline_help_describe_quorum");
        printOutputFormatHelp();
    }

    private void testServerConnectionHelp() {
        printSection("commandline_help_test_server_connection");
        printOutputFormatHelp();
    }

    private void listConsumersHelp() {
        printSection("commandline_help_list_consumers");
        printOutputFormatHelp();
    }

    private void viewConsumerOffsetsHelp() {
        printSection("commandline_help_view_consumer_offsets");
        printOutputFormatHelp();
    }

    private void viewConsumerMembersHelp() {
        printSection("commandline_help_view_consumer_members");
        printOutputFormatHelp();
    }

    private void updateConsumerOffsetHelp() {
        printSection("commandline_help_update_consumer_offset");
        printOutputFormatHelp();
    }

    private void deleteConsumerHelp() {
        printSection("commandline_help_delete_consumer");
        printOutputFormatHelp();
    }

    /**
     * Builds the resource key from the command name: each capital letter gets an underscore in
     * front, then the whole name is lowercased with Locale.ROOT so the result does not depend on
     * the default locale. For example, "listShareGroups" becomes "list_share_groups", giving the
     * key "commandline_help_list_share_groups".
     */
    private void consumerGroupHelp(String command) {
        printSection("commandline_help_" + command.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        printOutputFormatHelp();
    }

    /**
     * Uses the same key derivation as consumerGroupHelp; for example, "addAcl" yields
     * "commandline_help_add_acl".
     */
    private void aclHelp(String command) {
        printSection("commandline_help_" + command.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        printOutputFormatHelp();
    }

    /**
     * Same derivation as above; for example, "updateQuota" yields "commandline_help_update_quota".
     */
    private void quotaHelp(String command) {
        printSection("commandline_help_" + command.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        printOutputFormatHelp();
    }

    /**
     * Same derivation as above; for example, "updateSubjectConfig" yields
     * "commandline_help_update_subject_config", so each name listed in isSchemaRegistryCommand
     * needs a matching resource key.
     */
    private void schemaRegistryHelp(String command) {
        printSection("commandline_help_" + command.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        printOutputFormatHelp();
    }

    /**
     * Same derivation as above; for example, "restartConnectorTask" yields
     * "commandline_help_restart_connector_task".
     */
    private void kafkaConnectHelp(String command) {
        printSection("commandline_help_" + command.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        printOutputFormatHelp();
    }

    /**
     * Same derivation as above; for example, "runKsqlQuery" yields
     * "commandline_help_run_ksql_query".
     */
    private void ksqlHelp(String command) {
        printSection("commandline_help_" + command.replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT));
        printOutputFormatHelp();
    }

    /**
     * Matching is exact and case-sensitive, so "AddTopic" falls through to the not-found message.
     * The command must be non-null, because the first equals call would throw a
     * NullPointerException. Individually named commands are tested first, then the group
     * predicates, then "all", and anything left reaches the not-found line.
     */
    public void print(String command) {
        if (command.equals("addTopic")) {
            addTopicHelp();
        } else if (command.equals("deleteTopic")) {
            deleteTopicHelp();
        } else if (command.equals("deleteRecords")) {
            deleteRecordsHelp();
        } else if (command.equals("listTopics")) {
            listTopicsHelp();
        } else if (command.equals("describeTopic")) {
            describeTopicHelp();
        } else if (command.equals("addMessages") || command.equals("addMessage")) {
            addMessagesHelp();
        } else if (command.equals("viewMessages")) {
            viewMessagesHelp();
        } else if (command.equals("messageCount")) {
            messageCountHelp();
        } else if (command.equals("exportMessages")) {
            exportMessagesHelp();
        } else if (command.equals("importMessages")) {
            importMessagesHelp();
        } else if (command.equals("generateData")) {
            generateDataHelp();
        } else if (command.equals("scriptGenerator")) {
            scriptGeneratorHelp();
        } else if (command.equals("findMessages")) {
            findMessagesHelp();
        } else if (command.equals("compareClusters")) {
            compareClustersHelp();
        } else if (command.equals("addServerConnection")) {
            addServerConnectionHelp();
        } else if (command.equals("deleteServerConnection")) {
            deleteServerConnectionHelp();
        } else if (command.equals("listServerConnections")) {
            listServerConnectionsHelp();
        } else if (command.equals("describeServerConnection")) {
            describeServerConnectionHelp();
        } else if (command.equals("describeQuorum")) {
            describeQuorumHelp();
        } else if (command.equals("testServerConnection")) {
            testServerConnectionHelp();
        } else if (command.equals("listConsumers")) {
            listConsumersHelp();
        } else if (command.equals("viewConsumerOffsets")) {
            viewConsumerOffsetsHelp();
        } else if (command.equals("viewConsumerMembers")) {
            viewConsumerMembersHelp();
        } else if (command.equals("updateConsumerOffset")) {
            updateConsumerOffsetHelp();
        } else if (command.equals("deleteConsumer")) {
            deleteConsumerHelp();
        } else if (isConsumerGroupCommand(command)) {
            consumerGroupHelp(command);
        } else if (isAclCommand(command)) {
            aclHelp(command);
        } else if (isQuotaCommand(command)) {
            quotaHelp(command);
        } else if (isSchemaRegistryCommand(command)) {
            schemaRegistryHelp(command);
        } else if (isKafkaConnectCommand(command)) {
            kafkaConnectHelp(command);
        } else if (isKsqlCommand(command)) {
            ksqlHelp(command);
        } else if (command.equals("all")) {
            printAll();
        } else {
            // The unknown name is substituted into placeholder {0} of the not-found text.
            printLine(0, "commandline_help_command_not_found", command);
        }
    }

    /**
     * Prints the usage line and then every section in a fixed order. The grouped names here repeat
     * the ones in the predicates and in printHelp, so adding a command means updating print or a
     * predicate, this list, printHelp and the resource keys together.
     */
    private void printAll() {
        printLine(0, "commandline_help_usage");

        addTopicHelp();
        deleteTopicHelp();
        deleteRecordsHelp();
        listTopicsHelp();
        describeTopicHelp();
        addMessagesHelp();
        viewMessagesHelp();
        messageCountHelp();
        exportMessagesHelp();
        importMessagesHelp();
        generateDataHelp();
        scriptGeneratorHelp();
        findMessagesHelp();
        compareClustersHelp();
        addServerConnectionHelp();
        deleteServerConnectionHelp();
        listServerConnectionsHelp();
        describeServerConnectionHelp();
        describeQuorumHelp();
        testServerConnectionHelp();
        listConsumersHelp();
        viewConsumerOffsetsHelp();
        viewConsumerMembersHelp();
        updateConsumerOffsetHelp();
        deleteConsumerHelp();
        consumerGroupHelp("listShareGroups");
        consumerGroupHelp("viewShareGroupOffsets");
        consumerGroupHelp("viewShareGroupMembers");
        consumerGroupHelp("updateShareGroupOffset");
        consumerGroupHelp("deleteShareGroup");
        consumerGroupHelp("listStreamsGroups");
        consumerGroupHelp("viewStreamsGroupOffsets");
        consumerGroupHelp("viewStreamsGroupMembers");
        consumerGroupHelp("updateStreamsGroupOffset");
        consumerGroupHelp("deleteStreamsGroup");
        aclHelp("listAcl");
        aclHelp("addAcl");
        aclHelp("deleteAcl");
        quotaHelp("listQuotas");
        quotaHelp("addQuota");
        quotaHelp("deleteQuota");
        quotaHelp("updateQuota");
        schemaRegistryHelp("addSchemaRegistry");
        schemaRegistryHelp("listSchemaRegistries");
        schemaRegistryHelp("describeSchemaRegistry");
        schemaRegistryHelp("testSchemaRegistry");
        schemaRegistryHelp("updateSchemaRegistry");
        schemaRegistryHelp("deleteSchemaRegistry");
        schemaRegistryHelp("addSubject");
        schemaRegistryHelp("listSubjects");
        schemaRegistryHelp("describeSubject");
        schemaRegistryHelp("updateSubjectConfig");
        schemaRegistryHelp("deleteSubject");
        schemaRegistryHelp("addSchemaVersion");
        schemaRegistryHelp("viewSchemaVersion");
        schemaRegistryHelp("deleteSchemaVersion");
        kafkaConnectHelp("addKafkaConnect");
        kafkaConnectHelp("listKafkaConnects");
        kafkaConnectHelp("describeKafkaConnect");
        kafkaConnectHelp("testKafkaConnect");
        kafkaConnectHelp("updateKafkaConnect");
        kafkaConnectHelp("deleteKafkaConnect");
        kafkaConnectHelp("listConnectorPlugins");
        kafkaConnectHelp("addConnector");
        kafkaConnectHelp("listConnectors");
        kafkaConnectHelp("describeConnector");
        kafkaConnectHelp("deleteConnector");
        kafkaConnectHelp("pauseConnector");
        kafkaConnectHelp("resumeConnector");
        kafkaConnectHelp("restartConnector");
        kafkaConnectHelp("restartConnectorTask");
        ksqlHelp("addKsql");
        ksqlHelp("listKsqls");
        ksqlHelp("describeKsql");
        ksqlHelp("testKsql");
        ksqlHelp("updateKsql");
        ksqlHelp("deleteKsql");
        ksqlHelp("listKsqlTables");
        ksqlHelp("listKsqlStreams");
        ksqlHelp("listKsqlQueries");
        ksqlHelp("runKsqlQuery");
        ksqlHelp("describeKsqlTable");
        ksqlHelp("describeKsqlStream");
        ksqlHelp("describeKsqlQuery");
    }

    /**
     * Prints only headings and raw command names, not per-command sections. The names are printed
     * as written here rather than looked up, and they must match what print accepts for "-h name"
     * to work.
     */
    public void printHelp() {
        printLine(0, "commandline_help_commands_title");
        printCommandGroup("commandline_help_server_commands", "addServerConnection", "deleteServerConnection",
                "listServerConnections", "describeServerConnection", "describeQuorum", "testServerConnection");
        printCommandGroup("commandline_help_topic_commands", "addTopic", "deleteTopic", "deleteRecords", "listTopics", "describeTopic", "messageCount");
        printCommandGroup("commandline_help_message_commands", "addMessage", "addMessages", "viewMessages");
        printCommandGroup("commandline_help_tool_commands", "exportMessages", "importMessages", "generateData", "scriptGenerator", "findMessages", "compareClusters");
        printCommandGroup("commandline_help_consumer_commands", "listConsumers", "viewConsumerOffsets",
                "viewConsumerMembers", "updateConsumerOffset", "deleteConsumer", "listShareGroups",
                "viewShareGroupOffsets", "viewShareGroupMembers", "updateShareGroupOffset",
                "deleteShareGroup", "listStreamsGroups", "viewStreamsGroupOffsets",
                "viewStreamsGroupMembers", "updateStreamsGroupOffset", "deleteStreamsGroup");
        printCommandGroup("commandline_help_acl_commands", "listAcl", "addAcl", "deleteAcl");
        printCommandGroup("commandline_help_quota_commands", "listQuotas", "addQuota", "deleteQuota", "updateQuota");
        printCommandGroup("commandline_help_schema_registry_commands", "addSchemaRegistry",
                "listSchemaRegistries", "describeSchemaRegistry", "testSchemaRegistry", "updateSchemaRegistry",
                "deleteSchemaRegistry", "addSubject", "listSubjects", "describeSubject", "updateSubjectConfig",
                "deleteSubject", "addSchemaVersion", "viewSchemaVersion", "deleteSchemaVersion");
        printCommandGroup("commandline_help_kafka_connect_commands", "addKafkaConnect",
                "listKafkaConnects", "describeKafkaConnect", "testKafkaConnect", "updateKafkaConnect",
                "deleteKafkaConnect", "listConnectorPlugins", "addConnector", "listConnectors",
                "describeConnector", "deleteConnector", "pauseConnector", "resumeConnector",
                "restartConnector", "restartConnectorTask");
        printCommandGroup("commandline_help_ksql_commands", "addKsql", "listKsqls", "describeKsql",
                "testKsql", "updateKsql", "deleteKsql", "listKsqlTables", "listKsqlStreams",
                "listKsqlQueries", "runKsqlQuery", "describeKsqlTable", "describeKsqlStream",
                "describeKsqlQuery");
        printLine(0, "commandline_help_single_command");
        printLine(1, "commandline_help_single_command_example");
        printLine(0, "commandline_help_all_commands");
        printLine(0, "commandline_help_documentation");
    }

    /**
     * Prints the localized heading at indent 0, then each name on its own line as a tab followed
     * by "-", for example "\t-addTopic".
     */
    private void printCommandGroup(String sectionKey, String... commands) {
        printLine(0, sectionKey);

        for (String command : commands) {
            printStream.println("\t-" + command);
        }
    }

    /**
     * Each predicate is a plain list of exact names; a name missing here but present in printHelp
     * would produce the not-found message.
     */
    private boolean isSchemaRegistryCommand(String command) {
        return command.equals("addSchemaRegistry")
                || command.equals("listSchemaRegistries")
                || command.equals("describeSchemaRegistry")
                || command.equals("testSchemaRegistry")
                || command.equals("updateSchemaRegistry")
                || command.equals("deleteSchemaRegistry")
                || command.equals("addSubject")
                || command.equals("listSubjects")
                || command.equals("describeSubject")
                || command.equals("updateSubjectConfig")
                || command.equals("deleteSubject")
                || command.equals("addSchemaVersion")
                || command.equals("viewSchemaVersion")
                || command.equals("deleteSchemaVersion");
    }

    private boolean isQuotaCommand(String command) {
        return command.equals("listQuotas")
                || command.equals("addQuota")
                || command.equals("deleteQuota")
                || command.equals("updateQuota");
    }

    private boolean isAclCommand(String command) {
        return command.equals("listAcl") || command.equals("addAcl") || command.equals("deleteAcl");
    }

    private boolean isConsumerGroupCommand(String command) {
        return command.equals("listShareGroups")
                || command.equals("viewShareGroupOffsets")
                || command.equals("viewShareGroupMembers")
                || command.equals("updateShareGroupOffset")
                || command.equals("deleteShareGroup")
                || command.equals("listStreamsGroups")
                || command.equals("viewStreamsGroupOffsets")
                || command.equals("viewStreamsGroupMembers")
                || command.equals("updateStreamsGroupOffset")
                || command.equals("deleteStreamsGroup");
    }

    private boolean isKafkaConnectCommand(String command) {
        return command.equals("addKafkaConnect")
                || command.equals("listKafkaConnects")
                || command.equals("describeKafkaConnect")
                || command.equals("testKafkaConnect")
                || command.equals("updateKafkaConnect")
                || command.equals("deleteKafkaConnect")
                || command.equals("listConnectorPlugins")
                || command.equals("addConnector")
                || command.equals("listConnectors")
                || command.equals("describeConnector")
                || command.equals("deleteConnector")
                || command.equals("pauseConnector")
                || command.equals("resumeConnector")
                || command.equals("restartConnector")
                || command.equals("restartConnectorTask");
    }

    private boolean isKsqlCommand(String command) {
        return command.equals("addKsql")
                || command.equals("listKsqls")
                || command.equals("describeKsql")
                || command.equals("testKsql")
                || command.equals("updateKsql")
                || command.equals("deleteKsql")
                || command.equals("listKsqlTables")
                || command.equals("listKsqlStreams")
                || command.equals("listKsqlQueries")
                || command.equals("runKsqlQuery")
                || command.equals("describeKsqlTable")
                || command.equals("describeKsqlStream")
                || command.equals("describeKsqlQuery");
    }

    /**
     * The layout resource defines how many lines the section has and how far each is indented. For
     * example, the layout "0,1,1" prints key_line_01 at indent 0 and key_line_02 and key_line_03
     * at one tab each. %02d pads the number to two digits, so the tenth line is key_line_10. The
     * same parameters go to every line. Entries are not trimmed, so "0, 1" passes " 1" to
     * Integer.parseInt, which throws NumberFormatException.
     */
    private void printSection(String key, Object... parameters) {
        String[] indents = I18NHelper.getUIString(key + "_layout").split(",");
        for (int i = 0; i < indents.length; i++) {
            printLine(Integer.parseInt(indents[i]),
                    String.format(Locale.ROOT, "%s_line_%02d", key, i + 1),
                    parameters);
        }
    }

    /**
     * Shared trailer appended by most sections, indented one tab beneath the section body.
     */
    private void printOutputFormatHelp() {
        printLine(1, "commandline_help_output_format");
    }

    /**
     * Looks up the localized text, then for i = 0, 1, ... hands StringUtils.replaceFirst the
     * placeholder "{i}" and String.valueOf of parameter i, so a null parameter is passed as
     * "null". For example, the text "up to {0} rows" with the parameter 100 becomes "up to 100
     * rows". The indent is the number of leading tabs; a negative value makes String.repeat throw
     * IllegalArgumentException.
     */
    private void printLine(int indent, String key, Object... parameters) {
        String output = I18NHelper.getUIString(key);
        for (int i = 0; i < parameters.length; i++) {
            output = StringUtils.replaceFirst(output, "{" + i + "}", String.valueOf(parameters[i]));
        }
        printStream.println("\t".repeat(indent) + output);
    }
}
