/*
 * Runs one share-group or streams-group command against a server connection: listing groups,
 * showing offsets or members, updating one partition's offset, or deleting a group. process stores
 * the connection name and text template, calls connect, then switches on the command name. Any
 * exception raised along the way is caught there and printed as an error message. Group and topic
 * names are resolved before updates and deletes act, so unknown names fail before any change. Text
 * output substitutes #name# placeholders in the format template, while other output formats print
 * records with fixed field names; null member fields and offset numbers print as empty strings.
 */
package com.talribex.commandline.group;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ConsumerGroup;
import com.talribex.model.Partition;
import com.talribex.model.ShareGroup;
import com.talribex.model.ShareGroupMember;
import com.talribex.model.ShareGroupMemberAssignment;
import com.talribex.model.ShareGroupOffset;
import com.talribex.model.StreamsGroup;
import com.talribex.model.StreamsGroupMember;
import com.talribex.model.StreamsGroupMemberAssignment;
import com.talribex.model.StreamsGroupOffset;
import com.talribex.model.Topic;

import java.util.List;

class ConsumerGroupCommandProcessor extends BaseProcessor {
    /**
     * Text template for offset and member lines, set on each process call; list, update and delete
     * output do not use it.
     */
    private String format;

    ConsumerGroupCommandProcessor() {
        super(null);
    }

