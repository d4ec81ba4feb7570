/*
 * Top-level dispatcher for the command line: it registers one flag per command, or one flag for a
 * family of related command names, on the parser inherited from BaseHandler, and handle() checks
 * the first argument against them in a fixed order. The first match builds that command's handler
 * with the full, already normalized argument array and calls its process(), so only that handler
 * reads the remaining options. With no arguments it shows the help screen, and a first argument
 * that matches nothing ends in a localized exception.
 */
package com.talribex.commandline;

import com.talribex.commandline.acl.AclCommandHandler;
import com.talribex.commandline.addmessage.AddMessageHandler;
import com.talribex.commandline.addmessages.AddMessagesHandler;
import com.talribex.commandline.addserverconnection.AddServerConnectionHandler;
import com.talribex.commandline.addtopic.AddTopicHandler;
import com.talribex.commandline.clustercompare.ClusterCompareHandler;
import com.talribex.commandline.deleteconsumer.DeleteConsumerHandler;
import com.talribex.commandline.deleterecords.DeleteRecordsHandler;
import com.talribex.commandline.deleteserverconnection.DeleteServerConnectionHandler;
import com.talribex.commandline.deletetopic.DeleteTopicHandler;
import com.talribex.commandline.describequorum.DescribeQuorumHandler;
import com.talribex.commandline.describeserverconnection.DescribeServerConnectionHandler;
import com.talribex.commandline.describetopic.DescribeTopicHandler;
import com.talribex.commandline.exportmessages.ExportMessagesHandler;
import com.talribex.commandline.findmessages.FindMessagesHandler;
import com.talribex.commandline.generatedata.GenerateDataHandler;
import com.talribex.commandline.group.ConsumerGroupCommandHandler;
import com.talribex.commandline.help.HelpScreenHandler;
import com.talribex.commandline.importmessages.ImportMessagesHandler;
import com.talribex.commandline.kafkaconnect.KafkaConnectCommandHandler;
import com.talribex.commandline.ksql.KsqlCommandHandler;
import com.talribex.commandline.listconsumers.ListConsumersHandler;
import com.talribex.commandline.listserverconnections.ListServerConnectionsHandler;
import com.talribex.commandline.listtopics.ListTopicsHandler;
import com.talribex.commandline.messagecount.MessageCountHandler;
import com.talribex.commandline.quota.QuotaCommandHandler;
import com.talribex.commandline.schemaregistry.SchemaRegistryCommandHandler;
import com.talribex.commandline.scriptgenerator.ScriptGeneratorHandler;
import com.talribex.commandline.testserverconnection.TestServerConnectionHandler;
import com.talribex.commandline.updateconsumeroffset.UpdateConsumerOffsetHandler;
import com.talribex.commandline.viewconsumermembers.ViewConsumerMembersHandler;
import com.talribex.commandline.viewconsumeroffset.ViewConsumerOffsetHandler;
import com.talribex.commandline.viewmessages.ViewMessagesHandler;
import com.talribex.common.I18NHelper;

import java.util.Arrays;

import joptsimple.OptionSpecBuilder;

public class CommandHandler extends BaseHandler {

    /**
     * Field initializers run after the BaseHandler constructor, so parser already exists here.
     * Each accepts call declares a word that takes no value; with abbreviations off, only the
     * exact word, such as -viewMessages, sets it.
     */
    protected OptionSpecBuilder viewMessagesOption = parser.accepts("viewMessages");
    protected OptionSpecBuilder listTopicsOption = parser.accepts("listTopics");
    protected OptionSpecBuilder addMessagesOption = parser.accepts("addMessages");
    protected OptionSpecBuilder messageCountOption = parser.accepts("messageCount");
    protected OptionSpecBuilder deleteTopicOption = parser.accepts("deleteTopic");
    protected OptionSpecBuilder deleteRecordsOption = parser.accepts("deleteRecords");
    protected OptionSpecBuilder addTopicOption = parser.accepts("addTopic");
    /**
     * addMessage and addMessages are separate words; because matching is exact, -addMessage never
     * selects the bulk handler, and the order of their checks in handle() does not change the
     * outcome.
     */
    protected OptionSpecBuilder addMessageOption = parser.accepts("addMessage");
    protected OptionSpecBuilder describeTopicOption = parser.accepts("describeTopic");
    protected OptionSpecBuilder exportMessagesOption = parser.accepts("exportMessages");
    protected OptionSpecBuilder importMessagesOption = parser.accepts("importMessages");
    protected OptionSpecBuilder generateDataOption = parser.accepts("generateData");
    protected OptionSpecBuilder scriptGeneratorOption = parser.accepts("scriptGenerator");

