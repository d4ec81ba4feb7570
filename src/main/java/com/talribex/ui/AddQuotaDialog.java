/*
 * Shows a Swing form for entering a Kafka client quota, made of an entity (user, client ID, IP
 * address) and up to five numeric limits, and submits it through the server connection. The
 * constructor builds the form with init, fills it with loadQuota when an existing Quota is given,
 * and restores the stored size and position. Closing the window, Cancel and a successful save all
 * go through wantToExit, which stores those settings and disposes the dialog. Save runs check,
 * which requires at least one limit, then parses each limit again into a new Quota that is passed
 * to conn.addQuota, and sets the created flag that callers read with isCreated.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.Quota;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.DoubleValidator;
import com.talribex.ui.common.FieldValidator;
import com.talribex.ui.common.QuickHelpButton;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that allows users to add quota to a Kafka server
 *
 */
public class AddQuotaDialog extends JDialog {

    private static final Logger LOG = LoggerFactory.getLogger(AddQuotaDialog.class);
    /**
     * Key under which the user settings store this dialog's geometry; loadDialog in the
     * constructor and saveDialog in wantToExit must use the same key for size and position to
     * carry over between openings.
     */
    private static final String dialogKey = "add_quota";

    // ----------------------------------------------------------------------------
    // GUI components
    // ----------------------------------------------------------------------------
    protected ServerConnection conn;
    /**
     * The entity fields are created by createEntityPanel and become read-only in edit mode; the
     * five rate fields below are created by createLimitsPanel with DoubleValidators, which
     * parseOptionalDouble relies on when it casts their native value to Double.
     */
    protected ValidatingField userField;
    protected ValidatingField clientIdField;
    protected ValidatingField ipField;
    protected ValidatingField produceRateField;
    protected ValidatingField consumeRateField;
    /**
     * Built with bounds 0.0 and 100.0, while the other four limit fields use 0.0 and
     * Double.MAX_VALUE.
     */
    protected ValidatingField requestPercentageField;
    protected ValidatingField controllerMutationRateField;
    protected ValidatingField connectionCreationRateField;

    // ----------------------------------------------------------------------------
    // Other fields
    // ----------------------------------------------------------------------------
    protected boolean created = false;
    /** Existing quota being edited, or null in add mode */
    protected Quota quota;
    /** True when this dialog is editing an existing quota */
    protected boolean editMode = false;

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param modal true, if the dialog should be modal
     * @param conn server connection
     */
    public AddQuotaDialog(Frame parent, boolean modal, ServerConnection conn) {
        // Delegates with a null quota, which puts the dialog in add mode with empty, editable
        // fields.
        this(parent, modal, conn, null);
    }

