/*
 * Shows a streams group's members in the top half of a vertical split and, below, the assignments
 * of the one selected member. The member list calls selectionChanged back through the method
 * reference passed to its constructor, and that callback refills the details table.
 * setStreamsGroup only forwards the group to the member list, so loading members is left to that
 * list.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.model.StreamsGroup;
import com.talribex.model.StreamsGroupMember;
import com.talribex.model.StreamsGroupMemberAssignment;
import com.talribex.ui.common.SoloSplitPane;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

public class StreamsGroupMembersPanel extends JPanel {
	
	private final StreamsGroupMemberList memberList;
	private final SoloTable<StreamsGroupMemberAssignment> detailsTable;

	public StreamsGroupMembersPanel(BrowserPanel browserPanel) {
		setLayout(new BorderLayout());
		// The method reference is the callback the member list runs whenever its selection
		// changes.
		memberList = new StreamsGroupMemberList(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), this::selectionChanged);
		detailsTable = new SoloTable<StreamsGroupMemberAssignment>(new StreamsGroupMemberAssignmentTableFormat(), ListSelectionModel.SINGLE_SELECTION, true, getAssignmentFilterator(), null);
		detailsTable.setCellSelectionEnabled(true);
		JSplitPane splitPane = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT, memberList, new JScrollPane(detailsTable));
		splitPane.setResizeWeight(0.5);
		splitPane.setDividerLocation(0.5);
		splitPane.setDividerSize(3);
		add(splitPane, BorderLayout.CENTER);
	}

	public void setStreamsGroup(StreamsGroup group) throws Exception {
		memberList.setStreamsGroup(group);
	}

	/**
	 * Clearing first means that when no member or several members are selected, the details table
	 * stays empty.
	 */
	private void selectionChanged() {
		List<StreamsGroupMember> selection = memberList.getSelectedMembers();
		detailsTable.clear();
		if (selection.size() == 1) {
			detailsTable.addAll(selection.get(0).getAssignments());
		}
	}

	/**
	 * The filter matches on type, subtopology id and partition, with the partition turned into
	 * text.
	 */
	private TextFilterator<StreamsGroupMemberAssignment> getAssignmentFilterator() {
		return (baseList, object) -> {
			baseList.add(object.getType());
			baseList.add(object.getSubtopologyId());
			baseList.add(String.valueOf(object.getPartition()));
		};
	}
}
