/*
 * Shows the versions of one local subject in a combo box, with the timestamp and the formatted
 * schema text of the selected version. The user can edit that text and then reset it, save it as a
 * new version, compare it, or delete the selected version. loadedSchemaText holds the formatted
 * text of the last loaded version. Comparing it with the editor text decides whether the schema
 * counts as modified, which drives the enabled state of compare, reset and update. The changing
 * flag is set while the combo is refilled in code, so the combo's action events do not load
 * schemas halfway through. Each such rebuild is followed by an explicit loadSchemaVersion and
 * updateButtons.
 */
package com.talribex.ui;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.LocalSchemaSettings;
import com.talribex.common.SchemaTextUtils;
import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSubject;
import com.talribex.ui.common.SchemaTextArea;
import com.talribex.ui.common.SoloComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel displaying list of versions of local subject together
 * with text area containing schema of the selected version.
 */

class LocalSubjectSchemaPanel extends JPanel {

    private static final Logger LOG =
        LoggerFactory.getLogger( LocalSubjectSchemaPanel.class);

    private LocalSubject subject;
    /**
     * True only while code removes or adds combo items. loadSchemaVersion returns early while it
     * is set, so selection events fired by removeAllItems, addItem and removeItem load nothing.
     */
    private boolean changing;
    private final SoloComboBox<Integer> versionCombo;
    private final JTextField timestampField;
    private final SchemaTextArea schemaArea;
    private final JButton compareButton;
    private final JButton resetButton;
    private final JButton updateButton;
    /**
     * Null before any version loads and after the subject changes. While it is null,
     * isCurrentSchemaModified is false and resetSubject does nothing.
     */
    private String loadedSchemaText;

    /**
     * Default constructor.
     */

