/*
 * Looks up a consumer on a server connection and prints each of its members' partition
 * assignments, optionally restricted to one topic. viewMembers connects and resolves the consumer,
 * and printMember decides which assignments of a member to show. printMemberAssignment turns one
 * member/assignment pair into strings through value and timestamp and emits them as a record or as
 * a filled-in text template. Exceptions thrown inside viewMembers are caught there and printed as
 * an error.
 */
package com.talribex.commandline.viewconsumermembers;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerMember;
import com.talribex.model.ConsumerMemberAssignment;

import java.util.List;

public class ViewConsumerMembersProcessor extends BaseProcessor {
    protected String consumerName;
    protected String topicName;
    protected String format;

    ViewConsumerMembersProcessor(final String serverConnectionName, final String consumerName, final String topicName, final String format) {
        super(serverConnectionName);

        this.consumerName = consumerName;
        this.topicName = topicName;
        this.format = format;
    }

    /**
     * Views the consumer members.
     */
    void viewMembers() {
        try {
            this.connect();

            final Consumer consumer = this.conn.findConsumer(this.consumerName);
            // The topic lookup's result is discarded, and it runs before the null-consumer check,
            // so if it throws, that exception's message is reported instead of the
            // missing-consumer one.
            if (this.topicName != null)
                this.findTopic(this.topicName);

            if (consumer == null)
                throw I18NHelper.createException("umessages", "commonui_unable_to_find_consumer", this.consumerName);

            final List<ConsumerMember> members = consumer.getMembers(true);

            for (final ConsumerMember member : members)
                this.printMember(member);
        } catch (final Exception e) {
            this.printError(e.getMessage());
        }
    }

    /**
     * Formats and prints a member.
     *
     * @param member the member. Cannot be null
     */
    void printMember(final ConsumerMember member) {
        // Tracks whether any assignment was printed, so that a member with no output can still
        // appear once.
        boolean printedAssignment = false;

        for (final ConsumerMemberAssignment assignment : member.getAssignments()) {
            // With a topic filter, assignments on other topics are skipped; for example,
            // assignments on topics a and b with filter a give one line.
            if ((this.topicName != null) && !StringUtils.safeEquals(assignment.getTopic(), this.topicName))
                continue;

            this.printMemberAssignment(member, assignment);
            printedAssignment = true;
        }

        // Without a filter, a member with no assignments still gets one line with every assignment
        // field blank; with a filter, such a member, or one whose assignments all belong to other
        // topics, prints nothing.
        if ((this.topicName == null) && !printedAssignment)
            printMemberAssignment(member, null);
    }

    /**
     * Formats and prints a member assignment.
     *
     * @param member the member. Cannot be null
     * @param assignment the member assignment. Can be null
     */
    void printMemberAssignment(final ConsumerMember member, final ConsumerMemberAssignment assignment) {
        final String memberId = this.value(member.getMemberId());
        final String host = this.value(member.getHost());
        // A null assignment turns every assignment-derived field into an empty string, so only
        // memberId and host carry values.
        final String topic = (assignment == null) ? "" : this.value(assignment.getTopic());
        final String partition = (assignment == null) ? "" : this.value(assignment.getPartition());
        final String start = (assignment == null) ? "" : this.value(assignment.getStart());
        final String end = (assignment == null) ? "" : this.value(assignment.getEnd());
        final String offset = (assignment == null) ? "" : this.value(assignment.getOffset());
        final String timestamp = (assignment == null) ? "" : this.timestamp(assignment.getLatestCommitTimestamp());
        final String lagMessages = (assignment == null) ? "" : this.value(assignment.getLagMessages());
        final String lagSeconds = (assignment == null) ? "" : this.value(assignment.getLagSeconds());

        if (!this.outputFormat.isText()) {
            // Keys and values alternate, ten pairs in the same order as the placeholders
            // substituted below.
            this.printRecord(
                "memberId",
                memberId,
                "host",
                host,
                "topic",
                topic,
                "partition",
                partition,
                "start",
                start,
                "end",
                end,
                "offset",
                offset,
                "timestamp",
                timestamp,
                "lagMessages",
                lagMessages,
                "lagSeconds",
                lagSeconds
            );
        } else {
            String message = this.format;

            // Replacements run one after another on the growing string, so a substituted value
            // that contains a later placeholder such as #topic# would be replaced too;
            // placeholders missing from the format are simply skipped.
            message = message.replace("#memberId#", memberId);
            message = message.replace("#host#", host);
            message = message.replace("#topic#", topic);
            message = message.replace("#partition#", partition);
            message = message.replace("#start#", start);
            message = message.replace("#end#", end);
            message = message.replace("#offset#", offset);
            message = message.replace("#timestamp#", timestamp);
            message = message.replace("#lagMessages#", lagMessages);
            message = message.replace("#lagSeconds#", lagSeconds);

            this.printOutput(message);
        }
    }

    /**
     * Formats a timestamp.
     *
     * @param timestamp the timestamp. Can be null
     * @return the formatted timestamp
     */
    private String timestamp(final Long timestamp) {
        // Null, zero and negative timestamps all print as empty; for example, 0 gives an empty
        // string rather than a formatted date.
        return (timestamp == null) || (timestamp <= 0) ? "" : DateUtils.dateString(timestamp);
    }

    /**
     * Formats a value.
     *
     * @param value the value. Can be null
     * @return the formatted value
     */
    private String value(final Object value) {
        // Null becomes an empty string rather than the text null, which keeps missing fields blank
        // in both output styles.
        return value == null ? "" : String.valueOf(value);
    }
}
