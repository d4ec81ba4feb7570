/*
 * Tests JTreeTable on MapModel, a model whose nodes are strings. Rows follow the expanded nodes,
 * starting with a visible root. A selected node stays selected when rows shift. A new root appears
 * once the event queue has run, and a click just left of a row's label toggles that node.
 */
package com.talribex.ui.common.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JTreeTableTest {

	/** Nodes are strings; the map gives each node's children, the second column its length. */
	static class MapModel extends AbstractTreeTableModel {
		/**
		 * Not final, so the test can replace the children before changing the root.
		 */
		Map<String, List<String>> children;

		MapModel(String root, Map<String, List<String>> children) {
			super(root);
			this.children = children;
		}

		/**
		 * Assigns the inherited root and then fires a structure change, which the table handles
		 * later on the event thread.
		 */
		void setRoot(String newRoot) {
			root = newRoot;
			fireTreeStructureChanged();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "name" : "length";
		}

		public Class getColumnClass(int column) {
			return column == 0 ? TreeTableModel.class : Integer.class;
		}

		public int getChildCount(Object node) {
			// Nodes missing from the map, such as "a", count as leaves with 0 children.
			return children.getOrDefault(node, Collections.emptyList()).size();
		}

		public Object getChild(Object node, int index) {
			// Has no default, unlike getChildCount, so it is only valid for nodes that have
			// children.
			return children.get(node).get(index);
		}

		public Object getValueAt(Object node, int column) {
			// "group" gives 5, the value expected in row 1, column 1.
			return column == 0 ? node : ((String) node).length();
		}
	}

	@Test
	void rowsFollowTheVisibleTreeAndKeepTheSelectedNode() throws Exception {
		MapModel model = new MapModel("root", Map.of("root", Arrays.asList("group", "a"), "group", Arrays.asList("child")));
		JTreeTable table = new JTreeTable(model);

		// Rows are root, group and "a"; group's child stays hidden until group is expanded.
		assertEquals(3, table.getRowCount());
		assertEquals("a", table.getValueAt(2, 0));
		assertEquals(5, table.getValueAt(1, 1));
		assertNull(table.getSelectedItem());

		// Expanding a node above the selected row moves the row down; the same node stays selected.
		table.selectObject("a");
		// Expanding "group" inserts "child" at row 2, so "a" moves from row 2 to row 3.
		table.getTree().expandRow(1);
		assertEquals(4, table.getRowCount());
		assertEquals(3, table.getSelectedRow());
		assertEquals("a", table.getSelectedItem());

		table.getTree().collapseRow(1);
		// "child" is hidden after the collapse; the row count of 4 below shows that selecting it
		// expands "group" again.
		table.selectObject("child");
		assertEquals("child", table.getSelectedItem());
		assertEquals(4, table.getRowCount());

		// A new root is shown once the deferred refresh has run.
		model.children = Map.of("other", Arrays.asList("x"));
		model.setRoot("other");
		// Waits until every event queued before this empty task, including the deferred refresh,
		// has run.
		SwingUtilities.invokeAndWait(() -> { });
		table.selectFirstRow();
		assertEquals("other", table.getSelectedItem());
		assertEquals("x", table.getValueAt(1, 0));
	}

	@Test
	void clickLeftOfALabelTogglesTheNode() {
		MapModel model = new MapModel("root", Map.of("root", Arrays.asList("group"), "group", Arrays.asList("child")));
		JTreeTable table = new JTreeTable(model);
		// The point is 2 pixels into row 1 ("group"); the row's label starts at labelX.
		int y = table.getCellRect(1, 0, true).y + 2;
		int labelX = table.getTree().getRowBounds(1).x;

		// 2 pixels left of the label expands "group", so rows go from 2 to 3. 2 pixels right of it
		// does nothing, and the next left click collapses it again.
		assertTrue(table.toggleIfOnHandle(labelX - 2, y));
		assertEquals(3, table.getRowCount());
		assertEquals(false, table.toggleIfOnHandle(labelX + 2, y));
		assertTrue(table.toggleIfOnHandle(labelX - 2, y));
		assertEquals(2, table.getRowCount());
	}
}
