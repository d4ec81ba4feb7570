/*
 * An immutable description of one highlighted span in a message: which part it targets (key, value
 * or header), an optional header name, a start and end offset, the matched text and whether it
 * refers to binary content. MessageHighlightUtils treats start to end as a half-open range, clamps
 * it to the text, and uses the binary flag to choose between hex ranges and text matching.
 */
package com.talribex.ui.common;

public class MessageHighlight {

    public static final int TARGET_KEY = 1;
    public static final int TARGET_VALUE = 2;
    public static final int TARGET_HEADER = 3;
    
    private final int target;
    private final String headerName;
    private final int start;
    private final int end;
    private final String text;
    private final boolean binary;
    
    public MessageHighlight(int target, String headerName, int start, int end, String text, boolean binary) {
        this.target = target;
        this.headerName = headerName;
        this.start = start;
        this.end = end;
        this.text = text;
        this.binary = binary;
    }
    
    public int getTarget() {
        return this.target;
    }
    
    public String getHeaderName() {
        return this.headerName;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public String getText() {
        return this.text;
    }

    public boolean isBinary() {
        return this.binary;
    }
}
