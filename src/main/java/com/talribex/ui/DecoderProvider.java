package com.talribex.ui;

/**
 * Supplies the decoders for message keys and values.
 */
public interface DecoderProvider {

    /**
     * Decoders are fetched on every call, so a changed decoder applies at once.
     */
    MessageDecoder getKeyDecoder();
    MessageDecoder getMessageDecoder();
}