    void process(
            String command,
            String commandValue,
            String serverConnectionName,
            String shareGroupName,
            String streamsGroupName,
            String topicName,
            Long partitionNum,
            Long offset,
            String format) {
        try {
            // A missing or blank connection name fails here, before connect is called.
            this.serverConnectionName = required(serverConnectionName, "serverConnection");
            this.format = format;
            connect();

            // Option values arrive as null when absent; which ones are required depends on the
            // command and is checked by required inside each branch.
            switch (command) {
                case "listShareGroups":
                    listShareGroups();
                    break;
                case "viewShareGroupOffsets":
                    // The topic name is an optional filter here, passed on as null when not given.
                    viewShareGroupOffsets(findShareGroup(required(shareGroupName, "shareGroup")), topicName);
                    break;
                case "viewShareGroupMembers":
                    viewShareGroupMembers(findShareGroup(required(shareGroupName, "shareGroup")), topicName);
                    break;
                case "updateShareGroupOffset":
                    updateShareGroupOffset(
                            findShareGroup(required(shareGroupName, "shareGroup")),
                            required(topicName, "topic"),
                            required(partitionNum, "partition"),
                            required(offset, "offset"));
                    break;
                case "deleteShareGroup":
                    // Delete commands take the group name from the command's own argument, not
                    // from the shareGroup or streamsGroup option.
                    deleteShareGroup(findShareGroup(required(commandValue, "deleteShareGroup")));
                    break;
                case "listStreamsGroups":
                    listStreamsGroups();
                    break;
                case "viewStreamsGroupOffsets":
                    viewStreamsGroupOffsets(findStreamsGroup(required(streamsGroupName, "streamsGroup")), topicName);
                    break;
                case "viewStreamsGroupMembers":
                    // Streams member listing has no topic filter, so a given topic option is
                    // ignored.
                    viewStreamsGroupMembers(findStreamsGroup(required(streamsGroupName, "streamsGroup")));
                    break;
                case "updateStreamsGroupOffset":
                    updateStreamsGroupOffset(
                            findStreamsGroup(required(streamsGroupName, "streamsGroup")),
                            required(topicName, "topic"),
                            required(partitionNum, "partition"),
                            required(offset, "offset"));
                    break;
                case "deleteStreamsGroup":
                    deleteStreamsGroup(findStreamsGroup(required(commandValue, "deleteStreamsGroup")));
                    break;
                // Reached only for a command name outside this list; the error is printed like any
                // other.
                default:
                    throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));
            }
        } catch (Exception e) {
            // Only the message is printed; the exception is not rethrown, so callers see no
            // failure.
            printError(e.getMessage());
        }
    }

    private void listShareGroups() throws Exception {
        // An empty list prints a single localized notice instead of group lines or records.
        List<ShareGroup> groups = conn.getShareGroups(true);
        if (groups.isEmpty()) {
            printOutputKey("commandline_no_share_groups");
            return;
        }
        for (ShareGroup group : groups) {
            printGroup(group, "shareGroup");
        }
    }

    private void listStreamsGroups() throws Exception {
        // Same flow as listShareGroups, with the streams-group notice when none exist.
        List<StreamsGroup> groups = conn.getStreamsGroups(true);
        if (groups.isEmpty()) {
            printOutputKey("commandline_no_streams_groups");
            return;
        }
        for (StreamsGroup group : groups) {
            printGroup(group, "streamsGroup");
        }
    }

    /**
     * nameField labels the group name in record output, so share and streams groups use one
     * printer.
     */
    private void printGroup(ConsumerGroup group, String nameField) {
        String coordinator = coordinator(group);
        if (outputFormat.isText()) {
            printOutputKey("commandline_consumer_summary",
                    group.getName(),
                    group.getState(),
                    group.getMemberCount(),
                    group.getTopicsCsv(),
                    coordinator);
        } else {
            printRecord(nameField, group.getName(),
                    "state", group.getState(),
                    "memberCount", group.getMemberCount(),
                    "topics", group.getTopicsCsv(),
                    "coordinator", coordinator);
        }
    }

    /**
     * Builds the host, then :port when the port is positive, then a rack note when the rack is
     * non-blank. E.g. host h, port 9092 and rack r1 give "h:9092 (rack=r1)", while port 0 and no
     * rack give just "h". A null coordinator gives an empty string.
     */
    private String coordinator(ConsumerGroup group) {
        if (group.getCoordinator() == null)
            return "";
        StringBuilder ret = new StringBuilder();
        if (group.getCoordinator().getHost() != null)
            ret.append(group.getCoordinator().getHost());
        if (group.getCoordinator().getPort() > 0)
            ret.append(":").append(group.getCoordinator().getPort());
        if (group.getCoordinator().getRack() != null && group.getCoordinator().getRack().trim().length() > 0)
            ret.append(" (rack=").append(group.getCoordinator().getRack()).append(")");
        return ret.toString();
    }

    private void viewShareGroupOffsets(ShareGroup group, String topicName) throws Exception {
        // The topic is resolved via findTopic only to check the name; its result is unused, and
        // offsets are then filtered by exact name match.
        if (topicName != null)
            findTopic(topicName);
        for (ShareGroupOffset offset : group.getOffsets(false)) {
            if (topicName != null && StringUtils.safeEquals(offset.getTopic().getName(), topicName) == false)
                continue;
            printOffset(offset);
        }
    }

    private void viewStreamsGroupOffsets(StreamsGroup group, String topicName) throws Exception {
        // Same filtering as for share groups, over the streams group's offsets.
        if (topicName != null)
            findTopic(topicName);
        for (StreamsGroupOffset offset : group.getOffsets(false)) {
            if (topicName != null && StringUtils.safeEquals(offset.getTopic().getName(), topicName) == false)
                continue;
            printOffset(offset);
        }
    }

    void printOffset(ShareGroupOffset groupOffset) {
        // The partition id is turned into text, and a null start, end, offset or lag becomes an
        // empty string.
        printOffset(
                groupOffset.getTopic().getName(),
                String.valueOf(groupOffset.getPartition().getId()),
                value(groupOffset.getStart()),
                value(groupOffset.getEnd()),
                value(groupOffset.getOffset()),
                value(groupOffset.getLag()));
    }

    void printOffset(StreamsGroupOffset groupOffset) {
        printOffset(
                groupOffset.getTopic().getName(),
                String.valueOf(groupOffset.getPartition().getId()),
                value(groupOffset.getStart()),
                value(groupOffset.getEnd()),
                value(groupOffset.getOffset()),
                value(groupOffset.getLag()));
    }

    /**
     * Record output returns early. Text output replaces every occurrence of each placeholder in
     * the template, e.g. "topic=#topic#, lag=#lag#" with topic t and no lag prints "topic=t,
     * lag=". Placeholders not named here are printed unchanged.
     */
    private void printOffset(String topicName, String partition, String start, String end, String offset, String lag) {
        if (outputFormat.isText() == false) {
            printRecord("topic", topicName,
                    "partition", partition,
                    "start", start,
                    "end", end,
                    "offset", offset,
                    "lag", lag);
            return;
        }

        String message = format;
        message = message.replace("#topic#", topicName);
        message = message.replace("#partition#", partition);
        message = message.replace("#start#", start);
        message = message.replace("#end#", end);
        message = message.replace("#offset#", offset);
        message = message.replace("#lag#", lag);
        printOutput(message);
    }

    /**
     * A given topic name is checked via findTopic before any member is printed.
     */
    private void viewShareGroupMembers(ShareGroup group, String topicName) throws Exception {
        if (topicName != null)
            findTopic(topicName);
        for (ShareGroupMember member : group.getMembers(true)) {
            printShareGroupMember(member, topicName);
        }
    }

    /**
     * Prints one line per assignment matching the topic filter; a member whose assignments all
     * name other topics prints nothing.
     */
    private void printShareGroupMember(ShareGroupMember member, String topicName) {
        boolean printedAssignment = false;
        for (ShareGroupMemberAssignment assignment : member.getAssignments()) {
            if (topicName != null && StringUtils.safeEquals(assignment.getTopic(), topicName) == false)
                continue;
            printShareGroupMemberAssignment(member, assignment);
            printedAssignment = true;
        }
        // members without assignments are only listed when no topic filter is given
        if (topicName == null && printedAssignment == false)
            printShareGroupMemberAssignment(member, null);
    }

    /**
     * A null assignment stands for a member with nothing assigned and leaves topic and partition
     * empty.
     */
    void printShareGroupMemberAssignment(ShareGroupMember member, ShareGroupMemberAssignment assignment) {
        String memberId = value(member.getMemberId());
        String clientId = value(member.getClientId());
        String host = value(member.getHost());
        String rack = value(member.getRackId());
        String memberEpoch = value(member.getMemberEpoch());
        String topic = assignment == null ? "" : value(assignment.getTopic());
        String partition = assignment == null ? "" : value(assignment.getPartition());

        if (outputFormat.isText() == false) {
            printRecord("memberId", memberId,
                    "clientId", clientId,
                    "host", host,
                    "rack", rack,
                    "memberEpoch", memberEpoch,
                    "topic", topic,
                    "partition", partition);
            return;
        }

        // Each placeholder is replaced everywhere it occurs; ones the template lacks are simply
        // not filled.
        String message = format;
        message = message.replace("#memberId#", memberId);
        message = message.replace("#clientId#", clientId);
        message = message.replace("#host#", host);
        message = message.replace("#rack#", rack);
        message = message.replace("#memberEpoch#", memberEpoch);
        message = message.replace("#topic#", topic);
        message = message.replace("#partition#", partition);
        printOutput(message);
    }

    private void viewStreamsGroupMembers(StreamsGroup group) throws Exception {
        // Every member of the group prints, with one line per assignment.
        for (StreamsGroupMember member : group.getMembers(true)) {
            printStreamsGroupMember(member);
        }
    }

    private void printStreamsGroupMember(StreamsGroupMember member) {
        // Unlike the share-group version there is no filter, so an empty assignment list always
        // yields exactly one line with blank type, subtopology and partition.
        if (member.getAssignments().isEmpty()) {
            printStreamsGroupMemberAssignment(member, null);
            return;
        }
        for (StreamsGroupMemberAssignment assignment : member.getAssignments()) {
            printStreamsGroupMemberAssignment(member, assignment);
        }
    }

    /**
     * Same shape as the share-group member printer, with type and subtopology in place of topic.
     */
    void printStreamsGroupMemberAssignment(StreamsGroupMember member, StreamsGroupMemberAssignment assignment) {
        String memberId = value(member.getMemberId());
        String clientId = value(member.getClientId());
        String host = value(member.getHost());
        String rack = value(member.getRackId());
        String memberEpoch = value(member.getMemberEpoch());
        String type = assignment == null ? "" : value(assignment.getType());
        String subtopology = assignment == null ? "" : value(assignment.getSubtopologyId());
        String partition = assignment == null ? "" : value(assignment.getPartition());

        if (outputFormat.isText() == false) {
            printRecord("memberId", memberId,
                    "clientId", clientId,
                    "host", host,
                    "rack", rack,
                    "memberEpoch", memberEpoch,
                    "type", type,
                    "subtopology", subtopology,
                    "partition", partition);
            return;
        }

        String message = format;
        message = message.replace("#memberId#", memberId);
        message = message.replace("#clientId#", clientId);
        message = message.replace("#host#", host);
        message = message.replace("#rack#", rack);
        message = message.replace("#memberEpoch#", memberEpoch);
        message = message.replace("#type#", type);
        message = message.replace("#subtopology#", subtopology);
        message = message.replace("#partition#", partition);
        printOutput(message);
    }

    /**
     * Resolves topic, partition and existing offset in that order, so an unknown topic or
     * partition throws before anything is written.
     */
    private void updateShareGroupOffset(ShareGroup group, String topicName, long partitionNum, long newOffset) throws Exception {
        Topic topic = findTopic(topicName);
        // The partition must exist on the topic; the long partition number is narrowed to int for
        // the lookup.
        Partition partition = findPartition(topic, (int) partitionNum);
        ShareGroupOffset groupOffset = findShareGroupOffset(group, topicName, partitionNum);
        if (groupOffset != null) {
            // Setting the offset it already has is rejected with an error and nothing is updated;
            // a null current offset never counts as equal.
            if (Long.valueOf(newOffset).equals(groupOffset.getOffset()))
                throw new Exception(I18NHelper.getUIString("commandline_same_group_offset"));
            groupOffset.update(newOffset);
        } else {
            // the group has no committed offset for this partition yet
            new ShareGroupOffset(group, topic, partition, 0L, 0L, newOffset, null).update(newOffset);
        }
        // Printed only after the update call returns; the group kind label comes from the UI
        // strings.
        printOutputKey("commandline_group_offset_updated", partitionNum, topicName, I18NHelper.getUIString("commonui_share_group"), group.getName(), newOffset);
    }

    /**
     * Same steps as the share-group update, using the streams group's offset type.
     */
    private void updateStreamsGroupOffset(StreamsGroup group, String topicName, long partitionNum, long newOffset) throws Exception {
        Topic topic = findTopic(topicName);
        Partition partition = findPartition(topic, (int) partitionNum);
        StreamsGroupOffset groupOffset = findStreamsGroupOffset(group, topicName, partitionNum);
        if (groupOffset != null) {
            if (Long.valueOf(newOffset).equals(groupOffset.getOffset()))
                throw new Exception(I18NHelper.getUIString("commandline_same_group_offset"));
            groupOffset.update(newOffset);
        } else {
            // the group has no committed offset for this partition yet
            new StreamsGroupOffset(group, topic, partition, 0L, 0L, newOffset).update(newOffset);
        }
        printOutputKey("commandline_group_offset_updated", partitionNum, topicName, I18NHelper.getUIString("commonui_streams_group"), group.getName(), newOffset);
    }

    /**
     * Matches on exact topic name and on partition id compared by equals with the boxed partition
     * number. A null result means no entry exists, which makes the caller create one.
     */
    private ShareGroupOffset findShareGroupOffset(ShareGroup group, String topicName, long partitionNum) throws Exception {
        for (ShareGroupOffset offset : group.getOffsets(true)) {
            if (offset.getTopic().getName().equals(topicName) && offset.getPartition().getId().equals(partitionNum))
                return offset;
        }
        return null;
    }

    /**
     * Same matching as findShareGroupOffset, over the streams group's offsets.
     */
    private StreamsGroupOffset findStreamsGroupOffset(StreamsGroup group, String topicName, long partitionNum) throws Exception {
        for (StreamsGroupOffset offset : group.getOffsets(true)) {
            if (offset.getTopic().getName().equals(topicName) && offset.getPartition().getId().equals(partitionNum))
                return offset;
        }
        return null;
    }

    /**
     * The confirmation prints only after delete returns without throwing.
     */
    private void deleteShareGroup(ShareGroup group) throws Exception {
        group.delete();
        printOutputKey("commandline_group_deleted", I18NHelper.getUIString("commonui_share_group"), group.getName());
    }

    private void deleteStreamsGroup(StreamsGroup group) throws Exception {
        group.delete();
        printOutputKey("commandline_group_deleted", I18NHelper.getUIString("commonui_streams_group"), group.getName());
    }

    /**
     * Scans the groups fetched from the connection for an exact name match; an unknown name throws
     * a message naming it.
     */
    private ShareGroup findShareGroup(String groupName) throws Exception {
        for (ShareGroup group : conn.getShareGroups(true)) {
            if (StringUtils.safeEquals(group.getName(), groupName))
                return group;
        }
        throw new Exception(I18NHelper.getUIString("commandline_invalid_share_group", groupName));
    }

    private StreamsGroup findStreamsGroup(String groupName) throws Exception {
        // Same lookup as findShareGroup, over the streams groups.
        for (StreamsGroup group : conn.getStreamsGroups(true)) {
            if (StringUtils.safeEquals(group.getName(), groupName))
                return group;
        }
        throw new Exception(I18NHelper.getUIString("commandline_invalid_streams_group", groupName));
    }

    /**
     * Rejects null, and for strings also all-whitespace values, with a message naming the option.
     * E.g. serverConnection given as "  " fails, while a partition of 0 passes.
     */
    private <T> T required(T value, String option) throws Exception {
        if (value == null || (value instanceof String && StringUtils.allWhitespace((String) value))) {
            throw new Exception(I18NHelper.getUIString("commandline_missing_option", option));
        }
        return value;
    }

    /**
     * Null becomes an empty string and anything else its String.valueOf text, e.g. 5L gives "5".
     */
    private String value(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
