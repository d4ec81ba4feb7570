/*
 * Gathers the options of one export run: the source topic with one PartitionWrapper per partition,
 * the destination topic, topic copy options and an optional list of picked messages. Destination
 * directory, file name patterns, export flags, message count, offset type and start timestamp are
 * not held here but read from UserSettings on each call.
 */
package com.talribex.export;

import com.talribex.common.DataRow;
import com.talribex.common.Environment;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.ExportType;
import com.talribex.enums.OffsetRequestType;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.TopicDisplaySettings;

import java.util.ArrayList;
import java.util.List;

public class ExportSettings {
    private List<PartitionWrapper> wrappers = new ArrayList<PartitionWrapper>();
    private UserSettings userSettings;
    private Topic topic;
    private Topic destinationTopic;
    private ExportType exportType;
    private boolean includeTopicKey;
    private boolean includeTopicValue;
    private boolean includeTopicHeaders;
    private boolean preserveTopicTimestamp;
    private List<DataRow> selectedMessages;
    
    public ExportSettings(){
        this(Environment.getEnv().getUserSettings());
    }

    /**
     * The hard-coded defaults remain only when settings is null; otherwise each is replaced by its
     * stored dataexport_* value.
     */
    public ExportSettings(UserSettings settings){
        userSettings = settings;
        exportType = ExportType.FILE_SYSTEM;
        includeTopicKey = true;
        includeTopicValue = true;
        includeTopicHeaders = true;
        preserveTopicTimestamp = false;
        if(userSettings != null){
            // valueOf throws when the stored text is not an ExportType constant name, so
            // construction fails on a bad setting.
            exportType = ExportType.valueOf(userSettings.getStringSetting("dataexport_type"));
            includeTopicKey = userSettings.getBooleanSetting("dataexport_topic_include_key");
            includeTopicValue = userSettings.getBooleanSetting("dataexport_topic_include_value");
            includeTopicHeaders = userSettings.getBooleanSetting("dataexport_topic_include_headers");
            preserveTopicTimestamp = userSettings.getBooleanSetting("dataexport_topic_preserve_timestamp");
    }
    	}
    
    public Topic getTopic(){
        return topic;
    }
    public void setTopic(Topic topic) throws Exception{
        // Reference comparison: setting the same topic again keeps the wrappers and the user's
        // partition choices, while a different topic resets every partition to included.
        if(this.topic != topic) {
        	wrappers = new ArrayList<PartitionWrapper>();
		for (Partition partition : topic.getPartitions(false)) {
			 wrappers.add(new PartitionWrapper(partition.getId(), true));
		}
        	}
        this.topic = topic;
    }

    public List<PartitionWrapper> getWrappers(){
        return wrappers;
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

    public boolean includeTopicKey() {
        return includeTopicKey;
    }

    public boolean includeTopicValue() {
        return includeTopicValue;
    }

    public boolean includeTopicHeaders() {
        return includeTopicHeaders;
    }

    public boolean preserveTopicTimestamp() {
        return preserveTopicTimestamp;
    }

    public void setTopicExportOptions(boolean includeKey, boolean includeValue, boolean includeHeaders, boolean preserveTimestamp) {
        this.includeTopicKey = includeKey;
        this.includeTopicValue = includeValue;
        this.includeTopicHeaders = includeHeaders;
        this.preserveTopicTimestamp = preserveTimestamp;
    }
    
    /**
     * An empty list still counts as a selection; only null reports none.
     */
    public boolean hasSelectedMessages() {
        return selectedMessages != null;
    }
    
    public List<DataRow> getSelectedMessages() {
        return selectedMessages;
    }
    
    public void setSelectedMessages(List<DataRow> selectedMessages) {
        // Copied, so later changes to the caller's list do not alter the stored selection.
        this.selectedMessages = selectedMessages == null ? null : new ArrayList<DataRow>(selectedMessages);
    }

    public boolean exportMessage() {
        return userSettings.getBooleanSetting("dataexport_export_message");
    }

    public boolean exportKey() {
        return userSettings.getBooleanSetting("dataexport_export_key");
    }

    public String getMessageFileName(Partition partition, long offset) {
        String pattern = userSettings.getStringSetting("dataexport_value_file_pattern");
        return getFileName(pattern, partition, offset);
    }

    public String getKeyFileName(Partition partition, long offset) {
        String pattern = userSettings.getStringSetting("dataexport_key_file_pattern");
        return getFileName(pattern, partition, offset);
    }
    
	private String getFileName(String pattern, Partition partition, long offset) {
		// makeNDigitString is given width 18 for the offset and 5 for the partition id; every
		// #pid# and #oid# in the pattern is replaced, so each token may appear any number of times
		// or not at all.
		String paddedOffset = StringUtils.makeNDigitString(offset, 18);
	    String paddedPartition = StringUtils.makeNDigitString(partition.getId(), 5);
	    
	    // Neither token holds a regex metacharacter, so replaceAll matches them literally.
	    return pattern.replaceAll("#pid#", paddedPartition).replaceAll("#oid#", paddedOffset);
	}
	
	public String getDestinationDirectory() {
		return userSettings.getStringSetting("dataexport_dest_dir");
	}

	public Long getMessageCount() {
		return userSettings.getLongSetting("dataexport_message_ccount");
	}

	public OffsetRequestType getOffsetRequestType() {
		// The stored name picks an ExportOffsetType, which supplies the matching request type.
		ExportOffsetType exportOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting("dataexport_offset_type"));
		return exportOffsetType.getOffsetRequestType();
	}

	public long getStartTimestamp() throws Exception {
		// Parsing is given the current topic, so setTopic should run first; the parsed result is
		// turned into a number with getTime.
		return TopicDisplaySettings.parseTimestampInput(topic, userSettings.getStringSetting("dataexport_start_timestamp")).getTime();		
	}

}
