package com.talribex.ui.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A mutable collection of highlights for one message. getHighlights returns the live backing list,
 * so changes to it alter this object. The key, value and header getters each build a new list
 * containing only the matching target, in insertion order, and return an empty list when none
 * match.
 */
public class MessageHighlights {

    private final List<MessageHighlight> highlights = new ArrayList<>();
    
    public void add(MessageHighlight highlight) {
        this.highlights.add(highlight);
    }
    
    public void addAll(List<MessageHighlight> highlights) {
        this.highlights.addAll(highlights);
    }
    
    public boolean isEmpty() {
        return this.highlights.isEmpty();
    }
    
    public List<MessageHighlight> getHighlights() {
        return this.highlights;
    }
    
    public List<MessageHighlight> getKeyHighlights() {
        return getHighlights(MessageHighlight.TARGET_KEY);
    }
    
    public List<MessageHighlight> getValueHighlights() {
        return getHighlights(MessageHighlight.TARGET_VALUE);
    }
    
    public List<MessageHighlight> getHeaderHighlights() {
        return getHighlights(MessageHighlight.TARGET_HEADER);
    }
    
    private List<MessageHighlight> getHighlights(int target) {
        List<MessageHighlight> ret = new ArrayList<>();
        for (MessageHighlight highlight : this.highlights) {
            if (highlight.getTarget() == target) {
                ret.add(highlight);
            }
        }
        
        return ret;
    }
}
