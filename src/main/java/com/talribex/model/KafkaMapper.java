/*
 * Connects the application's model objects (topics, partitions, brokers, consumer, share and
 * streams groups, ACLs, quotas, configs) to a Kafka cluster through short-lived admin clients,
 * consumers and producers, plus a ZooKeeper client for browsing nodes. Most admin operations first
 * call getBrokers to describe the cluster, then build a fresh admin client against the first
 * broker listed, with security settings added by setSecurityProperties, and wait on the returned
 * futures before closing it. Reads stream partition records into a DynamicDataLoader in pages,
 * either from a computed start offset or from the end of the partition for newly arriving records.
 * Writes send caller-supplied bytes or turn JSON text into Avro, Protobuf or JSON-schema bytes,
 * using a locally bound schema or the latest registry schema for the topic's key or value subject.
 * Offset changes for share and streams groups describe the group first and refuse to proceed
 * unless it is empty.
 */
package com.talribex.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.talribex.common.Constants;
import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.common.KeyWrapper;
import com.talribex.common.MessageWrapper;
import com.talribex.common.ProgressListener;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.OffsetRequestType;
import com.talribex.generator.GenerateDataRateLimiter;
import com.talribex.generator.GenerateDataResults;
import com.talribex.generator.GenerateDataSettings;
import com.talribex.generator.GenerateDataType;
import com.talribex.generator.GeneratedRecord;
import com.talribex.generator.PartitionSelector;
import com.talribex.generator.TemplateEvaluator;
import com.squareup.wire.schema.internal.parser.MessageElement;
import com.squareup.wire.schema.internal.parser.TypeElement;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;
import io.confluent.kafka.schemaregistry.json.JsonSchema;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AlterClientQuotasResult;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.ConsumerGroupDescription;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.apache.kafka.clients.admin.CreateAclsResult;
import org.apache.kafka.clients.admin.CreateTopicsResult;
import org.apache.kafka.clients.admin.DeleteAclsResult;
import org.apache.kafka.clients.admin.DeleteConsumerGroupsResult;
import org.apache.kafka.clients.admin.DeleteShareGroupsResult;
import org.apache.kafka.clients.admin.DeleteStreamsGroupsResult;
import org.apache.kafka.clients.admin.DeleteTopicsResult;
import org.apache.kafka.clients.admin.DeletedRecords;
import org.apache.kafka.clients.admin.DescribeAclsResult;
import org.apache.kafka.clients.admin.DescribeClientQuotasResult;
import org.apache.kafka.clients.admin.DescribeClusterResult;
import org.apache.kafka.clients.admin.DescribeConfigsOptions;
import org.apache.kafka.clients.admin.DescribeConfigsResult;
import org.apache.kafka.clients.admin.DescribeConsumerGroupsResult;
import org.apache.kafka.clients.admin.DescribeLogDirsResult;
import org.apache.kafka.clients.admin.DescribeMetadataQuorumResult;
import org.apache.kafka.clients.admin.DescribeShareGroupsResult;
import org.apache.kafka.clients.admin.DescribeStreamsGroupsResult;
import org.apache.kafka.clients.admin.GroupListing;
import org.apache.kafka.clients.admin.ListConsumerGroupOffsetsResult;
import org.apache.kafka.clients.admin.ListConsumerGroupsResult;
import org.apache.kafka.clients.admin.ListGroupsOptions;
import org.apache.kafka.clients.admin.ListShareGroupOffsetsSpec;
import org.apache.kafka.clients.admin.ListStreamsGroupOffsetsSpec;
import org.apache.kafka.clients.admin.LogDirDescription;
import org.apache.kafka.clients.admin.MemberDescription;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.admin.QuorumInfo;
import org.apache.kafka.clients.admin.RaftVoterEndpoint;
import org.apache.kafka.clients.admin.RecordsToDelete;
import org.apache.kafka.clients.admin.ReplicaInfo;
import org.apache.kafka.clients.admin.ShareGroupDescription;
import org.apache.kafka.clients.admin.ShareMemberAssignment;
import org.apache.kafka.clients.admin.ShareMemberDescription;
import org.apache.kafka.clients.admin.SharePartitionOffsetInfo;
import org.apache.kafka.clients.admin.StreamsGroupDescription;
import org.apache.kafka.clients.admin.StreamsGroupMemberDescription;
import org.apache.kafka.clients.admin.StreamsGroupSubtopologyDescription;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.consumer.OffsetAndTimestamp;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.ConsumerGroupState;
import org.apache.kafka.common.GroupState;
import org.apache.kafka.common.GroupType;
import org.apache.kafka.common.IsolationLevel;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.kafka.common.acl.AccessControlEntry;
import org.apache.kafka.common.acl.AccessControlEntryFilter;
import org.apache.kafka.common.acl.AclBinding;
import org.apache.kafka.common.acl.AclBindingFilter;
import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.GroupNotEmptyException;
import org.apache.kafka.common.errors.UnknownMemberIdException;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.quota.ClientQuotaAlteration;
import org.apache.kafka.common.quota.ClientQuotaEntity;
import org.apache.kafka.common.quota.ClientQuotaFilter;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourcePattern;
import org.apache.kafka.common.resource.ResourcePatternFilter;
import org.apache.kafka.common.resource.ResourceType;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.utils.AppInfoParser;
import org.everit.json.schema.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only mutable field is the Random used to pick a partition for sends that name none;
 * connection details are read from serverConnection on every call, so changes made to that object
 * take effect on the next operation.
 */
