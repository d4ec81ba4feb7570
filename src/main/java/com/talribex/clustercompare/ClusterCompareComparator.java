/*
 * Compares two server connections by building a snapshot of each side with the same per-type name
 * selections and dynamic filters, then turning the merged paths into diff entries and a display
 * tree. compare runs the steps in a fixed order: it derives selections and filters from the
 * project settings, builds the source snapshot and then the destination, checks for cancellation,
 * produces one entry per path in compareSnapshots, and files each entry in buildTree. Paths are
 * split on DELIM, and the segments after the object name decide which folder and node an entry
 * lands in.
 */
package com.talribex.clustercompare;

import com.talribex.common.AsyncWorkDialog;
import com.talribex.common.I18NHelper;
import com.talribex.common.ProgressListener;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterCompareComparator
{
	/**
	 * Separator between path segments; addEntry splits on it with a limit of -1 so trailing empty
	 * segments are kept.
	 */
	private static final String DELIM = "\u001F";
	/**
	 * Delegates with a null listener, so no cancellation checks or step reports take place.
	 */
	public ClusterCompareResults compare(ServerConnection isSrc, ServerConnection isDest, ClusterCompareProjectSettings settings) throws Exception
	{
		return compare(isSrc, isDest, settings, null);
	}
	public ClusterCompareResults compare(ServerConnection isSrc, ServerConnection isDest, ClusterCompareProjectSettings settings, ProgressListener listener) throws Exception
	{
		Map<ClusterCompareObjectType, Collection<String>> loSelections = selectedByType(settings);
		Map<ClusterCompareObjectType, String> loDynamicFilters = dynamicFiltersByType(settings);
		ClusterCompareSnapshotBuilder loBuilder = new ClusterCompareSnapshotBuilder();
		ClusterCompareSnapshot loSrc = loBuilder.build(isSrc, loSelections, loDynamicFilters, settings.options, listener, I18NHelper.getUIString("commonui_source"));
		ClusterCompareSnapshot loDest = loBuilder.build(isDest, loSelections, loDynamicFilters, settings.options, listener, I18NHelper.getUIString("importdialog_title_destination"));
		checkCancelled(listener);
		// Once both snapshots exist, the comparing step is reported, and a true return from
		// stepCompleted is treated as a cancel request.
		if (listener != null && listener.stepCompleted(I18NHelper.getUIString("clusterconfig_progress_comparing")))
			throw I18NHelper.createException("commonui_operation_cancelled");
		List<ClusterCompareDiffEntry> llEntries = compareSnapshots(loSrc, loDest, listener);
		ClusterCompareResults loResults = new ClusterCompareResults();
		loResults.setEntries(llEntries);
		loResults.setRoot(buildTree(llEntries));
		return loResults;
	}
	/**
	 * Builds, for each object type, the names handed to the snapshot builder. A type whose
	 * settings have compareAll set and a blank dynamic filter maps to null, and included
	 * selections for it are skipped; every other type gets an ordered set of the names of its
	 * included selections. Null selections, selections without a type and selections not marked
	 * included are ignored. For example, with compareAll off for topics and included topic
	 * selections orders and payments, the topic entry is the set [orders, payments].
	 */
	private Map<ClusterCompareObjectType, Collection<String>> selectedByType(ClusterCompareProjectSettings isSettings)
	{
		Map<ClusterCompareObjectType, Collection<String>> loRet = new LinkedHashMap<ClusterCompareObjectType, Collection<String>>();
		for (ClusterCompareObjectType loType : ClusterCompareObjectType.values())
		{
			ClusterCompareObjectSettings loObjectSettings = objectSettings(isSettings, loType);
			loRet.put(loType, loObjectSettings.compareAll && StringUtils.allWhitespace(loObjectSettings.dynamicFilterExpression) ? null : new LinkedHashSet<String>());
		}
		for (ClusterCompareObjectSelection loSelection : isSettings.objects)
		{
			if (loSelection == null || loSelection.type == null || !loSelection.included)
				continue;
			if (!loRet.containsKey(loSelection.type))
				loRet.put(loSelection.type, new LinkedHashSet<String>());
			if (loRet.get(loSelection.type) == null)
				continue;
			loRet.get(loSelection.type).add(loSelection.name);
		}
		return loRet;
	}
	/**
	 * The filter is the empty string for types with no stored settings, because objectSettings
	 * supplies a default.
	 */
	private Map<ClusterCompareObjectType, String> dynamicFiltersByType(ClusterCompareProjectSettings isSettings)
	{
		Map<ClusterCompareObjectType, String> loRet = new LinkedHashMap<ClusterCompareObjectType, String>();
		for (ClusterCompareObjectType loType : ClusterCompareObjectType.values())
			loRet.put(loType, objectSettings(isSettings, loType).dynamicFilterExpression);
		return loRet;
	}
	
	/**
	 * Returns the first stored settings whose type matches. When objectSettings is null or has no
	 * match, a new default with compareAll true and an empty filter is returned, so callers never
	 * receive null.
	 */
	private ClusterCompareObjectSettings objectSettings(ClusterCompareProjectSettings isSettings, ClusterCompareObjectType isType)
	{
		if (isSettings.objectSettings != null)
		{
			for (ClusterCompareObjectSettings loSettings : isSettings.objectSettings)
			{
				if (loSettings != null && loSettings.type == isType)
					return loSettings;
			}
		}
		return new ClusterCompareObjectSettings(isType, true, "");
	}
	/**
	 * Source paths come first in their own order, followed by paths found only in the destination.
	 * Presence decides first and values second: a path missing from the source is
	 * DESTINATION_ONLY, one missing from the destination is SOURCE_ONLY, and otherwise equal
	 * values give SAME (two nulls count as equal) and unequal values give DIFFERENT. For example,
	 * source value 3 and destination value 2 give DIFFERENT.
	 */
	private List<ClusterCompareDiffEntry> compareSnapshots(ClusterCompareSnapshot isSrc, ClusterCompareSnapshot isDest, ProgressListener listener) throws Exception
	{
		Set<String> llPaths = new LinkedHashSet<String>();
		List<ClusterCompareDiffEntry> llRet = new ArrayList<ClusterCompareDiffEntry>();
		llPaths.addAll(isSrc.paths());
		llPaths.addAll(isDest.paths());
		for (String lsPath : llPaths)
		{
			checkCancelled(listener);
			String lsSrcValue = isSrc.getValue(lsPath);
			String lsDestValue = isDest.getValue(lsPath);
			ClusterCompareDiffStatus loStatus;
			if (!isSrc.contains(lsPath))
				loStatus = ClusterCompareDiffStatus.DESTINATION_ONLY;
			else if (!isDest.contains(lsPath))
				loStatus = ClusterCompareDiffStatus.SOURCE_ONLY;
			else if (lsSrcValue == null ? lsDestValue == null : lsSrcValue.equals(lsDestValue))
				loStatus = ClusterCompareDiffStatus.SAME;
			else
				loStatus = ClusterCompareDiffStatus.DIFFERENT;
			// Type and label come from the source snapshot when it has them and from the
			// destination otherwise, which covers destination-only paths.
			ClusterCompareObjectType loType = isSrc.getType(lsPath) == null ? isDest.getType(lsPath) : isSrc.getType(lsPath);
			String lsLabel = isSrc.getLabel(lsPath) == null ? isDest.getLabel(lsPath) : isSrc.getLabel(lsPath);
			llRet.add(new ClusterCompareDiffEntry(loType, lsPath, lsLabel, lsSrcValue, lsDestValue, loStatus));
		}
		return llRet;
	}
	/**
	 * An AsyncWorkDialog is polled through wasCancelled. Any other non-null listener gets
	 * stepCompleted(null), and a true return counts as cancellation. A null listener never
	 * cancels.
	 */
	private void checkCancelled(ProgressListener listener) throws Exception
	{
		if (listener instanceof AsyncWorkDialog)
		{
			if (((AsyncWorkDialog)listener).wasCancelled())
				throw I18NHelper.createException("commonui_operation_cancelled");
		}
		else if (listener != null && listener.stepCompleted((String)null))
			throw I18NHelper.createException("commonui_operation_cancelled");
	}
	/**
	 * Creates one category node per object type on the first entry of that type and attaches it to
	 * the root in first-seen order. Each entry's type must be non-null because its category title
	 * is read from it.
	 */
	private ClusterCompareResultNode buildTree(List<ClusterCompareDiffEntry> isEntries)
	{
		ClusterCompareResultNode loRoot = new ClusterCompareResultNode(I18NHelper.getUIString("clusterconfig_results_root"));
		Map<ClusterCompareObjectType, ClusterCompareResultNode> loCategories = new LinkedHashMap<ClusterCompareObjectType, ClusterCompareResultNode>();
		for (ClusterCompareDiffEntry loEntry : isEntries)
		{
			ClusterCompareResultNode loCategory = loCategories.get(loEntry.getType());
			if (loCategory == null)
			{
				loCategory = new ClusterCompareResultNode(loEntry.getType().getCategoryTitle());
				loCategories.put(loEntry.getType(), loCategory);
				loRoot.add(loCategory);
			}
			addEntry(loCategory, loEntry);
		}
		loRoot.sortChildren();
		return loRoot;
	}
	/**
	 * The second path segment names the object and the third picks a section. A path with fewer
	 * than two segments becomes a leaf directly under the category, and ACL entries skip the
	 * object node and go through addAclEntry. For example, a topic entry with segments x, orders,
	 * configs, retention.ms ends up as node orders, then the configs folder, then a leaf
	 * retention.ms.
	 */
	private void addEntry(ClusterCompareResultNode isCategory, ClusterCompareDiffEntry isEntry)
	{
		String[] laParts = isEntry.getPath().split(DELIM, -1);
		if (laParts.length < 2)
		{
			isCategory.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
			return;
		}
		ClusterCompareObjectType loType = isEntry.getType();
		if (loType == ClusterCompareObjectType.ACL)
		{
			addAclEntry(isCategory, laParts, isEntry);
			return;
		}
		// Quota object nodes are labelled with the name passed through
		// ClusterCompareQuotaRenderer.format, while other types use the raw name. The node is
		// reused by later entries for the same object.
		ClusterCompareResultNode loObjectNode = ensureChild(isCategory,
				loType == ClusterCompareObjectType.QUOTA ? ClusterCompareQuotaRenderer.format(laParts[1]) : laParts[1],
				true);
		if (loType == ClusterCompareObjectType.TOPIC)
			addTopicEntry(loObjectNode, laParts, isEntry);
		else if (loType == ClusterCompareObjectType.CONSUMER || loType == ClusterCompareObjectType.SHARE_GROUP || loType == ClusterCompareObjectType.STREAMS_GROUP)
			addConsumerEntry(loObjectNode, laParts, isEntry);
		else if (loType == ClusterCompareObjectType.BROKER)
			addBrokerEntry(loObjectNode, laParts, isEntry);
		else if (loType == ClusterCompareObjectType.QUOTA)
			loObjectNode.addStatusEntry(isEntry);
		else if (loType == ClusterCompareObjectType.QUORUM)
			addQuorumEntry(loObjectNode, laParts, isEntry);
		else
			addObjectEntry(loObjectNode, laParts, isEntry);
	}
	/**
	 * Summary sections attach as status entries on the topic node itself. Configs need at least
	 * four segments and land in a shared configs folder as leaves named by the fourth segment.
	 * Partition paths need at least five segments and go to a node keyed by the fourth segment
	 * inside a partitions folder.
	 */
	private void addTopicEntry(ClusterCompareResultNode isTopicNode, String[] isParts, ClusterCompareDiffEntry isEntry)
	{
		if (isParts.length > 2 && isTopicSummaryEntry(isParts[2]))
			isTopicNode.addStatusEntry(isEntry);
		else if (isParts.length > 3 && "configs".equals(isParts[2]))
			ensureChild(isTopicNode, I18NHelper.getUIString("commonui_configs")).add(new ClusterCompareResultNode(isParts[3], isEntry));
		else if (isParts.length > 4 && "partition".equals(isParts[2]))
		{
			ClusterCompareResultNode loPartitions = ensureChild(isTopicNode, I18NHelper.getUIString("commonui_partitions"));
			ensureChild(loPartitions, I18NHelper.getUIString("clusterconfig_tree_partition", isParts[3]), true).addStatusEntry(isEntry);
		}
		else
			isTopicNode.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
	}
	private boolean isTopicSummaryEntry(String isSection)
	{
		return "exists".equals(isSection) || "partitions".equals(isSection) || "replicationFactor".equals(isSection);
	}
	/**
	 * Serves consumer, share and streams groups. Entries under consumed need at least five
	 * segments: the fourth names the topic and the fifth the partition, giving folder, topic node,
	 * then a partition node that holds the status entry.
	 */
	private void addConsumerEntry(ClusterCompareResultNode isConsumerNode, String[] isParts, ClusterCompareDiffEntry isEntry)
	{
		if (isParts.length > 2 && isConsumerSummaryEntry(isParts[2]))
			isConsumerNode.addStatusEntry(isEntry);
		else if (isParts.length > 4 && "consumed".equals(isParts[2]))
		{
			ClusterCompareResultNode loTopic = ensureChild(ensureChild(isConsumerNode, I18NHelper.getUIString("clusterconfig_tree_folder_consumed_topics")), isParts[3], true);
			ensureChild(loTopic, I18NHelper.getUIString("clusterconfig_tree_partition", isParts[4]), true).addStatusEntry(isEntry);
		}
		else
			isConsumerNode.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
	}
	private boolean isConsumerSummaryEntry(String isSection)
	{
		return "exists".equals(isSection) || "state".equals(isSection) || "members".equals(isSection);
	}
	/**
	 * Summary sections go onto the broker node, and configs with at least four segments become
	 * leaves in the configs folder named by the fourth segment.
	 */
	private void addBrokerEntry(ClusterCompareResultNode isBrokerNode, String[] isParts, ClusterCompareDiffEntry isEntry)
	{
		if (isParts.length > 2 && isBrokerSummaryEntry(isParts[2]))
			isBrokerNode.addStatusEntry(isEntry);
		else if (isParts.length > 3 && "configs".equals(isParts[2]))
			ensureChild(isBrokerNode, I18NHelper.getUIString("commonui_configs")).add(new ClusterCompareResultNode(isParts[3], isEntry));
		else
			isBrokerNode.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
	}
	private boolean isBrokerSummaryEntry(String isSection)
	{
		return "exists".equals(isSection) || "port".equals(isSection) || "rack".equals(isSection) || "controller".equals(isSection);
	}
	/**
	 * Voters and observers attach to the quorum node itself. Replica paths need at least five
	 * segments and are grouped by the fourth segment under a replicas folder.
	 */
	private void addQuorumEntry(ClusterCompareResultNode isQuorumNode, String[] isParts, ClusterCompareDiffEntry isEntry)
	{
		if (isParts.length > 2 && isQuorumSummaryEntry(isParts[2]))
			isQuorumNode.addStatusEntry(isEntry);
		else if (isParts.length > 4 && "replica".equals(isParts[2]))
		{
			ClusterCompareResultNode loReplicas = ensureChild(isQuorumNode, I18NHelper.getUIString("servercontentpanel_replicas_tab"));
			ensureChild(loReplicas, I18NHelper.getUIString("clusterconfig_tree_replica", isParts[3]), true).addStatusEntry(isEntry);
		}
		else
			isQuorumNode.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
	}
	private boolean isQuorumSummaryEntry(String isSection)
	{
		return "voters".equals(isSection) || "observers".equals(isSection);
	}
	/**
	 * Fallback for types without their own layout: each entry becomes a leaf under the object
	 * node, labelled with the entry's label.
	 */
	private void addObjectEntry(ClusterCompareResultNode isObjectNode, String[] isParts, ClusterCompareDiffEntry isEntry)
	{
		if (isParts.length == 2)
			isObjectNode.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
		else
			isObjectNode.add(new ClusterCompareResultNode(isEntry.getLabel(), isEntry));
	}
	/**
	 * The second segment is the ACL key, and the text before its first slash selects a
	 * resource-type folder under the category. The whole key labels the node, so entries that
	 * share a key collect under one node.
	 */
	private void addAclEntry(ClusterCompareResultNode isCategory, String[] isParts, ClusterCompareDiffEntry isEntry)
	{
		String lsAclKey = isParts[1];
		String[] laAclParts = lsAclKey.split("/", -1);
		String lsResourceType = laAclParts.length == 0 ? "" : laAclParts[0];
		ClusterCompareResultNode loResourceType = ensureChild(isCategory, aclResourceTypeFolder(lsResourceType));
		ClusterCompareResultNode loAclNode = ensureChild(loResourceType, lsAclKey, true);
		loAclNode.addStatusEntry(isEntry);
	}
	/**
	 * Known resource types map to localized folder titles. TRANSACTIONAL_ID, ANY and unrecognised
	 * values are used unchanged as the folder label.
	 */
	private String aclResourceTypeFolder(String isResourceType)
	{
		if ("TOPIC".equals(isResourceType))
			return I18NHelper.getUIString("commonui_topics");
		if ("GROUP".equals(isResourceType))
			return I18NHelper.getUIString("scriptgenerator_command_list_consumer_groups");
		if ("CLUSTER".equals(isResourceType))
			return I18NHelper.getUIString("scriptgenerator_cluster");
		if ("TRANSACTIONAL_ID".equals(isResourceType))
			return isResourceType;
		if ("DELEGATION_TOKEN".equals(isResourceType))
			return I18NHelper.getUIString("scriptgenerator_command_list_delegation_tokens");
		if ("USER".equals(isResourceType))
			return I18NHelper.getUIString("commonui_user");
		if ("ANY".equals(isResourceType))
			return isResourceType;
		if ("UNKNOWN".equals(isResourceType))
			return I18NHelper.getUIString("commonui_unknown");
		return isResourceType;
	}
	private ClusterCompareResultNode ensureChild(ClusterCompareResultNode isParent, String isLabel)
	{
		return ensureChild(isParent, isLabel, false);
	}
	/**
	 * Returns the first child whose label equals isLabel, or creates and appends one, so repeated
	 * calls with the same label share a node. Passing true marks an existing child as a
	 * status-icon node, but passing false never clears the flag. isLabel must be non-null.
	 */
	private ClusterCompareResultNode ensureChild(ClusterCompareResultNode isParent, String isLabel, boolean isStatusIconNode)
	{
		for (ClusterCompareResultNode loChild : isParent.getChildren())
		{
			if (isLabel.equals(loChild.getLabel()))
			{
				if (isStatusIconNode)
					loChild.setStatusIconNode(true);
				return loChild;
			}
		}
		ClusterCompareResultNode loRet = new ClusterCompareResultNode(isLabel);
		loRet.setStatusIconNode(isStatusIconNode);
		isParent.add(loRet);
		return loRet;
	}
}
