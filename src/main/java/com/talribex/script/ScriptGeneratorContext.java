package com.talribex.script;

import com.talribex.common.StringUtils;
import com.talribex.enums.ClusterVersion;
import com.talribex.model.AclBindingWrapper;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerGroup;
import com.talribex.model.Partition;
import com.talribex.model.Quota;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Selected object context used to launch the Kafka CLI script generator.
 */
public class ScriptGeneratorContext {

	/**
	 * Selected connection.
	 */
	private final ServerConnection connection;

	/**
	 * Initial object type.
	 */
	private final ScriptGeneratorObjectType activeType;

	/**
	 * Selected objects.
	 */
	private final List<ScriptGeneratorObject> objects = new ArrayList<>();

	/**
	 * Internal Constructor.
	 *
	 * @param connection Selected connection.
	 * @param activeType Initial object type.
	 */
	private ScriptGeneratorContext(ServerConnection connection, ScriptGeneratorObjectType activeType) {
		this.connection = connection;
		this.activeType = activeType;
	}

	/**
	 * Create cluster context.
	 *
	 * @param connection Cluster connection.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forCluster(ServerConnection connection) {
		// The cluster object is added only for a non-null connection, so a null connection yields
		// a context with no objects but the CLUSTER active type.
		ScriptGeneratorContext ret = new ScriptGeneratorContext(connection, ScriptGeneratorObjectType.CLUSTER);
		if (connection != null) {
			ret.objects.add(new ScriptGeneratorObject(ScriptGeneratorObjectType.CLUSTER, connection.getName()));
		}

		return ret;
	}

	/**
	 * Create topics context.
	 *
	 * @param topics Selected topics.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forTopics(List<Topic> topics) {
		// The connection comes from the first topic only; all topics are assumed to share it, and
		// an empty list gives a null connection and no objects.
		ScriptGeneratorContext ret = new ScriptGeneratorContext(getTopicConnection(topics), ScriptGeneratorObjectType.TOPIC);
		for (Topic topic : topics) {
			ScriptGeneratorObject object = new ScriptGeneratorObject(ScriptGeneratorObjectType.TOPIC, topic.getName());
			addTopicValues(object, topic);
			ret.objects.add(object);
		}

		return ret;
	}

	/**
	 * Create consumer groups context.
	 *
	 * @param consumers Selected consumer groups.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forConsumers(List<Consumer> consumers) {
		// As with topics, the first consumer decides the connection; an empty list leaves it null.
		ScriptGeneratorContext ret = new ScriptGeneratorContext(getConsumerConnection(consumers), ScriptGeneratorObjectType.CONSUMER);
		for (Consumer consumer : consumers) {
			ret.objects.add(new ScriptGeneratorObject(ScriptGeneratorObjectType.CONSUMER, consumer.getName()));
		}

		return ret;
	}

	/**
	 * Create Kafka share groups context.
	 *
	 * @param groups Selected share groups.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forShareGroups(List<? extends ConsumerGroup> groups) {
		// The first group decides the connection; an empty list leaves it null.
		ScriptGeneratorContext ret = new ScriptGeneratorContext(getGroupConnection(groups), ScriptGeneratorObjectType.SHARE_GROUP);
		for (ConsumerGroup group : groups) {
			ret.objects.add(new ScriptGeneratorObject(ScriptGeneratorObjectType.SHARE_GROUP, group.getName()));
		}

		return ret;
	}

	/**
	 * Create Kafka Streams groups context.
	 *
	 * @param groups Selected streams groups.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forStreamsGroups(List<? extends ConsumerGroup> groups) {
		// The first group decides the connection; an empty list leaves it null.
		ScriptGeneratorContext ret = new ScriptGeneratorContext(getGroupConnection(groups), ScriptGeneratorObjectType.STREAMS_GROUP);
		for (ConsumerGroup group : groups) {
			ret.objects.add(new ScriptGeneratorObject(ScriptGeneratorObjectType.STREAMS_GROUP, group.getName()));
		}

		return ret;
	}

	/**
	 * Create brokers context.
	 *
	 * @param brokers Selected brokers.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forBrokers(List<Broker> brokers) {
		// Brokers are named by numeric id, e.g. id 3 becomes the object name "3"; the first broker
		// decides the connection.
		ScriptGeneratorContext ret = new ScriptGeneratorContext(getBrokerConnection(brokers), ScriptGeneratorObjectType.BROKER);
		for (Broker broker : brokers) {
			ret.objects.add(new ScriptGeneratorObject(ScriptGeneratorObjectType.BROKER, String.valueOf(broker.getId())));
		}

		return ret;
	}

	/**
	 * Create ACL context.
	 *
	 * @param connection Cluster connection.
	 * @param acls       Selected ACL rows.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forAcls(ServerConnection connection, List<AclBindingWrapper> acls) {
		ScriptGeneratorContext ret = new ScriptGeneratorContext(connection, ScriptGeneratorObjectType.ACL);
		for (AclBindingWrapper acl : acls) {
			// The resource name doubles as the display name, so several ACL rows on one resource
			// produce objects with equal names, told apart only by their stored values.
			ScriptGeneratorObject object = new ScriptGeneratorObject(ScriptGeneratorObjectType.ACL, acl.getResourceName());
			object.put("resourceName", acl.getResourceName());
			object.put("resourceType", acl.getResourceType());
			object.put("principal", acl.getPrincipal());
			object.put("host", acl.getHost());
			object.put("operation", acl.getOperation());
			object.put("permissionType", acl.getPermissionType());
			object.put("patternType", acl.getPatternType());
			ret.objects.add(object);
		}

		return ret;
	}

	/**
	 * Create quota context.
	 *
	 * @param connection Cluster connection.
	 * @param quotas     Selected quotas.
	 * @return Context.
	 */
	public static ScriptGeneratorContext forQuotas(ServerConnection connection, List<Quota> quotas) {
		ScriptGeneratorContext ret = new ScriptGeneratorContext(connection, ScriptGeneratorObjectType.QUOTA);
		for (Quota quota : quotas) {
			// Missing rates are stored as empty strings rather than null, so every quota object
			// carries all keys.
			ScriptGeneratorObject object = new ScriptGeneratorObject(ScriptGeneratorObjectType.QUOTA, quotaName(quota));
			object.put("user", quota.getUser());
			object.put("clientId", quota.getClientId());
			object.put("ip", quota.getIp());
			object.put("produceRate", stringValue(quota.getProduceRate()));
			object.put("consumeRate", stringValue(quota.getConsumeRate()));
			object.put("requestPercentage", stringValue(quota.getRequestPercentage()));
			object.put("controllerMutationRate", stringValue(quota.getControllerMutationRate()));
			object.put("connectionCreationRate", stringValue(quota.getConnectionCreationRate()));
			ret.objects.add(object);
		}

		return ret;
	}

