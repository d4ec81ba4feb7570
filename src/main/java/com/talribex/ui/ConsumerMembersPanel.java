/*
 * Shows a consumer's members in an upper list and, below a vertical split, the partition
 * assignments of the single selected member in a filterable table. setConsumer passes the consumer
 * to the member list, whose selection callback refills the details table; the panel also keeps the
 * consumer so that navigation can reach its server connection. A popup on an assignment row offers
 * jumps to its topic or partition, which are looked up by topic name and partition number and then
 * selected in the browser tree. Navigation failures are logged and shown in an error dialog
 * instead of propagating.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerMemberAssignment;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.SoloSplitPane;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerMembersPanel extends JPanel {
	private static final Logger LOG = LoggerFactory.getLogger(ConsumerMembersPanel.class);
	private final BrowserPanel browserPanel;
	private final ConsumerMemberList memberList;
	private final SoloTable<ConsumerMemberAssignment> detailsTable;
	/**
	 * Set only by setConsumer and null before that; while it is null both navigation actions fail
	 * with the cannot-find-object message.
	 */
	private Consumer consumer;

	public ConsumerMembersPanel(BrowserPanel browserPanel) {
		setLayout(new BorderLayout());
		this.browserPanel = browserPanel;

		// The member list calls selectionChanged back on every selection change, which is the only
		// path that fills the details table.
		memberList = new ConsumerMemberList(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), this::selectionChanged);
		detailsTable = new SoloTable<>(new ConsumerMemberAssignmentTableFormat(), 0,
				true, getAssignmentFilterator(), null);
		detailsTable.setCellSelectionEnabled(true);
		// The five numeric columns (start, end, offset, lag in messages, lag in seconds) get the
		// table's long-value renderer.
		detailsTable.setLongRenderer(ConsumerMemberAssignmentTableFormat.START_COL);
		detailsTable.setLongRenderer(ConsumerMemberAssignmentTableFormat.END_COL);
		detailsTable.setLongRenderer(ConsumerMemberAssignmentTableFormat.OFFSET_COL);
		detailsTable.setLongRenderer(ConsumerMemberAssignmentTableFormat.LAG_MESSAGES_COL);
		detailsTable.setLongRenderer(ConsumerMemberAssignmentTableFormat.LAG_SECONDS_COL);
		addDetailsTableContextMenu();

		JSplitPane splitPane = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT,
				memberList, new JScrollPane(detailsTable));
		// JSplitPane measures this in pixels, so the member list starts 175 pixels tall and the
		// assignments table takes the rest.
		splitPane.setDividerLocation(175);
		splitPane.setDividerSize(3);
		add(splitPane, BorderLayout.CENTER);
	}

	public void setConsumer(Consumer consumer) throws Exception {
		this.consumer = consumer;
		memberList.setConsumer(consumer);
	}

	private void selectionChanged() {
		final var selection = memberList.getSelectedMembers();
		// Clearing first means that with zero or several members selected the table stays empty;
		// only exactly one selected member shows assignments.
		detailsTable.clear();
		if (selection.size() == 1) {
			detailsTable.addAll(selection.get(0).getAssignments());
		}
	}

	private TextFilterator<ConsumerMemberAssignment> getAssignmentFilterator() {
		// Filter text can match the topic name or the partition number as decimal text, so typing
		// "3" finds partition 3 as well as topics whose names contain 3.
		return (base, assignment) -> {
			base.add(assignment.getTopic());
			base.add(String.valueOf(assignment.getPartition()));
		};
	}

	private void addDetailsTableContextMenu() {
		// Press and release both forward the event because the popup trigger arrives on press on
		// some platforms and on release on others; isPopupTrigger filters the rest.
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

	private void showDetailsTableContextMenu(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}

		Point p = e.getPoint();
		final var row = detailsTable.rowAtPoint(p);
		final var column = detailsTable.columnAtPoint(p);
		// A click outside any cell returns -1 from rowAtPoint or columnAtPoint, and no menu is
		// shown.
		if (row < 0 || column < 0) {
			return;
		}

		// The clicked cell is selected before the menu opens, so the row the menu acts on is the
		// one highlighted.
		detailsTable.getSelectionModel().setSelectionInterval(row, row);
		detailsTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
		final var assignment = detailsTable.getObjectOnRow(row);
		if (assignment == null) {
			return;
		}

		JPopupMenu menu = new JPopupMenu();
		JMenuItem gotoTopic = new JMenuItem(I18NHelper.getUIString("commonui_go_to_topic"));
		JMenuItem gotoPartition = new JMenuItem(I18NHelper.getUIString("commonui_go_to_partition"));
		// Each action captures the assignment found when the menu was built, not whatever is
		// selected when the item is clicked.
		gotoTopic.addActionListener(event -> goToTopic(assignment));
		menu.add(gotoTopic);
		gotoPartition.addActionListener(event -> goToPartition(assignment));
		menu.add(gotoPartition);
		menu.show(detailsTable, e.getX(), e.getY());
	}

	private void goToTopic(ConsumerMemberAssignment assignment) {
		try {
			if (consumer == null) {
				throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
			}
			Topic topic = consumer.getServerConnection().findTopic(assignment.getTopic());
			selectFavorite(topic);
		} catch (Exception ex) {
			LOG.error("Error selecting topic from consumer member assignment", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void goToPartition(ConsumerMemberAssignment assignment) {
		try {
			if (consumer == null) {
				throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
			}
			Topic topic = consumer.getServerConnection().findTopic(assignment.getTopic());
			// Topic is checked here because getPartition is called on it next; goToTopic leaves a
			// null topic to selectFavorite's check.
			if (topic == null) {
				throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
			}
			Partition partition = topic.getPartition(assignment.getPartition());
			selectFavorite(partition);
		} catch (Exception ex) {
			LOG.error("Error selecting partition from consumer member assignment", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void selectFavorite(FavoritesDatabaseObject obj) throws Exception {
		if (obj == null) {
			throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
		}
		// The tree is asked to select a new favorites node built from the object's type, user
		// object and display string, with a null first argument.
		browserPanel.getTree().selectFavorite(new FavoritesNode(null, obj.getType(), obj.getUserObject(), obj.toString()));
	}

}
