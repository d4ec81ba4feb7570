package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog used to add a message header (key/value pair)
 */
class AddHeaderDialog extends JDialog
{
  private static final Logger LOG = LoggerFactory.getLogger(AddHeaderDialog.class);

  protected String name;
  protected String value;

  private ValidatingField nameField;
  private ValidatingField valueField;

  private boolean cancelled = true;


  /**
   * Constructor
   */
  AddHeaderDialog(Dialog owner)
  {
    // Modal, so setVisible blocks the caller until the dialog is disposed.
    super(owner, I18NHelper.getUIString("addmessagedialog_add_header"), true);

    try
    {
      init();
      pack();
      // The fixed size overrides the packed size.
      setSize(270, 160);
      setLocationRelativeTo(owner);
    }
    catch (Exception ex)
    {
      LOG.warn("Error creating add header dialog", ex);
    }
  }


  /**
   * Initialize the dialog
   */
  protected void init()
  {
    GridBagConstraints constraints = new GridBagConstraints();
    final JPanel propertiesPanel = new JPanel(new BorderLayout());

    propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_header")));
    propertiesPanel.setLayout(new GridBagLayout());

    // Name and value are each limited to 1 to 255 characters by their validators.
    nameField = new ValidatingField(new StringValidator(1, 255, false));

    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridwidth = 1;
    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    propertiesPanel.add(nameField, constraints);

    valueField = new ValidatingField(new StringValidator(1, 255, false));

    // These constraints repeat the ones set for the name row, so each row's layout stands on its
    // own.
    constraints.weightx = 1.0;
    constraints.weighty = .01;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridwidth = 1;
    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")), constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    propertiesPanel.add(valueField, constraints);

    // A full-weight blank row pushes the two field rows to the top.
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    propertiesPanel.add(new JLabel("  "), constraints);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

    JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
    JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    okButton.addActionListener(e -> save());
    cancelButton.addActionListener(e -> exit());

    add(propertiesPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }


  /**
   * Returns true if the dialog was cancelled (no changes)
   *
   * @return    True if the dialog was cancelled
   */
  boolean isCancelled()
  {
    return(cancelled);
  }


  /**
   * Returns the name associated with this dialog
   *
   * @return    The name
   */
  @Override
  public String getName()
  {
    return(name);
  }


  /**
   * Returns the value associated with this dialog
   *
   * @return    The value
   */
  public String getValue()
  {
    return(value);
  }


  /**
   * Exits the dialog
   */
  private void exit()
  {
    // Cancel sets the flag; closing the window another way also leaves cancelled true.
    cancelled = true;
    dispose();
  }


  /**
   * Validates the entered name and value and closes the dialog if both are set
   */
  private void save()
  {
    // Name and value are stored before validation, so getters return the entered text even when
    // save is rejected.
    name = nameField.getText();
    value = valueField.getText();

    // Blank or whitespace-only input keeps the dialog open with an error; only when both fields
    // are non-blank is the dialog closed with cancelled set to false.
    if (StringUtils.allWhitespace(name))
    {
      MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addmessagedialog_no_header_name"), "commonui_error");
    }
    else if (StringUtils.allWhitespace(value))
    {
      MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addmessagedialog_no_header_value"), "commonui_error");
    }
    else
    {
      cancelled = false;
      dispose();
    }
  }
}
