/*
 * Keeps the search settings for one topic: the selected partitions, message count and found limit,
 * offset type and start timestamp, and for key, value and headers a search type, match type, JSON
 * path, term and case flag, plus plugin keys for key and value and the header names. Boxed types
 * let null mean not set. The selected partitions can be read and written either as a list or as
 * one comma-separated string, and each string method is the other's inverse, so the list can be
 * stored as text and read back.
 */
package com.talribex.model;

import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * The find messages settings last used on one topic. Fields other than the partition list stay
 * null until set, so loaders can fill the gaps from the user settings.
 */
public class FindMessagesTopicSettings {

	/**
	 * Starts empty rather than null, so the string form works on a fresh object and gives "".
	 */
	private List<Long> selectedPartitionIds = new ArrayList<Long>();
	private Long messageCount;
	private Long messagesFoundLimit;
	private ExportOffsetType offsetType;
	private String startTimestamp;
	private FindSearchType keySearchType;
	private FindMatchType keyMatchType;
	private String keyJsonPath;
	private String keySearchTerm;
	private Boolean keySearchCaseSensitive;
	private String keySearchPluginKey;
	private FindSearchType valueSearchType;
	private FindMatchType valueMatchType;
	private String valueJsonPath;
	private String valueSearchTerm;
	private Boolean valueSearchCaseSensitive;
	private String valueSearchPluginKey;
	private String headerNames;
	private FindSearchType headerSearchType;
	private FindMatchType headerMatchType;
	private String headerJsonPath;
	private String headerSearchTerm;
	private Boolean headerSearchCaseSensitive;

	public List<Long> getSelectedPartitionIds() {
		// Returns the live list, so changes made through it change these settings.
		return selectedPartitionIds;
	}

	public void setSelectedPartitionIds(List<Long> selectedPartitionIds) {
		// Keeps the given list itself; passing null makes getSelectedPartitionIdsString throw
		// NullPointerException.
		this.selectedPartitionIds = selectedPartitionIds;
	}

	/**
	 * The partition ids comma separated, e.g. "0,2,5"; an empty selection gives "".
	 */
	public String getSelectedPartitionIdsString() {
		StringBuilder ret = new StringBuilder();
		for (Long id : selectedPartitionIds) {
			// A comma goes before every id but the first: [0, 2, 5] builds "0", then "0,2", then
			// "0,2,5".
			if (ret.length() > 0) ret.append(',');
			// A null element in the list is written as "null", which the parser below cannot read
			// back.
			ret.append(id);
		}
		return ret.toString();
	}

	/**
	 * Reads the form written by getSelectedPartitionIdsString; blank pieces are skipped.
	 */
	public void setSelectedPartitionIdsString(String ids) {
		// A fresh list replaces the old one before the null check, so null clears the selection.
		selectedPartitionIds = new ArrayList<Long>();
		if (ids == null) return;
		// split drops trailing empty pieces, and blank ones are skipped below: " 1, ,3," gives the
		// pieces " 1", " " and "3", which become [1, 3].
		for (String id : ids.split(",")) {
			// A piece that is not a number, such as "a", throws NumberFormatException and leaves
			// the list holding only the ids parsed before it.
			if (id.trim().length() > 0) selectedPartitionIds.add(Long.valueOf(id.trim()));
		}
	}

	public Long getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(Long messageCount) {
		this.messageCount = messageCount;
	}

	public Long getMessagesFoundLimit() {
		return messagesFoundLimit;
	}

	public void setMessagesFoundLimit(Long messagesFoundLimit) {
		this.messagesFoundLimit = messagesFoundLimit;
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

	public FindSearchType getKeySearchType() {
		return keySearchType;
	}

	public void setKeySearchType(FindSearchType keySearchType) {
		this.keySearchType = keySearchType;
	}

	public FindMatchType getKeyMatchType() {
		return keyMatchType;
	}

	public void setKeyMatchType(FindMatchType keyMatchType) {
		this.keyMatchType = keyMatchType;
	}

	public String getKeyJsonPath() {
		return keyJsonPath;
	}

	public void setKeyJsonPath(String keyJsonPath) {
		this.keyJsonPath = keyJsonPath;
	}

	public String getKeySearchTerm() {
		return keySearchTerm;
	}

	public void setKeySearchTerm(String keySearchTerm) {
		this.keySearchTerm = keySearchTerm;
	}

	public Boolean getKeySearchCaseSensitive() {
		return keySearchCaseSensitive;
	}

	public void setKeySearchCaseSensitive(Boolean keySearchCaseSensitive) {
		this.keySearchCaseSensitive = keySearchCaseSensitive;
	}

	public String getKeySearchPluginKey() {
		return keySearchPluginKey;
	}

	public void setKeySearchPluginKey(String keySearchPluginKey) {
		this.keySearchPluginKey = keySearchPluginKey;
	}

	public FindSearchType getValueSearchType() {
		return valueSearchType;
	}

	public void setValueSearchType(FindSearchType valueSearchType) {
		this.valueSearchType = valueSearchType;
	}

	public FindMatchType getValueMatchType() {
		return valueMatchType;
	}

	public void setValueMatchType(FindMatchType valueMatchType) {
		this.valueMatchType = valueMatchType;
	}

	public String getValueJsonPath() {
		return valueJsonPath;
	}

	public void setValueJsonPath(String valueJsonPath) {
		this.valueJsonPath = valueJsonPath;
	}

	public String getValueSearchTerm() {
		return valueSearchTerm;
	}

	public void setValueSearchTerm(String valueSearchTerm) {
		this.valueSearchTerm = valueSearchTerm;
	}

	public Boolean getValueSearchCaseSensitive() {
		return valueSearchCaseSensitive;
	}

	public void setValueSearchCaseSensitive(Boolean valueSearchCaseSensitive) {
		this.valueSearchCaseSensitive = valueSearchCaseSensitive;
	}

	public String getValueSearchPluginKey() {
		return valueSearchPluginKey;
	}

	public void setValueSearchPluginKey(String valueSearchPluginKey) {
		this.valueSearchPluginKey = valueSearchPluginKey;
	}

	public String getHeaderNames() {
		return headerNames;
	}

	public void setHeaderNames(String headerNames) {
		this.headerNames = headerNames;
	}

	public FindSearchType getHeaderSearchType() {
		return headerSearchType;
	}

	public void setHeaderSearchType(FindSearchType headerSearchType) {
		this.headerSearchType = headerSearchType;
	}

	public FindMatchType getHeaderMatchType() {
		return headerMatchType;
	}

	public void setHeaderMatchType(FindMatchType headerMatchType) {
		this.headerMatchType = headerMatchType;
	}

	public String getHeaderJsonPath() {
		return headerJsonPath;
	}

	public void setHeaderJsonPath(String headerJsonPath) {
		this.headerJsonPath = headerJsonPath;
	}

	public String getHeaderSearchTerm() {
		return headerSearchTerm;
	}

	public void setHeaderSearchTerm(String headerSearchTerm) {
		this.headerSearchTerm = headerSearchTerm;
	}

	public Boolean getHeaderSearchCaseSensitive() {
		return headerSearchCaseSensitive;
	}

	public void setHeaderSearchCaseSensitive(Boolean headerSearchCaseSensitive) {
		this.headerSearchCaseSensitive = headerSearchCaseSensitive;
	}
}
