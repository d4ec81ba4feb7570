/*
 * Turns message payloads into hex text, listed under the key byte_array and tied to hex entry.
 */
package com.talribex.ui;

import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.Partition;

import java.util.Map;

public class ByteArrayDecoder extends MessageDecoder {
    protected boolean upperCase = true;

    public ByteArrayDecoder() {
        this(true);
    }

    public ByteArrayDecoder(boolean upperCase) {
        this.upperCase = upperCase;
    }

    @Override
    public boolean isString() {
        return false;
    }

    @Override
    public MessageEntryMethod getMessageEntryMethod() {
        return MessageEntryMethod.HEX;
    }

    @Override
    public String key() {
        return "byte_array";
    }

    @Override
    public String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers) {
        // Null and zero-length payloads give an empty string. Upper case and spacing of the hex
        // come from the topic's display settings, with null passed as the topic when no partition
        // is given.
        if (null != message && message.length >= 1) {
            return HexString.bufferToHex(message, 0, message.length,
                    TopicDisplaySettings.isHexGridUpperCase(partition == null ? null : partition.getTopic()),
                    TopicDisplaySettings.isHexGridShowSpaces(partition == null ? null : partition.getTopic()));
        }
        return "";
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_byte_array");
    }
}
