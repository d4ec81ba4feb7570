/*
 * Shows the configuration properties of one topic in a filterable table and lets the user add,
 * edit and delete them through dialogs and a right-click menu. The two extra toolbar buttons
 * passed to the constructor are taken by position. The first becomes Edit. The second toggles
 * between the plain PropertyTableFormat and the friendly table format, and its state is kept in
 * user settings. setTopic and refreshObjectsInt reload the table by installing the format for the
 * current view and then its renderers, and both end by selecting the first cell. Edits and
 * additions go through CreateTopicConfigDialog and are written to the Topic; failures are logged
 * and shown in an error dialog.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.BaseProperty;
import com.talribex.model.Topic;
import com.talribex.model.TopicProperty;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicConfigPanel extends GenericContentListPanel<TopicProperty>
{
   private static final Logger LOG = LoggerFactory.getLogger(TopicConfigPanel.class);
   /**
    * Topic whose properties are shown; null means an empty table, and only setTopic replaces it.
    */
   private Topic topic;
   private final JButton editButton;
   private final JToggleButton friendlyViewButton;

   public TopicConfigPanel(BrowserPanel browserPanel,
                           ImageIcon refreshIcon,
                           ImageIcon printIcon,
                           ImageIcon createIcon,
                           ImageIcon deleteIcon,
                           List<? extends AbstractButton> buttons)
   {
      super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon, buttons);

      // Index 0 must be a JButton and index 1 a JToggleButton; any other types fail these casts.
      this.editButton = (JButton)buttons.get(0);
      this.editButton.addActionListener(e -> edit());
      this.editButton.setToolTipText(I18NHelper.getUIString("topicpropertiespanel_edit_button_tooltip"));
      this.friendlyViewButton = (JToggleButton)buttons.get(1);
      // The toggle starts from the saved user setting, so the view chosen earlier is restored.
      this.friendlyViewButton.setSelected(isFriendlyViewSettingEnabled());
      this.friendlyViewButton.addActionListener(e -> setFriendlyView());
      this.friendlyViewButton.setToolTipText(I18NHelper.
                                             getUIString("topicpropertiespanel_friendly_view_button_tooltip"));
      // Cell selection lets a single value be selected; selectFirstCell sets both row and column
      // selection to match.
      this.table.setCellSelectionEnabled(true);
      applyTableRenderers();

      // Popups are checked on both press and release because Swing platforms differ in which of
      // the two is the popup trigger. A double-click opens the editor for the row under the
      // pointer.
      table.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mousePressed(MouseEvent e)
         {
            showPopup(e);
         }

         @Override
         public void mouseReleased(MouseEvent e)
         {
            showPopup(e);
         }

         @Override
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2)
            {
               try
               {
                  edit(table.getObjectOnRow(table.rowAtPoint(e.getPoint())));
               }

               catch (Exception ex)
               {
                  LOG.error("Error editing topic config from double-click", ex);
                  MessageDialog.showExceptionDialog(TopicConfigPanel.this, ex, "commonui_error");
               }
            }
         }
      });
   }

   @Override
   public TextFilterator getFilterator()
   {
      // The filter text is matched against the name, the raw value, the friendly value and, when
      // present, the config source. Because of String.valueOf, a null friendly value is indexed as
      // the text "null".
      return (baseList, element) ->
      {
         final TopicProperty temp = (TopicProperty)element;

         baseList.add(temp.getName());
         baseList.add(temp.getValue());
         baseList.add(String.valueOf(FriendlyConfigPropertyTableFormat.getFriendlyValue(temp)));

         if (temp.getConfigSource() != null)
         {
            baseList.add(temp.getConfigSource().toString());
         }
      };
   }

   @Override
   public String getRefreshTooltip()
   {
      return I18NHelper.getUIString("topicpropertiespanel_refresh_button_tooltip");
   }

   @Override
   public String getPrintTooltip()
   {
      return I18NHelper.getUIString("topicpropertiespanel_print_button_tooltip");
   }

   @Override
   public String getDropTooltip()
   {
      return I18NHelper.getUIString("topicpropertiespanel_delete_button_tooltip");
   }

   @Override
   public String getCreateTooltip()
   {
      return I18NHelper.getUIString("topicpropertiespanel_add_button_tooltip");
   }

   /**
    * Edits the single selected property; with zero or several rows selected, edit(null) simply
    * returns. Errors are reported here because this method is called from button and menu
    * listeners.
    */
   protected void edit()
   {
      try
      {
         edit(getSelectedProperty());
      }

      catch (Exception ex)
      {
         LOG.error("Error editing topic config", ex);
         MessageDialog.showExceptionDialog(this, ex, "commonui_error");
      }
   }

   protected void edit(final TopicProperty property) throws Exception
   {
      if (property == null)
      {
         return;
      }

      // isCreated is checked once setVisible returns; only a confirmed dialog leads to an update.
      CreateTopicConfigDialog dialog = new CreateTopicConfigDialog(this.browserPanel.getMainFrame(), property);

      dialog.setVisible(true);

      if (dialog.isCreated())
      {
         // The name and value come from the dialog, not from property, so the update applies to
         // whatever name the dialog returns. The table is then reloaded to show the stored values.
         this.topic.updateProperty(dialog.getConfigName(), dialog.getConfigValue());
         MessageDialog.showMessageDialog(this, "topicpropertiespanel_edit_successful", "commonui_success");

         // refresh the list after the update
         refreshObjectsInt();
      }
   }

   /**
    * Returns true only when the dialog was confirmed and addProperty succeeded. A cancelled dialog
    * gives false, and so does an exception, after it has been logged and shown.
    */
   @Override
   protected boolean createInt()
   {
      try
      {
         CreateTopicConfigDialog dialog = new CreateTopicConfigDialog(this.browserPanel.getMainFrame(), null);

         dialog.setVisible(true);

         if (!dialog.isCreated())
         {
            return false;
         }

         this.topic.addProperty(dialog.getConfigName(), dialog.getConfigValue());
         MessageDialog.showMessageDialog(this, "topicpropertiespanel_create_successful", "commonui_success");

         return true;
      }

      catch (Exception ex)
      {
         LOG.error("Error creating topic config", ex);
         MessageDialog.showExceptionDialog(this, ex, "commonui_error");

         return false;
      }
   }

   /**
    * Deletes only when exactly one row is selected and the user answers Yes; every other path,
    * including a failed delete, returns false.
    */
   @Override
   protected boolean dropInt()
   {
      List<TopicProperty> selection = getSelection();

      if (selection.size() == 1)
      {
         int iSelection = MessageDialog.
                                          showConfirmDialog(this,
                                                            "topicpropertiespanel_delete_config",
                                                            "topicpropertiespanel_delete_config_title",
                                                            JOptionPane.YES_NO_OPTION);

         // if we're sure about it
         if (iSelection == JOptionPane.YES_OPTION)
         {
            try
            {
               this.topic.deleteProperty(selection.get(0));
               MessageDialog.showMessageDialog(this, "topicpropertiespanel_drop_successful", "commonui_success");

               return true;
            }

            catch (Exception ex)
            {
               LOG.error("Error deleting topic config", ex);

               MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            }
         }
      }

      return false;
   }

   @Override
   public SoloTableFormat getEmptyTableFormat()
   {
      return new PropertyTableFormat();
   }

   @Override
   public void refreshObjects()
   {
      // Selects the first cell again after the inherited refresh.
      super.refreshObjects();
      selectFirstCell();
   }

   /**
    * Clears the table first, so a null topic leaves it empty. The format is installed again before
    * rows are added, and the renderers are applied afterwards because their column indices depend
    * on which format is active.
    */
   @Override
   public void refreshObjectsInt() throws Exception
   {
      this.table.clear();

      if (this.topic != null)
      {
         final List<TopicProperty> objs = this.topic.getProperties(true);

         this.table.setTableFormat(getTableFormat());
         this.table.clear();
         this.table.addAll(objs);
         applyTableRenderers();
         selectFirstCell();
      }
   }

   @Override
   protected void selectionChanged()
   {
      // Edit is enabled only when exactly one property is selected.
      TopicProperty property = getSelectedProperty();

      this.editButton.setEnabled(property != null);

      super.selectionChanged();
   }

   private TopicProperty getSelectedProperty()
   {
      List<TopicProperty> selection = getSelection();

      return selection.size() == 1 ? selection.get(0) : null;
   }

   /**
    * Builds the context menu for the row under the pointer. getPropertyAt also selects that row,
    * and that selection is what edit() and the inherited drop() then act on.
    */
   private void showPopup(MouseEvent event)
   {
      if (!event.isPopupTrigger())
      {
         return;
      }

      TopicProperty property = getPropertyAt(event);

      if (property == null)
      {
         return;
      }

      JPopupMenu popMenu = new JPopupMenu();
      JMenuItem editItem = new JMenuItem(I18NHelper.getUIString("topicpropertiespanel_edit_config"));

      editItem.addActionListener(e -> edit());
      popMenu.add(editItem);

      // Delete is offered only for properties that are not read-only; Edit is always present.
      if (!property.isReadOnly())
      {
         JMenuItem dropItem = new JMenuItem(I18NHelper.
                                            getUIString("topicpropertiespanel_delete_config_title"));

         dropItem.addActionListener(e -> drop());
         popMenu.add(dropItem);
      }

      popMenu.addSeparator();
      JMenuItem copyDescriptionItem = new JMenuItem(I18NHelper.getUIString("mainmenu_edit_copy") +
                                                    " " + I18NHelper.getUIString("commonui_description"));

      // Copying is enabled only when the documentation contains text other than whitespace.
      copyDescriptionItem.setEnabled(property.getDocumentation() != null && !property.getDocumentation().trim().isEmpty());
      copyDescriptionItem.addActionListener(e -> copyDescription(property));
      popMenu.add(copyDescriptionItem);
      popMenu.show(event.getComponent(), event.getX(), event.getY());
   }

   private TopicProperty getPropertyAt(MouseEvent event)
   {
      int row = table.rowAtPoint(event.getPoint());

      if (row < 0)
      {
         return null;
      }

      table.getSelectionModel().setSelectionInterval(row, row);

      return table.getObjectOnRow(row);
   }

   private void copyDescription(BaseProperty property)
   {
      String documentation = property.getDocumentation();

      if (documentation != null)
      {
         Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(documentation),
                                                                      null);
      }
   }

   /**
    * Passing the same Topic instance again does nothing, so the table is not reloaded. The table
    * is cleared before loading, so if getProperties throws the table stays empty, and the finally
    * block still updates the Edit button from the current selection.
    */
   public void setTopic(Topic topic) throws Exception
   {
      if (this.topic == topic)
      {
         return;
      }

      this.topic = topic;

      this.table.clear();

      try
      {
         if (this.topic != null)
         {
            List<TopicProperty> objs = this.topic.getProperties(false);

            this.table.setTableFormat(getTableFormat());
            this.table.clear();
            this.table.addAll(objs);
            applyTableRenderers();
         }

         selectFirstCell();
      }

      finally
      {
         selectionChanged();
      }

   }

   /**
    * Needs at least one row and one column. It selects row 0 in the row model and column 0 in the
    * column model, so that a single cell is highlighted.
    */
   private void selectFirstCell()
   {
      if (table.listSize() > 0 && table.getColumnCount() > 0)
      {
         table.getSelectionModel().setSelectionInterval(0, 0);
         table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
      }
   }

   /**
    * The renderer column constants differ between the two formats, so the matching set must be
    * applied after each format change; the plain format gets no value renderer.
    */
   private void applyTableRenderers()
   {
      if (isFriendlyView())
      {
         table.setRenderer(FriendlyConfigPropertyTableFormat.NAME_COL, new ConfigNameRenderer());
         table.setRenderer(FriendlyConfigPropertyTableFormat.VALUE_COL, new FriendlyConfigValueRenderer());
         setBooleanRenderer(FriendlyConfigPropertyTableFormat.READ_ONLY_COL);
      }
      else
      {
         table.setRenderer(PropertyTableFormat.NAME_COL, new ConfigNameRenderer());
         setBooleanRenderer(PropertyTableFormat.READ_ONLY_COL);
      }
   }

   private SoloTableFormat getTableFormat()
   {
      return isFriendlyView() ? new FriendlyConfigPropertyTableFormat() : new PropertyTableFormat();
   }

   private boolean isFriendlyView()
   {
      // Returns false while the toggle field is still unassigned, in which case the plain format
      // is used.
      return this.friendlyViewButton != null && this.friendlyViewButton.isSelected();
   }

   /**
    * The selected name is captured before the format swap, so the same property can be selected
    * again by name once the table uses the new format. If nothing was selected or the name is
    * gone, the first cell is selected instead.
    */
   private void setFriendlyView()
   {
      TopicProperty selectedProperty = getSelectedProperty();
      String selectedName = selectedProperty == null ? null : selectedProperty.getName();

      saveFriendlyViewSetting();
      this.table.setTableFormat(getTableFormat());
      applyTableRenderers();
      selectProperty(selectedName);
      revalidate();
      repaint();
   }

   private boolean isFriendlyViewSettingEnabled()
   {
      return Environment.getEnv().getUserSettings().getBooleanSetting("config_friendly_view");
   }

   /**
    * A failed save is only logged. The in-memory setting has already changed, so the current
    * session keeps the chosen view.
    */
   private void saveFriendlyViewSetting()
   {
      Environment.getEnv().getUserSettings().setBoolean("config_friendly_view",
                                                        this.friendlyViewButton.isSelected());

      try
      {
         Environment.getEnv().saveUserSettings();
      }

      catch (Exception ex)
      {
         LOG.error("Error saving friendly config view setting", ex);
      }
   }

   private void selectProperty(String selectedName)
   {
      if (selectedName == null)
      {
         selectFirstCell();
         return;
      }

      // Scans the rows for the first property with the same name and selects its first column;
      // falls back to the first cell when none matches.
      for (int row = 0; row < table.getRowCount(); row++)
      {
         TopicProperty property = table.getObjectOnRow(row);

         if (property != null && selectedName.equals(property.getName()))
         {
            table.getSelectionModel().setSelectionInterval(row, row);
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);

            return;
         }
      }

      selectFirstCell();
   }
}
