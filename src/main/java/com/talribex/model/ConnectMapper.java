/*
 * Turns operations on one Kafka Connect cluster, described by a KafkaConnect entry, into requests
 * through a Kafka Connect REST client library, and converts the replies into this package's model
 * objects. Each public method first builds a new client with getClient, so no client state is kept
 * between calls; the only field is the KafkaConnect entry. Listings are sorted case-insensitively,
 * and the connector detail is assembled from separate definition, status and topics requests. The
 * pause, resume, delete and restart methods hand the client's boolean result straight back.
 */
package com.talribex.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.sourcelab.kafka.connect.apiclient.Configuration;
import org.sourcelab.kafka.connect.apiclient.KafkaConnectClient;
import org.sourcelab.kafka.connect.apiclient.request.dto.ConnectorDefinition;
import org.sourcelab.kafka.connect.apiclient.request.dto.ConnectorPlugin;
import org.sourcelab.kafka.connect.apiclient.request.dto.ConnectorStatus;
import org.sourcelab.kafka.connect.apiclient.request.dto.ConnectorTopics;
import org.sourcelab.kafka.connect.apiclient.request.dto.ConnectorsWithExpandedInfo;
import org.sourcelab.kafka.connect.apiclient.request.dto.NewConnectorDefinition;
import org.sourcelab.kafka.connect.apiclient.request.post.PostConnectorRestart;

public class ConnectMapper
{
    private final KafkaConnect kafkaConnect;

    public ConnectMapper(KafkaConnect kafkaConnect)
    {
        this.kafkaConnect = kafkaConnect;
    }

    public List<KafkaConnectPlugin> getPlugins()
    {
        List<KafkaConnectPlugin> ret = new ArrayList<>();

        KafkaConnectClient client = getClient();

        Collection<ConnectorPlugin> plugins = client.getConnectorPlugins();

        for (ConnectorPlugin plugin : plugins)
        {
            // A plugin counts as a source only when its type is "source" in any letter case; every
            // other type, such as "sink", gives false.
            ret.add(new KafkaConnectPlugin(kafkaConnect, plugin.getClassName(),
                    "source".equalsIgnoreCase(plugin.getType()), plugin.getVersion()));
        }

        // Case-insensitive, so "apple.X" comes before "Banana.Y", which plain String order would
        // reverse.
        ret.sort(Comparator.comparing(KafkaConnectPlugin::getClassName, String.CASE_INSENSITIVE_ORDER));

        return ret;
    }

    public void addConnector(AddConnectorBean connector) throws Exception
    {
        KafkaConnectClient client = getClient();

        // The config is parsed before any request is made, so bad config text fails without
        // contacting the cluster.
        Map<String, String> map = getConfigMap(connector);

        NewConnectorDefinition newConnectorDefinition = new NewConnectorDefinition(connector.getName(), map);

        client.addConnector(newConnectorDefinition);
    }

    private static Map<String, String> getConfigMap(AddConnectorBean connector) throws Exception
    {
        try
        {
            ObjectMapper mapper = new ObjectMapper();
            // The config must be a JSON object readable as string keys to string values, e.g.
            // {"tasks.max":"1"}; anything Jackson can't read that way becomes the localized error
            // below.
            return mapper.readValue(connector.getConfig(), new TypeReference<Map<String,String>>(){});
        }
        catch (Exception e)
        {
            // Only the parse error's message is handed on, as the argument of the localized
            // message.
            throw I18NHelper.createException("umessages", "kafkaconnect_unable_to_parse", e.getMessage());
        }
    }

    public List<KafkaConnectConnector> getConnectors()
    {
        List<KafkaConnectConnector> ret = new ArrayList<>();

        KafkaConnectClient client = getClient();

        ConnectorsWithExpandedInfo connectors = client.getConnectorsWithExpandedInfo();

        for (ConnectorDefinition definition : connectors.getAllDefinitions())
        {
            KafkaConnectConnector temp = new KafkaConnectConnector(
                    kafkaConnect,
                    definition.getName(),
                    definition.getConfig().getOrDefault("connector.class", ""),
                    "source".equalsIgnoreCase(definition.getType()));

            ret.add(temp);
        }

        ret.sort(Comparator.comparing(KafkaConnectConnector::getName, String.CASE_INSENSITIVE_ORDER));

        return ret;
    }

