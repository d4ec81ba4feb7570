/*
 * Shows and edits one version of a schema-registry subject: read-only id, timestamp, GUID and
 * soft-deleted fields, an editable schema text area, and buttons to delete, compare, reset, check
 * compatibility and update. setSubject fills the version combo and loads the chosen version.
 * loadSchemaVersion copies that version's formatted schema into both the text area and
 * loadedSchemaText. Every edit to the text reruns updateButtons, which compares the text with
 * loadedSchemaText to decide which buttons are usable. The changing flag is raised while the combo
 * is refilled, so the combo's listener does not load versions halfway through.
 */
package com.talribex.ui;

import com.talribex.common.DateUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaTextUtils;
import com.talribex.common.StringUtils;
import com.talribex.model.Subject;
import com.talribex.model.SubjectSchema;
import com.talribex.ui.common.SchemaTextArea;
import com.talribex.ui.common.SoloComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SubjectSchemaPanel extends JPanel {

  private static final Logger LOG = LoggerFactory.getLogger(SubjectSchemaPanel.class);

  /**
   * Subject whose versions are shown. It is null until setSubject is given one, and while it is
   * null, loading, comparing and checking compatibility return without doing anything.
   */
  private Subject subject;
  /**
   * Raised while the version combo is cleared or refilled, so the item events it fires do not
   * reach loadSchemaVersion. Callers lower it and then load once themselves.
   */
  private boolean changing = false;
  private final JLabel timestampLabel;
  private final JLabel deletedLabel;
  private final JLabel guidLabel;
  private final JTextField idField;
  private final JTextField timestampField;
  private final JCheckBox deletedField;
  private final JTextField guidField;
  private final SoloComboBox<Integer> versionCombo;
  private final SchemaTextArea schemaArea;
  private final JButton compareButton;
  private final JButton resetButton;
  private final JButton checkCompatibilityButton;
  private final JButton updateButton;

  /**
   * Formatted text of the loaded version. It is the baseline for isCurrentSchemaModified and the
   * text resetSubject restores. While it is null nothing counts as modified, which keeps the
   * edit-dependent buttons disabled.
   */
  private String loadedSchemaText;

  /**
   * Each row is a label taking one cell and a field that ends the row through REMAINDER. The
   * shared constraints object is therefore switched between the two widths for every row.
   */
  SubjectSchemaPanel() {
    GridBagConstraints constraints = new GridBagConstraints();

    JPanel schemaVersionPanel = new JPanel(new GridBagLayout());
    schemaVersionPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
    constraints.weightx = 1.0;
    constraints.weighty = 0.01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(2, 2, 2, 2);

    constraints.gridwidth = 1;
    schemaVersionPanel.add(new JLabel(I18NHelper.getUIString("commonui_version")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    versionCombo = new SoloComboBox<>();
    schemaVersionPanel.add(versionCombo, constraints);

    idField = addTextField(schemaVersionPanel, constraints, "commonui_id");

    constraints.gridwidth = 1;
    timestampLabel = new JLabel(I18NHelper.getUIString("commonui_timestamp"));
    schemaVersionPanel.add(timestampLabel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    timestampField = new JTextField();
    timestampField.setEditable(false);
    schemaVersionPanel.add(timestampField, constraints);

    constraints.gridwidth = 1;
    guidLabel = new JLabel(I18NHelper.getUIString("commonui_guid"));
    schemaVersionPanel.add(guidLabel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    guidField = new JTextField();
    guidField.setEditable(false);
    schemaVersionPanel.add(guidField, constraints);

    constraints.gridwidth = 1;
    deletedLabel = new JLabel(I18NHelper.getUIString("commonui_soft_deleted"));
    schemaVersionPanel.add(deletedLabel, constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    deletedField = new JCheckBox();
    deletedField.setEnabled(false);
    schemaVersionPanel.add(deletedField, constraints);

    JPanel schemaPanel = new JPanel(new BorderLayout());
    schemaArea = new SchemaTextArea();
    schemaPanel.add(schemaArea.createScrollPane(), BorderLayout.CENTER);
    schemaPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_schema")));

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
    // Delete is the only button enabled from the start. The others wait for updateButtons to
    // enable them.
    JButton deleteSchemaButton = new JButton(I18NHelper.getUIString("commonui_delete"));
    deleteSchemaButton.addActionListener(e -> deleteSubjectVersion());
    buttonPanel.add(deleteSchemaButton);

    compareButton = new JButton(I18NHelper.getUIString("commonui_compare"));
    compareButton.addActionListener(e -> compareSubjectVersions());
    compareButton.setEnabled(false);
    buttonPanel.add(compareButton);

    resetButton = new JButton(I18NHelper.getUIString("commonui_reset"));
    resetButton.addActionListener(e -> resetSubject());
    resetButton.setEnabled(false);
    buttonPanel.add(resetButton);

    checkCompatibilityButton = new JButton(I18NHelper.getUIString("subjectschemapanel_check_compatibility"));
    checkCompatibilityButton.addActionListener(e -> checkCompatibility());
    checkCompatibilityButton.setEnabled(false);
    buttonPanel.add(checkCompatibilityButton);

    updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
    updateButton.addActionListener(e -> updateSubject());
    updateButton.setEnabled(false);
    buttonPanel.add(updateButton);

    this.setLayout(new BorderLayout());
    this.add(schemaVersionPanel, BorderLayout.NORTH);
    this.add(schemaPanel, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);

    // Selecting a version loads it unless changing is set. Edits in the schema area recompute the
    // button states on every insert, remove or attribute change.
    versionCombo.addActionListener(evt -> loadSchemaVersion());

    schemaArea.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        updateButtons();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        updateButtons();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        updateButtons();
      }
    });
  }

  /**
   * Clears every header field and the text, then refills the combo with the subject's versions. It
   * selects the requested version if the subject has it, and otherwise the latest; for example,
   * asking for version 7 on a subject with versions 1 to 3 selects the latest. A null subject
   * leaves the combo empty, so the final load does nothing and every button except delete ends up
   * disabled.
   */
  void setSubject(Subject subject, Integer version) {
    this.subject = subject;
    idField.setText("");
    setTimestamp(null);
    setDeleted(null);
    setGuid(null);
    // Cleared before the text is emptied, so the document events from setText("") find no baseline
    // and report nothing modified.
    loadedSchemaText = null;
    schemaArea.setSchemaType(null == subject ? null : subject.getSubjectType());
    schemaArea.setText("");

    changing = true;
    versionCombo.removeAllItems();
    if (null != subject) {
      for (Integer schemaVersion : subject.getVersions()) {
        versionCombo.addItem(schemaVersion);
      }
      if (version != null && versionCombo.itemExists(version)) {
        versionCombo.setSelectedItem(version);
      } else {
        versionCombo.setSelectedItem(subject.getLatestVersion());
      }
    }
    changing = false;
    // A single load after the flag drops replaces the loads the combo events would otherwise have
    // started.
    loadSchemaVersion();
    updateButtons();
  }

  private JTextField addTextField(JPanel panel, GridBagConstraints constraints, String labelKey) {
    constraints.gridwidth = 1;
    panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    JTextField field =  new JTextField();
    field.setEditable(false);
    panel.add(field, constraints);
    return field;
  }

  /**
   * Fetches the selected version from the subject, formats it for the subject's type, and fills
   * the header fields and the text area. It returns quietly when there is no subject, when the
   * combo is being rebuilt or when nothing is selected. Failures are logged and shown in a dialog,
   * and fields after the failing step keep their earlier values.
   */
  private void loadSchemaVersion() { // Watch out: also called by version combo change listener
    if (null == subject || changing) return;
    Integer version = (Integer)versionCombo.getSelectedItem();
    if (null == version) return;
    try {
      SubjectSchema schema = subject.getSchema(version);
      loadedSchemaText = SchemaTextUtils.formatSchema(subject.getSubjectType(), schema.getSchema());
      idField.setText("" + schema.getId());
      setTimestamp(schema.getTimestamp());
      setDeleted(schema.getDeleted());
      setGuid(schema.getGuid());
      // The text is set last, so when the document listener fires the baseline already matches and
      // the version shows as unmodified.
      schemaArea.setText(loadedSchemaText);
    } catch (Exception e) {
      LOG.error("Error loading subject schema version", e);
      MessageDialog.showExceptionDialog(this, e, "commonui_error");
    }
  }

  /**
   * A null value hides both the label and the field. setDeleted and setGuid follow the same
   * pattern, so a version lacking a value shows no empty row.
   */
  private void setTimestamp(Long timestamp) {
    final boolean visible = null != timestamp;
    timestampLabel.setVisible(visible);
    timestampField.setVisible(visible);
    timestampField.setText(visible ? DateUtils.dateString(timestamp) : "");
  }

  private void setDeleted(Boolean deleted) {
    final boolean visible = null != deleted;
    deletedLabel.setVisible(visible);
    deletedField.setVisible(visible);
    // visible is tested first, so a null deleted is never unboxed.
    deletedField.setSelected(visible && deleted);
  }

  private void setGuid(String guid) {
    final boolean visible = null != guid;
    guidLabel.setVisible(visible);
    guidField.setVisible(visible);
    guidField.setText(visible ? guid : "");
  }

  /**
   * Asks for confirmation, then deletes the selected version through the subject. It then removes
   * the version from the combo under the changing flag and loads whatever the combo selects next.
   * Errors are logged and shown.
   */
  private void deleteSubjectVersion() {
    try {
      Integer version = (Integer)versionCombo.getSelectedItem();
      int iSelection = JOptionPane.showConfirmDialog(this,
          I18NHelper.getUIString("subjectcontentpanel_delete_version_question", version),
          I18NHelper.getUIString("subjectcontentpanel_delete_version_question_title"), JOptionPane.YES_NO_OPTION);
      if (iSelection == JOptionPane.YES_OPTION) {
        subject.deleteVersion(version);
        MessageDialog.showMessageDialog(this, "subjectcontentpanel_delete_successful", "commonui_success", version);
        if (versionCombo.itemExists(version)) {
          changing = true;
          versionCombo.removeItem(version);
          changing = false;
          loadSchemaVersion();
          updateButtons();
        }
      }
    } catch (Exception e) {
      LOG.error("Error deleting subject schema version", e);
      MessageDialog.showExceptionDialog(this, e, "commonui_error");
    }
  }

  /**
   * Sends the edited text to the subject, which returns the version number it ends at. The combo
   * is rebuilt from the subject's versions and the latest is selected, so after a successful
   * update the newest version is shown. The success message appears only when that number was not
   * in the combo before, meaning a new version was created.
   */
  private void updateSubject() {
    try {
      final int version = subject.updateSchema(schemaArea.getText());
      // This has to be read before the combo is rebuilt, because rebuilding adds the subject's
      // current versions.
      final boolean newVersion = !versionCombo.itemExists(version);
      changing = true;
      versionCombo.removeAllItems();
      for (Integer schemaVersion : subject.getVersions()) {
        versionCombo.addItem(schemaVersion);
      }
      changing = false;
      versionCombo.setSelectedItem(subject.getLatestVersion());
      loadSchemaVersion();
      updateButtons();
      if (newVersion) {
        MessageDialog.showMessageDialog(this, "subjectcontentpanel_create_successful", "commonui_success", version);
      }
    } catch (Exception e) {
      LOG.error("Error updating subject schema", e);
      MessageDialog.showExceptionDialog(this, e, "commonui_error");
    }
  }

  /**
   * Restores the loaded text and moves the caret to the top so the view starts at the beginning.
   * It does nothing if no version has been loaded.
   */
  private void resetSubject() {
    if (null == loadedSchemaText) return;
    schemaArea.setText(loadedSchemaText);
    schemaArea.setCaretPosition(0);
    updateButtons();
  }

  /**
   * Runs only when the text differs from the loaded version. The subject returns a list of issue
   * strings, where an empty list means compatible; the result is shown either as a success message
   * or in the issues dialog.
   */
  private void checkCompatibility() {
    if (null == subject || !isCurrentSchemaModified()) return;
    try {
      List<String> compatibilityIssues = subject.testCompatibility(schemaArea.getText());
      if (compatibilityIssues.isEmpty()) {
        MessageDialog.showMessageDialog(this, "subjectschemapanel_schema_compatible", "commonui_success");
      } else {
        showCompatibilityIssues(compatibilityIssues);
      }
    } catch (Exception e) {
      LOG.error("Error checking schema compatibility", e);
      MessageDialog.showExceptionDialog(this, e, "subjectschemapanel_error_checking_compatibility");
    }
  }

  private void showCompatibilityIssues(List<String> compatibilityIssues) {
    CompatibilityIssuesDialog dialog = new CompatibilityIssuesDialog(
        SwingUtilities.getWindowAncestor(this), formatCompatibilityIssues(compatibilityIssues));
    dialog.setVisible(true);
  }

  /**
   * Formats each raw issue and drops any that end up whitespace-only, so the dialog lists only
   * non-blank entries.
   */
  private List<String> formatCompatibilityIssues(List<String> compatibilityIssues) {
    List<String> formattedIssues = new ArrayList<>();
    for (String issue : compatibilityIssues) {
      String formattedIssue = StringUtils.formatJsonLikeCompatibilityIssue(issue);
      if (StringUtils.allWhitespace(formattedIssue)) continue;
      formattedIssues.add(formattedIssue);
    }
    return formattedIssues;
  }

  /**
   * Opens the compare dialog with the selected version and the current text. Like updateButtons,
   * it refuses when there is a single version and no edit, since there is then nothing to compare.
   */
  private void compareSubjectVersions() {
    Integer version = (Integer)versionCombo.getSelectedItem();
    if (null == subject || null == version || (subject.getVersions().size() < 2 && !isCurrentSchemaModified())) return;
    CompareSchemaDialog dialog = new CompareSchemaDialog(
        SwingUtilities.getWindowAncestor(this), subject, version, schemaArea.getText());
    dialog.setVisible(true);
  }

  /**
   * Compare needs either a second version or unsaved edits. Reset, compatibility check and update
   * all need unsaved edits.
   */
  private void updateButtons() {
    final boolean modified = isCurrentSchemaModified();
    compareButton.setEnabled(null != subject && (subject.getVersions().size() > 1 || modified));
    resetButton.setEnabled(modified);
    checkCompatibilityButton.setEnabled(modified);
    updateButton.setEnabled(modified);
  }

  /**
   * Modified means a subject and a baseline both exist and the text differs exactly, so even a
   * whitespace change counts.
   */
  private boolean isCurrentSchemaModified() {
    return null != subject && null != loadedSchemaText && !schemaArea.getText().equals(loadedSchemaText);
  }

}
