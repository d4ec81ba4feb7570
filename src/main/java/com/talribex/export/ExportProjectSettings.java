/*
 * Plain holder for everything an export job needs, saved and restored as JSON by
 * ExportSettingsFile. Topics are held as objects here, but the file stores only connection and
 * topic names, so loading rebuilds them from live connections. No value is checked in this class;
 * defaults for missing values are applied on load.
 */
package com.talribex.export;

import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.ExportType;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class ExportProjectSettings {
    private Topic sourceTopic;
    private Topic destinationTopic;
    private ExportType exportType;
    private String destinationDirectory;
    private boolean exportKey;
    /**
     * Key and value patterns come back as an empty string when they are missing from a file.
     */
    private String keyPattern;
    private boolean exportMessage;
    private String valuePattern;
    private boolean includeKey;
    private boolean includeValue;
    private boolean includeHeaders;
    private boolean preserveTimestamp;
    /**
     * Restored as FIRST when the saved value is missing.
     */
    private ExportOffsetType offsetType;
    private String startTimestamp;
    /**
     * Raised to at least 1 on load, so a 0 or -5 in a file becomes 1.
     */
    private long messageCount;
    /**
     * Starts empty rather than null, so callers may add ids before any setter runs.
     */
    private List<Long> selectedPartitionIds = new ArrayList<Long>();

    public Topic getSourceTopic() {
        return sourceTopic;
    }

    public void setSourceTopic(Topic sourceTopic) {
        this.sourceTopic = sourceTopic;
    }

    public Topic getDestinationTopic() {
        return destinationTopic;
    }

    public void setDestinationTopic(Topic destinationTopic) {
        this.destinationTopic = destinationTopic;
    }

    public ExportType getExportType() {
        return exportType;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public boolean isExportKey() {
        return exportKey;
    }

    public void setExportKey(boolean exportKey) {
        this.exportKey = exportKey;
    }

    public String getKeyPattern() {
        return keyPattern;
    }

    public void setKeyPattern(String keyPattern) {
        this.keyPattern = keyPattern;
    }

    public boolean isExportMessage() {
        return exportMessage;
    }

    public void setExportMessage(boolean exportMessage) {
        this.exportMessage = exportMessage;
    }

    public String getValuePattern() {
        return valuePattern;
    }

    public void setValuePattern(String valuePattern) {
        this.valuePattern = valuePattern;
    }

    public boolean isIncludeKey() {
        return includeKey;
    }

    public void setIncludeKey(boolean includeKey) {
        this.includeKey = includeKey;
    }

    public boolean isIncludeValue() {
        return includeValue;
    }

    public void setIncludeValue(boolean includeValue) {
        this.includeValue = includeValue;
    }

    public boolean isIncludeHeaders() {
        return includeHeaders;
    }

    public void setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
    }

    public boolean isPreserveTimestamp() {
        return preserveTimestamp;
    }

    public void setPreserveTimestamp(boolean preserveTimestamp) {
        this.preserveTimestamp = preserveTimestamp;
    }

    public ExportOffsetType getOffsetType() {
        return offsetType;
    }

    public void setOffsetType(ExportOffsetType offsetType) {
        this.offsetType = offsetType;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here and in any file
     * saved afterwards.
     */
    public List<Long> getSelectedPartitionIds() {
        return selectedPartitionIds;
    }

    /**
     * Keeps the given reference without copying; null is saved as null and read back as an empty
     * list.
     */
    public void setSelectedPartitionIds(List<Long> selectedPartitionIds) {
        this.selectedPartitionIds = selectedPartitionIds;
    }
}
