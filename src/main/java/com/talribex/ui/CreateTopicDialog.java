/*
 * Builds a Swing dialog that gathers a topic name, a partition count, a replica count and extra
 * topic configs, and passes them to the ServerConnection's createTopic. The constructor lays out
 * the form with init, packs it, restores stored window settings under the create_topic key, and
 * sends window closing through wantToExit. On OK, save runs check, which also asks the
 * TopicConfigsPanel to validate its entries. It then reads the configs, parses the counts and
 * creates the topic, setting created and closing. Any exception is shown in an error dialog and
 * leaves the form open.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.IntegerValidator;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CreateTopicDialog extends JDialog {
	private static final String dialogKey = "create_topic";

	protected ServerConnection conn = null;
	protected Frame parentFrame;
	protected ValidatingField nameField;
	protected ValidatingField partitionField;
	protected ValidatingField replicaField;

	protected boolean created = false;
	/**
	 * Holds the extra topic configuration entries; it must pass its own check before getConfigs is
	 * read in save.
	 */
	protected TopicConfigsPanel configsPanel;


	public CreateTopicDialog(Frame parent, boolean modal, ServerConnection conn) {
		super(parent, I18NHelper.getUIString("createtopicdialog_title"), modal);

		this.parentFrame = parent;
		this.conn = conn;

		// An exception in init, pack or loadDialog is only printed, and the window listener below
		// is then never registered.
		try {
			this.init();

			this.pack();

			// load settings.
			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.6, parent);

			this.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(WindowEvent ev) {
					wantToExit();
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	/**
	 * Shared exit path for Cancel, the close box and a successful save; dialogKey is a fixed
	 * non-blank constant, so settings are stored every time.
	 */
	private void wantToExit() {
		// only save settings if there is a dialog key.
		if (! StringUtils.allWhitespace(dialogKey)){
			// save settings.
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		}

		// dispose of this component.
		this.dispose();
	}


	/**
	 * Lays out the name, partition and replica rows in a GridBag panel, then stacks that panel,
	 * the configs panel and the button bar in the dialog's BorderLayout.
	 */
	protected void init() {
		JPanel propertiesPanel = new JPanel(new BorderLayout()); // this is the main component.
		GridBagConstraints constraints = new GridBagConstraints();
		propertiesPanel.setLayout(new GridBagLayout());
		propertiesPanel.setBorder(BorderFactory.createEtchedBorder());
		propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

		// the name field.
        nameField = new ValidatingField(new StringValidator(1, 255, false));
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(nameField, constraints);

		// the partition field.
		partitionField = new ValidatingField(new IntegerValidator(1, 999999, false));
		partitionField.setToolTipText(I18NHelper.getUIString("createtopicdialog_partition_field_tooltip"));
		// Partitions and replicas both start at "1", so a user who only types a name gets a
		// one-partition, one-replica topic.
		partitionField.setText("1");
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("createtopicdialog_partition_field")), constraints);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so each field finishes its row after
		// its label.
		constraints.gridwidth = 0;
		propertiesPanel.add(partitionField, constraints);

		// the replica field.
		replicaField = new ValidatingField(new IntegerValidator(1, 999999, false));
		replicaField.setToolTipText(I18NHelper.getUIString("createtopicdialog_replica_field_tooltip"));
		replicaField.setText("1");
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("createtopicdialog_replica_field")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(replicaField, constraints);

		// add a filler component to take up the extra space, so everything stays at the top of the panel.
		constraints.weighty = 1.0;
		constraints.gridwidth = 0; // last in row
		// The filler row with weighty 1.0 soaks up spare height so the three fields stay at the
		// top of the panel.
		propertiesPanel.add(new JLabel("  "), constraints);

		configsPanel = new TopicConfigsPanel();

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
		JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.addActionListener(e -> save());
		cancelButton.addActionListener(e -> wantToExit());
		// Escape calls dispose directly, so unlike Cancel it skips storing the dialog settings.
		getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// The fields sit in NORTH at their preferred height, while the configs panel in CENTER
		// gets any extra space when the dialog is resized.
		this.add(propertiesPanel, BorderLayout.NORTH);
		this.add(configsPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}


	/**
	 * Checks run in a fixed order (name, partitions, replicas, then the configs panel), and the
	 * first failure throws, so only one problem is reported per click.
	 */
	public void check() throws Exception {
		// make sure mandatory fields are filled out.
		if (StringUtils.allWhitespace(nameField.getText())) {
			throw I18NHelper.createException("umessages", "createtopicdialog_noname_exception", null);
		}

		if (!partitionField.isValid()) {
			throw I18NHelper.createException("umessages", "createtopicdialog_invalid_partition", null);
		}

		if (!replicaField.isValid()) {
			throw I18NHelper.createException("umessages", "createtopicdialog_invalid_replica", null);
		}
		configsPanel.check();
	}



	protected void save() {
		try {

			check(); // check for problems.

			// Read only after check has passed, including configsPanel.check.
			Map<String, String> configs = configsPanel.getConfigs();

			// The partition text is parsed as an int and the replica text as a short; a
			// NumberFormatException from either ends up in the catch below.
			this.conn.createTopic(nameField.getText(), Integer.parseInt(partitionField.getText()), Short.parseShort(replicaField.getText()), configs);
			// Set only once createTopic has returned, so isCreated stays false after any failure.
			this.created = true;

			// show success message.
			MessageDialog.showMessageDialog(this, "createtopicpanel_create_successful", "commonui_success");

			this.wantToExit();

		} catch (Exception e)	{
			e.printStackTrace();
			// Errors from validation, parsing and creation all land here; the dialog stays open
			// for correction.
			MessageDialog.showExceptionDialog(this, e, "createtopicpanel_create_error");
		}
	}

	public boolean isCreated() {
		return created;
	}
}
