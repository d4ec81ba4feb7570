/*
 * Shows a share group's members in an upper list and, below it in a vertical split, a table of the
 * topic/partition assignments of the selected member. The member list calls back selectionChanged
 * whenever its selection changes, and the table is refilled only when exactly one member is
 * selected. A right-click popup on the table can jump to an assignment's topic or partition in the
 * browser tree. Those jumps resolve names through the group last passed to setShareGroup, so
 * before a group is set they fail. Every failure is logged and shown in an error dialog rather
 * than thrown to the caller.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.Partition;
import com.talribex.model.ShareGroup;
import com.talribex.model.ShareGroupMember;
import com.talribex.model.ShareGroupMemberAssignment;
import com.talribex.model.Topic;
import com.talribex.ui.common.SoloSplitPane;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareGroupMembersPanel extends JPanel {
	private static final Logger LOG = LoggerFactory.getLogger(ShareGroupMembersPanel.class);
	
	private final BrowserPanel browserPanel;
	private final ShareGroupMemberList memberList;
	private final SoloTable<ShareGroupMemberAssignment> detailsTable;

	/**
	 * Set by setShareGroup; the go-to actions need it to reach the server connection, and while it
	 * is null they show a cannot-find error.
	 */
	private ShareGroup group;

	public ShareGroupMembersPanel(BrowserPanel browserPanel) {
		setLayout(new BorderLayout());

		this.browserPanel = browserPanel;

		// The method reference is how the member list reports selection changes back to this
		// panel.
		memberList = new ShareGroupMemberList(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), this::selectionChanged);

		// Single-row selection plus cell selection lets the context menu highlight exactly the
		// right-clicked cell; the filterator decides what text the table's filter matches.
		detailsTable = new SoloTable<>(new ShareGroupMemberAssignmentTableFormat(), ListSelectionModel.SINGLE_SELECTION, true, getAssignmentFilterator(), null);
		detailsTable.setCellSelectionEnabled(true);
		addDetailsTableContextMenu();

		final JSplitPane splitPane = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT, memberList, new JScrollPane(detailsTable));
		// A weight of 0.5 splits extra space evenly when resizing, while setDividerLocation(0.5)
		// sets the starting position at half the height.
		splitPane.setResizeWeight(0.5);
		splitPane.setDividerLocation(0.5);
		splitPane.setDividerSize(3);
		
		add(splitPane, BorderLayout.CENTER);
	}

	public void setShareGroup(ShareGroup group) throws Exception {
		this.group = group;
		memberList.setShareGroup(group);
	}

	private void selectionChanged() {
		final List<ShareGroupMember> selection = memberList.getSelectedMembers();

		// Clearing first means selecting zero or several members leaves the details table empty
		// instead of showing stale assignments.
		detailsTable.clear();
		if (selection.size() == 1) {
			detailsTable.addAll(selection.get(0).getAssignments());
		}
	}

	/**
	 * Filtering matches an assignment by its topic text or by its partition number turned into a
	 * string, so typing "3" matches partition 3.
	 */
	private TextFilterator<ShareGroupMemberAssignment> getAssignmentFilterator() {
		return (baseList, assignment) -> {
			baseList.add(assignment.getTopic());
			baseList.add(String.valueOf(assignment.getPartition()));
		};
	}

	private void addDetailsTableContextMenu() {
		// Both press and release are handled because, by Swing convention, platforms differ in
		// which of the two events is the popup trigger.
		detailsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showDetailsTableContextMenu(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showDetailsTableContextMenu(e);
			}
		});
	}

	private void showDetailsTableContextMenu(MouseEvent event) {
		if (!event.isPopupTrigger()) {
			return;
		}

		final Point point = event.getPoint();
		final int row = detailsTable.rowAtPoint(point);
		final int column = detailsTable.columnAtPoint(point);
		// A click below the last row or outside any column gives -1, so no menu is shown there.
		if (row < 0 || column < 0) {
			return;
		}

		// Selects the clicked row and column before showing the menu, so the highlighted cell
		// matches the assignment the menu acts on.
		detailsTable.getSelectionModel().setSelectionInterval(row, row);
		detailsTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);

		final ShareGroupMemberAssignment assignment = detailsTable.getObjectOnRow(row);
		if (assignment == null) {
			return;
		}

		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem goToTopicItem = new JMenuItem(I18NHelper.getUIString("commonui_go_to_topic"));
		final JMenuItem goToPartitionItem = new JMenuItem(I18NHelper.getUIString("commonui_go_to_partition"));

		goToTopicItem.addActionListener(e -> goToTopic(assignment));
		menu.add(goToTopicItem);

		goToPartitionItem.addActionListener(e -> goToPartition(assignment));
		menu.add(goToPartitionItem);

		menu.show(detailsTable, event.getX(), event.getY());
	}

	private void goToTopic(ShareGroupMemberAssignment assignment) {
		try {
			if (group == null) {
				throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
			}

			// The assignment holds only a topic name, so the live Topic is looked up on the
			// group's connection; a null result is reported by selectFavorite.
			final Topic topic = group.getServerConnection().findTopic(assignment.getTopic());
			selectFavorite(topic);
		} catch(Exception ex) {
			LOG.error("Error selecting topic from share group member assignment", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void goToPartition(ShareGroupMemberAssignment assignment) {
		try {
			if (group == null) {
				throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
			}

			final Topic topic = group.getServerConnection().findTopic(assignment.getTopic());
			if (topic == null) {
				throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
			}

			// Unlike goToTopic, a missing topic has to be caught here, because getPartition would
			// otherwise be called on null.
			final Partition partition = topic.getPartition(assignment.getPartition());
			selectFavorite(partition);
		} catch(Exception ex) {
			LOG.error("Error selecting partition from share group member assignment", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void selectFavorite(FavoritesDatabaseObject object) throws Exception {
		if (object == null) {
			throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
		}

		// Builds a throwaway favorites node from the object's type, user object and display text
		// so that the browser tree can locate and select the matching entry.
		browserPanel.getTree().selectFavorite(new FavoritesNode(null, object.getType(), object.getUserObject(), object.toString()));
	}
}
