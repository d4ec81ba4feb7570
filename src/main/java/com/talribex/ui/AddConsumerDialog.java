/*
 * Builds a modal form with an editable consumer name, four read-only partition facts and an
 * editable offset prefilled with the first offset. OK runs save, which either shows an error and
 * keeps the dialog open, or stores the trimmed name and parsed offset, clears cancelled and
 * closes. After the dialog returns, a caller checks isCancelled before reading getName and
 * getOffset, which stay null on cancel.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.OffsetInfo;
import com.talribex.model.Partition;
import com.talribex.ui.common.LongValidator;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog that asks for a consumer group name and the offset it starts at on one partition.
 */
class AddConsumerDialog extends JDialog
{
  private static final Logger LOG = LoggerFactory.getLogger(AddConsumerDialog.class);

  private final Partition partition;
  private final OffsetInfo offsetInfo;

  private ValidatingField nameField;
  private ValidatingField offsetField;

  private String name;
  private Long offset;

  /**
   * Stays true unless OK is pressed with valid input, so closing the window also cancels.
   */
  private boolean cancelled = true;


  AddConsumerDialog(Frame parent, Partition partition, OffsetInfo offsetInfo)
  {
    super(parent, I18NHelper.getUIString("commonui_add_consumer"), true);
    this.partition = partition;
    this.offsetInfo = offsetInfo;

    try
    {
      // A failure while building the form is only logged, so the constructor still returns a
      // dialog that may be partly built and unpacked.
      init();
      pack();
      setLocationRelativeTo(parent);
    }
    catch (Exception ex)
    {
      LOG.warn("Error creating add consumer dialog", ex);
    }
  }


  /**
   * Adds one label and field row to the panel.
   */
  private void addRow(JPanel panel, String key, JTextField field, GridBagConstraints constraints)
  {
    // One cell for the label, then REMAINDER for the field, so each call fills one row and the
    // next call starts a new one.
    constraints.gridwidth = 1;
    panel.add(new JLabel(I18NHelper.getUIString(key)), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    panel.add(field, constraints);
  }


  protected void init()
  {
    JPanel propertiesPanel = new JPanel(new GridBagLayout());
    propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_properties")));
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1.0;
    // A small weight on each row; the filler label added last gets 1.0 and takes the spare height,
    // keeping the rows at the top.
    constraints.weighty = 0.01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);

    nameField = new ValidatingField(new StringValidator(1, 255, false));
    addRow(propertiesPanel, "commonui_consumer", nameField, constraints);

    // Read-only partition facts that bound the offset
    String[][] facts = {
      {"commonui_topic", partition.getTopic().getName()},
      {"commonui_partition", partition.getId() + ""},
      {"commonui_start", offsetInfo.getFirst() + ""},
      {"commonui_end", offsetInfo.getLast() + ""}};
    for (String[] fact : facts)
    {
      JTextField field = new JTextField(fact[1]);
      field.setEditable(false);
      addRow(propertiesPanel, fact[0], field, constraints);
    }

    offsetField = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
    // Prefilled with the partition's first offset, so pressing OK without editing starts the group
    // there; for example, a start of 120 puts 120 in the field.
    offsetField.setText(offsetInfo.getFirst() + "");
    addRow(propertiesPanel, "commonui_offset", offsetField, constraints);

    constraints.weighty = 1.0;
    propertiesPanel.add(new JLabel("  "), constraints);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
    JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
    JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    okButton.addActionListener(e -> save());
    cancelButton.addActionListener(e -> dispose());

    add(propertiesPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }


  boolean isCancelled()
  {
    return(cancelled);
  }


  /**
   * Returns the consumer group name entered
   */
  @Override
  public String getName()
  {
    // Overrides Component.getName, so any code asking this dialog for its component name gets the
    // entered group name, null until OK succeeds.
    return(name);
  }


  public Long getOffset()
  {
    // Null until OK succeeds, so callers check isCancelled first.
    return(offset);
  }


  /**
   * Keeps the dialog open with an error while the name is blank or the offset is not a number.
   */
  private void save()
  {
    if (StringUtils.allWhitespace(nameField.getText()))
    {
      MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_name"), "commonui_error");
    }
    else if (!offsetField.isValid())
    {
      MessageDialog.showErrorDialog(this, I18NHelper.getUIString("editconsumeroffsetspanel_invalid_offset"), "commonui_error");
    }
    else
    {
      // Trimmed, so ' orders ' is stored as 'orders'.
      name = nameField.getText().trim();
      offset = Long.parseLong(offsetField.getText().trim());
      // Cleared only here, after both values are stored, so a true isCancelled means name and
      // offset were never set.
      cancelled = false;
      dispose();
    }
  }
}
