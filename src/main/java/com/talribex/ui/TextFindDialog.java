/*
 * Shows a modal search dialog that collects a search string plus case and whole-word flags, and
 * hands them back as an Options value. The constructor builds the form, makes Escape close the
 * dialog, sizes and centres the dialog, and arranges for the text field to take focus once the
 * window opens. showDialog blocks inside setVisible(true) until the dialog is disposed, then
 * returns whatever accept stored. Cancel and Escape dispose without storing anything, so the
 * caller gets null. accept stores a result and closes only when the text is non-empty and the
 * caller's Validator agrees; otherwise the dialog stays open with the text reselected.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TextFindDialog extends JDialog
{
   private final JTextField findTextField;
   private final JCheckBox matchCaseCheck;
   private final JCheckBox wholeWordsCheck;
   /**
    * Caller-supplied check that accept runs on each non-empty candidate; returning false keeps the
    * dialog open.
    */
   private final Validator validator;
   /**
    * Result of the last successful accept; it stays null when the dialog is closed any other way.
    */
   private Options options;

   public TextFindDialog(Component parent,
                         String prompt,
                         String initialText,
                         boolean matchCase,
                         boolean wholeWords,
                         Validator validator)
   {
      // The owner is the window that contains parent, and APPLICATION_MODAL makes setVisible(true)
      // block the caller until dispose.
      super(SwingUtilities.getWindowAncestor(parent),
            I18NHelper.getUIString("commonui_search"),
            Dialog.ModalityType.APPLICATION_MODAL);

      this.validator = validator;

      // A null initial text is shown as an empty field; 28 is the preferred width in columns.
      this.findTextField = new JTextField(null == initialText ? "" : initialText, 28);
      this.matchCaseCheck = new JCheckBox(I18NHelper.getUIString("finddialog_case_sensitive"), matchCase);
      this.wholeWordsCheck = new JCheckBox(I18NHelper.getUIString("textviewerpanel_match_whole_words"), wholeWords);

      setContentPane(createContentPanel(prompt));
      // Escape anywhere in the focused window disposes the dialog without touching options, the
      // same as Cancel.
      getRootPane().registerKeyboardAction(e -> dispose(),
                                           KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                           JComponent.WHEN_IN_FOCUSED_WINDOW);
      // pack runs after the content pane is set so that the size reflects the form, and before
      // setLocationRelativeTo, which centres the dialog using that size.
      pack();
      setLocationRelativeTo(parent);
      installInitialFocus(this.findTextField);
   }

   /**
    * Returns only after the modal dialog is disposed, giving the accepted Options, or null when
    * the user cancelled.
    */
   public Options showDialog()
   {
      setVisible(true);
      return this.options;
   }

   private JPanel createContentPanel(final String prompt)
   {
      final JPanel formPanel = new JPanel(new GridBagLayout());
      final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      final JPanel contentPanel = new JPanel(new BorderLayout());
      final JButton okButton = new JButton(I18NHelper.getUIString("commonui_ok"));
      final JButton cancelButton = new JButton(I18NHelper.getUIString("commonui_cancel"));
      // Row counter for the grid: the prompt and the text field share row 0, then the
      // post-increments put the case box on row 1 and the whole-word box on row 2.
      int row = 0;

      // The tiny x weight (0.01 against 1.0 in column 1) leaves nearly all extra width to the text
      // field column.
      formPanel.add(new JLabel(prompt),
                    new GridBagConstraints(0,
                                           row,
                                           1,
                                           1,
                                           0.01d,
                                           0.3d,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(2, 2, 2, 6),
                                           0,
                                           0));
      formPanel.add(this.findTextField,
                    new GridBagConstraints(1,
                                           row++,
                                           1,
                                           1,
                                           1.0d,
                                           0.3d,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(2, 2, 2, 2),
                                           0,
                                           0));
      formPanel.add(this.matchCaseCheck,
                    new GridBagConstraints(1,
                                           row++,
                                           1,
                                           1,
                                           1.0d,
                                           0.3d,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(2, 2, 2, 2),
                                           0,
                                           0));
      formPanel.add(this.wholeWordsCheck,
                    new GridBagConstraints(1,
                                           row,
                                           1,
                                           1,
                                           1.0d,
                                           0.3d,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(2, 2, 2, 2),
                                           0,
                                           0));

      okButton.addActionListener(e -> accept());
      cancelButton.addActionListener(e -> dispose());

      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);

      contentPanel.add(formPanel, BorderLayout.CENTER);
      contentPanel.add(buttonPanel, BorderLayout.SOUTH);

      contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      // Makes Enter trigger OK, so pressing Enter in the text field runs accept.
      getRootPane().setDefaultButton(okButton);

      return contentPanel;
   }

   private void accept()
   {
      final Options candidate = new Options(this.findTextField.getText(),
                                            this.matchCaseCheck.isSelected(),
                                            this.wholeWordsCheck.isSelected());

      // Text of length zero is rejected before the validator is consulted, so the validator never
      // sees an empty string; text made only of spaces still passes this length test.
      if ((candidate.getText().length() < 1) || (false == this.validator.accept(candidate)))
      {
         // Leaves the dialog open and reselects the text so the user can retype straight away.
         focusTextField(this.findTextField);
         return;
      }

      this.options = candidate;
      dispose();
   }

   private void installInitialFocus(JTextField textField)
   {
      // Focus is requested on windowOpened because the field cannot take focus before the dialog
      // is actually shown.
      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowOpened(WindowEvent event)
         {
            focusTextField(textField);
         }
      });
   }

   private void focusTextField(JTextField textField)
   {
      // Deferred to a later event, so the focus request and the selection happen after the current
      // event has finished, such as the window-open or button handling.
      SwingUtilities.invokeLater(() ->
      {
         textField.requestFocusInWindow();
         textField.selectAll();
      });
   }

   public interface Validator
   {
      boolean accept(Options options);
   }

   /**
    * Immutable search parameters; the constructor turns a null text into an empty string, so
    * getText never returns null.
    */
   public static class Options
   {
      private final String text;
      private final boolean matchCase;
      private final boolean wholeWords;

      public Options(String text,
                     boolean matchCase,
                     boolean wholeWords)
      {
         this.text = null == text ? "" : text;
         this.matchCase = matchCase;
         this.wholeWords = wholeWords;
      }

      public String getText()
      {
         return this.text;
      }

      public boolean isMatchCase()
      {
         return this.matchCase;
      }

      public boolean isWholeWords()
      {
         return this.wholeWords;
      }
   }
}