    LocalSubjectSchemaPanel() {
        JPanel panel = new JPanel( new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        panel.setBorder( BorderFactory.createTitledBorder( I18NHelper.getUIString( "commonui_general")));
        c.weightx = 1.0;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 2, 2, 2, 2);
        c.gridwidth = 1;
        panel.add( new JLabel( I18NHelper.getUIString( "commonui_version")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        versionCombo = new SoloComboBox<>();
        panel.add( versionCombo, c);
        c.gridwidth = 1;
        panel.add( new JLabel( I18NHelper.getUIString( "commonui_timestamp")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        timestampField = new JTextField();
        timestampField.setEditable( false);
        panel.add( timestampField, c);

        JPanel schemaPanel = new JPanel( new BorderLayout());
        schemaArea = new SchemaTextArea();
        schemaPanel.add( schemaArea.createScrollPane(), BorderLayout.CENTER);
        schemaPanel.setBorder( BorderFactory.createTitledBorder( I18NHelper.getUIString( "commonui_schema")));

        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 3));

        JButton button = new JButton( I18NHelper.getUIString( "commonui_delete"));
        button.addActionListener( e -> deleteSubjectVersion());
        buttons.add( button);

        compareButton = new JButton( I18NHelper.getUIString( "commonui_compare"));
        compareButton.addActionListener( e -> compareSubjectVersions());
        // These three buttons start disabled. Only updateButtons enables them, based on the
        // version count and the modified state.
        compareButton.setEnabled( false);
        buttons.add( compareButton);

        resetButton = new JButton( I18NHelper.getUIString( "commonui_reset"));
        resetButton.addActionListener( e -> resetSubject());
        resetButton.setEnabled( false);
        buttons.add( resetButton);

        updateButton = new JButton( I18NHelper.getUIString( "servercontentpanel_updatebutton"));
        updateButton.addActionListener( e -> updateSubject());
        updateButton.setEnabled( false);
        buttons.add( updateButton);

        setLayout( new BorderLayout());
        add( panel, BorderLayout.NORTH);
        add( schemaPanel, BorderLayout.CENTER);
        add( buttons, BorderLayout.SOUTH);

        // Selecting a version in the combo loads its schema unless changing is set.
        versionCombo.addActionListener( evt -> loadSchemaVersion());
        // Every edit to the schema text, including the setText calls made while loading,
        // re-evaluates which buttons are enabled.
        schemaArea.getDocument().addDocumentListener( new DocumentListener() {

            public void insertUpdate( DocumentEvent e) {
                updateButtons();
            }

            public void removeUpdate( DocumentEvent e) {
                updateButtons();
            }

            public void changedUpdate( DocumentEvent e) {
                updateButtons();
            }

        });
    }

    /**
     * Sets subject to be displayed.
     *
     * @param subject subject to be displayed.
     *
     * @param schemaId optional id of schema version to be selected.
     */

    void setSubject( LocalSubject subject, Integer schemaId) {
        this.subject = subject;
        // Cleared before the editor is emptied, so the setText("") below does not count as a
        // modification of the new subject.
        loadedSchemaText = null;

        // The schema type is set before any text is loaded into the area.
        schemaArea.setSchemaType( subject == null ? null : subject.getSubjectType());
        schemaArea.setText( "");
        timestampField.setText( "");

        changing = true;
        versionCombo.removeAllItems();
        if( subject != null) {
            for( Integer version : subject.getVersions()) {
                versionCombo.addItem( version);
            }

            // The requested version is selected only if the combo holds it; otherwise the latest
            // is selected. For example, schemaId 7 with versions 1, 2 and 3 selects the latest
            // version.
            if( schemaId != null && versionCombo.itemExists( schemaId)) {
                versionCombo.setSelectedItem( schemaId);
            } else {
                versionCombo.setSelectedItem( subject.getLatestVersion());
            }
        }
        // The flag is cleared before one explicit load, because selection events during the
        // rebuild were ignored.
        changing = false;

        loadSchemaVersion();

        updateButtons();
    }

    /**
     * Loads schema of currently selected version.
     */

    private void loadSchemaVersion() {
        // Returns early when there is no subject or the combo is being rebuilt.
        if( subject == null || changing) {
            return;
        }

        Integer version = ( Integer) versionCombo.getSelectedItem();
        // An empty combo gives a null selection, so the timestamp and schema fields stay empty.
        if( version == null) {
            return;
        }

        try {
            LocalSchema schema = subject.getSchema( version);
            // loadedSchemaText is assigned before setText. When setText's document events finish,
            // the editor equals it and the version reads as unmodified.
            loadedSchemaText = formatSchema( schema.getSchema());
            timestampField.setText( DateUtils.dateString( schema.getTimestamp()));
            schemaArea.setText( loadedSchemaText);
            // Moves the caret to the start so the view shows the top of the schema.
            schemaArea.setCaretPosition( 0);
        } catch( Exception e) {
            LOG.error( "Error loading local subject schema version", e);
            MessageDialog.showExceptionDialog( this, e, "commonui_error");
        }
    }

    /**
     * Formats schema based on schema type.
     *
     * @param schemaText schema text to be formatted.
     *
     * @return formatted schema text.
     */

    private String formatSchema( String schemaText) {
        // A null subject passes a null type to the formatter.
        return SchemaTextUtils.formatSchema( subject == null ? null : subject.getSubjectType(), schemaText);
    }

    /**
     * Deletes currently selected subject version from the local registry.
     */

    private void deleteSubjectVersion() {
        try {
            Integer id = ( Integer) versionCombo.getSelectedItem();
            if( id == null) {
                return;
            }

            subject.deleteVersion( id);

            // The combo entry is removed only if it is still present after the subject drops the
            // version.
            if( versionCombo.itemExists( id)) {
                // removeItem can change the selection, so changing suppresses that event. The new
                // selection is then loaded explicitly.
                changing = true;
                versionCombo.removeItem( id);
                changing = false;
                loadSchemaVersion();
                updateButtons();
            }
        } catch( Exception e) {
            LOG.error( "Error deleting local subject schema version", e);
            MessageDialog.showExceptionDialog( this, e, "commonui_error");
        }
    }

    /**
     * Updates subject with schema being edited.
     */

    private void updateSubject() {
        try {
            // updateSchema returns the id of the new version. The combo is then refilled from the
            // subject's version list, which now includes it.
            int id = subject.updateSchema( schemaArea.getText());

            changing = true;
            versionCombo.removeAllItems();
            for( Integer version : subject.getVersions()) {
                versionCombo.addItem( version);
            }
            changing = false;

            // Selecting the new id after changing is cleared lets its schema load, and the
            // explicit load below follows it.
            versionCombo.setSelectedItem( id);

            loadSchemaVersion();
            updateButtons();

            // The success message is given the new version id as its argument.
            MessageDialog.showMessageDialog( this, "subjectcontentpanel_create_successful", "commonui_success", id);

        } catch( Exception e) {
            LOG.error( "Error updating local subject schema", e);
            // The dialog title depends on the exception type, through getExceptionTitleKey.
            MessageDialog.showExceptionDialog( this, e, getExceptionTitleKey( e));
        }
    }

    /**
     * Maps exception to localized error message.
     *
     * @param ex exception to be mapped.
     *
     * @return key denoting localized message to be displayed.
     */

    private String getExceptionTitleKey( Exception ex) {
        // Schema parse failures get a parsing-specific title key, and every other exception gets
        // the generic error key.
        if( ex instanceof LocalSchemaSettings.LocalSchemaParseException) {
            return "registrymapper_exception_parsing_schema";
        } else {
            return "commonui_error";
        }
    }

    /**
     * Resets content of the schema text area.
     */

    private void resetSubject() {
        // With nothing loaded there is nothing to restore, so the method returns.
        if( loadedSchemaText == null) {
            return;
        }

        schemaArea.setText( loadedSchemaText);
        schemaArea.setCaretPosition( 0);
        updateButtons();
    }

    /**
     * Compares two versions of the schema.
     */

    private void compareSubjectVersions() {
        Integer id = ( Integer) versionCombo.getSelectedItem();
        if( subject == null || id == null) {
            return;
        }

        // The dialog opens only when there is something to compare: at least two versions, or
        // edited text. One unmodified version opens nothing. The current editor text is passed
        // along with the selected id.
        if( subject.getVersions().size() >= 2 || isCurrentSchemaModified()) {
            CompareSchemaDialog dialog = new CompareSchemaDialog(
                SwingUtilities.getWindowAncestor( this), subject, id, schemaArea.getText());
            dialog.setVisible( true);
        }
    }

    /**
     * Updates buttons based on state of currently selected version.
     */

    private void updateButtons() {
        boolean updated = isCurrentSchemaModified();

        // Compare is enabled under the same condition the click handler checks. Reset and update
        // need a modified schema.
        compareButton.setEnabled( subject != null && ( subject.getVersions().size() > 1 || updated));
        resetButton.setEnabled( updated);
        updateButton.setEnabled( updated);
    }

    /**
     * Tests whether schema text has been modified.
     *
     * @return true for modified.
     */

    private boolean isCurrentSchemaModified() {
        // Modified requires a subject and loaded text, plus an exact text difference.
        // Whitespace-only edits therefore count as modifications.
        return subject != null &&
            loadedSchemaText != null &&
            ! schemaArea.getText().equals( loadedSchemaText);
    }

}
