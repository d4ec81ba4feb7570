/*
 * Switches between an error label and the subjects list with a CardLayout, depending on whether a
 * schema registry is set and connected. setSchemaRegistry stores the registry and passes it to the
 * list. load passes it again and, on failure, writes the reason into the label and shows the error
 * card.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.kafka.common.errors.SecurityDisabledException;

public class SubjectsContentPanel extends JPanel {

  protected static final String PANEL_ERROR = "Error";
  protected static final String PANEL_SUBJECTS = "Subjects";

  protected SubjectsListPanel subjectsListPanel;
  protected SchemaRegistry schemaRegistry;
  protected CardLayout card;
  protected JLabel errorLabel;

  /**
   * The error card is added first, so CardLayout shows it until a connected registry is set.
   */
  public SubjectsContentPanel(BrowserPanel browserPanel) {

    ImageIcon refreshIcon = IconHelper.getRefresh();
    ImageIcon printIcon = IconHelper.getPrint();
    ImageIcon createIcon = IconHelper.getAdd();
    ImageIcon deleteIcon = IconHelper.getDelete();
    subjectsListPanel = new SubjectsListPanel(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);
    errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), JLabel.CENTER);

    card = new CardLayout(0, 0);
    this.setLayout(card);
    this.add(PANEL_ERROR, errorLabel);
    this.add(PANEL_SUBJECTS, subjectsListPanel);
  }

  public void setSchemaRegistry(SchemaRegistry schemaRegistry) {
    this.schemaRegistry = schemaRegistry;

    if ((null != this.schemaRegistry) && this.schemaRegistry.isConnected()) {
      card.show(this, SubjectsContentPanel.PANEL_SUBJECTS);
    } else {
      card.show(this, SubjectsContentPanel.PANEL_ERROR);
    }

    // The list is only given a connected registry. If that call throws, the error card replaces
    // the subjects card chosen above.
    try {
      if ((null != this.schemaRegistry) && this.schemaRegistry.isConnected()) {
        subjectsListPanel.setSchemaRegistry(this.schemaRegistry);
      }
    } catch (Exception ex) {
      card.show(this, SubjectsContentPanel.PANEL_ERROR);
      ex.printStackTrace();
    }
  }

  public void load() {
    try {
      // The label is reset first so that a message from an earlier failure does not linger.
      errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
      if ((null != schemaRegistry) && schemaRegistry.isConnected()) {
        subjectsListPanel.setSchemaRegistry(schemaRegistry);
        card.show(this, SubjectsContentPanel.PANEL_SUBJECTS);
      } else {
        card.show(this, SubjectsContentPanel.PANEL_ERROR);
      }
    } catch (Exception ex) {
      // A SecurityDisabledException cause shows its own message. Otherwise a generic text is
      // shown, with the exception message added after a colon when it has non-whitespace content.
      if (ex.getCause() instanceof SecurityDisabledException) {
        errorLabel.setText(ex.getCause().getMessage());
      } else if (!StringUtils.allWhitespace(ex.getMessage())) {
        errorLabel.setText(I18NHelper.getUIString("commonui_error_getting_subjects") + ":" + ex.getMessage());
      } else {
        errorLabel.setText(I18NHelper.getUIString("commonui_error_getting_subjects"));
      }
      card.show(this, SubjectsContentPanel.PANEL_ERROR);
      ex.printStackTrace();
    }
  }

}
