/*
 * Paints browser tree rows with the default label, text and colours, then swaps the icon according
 * to both the node's user object type and the node's tree-item class. Server connection, schema
 * registry, Kafka Connect and ksqlDB entries show a connected or disconnected icon read from
 * isConnected on every paint, so a repaint after the state changes updates the icon. Other
 * matching pairs get one fixed icon per kind, and any pair not listed keeps the icon chosen by the
 * default renderer.
 */
package com.talribex.ui;

import com.talribex.common.KafkaConnect;
import com.talribex.common.KsqlDB;
import com.talribex.common.SchemaRegistry;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerGroup;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlTable;
import com.talribex.model.LocalSubject;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.Subject;
import com.talribex.model.Topic;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BrowserTreeRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // The default renderer returns itself as the component and resets its icon to the leaf,
        // open or closed icon on every call, so setIcon below changes res, and an icon set for a
        // previously painted row never carries over.
        Component res = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // Every node passed in must be a DefaultMutableTreeNode; any other node class fails this
        // cast. A node with no user object, such as a bare DefaultMutableTreeNode, keeps the
        // default look.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object obj = node.getUserObject();
        if (null == obj) {
            return res;
        }

        // Both checks must hold: for example a ServerConnection held by a node that is not a
        // ServerConnectionTreeItem falls through these connection branches and keeps the default
        // icon.
        if (obj instanceof ServerConnection && (node instanceof ServerConnectionTreeItem)) {
            ServerConnection conn = (ServerConnection) obj;
            if (conn.isConnected()) {
                setIcon(IconHelper.getServerConnected());
            } else {
                setIcon(IconHelper.getServerDisconnected());
            }
        } else if (obj instanceof SchemaRegistry && (node instanceof SchemaRegistryTreeItem)) {
            SchemaRegistry conn = (SchemaRegistry) obj;
            if (conn.isConnected()) {
                setIcon(IconHelper.getServerConnected());
            } else {
                setIcon(IconHelper.getServerDisconnected());
            }
        } else if (obj instanceof KafkaConnect && (node instanceof KafkaConnectTreeItem)) {
            KafkaConnect conn = (KafkaConnect) obj;
            if (conn.isConnected()) {
                setIcon(IconHelper.getServerConnected());
            } else {
                setIcon(IconHelper.getServerDisconnected());
            }
        } else if (obj instanceof KsqlDB && (node instanceof KsqlTreeItem)) {
            KsqlDB conn = (KsqlDB) obj;
            if (conn.isConnected()) {
                setIcon(IconHelper.getServerConnected());
            } else {
                setIcon(IconHelper.getServerDisconnected());
            }
        } else if (obj instanceof Broker && (node instanceof BrokerTreeItem)) {
            setIcon(IconHelper.getBroker());
        } else if (obj instanceof Topic && (node instanceof TopicTreeItem)) {
            setIcon(IconHelper.getTopic());
        } else if (obj instanceof Subject && (node instanceof SubjectTreeItem)) {
            setIcon(IconHelper.getSubject());
        } else if (obj instanceof LocalSubject && (node instanceof LocalSubjectTreeItem)) {
            setIcon(IconHelper.getSubject());
        } else if (obj instanceof Partition && (node instanceof PartitionTreeItem)) {
            setIcon(IconHelper.getPartition());
        } else if (obj instanceof Consumer && (node instanceof ConsumerTreeItem)) {
            setIcon(IconHelper.getConsumer());
        } else if (obj instanceof ConsumerGroup && (node instanceof ShareGroupTreeItem)) {
            setIcon(IconHelper.getShareGroup());
        } else if (obj instanceof ConsumerGroup && (node instanceof StreamsGroupTreeItem)) {
            setIcon(IconHelper.getStreamsGroup());
        } else if (obj instanceof KafkaConnectPlugin && (node instanceof KafkaConnectPluginTreeItem)) {
            setIcon(IconHelper.getPlugin());
        } else if (obj instanceof KafkaConnectConnector && (node instanceof KafkaConnectConnectorTreeItem)) {
            setIcon(IconHelper.getConnector());
        } else if (obj instanceof KsqlStream && (node instanceof KsqlStreamTreeItem)) {
            setIcon(IconHelper.getStream());
        } else if (obj instanceof KsqlTable && (node instanceof KsqlTableTreeItem)) {
            setIcon(IconHelper.getTable());
        } else if (obj instanceof KsqlQuery && (node instanceof KsqlQueryTreeItem)) {
            setIcon(IconHelper.getQuery());
        }

        return res;
    }
}