    public KafkaConnectConnectorDetail getConnectorDetail(KafkaConnectConnector connector)
    {
        KafkaConnectClient client = getClient();

        String name = connector.getName();

        ConnectorDefinition definition = client.getConnector(name);

        // Definition and status come from two separate requests; the status supplies state and
        // worker for the connector and for each task.
        ConnectorStatus status = client.getConnectorStatus(name);

        List<KafkaConnectTask> tasks = new ArrayList<>();
        KafkaConnectConnectorDetail ret = new KafkaConnectConnectorDetail(connector);

        ret.setConfig(definition.getConfig());

        setConnectorStatus(ret, status);

        // Tasks follow the definition's list, and each is then matched to its status by id.
        for (ConnectorDefinition.TaskDefinition task : definition.getTasks())
        {
            KafkaConnectTask temp = new KafkaConnectTask(task.getTask());
            setTaskStatus(temp, status);
            tasks.add(temp);
        }

        ret.setTasks(tasks);

        ConnectorTopics connectorTopics = client.getConnectorTopics(name);
        List<KafkaConnectConnectorTopic> topics = new ArrayList<>();

        // A null topics reply leaves an empty topic list rather than null.
        if (connectorTopics != null)
        {
            for (String topic : connectorTopics.getTopics())
            {
                topics.add(new KafkaConnectConnectorTopic(topic));
            }
        }

        ret.setTopics(topics);

        return ret;
    }

    public boolean pauseConnector(KafkaConnectConnector connector)
    {
        KafkaConnectClient client = getClient();

        return client.pauseConnector(connector.getName());
    }

    public boolean resumeConnector(KafkaConnectConnector connector)
    {
        KafkaConnectClient client = getClient();

        return client.resumeConnector(connector.getName());
    }

    public boolean deleteConnector(KafkaConnectConnector connector)
    {
        KafkaConnectClient client = getClient();

        return client.deleteConnector(connector.getName());
    }

    public boolean restartConnectorTask(KafkaConnectConnector connector, int taskId)
    {
        KafkaConnectClient client = getClient();

        return client.restartConnectorTask(connector.getName(), taskId);
    }

    public boolean restartConnector(KafkaConnectConnector connector)
    {
        KafkaConnectClient client = getClient();

        // The restart goes through a request object built from the connector name, unlike the task
        // restart, which takes the name and id directly.
        PostConnectorRestart postConnectorRestart = new PostConnectorRestart(connector.getName());

        return client.restartConnector(postConnectorRestart);
    }

    private static void setConnectorStatus(KafkaConnectConnectorDetail connector, ConnectorStatus status)
    {
        // Missing state or worker_id keys become empty strings.
        connector.setState(status.getConnector().getOrDefault("state", ""));
        connector.setWorker(status.getConnector().getOrDefault("worker_id", ""));
    }

    private static void setTaskStatus(KafkaConnectTask connectTask, ConnectorStatus status)
    {
        int id = connectTask.getId();

        // Scans every task status without stopping, so with duplicate ids the last match wins, and
        // with no match the task keeps its initial state and worker.
        for (ConnectorStatus.TaskStatus temp : status.getTasks())
        {
            if (temp.getId() == id)
            {
                connectTask.setState(temp.getState());
                connectTask.setWorker(temp.getWorkerId());
            }
        }
    }

    private KafkaConnectClient getClient()
    {
        Configuration configuration = new Configuration(kafkaConnect.getEndpoint());

        // Basic auth is set only when the key has non-whitespace text; the secret is passed as
        // stored.
        if (!StringUtils.allWhitespace(kafkaConnect.getKey()))
        {
            configuration.useBasicAuth(kafkaConnect.getKey(), kafkaConnect.getSecret());
        }

        return new KafkaConnectClient(configuration);
    }
}