	public static boolean supportsQuotas(ServerConnection connection) {
		// Relies on ClusterVersion constants being declared in release order; reordering the enum
		// changes this check. A non-null connection must return a non-null version here.
		return connection != null &&
			connection.getVersion().ordinal() >= ClusterVersion.VERSION_2_6_0.ordinal();
	}

	/**
	 * Get selected connection.
	 *
	 * @return Connection.
	 */
	ServerConnection getConnection() {
		return connection;
	}

	/**
	 * Get active object type.
	 *
	 * @return Active type.
	 */
	ScriptGeneratorObjectType getActiveType() {
		return activeType;
	}

	/**
	 * Get selected objects.
	 *
	 * @return Objects.
	 */
	List<ScriptGeneratorObject> getObjects() {
		// Returns a copy so callers cannot change the context's own list.
		return new ArrayList<>(objects);
	}

	/**
	 * Get topic context connection.
	 *
	 * @param topics Topics.
	 * @return Connection or null.
	 */
	private static ServerConnection getTopicConnection(List<Topic> topics) {
		return topics.isEmpty() ? null : topics.get(0).getServerConnection();
	}

	/**
	 * Get consumer context connection.
	 *
	 * @param consumers Consumer groups.
	 * @return Connection or null.
	 */
	private static ServerConnection getConsumerConnection(List<Consumer> consumers) {
		return consumers.isEmpty() ? null : consumers.get(0).getServerConnection();
	}

	/**
	 * Get group context connection.
	 *
	 * @param groups Groups.
	 * @return Connection or null.
	 */
	private static ServerConnection getGroupConnection(List<? extends ConsumerGroup> groups) {
		return groups.isEmpty() ? null : groups.get(0).getServerConnection();
	}

	/**
	 * Get broker context connection.
	 *
	 * @param brokers Brokers.
	 * @return Connection or null.
	 */
	private static ServerConnection getBrokerConnection(List<Broker> brokers) {
		return brokers.isEmpty() ? null : brokers.get(0).getServerConnection();
	}

	/**
	 * Get quota display name.
	 *
	 * @param quota Quota.
	 * @return Display name.
	 */
	private static String quotaName(Quota quota) {
		// Blank or whitespace-only parts show as "<default>", e.g. user "alice" with no client id
		// or ip gives "alice / <default> / <default>".
		String user = StringUtils.allWhitespace(quota.getUser()) ? "<default>" : quota.getUser();
		String clientId = StringUtils.allWhitespace(quota.getClientId()) ? "<default>" : quota.getClientId();
		String ip = StringUtils.allWhitespace(quota.getIp()) ? "<default>" : quota.getIp();
		return user + " / " + clientId + " / " + ip;
	}

	/**
	 * Add topic partition count and replication factor values.
	 *
	 * @param object Script object.
	 * @param topic  Topic.
	 */
	private static void addTopicValues(ScriptGeneratorObject object, Topic topic) {
		try {
			// Any failure reading metadata leaves the keys absent; an empty partition list stores
			// "0" partitions and no replication factor.
			List<Partition> partitions = topic.getPartitions(false);
			object.put("partitions", String.valueOf(partitions.size()));
			if (!partitions.isEmpty()) {
				// Replication factor is taken from the first partition's replica count only,
				// assuming all partitions share it.
				object.put("replicationFactor", String.valueOf(partitions.get(0).getReplicas(false).size()));
			}
		}
		catch (Exception exc) {
			// Topic metadata is optional; errors are ignored.
		}
	}

	/**
	 * Gets string value of optional double value.
	 *
	 * @param value Numeric value.
	 * @return String value or empty.
	 */
	private static String stringValue(Double value) {
		return value == null ? "" : String.valueOf(value);
	}
}
