/*
 * Holds a version number and a string-to-string config map, read through getters; nothing here
 * assigns them.
 */
package com.talribex.ui;

import java.util.Map;

public class TopicConfig {
	private Long version;
	private Map<String, String> config;

	public Long getVersion(){
		return version;
	}
	
	public Map<String, String> getConfig(){
		return config;
	}
}
