/*
 * Checks that the selected partition ids survive conversion to their stored string and back: new
 * settings give an empty string, [0, 2, 5] reads back equal, and an empty string gives an empty
 * list.
 */
package com.talribex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class FindMessagesTopicSettingsTest {

	@Test
	void findPartitionSelectionSurvivesItsStoredString() {
		FindMessagesTopicSettings settings = new FindMessagesTopicSettings();
		assertEquals("", settings.getSelectedPartitionIdsString());
		settings.setSelectedPartitionIds(List.of(0L, 2L, 5L));
		FindMessagesTopicSettings loaded = new FindMessagesTopicSettings();
		loaded.setSelectedPartitionIdsString(settings.getSelectedPartitionIdsString());
		assertEquals(List.of(0L, 2L, 5L), loaded.getSelectedPartitionIds());
		loaded.setSelectedPartitionIdsString("");
		assertEquals(List.of(), loaded.getSelectedPartitionIds());
	}
}
