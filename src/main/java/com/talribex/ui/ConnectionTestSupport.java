/*
 * Runs a connection test for a connectable through AsyncConnectionDialog, rethrows any failure it
 * recorded, closes the connection again, and shows a success message.
 */
package com.talribex.ui;

import com.talribex.model.IConnectable;

import java.awt.Component;
import java.awt.Frame;

final class ConnectionTestSupport {
	private ConnectionTestSupport() {
	}

	static void test(Component parent, Frame parentFrame, IConnectable connectable) throws Exception {
		AsyncConnectionDialog dialog = new AsyncConnectionDialog(parentFrame);
		dialog.show(connectable);

		if (dialog.getException() != null) {
			throw dialog.getException();
		}

		// Disconnects so the test leaves no open connection; a failure here does not hide a
		// successful test.
		try {
			if (connectable.isConnected()) {
				connectable.disconnect();
			}
		} catch (Exception e) {
			// Errors while disconnecting are ignored.
		}

		// The success message appears only when the dialog reports a connection; otherwise the
		// method returns without a message.
		if (dialog.connected()) {
			MessageDialog.showMessageDialog(parent, "addserverconnectiondialog_test_successful", "commonui_success");
		}
	}
}
