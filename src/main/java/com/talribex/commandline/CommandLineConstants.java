/*
 * Holds the command names and a few shared values for the command-line front end. Each command
 * name is a compile-time String constant, so it can be registered as a parser option name and also
 * used as a switch case label, as the ACL handler and processor do with their three names. Because
 * one literal fills both roles, changing a value changes both the option that is accepted and the
 * case that is dispatched. The values are case-sensitive camel-case identifiers. Two values that
 * share one switch must stay distinct, since duplicate case labels do not compile.
 */
package com.talribex.commandline;

/**
 * Shared constants for command-line processing.
 */
public class CommandLineConstants {
    /**
     * A boxed Integer rather than an int, so it is not a compile-time constant and cannot serve as
     * a case label; it holds 10000.
     */
    public static final Integer MAX_ROWS = 10000;

    /**
     * The KEY and VALUE letters below joined by a comma, key first; VALUE_KEY holds the same two
     * letters in the reverse order.
     */
    public static final String KEY_VALUE = "k,v";
    public static final String VALUE_KEY = "v,k";
    /**
     * The single-letter forms that make up the two halves of the comma-joined pairs above.
     */
    public static final String KEY = "k";
    public static final String VALUE = "v";

    /**
     * Topic-administration command names; the string value, not the constant's name, is what gets
     * matched.
     */
    public static final String ADD_TOPIC_COMMAND = "addTopic";
    public static final String DELETE_TOPIC_COMMAND = "deleteTopic";
    public static final String DELETE_RECORDS_COMMAND = "deleteRecords";
    public static final String LIST_TOPICS_COMMAND = "listTopics";
    public static final String DESCRIBE_TOPIC_COMMAND = "describeTopic";

    /**
     * Message command names; addMessages and addMessage differ only by a trailing letter, so a
     * rename must keep them distinct from each other.
     */
    public static final String ADD_MESSAGES_COMMAND = "addMessages";
    public static final String ADD_MESSAGE_COMMAND = "addMessage";
    public static final String VIEW_MESSAGES_COMMAND = "viewMessages";
    public static final String MESSAGE_COUNT_COMMAND = "messageCount";
    public static final String EXPORT_MESSAGES_COMMAND = "exportMessages";
    public static final String IMPORT_MESSAGES_COMMAND = "importMessages";
    public static final String GENERATE_DATA_COMMAND = "generateData";
    public static final String SCRIPT_GENERATOR_COMMAND = "scriptGenerator";
    public static final String FIND_MESSAGES_COMMAND = "findMessages";
    public static final String COMPARE_CLUSTERS_COMMAND = "compareClusters";

    /**
     * Server-connection and consumer-group command names; VIEW_CONSUMER_OFFSET_COMMAND holds the
     * plural viewConsumerOffsets, so go by the value, not the constant name.
     */
    public static final String ADD_SERVER_CONNECTION_COMMAND = "addServerConnection";
    public static final String DELETE_SERVER_CONNECTION_COMMAND = "deleteServerConnection";
    public static final String LIST_SERVER_CONNECTIONS_COMMAND = "listServerConnections";
    public static final String DESCRIBE_SERVER_CONNECTION_COMMAND = "describeServerConnection";
    public static final String DESCRIBE_QUORUM_COMMAND = "describeQuorum";
    public static final String TEST_SERVER_CONNECTION_COMMAND = "testServerConnection";
    public static final String LIST_CONSUMERS_COMMAND = "listConsumers";
    public static final String VIEW_CONSUMER_OFFSET_COMMAND = "viewConsumerOffsets";
    public static final String VIEW_CONSUMER_MEMBERS_COMMAND = "viewConsumerMembers";
    public static final String UPDATE_CONSUMER_OFFSET_COMMAND = "updateConsumerOffset";
    public static final String DELETE_CONSUMER_COMMAND = "deleteConsumer";

    /**
     * Share-group names use the same list, view-offsets, view-members, update-offset and delete
     * verbs as the consumer-group set above.
     */
    public static final String LIST_SHARE_GROUPS_COMMAND = "listShareGroups";
    public static final String VIEW_SHARE_GROUP_OFFSETS_COMMAND = "viewShareGroupOffsets";
    public static final String VIEW_SHARE_GROUP_MEMBERS_COMMAND = "viewShareGroupMembers";
    public static final String UPDATE_SHARE_GROUP_OFFSET_COMMAND = "updateShareGroupOffset";
    public static final String DELETE_SHARE_GROUP_COMMAND = "deleteShareGroup";

    /**
     * Streams-group names follow that same five-verb pattern with a Streams prefix.
     */
    public static final String LIST_STREAMS_GROUPS_COMMAND = "listStreamsGroups";
    public static final String VIEW_STREAMS_GROUP_OFFSETS_COMMAND = "viewStreamsGroupOffsets";
    public static final String VIEW_STREAMS_GROUP_MEMBERS_COMMAND = "viewStreamsGroupMembers";
    public static final String UPDATE_STREAMS_GROUP_OFFSET_COMMAND = "updateStreamsGroupOffset";
    public static final String DELETE_STREAMS_GROUP_COMMAND = "deleteStreamsGroup";

