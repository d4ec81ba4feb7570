/*
 * Builds a modal dialog that adds a topic config entry or edits an existing BaseProperty,
 * depending on whether the constructor receives null. In edit mode, a name ending in .ms or .bytes
 * adds a unit combo box. The typed number is multiplied by the chosen unit's multiplier, shown as
 * a read-only raw value, and returned by getConfigValue. Callers read isCreated, getConfigName and
 * getConfigValue after the modal dialog returns. Many helpers check first whether valueUnitCombo,
 * rawValueField or okButton exist, because init creates them in that order and calls some helpers
 * before the later widgets are built.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.BaseProperty;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateTopicConfigDialog extends JDialog {

  private static final Logger LOG = LoggerFactory.getLogger(CreateTopicConfigDialog.class);
  /**
   * Key for this dialog in the user settings; loadDialog in the constructor and saveDialog in
   * wantToExit both use it.
   */
  private static final String dialogKey = "create_topic_config";

  /**
   * Set to true only by save after check passes, so it stays false when the dialog is cancelled or
   * closed.
   */
  protected boolean created = false;
  protected ValidatingField nameField;
  protected ValidatingField valueField;
  /**
   * Null unless getUnitOptions finds a unit family for the edited name; when it exists,
   * validation, the raw value row and getConfigValue all switch to unit mode.
   */
  protected JComboBox<UnitOption> valueUnitCombo;
  /**
   * Kept so initializeValueUnitCombo can match the old value against it; null when
   * withInfiniteOption found no infinite value.
   */
  protected UnitOption infiniteOption;
  protected JLabel rawValueLabel;
  protected JTextField rawValueField;
  protected JButton okButton;
  protected JEditorPane documentationArea;

  /**
   * Property being edited; null means the dialog adds a new config, which also means no unit
   * options and no documentation panel.
   */
  protected BaseProperty oldValue;

  public CreateTopicConfigDialog(Frame owner, BaseProperty property) {
    // The title is chosen like the OK button label: add when no property is given, edit otherwise.
    super(owner, 
      null==property ? I18NHelper.getUIString("topicpropertiespanel_add_config") : I18NHelper.getUIString("topicpropertiespanel_edit_config"),
      true);
    try {
      this.oldValue = property;
      // init must run before pack so the packed size covers every row, and loadDialog runs only
      // after the components exist.
      init();
      pack();

      Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .3, owner);

      // Closing from the window frame goes through wantToExit, so settings are saved just as with
      // Cancel.
      addWindowListener(new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent ev) {
            wantToExit();
          }
        });
    }
    catch (Exception ex) {
      // Construction failures are only logged, and the caller still receives the dialog object.
      LOG.error("Error initializing topic config dialog",ex);
    }
  }

  /**
   * Shared exit path for Cancel, window close and a successful save: it stores the dialog settings
   * under dialogKey, then disposes the window.
   */
  private void wantToExit() {
    if (!StringUtils.allWhitespace(dialogKey)) {
      Environment.getEnv().getUserSettings().saveDialog(dialogKey,this);
    }
    dispose();
  }

  protected void init() {
    JPanel contentPanel = new JPanel(new BorderLayout());

    JPanel pPanel = new JPanel(new BorderLayout());
    GridBagConstraints c = new GridBagConstraints();

    // Properties
    pPanel.setLayout(new GridBagLayout());

    pPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("topicpropertiespanel_new_config")));

    nameField = new ValidatingField(new StringValidator(1,255,false));

    c.weightx = 1.0;
    c.weighty = .01;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2,2,2,2);

    c.gridwidth = 1;
    pPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")),c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    pPanel.add(nameField,c);

    valueField = new ValidatingField(new StringValidator(1,255,false));

    c.weightx = 1.0;
    c.weighty = .01;
    c.anchor = GridBagConstraints.NORTH;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2,2,2,2);

    c.gridwidth = 1;
    pPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")),c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    // createValuePanel may create valueUnitCombo, so it has to run before addRawValueRow, which
    // adds a row only when the combo exists.
    pPanel.add(createValuePanel(),c);
    
    addRawValueRow(pPanel,c);

    // In edit mode the name is fixed, and the value is editable unless the property is read-only.
    // initializeValueUnitCombo then rescales the value into the best unit. It runs before okButton
    // exists, so its OK button update returns early and the button state is set below.
    if (null != oldValue) {
      nameField.setText(oldValue.getName());
      nameField.setEnabled(false);
      valueField.setText(oldValue.getValue());
      valueField.setEnabled(!oldValue.isReadOnly());
      initializeValueUnitCombo();
    }

    c.weighty = 1.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
    // An empty filler row with weighty 1.0 takes the spare vertical space, so the rows above stay
    // at the top.
    pPanel.add(new JLabel("  "),c);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,3));
    okButton = new JButton(oldValue==null ? I18NHelper.getUIString("commonui_add") : I18NHelper.getUIString("commonui_update"));
    JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
    // A read-only property can never be saved; otherwise the button starts enabled only if the
    // current value already validates.
    if (oldValue != null && oldValue.isReadOnly()) {
      okButton.setEnabled(false);
    }
    else {
      updateOkButtonEnabled();
    }
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    okButton.addActionListener( e -> save() );
    cancelButton.addActionListener( e -> wantToExit() );

    // Escape calls dispose directly rather than wantToExit, so it closes without storing the
    // dialog settings.
    getRootPane().registerKeyboardAction(
      Event -> dispose(),
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true),
      JComponent.WHEN_IN_FOCUSED_WINDOW);

    contentPanel.add(pPanel,BorderLayout.NORTH);
    // When documentation is present it takes BorderLayout.CENTER, so it gets any extra space on
    // resize while the properties stay at the top.
    addDocumentationPanel(contentPanel);
    add(contentPanel,BorderLayout.CENTER);
    add(buttonPanel,BorderLayout.SOUTH);
  }

  private void addDocumentationPanel(JPanel contentPanel) {
    // Shown only when editing a property whose documentation is not blank.
    if (oldValue == null || StringUtils.allWhitespace(oldValue.getDocumentation())) {
      return;
    }

    JPanel descriptionPanel = new JPanel(new BorderLayout());
    descriptionPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_description")));
    documentationArea = new JEditorPane("text/html",oldValue.getDocumentation());
    documentationArea.setEditable(false);
    documentationArea.setOpaque(false);
    // Makes the HTML pane use the component's font and colours instead of the HTML renderer's
    // defaults.
    documentationArea.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    documentationArea.addHyperlinkListener(event -> {
      // Only clicks open links; hover enter and exit events are ignored.
      if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        openDocumentationLink(event);
      }
    });
    JScrollPane scrollPane = new JScrollPane(documentationArea);
    scrollPane.setPreferredSize(new Dimension(450,120));
    descriptionPanel.add(scrollPane,BorderLayout.CENTER);
    contentPanel.add(descriptionPanel,BorderLayout.CENTER);
  }

  private void openDocumentationLink(HyperlinkEvent event) {
    try {
      // Returns silently when the platform cannot open a browser.
      if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        return;
      }

      // getURL is null when the href could not become a URL, so the raw description text is parsed
      // as a URI; a malformed one throws and is reported by the catch below.
      URI uri = event.getURL()==null ? new URI(event.getDescription()) : event.getURL().toURI();
      Desktop.getDesktop().browse(uri);
    }
    catch (Exception ex) {
      LOG.error("Error opening topic config documentation link",ex);
      MessageDialog.showExceptionDialog(this,ex,"commonui_error");
    }
  }
  
  /**
   * If check fails, the error is shown and the dialog stays open with created still false.
   */
  protected void save() {
    try {
      check();
      created = true;
      wantToExit();
    }
    catch (Exception e) {
      LOG.error("Error saving topic config",e);
      MessageDialog.showExceptionDialog(this, e, "topicpropertiespanel_save_error");
    }
  }

  /**
   * Rejects a blank name or value. In unit mode it then calls getConfigValue only so that it can
   * throw: a non-numeric value gives NumberFormatException, and a product beyond the long range
   * gives ArithmeticException.
   */
  public void check() throws Exception {
    if (StringUtils.allWhitespace(nameField.getText())) {
      throw I18NHelper.createException("umessages","topicpropertiespanel_no_name_exception",null);
    }
    if (StringUtils.allWhitespace(valueField.getText())) {
      throw I18NHelper.createException("umessages","topicpropertiespanel_no_value_exception",null);
    }
    if (valueUnitCombo != null) {
      getConfigValue();
    }
  }

  public boolean isCreated() {
    return created;
  }

  protected String getConfigName() {
    return nameField.getText();
  }

  /**
   * With a unit selected, returns the typed number times the multiplier, or the fixed raw value of
   * the infinite option; without units, returns the text as typed. Example: 5 with MB gives
   * 5242880.
   */
  protected String getConfigValue() {
    if (valueUnitCombo != null) {
      UnitOption unitOption = (UnitOption)valueUnitCombo.getSelectedItem();
      if (unitOption != null) {
        return unitOption.toRawValue(valueField.getText());
      }
    }
    return valueField.getText();
  }
  
  /**
   * Without units, the value field only drives the OK button. With units, its listener recomputes
   * the raw value, which in turn updates the OK button.
   */
  private JPanel createValuePanel() {
    UnitOption[] unitOptions = getUnitOptions();
    if (unitOptions.length == 0) {
      valueField.setListener(event -> updateOkButtonEnabled());
      return fieldPanel(valueField);
    }

    valueUnitCombo = new JComboBox<>(unitOptions);
    valueUnitCombo.addActionListener(event -> updateValueEditorState());

    valueField.setListener(event -> updateRawValueField());

    JPanel valuePanel = new JPanel(new BorderLayout(4,0));
    valuePanel.add(valueField,BorderLayout.CENTER);
    valuePanel.add(valueUnitCombo,BorderLayout.EAST);
    return valuePanel;
  }

  /**
   * The raw value row is created hidden, and updateRawValueField shows it once a non-base unit is
   * selected.
   */
  private void addRawValueRow(JPanel propertiesPanel, GridBagConstraints constraints) {
    if (valueUnitCombo == null) {
      return;
    }

    rawValueLabel = new JLabel(I18NHelper.getUIString("commonui_raw_value"));
    rawValueField = new JTextField();
    rawValueField.setEditable(false);
    rawValueField.setFocusable(false);

    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2,2,2,2);
    constraints.gridwidth = 1;
    propertiesPanel.add(rawValueLabel,constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    propertiesPanel.add(rawValueField,constraints);

    rawValueLabel.setVisible(false);
    rawValueField.setVisible(false);
  }

  private JPanel fieldPanel(ValidatingField field) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(field,BorderLayout.CENTER);
    return panel;
  }

  /**
   * Chooses a unit family from the suffix of the edited property's name, lower-cased with a fixed
   * locale so that a name like SEGMENT.MS also matches. Add mode and any other names get an empty
   * array, which keeps the plain text field.
   */
  private UnitOption[] getUnitOptions() {
    if (oldValue == null || oldValue.getName() == null) {
      return new UnitOption[0];
    }

    String name = oldValue.getName().toLowerCase(Locale.ENGLISH);
    if (name.endsWith(".ms")) {
      return withInfiniteOption(new UnitOption[]{
        new UnitOption(I18NHelper.getUIString("commonui_milliseconds"),1L),
        new UnitOption(I18NHelper.getUIString("commonui_seconds"),1000L),
        new UnitOption(I18NHelper.getUIString("commonui_minutes"),60000L),
        new UnitOption(I18NHelper.getUIString("commonui_hours"),3600000L),
        new UnitOption(I18NHelper.getUIString("commonui_days"),86400000L)});
    }
    if (name.endsWith(".bytes")) {
      // Byte units step by powers of 1024; the largest, PB, is 2^50 and still fits in a long.
      return withInfiniteOption(new UnitOption[]{
        new UnitOption(I18NHelper.getUIString("commonui_bytes"),1L),
        new UnitOption("KB",1024L),
        new UnitOption("MB",1024L * 1024L),
        new UnitOption("GB",1024L * 1024L * 1024L),
        new UnitOption("TB",1024L * 1024L * 1024L * 1024L),
        new UnitOption("PB",1024L * 1024L * 1024L * 1024L * 1024L)});
    }
    return new UnitOption[0];
  }

  /**
   * Appends an infinite choice only when getInfiniteValue finds one, and also stores that choice
   * in infiniteOption.
   */
  private UnitOption[] withInfiniteOption(UnitOption[] unitOptions) {
    String infiniteValue = getInfiniteValue();
    if (infiniteValue == null) {
      return unitOptions;
    }

    UnitOption[] ret = new UnitOption[unitOptions.length + 1];
    System.arraycopy(unitOptions,0,ret,0,unitOptions.length);
    // Multiplier 0 is never used in arithmetic: isSpecial makes toRawValue return the stored raw
    // value, and initializeValueUnitCombo skips special options before taking a modulo.
    infiniteOption = new UnitOption(I18NHelper.getUIString("commonui_infinite"),0L,infiniteValue);
    ret[unitOptions.length] = infiniteOption;
    return ret;
  }

  /**
   * Picks the raw value that the infinite option writes back. If the current value is already
   * Long.MAX_VALUE, Integer.MAX_VALUE or -1, that exact text is reused, so selecting the option
   * leaves it unchanged.
   */
  private String getInfiniteValue() {
    if (oldValue == null) {
      return null;
    }

    String value = oldValue.getValue() == null ? "" : oldValue.getValue().trim();
    try {
      long numericValue = Long.parseLong(value);
      if (numericValue == Long.MAX_VALUE || numericValue == Integer.MAX_VALUE || numericValue == -1) {
        return value;
      }
    }
    catch (NumberFormatException ignore) {}

    // Otherwise the documentation has its HTML tags stripped, its whitespace collapsed and its
    // text lower-cased before keyword matching. Example: <p>Use <b>no limit</b></p> becomes "use
    // no limit", which matches and yields -1.
    String documentation = oldValue.getDocumentation() == null ? "" : oldValue.getDocumentation()
      .replaceAll("<[^>]*>"," ")
      .replaceAll("\\s+"," ")
      .trim()
      .toLowerCase(Locale.ENGLISH);
    if (documentation.contains("no limit")
      || documentation.contains("unlimited")
      || documentation.contains("infinite")
      || documentation.contains("indefinitely")
      || documentation.contains("forever")) {
      return "-1";
    }
    // When neither test matches, no infinite option is offered.
    return null;
  }

  /**
   * Selects the unit that shows the old value as the smallest whole number.
   */
  private void initializeValueUnitCombo() {
    if (valueUnitCombo == null) {
      return;
    }

    String value = oldValue.getValue() == null ? "" : oldValue.getValue().trim();
    // An old value equal to the infinite option's raw value selects that option, and
    // updateValueEditorState then disables the number field.
    if (infiniteOption != null && infiniteOption.rawValue.equals(value)) {
      valueUnitCombo.setSelectedItem(infiniteOption);
      updateValueEditorState();
      return;
    }

    try {
      // Picks the largest non-special multiplier that divides the value exactly. Example:
      // 604800000 for a .ms name divides by 86400000, so days is selected and the field shows 7.
      // Zero divides by every unit and so ends on the largest one. A non-numeric value leaves the
      // combo on its first item and the text unchanged.
      long numericValue = Long.parseLong(value);
      UnitOption bestOption = null;
      for (int i=0; i<valueUnitCombo.getItemCount(); i++) {
        UnitOption option = valueUnitCombo.getItemAt(i);
        if (!option.isSpecial()
          && (numericValue % option.multiplier) == 0L
          && (bestOption == null || option.multiplier > bestOption.multiplier)) {
          bestOption = option;
        }
      }
      if (bestOption != null) {
        valueUnitCombo.setSelectedItem(bestOption);
        valueField.setText(Long.toString(numericValue / bestOption.multiplier));
      }
    }
    catch (NumberFormatException ignore) {}
    // Also runs on the non-numeric path, so the enabled state and the raw value row match the
    // current selection.
    updateValueEditorState();
  }

  /**
   * The combo follows the property's read-only flag. The number field is also disabled while a
   * special option is selected, because its text is ignored then.
   */
  private void updateValueEditorState() {
    boolean enabled = oldValue==null || !oldValue.isReadOnly();
    UnitOption unitOption = valueUnitCombo==null ? null : (UnitOption)valueUnitCombo.getSelectedItem();
    if (valueUnitCombo != null) {
      valueUnitCombo.setEnabled(enabled);
    }
    valueField.setEnabled(enabled && (unitOption == null || !unitOption.isSpecial()));
    updateRawValueField();
  }

  /**
   * The raw row is hidden for the base unit, where the raw value equals the typed number, and
   * shown for larger units and for the infinite option.
   */
  private boolean isRawValueVisible() {
    UnitOption unitOption = valueUnitCombo==null ? null : (UnitOption)valueUnitCombo.getSelectedItem();
    return unitOption != null && !unitOption.isBaseUnit();
  }

  private void updateRawValueField() {
    if (rawValueField == null) {
      return;
    }

    boolean visible = isRawValueVisible();
    // Captured before the visibility changes, so the dialog is re-packed only when the row
    // actually appears or disappears.
    boolean visibilityChanged = rawValueField.isVisible() != visible;
    rawValueLabel.setVisible(visible);
    rawValueField.setVisible(visible);
    if (visible) {
      UnitOption unitOption = (UnitOption)valueUnitCombo.getSelectedItem();
      try {
        // Parse or overflow errors show a not-valid message in the raw field instead of being
        // thrown.
        rawValueField.setText(unitOption == null ? "" : unitOption.toRawValue(valueField.getText()));
      }
      catch (Exception ex) {
        rawValueField.setText(I18NHelper.getUIString("commonui_not_valid_value"));
      }
    }
    else {
      rawValueField.setText("");
    }
    revalidate();
    repaint();
    // During init the dialog is not yet displayable, so no pack happens before the constructor's
    // own pack.
    if (visibilityChanged && isDisplayable()) {
      pack();
    }
    updateOkButtonEnabled();
  }

  /**
   * Returns early while init has not yet created okButton; init calls it again afterwards.
   */
  private void updateOkButtonEnabled() {
    if (okButton == null) {
      return;
    }

    okButton.setEnabled((oldValue==null || !oldValue.isReadOnly()) && isValueValid());
  }

  /**
   * Requires the field's own isValid check and, in unit mode, a successful toRawValue. Text like
   * 1.5, or a value that overflows after scaling, therefore disables OK.
   */
  private boolean isValueValid() {
    if (valueField == null || !valueField.isValid()) {
      return false;
    }
    if (valueUnitCombo == null) {
      return true;
    }

    UnitOption unitOption = (UnitOption)valueUnitCombo.getSelectedItem();
    if (unitOption == null) {
      return true;
    }
    try {
      unitOption.toRawValue(valueField.getText());
      return true;
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * One entry in the unit combo box. rawValue is non-null only for the infinite option, which
   * marks it as special. toString returns the label because JComboBox displays items through it.
   */
  private static class UnitOption {

    private final String label;
    private final long multiplier;
    private final String rawValue;

    UnitOption(String label, long multiplier) {
      this(label,multiplier,null);
    }

    UnitOption(String label, long multiplier, String rawValue) {
      this.label = label;
      this.multiplier = multiplier;
      this.rawValue = rawValue;
    }

    boolean isSpecial() {
      return rawValue != null;
    }

    boolean isBaseUnit() {
      return !isSpecial() && multiplier == 1L;
    }

    /**
     * Math.multiplyExact throws ArithmeticException instead of wrapping around. Example: 3 with GB
     * gives 3221225472.
     */
    String toRawValue(String value) {
      if (isSpecial()) {
        return rawValue;
      }
      long numericValue = Long.parseLong(value.trim());
      return Long.toString(Math.multiplyExact(numericValue,multiplier));
    }

    @Override
    public String toString() {
      return label;
    }
  }
}