    protected OptionSpecBuilder findMessagesOption = parser.accepts("findMessages");
    protected OptionSpecBuilder compareClustersOption = parser.accepts("compareClusters");

    /**
     * Like every command word here, these take no value at this level; whatever follows the
     * command word is not declared on this parser and is left for the chosen handler to parse.
     */
    protected OptionSpecBuilder addServerConnectionOption = parser.accepts("addServerConnection");
    protected OptionSpecBuilder deleteServerConnectionOption = parser.accepts("deleteServerConnection");
    protected OptionSpecBuilder listServerConnectionsOption = parser.accepts("listServerConnections");
    protected OptionSpecBuilder describeServerConnectionOption = parser.accepts("describeServerConnection");
    protected OptionSpecBuilder describeQuorumOption = parser.accepts("describeQuorum");
    protected OptionSpecBuilder testServerConnectionOption = parser.accepts("testServerConnection");

    /**
     * listConsumers through deleteConsumer are separate single-name options, unlike the group
     * families below that share one option each.
     */
    protected OptionSpecBuilder listConsumersOption = parser.accepts("listConsumers");
    protected OptionSpecBuilder viewConsumerOffsetsOption = parser.accepts("viewConsumerOffsets");
    protected OptionSpecBuilder viewConsumerMembersOption = parser.accepts("viewConsumerMembers");
    protected OptionSpecBuilder updateConsumerOffsetOption = parser.accepts("updateConsumerOffset");
    protected OptionSpecBuilder deleteConsumerOption = parser.accepts("deleteConsumer");

    /**
     * acceptsAll registers all ten names as synonyms of one option, so has() is true for whichever
     * of them was typed and handle() sends every share-group and streams-group command to the same
     * handler. That handler receives the unchanged args, whose first entry still names the exact
     * command.
     */
    protected OptionSpecBuilder consumerGroupCommandOption = parser.acceptsAll(
        Arrays.asList(
            "listShareGroups",
            "viewShareGroupOffsets",
            "viewShareGroupMembers",
            "updateShareGroupOffset",
            "deleteShareGroup",
            "listStreamsGroups",
            "viewStreamsGroupOffsets",
            "viewStreamsGroupMembers",
            "updateStreamsGroupOffset",
            "deleteStreamsGroup"
        )
    );


    /**
     * Same synonym pattern: listAcl, addAcl and deleteAcl all select the ACL handler.
     */
    protected OptionSpecBuilder aclCommandOption = parser.acceptsAll(
        Arrays.asList("listAcl", "addAcl", "deleteAcl")
    );

    /**
     * The four quota verbs share one option and therefore one handler.
     */
    protected OptionSpecBuilder quotaCommandOption = parser.acceptsAll(
        Arrays.asList("listQuotas", "addQuota", "deleteQuota", "updateQuota")
    );

    /**
     * Fourteen names, covering registry entries, subjects and schema versions, all lead to the
     * schema-registry handler.
     */
    protected OptionSpecBuilder schemaRegistryCommandOption = parser.acceptsAll(
        Arrays.asList(
            "addSchemaRegistry", "listSchemaRegistries", "describeSchemaRegistry",
            "testSchemaRegistry", "updateSchemaRegistry", "deleteSchemaRegistry",
            "addSubject", "listSubjects", "describeSubject", "updateSubjectConfig", "deleteSubject",
            "addSchemaVersion", "viewSchemaVersion", "deleteSchemaVersion")
    );

    /**
     * Fifteen names, for connect entries, connector plugins, connectors and connector tasks, all
     * lead to one handler.
     */
    protected OptionSpecBuilder kafkaConnectCommandOption = parser.acceptsAll(
        Arrays.asList(
            "addKafkaConnect", "listKafkaConnects", "describeKafkaConnect",
            "testKafkaConnect", "updateKafkaConnect", "deleteKafkaConnect",
            "listConnectorPlugins", "addConnector", "listConnectors", "describeConnector",
            "deleteConnector", "pauseConnector", "resumeConnector", "restartConnector",
            "restartConnectorTask")
    );

