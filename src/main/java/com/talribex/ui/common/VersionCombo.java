/*
 * Combo box of the selectable cluster versions, listed from oldest to newest and starting on
 * ClusterVersion.LATEST.
 */
package com.talribex.ui.common;

import com.talribex.enums.ClusterVersion;

public class VersionCombo extends SoloComboBox<ClusterVersion> {
	
	public VersionCombo() {
		// The order of these calls is the order shown in the list; a new version appears only once
		// it has its own line here.
		addItem(ClusterVersion.VERSION_0_11);
		addItem(ClusterVersion.VERSION_1_0_0);
		addItem(ClusterVersion.VERSION_1_1_0);
		addItem(ClusterVersion.VERSION_2_0_0);
		addItem(ClusterVersion.VERSION_2_1_0);
		addItem(ClusterVersion.VERSION_2_2_0);
		addItem(ClusterVersion.VERSION_2_3_0);
		addItem(ClusterVersion.VERSION_2_4_0);
		addItem(ClusterVersion.VERSION_2_5_0);
		addItem(ClusterVersion.VERSION_2_6_0);
		addItem(ClusterVersion.VERSION_2_7_0);
		addItem(ClusterVersion.VERSION_2_8_0);
		addItem(ClusterVersion.VERSION_3_0_0);
		addItem(ClusterVersion.VERSION_3_1_0);
		addItem(ClusterVersion.VERSION_3_2_0);
		addItem(ClusterVersion.VERSION_3_3_0);
		addItem(ClusterVersion.VERSION_3_4_0);
		addItem(ClusterVersion.VERSION_3_5_0);
		addItem(ClusterVersion.VERSION_3_6_0);
		addItem(ClusterVersion.VERSION_3_7_0);
		addItem(ClusterVersion.VERSION_3_8_0);
		addItem(ClusterVersion.VERSION_3_9_0);
		addItem(ClusterVersion.VERSION_4_0_0);
		addItem(ClusterVersion.VERSION_4_1_0);
		addItem(ClusterVersion.VERSION_4_2_0);
		addItem(ClusterVersion.VERSION_4_3_0);
		setSelectedItem(ClusterVersion.LATEST);
	}
	
	/**
	 * The cast passes null through when nothing is selected.
	 */
	public ClusterVersion getSelectedValue() {
		return (ClusterVersion)getSelectedItem();
	}
}
