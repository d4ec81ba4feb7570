/*
 * Holds the destination topic chosen for an import and the partition wrapper list built from that
 * topic. Every other getter reads the user settings store under the dataimport_* keys on each
 * call, so it returns what is stored at that moment.
 */
package com.talribex.importer;

import com.talribex.common.Environment;
import com.talribex.common.UserSettings;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class ImportSettings {

	private UserSettings userSettings;
	private Topic topic;
	private List<PartitionWrapper> wrappers = new ArrayList<PartitionWrapper>(); 
	
	public ImportSettings(){
		this(Environment.getEnv().getUserSettings());
	}
	
	public ImportSettings(UserSettings settings){
		userSettings = settings;
	}
	
	public Topic getTopic() {
		return topic;
	}

	public String getSourceDirectory() {
		return userSettings.getStringSetting("dataimport_source_dir");
	}

	public void setTopic(Topic topic) throws Exception {
		// The comparison is by reference: setting the same Topic object again keeps the current
		// wrapper list and its state, while a different topic replaces the list with one new
		// wrapper per partition.
		if (this.topic != topic){
			wrappers = new ArrayList<PartitionWrapper>();
			for (Partition pt: topic.getPartitions(false))
				wrappers.add(new PartitionWrapper(pt.getId(), true));			
		}
		this.topic = topic;
	}

	public List<PartitionWrapper> getWrappers() {
		return wrappers;
	}
	
	public String getValueFilePattern(){
		return userSettings.getStringSetting("dataimport_value_file_pattern");
	}

	public String getKeyFilePattern(){
		return userSettings.getStringSetting("dataimport_key_file_pattern");
	}
	
	public boolean importValue(){
		return userSettings.getBooleanSetting("dataimport_import_value");
	}
	
	public boolean importKey(){
		return userSettings.getBooleanSetting("dataimport_import_key");
	}
}
