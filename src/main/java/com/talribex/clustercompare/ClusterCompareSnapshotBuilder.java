/*
 * Builds a flat snapshot of one connected cluster's state so that two sides can be compared entry
 * by entry. build walks the enabled object categories in a fixed order. Each add method lists
 * objects from the connection, keeps those that pass selected(), and puts one entry per compared
 * attribute into the snapshot. Each entry sits under a path made of the category name, the object
 * key and attribute names joined by DELIM. Every entry carries a localized label and a string
 * value, and many values are counts, flags or a localized "yes" marker rather than raw data.
 * Cancellation is polled through the listener before each object and inner item, and a cancel
 * aborts the build by throwing a localized exception.
 */
package com.talribex.clustercompare;

import com.talribex.common.AsyncWorkDialog;
import com.talribex.common.I18NHelper;
import com.talribex.common.ProgressListener;
import com.talribex.common.StringUtils;
import com.talribex.model.AclBindingWrapper;
import com.talribex.model.Broker;
import com.talribex.model.BrokerProperty;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerOffset;
import com.talribex.model.MetadataQuorum;
import com.talribex.model.MetadataQuorumReplica;
import com.talribex.model.Partition;
import com.talribex.model.Quota;
import com.talribex.model.Replica;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.ShareGroupOffset;
import com.talribex.model.StreamsGroup;
import com.talribex.model.StreamsGroupOffset;
import com.talribex.model.Topic;
import com.talribex.model.TopicProperty;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Builds selected-object snapshots from connected Kafka clusters.
 */
public class ClusterCompareSnapshotBuilder {

    /**
     * Separator placed between path segments by both path() overloads; it is the Unicode
     * unit-separator control character, so names containing '/' or other printable characters do
     * not split into extra segments.
     */
    private static final String DELIM = "\u001F";