    /**
     * Thirteen names, for ksql entries, tables, streams and queries, all lead to one handler.
     */
    protected OptionSpecBuilder ksqlCommandOption = parser.acceptsAll(
        Arrays.asList(
                "addKsql", "listKsqls", "describeKsql",
                "testKsql", "updateKsql", "deleteKsql",
                "listKsqlTables", "listKsqlStreams", "listKsqlQueries",
                "runKsqlQuery",
                "describeKsqlTable", "describeKsqlStream", "describeKsqlQuery")
    );

    /**
     * h is a one-letter name, so -h sets this option as well as -help.
     */
    protected OptionSpecBuilder helpOption = parser.acceptsAll(Arrays.asList("h", "help"));


    /**
     * BaseHandler stores the normalized copy in args; handle() passes that copy, not the caller's
     * array, to every handler.
     */
    public CommandHandler(String[] args) {
        super(args);
    }

    /**
     * At most one handler runs per call. Null or empty input is caught first because
     * getFirstOption reads args[0] and would fail on an empty array.
     */
    public void handle() throws Exception {
        if (args == null || args.length == 0) {
            // A one-word array is built so the help handler sees the same input as an explicit
            // -help.
            HelpScreenHandler helpScreenHandler = new HelpScreenHandler(new String[] {"-help"});
            helpScreenHandler.process();
        } else {
            // Each test re-parses only args[0], so the command word must come first: in
            // -outputFormat json -listTopics the one-word parse of -outputFormat fails because
            // that option needs a value. Reaching a late branch such as the ksql family costs one
            // parse per earlier test.
            if (hasOption(viewMessagesOption)) {
                // The handler gets the whole array, command word included, and parses the rest
                // against its own options.
                ViewMessagesHandler viewMessagesHandler = new ViewMessagesHandler(args);
                viewMessagesHandler.process();
            } else if (hasOption(listTopicsOption)) {
                ListTopicsHandler listTopicsHandler = new ListTopicsHandler(args);
                listTopicsHandler.process();
            } else if (hasOption(addMessageOption)) {
                AddMessageHandler addMessageHandler = new AddMessageHandler(args);
                addMessageHandler.process();
            } else if (hasOption(addMessagesOption)) {
                AddMessagesHandler addMessagesHandler = new AddMessagesHandler(args);
                addMessagesHandler.process();
            } else if (hasOption(messageCountOption)) {
                MessageCountHandler messageCountHandler = new MessageCountHandler(args);
                messageCountHandler.process();
            } else if (hasOption(deleteTopicOption)) {
                DeleteTopicHandler deleteTopicHandler = new DeleteTopicHandler(args);
                deleteTopicHandler.process();
            } else if (hasOption(deleteRecordsOption)) {
                DeleteRecordsHandler deleteRecordsHandler = new DeleteRecordsHandler(args);
                deleteRecordsHandler.process();
            } else if (hasOption(addTopicOption)) {
                AddTopicHandler addTopicHandler = new AddTopicHandler(args);
                addTopicHandler.process();
            } else if (hasOption(describeTopicOption)) {
                DescribeTopicHandler describeTopicHandler = new DescribeTopicHandler(args);
                describeTopicHandler.process();
            } else if (hasOption(exportMessagesOption)) {
                ExportMessagesHandler exportMessagesHandler = new ExportMessagesHandler(args);
                exportMessagesHandler.process();
            } else if (hasOption(importMessagesOption)) {
                ImportMessagesHandler importMessagesHandler = new ImportMessagesHandler(args);
                importMessagesHandler.process();
            } else if (hasOption(generateDataOption)) {
                GenerateDataHandler generateDataHandler = new GenerateDataHandler(args);
                generateDataHandler.process();
            } else if (hasOption(scriptGeneratorOption)) {
                ScriptGeneratorHandler scriptGeneratorHandler = new ScriptGeneratorHandler(args);
                scriptGeneratorHandler.process();
            } else if (hasOption(findMessagesOption)) {
                FindMessagesHandler findMessagesHandler = new FindMessagesHandler(args);
                findMessagesHandler.process();
            } else if (hasOption(compareClustersOption)) {
                ClusterCompareHandler clusterCompareHandler = new ClusterCompareHandler(args);
                clusterCompareHandler.process();
            } else if (hasOption(addServerConnectionOption)) {
                AddServerConnectionHandler addServerConnectionHandler = new AddServerConnectionHandler(args);
                addServerConnectionHandler.process();
            } else if (hasOption(deleteServerConnectionOption)) {
                DeleteServerConnectionHandler deleteServerConnectionHandler = new DeleteServerConnectionHandler(args);
                deleteServerConnectionHandler.process();
            } else if (hasOption(listServerConnectionsOption)) {
                ListServerConnectionsHandler listServerConnectionsHandler = new ListServerConnectionsHandler(args);
                listServerConnectionsHandler.process();
            } else if (hasOption(describeServerConnectionOption)) {
                DescribeServerConnectionHandler describeServerConnectionHandler = new DescribeServerConnectionHandler(args);
                describeServerConnectionHandler.process();
            } else if (hasOption(describeQuorumOption)) {
                DescribeQuorumHandler describeQuorumHandler = new DescribeQuorumHandler(args);
                describeQuorumHandler.process();
            } else if (hasOption(testServerConnectionOption)) {
                TestServerConnectionHandler testServerConnectionHandler = new TestServerConnectionHandler(args);
                testServerConnectionHandler.process();
            } else if (hasOption(listConsumersOption)) {
                ListConsumersHandler listConsumersHandler = new ListConsumersHandler(args);
                listConsumersHandler.process();
            } else if (hasOption(viewConsumerOffsetsOption)) {
                // The option word is the plural viewConsumerOffsets even though the handler class
                // name is singular; users must type the plural.
                ViewConsumerOffsetHandler viewConsumerOffsetsHandler = new ViewConsumerOffsetHandler(args);
                viewConsumerOffsetsHandler.process();
            } else if (hasOption(viewConsumerMembersOption)) {
                ViewConsumerMembersHandler viewConsumerMembersHandler = new ViewConsumerMembersHandler(args);
                viewConsumerMembersHandler.process();
            } else if (hasOption(updateConsumerOffsetOption)) {
                UpdateConsumerOffsetHandler updateConsumerOffsetHandler = new UpdateConsumerOffsetHandler(args);
                updateConsumerOffsetHandler.process();
            } else if (hasOption(deleteConsumerOption)) {
                DeleteConsumerHandler deleteConsumerHandler = new DeleteConsumerHandler(args);
                deleteConsumerHandler.process();
            } else if (hasOption(consumerGroupCommandOption)) {
                ConsumerGroupCommandHandler consumerGroupCommandHandler = new ConsumerGroupCommandHandler(args);
                consumerGroupCommandHandler.process();
            } else if (hasOption(aclCommandOption)) {
                AclCommandHandler aclCommandHandler = new AclCommandHandler(args);
                aclCommandHandler.process();
            } else if (hasOption(quotaCommandOption)) {
                QuotaCommandHandler quotaCommandHandler = new QuotaCommandHandler(args);
                quotaCommandHandler.process();
            } else if (hasOption(schemaRegistryCommandOption)) {
                SchemaRegistryCommandHandler schemaRegistryCommandHandler = new SchemaRegistryCommandHandler(args);
                schemaRegistryCommandHandler.process();
            } else if (hasOption(kafkaConnectCommandOption)) {
                KafkaConnectCommandHandler kafkaConnectCommandHandler = new KafkaConnectCommandHandler(args);
                kafkaConnectCommandHandler.process();
            } else if (hasOption(ksqlCommandOption)) {
                KsqlCommandHandler ksqlCommandHandler = new KsqlCommandHandler(args);
                ksqlCommandHandler.process();
            } else if (hasOption(helpOption)) {
                HelpScreenHandler helpScreenHandler = new HelpScreenHandler(args);
                helpScreenHandler.process();
            } else {
                // Reached when args[0] parses but sets none of the options above, for example a
                // word without a leading dash, which jopt-simple treats as a non-option argument;
                // an undeclared word with a dash already fails inside the parse.
                throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));
            }
        }
    }
}
