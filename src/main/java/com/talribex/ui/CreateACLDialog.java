/*
 * Builds a Swing dialog that collects one Kafka ACL (resource name and type, principal, host,
 * operation, permission and pattern type) and passes it to the ServerConnection's createACL. The
 * constructor lays out the form with init, packs it, restores stored window settings under the
 * create_acl key, and sends window closing through wantToExit, which stores those settings and
 * disposes. The OK button runs save: check rejects blank text fields, then createACL is called,
 * created is set and a success message shown before closing. Any failure shows an error dialog and
 * leaves the form open so the user can correct it.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloComboBox;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourceType;

public class CreateACLDialog extends JDialog {
	private static final String dialogKey = "create_acl";

	/**
	 * Connection that save sends the new ACL to; it is not checked for null before use.
	 */
	protected ServerConnection conn = null;
	protected Frame parentFrame;
	protected ValidatingField resourceNameField;
	protected SoloComboBox<ResourceType> resourceTypeCombo;
	protected ValidatingField hostField;
	protected SoloComboBox<AclOperation> operationCombo;
	protected SoloComboBox<AclPermissionType> permissionCombo;
	protected SoloComboBox<PatternType> patternTypeCombo;

	/**
	 * Becomes true only after createACL returns without throwing, so isCreated reports whether an
	 * ACL was actually created.
	 */
	protected boolean created = false;
	protected ValidatingField principalField;


	public CreateACLDialog(Frame parent, boolean modal, ServerConnection conn) {
		super(parent, I18NHelper.getUIString("createacldialog_title"), modal);

		this.parentFrame = parent;
		this.conn = conn;

		// init, pack and loadDialog share one try block, so an exception in any of them is only
		// printed, and the window listener below is then never registered.
		try {
			this.init();

			// Packing before loadDialog gives the dialog its preferred size first, which the
			// stored settings can then override.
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
	 * Shared exit path for Cancel, the window close box and a successful save; dialogKey is a
	 * fixed non-blank constant, so the settings are stored every time.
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
	 * Builds a two-column GridBag form, one label and one editor per row, and puts the OK/Cancel
	 * bar below it; every combo is filled with all of its enum's values and given a default.
	 */
	protected void init() {
		JPanel propertiesPanel = new JPanel(new BorderLayout()); // this is the main component.
		GridBagConstraints constraints = new GridBagConstraints();
		propertiesPanel.setLayout(new GridBagLayout());
		propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));



		// the name field.
        resourceNameField = new ValidatingField(new StringValidator(1, 255, false));
		// Each row gets weighty 0.01, so almost all extra height goes to the filler row added at
		// the end, whose weighty is 1.0.
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_resource_name")), constraints);
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the field ends the row; the label
		// before it, at gridwidth 1, sits in the first column.
		constraints.gridwidth = 0;
		propertiesPanel.add(resourceNameField, constraints);

		// the type field.
		resourceTypeCombo = new SoloComboBox<>();
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_resource_type")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(resourceTypeCombo, constraints);

		ResourceType[] resourceTypes = ResourceType.values();
		if (null != resourceTypes) {
			for (ResourceType resourceType : resourceTypes) {
				resourceTypeCombo.addItem(resourceType);
			}
			// TOPIC is the default resource type; the same pattern gives ALTER, ALLOW and LITERAL
			// as defaults for the combos below.
			resourceTypeCombo.setSelectedItem(ResourceType.TOPIC);
		}

		// the principal field.
		principalField = new ValidatingField(new StringValidator(1, 255, false));
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_principal")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(principalField, constraints);


		// the host field.
		hostField = new ValidatingField(new StringValidator(1, 255, false));
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_host")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(hostField, constraints);
		// The host field starts as the wildcard "*", so check accepts it unless the user clears
		// it.
		hostField.setText("*");


		// operation
		operationCombo = new SoloComboBox<>();
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_operation")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(operationCombo, constraints);

		AclOperation[] operations = AclOperation.values();
		if (null != operations) {
			for (AclOperation operation : operations) {
				operationCombo.addItem(operation);
			}
			operationCombo.setSelectedItem(AclOperation.ALTER);
		}

		// permission
		permissionCombo = new SoloComboBox<>();
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_permission_type")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(permissionCombo, constraints);

		AclPermissionType[] permissions = AclPermissionType.values();
		if (null != permissions) {
			for (AclPermissionType permission: permissions) {
				permissionCombo.addItem(permission);
			}
			permissionCombo.setSelectedItem(AclPermissionType.ALLOW);
		}

		// pattern Type
		patternTypeCombo = new SoloComboBox<>();
		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_pattern_type")), constraints);
		constraints.gridwidth = 0;
		propertiesPanel.add(patternTypeCombo, constraints);

		PatternType[] patternTypes = PatternType.values();
		if (null != patternTypes) {
			for (PatternType temp : patternTypes) {
				patternTypeCombo.addItem(temp);
			}
			patternTypeCombo.setSelectedItem(PatternType.LITERAL);
		}



		// add a filler component to take up the extra space, so everything stays at the top of the panel.
		constraints.weighty = 1.0;
		constraints.gridwidth = 0; // last in row
		// An empty label with weighty 1.0 takes the leftover vertical space and keeps the rows
		// pinned to the top.
		propertiesPanel.add(new JLabel("  "), constraints);


		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,3));
		JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
		JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.addActionListener(e -> save());
		cancelButton.addActionListener(e -> wantToExit());
		// Escape calls dispose directly, so unlike Cancel it closes without storing the dialog
		// settings.
		getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		this.add(propertiesPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
	}


	/**
	 * Tests the text fields in order and throws for the first blank one, so only one problem is
	 * reported per click; the combos are not checked because each always has a default selection.
	 */
	public void check() throws Exception {
		if (StringUtils.allWhitespace(resourceNameField.getText())) {
			throw I18NHelper.createException("umessages", "createacldialog_no_resource_name_exception", null);
		} else if (StringUtils.allWhitespace(this.principalField.getText())) {
			throw I18NHelper.createException("umessages", "createacldialog_noprincipal_exception", null);
		} else if (StringUtils.allWhitespace(this.hostField.getText())) {
			throw I18NHelper.createException("umessages", "createacldialog_nohost_exception", null);
		}
	}



	/**
	 * check runs first, so a blank field throws before createACL is called and nothing is sent to
	 * the server.
	 */
	protected void save() {
		try {
			check(); // check for problems.

			// getSelectedItem returns Object, so each value is cast back to the enum type that
			// init loaded into that combo.
			this.conn.createACL(resourceNameField.getText(), (ResourceType) resourceTypeCombo.getSelectedItem(), principalField.getText(),
				hostField.getText(), (AclOperation) operationCombo.getSelectedItem(), (AclPermissionType) permissionCombo.getSelectedItem(), (PatternType) patternTypeCombo.getSelectedItem());

			// Set only after createACL returns, so a failed request leaves created false.
			this.created = true;
			// show success message.
			MessageDialog.showMessageDialog(this, "createaclpanel_create_successful", "commonui_success");
			this.wantToExit();

		} catch (Exception e)	{
			e.printStackTrace();
			// Errors from check and from createACL both end here; the dialog stays open so the
			// user can edit and press OK again.
			MessageDialog.showExceptionDialog(this, e, "createaclpanel_create_error");
		}
	}


	public boolean isCreated() {
		return created;
	}
}
