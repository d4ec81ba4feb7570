/*
 * Lists the subjects of one schema registry in a filterable table and relies on the generic list
 * panel for refresh, print, create and delete. Environment events keep the table current. Added
 * subjects appear only if they belong to this panel's registry and are not already shown, and
 * deleted ones are removed wherever they are present. setSchemaRegistry loads without forcing a
 * reload, while the refresh action passes true to getSubjects.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.model.Subject;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class SubjectsListPanel extends GenericContentListPanel<Subject> {

  private SchemaRegistry schemaRegistry;

  public SubjectsListPanel(
      BrowserPanel browserPanel,
      ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon, ImageIcon deleteIcon) {

    super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);
    env.addChangeListener(
        new EnvironmentChangeAdapter() {
          @Override
          public void subjectAdded(Subject temp) {
            if (temp.getSchemaRegistry().equals(schemaRegistry) && !table.containsObject(temp)) {
              table.addObject(temp);
            }
          }

          @Override
          public void subjectDeleted(Subject temp) {
            if (table.containsObject(temp)) {
              table.removeObject(temp);
            }
          }
        });
  }

  @Override
  public String getRefreshTooltip() {
    return I18NHelper.getUIString("subjectspanel_refresh_groups_button_tooltip");
  }

  @Override
  public String getPrintTooltip() {
    return I18NHelper.getUIString("subjectspanel_print_groups_button_tooltip");
  }

  @Override
  public String getDropTooltip() {
    return I18NHelper.getUIString("subjectspanel_delete_groups_button_tooltip");
  }

  @Override
  public String getCreateTooltip() {
    return I18NHelper.getUIString("subjectspanel_add_subject_button_tooltip");
  }

  @Override
  public SoloTableFormat getEmptyTableFormat() {
    return new SubjetTableFormat();
  }

  public void setSchemaRegistry(SchemaRegistry schemaRegistry) throws Exception {
    // The same registry instance skips the reload, so repeated calls from the content panel leave
    // the table as it is.
    if (this.schemaRegistry == schemaRegistry) return;
    this.schemaRegistry = schemaRegistry;
    refreshObjects(false);
  }

  @Override
  protected boolean createInt() {
    return browserPanel.getMainFrame().createSubject(schemaRegistry);
  }

  @Override
  protected boolean dropInt() {
    // Deletion works only on exactly one selected subject; with none or several selected it
    // returns false.
    List<Subject> selection = table.getSelection();
    if (selection.size() == 1) {
      return MainFrame.getInstance().deleteSubject(selection.get(0));
    }
    return false;
  }

  @Override
  public TextFilterator getFilterator() {
    // Filter text matches the subject name, its type and, when set, its mode.
    return (baseList, element) -> {
      Subject temp = (Subject)element;
      baseList.add(temp.getSubject());
      baseList.add(temp.getSubjectType());
      if(temp.getMode() != null) baseList.add(temp.getMode().toString());
    };
  }

  @Override
  public void refreshObjectsInt() throws Exception {
    refreshObjects(true);
  }

  /**
   * Clears the table and fetches subjects only from a connected registry. The table format is
   * replaced only when the list is non-empty; otherwise the current format stays.
   */
  private void refreshObjects(boolean reload) throws Exception {
    table.clear();
    if (null != schemaRegistry && schemaRegistry.isConnected()) {
      List<Subject> objs = schemaRegistry.getSubjects(reload);
      if (!objs.isEmpty()) table.setTableFormat(new SubjetTableFormat());
      table.clear();
      table.addAll(objs);
    }
  }

}
