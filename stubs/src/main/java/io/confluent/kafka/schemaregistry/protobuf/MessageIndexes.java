/*
 * Stand-in for the Schema Registry client's MessageIndexes: a small replacement written from this
 * program's callers, not the original library.
 */
package io.confluent.kafka.schemaregistry.protobuf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.kafka.common.utils.ByteUtils;

/**
 * The path of a message type inside a Protobuf schema (index among the top-level messages, then
 * among the nested ones), as the wire format writes it after the schema id: the count and then
 * each index as zigzag varints, with the first top-level message written as a single 0.
 */
public class MessageIndexes {
    private static final List<Integer> FIRST_MESSAGE = Collections.singletonList(0);

    private final List<Integer> indexes;

    public MessageIndexes(List<Integer> indexes) {
        this.indexes = indexes;
    }

    public List<Integer> indexes() {
        return indexes;
    }

    public byte[] toByteArray() {
        if (indexes.equals(FIRST_MESSAGE)) {
            return new byte[] {0};
        }
        int size = ByteUtils.sizeOfVarint(indexes.size());
        for (int index : indexes) {
            size += ByteUtils.sizeOfVarint(index);
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        ByteUtils.writeVarint(indexes.size(), buffer);
        for (int index : indexes) {
            ByteUtils.writeVarint(index, buffer);
        }
        return buffer.array();
    }

    public static MessageIndexes readFrom(ByteBuffer buffer) {
        int size = ByteUtils.readVarint(buffer);
        if (size == 0) {
            return new MessageIndexes(FIRST_MESSAGE);
        }
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            indexes.add(ByteUtils.readVarint(buffer));
        }
        return new MessageIndexes(indexes);
    }
}