    /**
     * Quota command names: list, add, delete and update.
     */
    public static final String LIST_QUOTAS_COMMAND = "listQuotas";
    public static final String ADD_QUOTA_COMMAND = "addQuota";
    public static final String DELETE_QUOTA_COMMAND = "deleteQuota";
    public static final String UPDATE_QUOTA_COMMAND = "updateQuota";

    /**
     * ACL command names; AclCommandHandler registers exactly these three as options and
     * AclCommandProcessor switches on them, so a new ACL command needs a change in both classes.
     */
    public static final String LIST_ACL_COMMAND = "listAcl";
    public static final String ADD_ACL_COMMAND = "addAcl";
    public static final String DELETE_ACL_COMMAND = "deleteAcl";

    /**
     * Schema-registry names cover the registry itself, its subjects and the schema versions under
     * a subject.
     */
    public static final String ADD_SCHEMA_REGISTRY_COMMAND = "addSchemaRegistry";
    public static final String LIST_SCHEMA_REGISTRIES_COMMAND = "listSchemaRegistries";
    public static final String DESCRIBE_SCHEMA_REGISTRY_COMMAND = "describeSchemaRegistry";
    public static final String TEST_SCHEMA_REGISTRY_COMMAND = "testSchemaRegistry";
    public static final String UPDATE_SCHEMA_REGISTRY_COMMAND = "updateSchemaRegistry";
    public static final String DELETE_SCHEMA_REGISTRY_COMMAND = "deleteSchemaRegistry";
    public static final String ADD_SUBJECT_COMMAND = "addSubject";
    public static final String LIST_SUBJECTS_COMMAND = "listSubjects";
    public static final String DESCRIBE_SUBJECT_COMMAND = "describeSubject";
    public static final String UPDATE_SUBJECT_CONFIG_COMMAND = "updateSubjectConfig";
    public static final String DELETE_SUBJECT_COMMAND = "deleteSubject";
    public static final String ADD_SCHEMA_VERSION_COMMAND = "addSchemaVersion";
    public static final String VIEW_SCHEMA_VERSION_COMMAND = "viewSchemaVersion";
    public static final String DELETE_SCHEMA_VERSION_COMMAND = "deleteSchemaVersion";

    /**
     * Kafka Connect names cover the connect endpoint, its plugins, its connectors and the restart
     * of a single connector task.
     */
    public static final String ADD_KAFKA_CONNECT_COMMAND = "addKafkaConnect";
    public static final String LIST_KAFKA_CONNECTS_COMMAND = "listKafkaConnects";
    public static final String DESCRIBE_KAFKA_CONNECT_COMMAND = "describeKafkaConnect";
    public static final String TEST_KAFKA_CONNECT_COMMAND = "testKafkaConnect";
    public static final String UPDATE_KAFKA_CONNECT_COMMAND = "updateKafkaConnect";
    public static final String DELETE_KAFKA_CONNECT_COMMAND = "deleteKafkaConnect";
    public static final String LIST_CONNECTOR_PLUGINS_COMMAND = "listConnectorPlugins";
    public static final String ADD_CONNECTOR_COMMAND = "addConnector";
    public static final String LIST_CONNECTORS_COMMAND = "listConnectors";
    public static final String DESCRIBE_CONNECTOR_COMMAND = "describeConnector";
    public static final String DELETE_CONNECTOR_COMMAND = "deleteConnector";
    public static final String PAUSE_CONNECTOR_COMMAND = "pauseConnector";
    public static final String RESUME_CONNECTOR_COMMAND = "resumeConnector";
    public static final String RESTART_CONNECTOR_COMMAND = "restartConnector";
    public static final String RESTART_CONNECTOR_TASK_COMMAND = "restartConnectorTask";

    /**
     * ksql names cover the endpoint itself, then its tables, streams and queries.
     */
    public static final String ADD_KSQL_COMMAND = "addKsql";
    public static final String LIST_KSQLS_COMMAND = "listKsqls";
    public static final String DESCRIBE_KSQL_COMMAND = "describeKsql";
    public static final String TEST_KSQL_COMMAND = "testKsql";
    public static final String UPDATE_KSQL_COMMAND = "updateKsql";
    public static final String DELETE_KSQL_COMMAND = "deleteKsql";
    public static final String LIST_KSQL_TABLES_COMMAND = "listKsqlTables";
    public static final String LIST_KSQL_STREAMS_COMMAND = "listKsqlStreams";
    public static final String LIST_KSQL_QUERIES_COMMAND = "listKsqlQueries";
    public static final String RUN_KSQL_QUERY_COMMAND = "runKsqlQuery";
    public static final String DESCRIBE_KSQL_TABLE_COMMAND = "describeKsqlTable";
    public static final String DESCRIBE_KSQL_STREAM_COMMAND = "describeKsqlStream";
    public static final String DESCRIBE_KSQL_QUERY_COMMAND = "describeKsqlQuery";

}