    /**
     * Returns a new snapshot for one side; sideName only feeds the progress text. selectedNames
     * must itself be non-null, but a category with no entry yields null, and selected() then
     * accepts every object of that category. dynamicFilterExpressions may be null. The ACL and
     * quota steps take no options, so they always record their full attribute sets. An exception
     * from any category stops the whole build, except that the quorum step records its own failure
     * as unavailability.
     */
    public ClusterCompareSnapshot build(ServerConnection connection,
                                        Map<ClusterCompareObjectType, Collection<String>> selectedNames,
                                        Map<ClusterCompareObjectType, String> dynamicFilterExpressions,
                                        ClusterCompareOptions options,
                                        ProgressListener listener,
                                        String sideName) throws Exception
    {
        ClusterCompareSnapshot ret = new ClusterCompareSnapshot();
        // Polled once up front, so a cancellation made before any loading throws immediately.
        checkCancelled(listener);

        if (options.compareTopics)
        {
            // Each category runs only when its option flag is set, and progress() may itself abort
            // before that category's objects are requested.
            progress(listener, sideName, ClusterCompareObjectType.TOPIC);
            addTopics(ret, connection, selectedNames.get(ClusterCompareObjectType.TOPIC),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.TOPIC), options, listener);
        }
        if (options.compareConsumers)
        {
            progress(listener, sideName, ClusterCompareObjectType.CONSUMER);
            addConsumers(ret, connection, selectedNames.get(ClusterCompareObjectType.CONSUMER),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.CONSUMER), options, listener);
        }
        if (options.compareShareGroups)
        {
            progress(listener, sideName, ClusterCompareObjectType.SHARE_GROUP);
            addShareGroups(ret, connection, selectedNames.get(ClusterCompareObjectType.SHARE_GROUP),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.SHARE_GROUP), options, listener);
        }
        if (options.compareStreamsGroups)
        {
            progress(listener, sideName, ClusterCompareObjectType.STREAMS_GROUP);
            addStreamsGroups(ret, connection, selectedNames.get(ClusterCompareObjectType.STREAMS_GROUP),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.STREAMS_GROUP), options, listener);
        }
        if (options.compareBrokers)
        {
            progress(listener, sideName, ClusterCompareObjectType.BROKER);
            addBrokers(ret, connection, selectedNames.get(ClusterCompareObjectType.BROKER),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.BROKER), options, listener);
        }
        if (options.compareAcls)
        {
            progress(listener, sideName, ClusterCompareObjectType.ACL);
            addAcls(ret, connection, selectedNames.get(ClusterCompareObjectType.ACL),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.ACL), listener);
        }
        if (options.compareQuotas)
        {
            progress(listener, sideName, ClusterCompareObjectType.QUOTA);
            addQuotas(ret, connection, selectedNames.get(ClusterCompareObjectType.QUOTA),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.QUOTA), listener);
        }
        if (options.compareQuorum)
        {
            progress(listener, sideName, ClusterCompareObjectType.QUORUM);
            addQuorum(ret, connection, selectedNames.get(ClusterCompareObjectType.QUORUM),
                    dynamicFilter(dynamicFilterExpressions, ClusterCompareObjectType.QUORUM), options, listener);
        }

        return ret;
    }

    /**
     * Turns the category's expression into a regex for selected(). With no map the empty
     * expression is checked, and a pattern is compiled only when StringUtils reports the
     * expression is not all whitespace. A malformed expression makes Pattern.compile throw
     * PatternSyntaxException, which aborts build().
     */
    private Pattern dynamicFilter(Map<ClusterCompareObjectType, String> dynamicFilterExpressions,
                                  ClusterCompareObjectType type)
    {
        String expression = dynamicFilterExpressions == null ? "" : dynamicFilterExpressions.get(type);
        return StringUtils.allWhitespace(expression) ? null : Pattern.compile(expression);
    }

    /**
     * Checks cancellation first, then reports a localized progress message built from the side
     * name and the category title; a true return from stepCompleted is treated as a cancel request
     * and raises the localized cancellation exception.
     */
    private void progress(ProgressListener listener, String sideName, ClusterCompareObjectType type) throws Exception
    {
        checkCancelled(listener);
        if (listener != null
         && listener.stepCompleted(I18NHelper.getUIString(
                 "clusterconfig_progress_loading", sideName, type.getCategoryTitle())))
            throw I18NHelper.createException("commonui_operation_cancelled");
    }

    /**
     * Handles two cancellation signals: an AsyncWorkDialog is asked directly through wasCancelled,
     * while any other listener gets stepCompleted with a null message, and a true return counts as
     * cancel. A null listener never cancels.
     */
    private void checkCancelled(ProgressListener listener) throws Exception
    {
        if (listener instanceof AsyncWorkDialog)
        {
            if (((AsyncWorkDialog) listener).wasCancelled())
                throw I18NHelper.createException("commonui_operation_cancelled");
        }
        else if (listener != null && listener.stepCompleted((String) null))
        {
            throw I18NHelper.createException("commonui_operation_cancelled");
        }
    }

    /**
     * Records a topic's existence and, depending on the options, its partition count, replication
     * factor, non-excluded configs and each partition's in-sync replica count. Topics that fail
     * selected() are skipped before any partition or config data is requested for them.
     */
    private void addTopics(ClusterCompareSnapshot snapshot, ServerConnection connection,
                           Collection<String> selectedNames, Pattern dynamicFilter,
                           ClusterCompareOptions options, ProgressListener listener) throws Exception
    {
        for (Topic topic : connection.getTopics(true))
        {
            checkCancelled(listener);

            if (!selected(selectedNames, dynamicFilter, topic.getName()))
                continue;

            // Example: topic orders gives the base TOPIC and orders joined by DELIM, so its
            // partition count lands at that base plus DELIM and "partitions".
            String base = path(ClusterCompareObjectType.TOPIC, topic.getName());
            // Fetched once and reused for the count, the replication factor and the ISR loop.
            List<Partition> partitions = topic.getPartitions(true);
            // The exists entry is written for every selected topic regardless of options, so a
            // topic present on only one side still appears when all attribute options are off.
            snapshot.put(ClusterCompareObjectType.TOPIC, path(base, "exists"),
                I18NHelper.getUIString("clusterconfig_label_exists", topic.getName()),
                I18NHelper.getUIString("commonui_yes"));

            if (options.compareTopicPartitions)
            {
                snapshot.put(ClusterCompareObjectType.TOPIC, path(base, "partitions"),
                    I18NHelper.getUIString("clusterconfig_label_partition_count", topic.getName()),
                    String.valueOf(partitions.size()));
            }

            if (options.compareTopicReplicationFactor)
            {
                snapshot.put(ClusterCompareObjectType.TOPIC, path(base, "replicationFactor"),
                    I18NHelper.getUIString("clusterconfig_label_replication_factor", topic.getName()),
                    String.valueOf(replicationFactor(partitions)));
            }

            if (options.compareTopicConfigs)
            {
                // The exclusion set is rebuilt for each topic from the same option string;
                // excluded names produce no entry at all, so they can never show a difference.
                Set<String> excludedConfigs = configExclusions(options.topicConfigExclusions);
                for (TopicProperty property : topic.getProperties(true))
                {
                    checkCancelled(listener);
                    if (excludedConfigs.contains(property.getName()))
                        continue;

                    // Each config becomes its own entry keyed by property name, so a config set on
                    // only one side appears as a path of its own.
                    snapshot.put(ClusterCompareObjectType.TOPIC,
                        path(base, "configs", property.getName()),
                        I18NHelper.getUIString("clusterconfig_label_topic_config",
                            topic.getName(), property.getName()),
                        property.getValue());
                }
            }

            // The loop visits every partition even when compareTopicIsr is off; in that case it
            // only polls cancellation.
            for (Partition partition : partitions)
            {
                checkCancelled(listener);

                String partitionBase = path(base, "partition", partition.getId().toString());
                if (options.compareTopicIsr)
                {
                    // The value is a count, not a set of broker ids: replicas 1, 2 and 3 with 1
                    // and 3 in sync give "2", so different in-sync members with equal counts
                    // record the same value.
                    snapshot.put(ClusterCompareObjectType.TOPIC, path(partitionBase, "isrCount"),
                        I18NHelper.getUIString("clusterconfig_label_partition_isr",
                            topic.getName(), partition.getId()),
                        String.valueOf(inSyncReplicaCount(partition.getReplicas(false))));
                }
            }
        }
    }

    /**
     * Reads only the first partition's replica count, and the other partitions are not consulted;
     * a topic whose partitions each have three replicas gives 3, and a null or empty list gives 0.
     */
    private int replicationFactor(List<Partition> partitions) throws Exception
    {
        if (partitions != null && !partitions.isEmpty())
            return partitions.get(0).getReplicas(false).size();
        return 0;
    }

    /**
     * Counts the replicas whose isSync() is true; an empty list gives 0.
     */
    private int inSyncReplicaCount(List<Replica> replicas)
    {
        int ret = 0;
        for (Replica replica : replicas)
        {
            if (replica.isSync())
                ret++;
        }
        return ret;
    }

    /**
     * Records a consumer group's existence, state, member count and, per option, one "yes" entry
     * for each topic-partition the group has an offset on. Only which partitions carry offsets is
     * stored, not the offset values, so consumed partitions are compared by presence alone.
     */
    private void addConsumers(ClusterCompareSnapshot snapshot, ServerConnection connection,
                              Collection<String> selectedNames, Pattern dynamicFilter,
                              ClusterCompareOptions options, ProgressListener listener) throws Exception
    {
        for (Consumer consumer : connection.getConsumers(true))
        {
            checkCancelled(listener);

            if (!selected(selectedNames, dynamicFilter, consumer.getName()))
                continue;

            String base = path(ClusterCompareObjectType.CONSUMER, consumer.getName());
            snapshot.put(ClusterCompareObjectType.CONSUMER, path(base, "exists"),
                I18NHelper.getUIString("clusterconfig_label_exists", consumer.getName()),
                I18NHelper.getUIString("commonui_yes"));

            if (options.compareConsumerState)
            {
                snapshot.put(ClusterCompareObjectType.CONSUMER, path(base, "state"),
                    I18NHelper.getUIString("clusterconfig_label_consumer_state", consumer.getName()),
                    consumer.getState());
            }

            if (options.compareConsumerMembers)
            {
                snapshot.put(ClusterCompareObjectType.CONSUMER, path(base, "members"),
                    I18NHelper.getUIString("clusterconfig_label_consumer_members", consumer.getName()),
                    String.valueOf(consumer.getMemberCount()));
            }

            if (options.compareConsumerConsumedPartitions)
            {
                for (ConsumerOffset offset : consumer.getOffsets(true))
                {
                    checkCancelled(listener);
                    // Example: group g1 with an offset on orders partition 2 gives the path
                    // CONSUMER, g1, consumed, orders, 2 joined by DELIM.
                    snapshot.put(ClusterCompareObjectType.CONSUMER,
                        path(base, "consumed", offset.getTopic().getName(), String.valueOf(offset.getPartition().getId())),
                        I18NHelper.getUIString("clusterconfig_label_consumer_consumed_partition",
                            consumer.getName(), offset.getTopic().getName(), offset.getPartition().getId()),
                        I18NHelper.getUIString("commonui_yes"));
                }
            }
        }
    }

    /**
     * Same shape as addConsumers, applied to share groups and reusing the consumer state, member
     * and consumed-partition label keys; paths start with SHARE_GROUP, so they never collide with
     * consumer group paths of the same name.
     */
    private void addShareGroups(ClusterCompareSnapshot snapshot, ServerConnection connection,
                                Collection<String> selectedNames, Pattern dynamicFilter,
                                ClusterCompareOptions options, ProgressListener listener) throws Exception
    {
        for (ShareGroup group : connection.getShareGroups(true))
        {
            checkCancelled(listener);

            if (!selected(selectedNames, dynamicFilter, group.getName()))
                continue;

            String base = path(ClusterCompareObjectType.SHARE_GROUP, group.getName());
            snapshot.put(ClusterCompareObjectType.SHARE_GROUP, path(base, "exists"),
                I18NHelper.getUIString("clusterconfig_label_exists", group.getName()),
                I18NHelper.getUIString("commonui_yes"));

            if (options.compareShareGroupState)
            {
                snapshot.put(ClusterCompareObjectType.SHARE_GROUP, path(base, "state"),
                    I18NHelper.getUIString("clusterconfig_label_consumer_state", group.getName()),
                    group.getState());
            }

            if (options.compareShareGroupMembers)
            {
                snapshot.put(ClusterCompareObjectType.SHARE_GROUP, path(base, "members"),
                    I18NHelper.getUIString("clusterconfig_label_consumer_members", group.getName()),
                    String.valueOf(group.getMemberCount()));
            }

            if (options.compareShareGroupConsumedPartitions)
            {
                for (ShareGroupOffset offset : group.getOffsets(true))
                {
                    checkCancelled(listener);
                    snapshot.put(ClusterCompareObjectType.SHARE_GROUP,
                        path(base, "consumed", offset.getTopic().getName(), String.valueOf(offset.getPartition().getId())),
                        I18NHelper.getUIString("clusterconfig_label_consumer_consumed_partition",
                            group.getName(), offset.getTopic().getName(), offset.getPartition().getId()),
                        I18NHelper.getUIString("commonui_yes"));
                }
            }
        }
    }

    /**
     * Same shape again for streams groups, with paths under STREAMS_GROUP and the same consumer
     * label keys.
     */
    private void addStreamsGroups(ClusterCompareSnapshot snapshot, ServerConnection connection,
                                  Collection<String> selectedNames, Pattern dynamicFilter,
                                  ClusterCompareOptions options, ProgressListener listener) throws Exception
    {
        for (StreamsGroup group : connection.getStreamsGroups(true))
        {
            checkCancelled(listener);

            if (!selected(selectedNames, dynamicFilter, group.getName()))
                continue;

            String base = path(ClusterCompareObjectType.STREAMS_GROUP, group.getName());
            snapshot.put(ClusterCompareObjectType.STREAMS_GROUP, path(base, "exists"),
                I18NHelper.getUIString("clusterconfig_label_exists", group.getName()),
                I18NHelper.getUIString("commonui_yes"));

            if (options.compareStreamsGroupState)
            {
                snapshot.put(ClusterCompareObjectType.STREAMS_GROUP, path(base, "state"),
                    I18NHelper.getUIString("clusterconfig_label_consumer_state", group.getName()),
                    group.getState());
            }

            if (options.compareStreamsGroupMembers)
            {
                snapshot.put(ClusterCompareObjectType.STREAMS_GROUP, path(base, "members"),
                    I18NHelper.getUIString("clusterconfig_label_consumer_members", group.getName()),
                    String.valueOf(group.getMemberCount()));
            }

            if (options.compareStreamsGroupConsumedPartitions)
            {
                for (StreamsGroupOffset offset : group.getOffsets(true))
                {
                    checkCancelled(listener);
                    snapshot.put(ClusterCompareObjectType.STREAMS_GROUP,
                        path(base, "consumed", offset.getTopic().getName(), String.valueOf(offset.getPartition().getId())),
                        I18NHelper.getUIString("clusterconfig_label_consumer_consumed_partition",
                            group.getName(), offset.getTopic().getName(), offset.getPartition().getId()),
                        I18NHelper.getUIString("commonui_yes"));
                }
            }
        }
    }

    /**
     * Brokers are keyed and selected by their id rendered as a string, so a selection or filter
     * must name ids such as "1". Records existence and, per option, port, rack, controller flag
     * and non-excluded configs.
     */
    private void addBrokers(ClusterCompareSnapshot snapshot, ServerConnection connection,
                            Collection<String> selectedNames, Pattern dynamicFilter,
                            ClusterCompareOptions options, ProgressListener listener) throws Exception
    {
        for (Broker broker : connection.getBrokers(true))
        {
            checkCancelled(listener);

            String brokerId = String.valueOf(broker.getId());
            if (!selected(selectedNames, dynamicFilter, brokerId))
                continue;

            String base = path(ClusterCompareObjectType.BROKER, brokerId);
            snapshot.put(ClusterCompareObjectType.BROKER, path(base, "exists"),
                I18NHelper.getUIString("clusterconfig_label_exists", brokerId),
                I18NHelper.getUIString("commonui_yes"));

            if (options.compareBrokerPorts)
            {
                // string() turns a null port into an empty string rather than "null".
                snapshot.put(ClusterCompareObjectType.BROKER, path(base, "port"),
                    I18NHelper.getUIString("clusterconfig_label_broker_port", brokerId),
                    string(broker.getPort()));
            }

            if (options.compareBrokerRack)
            {
                snapshot.put(ClusterCompareObjectType.BROKER, path(base, "rack"),
                    I18NHelper.getUIString("clusterconfig_label_broker_rack", brokerId),
                    broker.getRack());
            }

            if (options.compareBrokerController)
            {
                // Stored as "true" or "false" via String.valueOf.
                snapshot.put(ClusterCompareObjectType.BROKER, path(base, "controller"),
                    I18NHelper.getUIString("clusterconfig_label_broker_controller", brokerId),
                    String.valueOf(broker.isController()));
            }

            if (options.compareBrokerConfigs)
            {
                // Same exclusion handling as for topic configs, driven by the separate broker
                // exclusion list.
                Set<String> excludedConfigs = configExclusions(options.brokerConfigExclusions);
                for (BrokerProperty property : broker.getProperties(true))
                {
                    checkCancelled(listener);
                    if (excludedConfigs.contains(property.getName()))
                        continue;

                    snapshot.put(ClusterCompareObjectType.BROKER,
                        path(base, "configs", property.getName()),
                        I18NHelper.getUIString("clusterconfig_label_broker_config", brokerId, property.getName()),
                        property.getValue());
                }
            }
        }
    }

    /**
     * Each ACL becomes a single entry whose path segment and value are both aclKey. As a result,
     * two ACLs line up only when all seven fields match, and a change to any field produces a
     * different path rather than a changed value. The label shows just the resource name, so
     * several ACLs on one resource share a label.
     */
    private void addAcls(ClusterCompareSnapshot snapshot, ServerConnection connection,
                         Collection<String> selectedNames, Pattern dynamicFilter,
                         ProgressListener listener) throws Exception
    {
        for (AclBindingWrapper acl : connection.getACLs(true))
        {
            checkCancelled(listener);

            // Selection and the dynamic filter are tested against the full key, so a filter can
            // match any field, such as part of a principal.
            String key = aclKey(acl);
            if (!selected(selectedNames, dynamicFilter, key))
                continue;

            snapshot.put(ClusterCompareObjectType.ACL, path(ClusterCompareObjectType.ACL, key),
                I18NHelper.getUIString("clusterconfig_label_acl", acl.getResourceName()),
                key);
        }
    }

    /**
     * Quotas are keyed by quotaKey, and every selected quota gets all five rate entries, with a
     * null rate stored as an empty string.
     */
    private void addQuotas(ClusterCompareSnapshot snapshot, ServerConnection connection,
                           Collection<String> selectedNames, Pattern dynamicFilter,
                           ProgressListener listener) throws Exception
    {
        for (Quota quota : connection.getQuotas(true))
        {
            checkCancelled(listener);

            String key = quotaKey(quota);
            if (!selected(selectedNames, dynamicFilter, key))
                continue;

            snapshot.put(ClusterCompareObjectType.QUOTA,
                path(ClusterCompareObjectType.QUOTA, key, "produceRate"),
                I18NHelper.getUIString("commonui_producer_byte_rate"), string(quota.getProduceRate()));
            snapshot.put(ClusterCompareObjectType.QUOTA,
                path(ClusterCompareObjectType.QUOTA, key, "consumeRate"),
                I18NHelper.getUIString("commonui_consumer_byte_rate"), string(quota.getConsumeRate()));
            snapshot.put(ClusterCompareObjectType.QUOTA,
                path(ClusterCompareObjectType.QUOTA, key, "requestPercentage"),
                I18NHelper.getUIString("commonui_request_percentage"), string(quota.getRequestPercentage()));
            snapshot.put(ClusterCompareObjectType.QUOTA,
                path(ClusterCompareObjectType.QUOTA, key, "controllerMutationRate"),
                I18NHelper.getUIString("commonui_controller_mutation_rate"), string(quota.getControllerMutationRate()));
            snapshot.put(ClusterCompareObjectType.QUOTA,
                path(ClusterCompareObjectType.QUOTA, key, "connectionCreationRate"),
                I18NHelper.getUIString("commonui_connection_creation_rate"), string(quota.getConnectionCreationRate()));
        }
    }

    /**
     * The quorum is a single object identified by a localized name, so selection matches against
     * that localized string. Voter and observer counts are recorded once the quorum loads, and
     * per-replica voter flags are added only when compareQuorumReplicas is set.
     */
    private void addQuorum(ClusterCompareSnapshot snapshot, ServerConnection connection,
                           Collection<String> selectedNames, Pattern dynamicFilter,
                           ClusterCompareOptions options, ProgressListener listener) throws Exception
    {
        if (!selected(selectedNames, dynamicFilter, I18NHelper.getUIString("clusterconfig_quorum_object_name")))
            return;

        // Any exception in this block, including one thrown by checkCancelled, lands in the catch
        // below; entries put before the failure stay in the snapshot alongside the unavailable
        // marker.
        try
        {
            checkCancelled(listener);
            MetadataQuorum quorum = connection.getMetadataQuorum();
            String base = path(ClusterCompareObjectType.QUORUM,
                I18NHelper.getUIString("clusterconfig_quorum_object_name"));

            checkCancelled(listener);
            snapshot.put(ClusterCompareObjectType.QUORUM, path(base, "voters"),
                I18NHelper.getUIString("clusterconfig_label_quorum_voters"),
                String.valueOf(quorum.getVoterCount()));
            snapshot.put(ClusterCompareObjectType.QUORUM, path(base, "observers"),
                I18NHelper.getUIString("clusterconfig_label_quorum_observers"),
                String.valueOf(quorum.getObserverCount()));

            // Returning here inside the try ends the method with only the two counts recorded.
            if (!options.compareQuorumReplicas)
                return;

            for (MetadataQuorumReplica replica : quorum.getReplicas())
            {
                checkCancelled(listener);
                // Replicas are keyed by id, so the same replica id on both sides lines up even if
                // the list order differs.
                String replicaBase = path(base, "replica", String.valueOf(replica.getReplicaId()));
                snapshot.put(ClusterCompareObjectType.QUORUM, path(replicaBase, "voter"),
                    I18NHelper.getUIString("clusterconfig_label_quorum_replica_voter", replica.getReplicaId()),
                    String.valueOf(replica.isVoter()));
            }
        }
        catch (Exception ex)
        {
            // Cancellation is polled again because checkCancelled calls inside the try are caught
            // too; if it signals cancel, this throws out of the method instead of recording
            // unavailability.
            checkCancelled(listener);
            // The marker sits under QUORUM, the object name and "available", a path the success
            // branch never writes.
            snapshot.put(ClusterCompareObjectType.QUORUM,
                path(ClusterCompareObjectType.QUORUM, I18NHelper.getUIString("clusterconfig_quorum_object_name"), "available"),
                I18NHelper.getUIString("clusterconfig_label_quorum_available"),
                I18NHelper.getUIString("clusterconfig_quorum_not_available"));
        }
    }

    /**
     * Joins resource type, resource name, pattern type, principal, host, operation and permission
     * type with "/" into the identity used for both path and value; string concatenation renders a
     * null field as "null".
     */
    public static String aclKey(AclBindingWrapper acl)
    {
        return acl.getResourceType() + "/" + acl.getResourceName() + "/" + acl.getPatternType()
            + "/" + acl.getPrincipal() + "/" + acl.getHost()
            + "/" + acl.getOperation() + "/" + acl.getPermissionType();
    }

    /**
     * Joins user, client id and IP with "/", replacing each blank part through nvl; a quota for
     * user svc with no client id or IP becomes svc followed by two localized default labels.
     */
    public static String quotaKey(Quota quota)
    {
        return nvl(quota.getUser()) + "/" + nvl(quota.getClientId()) + "/" + nvl(quota.getIp());
    }

    /**
     * A null selection means the whole category is wanted; otherwise an exact name match or a
     * regex hit is required. The filter uses find(), so it matches anywhere in the name: "orders"
     * selects "eu-orders-v2" unless anchored with ^ and $. An empty selection with no filter
     * selects nothing.
     */
    private boolean selected(Collection<String> selectedNames, Pattern dynamicFilter, String name)
    {
        if (selectedNames == null)
            return true;
        if (selectedNames.contains(name))
            return true;
        return dynamicFilter != null && dynamicFilter.matcher(name).find();
    }

    /**
     * Values that StringUtils reports as all whitespace become the localized default label, so
     * missing quota entity parts still yield a readable key segment.
     */
    private static String nvl(String value)
    {
        return StringUtils.allWhitespace(value) ? I18NHelper.getUIString("commonui_default") : value;
    }

    /**
     * Unlike a bare String.valueOf, maps null to an empty string, so a missing value is recorded
     * as "" rather than "null".
     */
    private String string(Object value)
    {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Parses a comma-separated exclusion list: parts are trimmed, empties dropped and duplicates
     * collapsed, so " a, b,,a " gives {a, b}. A blank string gives an empty set.
     */
    private Set<String> configExclusions(String csv)
    {
        Set<String> ret = new LinkedHashSet<>();
        if (StringUtils.allWhitespace(csv))
            return ret;

        for (String value : csv.split(","))
        {
            value = value.trim();
            if (value.length() > 0)
                ret.add(value);
        }
        return ret;
    }

    /**
     * Starts from the category's enum constant name and appends each part after DELIM, writing
     * null parts as empty segments; path(TOPIC, "orders") gives TOPIC, DELIM, orders.
     */
    private static String path(ClusterCompareObjectType type, String... parts)
    {
        StringBuilder ret = new StringBuilder(type.name());
        for (String part : parts)
            ret.append(DELIM).append(part == null ? "" : part);
        return ret.toString();
    }

    /**
     * Extends an existing path in the same way, so every attribute path shares its object's
     * prefix.
     */
    private static String path(String base, String... parts)
    {
        StringBuilder ret = new StringBuilder(base);
        for (String part : parts)
            ret.append(DELIM).append(part == null ? "" : part);
        return ret.toString();
    }
}
