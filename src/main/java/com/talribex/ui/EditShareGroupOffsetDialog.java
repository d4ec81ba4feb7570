/*
 * Lets the user move one share group's offset on a single topic partition: to the start, to the
 * end, or to a typed value. init builds a read-only properties panel with the group and topic, and
 * an offset panel with three radio buttons, read-only partition, start and end fields, and a
 * validated offset field. save acts on the selected radio button by calling update or resetTopic
 * on the ShareGroupOffset, then records the change in allUpdated and closes. If anything throws,
 * the dialog shows the error and stays open. The caller reads isAllUpdated after the modal dialog
 * returns.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ShareGroupOffset;
import com.talribex.ui.common.LongValidator;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class EditShareGroupOffsetDialog extends JDialog {
  private static final String dialogKey = "edit_share_group_offset";

  private final ShareGroupOffset shareGroupOffset;
  private ValidatingField offsetField;
  private JRadioButton startButton;
  private JRadioButton endButton;
  private JRadioButton offsetButton;
  /**
   * Set by every successful update, so the caller can tell that the offsets have changed.
   */
  private boolean allUpdated = false;

  public EditShareGroupOffsetDialog (final Frame parent, final ShareGroupOffset shareGroupOffset) {
    // Modal, so the caller's setVisible(true) returns only after the dialog is disposed.
    super(parent, I18NHelper.getUIString("editsharegroupoffsetspanel_title"), true);

    this.shareGroupOffset = shareGroupOffset;

    // An exception while building is printed and swallowed, so the constructor still returns a
    // dialog even if init did not finish.
    try {
      init();
      pack();
      
      // Stored settings under dialogKey are applied after pack. wantToExit saves them under the
      // same key.
      Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .5, parent);

      addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent ev) {
          wantToExit();
        }
      });
    
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  private void wantToExit () {
    if (!StringUtils.allWhitespace(dialogKey)) {
      Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
    }
    dispose();
  }

  private void init () {

    final JPanel topicPanel = new JPanel(new GridBagLayout());
    // One constraints object serves both panels. Each row sets gridwidth to 1 for the label and
    // REMAINDER for the field, and GridBagLayout copies the values on add.
    final GridBagConstraints constraints = new GridBagConstraints();
    topicPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_properties")));

    final JTextField groupField = new JTextField();
    constraints.weightx = 1;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);

    constraints.gridwidth = 1;
    topicPanel.add(new JLabel(I18NHelper.getUIString("commonui_share_group")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    topicPanel.add(groupField, constraints);
    groupField.setText(shareGroupOffset.getGroup().getName());
    groupField.setEditable(false);

    final JTextField topicField = new JTextField();
    constraints.gridwidth = 1;
    topicPanel.add(new JLabel(I18NHelper.getUIString("commonui_topic")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    topicPanel.add(topicField, constraints);
    topicField.setText(shareGroupOffset.getTopic().getName());
    topicField.setEditable(false);

    // The blank label with weighty 1 takes up the spare height, keeping the rows above it at the
    // top of the panel.
    constraints.weighty = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    topicPanel.add(new JLabel("  "), constraints);

    final JPanel offsetPanel = new JPanel(new GridBagLayout());
    offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offset")));

    // The topic name is passed as an argument into the localized button text.
    startButton = new JRadioButton(I18NHelper.getUIString("editconsumeroffsetspanel_set_to_start", shareGroupOffset.getTopic().getName()));
    endButton = new JRadioButton(I18NHelper.getUIString("editconsumeroffsetspanel_set_to_end", shareGroupOffset.getTopic().getName()));
    offsetButton = new JRadioButton(I18NHelper.getUIString("editconsumeroffsetspanel_set_to_offset"));
    // The group keeps exactly one of the three modes selected. Offset mode is preselected below.
    final ButtonGroup sourceGroup = new ButtonGroup();
    sourceGroup.add(startButton);
    sourceGroup.add(endButton);
    sourceGroup.add(offsetButton);
    
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx = 1;
    // weighty returns to .01 because the spacer above left it at 1 on the shared constraints.
    // Without this reset, these rows would share the spare height.
    constraints.weighty = .01;
    offsetPanel.add(startButton, constraints);
    offsetPanel.add(endButton, constraints);
    offsetPanel.add(offsetButton, constraints);
    offsetButton.setSelected(true);

    final JTextField partitionField = new JTextField();
    constraints.gridwidth = 1;
    offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_partition")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    offsetPanel.add(partitionField, constraints);
    partitionField.setText("" + shareGroupOffset.getPartition().getId());
    partitionField.setEditable(false);

    final JTextField startField = new JTextField();
    constraints.gridwidth = 1;
    offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_start")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    offsetPanel.add(startField, constraints);
    startField.setText("" + shareGroupOffset.getStart());
    startField.setEditable(false);

    final JTextField endField = new JTextField();
    constraints.gridwidth = 1;
    offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_end")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    offsetPanel.add(endField, constraints);
    endField.setText("" + shareGroupOffset.getEnd());
    endField.setEditable(false);

    // The validator is built with bounds 0 and Long.MAX_VALUE. The field starts with the current
    // offset.
    offsetField = new ValidatingField(new LongValidator(0, Long.MAX_VALUE, false));
    constraints.gridwidth = 1;
    offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_offset")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    offsetPanel.add(offsetField, constraints);
    offsetField.setText("" + shareGroupOffset.getOffset());

    constraints.weighty = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    offsetPanel.add(new JLabel("  "), constraints);

    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

    final JButton okButton = new JButton(I18NHelper.getUIString("commonui_update"));
    final JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
  
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    okButton.addActionListener(e -> save());
    cancelButton.addActionListener(e -> wantToExit());

    // Escape disposes directly: it neither updates the offset nor saves settings the way
    // wantToExit does.
    getRootPane().registerKeyboardAction(Event -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

    add(topicPanel, BorderLayout.NORTH);
    add(offsetPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);

    startButton.addActionListener(ev -> radioChanged());
    endButton.addActionListener(ev -> radioChanged());
    offsetButton.addActionListener(ev -> radioChanged());
    // Brings the offset field's enabled state in line with the initial selection, which is offset
    // mode, so the field starts enabled.
    radioChanged();
  }

  private void radioChanged () {
    // The offset field is editable only in offset mode. In start or end mode, save ignores its
    // text.
    offsetField.setEnabled(offsetButton.isSelected());
  }

  private void save () {
    try {
      if (offsetButton.isSelected()) {
        // Validation applies only in offset mode. An invalid value throws before any update, so
        // the dialog shows the error and stays open.
        if (!offsetField.isValid()) {
          throw new Exception(I18NHelper.getUIString("editconsumeroffsetspanel_invalid_offset"));
        }
        // trim tolerates surrounding spaces. Text that parseLong rejects throws
        // NumberFormatException, which the catch below reports.
        final Long val = Long.parseLong(offsetField.getText().trim());
        // allUpdated is set only after update returns, so an update that throws leaves it false.
        shareGroupOffset.update(val);
        allUpdated = true;
        
      } else if (startButton.isSelected()) {
        // true resets to the start and false to the end, matching the two radio labels.
        shareGroupOffset.resetTopic(true);
        allUpdated = true;
        
      } else if (endButton.isSelected()) {
        shareGroupOffset.resetTopic(false);
        allUpdated = true;
      }
      
      // After a successful update, the success message is shown, then wantToExit saves settings
      // and disposes.
      MessageDialog.showMessageDialog(this, "editconsumeroffsetspanel_success", "commonui_success");
      wantToExit();
      
    } catch (final Exception e) {
      e.printStackTrace();
      // The dialog stays open after an error, so the user can correct the value or pick another
      // mode.
      MessageDialog.showExceptionDialog(this, e, "editconsumeroffsetspanel_error");
    }
  }

  /**
   * Tells the caller whether an update was done.
   */
  public boolean isAllUpdated () {
    // Stays false if the dialog was closed through Cancel, Escape or the close box without a
    // successful save.
    return allUpdated;
  }
}
