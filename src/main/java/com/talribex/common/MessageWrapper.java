/*
 * Holds a byte array and sorts wrappers first by length, then byte by byte as signed values; a
 * null array counts as length zero.
 */
package com.talribex.common;

public class MessageWrapper implements Comparable<MessageWrapper> {
    private byte[] message;

    public MessageWrapper(byte[] message) {
        this.message = message;
    }

    @Override
    public int compareTo(MessageWrapper o) {
        Long len1 = this.getLength();
        Long len2 = o.getLength();

        if (len1.compareTo(len2) != 0)
            return len1.compareTo(len2);

        // Lengths match here, so indexing both arrays up to len1 stays in bounds; null or empty
        // arrays skip the loop and compare equal.
        for (int i = 0; i < len1; i++) {
            
        	Byte b1 = this.message[i];
        	Byte b2 = o.message[i];

            // Byte comparison is signed, so 0x80 (-128) sorts before 0x01.
            if (b1.compareTo(b2) != 0)
            	return b1.compareTo(b2);
        }

        return 0;
    }

    public long getLength() {
        return (null == message) ? 0L : message.length;
    }

    public boolean isEmpty() {
        return (null == message || message.length < 1);
    }

    public byte[] getMessage() {
        return message;
    }
}