public class KafkaMapper {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaMapper.class);
    /**
     * Number of outstanding generated sends allowed before generateMessages stops to await them,
     * update the results and report progress; a larger value keeps more records in flight between
     * progress updates and cancellation checks.
     */
    private static final int GENERATED_MESSAGE_BATCH_SIZE = 100;
    /**
     * Upper bound in seconds for the admin futures that use a timed get; futures awaited with a
     * plain get() in this class wait without a limit.
     */
    private static final int TIMEOUT_SECS = 30;
    /**
     * Shared Jackson mapper used to parse JSON payloads before schema serialization and to write
     * JSON-schema payloads back out as bytes.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private final ServerConnection serverConnection;
    private final UserSettings settings;
    /**
     * Used only by selectedPartitionId to spread sends across a topic's partitions when no
     * partition was chosen.
     */
    private final Random random = new Random();

    public KafkaMapper(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        // User settings are captured once here; later lookups such as max message size and read
        // timeouts go through this reference.
        settings = Environment.getEnv().getUserSettings();
    }

    /**
     * The connect string is host:port of the server connection, with the chroot path appended only
     * when includeChroot is true, and the session timeout comes from the zookeeper_timeout
     * setting. The serializer stores node data as UTF-8 text, so readData returns a String;
     * writing anything other than a String would fail the cast in serialize.
     */
    protected ZkClient getZookeeperClient(boolean includeChroot) {
        int timeout = settings.getIntSetting("zookeeper_timeout");
        String root = includeChroot ? serverConnection.getChroot() : "";
        ZkClient ret = new ZkClient(serverConnection.getHost() + ":" + serverConnection.getPort() + root, timeout );
        ret.setZkSerializer(new ZkSerializer() {
            @Override
            public byte[] serialize(Object data) throws ZkMarshallingError {
                return ((String)data).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Object deserialize(byte[] bytes) throws ZkMarshallingError {
                // Nodes created without data hand back null bytes, which are passed through as a
                // null value instead of an empty string.
                if ( bytes == null ) {
                    return null;
                }
                return new String(bytes, StandardCharsets.UTF_8);
            }});
        return ret;
    }

    /**
     * Describes ACLs with the match-anything filter and wraps each binding for the model; a null
     * collection yields an empty list. Failures are logged and rethrown unchanged, and the admin
     * client is closed by try-with-resources either way.
     */
    public List<AclBindingWrapper> getACLs() throws Exception {
        List<AclBindingWrapper> ret = new ArrayList<>();
        try (AdminClient adminClient = getAdminClient()) {
            DescribeAclsResult describeAclsResult = adminClient.describeAcls(AclBindingFilter.ANY);
            Collection<AclBinding> bindings = describeAclsResult.values().get();

            if ( null != bindings ) {
                for ( AclBinding binding : bindings ) {
                    AclBindingWrapper temp = new AclBindingWrapper( binding );
                    ret.add( temp );
                }
            }
        }
        catch ( Exception e ) {
            LOG.error("Error getting ACLs", e);
            throw e;
        }
        return ret;
    }

    /**
     * Goes through getBrokers, which opens its own admin client on the bootstrap servers and also
     * scans topics for leader counts, then connects to the first broker in that list. An empty
     * cluster description makes get(0) throw.
     */
    private AdminClient getAdminClient() throws Exception {
        Broker broker = getBrokers().get( 0 );
        return getAdminClient( broker );
    }

    /**
     * The bootstrap address is the broker's security-type connect string; security settings are
     * layered on afterwards. The caller owns and must close the returned client.
     */
    private AdminClient getAdminClient( Broker broker ) throws Exception {
        Properties props = getProperties(broker);
        setSecurityProperties(props);
        return AdminClient.create( props );
    }

    /**
     * Builds a delete filter from every field of the binding's entry and resource pattern, so only
     * bindings carrying those same values are matched. Waiting on each filter's future makes a
     * broker-side rejection surface here as an ExecutionException instead of being lost.
     */
    public void deleteACL( AclBindingWrapper acl ) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            AclBinding binding = acl.getBinding();

            AccessControlEntryFilter entryFilter = new AccessControlEntryFilter(
                    binding.entry().principal(),
                    binding.entry().host(),
                    binding.entry().operation(),
                    binding.entry().permissionType() );

            ResourcePatternFilter patternFilter =
                    new ResourcePatternFilter(binding.pattern().resourceType(), binding.pattern().name(),
                            binding.pattern().patternType() );

            AclBindingFilter filter = new AclBindingFilter( patternFilter, entryFilter );
            Collection<AclBindingFilter> filters = new ArrayList<>();
            filters.add( filter );

            DeleteAclsResult result = adminClient.deleteAcls( filters );
            Map<AclBindingFilter, KafkaFuture<DeleteAclsResult.FilterResults>> map = result.values();
            // The map holds one future per filter; calling get on each blocks until that filter's
            // deletion is done or rethrows its failure.
            for ( AclBindingFilter aclBinding : map.keySet() ) {
                KafkaFuture<DeleteAclsResult.FilterResults> f = map.get( aclBinding );
                f.get();
            }
        }
        catch ( Exception e ) {
            LOG.error("Error deleting acl {}", acl, e);
            throw e;
        }
    }

    /**
     * Deletes a single topic by name and blocks without a timeout until the deletion future
     * completes.
     */
    public void deleteTopic( Topic topic ) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();
            List<String> topics = new ArrayList<>();
            topics.add( topic.getName() );
            DeleteTopicsResult result = adminClient.deleteTopics( topics );
            result.all().get();
            adminClient.close();
        }
        catch ( Exception e ) {
            LOG.error("Error deleting topic {}", topic, e);
            throw e;
        }
    }

    /**
     * Removes records before the given offset in each listed partition. The three maps are keyed
     * by TopicPartition so the broker's per-partition answers can be paired back with the caller's
     * Partition and requested offset. Example: offsets {partition 2 → 500} sends beforeOffset(500)
     * for topic/2 and returns one result holding partition 2, 500 and the low watermark the broker
     * reports.
     */
    public List<DeleteRecordsResult> deleteRecords( Topic topic, Map<Partition,Long> offsets ) throws Exception {
        List<DeleteRecordsResult> ret = new ArrayList<>();

        try (AdminClient adminClient = getAdminClient()) {
            Map<TopicPartition, RecordsToDelete> recordsToDelete = new HashMap<>();
            Map<TopicPartition, Partition> partitionsByTopicPartition = new HashMap<>();
            Map<TopicPartition, Long> offsetsByTopicPartition = new HashMap<>();
            for ( Partition partition : offsets.keySet() ) {
                Long offset = offsets.get( partition );
                TopicPartition topicPartition = new TopicPartition( topic.getName(), partition.getId().intValue() );
                recordsToDelete.put( topicPartition, RecordsToDelete.beforeOffset( offset ) );
                partitionsByTopicPartition.put( topicPartition, partition );
                offsetsByTopicPartition.put( topicPartition, offset );
            }

            // Fully qualified because the unqualified name DeleteRecordsResult refers to the model
            // class used for the returned list.
            org.apache.kafka.clients.admin.DeleteRecordsResult result = adminClient.deleteRecords( recordsToDelete );
            Map<TopicPartition,KafkaFuture<DeletedRecords>> lowWatermarks = result.lowWatermarks();

            // Each partition future is awaited in turn, so a failure on any partition throws
            // before the remaining results are collected.
            for ( TopicPartition topicPartition : lowWatermarks.keySet() ) {
                DeletedRecords deletedRecords = lowWatermarks.get( topicPartition ).get();
                ret.add( new DeleteRecordsResult( partitionsByTopicPartition.get( topicPartition ),
                            offsetsByTopicPartition.get( topicPartition ), deletedRecords.lowWatermark() ) );
            }

            // Waits on the combined future so the call fails if any part of the request failed.
            result.all().get();
        }
        catch ( Exception e ) {
            LOG.error("Error deleting records from topic {}", topic, e);
            throw e;
        }

        return ret;
    }

    /**
     * Looks up, for each partition, the first offset whose record timestamp is at or after the
     * given time, then clamps it to the partition's first and last offsets. The lookup uses a
     * plain consumer without a group, which is closed by try-with-resources.
     */
    public Map<Partition,Long> getOffsetsForTimestamp( Topic topic, List<Partition> partitions, long timestamp )
            throws Exception {
        Map<Partition,Long> ret = new HashMap<>();

        try ( KafkaConsumer<byte[], byte[]> consumer = getNewConsumer() ) {
            Map<TopicPartition, Long> timestamps = new HashMap<>();
            Map<TopicPartition, Partition> partitionsByTopicPartition = new HashMap<>();

            for ( Partition partition : partitions ) {
                TopicPartition topicPartition = new TopicPartition( topic.getName(), partition.getId().intValue() );
                timestamps.put( topicPartition, timestamp );
                partitionsByTopicPartition.put( topicPartition, partition );
            }

            Map<TopicPartition, OffsetAndTimestamp> offsets = consumer.offsetsForTimes( timestamps );

            for ( TopicPartition topicPartition : partitionsByTopicPartition.keySet() ) {
                Partition partition = partitionsByTopicPartition.get( topicPartition );
                OffsetInfo offsetInfo = partition.getOffsetInfo( true );
                OffsetAndTimestamp offsetAndTimestamp = offsets.get( topicPartition );
                // A null lookup result means no record at or after the timestamp, so the
                // partition's end offset is used. Example: first=10, last=50 and a lookup of 70
                // yields max(10, min(70, 50)) = 50; a lookup of 5 yields 10.
                long offset = offsetAndTimestamp == null ? offsetInfo.getLast() : offsetAndTimestamp.offset();
                ret.put( partition, Math.max( offsetInfo.getFirst(), Math.min( offset, offsetInfo.getLast() ) ) );
            }
        }
        catch ( Exception e ) {
            LOG.error("Error resolving timestamp offsets for topic {}", topic, e);
            throw e;
        }

        return ret;
    }

    /**
     * Deletes one consumer group by name and waits without a timeout for the broker to finish.
     */
    public void deleteConsumer( Consumer consumer ) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();
            List<String> consumers = new ArrayList<>();
            consumers.add( consumer.getName() );
            DeleteConsumerGroupsResult result = adminClient.deleteConsumerGroups( consumers );
            KafkaFuture<Void> future = result.all();
            future.get();
            adminClient.close();
        }
        catch ( Exception e ) {
            LOG.error("Error deleting consumer {}", consumer, e);
            throw e;
        }
    }

    /**
     * Deletes one share group by name, waiting without a timeout on the combined future.
     */
    public void deleteShareGroup( ShareGroup group ) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();
            List<String> groups = new ArrayList<>();
            groups.add( group.getName() );
            DeleteShareGroupsResult result = adminClient.deleteShareGroups( groups );
            KafkaFuture<Void> future = result.all();
            future.get();
            adminClient.close();
        }
        catch ( Exception e ) {
            LOG.error("Error deleting share group {}", group, e);
            throw e;
        }
    }

    /**
     * Deletes one streams group by name, waiting without a timeout on the combined future.
     */
    public void deleteStreamsGroup( StreamsGroup group ) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();
            List<String> groups = new ArrayList<>();
            groups.add( group.getName() );
            DeleteStreamsGroupsResult result = adminClient.deleteStreamsGroups( groups );
            KafkaFuture<Void> future = result.all();
            future.get();
            adminClient.close();
        }
        catch ( Exception e ) {
            LOG.error("Error deleting streams group {}", group, e);
            throw e;
        }
    }

    /**
     * Creates one ALLOW or DENY binding for the resource pattern. The principal is prefixed with
     * "User:", so callers pass the bare name; passing an already prefixed principal would produce
     * "User:User:...".
     */
    public void createACL( String resourceName, ResourceType resourceType, String principal, String host,
                           AclOperation operation, AclPermissionType permissionType,
                           PatternType patternType ) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            Collection<AclBinding> bindings = new ArrayList<>();
            ResourcePattern pattern = new ResourcePattern( resourceType, resourceName, patternType );
            AccessControlEntry entry = new AccessControlEntry("User:" + principal, host, operation, permissionType );
            bindings.add( new AclBinding( pattern, entry ) );
            CreateAclsResult createAclsResult = adminClient.createAcls( bindings );
            Map<AclBinding, KafkaFuture<Void>> map = createAclsResult.values();
            // Waiting on each binding's future turns a broker rejection into an ExecutionException
            // handled below.
            for ( AclBinding aclBinding : map.keySet() ) {
                KafkaFuture<Void> f = map.get( aclBinding );
                f.get();
            }
        }
        catch ( ExecutionException e ) {
            Throwable t;
            if ( e.getCause() != null ) {
                t = e.getCause();
            } else {
                t = e;
            }
            LOG.error("Error adding ACL, resourceName={}, resourceType={}, principal={}, host={}, operation={}, " +
                    "permissionType={}", resourceName, resourceType, principal, host, operation, permissionType, e);
            throw new Exception(t.getMessage());
        }
        catch ( Exception e ) {
            LOG.error("Error adding ACL, resourceName={}, resourceType={}, principal={}, host={}, operation={}, " +
                    "permissionType={}", resourceName, resourceType, principal, host, operation, permissionType, e);
            throw e;
        }
    }

    /**
     * Holds only the bootstrap address; security settings and client-specific settings are added
     * by the callers.
     */
    protected Properties getProperties( Broker broker ) throws Exception {
        Properties props = new Properties();
        props.put("bootstrap.servers", broker.getSecurityTypeConnectString());
        return props;
    }

    /**
     * Describes the controller quorum, waiting up to TIMEOUT_SECS, and builds a MetadataQuorum
     * from the leader id, leader epoch and high watermark. Voters are added before observers, each
     * flagged accordingly, and both look up endpoints in the same node map.
     */
    public MetadataQuorum getMetadataQuorum() throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            DescribeMetadataQuorumResult result = adminClient.describeMetadataQuorum();
            QuorumInfo quorumInfo = result.quorumInfo().get( TIMEOUT_SECS, TimeUnit.SECONDS );
            MetadataQuorum ret = new MetadataQuorum( quorumInfo.leaderId(), quorumInfo.leaderEpoch(),
                    quorumInfo.highWatermark() );

            addMetadataQuorumReplicas( ret, quorumInfo.voters(), quorumInfo.nodes(), true );
            addMetadataQuorumReplicas( ret, quorumInfo.observers(), quorumInfo.nodes(), false );
            return ret;
        }
        catch ( Exception e ) {
            LOG.error("Error getting metadata quorum", e);
            throw e;
        }
    }

    /**
     * Converts each replica state into a model replica; the optional fetch and caught-up
     * timestamps become null when the quorum does not report them.
     */
    private void addMetadataQuorumReplicas( MetadataQuorum quorum, List<QuorumInfo.ReplicaState> replicas,
            Map<Integer, QuorumInfo.Node> nodes, boolean voter ) {
        for ( QuorumInfo.ReplicaState replica : replicas ) {
            quorum.addReplica( new MetadataQuorumReplica( replica.replicaId(), voter,
                    getMetadataQuorumEndpoints( replica.replicaId(), nodes ),
                    replica.logEndOffset(),
                    optionalLongToLong( replica.lastFetchTimestamp() ),
                    optionalLongToLong( replica.lastCaughtUpTimestamp() ) ) );
        }
    }

    private String getMetadataQuorumEndpoints( int replicaId, Map<Integer, QuorumInfo.Node> nodes ) {
        QuorumInfo.Node node = nodes.get( replicaId );
        StringJoiner joiner = new StringJoiner( ", " );
        if ( node == null ) {
            return "";
        }

        for ( RaftVoterEndpoint endpoint : node.endpoints() ) {
            joiner.add( endpoint.name() + "://" + endpoint.host() + ":" + endpoint.port() );
        }

        return joiner.toString();
    }

    /**
     * Maps an absent OptionalLong to null so the model can tell "not reported" apart from zero.
     */
    private Long optionalLongToLong( OptionalLong value ) {
        return value.isPresent() ? value.getAsLong() : null;
    }

    /**
     * Creates a topic with the given partition count, replication factor and topic configs through
     * an admin client on the first broker, waiting up to TIMEOUT_SECS for the creation future. The
     * returned Topic carries only its name and server connection; partitions and other details are
     * loaded later by their own calls.
     */
    public Topic createTopic( String name, int partitions, short replicationFactor, Map<String,String> configs )
            throws Exception {
        AdminClient adminClient = null;
        Topic ret;

        try {
            Broker broker = getBrokers().get( 0 );
            Properties props = getProperties( broker );
            setSecurityProperties( props );
            adminClient = AdminClient.create( props );
            NewTopic newTopic = new NewTopic( name, partitions, replicationFactor );
            List<NewTopic> list = new ArrayList<>();
            list.add( newTopic );
            newTopic.configs( configs );
            CreateTopicsResult topicsResult = adminClient.createTopics( list );

            // Wait for the topic to be created, or for an exception to occur.
            KafkaFuture<Void> future = topicsResult.values().get( name );
            future.get( TIMEOUT_SECS, TimeUnit.SECONDS );

            if (future.isCompletedExceptionally()) {
                throw I18NHelper.createException("kafkamapper_exception_creating_topic");
            }

            ret = new Topic();
            ret.setName( name );
            ret.setServerConnection( serverConnection );
        }
        catch ( Exception e ) {
            LOG.error("Error creating topic, name={}, partitions={}, replication factor={}", name, partitions,
                    replicationFactor, e);
            throw e;
        }
        finally {
            if ( null != adminClient ) {
                adminClient.close();
            }
        }


        return ret;
    }

    /**
     * Lists quotas for all client entities, waiting up to TIMEOUT_SECS. Entity keys missing from
     * an entry become empty strings and quota values missing from the map become null, so each
     * Quota shows only what is actually configured.
     */
    public List<Quota> getQuotas() throws Exception {
        List<Quota> ret = new ArrayList<>();

        try (AdminClient adminClient = getAdminClient()) {
            DescribeClientQuotasResult result = adminClient.describeClientQuotas( ClientQuotaFilter.all() );
            Map<ClientQuotaEntity, Map<String, Double>> map =
                    result.entities().get( TIMEOUT_SECS, TimeUnit.SECONDS );

            for ( ClientQuotaEntity entity : map.keySet() ) {
                Map<String, Double> values = map.get( entity );
                Quota quota = new Quota(
                    entity.entries().getOrDefault( "user", "" ),
                    entity.entries().getOrDefault( "client-id", "" ),
                    entity.entries().getOrDefault( "ip", "" ),
                    values.getOrDefault( "producer_byte_rate", null ),
                    values.getOrDefault( "consumer_byte_rate", null ),
                    values.getOrDefault( "request_percentage", null ),
                    values.getOrDefault( "controller_mutation_rate", null ),
                    values.getOrDefault( "connection_creation_rate", null ) );
                ret.add( quota );
            }
        }
        catch ( Exception e ) {
            LOG.error("Exception getting quotas", e);
            throw e;
        }
        return ret;
    }

    /**
     * Adds only the user, client-id and ip parts that are not blank, so a definition with user
     * "u1" and blank client id and ip targets the entity {user=u1}.
     */
    private static ClientQuotaEntity getQuotaEntity( Quota definition ) {
        Map<String, String> entries = new HashMap<>();

        if ( !StringUtils.allWhitespace( definition.getUser() ) ) {
            entries.put( "user", definition.getUser() );
        }
        if ( !StringUtils.allWhitespace( definition.getClientId() ) ) {
            entries.put( "client-id", definition.getClientId() );
        }
        if ( !StringUtils.allWhitespace( definition.getIp() ) ) {
            entries.put( "ip", definition.getIp() );
        }
        return new ClientQuotaEntity( entries );
    }

    /**
     * Sends a removal (null value) for all five quota keys on the entity, which clears whatever is
     * set without needing to know which keys exist.
     */
    public void deleteQuota( Quota definition ) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            ClientQuotaEntity entity = getQuotaEntity( definition );

            List<ClientQuotaAlteration.Op> operations = new ArrayList<>();
            operations.add( new ClientQuotaAlteration.Op( "consumer_byte_rate", null ) );
            operations.add( new ClientQuotaAlteration.Op( "producer_byte_rate", null ) );
            operations.add( new ClientQuotaAlteration.Op( "request_percentage", null ) );
            operations.add( new ClientQuotaAlteration.Op( "controller_mutation_rate", null ) );
            operations.add( new ClientQuotaAlteration.Op( "connection_creation_rate", null ) );

            ClientQuotaAlteration alteration = new ClientQuotaAlteration( entity, operations );
            AlterClientQuotasResult result = adminClient.alterClientQuotas(Collections.singletonList( alteration ) );
            // The per-entity result map is keyed by the entity object that was sent, so the same
            // instance is used for the lookup.
            KafkaFuture<Void> future = result.values().get( entity );

            future.get( TIMEOUT_SECS, TimeUnit.SECONDS );
            if (future.isCompletedExceptionally()) {
                throw new Exception( "Exception deleting quota" );
            }
        }
        catch ( Exception e ) {
            LOG.error("Exception deleting quota", e);
            throw e;
        }
    }

    /**
     * Sends only the quota keys whose values are non-null; keys left null are not part of the
     * alteration, so the values the broker already holds for them stay as they are.
     */
    public void addQuota( Quota definition ) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            ClientQuotaEntity entity = getQuotaEntity( definition );

            List<ClientQuotaAlteration.Op> operations = new ArrayList<>();

            if ( definition.getConsumeRate() != null ) {
                operations.add( new ClientQuotaAlteration.Op( "consumer_byte_rate", definition.getConsumeRate() ) );
            }

            if ( definition.getProduceRate() != null ) {
                operations.add( new ClientQuotaAlteration.Op( "producer_byte_rate", definition.getProduceRate() ) );
            }

            if ( definition.getRequestPercentage() != null ) {
                operations.add( new ClientQuotaAlteration.Op( "request_percentage", definition.getRequestPercentage() ) );
            }

            if ( definition.getControllerMutationRate() != null ) {
                operations.add( new ClientQuotaAlteration.Op( "controller_mutation_rate", definition.getControllerMutationRate() ) );
            }

            if ( definition.getConnectionCreationRate() != null ) {
                operations.add( new ClientQuotaAlteration.Op( "connection_creation_rate", definition.getConnectionCreationRate() ) );
            }

            ClientQuotaAlteration alteration = new ClientQuotaAlteration( entity, operations );
            AlterClientQuotasResult result = adminClient.alterClientQuotas(Collections.singletonList( alteration ) );
            KafkaFuture<Void> future = result.values().get( entity );

            future.get( TIMEOUT_SECS, TimeUnit.SECONDS );
            if (future.isCompletedExceptionally()) {
                throw new Exception( "Exception adding quota" );
            }
        }
        catch ( Exception e ) {
            LOG.error("Exception adding quota", e);
            throw e;
        }
    }

    /**
     * Describes the cluster through a dedicated admin client on the connection's bootstrap
     * servers, waiting up to TIMEOUT_SECS for both the node list and the controller. Each node
     * becomes a Broker with an empty rack when none is set and a controller flag when its id
     * matches the controller's. Leader and replica counts are then filled in by scanning topics;
     * the admin client is closed in the finally block.
     */
    public List<Broker> getBrokers() throws Exception {
        List<Broker> ret = new ArrayList<>();
        String servers = serverConnection.getBootstrapServers();
        AdminClient adminClient = null;

        try {
            Properties props = new Properties();
            props.put("bootstrap.servers", servers);
            setSecurityProperties( props );
            adminClient = AdminClient.create( props );
            DescribeClusterResult describeClusterResult = adminClient.describeCluster();
            KafkaFuture<Collection<Node>> nodeFuture = describeClusterResult.nodes();
            Collection<Node> nodes = nodeFuture.get( TIMEOUT_SECS, TimeUnit.SECONDS );
            // The controller can be null, in which case no broker is flagged as controller.
            Node controller = describeClusterResult.controller().get( TIMEOUT_SECS, TimeUnit.SECONDS );

            for ( Node node : nodes ) {
                Broker temp = new Broker(serverConnection, node.id(), node.host(), node.port(),
                        node.hasRack() ? node.rack() : "", controller != null && controller.id() == node.id() );
                ret.add(temp);
            }

            // The leader count scan describes every topic, so its duration is logged separately.
            long start = System.currentTimeMillis();
            setBrokerLeaderCounts( adminClient, ret );
            LOG.info( "setBrokerLeaderCounts took {} ms", System.currentTimeMillis() - start );
            LOG.info("Getting brokers from kafka, found {}", ret.size());
        }
        catch ( TimeoutException e ) {
            String msg = I18NHelper.getUIString( "kafkamapper_timeout_connecting_to_brokers",
                    "bootstrap.servers", servers );
            LOG.error( msg, e);
            throw new Exception( msg );
        }
        catch ( Exception e ) {
            LOG.error("Error getting brokers using admin client", e);
            throw e;
        }
        finally {
            if ( null != adminClient ) {
                adminClient.close();
            }
        }

        return ret;
    }

    /**
     * Resets each broker's counts to zero, then walks every partition of every topic, adding one
     * to the leader's leader count and one to each replica's replica count. Example: three
     * partitions with leaders 1, 1, 2 and replicas [1,2] each give broker 1 two leaders and three
     * replicas, broker 2 one leader and three replicas. On any failure all counts are set to null,
     * so partial tallies are never shown; errors are logged, not thrown.
     */
    private void setBrokerLeaderCounts( AdminClient adminClient, List<Broker> brokers ) {
        if ( brokers.isEmpty() ) {
            return;
        }

        try {
            Map<Integer,Broker> brokerById = new HashMap<>();
            for ( Broker broker : brokers ) {
                broker.setLeaderCount( 0L );
                broker.setReplicaCount( 0L );
                brokerById.put( broker.getId().intValue(), broker );
            }

            Set<String> topicNames = adminClient.listTopics().names().get( TIMEOUT_SECS, TimeUnit.SECONDS );
            // With no topics the counts stay at zero, which differs from the null that marks a
            // failed scan.
            if ( topicNames.isEmpty() ) {
                return;
            }

            Map<String,TopicDescription> topicDescriptions = adminClient.describeTopics( topicNames )
                    .allTopicNames().get( TIMEOUT_SECS, TimeUnit.SECONDS );
            for ( TopicDescription topicDescription : topicDescriptions.values() ) {
                for ( TopicPartitionInfo partitionInfo : topicDescription.partitions() ) {
                    Node leader = partitionInfo.leader();

                    if ( leader != null ) {
                        // Leaders or replicas on ids not in the broker list are skipped.
                        Broker broker = brokerById.get( leader.id() );
                        if ( broker != null ) {
                            broker.setLeaderCount( broker.getLeaderCount() + 1 );
                        }
                    }

                    for ( Node replica : partitionInfo.replicas() ) {
                        Broker broker = brokerById.get( replica.id() );
                        if ( broker != null ) {
                            broker.setReplicaCount( broker.getReplicaCount() + 1 );
                        }
                    }
                }
            }
        }
        catch ( Exception e ) {
            for ( Broker broker : brokers ) {
                broker.setLeaderCount( null );
                broker.setReplicaCount( null );
            }
            LOG.error("Error getting broker leader counts", e);
        }
    }

    /**
     * Describes the broker's log directories and builds one entry per directory with its distinct
     * topic count, replica count, total and usable bytes (null when not reported) and error text.
     * Example: replicas t/0, t/1 and u/0 give 2 topics and 3 replicas. The list is sorted by
     * directory name ignoring case.
     */
    public List<BrokerLogDir> getLogDirs( Broker broker ) throws Exception {
        List<BrokerLogDir> ret = new ArrayList<>();

        try ( AdminClient adminClient = getAdminClient( broker ) ) {
            Map<String,LogDirDescription> logDirs = getLogDirDescriptions( adminClient, broker );
            if ( logDirs != null ) {
                for ( Map.Entry<String,LogDirDescription> entry : logDirs.entrySet() ) {
                    LogDirDescription description = entry.getValue();
                    // A directory without an error gets an empty string, which the model can show
                    // as-is.
                    String error = description.error() == null ? "" : description.error().getMessage();
                    Set<String> topics = new HashSet<>();
                    for ( TopicPartition topicPartition : description.replicaInfos().keySet() ) {
                        topics.add( topicPartition.topic() );
                    }
                    ret.add( new BrokerLogDir( broker, entry.getKey(), topics.size(), description.replicaInfos().size(),
                            getOptionalLong( description.totalBytes() ), getOptionalLong( description.usableBytes() ),
                            error ) );
                }
            }
        }
        catch ( Exception e ) {
            LOG.error("Error getting log dirs for broker {}", broker.getId(), e);
            throw e;
        }
        ret.sort( ( o1, o2 ) -> o1.getName().compareToIgnoreCase( o2.getName() ) );

        return ret;
    }

    /**
     * Adds up the sizes of all replicas across the broker's log directories. Returns null when the
     * broker is missing from the result or when any directory reports an error, since a partial
     * sum would understate the total. Example: directories holding replicas of 100 and 250 bytes
     * give 350.
     */
    public Long getSegmentSize( Broker broker ) throws Exception {
        try ( AdminClient adminClient = getAdminClient( broker ) ) {
            Map<String,LogDirDescription> logDirs = getLogDirDescriptions( adminClient, broker );

            if ( logDirs == null ) {
                return null;
            }

            long ret = 0;
            for ( LogDirDescription description : logDirs.values() ) {
                if ( description.error() != null ) {
                    return null;
                }

                for ( ReplicaInfo replicaInfo : description.replicaInfos().values() ) {
                    ret += replicaInfo.size();
                }
            }

            return ret;
        }
        catch ( Exception e ) {
            LOG.error("Error getting segment size for broker {}", broker.getId(), e);
            throw e;
        }
    }

    /**
     * Asks only about this broker and waits up to TIMEOUT_SECS; returns null if the response has
     * no entry for the broker's id.
     */
    private Map<String,LogDirDescription> getLogDirDescriptions( AdminClient adminClient, Broker broker )
            throws Exception {
        DescribeLogDirsResult result = adminClient.describeLogDirs( Collections.singletonList( broker.getId().intValue() ) );
        Map<Integer,Map<String,LogDirDescription>> descriptionsByBroker =
                result.allDescriptions().get( TIMEOUT_SECS, TimeUnit.SECONDS );

        return descriptionsByBroker.get( broker.getId().intValue() );
    }

    private static Long getOptionalLong( OptionalLong value ) {
        return value.isPresent() ? value.getAsLong() : null;
    }

    /**
     * Reads the data of the node at the parent's path, or of the root when parent is null. The
     * client is built without the chroot, so paths are resolved from the server's real root; it is
     * closed in the finally block whether or not the read succeeds.
     */
    public String getZookeeperNodeValue( ZookeeperNode parent ) {
        String ret = "";
        ZkClient zkClient = null;
        String path = null == parent ? "/" : parent.getPath();

        try {
            zkClient = getZookeeperClient(false);
            ret = zkClient.readData( path );
        }
        catch ( Throwable e ) {
            LOG.error("Error getting node value", e);
            throw e;
        }
        finally {
            if ( null != zkClient ) {
                zkClient.close();
            }
        }

        return ret;
    }

    /**
     * Lists the children of the parent's path, or of the root when parent is null, wrapping each
     * child name in a ZookeeperNode linked to its parent. The client is opened without the chroot
     * and closed in the finally block.
     */
    public List<ZookeeperNode> getZookeeperNodes( ZookeeperNode parent ) {
        List<ZookeeperNode> ret = new ArrayList<>();
        ZkClient zkClient = null;
        String path = null == parent ? "/" : parent.getPath();

        try {
            zkClient = getZookeeperClient(false);
            List<String> nodes = zkClient.getChildren( path );

            for ( String node : nodes ) {
                ZookeeperNode temp = new ZookeeperNode( serverConnection, parent, node );
                ret.add(temp);
            }
        }
        catch ( Throwable e ) {
            LOG.error("Error getting child nodes", e);
            throw e;
        }
        finally {
            if ( null != zkClient ) {
                zkClient.close();
            }
        }

        return ret;
    }

    /**
     * Lists topic names through a plain consumer, sorts them alphabetically and returns Topic
     * objects carrying only the name and server connection.
     */
    public List<Topic> getTopics() throws Exception {
        List<Topic> ret = new ArrayList<>();
        try ( KafkaConsumer<byte[], byte[]> consumer = getNewConsumer() ) {
            Map<String, List<PartitionInfo>> map = consumer.listTopics();
            List<String> topicNames = new ArrayList<>( map.keySet() );

            Collections.sort(topicNames);

            for (String s : topicNames) {
                Topic t = new Topic();
                t.setServerConnection(serverConnection);
                t.setName(s);
                ret.add(t);
            }
        }
        catch ( Exception e ) {
            LOG.error("Error getting topics", e);
            throw e;
        }

        return ret;
    }

    /**
     * Chooses the first offset to read for the partition. CUSTOM uses the configured start offset
     * as given; OLDEST uses the first offset; TIMESTAMP looks up the time; anything else starts
     * maxRows before the end, but not before the first offset. Offset info is loaded from the
     * partition only when the caller did not supply it.
     */
    protected long calculateOffset( Partition partition, DataLoadingOptions dataLoadingOptions, OffsetInfo offsetInfo,
                                    KafkaConsumer<byte[], byte[]> consumer )
            throws Exception {
        long ret;

        try {
            if (OffsetRequestType.CUSTOM.equals(dataLoadingOptions.getOffsetRequestType() ) ) {
                ret = dataLoadingOptions.getStartOffset();
            } else {
                if ( null == offsetInfo ) {
                    offsetInfo = partition.getOffsetInfo(true);
                }
                if (OffsetRequestType.OLDEST.equals(dataLoadingOptions.getOffsetRequestType() ) ) {
                    ret = offsetInfo.getFirst();
                } else if ( OffsetRequestType.TIMESTAMP.equals( dataLoadingOptions.getOffsetRequestType() ) ) {
                    ret = calculateTimestampOffset( partition, dataLoadingOptions, offsetInfo, consumer );
                } else {
                    // Example: first=100, last=1000 and maxRows=200 start at 800; with
                    // maxRows=2000 the start is clamped to 100.
                    ret =  Math.max(offsetInfo.getFirst(), offsetInfo.getLast() - dataLoadingOptions.getMaxRows());
                }
            }
        }
        catch ( Exception e ) {
            LOG.error("Unable to get partition offsets", e);
            throw e;
        }

        return ret;
    }

    /**
     * Looks up the first offset at or after the configured start timestamp. When no record is that
     * new the end offset is returned, and otherwise the result is clamped between the first and
     * last offsets.
     */
    private long calculateTimestampOffset( Partition partition, DataLoadingOptions dataLoadingOptions,
            OffsetInfo offsetInfo, KafkaConsumer<byte[], byte[]> consumer ) throws Exception {
        TopicPartition topicPartition = new TopicPartition( partition.getTopic().getName(), partition.getId().intValue());
        Map<TopicPartition, Long> timestamps = new HashMap<>();
        timestamps.put( topicPartition, dataLoadingOptions.getStartTimestamp() );
        Map<TopicPartition, OffsetAndTimestamp> offsets = consumer.offsetsForTimes( timestamps );
        OffsetAndTimestamp offsetAndTimestamp = offsets.get( topicPartition );

        if ( null == offsetAndTimestamp ) {
            return offsetInfo.getLast();
        }

        return Math.max( offsetInfo.getFirst(), Math.min( offsetAndTimestamp.offset(), offsetInfo.getLast() ) );
    }

    /**
     * One setting sizes the producer's request limit and buffer and the consumer's per-partition
     * fetch size, so raising it affects both directions.
     */
    private int getMaxMessageSize() {
        return settings.getIntSetting("max.messages.bytes");
    }

    /**
     * Update and add both map to SET, since an incremental SET creates the key or replaces its
     * value.
     */
    public void updateProperty( Topic topic, TopicProperty property ) throws Exception {
        modifyProperty( topic, property, AlterConfigOp.OpType.SET );
    }

    public void addProperty( Topic topic, TopicProperty property ) throws Exception {
        modifyProperty( topic, property, AlterConfigOp.OpType.SET );
    }

    /**
     * An incremental DELETE removes the override for this key on the topic.
     */
    public void deleteProperty( Topic topic, TopicProperty property ) throws Exception {
        modifyProperty( topic, property, AlterConfigOp.OpType.DELETE );
    }

    /**
     * Sends one incremental config operation for the topic and waits without a timeout for the
     * result. Only the named key is touched, because the incremental API leaves other keys
     * unchanged.
     */
    private void modifyProperty( Topic topic, TopicProperty property, AlterConfigOp.OpType opType ) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            Map<ConfigResource, Collection<AlterConfigOp>> map = new HashMap<>();
            ConfigResource resource = new ConfigResource( ConfigResource.Type.TOPIC, topic.getName() );

            List<AlterConfigOp> ops = new ArrayList<>();
            ConfigEntry configEntry = new ConfigEntry( property.getName(), property.getValue() );
            ops.add( new AlterConfigOp( configEntry, opType ) );
            map.put( resource, ops );

            AlterConfigsResult alterConfigsResult = adminClient.incrementalAlterConfigs( map );

            // Wait for the update to complete.
            KafkaFuture<Void> future = alterConfigsResult.values().get( resource );
            // A plain get blocks without a time limit and throws if the change was rejected.
            future.get();

            if (future.isCompletedExceptionally()) {
                throw I18NHelper.createException("kafkamapper_exception_updating_topic_configs");
            }
        }
        catch ( Exception e ) {
            LOG.error("Error performing config operation {} for topic {}", opType, topic, e);
            throw e;
        }
    }

    /**
     * As for topics, update and add both become SET on the broker's config.
     */
    public void updateProperty( Broker broker, BrokerProperty property ) throws Exception {
        modifyProperty( broker, property, AlterConfigOp.OpType.SET );
    }

    public void addProperty( Broker broker, BrokerProperty property ) throws Exception {
        modifyProperty( broker, property, AlterConfigOp.OpType.SET );
    }

    public void deleteProperty( Broker broker, BrokerProperty property ) throws Exception {
        modifyProperty( broker, property, AlterConfigOp.OpType.DELETE );
    }

    /**
     * Same flow as the topic version, but the config resource is the broker, named by its numeric
     * id as text; e.g. broker 3 uses resource name "3".
     */
    private void modifyProperty( Broker broker, BrokerProperty property, AlterConfigOp.OpType opType ) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {
            Map<ConfigResource, Collection<AlterConfigOp>> map = new HashMap<>();
            ConfigResource resource = new ConfigResource( ConfigResource.Type.BROKER, broker.getId() + "" );

            List<AlterConfigOp> ops = new ArrayList<>();
            ConfigEntry configEntry = new ConfigEntry( property.getName(), property.getValue() );
            ops.add( new AlterConfigOp( configEntry, opType ) );
            map.put( resource, ops );

            AlterConfigsResult alterConfigsResult = adminClient.incrementalAlterConfigs( map );

            // Wait for the update to complete.
            KafkaFuture<Void> future = alterConfigsResult.values().get( resource );
            future.get();

            if (future.isCompletedExceptionally()) {
                throw I18NHelper.createException("kafkamapper_exception_updating_topic_configs");
            }
        }
        catch ( Exception e ) {
            LOG.error("Error performing config operation {} for broker {}", opType, broker, e);
            throw e;
        }
    }

    /**
     * Sends one SET per property in a single incremental request for the topic, waits for it, then
     * reloads the topic's full config so the caller receives the values the broker now reports,
     * including ones not in the input.
     */
    public List<TopicProperty> setProperties( Topic topic, List<TopicProperty> values ) throws Exception {
        Map<ConfigResource, Collection<AlterConfigOp>> configs = new HashMap<>();
        List<AlterConfigOp> entries = new ArrayList<>();

        try ( AdminClient adminClient = getAdminClient() ) {
            ConfigResource resource = new ConfigResource( ConfigResource.Type.TOPIC, topic.getName() );
            for ( TopicProperty value : values ) {
                entries.add( new AlterConfigOp( new ConfigEntry( value.getName(), value.getValue() ), AlterConfigOp.OpType.SET ) );
            }

            configs.put( resource, entries );
            AlterConfigsResult alterConfigsResult = adminClient.incrementalAlterConfigs( configs );

            // Wait for the update to complete.
            KafkaFuture<Void> future = alterConfigsResult.values().get( resource );
            future.get();

            if (future.isCompletedExceptionally()) {
                throw I18NHelper.createException("kafkamapper_exception_updating_topic_configs");
            }
        }
        catch ( Exception e ) {
            LOG.error("Error setting topic configs for topic {}", topic, e);
            throw e;
        }

        return getProperties( topic );
    }

    /**
     * Describes the topic's config with documentation included and copies each entry's name,
     * value, sensitivity, read-only flag, documentation and source into TopicProperty objects.
     */
    public List<TopicProperty> getProperties( Topic topic ) throws Exception {
        List<TopicProperty> ret = new ArrayList<>();

        Collection<ConfigResource> resources = new ArrayList<>();
        resources.add( new ConfigResource( ConfigResource.Type.TOPIC, topic.getName() ));

        try (AdminClient adminClient = getAdminClient()) {
            DescribeConfigsOptions describeConfigsOptions = new DescribeConfigsOptions();
            describeConfigsOptions.includeDocumentation( true );
            DescribeConfigsResult result = adminClient.describeConfigs( resources, describeConfigsOptions );
            Set<ConfigResource> keys = result.values().keySet();

            for ( ConfigResource key : keys ) {
                Config config = result.values().get( key ).get();
                for ( ConfigEntry entry : config.entries() ) {
                    TopicProperty temp = new TopicProperty( entry.name(), entry.value() );
                    temp.setSensitive( entry.isSensitive() );
                    temp.setReadOnly( entry.isReadOnly() );
                    temp.setDocumentation( entry.documentation() );
                    temp.setConfigSource( entry.source() );
                    ret.add(temp);
                }
            }
        }
        catch ( Exception e ) {
            LOG.error("Error getting topic configs for topic {}", topic, e);
            throw e;
        }

        return ret;
    }

    /**
     * Describes the broker's config, addressed by its id as text, with documentation included, and
     * copies each entry the same way as for topics.
     */
    public List<BrokerProperty> getBrokerProperties( Broker broker ) throws Exception {
        List<BrokerProperty> ret = new ArrayList<>();

        Collection<ConfigResource> resources = new ArrayList<>();
        resources.add( new ConfigResource( ConfigResource.Type.BROKER, broker.getId() + "" ));

        try (AdminClient adminClient = getAdminClient()) {
            DescribeConfigsOptions describeConfigsOptions = new DescribeConfigsOptions();
            describeConfigsOptions.includeDocumentation( true );
            DescribeConfigsResult result = adminClient.describeConfigs( resources, describeConfigsOptions );
            Set<ConfigResource> keys = result.values().keySet();

            for ( ConfigResource key : keys ) {
                Config config = result.values().get( key ).get();
                for ( ConfigEntry entry : config.entries() ) {
                    BrokerProperty temp = new BrokerProperty( entry.name(), entry.value() );
                    temp.setSensitive( entry.isSensitive() );
                    temp.setReadOnly( entry.isReadOnly() );
                    temp.setDocumentation( entry.documentation() );
                    temp.setConfigSource( entry.source() );
                    ret.add(temp);
                }
            }
        }
        catch ( Exception e ) {
            LOG.error("Error getting broker configs for broker {}", broker, e);
            throw e;
        }

        return ret;
    }

    /**
     * Looks up the partition's metadata through a plain consumer and adds the replica and in-sync
     * replica ids of the matching partition to the existing Partition object.
     */
    public void reloadReplicas( Partition p ) throws Exception {
        Topic topic = p.getTopic();

        try ( KafkaConsumer<byte[], byte[]> consumer = getNewConsumer() ) {
            List<PartitionInfo> partitions = consumer.partitionsFor( topic.getName() );

            for ( PartitionInfo partitionInfo : partitions ) {
                if ( partitionInfo.partition() == p.getId().longValue() ) {
                    for ( Node node : partitionInfo.replicas() ) {
                        p.addReplica( node.id() );
                    }

                    for ( Node node : partitionInfo.inSyncReplicas() ) {
                        p.addInsyncReplica( node.id() );
                    }
                }
            }
        }
        catch ( Throwable e ) {
            LOG.error("Error refreshing replicas for partition {}", p, e);
            throw e;
        }
    }

    /**
     * Loads partition metadata through a plain consumer, building each Partition with its leader
     * id and its replica and in-sync replica ids, and returns them sorted by partition id.
     */
    public  List<Partition> getPartitions( Topic topic ) throws Exception {
        List<Partition> ret = new ArrayList<>();

        try ( KafkaConsumer<byte[], byte[]> consumer = getNewConsumer() ) {
            List<PartitionInfo> partitions = consumer.partitionsFor(topic.getName());

            for ( PartitionInfo partitionInfo : partitions ) {
                Node leader = partitionInfo.leader();
                // A missing leader or a negative id is stored as null, so the model distinguishes
                // "no leader" from a real broker id.
                Long leaderId = ( leader != null && leader.id() >= 0 ) ? (long)leader.id() : null;
                Partition p = new Partition( (long)partitionInfo.partition(), topic, leaderId );
                for ( Node node : partitionInfo.replicas() ) {
                    p.addReplica( node.id() );
                }
                for ( Node node : partitionInfo.inSyncReplicas() ) {
                    p.addInsyncReplica( node.id() );
                }
                ret.add(p);
            }
        }
        catch (Throwable e) {
            LOG.error("Error loading partitions for topic {}", topic, e);
            throw e;
        }

        ret.sort( ( p1, p2 ) -> p1.getId().compareTo(p2.getId() ) );

        return ret;
    }

    /**
     * Opens a consumer under the group's name just for this change and closes it afterwards.
     */
    public void updateConsumerOffset( Consumer consumer, Topic topic, Partition partition, long val )
            throws Exception {
        updateConsumerOffset( consumer, topic, partition, val, null );
    }

    /**
     * Sets one partition's start offset for a share group. The group is described first and must
     * be empty; the change is then sent and awaited without a timeout.
     */
    public void updateShareGroupOffset( ShareGroup group, Topic topic, Partition partition, long val )
            throws Exception {
        TopicPartition tp = new TopicPartition( topic.getName(), partition.getId().intValue() );

        try ( AdminClient adminClient = getAdminClient() ) {
            requireEmptyShareGroup( adminClient, group );
            adminClient.alterShareGroupOffsets( group.getName(), Collections.singletonMap( tp, val ) ).all()
                    .get();
        }
        catch ( Exception e ) {
            // The not-empty exception carries a prepared user message, so it passes through
            // without being logged or replaced.
            if ( e instanceof GroupOffsetUpdateException ) {
                throw e;
            }
            // The broker can also refuse because members joined after the emptiness check; that
            // refusal, found anywhere in the cause chain, is turned into the same localized
            // message.
            if ( hasCause( e, GroupNotEmptyException.class ) ) {
                throw createShareGroupNotEmptyException( group );
            }
            LOG.error( "Unable to update share group offset for {} {}", group, tp, e );
            throw e;
        }
    }

    /**
     * Sets one partition's committed offset for a streams group after checking that the group is
     * empty, then waits without a timeout.
     */
    public void updateStreamsGroupOffset( StreamsGroup group, Topic topic, Partition partition, long val )
            throws Exception {
        TopicPartition tp = new TopicPartition( topic.getName(), partition.getId().intValue() );

        try ( AdminClient adminClient = getAdminClient() ) {
            requireEmptyStreamsGroup( adminClient, group );
            adminClient.alterStreamsGroupOffsets( group.getName(), Collections.singletonMap( tp, new OffsetAndMetadata(val ) ) )
                    .all().get();
        }
        catch ( Exception e ) {
            if ( e instanceof GroupOffsetUpdateException ) {
                throw e;
            }
            // For streams groups the broker's refusal shows up as UnknownMemberIdException in the
            // cause chain, and is mapped to the same not-empty message.
            if ( hasCause( e, UnknownMemberIdException.class ) ) {
                throw createStreamsGroupNotEmptyException( group );
            }
            LOG.error( "Unable to update streams group offset for {} {}", group, tp, e );
            throw e;
        }
    }

    /**
     * Creates or moves a consumer group's position on one partition. The consumer is assigned the
     * partition, polls for up to 4 seconds, seeks to the offset and commits synchronously; the
     * commit records the current position, which after the seek is the requested offset.
     */
    public void addConsumer( Partition partition, String name, Long offset ) throws Exception {
        KafkaConsumer<byte[], byte[]> c = getNewConsumer( name );
        TopicPartition tp = new TopicPartition( partition.getTopic().getName(), partition.getId().intValue() );
        List<TopicPartition> topicPartitions = new ArrayList<>();
        topicPartitions.add( tp );
        c.assign( topicPartitions );
        c.poll( Duration.ofMillis( 4000 ) );
        c.seek( tp, offset );
        c.commitSync();
        c.close();
    }

    /**
     * Commits val as the group's offset for one partition. When c is null a consumer is created
     * under the group's name and closed here; when supplied, the caller owns it and it is
     * reassigned to this single partition, replacing any earlier assignment.
     */
    private void updateConsumerOffset( Consumer consumer, Topic topic, Partition partition, long val,
                                       KafkaConsumer<byte[], byte[]> c ) throws Exception {
        boolean createConsumer = null == c;

        if (createConsumer) {
            c = getNewConsumer( consumer.getName() );
        }
        TopicPartition tp = new TopicPartition( topic.getName(), partition.getId().intValue() );
        List<TopicPartition> topicPartitions = new ArrayList<>();
        topicPartitions.add( tp );
        c.assign( topicPartitions );
        c.poll( Duration.ofMillis( 4000 ) );
        c.seek( tp, val );
        c.commitSync();
        if (createConsumer) {
            c.close();
        }
    }

    /**
     * Moves a share group to the first or last offset of every partition of the topic. Offsets are
     * gathered first so an empty topic returns without contacting the group; then emptiness is
     * checked and all partitions are changed in one request.
     */
    public void resetShareGroupOffset( ShareGroup group, Topic topic, boolean start ) throws Exception {
        Map<TopicPartition,Long> offsets = new HashMap<>();

        for ( Partition partition : topic.getPartitions( false ) ) {
            OffsetInfo info = partition.getOffsetInfo( true );
            TopicPartition tp = new TopicPartition( topic.getName(), partition.getId().intValue() );
            long val;

            if ( start ) {
                val = info.getFirst();
            }
            else {
                val = info.getLast();
            }
            offsets.put( tp, val );
        }
        if ( offsets.isEmpty() ) {
            return;
        }

        try ( AdminClient adminClient = getAdminClient() ) {
            requireEmptyShareGroup( adminClient, group );
            adminClient.alterShareGroupOffsets( group.getName(), offsets ).all().get();
        }
        catch ( Exception e ) {
            if ( e instanceof GroupOffsetUpdateException ) {
                throw e;
            }
            if ( hasCause( e, GroupNotEmptyException.class ) ) {
                throw createShareGroupNotEmptyException( group );
            }
            LOG.error( "Unable to reset share group offsets for {} {}", group, topic, e );
            throw e;
        }
    }

    /**
     * Same flow as resetShareGroupOffset for a streams group, with each offset wrapped in
     * OffsetAndMetadata as the streams API expects.
     */
    public void resetStreamsGroupOffset( StreamsGroup group, Topic topic, boolean start ) throws Exception {
        Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<>();

        for ( Partition partition : topic.getPartitions( false ) ) {
            OffsetInfo info = partition.getOffsetInfo( true );
            TopicPartition tp = new TopicPartition( topic.getName(), partition.getId().intValue() );
            long val;

            if ( start ) {
                val = info.getFirst();
            }
            else {
                val = info.getLast();
            }
            offsets.put( tp, new OffsetAndMetadata( val ) );
        }
        if ( offsets.isEmpty() ) {
            return;
        }

        try ( AdminClient adminClient = getAdminClient() ) {
            requireEmptyStreamsGroup( adminClient, group );
            adminClient.alterStreamsGroupOffsets( group.getName(), offsets ).all().get();
        }
        catch ( Exception e ) {
            if ( e instanceof GroupOffsetUpdateException ) {
                throw e;
            }
            if ( hasCause( e, UnknownMemberIdException.class ) ) {
                throw createStreamsGroupNotEmptyException( group );
            }
            LOG.error( "Unable to reset streams group offsets for {} {}", group, topic, e );
            throw e;
        }
    }

    /**
     * Describes the streams group, refreshes the model's state, coordinator, member count and
     * topics, and throws the not-empty exception unless the state is EMPTY. Topics come from the
     * subtopologies' source and repartition source topics.
     */
    private void requireEmptyStreamsGroup( AdminClient adminClient, StreamsGroup group ) throws Exception {
        StreamsGroupDescription description = adminClient.describeStreamsGroups( Collections.singletonList( group.getName() ) )
                .describedGroups().get( group.getName() ).get();

        Set<String> topics = new HashSet<>();
        for ( StreamsGroupSubtopologyDescription subtopology : description.subtopologies() ) {
            topics.addAll( subtopology.sourceTopics() );
            topics.addAll( subtopology.repartitionSourceTopics().keySet() );
        }
        // Updating the model before the check means the error message built from group.getState()
        // and getMemberCount() shows the freshly described values.
        updateGroup( group, description.groupState().toString(), description.coordinator(), description.members().size(),
                topics );
        if ( description.groupState() != GroupState.EMPTY ) {
            throw createStreamsGroupNotEmptyException( group );
        }
    }

    /**
     * Describes the share group, refreshes the model from it and throws unless its state is EMPTY.
     * Topics come from member assignments; members without an assignment are skipped.
     */
    private void requireEmptyShareGroup( AdminClient adminClient, ShareGroup group )
            throws Exception {
        ShareGroupDescription description = adminClient.describeShareGroups( Collections.singletonList( group.getName() ) )
                .describedGroups().get( group.getName() ).get();

        Set<String> topics = new HashSet<>();
        for ( ShareMemberDescription member : description.members() ) {
            if ( member.assignment() == null ) {
                continue;
            }
            for ( TopicPartition topicPartition : member.assignment().topicPartitions() ) {
                topics.add( topicPartition.topic() );
            }
        }
        updateGroup( group, description.groupState().toString(), description.coordinator(), description.members().size(),
                topics );
        if ( description.groupState() != GroupState.EMPTY ) {
            throw createShareGroupNotEmptyException( group );
        }
    }

    /**
     * The message is built from the model's current state and member count, so it reflects
     * whatever updateGroup last stored.
     */
    private GroupOffsetUpdateException createStreamsGroupNotEmptyException( StreamsGroup group ) {
        return new GroupOffsetUpdateException( I18NHelper.getUIString( "kafkamapper_streams_group_offsets_not_empty",
                group.getName(), group.getState(), group.getMemberCount() ) );
    }

    private GroupOffsetUpdateException createShareGroupNotEmptyException( ShareGroup group ) {
        return new GroupOffsetUpdateException( I18NHelper.getUIString( "kafkamapper_share_group_offsets_not_empty",
                group.getName(), group.getState(), group.getMemberCount() ) );
    }

    /**
     * Walks the cause chain starting with the throwable itself and returns true at the first
     * instance of causeType. Example: an ExecutionException caused by GroupNotEmptyException
     * matches.
     */
    private boolean hasCause( Throwable throwable, Class<? extends Throwable> causeType ) {
        while ( throwable != null ) {
            if ( causeType.isInstance( throwable ) ) {
                return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }

    /**
     * Marks failures whose message is already meant for the user, so catch blocks can rethrow them
     * untouched.
     */
    private static class GroupOffsetUpdateException extends Exception {

        private GroupOffsetUpdateException( String message ) {
            super( message );
        }
    }

    /**
     * Lists the group's committed offsets and turns each into a ConsumerOffset with the
     * partition's first and last offsets. Offsets for topics or partitions the server connection
     * cannot find are skipped.
     */
    private List<ConsumerOffset> getConsumersOffsetsFromAdmin( Consumer consumer ) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();

        try (AdminClient adminClient = getAdminClient() ) {
            ListConsumerGroupOffsetsResult result = adminClient.listConsumerGroupOffsets( consumer.getName() );
            Map<TopicPartition, OffsetAndMetadata> map = result.partitionsToOffsetAndMetadata().get();

            for ( TopicPartition topicPartition : map.keySet() ) {
                OffsetAndMetadata offset = map.get( topicPartition );
                Topic topic = serverConnection.findTopic( topicPartition.topic() );

                if ( null != topic ) {
                    Partition partition = topic.getPartition( topicPartition.partition() );
                    if ( null != partition ) {
                        OffsetInfo info = partition.getOffsetInfo( true );
                        ConsumerOffset consumerOffset = new ConsumerOffset( consumer, topic, partition,
                                info.getFirst(), info.getLast(), offset.offset() );
                        ret.add( consumerOffset );
                    }
                }
            }
        }
        catch ( Exception e ) {
            LOG.error("Unable to get consumer offsets from admin client for {}", consumer, e);
            throw e;
        }

        return ret;
    }

    /**
     * Lists the share group's start offsets and lag per partition and returns them sorted by
     * topic, then partition. A null group gives an empty list, and partitions the connection
     * cannot find are skipped.
     */
    public List<ShareGroupOffset> getShareGroupOffsets( ShareGroup group ) throws Exception {
        List<ShareGroupOffset> ret = new ArrayList<>();

        if ( group == null ) {
            return ret;
        }

        try ( AdminClient adminClient = getAdminClient() ) {
            Map<String, ListShareGroupOffsetsSpec> specs = Collections.singletonMap(
                    group.getName(), new ListShareGroupOffsetsSpec() );
            Map<TopicPartition, SharePartitionOffsetInfo> map = adminClient.listShareGroupOffsets( specs )
                    .partitionsToOffsetInfo( group.getName() ).get();

            for ( TopicPartition topicPartition : map.keySet() ) {
                SharePartitionOffsetInfo offset = map.get( topicPartition );
                Topic topic = serverConnection.findTopic( topicPartition.topic() );

                if ( topic != null ) {
                    Partition partition = topic.getPartition( topicPartition.partition() );
                    if ( partition != null ) {
                        OffsetInfo info = partition.getOffsetInfo( true );
                        ShareGroupOffset shareGroupOffset = new ShareGroupOffset( group, topic, partition,
                                info.getFirst(), info.getLast(),
                                offset == null ? null : offset.startOffset(),
                                offset == null ? null : offset.lag().orElse( null ) );
                        ret.add( shareGroupOffset );
                    }
                }
            }

            // Topics are compared first and partitions only break ties, keeping each topic's
            // partitions together.
            ret.sort( ( offset1, offset2 ) -> {
                int topicComparison = offset1.getTopic().compareTo( offset2.getTopic() );

                if ( topicComparison != 0 ) {
                    return topicComparison;
                }
                return offset1.getPartition().compareTo( offset2.getPartition() );
            } );
        }
        catch ( Exception e ) {
            LOG.error( "Unable to get share group offsets from admin client for {}", group, e );
            throw e;
        }

        return ret;
    }

    /**
     * Lists the streams group's committed offsets, pairs each with the partition's first and last
     * offsets, and sorts by topic then partition. A null group gives an empty list.
     */
    public List<StreamsGroupOffset> getStreamsGroupOffsets( StreamsGroup group ) throws Exception {
        List<StreamsGroupOffset> ret = new ArrayList<>();

        if ( group == null ) {
            return ret;
        }

        try ( AdminClient adminClient = getAdminClient() ) {
            Map<String, ListStreamsGroupOffsetsSpec> specs = Collections.singletonMap(
                    group.getName(), new ListStreamsGroupOffsetsSpec() );
            Map<TopicPartition, OffsetAndMetadata> map = adminClient.listStreamsGroupOffsets( specs )
                    .partitionsToOffsetAndMetadata( group.getName() ).get();

            for ( TopicPartition topicPartition : map.keySet() ) {
                OffsetAndMetadata offset = map.get( topicPartition );
                Topic topic = serverConnection.findTopic( topicPartition.topic() );

                if ( topic != null ) {
                    Partition partition = topic.getPartition( topicPartition.partition() );
                    if ( partition != null ) {
                        OffsetInfo info = partition.getOffsetInfo( true );
                        StreamsGroupOffset streamsGroupOffset = new StreamsGroupOffset( group, topic, partition,
                                info.getFirst(), info.getLast(), offset.offset() );
                        ret.add( streamsGroupOffset );
                    }
                }
            }

            ret.sort( ( offset1, offset2 ) -> {
                int topicComparison = offset1.getTopic().compareTo( offset2.getTopic() );

                if ( topicComparison != 0 ) {
                    return topicComparison;
                }
                return offset1.getPartition().compareTo( offset2.getPartition() );
            } );
        }
        catch ( Exception e ) {
            LOG.error( "Unable to get streams group offsets from admin client for {}", group, e );
            throw e;
        }

        return ret;
    }

    /**
     * Lists all consumer groups, then describes them in a single batch to fill state, member
     * count, coordinator and the topics members are assigned to.
     */
    public List<Consumer> getConsumers() throws Exception {
        List<Consumer> ret = new ArrayList<>();

        try ( AdminClient adminClient = getAdminClient() ) {
            ListConsumerGroupsResult listConsumerGroupsResult = adminClient.listConsumerGroups();
            Collection<ConsumerGroupListing> groupListings = listConsumerGroupsResult.all().get();
            Map<String, Consumer> consumers = new HashMap<>();

            for ( ConsumerGroupListing groupListing : groupListings ) {
                String groupName = groupListing.groupId();
                Consumer consumer = new Consumer( groupName );
                ret.add( consumer );
                consumers.put( groupName, consumer );
                consumer.setServerConnection( serverConnection );

                // The listing's state is a fallback; a successful describe below overwrites it.
                if ( groupListing.state().isPresent() ) {
                    ConsumerGroupState state = groupListing.state().get();
                    consumer.setState( state.toString() );
                }
            }

            if ( !consumers.isEmpty() ) {
                DescribeConsumerGroupsResult describeResult =
                        adminClient.describeConsumerGroups( consumers.keySet() );
                Map<String, KafkaFuture<ConsumerGroupDescription>> descriptions = describeResult.describedGroups();

                for ( Map.Entry<String, KafkaFuture<ConsumerGroupDescription>> entry : descriptions.entrySet() ) {
                    Consumer consumer = consumers.get( entry.getKey() );
                    if ( consumer == null ) {
                        continue;
                    }

                    ConsumerGroupDescription description;
                    try {
                        description = entry.getValue().get();
                    }
                    catch ( Exception ex ) {
                        LOG.warn( "Unable to describe consumer group {}", entry.getKey(), ex );
                        continue;
                    }

                    Set<String> topics = new HashSet<>();
                    Node coordinator = description.coordinator();
                    consumer.setState( description.state().toString() );
                    consumer.setMemberCount( description.members().size() );

                    if ( coordinator != null ) {
                        consumer.setCoordinator( new Coordinator( coordinator.host(),
                                coordinator.hasRack() ? coordinator.rack() : "", coordinator.port() ) );
                    }

                    for ( MemberDescription member : description.members() ) {
                        for ( TopicPartition topicPartition : member.assignment().topicPartitions() ) {
                            topics.add( topicPartition.topic() );
                        }
                    }
                    consumer.setTopics( topics );
                }
            }
        }
        catch ( Exception e ) {
            LOG.error( "Unable to get consumer groups using admin client", e );
            throw e;
        }

        return ret;
    }

    /**
     * Share groups are built by name through the ShareGroup constructor and filled by getGroups.
     */
    public List<ShareGroup> getShareGroups() throws Exception {
        return getGroups( GroupType.SHARE, ShareGroup::new );
    }

    /**
     * Streams groups are built by name through the StreamsGroup constructor and filled by
     * getGroups.
     */
    public List<StreamsGroup> getStreamsGroups() throws Exception {
        return getGroups( GroupType.STREAMS, StreamsGroup::new );
    }

    /**
     * Lists groups of one type (share when type is SHARE, otherwise streams), creates a model
     * object per listing and then describes them all in one batch. Each description updates state,
     * coordinator, member count and topics; a group whose description fails is logged and left
     * with its listing state.
     */
    private <T extends ConsumerGroup> List<T> getGroups( GroupType type, Function<String, T> groupFactory )
            throws Exception {
        List<T> ret = new ArrayList<>();

        try ( AdminClient adminClient = getAdminClient() ) {
            ListGroupsOptions options = type == GroupType.SHARE
                    ? ListGroupsOptions.forShareGroups()
                    : ListGroupsOptions.forStreamsGroups();
            Collection<GroupListing> listings = adminClient.listGroups( options ).all().get();
            Map<String, T> groups = new HashMap<>();

            for ( GroupListing listing : listings ) {
                T group = groupFactory.apply( listing.groupId() );
                group.setServerConnection( serverConnection );
                if ( listing.groupState().isPresent() ) {
                    group.setState( listing.groupState().get().toString() );
                }
                groups.put( group.getName(), group );
                ret.add( group );
            }

            // No groups means no describe request is sent.
            if ( groups.isEmpty() ) {
                return ret;
            }

            if ( type == GroupType.SHARE ) {
                DescribeShareGroupsResult describeResult = adminClient.describeShareGroups( groups.keySet() );
                for ( Map.Entry<String, KafkaFuture<ShareGroupDescription>> entry : describeResult.describedGroups()
                        .entrySet() ) {
                    try {
                        ShareGroupDescription description = entry.getValue().get();
                        Set<String> topics = new HashSet<>();
                        for ( ShareMemberDescription member : description.members() ) {
                            for ( TopicPartition topicPartition : member.assignment().topicPartitions() ) {
                                topics.add( topicPartition.topic() );
                            }
                        }
                        updateGroup( groups.get( entry.getKey() ), description.groupState().toString(),
                                description.coordinator(), description.members().size(), topics );
                    }
                    catch ( Exception ex ) {
                        LOG.warn( "Unable to describe share group {}", entry.getKey(), ex );
                    }
                }
            }
            else {
                DescribeStreamsGroupsResult describeResult = adminClient.describeStreamsGroups( groups.keySet() );
                for ( Map.Entry<String, KafkaFuture<StreamsGroupDescription>> entry : describeResult
                        .describedGroups().entrySet() ) {
                    try {
                        StreamsGroupDescription description = entry.getValue().get();
                        Set<String> topics = new HashSet<>();
                        for ( StreamsGroupSubtopologyDescription subtopology : description.subtopologies() ) {
                            topics.addAll( subtopology.sourceTopics() );
                            topics.addAll( subtopology.repartitionSourceTopics().keySet() );
                        }
                        updateGroup( groups.get( entry.getKey() ), description.groupState().toString(),
                                description.coordinator(), description.members().size(), topics );
                    }
                    catch ( Exception ex ) {
                        LOG.warn( "Unable to describe streams group {}", entry.getKey(), ex );
                    }
                }
            }
        }
        catch ( Exception ex ) {
            LOG.error( "Unable to get {} groups using admin client", type, ex );
            throw ex;
        }

        return ret;
    }

    /**
     * Copies described values into a group model; a null group is ignored, and the coordinator is
     * only replaced when the description has one.
     */
    private void updateGroup( ConsumerGroup group, String state, Node coordinator, int memberCount,
            Collection<String> topics ) {
        if ( group == null ) {
            return;
        }
        group.setState( state );
        group.setMemberCount( memberCount );
        group.setTopics( topics );
        if ( coordinator != null ) {
            group.setCoordinator( new Coordinator( coordinator.host(), coordinator.hasRack()
                    ? coordinator.rack() : "", coordinator.port() ) );
        }
    }

    /**
     * Describes a single consumer group, updates its state, coordinator, member count and topics,
     * and returns one ConsumerMember per member with its assigned partitions. Committed offsets
     * are joined in per partition, and lag in seconds is estimated from record timestamps using a
     * second consumer.
     */
    public List<ConsumerMember> getMembers( Consumer consumer ) throws Exception {
        List<ConsumerMember> members = new ArrayList<>();

        if ( consumer == null ) {
            return members;
        }

        // Both clients are resources of the same try, so they are closed in reverse order even
        // when the describe fails.
        try ( AdminClient adminClient = getAdminClient();
              KafkaConsumer<byte[], byte[]> timestampConsumer = getNewConsumer() ) {
            DescribeConsumerGroupsResult describeResult =
                    adminClient.describeConsumerGroups( Collections.singletonList( consumer.getName() ) );
            ConsumerGroupDescription description = describeResult.describedGroups()
                    .get( consumer.getName() ).get();
            List<ConsumerOffset> offsets = getConsumersOffsetsFromAdmin( consumer );
            Map<TopicPartition, ConsumerOffset> offsetsByPartition = new HashMap<>();

            Set<String> topics = new HashSet<>();

            Node coordinator = description.coordinator();

            // Indexed by TopicPartition so each member assignment can find its committed offset in
            // constant time.
            for ( ConsumerOffset offset : offsets ) {
                offsetsByPartition.put( new TopicPartition( offset.getTopic().getName(),
                        offset.getPartition().getId().intValue() ), offset );
            }

            consumer.setState( description.state().toString() );
            consumer.setMemberCount( description.members().size() );

            if ( coordinator != null) {
                consumer.setCoordinator( new Coordinator( coordinator.host(),
                        coordinator.hasRack() ? coordinator.rack() : "", coordinator.port() ) );
            }

            for ( MemberDescription member : description.members() ) {
                ConsumerMember consumerMember = new ConsumerMember( member.consumerId(), member.host() );
                members.add( consumerMember );
                for ( TopicPartition topicPartition : member.assignment().topicPartitions() ) {
                    ConsumerMemberAssignment assignment = new ConsumerMemberAssignment(
                            topicPartition.topic(), topicPartition.partition() );
                    ConsumerOffset offset = offsetsByPartition.get( topicPartition );

                    // Partitions with no committed offset keep their assignment without offset,
                    // lag or timestamps.
                    if ( offset != null ) {
                        assignment.setStart( offset.getStart() );
                        assignment.setEnd( offset.getEnd() );
                        assignment.setOffset( offset.getOffset() );
                        assignment.setLagMessages( offset.getLag() );
                        fillLagSeconds( timestampConsumer, topicPartition, offset, assignment );
                    }
                    consumerMember.addAssignment( assignment );
                    topics.add( topicPartition.topic() );
                }
            }
            consumer.setTopics( topics );
        }
        catch ( Exception e ) {
            LOG.error( "Unable to get consumer group members using admin client for {}", consumer, e );
            throw e;
        }

        return members;
    }

    /**
     * Describes a single share group, refreshes the model and returns its members with client id,
     * host, rack (empty when absent), epoch and assigned partitions. Members with no assignment
     * are still returned, without assignments.
     */
    public List<ShareGroupMember> getShareMembers( ShareGroup group ) throws Exception {
        List<ShareGroupMember> members = new ArrayList<>();

        if ( group == null ) {
            return members;
        }

        try ( AdminClient adminClient = getAdminClient() ) {
            DescribeShareGroupsResult describeResult =
                    adminClient.describeShareGroups( Collections.singletonList( group.getName() ) );
            ShareGroupDescription description = describeResult.describedGroups()
                    .get( group.getName() ).get();

            Set<String> topics = new HashSet<>();

            Node coordinator = description.coordinator();

            group.setState( description.groupState().toString() );
            group.setMemberCount( description.members().size() );

            if ( coordinator != null ) {
                group.setCoordinator( new Coordinator( coordinator.host(),
                        coordinator.hasRack() ? coordinator.rack() : "", coordinator.port() ) );
            }

            for ( ShareMemberDescription member : description.members() ) {
                ShareGroupMember shareMember = new ShareGroupMember( member.consumerId(), member.clientId(),
                        member.host(), member.rackId().orElse( "" ), member.memberEpoch() );
                ShareMemberAssignment shareMemberAssignment = member.assignment();
                members.add( shareMember );

                if ( shareMemberAssignment == null ) {
                    continue;
                }

                List<TopicPartition> topicPartitions = new ArrayList<>( shareMemberAssignment.topicPartitions() );
                // Sorted by topic then partition so the displayed assignments come out in a stable
                // order.
                Collections.sort( topicPartitions, ( tp1, tp2 ) -> {
                    int topicComparison = tp1.topic().compareTo( tp2.topic() );

                    if ( topicComparison != 0 ) {
                        return topicComparison;
                    }
                    return Integer.compare( tp1.partition(), tp2.partition() );
                } );

                for ( TopicPartition topicPartition : topicPartitions ) {
                    shareMember.addAssignment( new ShareGroupMemberAssignment(
                            topicPartition.topic(), topicPartition.partition() ) );
                    topics.add( topicPartition.topic() );
                }
            }
            group.setTopics( topics );
        }
        catch ( Exception e ) {
            LOG.error( "Unable to get share group members using admin client for {}", group, e );
            throw e;
        }

        return members;
    }

    /**
     * Describes a single streams group, refreshes the model and returns its members with their
     * active, standby and warmup tasks. Unlike the other group types, the topic set comes from the
     * subtopologies, not from member assignments.
     */
    public List<StreamsGroupMember> getStreamsMembers( StreamsGroup group ) throws Exception {
        List<StreamsGroupMember> members = new ArrayList<>();

        if ( group == null ) {
            return members;
        }

        try ( AdminClient adminClient = getAdminClient() ) {
            DescribeStreamsGroupsResult describeResult =
                    adminClient.describeStreamsGroups( Collections.singletonList( group.getName() ) );
            StreamsGroupDescription description = describeResult.describedGroups()
                    .get( group.getName() ).get();

            Set<String> topics = new HashSet<>();

            Node coordinator = description.coordinator();

            group.setState( description.groupState().toString() );
            group.setMemberCount( description.members().size() );

            if ( coordinator != null ) {
                group.setCoordinator( new Coordinator( coordinator.host(),
                        coordinator.hasRack() ? coordinator.rack() : "", coordinator.port() ) );
            }

            for ( StreamsGroupSubtopologyDescription subtopology : description.subtopologies() ) {
                topics.addAll( subtopology.sourceTopics() );
                topics.addAll( subtopology.repartitionSourceTopics().keySet() );
            }

            for ( StreamsGroupMemberDescription member : description.members() ) {
                StreamsGroupMember streamsMember = new StreamsGroupMember( member.memberId(), member.clientId(),
                        member.clientHost(), member.rackId().orElse( "" ), member.memberEpoch() );
                org.apache.kafka.clients.admin.StreamsGroupMemberAssignment assignment = member.assignment();
                members.add( streamsMember );

                if ( assignment == null ) {
                    continue;
                }

                // The three task kinds are labelled with the text passed in, which is what the
                // model stores as the assignment type.
                addStreamsMemberAssignments( streamsMember, "active", assignment.activeTasks() );
                addStreamsMemberAssignments( streamsMember, "standby", assignment.standbyTasks() );
                addStreamsMemberAssignments( streamsMember, "warmup", assignment.warmupTasks() );
            }
            group.setTopics( topics );
        }
        catch ( Exception e ) {
            LOG.error( "Unable to get streams group members using admin client for {}", group, e );
            throw e;
        }

        return members;
    }

    /**
     * Adds one assignment per partition of each task entry. Example: type "active" with
     * subtopology "0" covering partitions [1, 3] adds two assignments, (active, 0, 1) and (active,
     * 0, 3). A null list adds nothing.
     */
    private void addStreamsMemberAssignments( StreamsGroupMember streamsMember, String type,
            List<org.apache.kafka.clients.admin.StreamsGroupMemberAssignment.TaskIds> taskIdsList ) {
        if ( taskIdsList == null ) {
            return;
        }

        for ( org.apache.kafka.clients.admin.StreamsGroupMemberAssignment.TaskIds taskIds : taskIdsList ) {
            for ( Integer partition : taskIds.partitions() ) {
                streamsMember.addAssignment( new StreamsGroupMemberAssignment( type, taskIds.subtopologyId(),
                        partition ) );
            }
        }
    }

    /**
     * Estimates lag in seconds as the time between the first record not yet committed and the
     * newest record, and records the timestamp at the committed position. Returns without setting
     * lag when the committed or end offset is missing, or when either timestamp cannot be read;
     * read errors are logged as warnings only.
     */
    private void fillLagSeconds( KafkaConsumer<byte[], byte[]> consumer, TopicPartition topicPartition,
            ConsumerOffset offset, ConsumerMemberAssignment assignment ) {
        if ( offset.getOffset() == null || offset.getEnd() == null ) {
            return;
        }

        long committedOffset = offset.getOffset();
        long endOffset = offset.getEnd();
        Long startOffset = offset.getStart();
        Long currentOffsetTimestamp = null;

        // A group at or past the end has no lag; the newest record's timestamp, at end - 1, is
        // used as the commit time when that offset exists and is not below the start. Example:
        // committed 100 and end 100 read offset 99 and set lag 0.
        if ( committedOffset >= endOffset ) {
            long latestCommittedRecordOffset = endOffset - 1;

            if ( latestCommittedRecordOffset >= 0
                    && ( startOffset == null || latestCommittedRecordOffset >= startOffset ) ) {
                try {
                    assignment.setLatestCommitTimestamp( getRecordTimestamp( consumer, topicPartition,
                            latestCommittedRecordOffset ) );
                }
                catch ( Exception ex ) {
                    LOG.warn( "Unable to load latest commit timestamp for {}", topicPartition, ex );
                }
            }
            assignment.setLagSeconds( 0L );
            return;
        }

        try {
            // The committed offset points at the next record to consume; its timestamp is only
            // read when that offset has not been deleted, i.e. is at or above the start offset.
            if ( startOffset == null || committedOffset >= startOffset ) {
                currentOffsetTimestamp = getRecordTimestamp( consumer, topicPartition, committedOffset );
                assignment.setLatestCommitTimestamp( currentOffsetTimestamp );
            }
        }
        catch ( Exception ex ) {
            LOG.warn( "Unable to load latest commit timestamp for {}", topicPartition, ex );
        }

        // Offsets below the start have been removed, so the first lagged record is the later of
        // start and committed. Example: start 95 and committed 90 give 95; start 0 and committed
        // 90 give 90.
        long firstLaggedOffset = startOffset == null
                ? committedOffset : Math.max( startOffset, committedOffset );
        long latestOffset = endOffset - 1;

        // Nothing to measure when the newest record comes before the first lagged one.
        if ( latestOffset < firstLaggedOffset ) {
            assignment.setLagSeconds( 0L );
            return;
        }

        try {
            // Reuses the timestamp read above when the first lagged offset is the committed one,
            // saving one seek and poll.
            Long firstLaggedTimestamp = firstLaggedOffset == committedOffset
                    ? currentOffsetTimestamp
                    : getRecordTimestamp( consumer, topicPartition, firstLaggedOffset );
            Long latestTimestamp = getRecordTimestamp( consumer, topicPartition, latestOffset );

            if ( firstLaggedTimestamp == null || latestTimestamp == null ) {
                return;
            }

            // Example: first lagged record at 10,000 ms and newest at 15,500 ms give (15,500 -
            // 10,000) / 1000 = 5 seconds, truncated; a negative difference from out-of-order
            // timestamps is clamped to 0.
            assignment.setLagSeconds( Math.max( 0, latestTimestamp - firstLaggedTimestamp ) / 1000 );
        }
        catch ( Exception ex ) {
            LOG.warn( "Unable to calculate lag seconds for {}", topicPartition, ex );
        }
    }

    /**
     * Reassigns the consumer to this single partition, seeks to the offset and polls once within
     * the broker read timeout, returning the first record's timestamp or null if nothing arrived.
     * The consumer's assignment and position are left changed for the caller.
     */
    private Long getRecordTimestamp( KafkaConsumer<byte[], byte[]> consumer, TopicPartition topicPartition,
            long offset ) {
        consumer.assign( Collections.singletonList( topicPartition ) );
        consumer.seek( topicPartition, offset );
        ConsumerRecords<byte[], byte[]> records = consumer.poll( Duration.ofMillis( getBrokerReadTimeoutMs() ) );
        Iterator<ConsumerRecord<byte[], byte[]>> iterator = records.records( topicPartition ).iterator();

        if ( iterator.hasNext() ) {
            ConsumerRecord<byte[], byte[]> record = iterator.next();
            return record.timestamp();
        }
        return null;
    }

    /**
     * Moves a consumer group to the first or last offset of every partition of the topic. One
     * plain consumer reads the offset bounds and one consumer under the group's name commits each
     * new position; both are closed in the finally block.
     */
    public void resetConsumer( Topic topic, Consumer consumer, boolean start ) throws Exception {
        KafkaConsumer<byte[],byte[]> kafkaConsumer = null;
        KafkaConsumer<byte[],byte[]> consumerToBeReset = null;

        try {
            kafkaConsumer = getNewConsumer();
            consumerToBeReset = getNewConsumer( consumer.getName() );

            for ( Partition partition : getPartitions( topic ) ) {
                OffsetInfo info = getOffsetInfo( partition, kafkaConsumer );
                long val;

                if ( start ) {
                    val = info.getFirst();
                }
                else {
                    val = info.getLast();
                }

                // The group consumer is passed in, so updateConsumerOffset reuses it for each
                // partition instead of opening and closing one per partition.
                updateConsumerOffset( consumer, topic, partition, val, consumerToBeReset );
            }
        }
        catch ( Exception e ) {
            LOG.error("Error error resetting consumer offsets for topic {}", topic, e);
            throw e;
        }
        finally {
            if ( null != kafkaConsumer ) {
                kafkaConsumer.close();
            }

            if ( null != consumerToBeReset ) {
                consumerToBeReset.close();
            }
        }
    }

    /**
     * Finds a partition's bounds by seeking to the beginning and the end and reading the position
     * each time, so first is the oldest remaining offset and last is the offset the next record
     * will get. Example: records 5 to 9 give first 5 and last 10. A consumer is created and closed
     * here only when none is passed; a passed consumer is left assigned to this partition.
     */
    public OffsetInfo getOffsetInfo( Partition partition, KafkaConsumer<byte[], byte[]> consumer ) throws Exception {
        boolean closeConsumer = false;

        if ( null == consumer ) {
            consumer = getNewConsumer();
            closeConsumer = true;
        }

        try {
            List<TopicPartition> topicPartitions = new ArrayList<>();
            TopicPartition tp = new TopicPartition( partition.getTopic().getName(),
                    partition.getId().intValue() );
            topicPartitions.add( tp );

            consumer.assign( topicPartitions );
            consumer.seekToBeginning( topicPartitions );
            long first = consumer.position( tp );
            consumer.seekToEnd( topicPartitions );
            long last = consumer.position( tp );

            return new OffsetInfo( first, last );
        }
        catch ( Throwable e ) {
            LOG.error("Error loading offset info for partition {}", partition, e);
            throw e;
        }
        finally {
            if (closeConsumer) {
                consumer.close();
            }
        }
    }

    /**
     * Same result as getConsumersOffsetsFromAdmin, exposed publicly.
     */
    public List<ConsumerOffset> getOffsets( Consumer consumer ) throws Exception {
        return getConsumersOffsetsFromAdmin( consumer );
    }

    /**
     * Adds the security protocol, SSL store settings when the protocol uses SSL, SASL mechanism,
     * callback handler, token endpoint and JAAS config, each only when set and non-blank, with
     * surrounding whitespace trimmed. It also gives the properties a default group id, so admin
     * clients and producers receive one as well as consumers.
     */
    protected void setSecurityProperties( Properties props ) {
        final String id;
        BrokerSecurityType brokerSecurityType = serverConnection.getBrokerSecurityType();

        if ( null != brokerSecurityType ) {
            props.put( "security.protocol", brokerSecurityType.getConfigValue() );

            if ( serverConnection.getBrokerSecurityType().isSSL() ) {
                setSSLProperties( props, serverConnection );
            }
        }

        String mechanism = serverConnection.getSaslMechanism();

        // The SASL keys are only added when a mechanism is set; a callback or token endpoint
        // without a mechanism is ignored.
        if ( ! StringUtils.allWhitespace( mechanism ) ) {
            mechanism = mechanism.trim();
            props.put( "sasl.mechanism", mechanism );

            if ( ! StringUtils.allWhitespace( serverConnection.getSaslCallback() ) ) {
                // OAUTHBEARER uses a login callback handler, other mechanisms a client callback handler
                if ("OAUTHBEARER".equalsIgnoreCase( mechanism ) ) {
                    props.put( "sasl.login.callback.handler.class", serverConnection.getSaslCallback().trim() );
                } else {
                    props.put( "sasl.client.callback.handler.class", serverConnection.getSaslCallback().trim() );
                }
            }

            if ( ! StringUtils.allWhitespace( serverConnection.getSaslEndpointToken() ) ) {
                props.put( "sasl.oauthbearer.token.endpoint.url", serverConnection.getSaslEndpointToken().trim() );
            }
        }

        if ( !StringUtils.allWhitespace( serverConnection.getJaasConfig()) ) {
            props.put( "sasl.jaas.config", serverConnection.getJaasConfig().trim() );
        }

        id = Constants.APP_NAME + " " + Constants.VERSION_STRING;

        // A group id already in the properties, such as one set by getNewConsumer, is kept;
        // otherwise clients without a named group share the application-name-and-version id.
        if ( ! props.containsKey( "group.id" ) ) {
            props.put("group.id", id);
        }
    }

    /**
     * Sends raw key and value bytes to the chosen partition or, when partition is null, to a
     * randomly picked partition per message, with the same headers on each record. All sends are
     * started before any is awaited, and the offsets come back in input order. The producer is
     * closed in the finally block.
     */
    public List<Long> addMessages( Topic topic, Partition partition, List<byte[]> keys, List<byte[]> messages,
                                   List<Header> headers ) throws Exception {
        KafkaProducer<byte[], byte[]> producer = null;

        try {
            String partitionText = (partition == null) ? "random partition" : "partition " + partition.getId();
            LOG.info("Addding message [{}] to server {}, topic {}, {}", AppInfoParser.getVersion(),
                    serverConnection.getHost(), topic.getName(), partitionText);


            producer = getProducer( partition );
            List<Future<RecordMetadata>> futures = new ArrayList<>();

            // With no keys each message is sent with an empty key; with keys but no messages each
            // key is sent with an empty value. When both lists are empty nothing is sent and an
            // empty list is returned.
            if ( keys.isEmpty() ) {
                byte[] key = new byte[0];
                for (byte[] message : messages) {
                    futures.add( sendMessageAsync( producer, topic.getName(),
                            selectedPartitionId( topic, partition ), key, message, headers ) );
                }

            } else if ( messages.isEmpty() ) {
                byte[] message = new byte[0];
                for (byte[] key : keys) {
                    futures.add( sendMessageAsync( producer, topic.getName(),
                            selectedPartitionId( topic, partition ), key, message, headers ) );
                }

            } else {
                // Keys and messages are paired by index, driven by the message count, so keys must
                // be at least as long as messages.
                for (int i=0; i<messages.size(); i++) {
                    futures.add( sendMessageAsync( producer, topic.getName(),
                            selectedPartitionId( topic, partition ), keys.get(i), messages.get(i), headers) );
                }
            }

            return resolveMessageFutures( futures );
        }
        catch (Exception e) {
            LOG.error("Error adding messages to partition", e);
            throw e;
        }
        finally {
            if ( producer != null ) {
                producer.close();
            }
        }
    }

    /**
     * Like addMessages, but each message has its own header list, paired by index; keys and
     * headers must be at least as long as messages.
     */
    public List<Long> addMessagesWithHeaders( Topic topic, Partition partition, List<byte[]> keys,
            List<byte[]> messages, List<List<Header>> headers ) throws Exception {
        KafkaProducer<byte[], byte[]> producer = null;

        try {
            String partitionText = (partition == null) ? "random partition" : "partition " + partition.getId();
            LOG.info("Addding message [{}] to server {}, topic {}, {}", AppInfoParser.getVersion(),
                    serverConnection.getHost(), topic.getName(), partitionText );

            producer = getProducer( partition );
            List<Future<RecordMetadata>> futures = new ArrayList<>();

            for ( int i = 0; i < messages.size(); i++ ) {
                futures.add( sendMessageAsync( producer, topic.getName(), selectedPartitionId( topic, partition ),
                        keys.get( i ), messages.get( i ), headers.get( i ) ) );
            }
            return resolveMessageFutures( futures );
        }
        catch ( Exception e ) {
            LOG.error( "Error adding messages to partition", e );
            throw e;
        }
        finally {
            if ( producer != null ) {
                producer.close();
            }
        }
    }

    /**
     * Converts the key and value according to their declared types, then sends one record and
     * waits for its offset. A null type or value is passed through unchanged.
     */
    Long addMessage( Topic topic, Partition partition, byte[] key, AddMessageType keyType, byte[] message,
                     AddMessageType valueType, List<Header> headers ) throws Exception {

        KafkaProducer<byte[], byte[]> producer = null;

        try {
            String partitionText = (partition == null) ? "random partition" : "partition " + partition.getId();
            LOG.info("Addding message [{}] to server {}, topic {}, {}", AppInfoParser.getVersion(),
                    serverConnection.getHost(), topic.getName(), partitionText);

            producer = getProducer( partition );
            key = serializeAddedPayload( topic, keyType, true, key );
            message = serializeAddedPayload( topic, valueType, false, message );
            return sendMessage( producer, topic.getName(), selectedPartitionId( topic, partition ), key, message, headers );
        }
        catch (Exception e) {
            LOG.error("Error adding message to partition", e);
            throw e;
        }
        finally {
            if ( producer != null ) {
                producer.close();
            }
        }
    }

    /**
     * HEX text is decoded to bytes, the three schema types serialize JSON text against the topic's
     * schema, and any other type sends the bytes as they are.
     */
    byte[] serializeAddedPayload( Topic topic, AddMessageType type, boolean key, byte[] value ) throws Exception {
        if ( value == null || type == null ) {
            return value;
        }

        if ( AddMessageType.HEX.equals( type ) ) {
            // Whitespace is removed before decoding, so "0a 1b" and "0a1b" both give the two bytes
            // 0x0a and 0x1b.
            return HexString.hexToBuffer( new String( value, StandardCharsets.UTF_8 ).replaceAll( "\\s", "" ) );
        }

        if ( AddMessageType.AVRO.equals( type ) ) {
            return serializeGeneratedAvro( topic, key, value );
        }

        if ( AddMessageType.PROTOBUF.equals( type ) ) {
            return serializeGeneratedProtobuf( topic, key, value );
        }

        if ( AddMessageType.JSON_SCHEMA.equals( type ) ) {
            return serializeGeneratedJsonSchema( topic, key, value );
        }

        return value;
    }

    /**
     * Blocks on the send future, so a broker rejection is thrown here, and returns the offset the
     * record was written at.
     */
    private Long sendMessage( KafkaProducer<byte[], byte[]> producer, String topicName, Integer partitionId,
                              byte[] key, byte[] message, List<Header> headers ) throws Exception {
        Future<RecordMetadata> future = producer.send( new ProducerRecord<>( topicName, partitionId, key,
                message, headers ) );
        RecordMetadata recordMetadata = future.get();
        return recordMetadata.offset();
    }

    /**
     * Starts a send without waiting; the caller collects the future and resolves it later.
     */
    private Future<RecordMetadata> sendMessageAsync( KafkaProducer<byte[], byte[]> producer, String topicName,
                                                     Integer partitionId, byte[] key, byte[] message, List<Header> headers ) {
        return producer.send( new ProducerRecord<>( topicName, partitionId, key, message, headers ) );
    }

    /**
     * Waits on the futures in the order they were sent, so the offsets line up with the input
     * records; the first failed send throws and later futures are not awaited.
     */
    private List<Long> resolveMessageFutures( List<Future<RecordMetadata>> futures ) throws Exception {
        List<Long> ret = new ArrayList<>();

        for ( Future<RecordMetadata> future : futures ) {
            RecordMetadata recordMetadata = future.get();
            ret.add( recordMetadata.offset() );
        }

        return ret;
    }

    /**
     * An explicit partition wins. Otherwise a partition is drawn at random for each call, e.g. one
     * of partitions 0 to 2 for a three-partition topic. With no known partitions it returns null,
     * leaving the choice to the producer.
     */
    private Integer selectedPartitionId( Topic topic, Partition partition ) throws Exception {
        if ( partition != null ) {
            return partition.getId().intValue();
        }

        List<Partition> partitions = topic.getPartitions( false );

        if ( partitions.isEmpty() ) {
            return null;
        }

        return partitions.get( random.nextInt( partitions.size() ) ).getId().intValue();
    }

    /**
     * Connects to the partition's leader when a partition is given, otherwise to the first broker
     * from getBrokers. The caller owns the returned producer and must close it.
     */
    public KafkaProducer<byte[], byte[]> getProducer( Partition partition ) throws Exception {
        Broker broker;

        if ( null != partition ) {
            broker = partition.getLeader();
        }
        else {
            broker = getBrokers().get( 0 );
        }

        Properties props = getProperties( broker );

        props.put("key.serializer", ByteArraySerializer.class);
        props.put("value.serializer", ByteArraySerializer.class);

        // Allow requests up to the configured max message size.
        props.put("max.request.size", getMaxMessageSize() );

        // Buffer memory is double the max message size.
        props.put("buffer.memory", getMaxMessageSize() * 2);

        // Idempotence is switched off explicitly, so the producer does not use the client's
        // idempotent-delivery mode.
        props.put("enable.idempotence", "false" );

        setSecurityProperties( props );

        return new KafkaProducer<>( props );
    }

    /**
     * Produces settings.getMessageCount() generated records, building each record from the
     * template with a chosen partition, serializing key and value by type and sending without
     * waiting. Futures are awaited in batches of GENERATED_MESSAGE_BATCH_SIZE, which updates
     * counts and offsets and checks the listener for cancellation; the rate limiter runs after
     * each send. Elapsed time is recorded even on failure.
     */
    public GenerateDataResults generateMessages( Topic topic, GenerateDataSettings settings,
            ProgressListener listener ) throws Exception {
        long startTime = System.currentTimeMillis();
        TemplateEvaluator evaluator = new TemplateEvaluator();
        PartitionSelector partitionSelector = new PartitionSelector();
        List<Future<RecordMetadata>> futures = new ArrayList<>();
        List<Integer> futurePartitionIds = new ArrayList<>();
        KafkaProducer<byte[], byte[]> producer = null;
        GenerateDataResults results = new GenerateDataResults();
        GenerateDataRateLimiter rateLimiter = new GenerateDataRateLimiter();

        try {
            LOG.info( "Generating messages [{}] to server {}, topic {}, count={}", AppInfoParser.getVersion(),
                    serverConnection.getHost(), topic.getName(), settings.getMessageCount() );
            producer = getProducer( null );

            // An initial progress step of 0 lets the listener cancel before anything is sent, in
            // which case the empty results are returned.
            if ( listener != null && listener.stepCompleted(
                    I18NHelper.getUIString( "generatedatadialog_progress_generated", 0, settings.getMessageCount() ) ) ) {
                return results;
            }

            for ( long sequence = 1; sequence <= settings.getMessageCount(); sequence++ ) {
                GeneratedRecord record = evaluator.createRecord( settings, sequence,
                        partitionSelector.getPartitionId( topic, settings, sequence ) );
                // When a starting timestamp is set, each record's timestamp advances by the real
                // time elapsed since generation began; otherwise null leaves the timestamp to the
                // producer.
                Long timestamp = settings.getStartingTimestamp() == null ? null : settings.getStartingTimestamp() +
                        ( System.currentTimeMillis() - startTime );
                byte[] key = serializeGeneratedPayload( topic, settings.getKeyType(), true, record.getKey() );
                byte[] value = serializeGeneratedPayload( topic, settings.getValueType(), false, record.getValue() );
                results.incrementMessagesAttempted();
                results.incrementPartitionMessagesAttempted( record.getPartitionId() );
                futures.add( producer.send( new ProducerRecord<>( topic.getName(), record.getPartitionId(),
                        timestamp, key, value, record.getHeaders() ) ) );
                futurePartitionIds.add( record.getPartitionId() );

                // Resolving only after the batch fills bounds the number of unresolved futures; a
                // true result means the listener asked to cancel, which stops generation after
                // this batch.
                if ( futures.size() >= GENERATED_MESSAGE_BATCH_SIZE &&
                        resolveGeneratedFutures( settings, listener, futures, futurePartitionIds, results ) ) {
                    break;
                }
                rateLimiter.throttle( settings, sequence );
            }

            // Resolves whatever is left from the last partial batch before flushing.
            resolveGeneratedFutures( settings, listener, futures, futurePartitionIds, results );
            producer.flush();
        }
        finally {
            if ( producer != null ) {
                producer.close();
            }
            results.setTimeTaken( System.currentTimeMillis() - startTime );
        }
        return results;
    }

    /**
     * Only the three schema types are converted; any other type, or a null value, is sent as the
     * raw generated bytes.
     */
    private byte[] serializeGeneratedPayload( Topic topic, GenerateDataType type, boolean key, byte[] value )
            throws Exception {
        if ( value == null || type == null ) {
            return value;
        }

        if ( GenerateDataType.AVRO.equals( type ) ) {
            return serializeGeneratedAvro( topic, key, value );
        }

        if ( GenerateDataType.PROTOBUF.equals( type ) ) {
            return serializeGeneratedProtobuf( topic, key, value );
        }

        if ( GenerateDataType.JSON_SCHEMA.equals( type ) ) {
            return serializeGeneratedJsonSchema( topic, key, value );
        }

        return value;
    }

    /**
     * Serializes JSON text as Avro. A local schema bound to the key or value side with subject
     * type AVRO takes priority; otherwise the latest registry schema for the topic's subject is
     * used, with its references resolved. The output is the registry header followed by the Avro
     * binary encoding.
     */
    private byte[] serializeGeneratedAvro( Topic topic, boolean key, byte[] value ) throws Exception {
        LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings().getSchema(
                key ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding() );
        // A bound local schema of another type is ignored here, so the registry path is taken
        // instead.
        if ( localSchema != null && "AVRO".equals( localSchema.getSubject().getSubjectType() ) ) {
            return LocalSchemaCodec.serialize( localSchema, value );
        }

        String subject = schemaSubject( topic, key );
        SchemaMetadata metadata = serverConnection.getSchemaRegistryClient().getLatestSchemaMetadata( subject );
        AvroSchema schema = new AvroSchema( metadata.getSchema(), metadata.getReferences(),
                resolveSchemaReferences( serverConnection.getSchemaRegistryClient(), metadata.getReferences() ),
                metadata.getVersion() );

        JsonNode json = JSON_MAPPER.readTree( new String( value, StandardCharsets.UTF_8 ) );
        Object avroValue = schema.fromJson( json );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DatumWriter<Object> writer = new GenericDatumWriter<>( schema.rawSchema() );

        writeConfluentHeader( out, metadata.getId() );
        // The direct encoder writes straight to the stream; the flush below pushes any remaining
        // bytes before the array is taken.
        BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder( out, null );
        writer.write( avroValue, encoder );
        encoder.flush();

        return out.toByteArray();
    }

    /**
     * Serializes JSON text as Protobuf against a local PROTOBUF schema when bound, otherwise the
     * latest registry schema. The output is the registry header, then the message indexes locating
     * the chosen message type within the schema, then the message bytes.
     */
    private byte[] serializeGeneratedProtobuf( Topic topic, boolean key, byte[] value ) throws Exception {
        LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings().getSchema(
                key ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding() );
        if ( localSchema != null && "PROTOBUF".equals( localSchema.getSubject().getSubjectType() ) ) {
            return LocalSchemaCodec.serialize( localSchema, value );
        }

        String subject = schemaSubject( topic, key );
        SchemaMetadata metadata = serverConnection.getSchemaRegistryClient().getLatestSchemaMetadata( subject );
        ProtobufSchema schema = new ProtobufSchema( metadata.getSchema(), metadata.getReferences(),
                resolveSchemaReferences( serverConnection.getSchemaRegistryClient(), metadata.getReferences() ),
                metadata.getVersion(), null );

        JsonNode json = JSON_MAPPER.readTree( new String( value, StandardCharsets.UTF_8 ) );
        Message message = protobufMessageFromJson( schema, json );
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeConfluentHeader( out, metadata.getId() );
        // The indexes are computed from the full name of the message type actually chosen for this
        // JSON, so readers can find the same type in the schema.
        out.write( schema.toMessageIndexes( message.getDescriptorForType().getFullName() ).toByteArray() );
        out.write( message.toByteArray() );

        return out.toByteArray();
    }

    /**
     * Validates JSON text against a local JSON schema when bound, otherwise the latest registry
     * schema, and writes the registry header followed by the JSON. Validation failures are
     * rethrown with a message listing every violation.
     */
    private byte[] serializeGeneratedJsonSchema( Topic topic, boolean key, byte[] value ) throws Exception {
        LocalSchema localSchema = Environment.getEnv().getLocalSchemaSettings().getSchema(
                key ? topic.getKeySchemaBinding() : topic.getValueSchemaBinding() );
        if ( localSchema != null && "JSON".equals( localSchema.getSubject().getSubjectType() ) ) {
            return LocalSchemaCodec.serialize( localSchema, value );
        }

        String subject = schemaSubject( topic, key );
        SchemaMetadata metadata = serverConnection.getSchemaRegistryClient().getLatestSchemaMetadata( subject );
        JsonSchema schema = new JsonSchema( metadata.getSchema(), metadata.getReferences(),
                resolveSchemaReferences( serverConnection.getSchemaRegistryClient(), metadata.getReferences() ),
                metadata.getVersion() );

        JsonNode json = JSON_MAPPER.readTree( new String( value, StandardCharsets.UTF_8 ) );
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            schema.validate( json );
        }
        catch ( ValidationException ex ) {
            throw new Exception( formatJsonSchemaValidationException( ex ), ex );
        }
        writeConfluentHeader( out, metadata.getId() );
        // The parsed tree is written back out rather than the original text, so formatting such as
        // spacing in the input is not preserved.
        out.write( JSON_MAPPER.writeValueAsBytes( json ) );

        return out.toByteArray();
    }

    /**
     * Starts with the top-level message and adds each other distinct message on its own line
     * prefixed with "- ". Example: top "2 errors" with details "a" and "b" gives "2 errors", "-
     * a", "- b" on three lines; nulls and repeats of the top message are skipped.
     */
    private static String formatJsonSchemaValidationException( ValidationException ex ) {
        StringBuilder ret = new StringBuilder( ex.getMessage() );
        List<String> messages = ex.getAllMessages();

        for ( String message : messages ) {
            if ( message == null || message.equals( ex.getMessage() ) ) {
                continue;
            }
            ret.append( System.lineSeparator() ).append( "- " ).append( message );
        }

        return ret.toString();
    }

    /**
     * Picks a message type for the JSON and parses it with the Protobuf JSON format rules into a
     * DynamicMessage; JSON fields unknown to the chosen type make the parse fail.
     */
    static Message protobufMessageFromJson( ProtobufSchema schema, JsonNode json ) throws IOException {
        DynamicMessage.Builder builder = DynamicMessage.newBuilder(
                resolveProtobufDescriptor( schema, json ) );
        JsonFormat.parser().merge( json.toString(), builder );
        return builder.build();
    }

    /**
     * Chooses a message type in this order: the first top-level message whose fields cover every
     * JSON key, then the schema's default descriptor, then the first top-level message. Example:
     * {"id":1} with top-level messages A(id, name) and B(code) picks A. An empty JSON object
     * matches the first top-level message; with no message types an IOException is thrown.
     */
    private static Descriptors.Descriptor resolveProtobufDescriptor( ProtobufSchema schema, JsonNode json )
            throws IOException {
        List<Descriptors.Descriptor> topLevelDescriptors = protobufTopLevelDescriptors( schema );

        if ( json != null && json.isObject() ) {
            for ( Descriptors.Descriptor descriptor : topLevelDescriptors ) {
                if ( protobufDescriptorMatchesJson( descriptor, json ) ) {
                    return descriptor;
                }
            }
        }

        Descriptors.Descriptor descriptor = schema.toDescriptor();
        if ( descriptor != null ) {
            return descriptor;
        }

        if ( !topLevelDescriptors.isEmpty() ) {
            return topLevelDescriptors.get( 0 );
        }

        throw new IOException( I18NHelper.getUIString( "schemagenerator_no_protobuf_message", schema.name(),
                I18NHelper.getUIString( "commonui_none" ) ) );
    }

    /**
     * Collects descriptors for top-level message types only, qualifying each name with the package
     * when there is one; e.g. package "p" and message "M" look up "p.M". Enums and nested messages
     * are not included.
     */
    private static List<Descriptors.Descriptor> protobufTopLevelDescriptors( ProtobufSchema schema ) {
        List<Descriptors.Descriptor> ret = new ArrayList<>();
        String packageName = schema.rawSchema().getPackageName();
        String prefix = StringUtils.allWhitespace( packageName ) ? "" : packageName + ".";

        for ( TypeElement type : schema.rawSchema().getTypes() ) {
            if ( !( type instanceof MessageElement ) ) {
                continue;
            }

            Descriptors.Descriptor descriptor = schema.toDescriptor( prefix + type.getName() );
            if ( descriptor != null ) {
                ret.add( descriptor );
            }
        }

        return ret;
    }

    /**
     * True when every JSON key is either the field's JSON name or its declared name, so both
     * "user_id" and "userId" are accepted for a field declared user_id.
     */
    private static boolean protobufDescriptorMatchesJson( Descriptors.Descriptor descriptor, JsonNode json ) {
        Set<String> fieldNames = new HashSet<>();

        for ( Descriptors.FieldDescriptor field : descriptor.getFields() ) {
            fieldNames.add( field.getJsonName() );
            fieldNames.add( field.getName() );
        }

        Iterator<String> iter = json.fieldNames();
        while ( iter.hasNext() ) {
            if ( !fieldNames.contains( iter.next() ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Registry subjects follow the topic-key and topic-value naming; topic "orders" uses
     * "orders-key" or "orders-value".
     */
    private String schemaSubject( Topic topic, boolean key ) {
        return topic.getName() + ( key ? "-key" : "-value" );
    }

    /**
     * Writes a zero byte followed by the schema id as four big-endian bytes. Example: id 258 gives
     * 00 00 00 01 02.
     */
    private void writeConfluentHeader( ByteArrayOutputStream out, int schemaId ) {
        out.write( 0 );
        out.write( ( schemaId >>> 24 ) & 0xff );
        out.write( ( schemaId >>> 16 ) & 0xff );
        out.write( ( schemaId >>> 8 ) & 0xff );
        out.write( schemaId & 0xff );
    }

    /**
     * Returns a map from reference name to schema text, including references of references.
     */
    public static Map<String,String> resolveSchemaReferences( SchemaRegistryClient client,
            List<SchemaReference> references ) throws Exception {
        Map<String,String> ret = new HashMap<>();
        resolveSchemaReferences( client, references, ret );
        return ret;
    }

    /**
     * Fetches each reference's schema at its subject and version, records it by name and then
     * recurses into its own references. Names already in the map are skipped, so a schema
     * referenced twice is fetched once and a reference cycle stops once its names are recorded.
     */
    private static void resolveSchemaReferences( SchemaRegistryClient client, List<SchemaReference> references,
            Map<String,String> resolved ) throws Exception {
        if ( references == null ) {
            return;
        }

        for ( SchemaReference reference : references ) {
            if ( resolved.containsKey( reference.getName() ) ) {
                continue;
            }

            SchemaMetadata metadata = client.getSchemaMetadata( reference.getSubject(), reference.getVersion() );
            resolved.put( reference.getName(), metadata.getSchema() );
            resolveSchemaReferences( client, metadata.getReferences(), resolved );
        }
    }

    /**
     * Awaits each outstanding send in order, updating produced counts and offsets per actual
     * partition, and counts failures, rethrowing on the first when stop-on-first-error is set.
     * After each future the listener is told the progress and may cancel; then the pending lists
     * are cleared, so any futures after a cancel are dropped without being counted. Returns true
     * when cancelled.
     */
    private boolean resolveGeneratedFutures( GenerateDataSettings settings, ProgressListener listener,
            List<Future<RecordMetadata>> futures, List<Integer> futurePartitionIds,
            GenerateDataResults results ) throws Exception {
        boolean cancel = false;

        for ( int i = 0; i < futures.size(); i++ ) {
            Future<RecordMetadata> future = futures.get( i );
            Integer requestedPartitionId = futurePartitionIds.get( i );

            try {
                RecordMetadata metadata = future.get();
                Integer producedPartitionId = metadata.partition();

                // When no partition was requested, the attempt is credited here to the partition
                // the producer actually chose, which is only known once the send completes.
                if ( requestedPartitionId == null ) {
                    results.incrementPartitionMessagesAttempted( producedPartitionId );
                }
                results.incrementMessagesProduced( producedPartitionId );
                results.addOffset( producedPartitionId, metadata.offset() );
            }
            catch ( Exception ex ) {
                results.incrementFailures();
                if ( settings.isStopOnFirstError() ) {
                    throw ex;
                }
            }

            // The step total is the message count capped to int range by getGenerateProgressSteps.
            if ( listener != null && listener.stepCompleted( getGenerateProgressSteps( settings ),
                    I18NHelper.getUIString( "generatedatadialog_progress_generated",
                            results.getMessagesProduced(), settings.getMessageCount() ) ) ) {
                cancel = true;
                break;
            }
        }

        // Clearing lets the caller reuse the same lists for the next batch.
        futures.clear();
        futurePartitionIds.clear();
        return cancel;
    }

    /**
     * Caps the count for int-based progress; e.g. 5,000,000,000 messages report Integer.MAX_VALUE
     * steps.
     */
    private int getGenerateProgressSteps( GenerateDataSettings settings ) {
        return (int)Math.min( Integer.MAX_VALUE, settings.getMessageCount() );
    }

    /**
     * For each store with a non-blank location, checks that the file exists and detects its type
     * with the matching password, throwing IllegalArgumentException with a localized message when
     * either fails. Passwords are added independently of the locations.
     */
    private static void setSSLProperties( Properties props, ServerConnection serverConnection ) {
        final String trustStoreLocation = serverConnection.getTrustStoreLocation();
        final String keyStoreLocation = serverConnection.getKeyStoreLocation();

        if ( !StringUtils.allWhitespace( trustStoreLocation ) ) {
            if ( !FileUtils.fileExists( trustStoreLocation ) ) {
                throw new IllegalArgumentException(
                        I18NHelper.getUIString("messagepanel_filedoesnotexist_name", trustStoreLocation ));
            }
            String trustStoreType = FileUtils.detectStoreType( trustStoreLocation,
                    serverConnection.getTrustStorePassword(), "Kafka truststore" );
            if ( trustStoreType == null ) {
                throw new IllegalArgumentException( I18NHelper.getUIString( "registrymapper_unsupported_keystore_type",
                        "Kafka truststore", trustStoreLocation ) );
            }

            props.put("ssl.truststore.type", trustStoreType );
            props.put("ssl.truststore.location", serverConnection.getTrustStoreLocation());
            LOG.info( "Kafka truststore configured. type={}, file={}", trustStoreType, trustStoreLocation );
        }
        if ( ! StringUtils.allWhitespace(serverConnection.getTrustStorePassword())) {
            props.put("ssl.truststore.password", serverConnection.getTrustStorePassword());
        }
        if ( !StringUtils.allWhitespace( keyStoreLocation ) ) {
            if ( !FileUtils.fileExists( keyStoreLocation ) ) {
                throw new IllegalArgumentException(
                        I18NHelper.getUIString( "messagepanel_filedoesnotexist_name", keyStoreLocation ) );
            }
            String keyStoreType = FileUtils.detectStoreType( keyStoreLocation,
                    serverConnection.getKeyStorePassword(), "Kafka keystore" );
            if ( keyStoreType == null ) {
                throw new IllegalArgumentException( I18NHelper.getUIString( "registrymapper_unsupported_keystore_type",
                        "Kafka keystore", keyStoreLocation ) );
            }

            props.put("ssl.keystore.type", keyStoreType );
            props.put("ssl.keystore.location", serverConnection.getKeyStoreLocation());
            LOG.info( "Kafka keystore configured. type={}, file={}", keyStoreType, keyStoreLocation );
        }
        if ( ! StringUtils.allWhitespace(serverConnection.getKeyStorePassword())) {
            props.put("ssl.keystore.password", serverConnection.getKeyStorePassword());
        }
        if ( ! StringUtils.allWhitespace(serverConnection.getKeyStorePrivatekey())) {
          props.put("ssl.key.password", serverConnection.getKeyStorePrivatekey());
        }
        // An empty identification algorithm turns off the client's check that the broker
        // certificate matches its host name.
        if ( ! serverConnection.getValidateSslEndpointHostname() ) {
          props.put( "ssl.endpoint.identification.algorithm", "" );
        }
    }

    /**
     * Consumer without a named group; setSecurityProperties then supplies the default group id.
     */
    protected KafkaConsumer<byte[], byte[]> getNewConsumer() throws Exception {
        return getNewConsumer( null );
    }

    /**
     * Uses the server connection's broker list and connects to the first broker in it, throwing
     * when the list is null or empty.
     */
    protected KafkaConsumer<byte[], byte[]> getNewConsumer( String groupId ) throws Exception {

        List<Broker> brokers = serverConnection.getBrokers( false );

        if ( null != brokers && !brokers.isEmpty() ) {
            Broker broker = brokers.get( 0 );
            return getNewConsumer( broker, groupId );
        }

        throw new Exception( "Unable to find any brokers" );
    }

    /**
     * Builds a byte-array consumer for the broker with the optional group id set before security
     * settings, so the default group id does not replace it. Construction failures are logged and
     * rethrown with the broker id.
     */
    protected KafkaConsumer<byte[], byte[]> getNewConsumer( Broker broker, String groupId ) throws Exception {
        int fetchBufferSize = getMaxMessageSize();
        Properties props = getProperties( broker );

        if ( null != groupId ) {
            props.put("group.id", groupId);
        }

        props.put("max.partition.fetch.bytes", fetchBufferSize);
        // Auto-commit is off, so reading records never moves a group's committed offsets; offsets
        // change only through explicit commitSync calls.
        props.put("enable.auto.commit", "false");
        props.put("session.timeout.ms", "30000");
        props.put("key.deserializer", ByteArrayDeserializer.class );
        props.put("value.deserializer", ByteArrayDeserializer.class );
        // Uncommitted transactional records are returned too, so views show everything written to
        // the partition.
        props.put("isolation.level", IsolationLevel.READ_UNCOMMITTED.toString().toLowerCase(Locale.ROOT) );

        setSecurityProperties(props);

        try {
            return new KafkaConsumer<>( props );
        }
        catch ( Exception ex ) {
            LOG.error("Error building consumer", ex);
            throw new Exception( "Unable to connect to broker " + broker.getId() );
        }
    }

    /**
     * Setting read in milliseconds; used as the idle limit for reads and as the poll time when
     * reading a single record's timestamp.
     */
    protected long getBrokerReadTimeoutMs() {
        return settings.getIntSetting("broker_read_timeout");
    }

    /**
     * Loads up to maxRows records of one partition into the loader, starting at an offset chosen
     * by calculateOffset, or delegates to getNewDataRows for NEW. Rows are delivered in pages and
     * the loader is always completed, with the error attached instead of thrown when something
     * fails. The consumer is connected to the partition leader and closed in the finally block.
     */
    protected void getDataRows( Partition partition, DynamicDataLoader loader,
                                DataLoadingOptions dataLoadingOptions ) {
        int partitionId = partition.getId().intValue();
        int totalRows = 0;
        long beginOffset = 0;
        long totalBytes = 0;
        int clientNotifyInterval = loader.getNotifyInterval();
        String topic = partition.getTopic().getName();
        long maxRows = dataLoadingOptions.getMaxRows();
        long lastUpdateTime = System.currentTimeMillis();
        long startTime = lastUpdateTime;
        List<DataRow> data = new ArrayList<>();
        KafkaConsumer<byte[], byte[]> consumer = null;

        try {
            boolean timedOut = false;
            String servers = partition.getLeader().getSecurityTypeConnectString();
            List<TopicPartition> topicPartitions = new ArrayList<>();
            OffsetInfo offsetInfo = partition.getOffsetInfo( true );

            consumer = getNewConsumer( partition.getLeader(), null );

            // NEW reads from the end onward and follows different stop rules, so it has its own
            // loop.
            if ( OffsetRequestType.NEW.equals(dataLoadingOptions.getOffsetRequestType() ) ) {
                getNewDataRows( partition, loader, dataLoadingOptions, consumer, offsetInfo, startTime, lastUpdateTime,
                        totalBytes, data );
                return;
            }

            beginOffset = calculateOffset( partition, dataLoadingOptions, offsetInfo, consumer );

            // A start past the end offset cannot return rows, so it is reported as an error
            // through the loader.
            if ( beginOffset > offsetInfo.getLast() ) {
                throw new Exception( "Start offset after end offset" );
            }

            // An empty partition skips reading and completes with no rows.
            if ( !offsetInfo.isEmpty() ) {
                boolean moreFetches = true;
                long lastReadOffset = -1;
                long timeoutMs = getBrokerReadTimeoutMs();
                long lastReadTime = System.currentTimeMillis();

                LOG.info("Start reading [{}] from server {}, topic {}, partition {}, max rows={} begin={}, info={}",
                        AppInfoParser.getVersion(), servers, topic, partitionId, maxRows, beginOffset, offsetInfo);
                topicPartitions.add( new TopicPartition( topic, partitionId ) );

                consumer.assign( topicPartitions );
                // Seeking sets the read position explicitly, since the consumer has no group
                // offset to start from.
                consumer.seek( topicPartitions.get( 0 ), beginOffset );

                // Always poll at least once, then continue while more rows are wanted.
                while ( moreFetches ) {
                    ConsumerRecords<byte[], byte[]> records = consumer.poll( Duration.ofMillis( 100 ) );

                    for ( ConsumerRecord<byte[], byte[]> record : records ) {
                        lastReadOffset = record.offset();
                        lastReadTime = System.currentTimeMillis();
                        // Records before the begin offset are skipped, and once maxRows rows are
                        // taken later records in the batch are ignored.
                        if ( lastReadOffset >= beginOffset && totalRows < maxRows ) {
                            byte[] keyBytes = record.key();
                            byte[] messageBytes = record.value();
                            long timestamp = record.timestamp();
                            KeyWrapper key;

                            if (null != keyBytes) {
                                key = new KeyWrapper(keyBytes);
                            } else {
                                key = new KeyWrapper(null);
                            }
                            data.add(new DataRow(partition, lastReadOffset, key, new MessageWrapper(messageBytes),
                                    timestamp, record.headers()));

                            if (null != messageBytes) {
                                totalBytes += messageBytes.length;
                            }

                            totalRows++;

                            long timediff = System.currentTimeMillis() - lastUpdateTime;

                            // Send a page worth of messages back to the caller to display.
                            if (totalRows == 1 || ( totalRows % clientNotifyInterval == 0 ) ||
                                    timediff > 2000) {
                                // A page is sent on the first row, on every clientNotifyInterval
                                // rows, or when more than 2 seconds passed since the last page.
                                // Example: interval 50 sends after rows 1, 50, 100 and so on,
                                // unless the time rule fires earlier.
                                loader.addData( data, new DynamicDataLoaderStats(totalRows,
                                        System.currentTimeMillis() - startTime, null, totalBytes ) );
                                data.clear();
                                lastUpdateTime = System.currentTimeMillis();
                            }
                        }
                    }

                    // The idle clock restarts only when records arrive, so the read ends after
                    // timeoutMs without any records.
                    if ( System.currentTimeMillis() - lastReadTime > timeoutMs ) {
                        timedOut = true;
                    }

                    // Stops when enough rows were read, the loader was stopped, the last offset
                    // read reaches the end, or the read timed out. Example: last offset 1000 stops
                    // once offset 999 is read, since 999 + 1 < 1000 is false.
                    moreFetches = totalRows < maxRows && !loader.wasStopped() &&
                            lastReadOffset + 1 < offsetInfo.getLast() && !timedOut;
                }
            }

            LOG.info("Done reading from topic {}, partition {}, total rows={}, stopped={}, timedOut={}",
                    topic, partitionId, totalRows, loader.wasStopped(), timedOut );

            // Completes with the rows not yet delivered in a page, together with the final totals.
            loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime,
                    null, totalBytes ) );
        }
        catch ( Throwable e ) {
            LOG.error("Error loading messages from topic {}, partition={}, starting offset={}", topic, partition,
                    beginOffset, e);
            // The error is reported through the loader with the rows gathered so far, not thrown,
            // so the caller sees partial data and the cause.
            loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime,
                    e, totalBytes ) );
        }
        finally {
            if ( null != consumer ) {
                consumer.close();
            }
        }
    }

    /**
     * Reads only records that arrive after the call: it seeks to the partition's end offset and
     * polls until maxRows records arrive or the loader is stopped. There is no idle timeout, so
     * the read continues until one of those happens. The caller's data list and counters are
     * continued from their passed values, and the caller closes the consumer.
     */
    private void getNewDataRows( Partition partition, DynamicDataLoader loader,
                                 DataLoadingOptions dataLoadingOptions, KafkaConsumer<byte[], byte[]> consumer,
                                 OffsetInfo offsetInfo, long startTime, long lastUpdateTime, long totalBytes,
                                 List<DataRow> data ) {
        int partitionId = partition.getId().intValue();
        int totalRows = 0;
        int clientNotifyInterval = loader.getNotifyInterval();
        String topic = partition.getTopic().getName();
        long maxRows = dataLoadingOptions.getMaxRows();
        List<TopicPartition> topicPartitions = new ArrayList<>();

        try {
            TopicPartition topicPartition = new TopicPartition( topic, partitionId );

            LOG.info("Start reading new messages [{}] from topic {}, partition {}, max rows={}, info={}",
                    AppInfoParser.getVersion(), topic, partitionId, maxRows, offsetInfo );

            topicPartitions.add( topicPartition );
            consumer.assign( topicPartitions );

            // Seek to the newest offset so only messages that arrive after this point will be received.
            consumer.seek( topicPartition, offsetInfo.getLast() );

            while ( totalRows < maxRows && !loader.wasStopped() ) {
                ConsumerRecords<byte[], byte[]> records = consumer.poll( Duration.ofMillis( 100 ) );

                for ( ConsumerRecord<byte[], byte[]> record : records ) {
                    // Stops mid-batch once the row limit is reached, so a large poll result does
                    // not overshoot maxRows.
                    if ( totalRows >= maxRows ) {
                        break;
                    }

                    byte[] keyBytes = record.key();
                    byte[] messageBytes = record.value();
                    long timestamp = record.timestamp();
                    KeyWrapper key;

                    if ( null != keyBytes ) {
                        key = new KeyWrapper( keyBytes );
                    }
                    else {
                        key = new KeyWrapper( null );
                    }

                    data.add( new DataRow( partition, record.offset(), key, new MessageWrapper( messageBytes ),
                            timestamp, record.headers() ) );

                    if ( null != messageBytes ) {
                        totalBytes += messageBytes.length;
                    }

                    totalRows++;

                    long timediff = System.currentTimeMillis() - lastUpdateTime;

                    // Send a page worth of messages back to the caller to display.
                    if ( totalRows == 1 || ( totalRows % clientNotifyInterval == 0 ) ||
                            timediff > 2000 ) {
                        // Pages use the same rules as getDataRows: the first row, every
                        // clientNotifyInterval rows, or more than 2 seconds since the last page.
                        loader.addData( data, new DynamicDataLoaderStats( totalRows,
                                System.currentTimeMillis() - startTime, null, totalBytes ) );
                        data.clear();
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            }

            LOG.info("Done reading new messages from topic {}, partition {}, total rows={}, stopped={}",
                    topic, partitionId, totalRows, loader.wasStopped() );
            // The rows still held in data are delivered with the completion.
            loader.setComplete( data, new DynamicDataLoaderStats( totalRows, System.currentTimeMillis() - startTime,
                    null, totalBytes ) );
        }
        catch ( Throwable e ) {
            LOG.error("Error loading new messages from topic {}, partition={}", topic, partition, e);
            // Errors are reported to the loader with the rows gathered so far and are not
            // rethrown.
            loader.setComplete( data, new DynamicDataLoaderStats( totalRows, System.currentTimeMillis() - startTime,
                    e, totalBytes ) );
        }
    }
}