    /**
     * Constructor
     *
     * @param parent the parent component
     * @param modal true, if the dialog should be modal
     * @param conn server connection
     * @param quota quota to edit, or null to add a new quota
     */
    public AddQuotaDialog(Frame parent, boolean modal, ServerConnection conn, Quota quota) {
        super(parent, I18NHelper.getUIString("addquotadialog_title"), modal);
        this.conn = conn;
        this.quota = quota;
        // editMode is fixed here from whether a quota was supplied; it later picks the title,
        // makes the entity fields read-only in loadQuota and selects the success and error
        // messages in save.
        this.editMode = (quota != null);
        if (editMode) {
            setTitle(I18NHelper.getUIString("addquotadialog_edit_title"));
        }

        // Any exception while building, loading or placing the dialog is only logged, so the
        // caller still gets a dialog object; in that case the window listener below is never
        // registered.
        try {
            // init GUI components
            init();
            // Must follow init, because loadQuota writes into the field objects that init creates
            // through the panel builders; in the reverse order edit mode would hit null fields.
            loadQuota();

            // pack it
            pack();

            // load persistent dialog settings
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.5,parent);

            // save dialog settings on closing
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent ev) {
                    // Routing the close button through wantToExit saves the dialog geometry before
                    // disposal.
                    wantToExit();
                }
            });
        }
        catch (Exception ex) {
            LOG.error("Error initializing add quota dialog", ex);
        }
    }


    // ----------------------------------------------------------------------------
    // Implementation
    // ----------------------------------------------------------------------------

    private void wantToExit() {
        // Settings are written before dispose so that the stored geometry reflects the dialog's
        // current size and position.
        if (!StringUtils.allWhitespace(dialogKey)) {
            Environment.getEnv().getUserSettings().saveDialog(dialogKey,this);
        }

        dispose();
    }


	/**
	 * Initializes the components of this dialog.
	 */
    protected void init() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // entity panel
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(3,3,3,3);
        // The same constraints object is reused for both panels; REMAINDER width puts each on its
        // own row, so the entity panel sits above the limits panel.
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(createEntityPanel(), c);

        // limits panel
        mainPanel.add(createLimitsPanel(), c);

        // A blank filler label with vertical weight 1.0 takes all spare height, which keeps both
        // panels pinned to the top when the dialog is enlarged.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(new JLabel(" "), c);

        // add buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton saveButton = new JButton(I18NHelper.getUIString("commonui_save"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("commonui_cancel"));

        // Cancel is added before Save, so in the right-aligned flow Save ends up rightmost.
        buttonPanel.add(cancelButton);
        buttonPanel.add(saveButton);
        
        saveButton.addActionListener(e -> save());
        // Cancel saves the geometry via wantToExit, while the Escape binding below calls dispose
        // directly and closes without storing settings.
        cancelButton.addActionListener(e -> wantToExit());

        // register escape key
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }


    private JPanel createEntityPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // fieldConstraints supplies a fresh object for each panel; addField mutates it for every
        // row, so rows within one panel share it but the two panels do not affect each other.
        GridBagConstraints c = fieldConstraints();

        panel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("addquotadialog_entity")));
        // Each entity row passes a help key, so addField ends the row with a QuickHelpButton and
        // applies its default StringValidator.
        userField = addField(panel, c, "commonui_user", "quickhelp_quota_user");
        clientIdField = addField(panel, c, "commonui_client_id", "quickhelp_quota_client_id");
        ipField = addField(panel, c, "addquotadialog_ip_address", "quickhelp_quota_ip");
        return panel;
    }

    // ----------------------------------------------------------------------------
    // Helper methods
    // ----------------------------------------------------------------------------

    /**
     * Populates the fields from the quota supplied in the constructor.
     */
    private void loadQuota() {
        // In add mode the fields keep the blank text they were created with and stay editable.
        if (!editMode) return;

        // quota is dereferenced only here, and editMode being true guarantees it is non-null.
        userField.setText(quota.getUser());
        clientIdField.setText(quota.getClientId());
        ipField.setText(quota.getIp());
        setDouble(produceRateField, quota.getProduceRate());
        setDouble(consumeRateField, quota.getConsumeRate());
        setDouble(requestPercentageField, quota.getRequestPercentage());
        setDouble(controllerMutationRateField, quota.getControllerMutationRate());
        setDouble(connectionCreationRateField, quota.getConnectionCreationRate());

        // The identity fields cannot be changed when editing.
        userField.setEditable(false);
        clientIdField.setEditable(false);
        ipField.setEditable(false);
    }

    private void setDouble(ValidatingField field, Double value) {
        // A null limit becomes empty text, which parseOptionalDouble reads back as null, so an
        // unset limit stays unset across a load and save; a value of 1048576.0 is shown as
        // "1048576.0".
        field.setText((value == null) ? "" : value.toString());
    }

    private JPanel createLimitsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = fieldConstraints();

        panel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("addquotadialog_limits")));
        // None of the limit rows has a help key, so each field spans to the end of its row.
        produceRateField = addField(panel, c, "addquotadialog_producer_byte_rate_label",
                new DoubleValidator(0.0, Double.MAX_VALUE, true));
        consumeRateField = addField(panel, c, "addquotadialog_consumer_byte_rate_label",
                new DoubleValidator(0.0, Double.MAX_VALUE, true));
        requestPercentageField = addField(panel, c, "addquotadialog_request_percentage_label",
                new DoubleValidator(0.0, 100.0, true));
        controllerMutationRateField = addField(panel, c, "addquotadialog_controller_mutation_rate_label",
                new DoubleValidator(0.0, Double.MAX_VALUE, true));
        connectionCreationRateField = addField(panel, c, "addquotadialog_connection_creation_rate_label",
                new DoubleValidator(0.0, Double.MAX_VALUE, true));
        return panel;
    }

    /**
     * weighty 0.01 gives every row a small share of spare height, and NORTH anchoring keeps
     * components at the top of their cells; addField overrides weightx, fill and gridwidth for
     * each component but leaves these values alone.
     */
    private GridBagConstraints fieldConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        return constraints;
    }

    /**
     * The overloads without a validator default to StringValidator(0, 255, true); those without a
     * help key pass null, which makes the field the last component of its row.
     */
    private ValidatingField addField(JPanel panel, GridBagConstraints constraints, String labelKey) {
        return addField(panel, constraints, labelKey, null, new StringValidator(0, 255, true));
    }

    private ValidatingField addField(JPanel panel, GridBagConstraints constraints, String labelKey, String helpKey) {
        return addField(panel, constraints, labelKey, helpKey, new StringValidator(0, 255, true));
    }

	private ValidatingField addField(JPanel panel, GridBagConstraints constraints, String labelKey,
									 FieldValidator validator) {
		return addField(panel, constraints, labelKey, null, validator);
	}

	/**
	 * Lays out one row as label, field and optional help button by rewriting the shared
	 * constraints before each add. With a help key the label gets gridwidth 1 and weightx 0.2, the
	 * field gridwidth 1 and weightx 1.0, and the button REMAINDER with weightx 0.01, so the field
	 * takes most of the extra width.
	 */
	private ValidatingField addField(JPanel panel, GridBagConstraints constraints, String labelKey, String helpKey,
									 FieldValidator validator) {
		ValidatingField field = new ValidatingField(validator);

		constraints.weightx = 0.2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);

		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Without a help button the field must close the row itself; leaving gridwidth at 1 would
		// put the next label on the same row.
		constraints.gridwidth = (helpKey == null) ? GridBagConstraints.REMAINDER : 1;
		panel.add(field, constraints);

        if (helpKey != null) {
            constraints.weightx = 0.01;
            // NONE keeps the help button at its preferred size instead of stretching it across the
            // cell.
            constraints.fill = GridBagConstraints.NONE;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(new QuickHelpButton(this, helpKey), constraints);
		}

		return field;
	}

    // ----------------------------------------------------------------------------
    // Validation
    // ----------------------------------------------------------------------------


    /**
     * Checks the input entered.
     *
     * @throws Exception on check error
     */
    public void check() throws Exception {
        // At least one quota value must be provided.
        Double produceRate = parseOptionalDouble(produceRateField, "addquotadialog_producer_byte_rate_label");
        Double consumeRate = parseOptionalDouble(consumeRateField, "addquotadialog_consumer_byte_rate_label");
        Double requestPercentage = parseOptionalDouble(requestPercentageField, "addquotadialog_request_percentage_label");
        Double controllerMutationRate = parseOptionalDouble(controllerMutationRateField,
                "addquotadialog_controller_mutation_rate_label");
        Double connectionCreationRate = parseOptionalDouble(connectionCreationRateField,
                "addquotadialog_connection_creation_rate_label");

        // Each limit is optional on its own, but a quota with every limit blank is rejected. For
        // example, only a request percentage of 50 passes, while five empty fields throw
        // addquotadialog_no_limit_exception; invalid text in any field has already thrown inside
        // parseOptionalDouble before this test.
        if ((produceRate == null) && (consumeRate == null) && (requestPercentage == null)
                && (controllerMutationRate == null) && (connectionCreationRate == null)) {
            throw I18NHelper.createException("umessages", "addquotadialog_no_limit_exception", null);
        }
    }

    /**
     * Parses an optional numeric field. Returns null when the field is left empty. Throws an exception when
     * the field contains text that is not a valid number.
     *
     * @param field the validating field
     * @param labelKey field label key, used for the error message
     * @return the numeric value, or null when empty
     * @throws Exception when the text is not a valid number
     */
    private Double parseOptionalDouble(ValidatingField field, String labelKey) throws Exception {
        // Text is trimmed first, so a field holding only spaces counts as empty and yields null
        // rather than a parse error.
        String text = StringUtils.trim(field.getText());
        if (StringUtils.allWhitespace(text)) return null;

        // Validity is judged by the field's own validator; the label key is turned into the
        // localized label so the message names the offending field.
        if (!field.isValid()) {
            throw I18NHelper.createException("umessages", "addquotadialog_invalid_number_exception",
                    I18NHelper.getUIString(labelKey));
        }

        // The cast holds because every field passed here was built with a DoubleValidator in
        // createLimitsPanel; the unchecked getter is used because validity was tested just above.
        return (Double) field.getNativeValueNoCheck();
    }


    /**
     * Saves the quota entered.
     */
    protected void save() {
        // This local shadows the quota field, so the original quota is not modified; a new Quota
        // is built from the current field contents.
        Quota quota;

        try {
            // first, some basic validation
            check();

            // The limits are parsed a second time after check has accepted them. The identity text
            // is taken as typed, untrimmed, and in edit mode it comes from the read-only fields
            // loaded from the original quota.
            quota = new Quota(userField.getText(), clientIdField.getText(), ipField.getText(),
                    parseOptionalDouble(produceRateField, "addquotadialog_producer_byte_rate_label"),
                    parseOptionalDouble(consumeRateField, "addquotadialog_consumer_byte_rate_label"),
                    parseOptionalDouble(requestPercentageField, "addquotadialog_request_percentage_label"),
                    parseOptionalDouble(controllerMutationRateField, "addquotadialog_controller_mutation_rate_label"),
                    parseOptionalDouble(connectionCreationRateField, "addquotadialog_connection_creation_rate_label"));

            // Add the quota to the server
            conn.addQuota(quota);

            // created is set only after addQuota returns without throwing; both add and edit mode
            // send the quota through conn.addQuota.
            created = true;

            String okMsgKey = editMode ? "addquotadialog_update_successful" : "addquotadialog_create_successful";

            MessageDialog.showMessageDialog(this, okMsgKey, "commonui_success");
            wantToExit();
        }
        catch (Exception e) {
            // Any failure, whether from validation or from the server call, leaves created false
            // and the dialog open so the user can correct the input.
            LOG.error(editMode ? "Error updating quota" : "Error adding quota", e);
            MessageDialog.showExceptionDialog(
                    this,
                    e,
                    editMode ? "addquotadialog_update_error" : "addquotadialog_create_error"
            );
        }
    }


    // ----------------------------------------------------------------------------
    // Getters / setters
    // ----------------------------------------------------------------------------

    /**
     * Returns true, if successfully created.
     *
     * @return true, if successfully created
     */
    public boolean isCreated() {
        // Meaningful after the dialog closes; it stays false if the user cancelled or every save
        // attempt failed.
        return created;
    }
}
