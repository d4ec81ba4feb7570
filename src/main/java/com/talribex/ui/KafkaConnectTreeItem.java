/*
 * Browser tree node that holds a KafkaConnect as its user object and always reports itself as a
 * non-leaf with children, so the tree shows it as expandable; getKafkaConnect casts the stored
 * object back.
 */
package com.talribex.ui;

import com.talribex.common.KafkaConnect;

public class KafkaConnectTreeItem extends BrowserTreeItem {

	public KafkaConnectTreeItem(KafkaConnect conn) {
		super(null, conn, true);
	}

	public boolean isLeaf() {
		return false;
	}

	protected boolean hasChildren() {
		return true;
	}

	public KafkaConnect getKafkaConnect() {
		return ((KafkaConnect) getUserObject());
	}

}
