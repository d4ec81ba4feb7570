/*
 * A modal dialog for editing a single regular expression used as a dynamic object filter. The
 * caller builds it with the current expression, shows it, then reads isAccepted and getExpression.
 * OK closes the dialog only when the text compiles as a java.util.regex pattern; otherwise the
 * exception is shown and the dialog stays open for correction.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;
import com.talribex.ui.MessageDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ClusterCompareDynamicFilterDialog extends JDialog
{
   private final JTextField expressionField = new JTextField();
   /**
    * Stays false unless OK succeeds; Escape and Cancel both close with false.
    */
   private boolean accepted;

   public ClusterCompareDynamicFilterDialog(Frame parent, String expression)
   {
      super(parent, I18NHelper.getUIString("clusterconfig_dynamic_filter_title"), true);
      // A null expression starts the field empty instead of failing.
      expressionField.setText(expression == null ? "" : expression);
      init();
      pack();
      // The fixed size set after pack replaces the packed size.
      setSize(650, 500);
      setLocationRelativeTo(parent);
   }

   public boolean isAccepted()
   {
      return accepted;
   }

   /**
    * Returns the field text even after a cancel, so callers must check isAccepted before using it.
    */
   public String getExpression()
   {
      return expressionField.getText();
   }

   private void init()
   {
      getRootPane().registerKeyboardAction(Event -> close(false), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
      JPanel namePanel = new JPanel(new GridBagLayout());
      namePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("clusterconfig_dynamic_filter_group")));
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(4, 4, 4, 8);
      namePanel.add(new JLabel(I18NHelper.getUIString("clusterconfig_dynamic_filter_regex")), c);

      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      namePanel.add(expressionField, c);

      JTextArea help = new JTextArea(I18NHelper.getUIString("clusterconfig_dynamic_filter_help"));
      help.setEditable(false);
      help.setLineWrap(true);
      help.setWrapStyleWord(true);
      help.setOpaque(false);
      c.gridx = 0;
      c.gridy = 1;
      c.gridwidth = 2;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.BOTH;
      // The help text gets a larger top gap and all the remaining vertical space, while the field
      // row stays at its natural height.
      c.insets = new Insets(14, 4, 4, 4);
      namePanel.add(help, c);

      JTabbedPane tabs = new JTabbedPane();
      tabs.add(I18NHelper.getUIString("commonui_name"), namePanel);

      JButton okButton = new JButton(I18NHelper.getUIString("commonui_ok"));
      JButton cancelButton = new JButton(I18NHelper.getUIString("adddriverdialog_cancelbutton"));
      okButton.addActionListener(Event -> ok());
      cancelButton.addActionListener(Event -> close(false));
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(tabs, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
   }

   private void ok()
   {
      try
      {
         // The pattern is compiled only to validate it and is then discarded; an empty expression
         // compiles, so blank text is accepted.
         Pattern.compile(expressionField.getText());
         close(true);
      }
      catch (Exception ex)
      {
         MessageDialog.showExceptionDialog(this, ex, "commonui_error");
      }
   }

   private void close(boolean accepted)
   {
      this.accepted = accepted;
      dispose();
   }
}
