package com.talribex.ui;

import java.nio.charset.StandardCharsets;

import org.apache.kafka.common.header.Header;

/**
 * A message header entered in the add message dialog: the key and the value text, which is sent
 * as UTF-8 bytes.
 */
class HeaderWrapper implements Header {
    private final String key;
    private final String value;

    HeaderWrapper(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public byte[] value() {
        // Builds a new array on each call; a null value stays null rather than becoming empty
        // bytes.
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text as entered, for display in the headers table.
     */
    String getValueString() {
        return value;
    }
}
