package com.talribex.zookeeper;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.model.ZookeeperNode;
import com.talribex.ui.AsyncConnectionDialog;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.SoloSplitPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tools menu dialog that browses the ZooKeeper nodes of a server connection: a tree of the nodes,
 * whose children are read when a node is first expanded, and the value of the selected node.
 * Children and values are read through the nodes, which ask their ServerConnection
 * (getZookeeperNodes and getZookeeperNodeValue).
 */
public class ZookeeperBrowserDialog extends JDialog {

	private static final Logger LOG = LoggerFactory.getLogger(ZookeeperBrowserDialog.class);
	private static final String dialogKey = "zookeeper_browser";

	protected Frame parentFrame;
	protected JComboBox<ServerConnection> connectionCombo = new JComboBox<>();
	protected JTree tree = new JTree(new DefaultTreeModel(null));
	protected JTextArea valueArea = new JTextArea();

	/**
	 * Throws when no server connection has a ZooKeeper host, as there is nothing to browse then.
	 */
	public ZookeeperBrowserDialog(Frame parent) throws Exception {
		super(parent, I18NHelper.getUIString("zookeeperbrowserdialog_title"), true);
		this.parentFrame = parent;

		for (ServerConnection connection : Environment.getEnv().getServerConnectionSettings().getServerConnections()) {
			if (!connection.noZookeeperMode()) {
				connectionCombo.addItem(connection);
			}
		}
		if (connectionCombo.getItemCount() < 1) {
			throw I18NHelper.createException("zookeeperbrowserdialog_no_zookeeper_connections");
		}

		init();
		pack();
		Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.7, parent);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				wantToExit();
			}
		});
		// Starts on the first connection that is already connected; otherwise the user picks one.
		connectionCombo.setSelectedIndex(-1);
		for (int i = 0; i < connectionCombo.getItemCount(); i++) {
			if (connectionCombo.getItemAt(i).isConnected()) {
				connectionCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	protected void init() {
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(IconHelper.getZookeeperNode());
		renderer.setOpenIcon(IconHelper.getZookeeperNode());
		renderer.setClosedIcon(IconHelper.getZookeeperNode());
		tree.setCellRenderer(renderer);
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				loadChildren((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		tree.addTreeSelectionListener(event -> showValue());
		valueArea.setEditable(false);

		JSplitPane splitPane = new SoloSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(new JScrollPane(tree));
		splitPane.setRightComponent(new JScrollPane(valueArea));
		splitPane.setDividerLocation(300);

		JPanel connectionPanel = new JPanel(new BorderLayout(5, 5));
		connectionPanel.add(new JLabel(I18NHelper.getUIString("commonui_connection") + " :"), BorderLayout.WEST);
		connectionPanel.add(connectionCombo, BorderLayout.CENTER);
		connectionCombo.addActionListener(event -> connectionChanged());

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton refreshButton = new JButton(I18NHelper.getUIString("commonui_refresh"));
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		buttonPanel.add(refreshButton);
		buttonPanel.add(closeButton);
		refreshButton.addActionListener(event -> connectionChanged());
		closeButton.addActionListener(event -> wantToExit());
		getRootPane().registerKeyboardAction(event -> wantToExit(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		setLayout(new BorderLayout());
		add(connectionPanel, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void wantToExit() {
		Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		dispose();
	}

	/**
	 * Connects the chosen connection when needed, then shows its root node "/" with its children.
	 */
	protected void connectionChanged() {
		ServerConnection connection = (ServerConnection) connectionCombo.getSelectedItem();
		tree.setModel(new DefaultTreeModel(null));
		valueArea.setText("");
		if (null == connection) {
			return;
		}
		try {
			if (!connection.isConnected()) {
				AsyncConnectionDialog dialog = new AsyncConnectionDialog(parentFrame, connection);
				dialog.show(connection);
				if (null != dialog.getException()) {
					throw dialog.getException();
				}
				if (!connection.isConnected()) {
					return;
				}
			}
			DefaultMutableTreeNode root = new NodeTreeNode(connection, null);
			tree.setModel(new DefaultTreeModel(root));
			loadChildren(root);
			tree.expandRow(0);
			tree.setSelectionRow(0);
		} catch (Exception ex) {
			LOG.error("Error browsing ZooKeeper", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Reads the children of a node the first time it is expanded; later expansions keep them.
	 */
	protected void loadChildren(DefaultMutableTreeNode treeNode) {
		NodeTreeNode node = (NodeTreeNode) treeNode;
		if (node.loaded) {
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			node.removeAllChildren();
			List<ZookeeperNode> children = (null == node.zookeeperNode) ? node.connection.getZookeeperNodes(null)
					: node.zookeeperNode.getChildren();
			for (ZookeeperNode child : children) {
				node.add(new NodeTreeNode(node.connection, child));
			}
			node.loaded = true;
			((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
		} catch (Exception ex) {
			LOG.error("Error reading ZooKeeper nodes", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	protected void showValue() {
		Object selection = tree.getLastSelectedPathComponent();
		valueArea.setText("");
		// The root "/" holds no value of its own.
		if (!(selection instanceof NodeTreeNode) || (null == ((NodeTreeNode) selection).zookeeperNode)) {
			return;
		}
		try {
			String value = ((NodeTreeNode) selection).zookeeperNode.getValue();
			// A node without data reads as null.
			valueArea.setText(null == value ? "" : value);
			valueArea.setCaretPosition(0);
		} catch (Exception ex) {
			LOG.error("Error reading ZooKeeper node value", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Tree node of one ZooKeeper node; a null ZooKeeper node stands for the root "/". Until its
	 * children are read it allows children, so the tree offers to expand it.
	 */
	private static class NodeTreeNode extends DefaultMutableTreeNode {
		final ServerConnection connection;
		final ZookeeperNode zookeeperNode;
		boolean loaded = false;

		NodeTreeNode(ServerConnection connection, ZookeeperNode zookeeperNode) {
			super(zookeeperNode, true);
			this.connection = connection;
			this.zookeeperNode = zookeeperNode;
		}

		@Override
		public boolean isLeaf() {
			return loaded && getChildCount() == 0;
		}

		@Override
		public String toString() {
			return (null == zookeeperNode) ? "/" : zookeeperNode.getName();
		}
	}
}
