/*
 * Shows a broker's configuration properties in a filterable table and lets the user add, edit and
 * delete them through dialogs; each successful add, edit or delete is written to the broker and
 * confirmed with a message. The caller supplies two extra buttons: the first becomes the edit
 * button, and the second is a toggle that switches between a plain and a friendly table format,
 * with its state kept in the user settings. setBroker loads the properties when the broker
 * instance changes, and refreshObjectsInt reloads them with getProperties(true); both rebuild the
 * table format and renderers. Right-click popups and double-clicks on a row lead to the same edit
 * and drop paths as the buttons.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.BaseProperty;
import com.talribex.model.Broker;
import com.talribex.model.BrokerProperty;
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

/**
 * Broker Config list panel
 *
 */
public class BrokerConfigPanel extends GenericContentListPanel<BrokerProperty> {
 
    /** The Logger. */
    private final static Logger LOG = LoggerFactory.getLogger(BrokerConfigPanel.class);

    /** The broker. */
    private Broker broker;
    
    /** The edit button. */
    private final JButton editButton;

    /**
     * Its selected state decides which table format and which renderers are used; isFriendlyView
     * also treats a null button as the plain view.
     */
    private final JToggleButton friendlyViewButton;
    
    /**
     * Constructor
     * @param browserPanel 
     * @param refreshIcon
     * @param printIcon
     * @param createIcon
     * @param deleteIcon
     * @param extraButtons
     */
    public BrokerConfigPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon, ImageIcon deleteIcon, List<? extends AbstractButton> extraButtons) {
        super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon, extraButtons);
        // The casts require extraButtons to hold a JButton at index 0 and a JToggleButton at index
        // 1; with fewer or other buttons the constructor throws.
        this.editButton = (JButton) extraButtons.get(0);
        this.editButton.addActionListener(e -> edit());
        this.editButton.setToolTipText(I18NHelper.getUIString("topicpropertiespanel_edit_button_tooltip")); 
        this.friendlyViewButton = (JToggleButton) extraButtons.get(1);
        // The toggle is restored from the saved "config_friendly_view" setting before
        // applyTableRenderers runs below, so the first renderers already match the stored view.
        this.friendlyViewButton.setSelected(isFriendlyViewSettingEnabled());
        this.friendlyViewButton.addActionListener(e -> setFriendlyView());
        this.friendlyViewButton.setToolTipText(I18NHelper.getUIString("topicpropertiespanel_friendly_view_button_tooltip"));
        // Cell selection is on, so selectFirstCell and selectProperty set both the row and the
        // column selection models to mark a cell.
        this.table.setCellSelectionEnabled(true);
        applyTableRenderers();
        
        // The popup trigger is checked on both press and release because in Swing the platform
        // decides which of the two events carries it.
        this.table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }
            
            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
            
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    try {                        
                        // A double-click edits the row under the pointer rather than the current
                        // selection; any exception is logged and shown in a dialog instead of
                        // reaching the event thread.
                        edit(table.getObjectOnRow(table.rowAtPoint(e.getPoint())));
                    } catch (Exception ex) {
                        LOG.error("Error editing broker config from double-click", ex);
                        MessageDialog.showExceptionDialog(BrokerConfigPanel.this, ex, "commonui_error");
                    }
                }
            }
        });    
    }
    
    @Override
    public TextFilterator getFilterator() {        
        // Each property contributes its name, raw value, friendly value text and, when present,
        // its config source, so a filter matches text shown in either view.
        return (baseList, element) -> {
            BrokerProperty temp = (BrokerProperty) element;
            baseList.add(temp.getName());  
            baseList.add(temp.getValue());
            baseList.add(String.valueOf(FriendlyConfigPropertyTableFormat.getFriendlyValue(temp)));
            if (temp.getConfigSource() != null) {
                baseList.add(temp.getConfigSource().toString());
            }
        };
    }    
        
    @Override
    public String getRefreshTooltip() {
        return I18NHelper.getUIString("topicpropertiespanel_refresh_button_tooltip"); 
    }
        
    @Override
    public String getPrintTooltip() {
        return I18NHelper.getUIString("topicpropertiespanel_print_button_tooltip"); 
    }
    
    @Override
    public String getDropTooltip() {
        return I18NHelper.getUIString("topicpropertiespanel_delete_button_tooltip"); 
    }
    
    @Override
    public String getCreateTooltip() {
        return I18NHelper.getUIString("topicpropertiespanel_add_button_tooltip"); 
    }
    
    /**
     * Edit the selected config
     */
    protected void edit() {
        // The button and popup paths edit only when exactly one row is selected; for zero or
        // several rows getSelectedProperty gives null and edit(property) returns without a dialog.
        try {
            edit(getSelectedProperty());
        } catch (Exception ex) {
            LOG.error("Error editing broker config", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }
    
    /**
     * Edit the given config
     * @param property the config to edit; nothing happens if null
     */
    protected void edit(BrokerProperty property) throws Exception {
        if (property == null) {
            return;
        }
        // The create dialog is reused for editing by passing the existing property; createInt
        // passes null to open it empty.
        CreateTopicConfigDialog dialog = new CreateTopicConfigDialog(browserPanel.getMainFrame(), property);
        dialog.setVisible(true);    
        
        // Only a confirmed dialog changes the broker; the update uses the name and value read back
        // from the dialog, then refreshObjectsInt reloads the list so the table shows the stored
        // value.
        if (dialog.isCreated()) {
            broker.updateProperty(dialog.getConfigName(), dialog.getConfigValue());
            MessageDialog.showMessageDialog(this, "topicpropertiespanel_edit_successful", "commonui_success");
            refreshObjectsInt();
        }
    }
        
    @Override
    protected boolean createInt() {
        try {
            CreateTopicConfigDialog dialog = new CreateTopicConfigDialog(browserPanel.getMainFrame(), null);
            dialog.setVisible(true);        
    
            // The boolean tells the caller whether a property was added: false on cancel or on any
            // exception, true only after addProperty returns.
            if (!dialog.isCreated()) {
                return false;
            }
            
            broker.addProperty(dialog.getConfigName(), dialog.getConfigValue());
            MessageDialog.showMessageDialog(this, "topicpropertiespanel_create_successful", "commonui_success");
            return true;
        } catch (Exception ex) {
            LOG.error("Error creating broker config", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            return false;
        }            
    }
    
    
    @Override
    protected boolean dropInt() {
        List<BrokerProperty> selection = getSelection();
        // Deletion needs exactly one selected row and a Yes answer; with zero or several rows it
        // returns false without prompting.
        if (selection.size() == 1) {
            int iSelection = MessageDialog.showConfirmDialog(this, "topicpropertiespanel_delete_config", 
                                                            "topicpropertiespanel_delete_config_title", JOptionPane.YES_NO_OPTION);
            if (iSelection == JOptionPane.YES_OPTION) {                        
                try {
                    broker.deleteProperty(selection.get(0));
                    MessageDialog.showMessageDialog(this, "topicpropertiespanel_drop_successful", "commonui_success");
                    return true;
                } catch (Exception ex) {
                    LOG.error("Error deleting broker config", ex);
                    MessageDialog.showExceptionDialog(this, ex, "commonui_error");
                    return false;
                }
            }
        }

        return false;
    }    
    
    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new BrokerPropertyTableFormat();
    }        
    
    @Override
    public void refreshObjects() {
        // After the base refresh the first cell is selected again, since reloading the rows leaves
        // no selection of its own.
        super.refreshObjects();
        selectFirstCell();
    }
    
    @SuppressWarnings("resource")
    @Override
    public void refreshObjectsInt() throws Exception {
        // Clearing before the null check leaves an empty table when no broker is set; the format
        // is swapped before the rows are added back.
        table.clear();
        if (broker != null) {
            List<BrokerProperty> objs = broker.getProperties(true);
            table.setTableFormat(getTableFormat());
            table.clear();
            table.addAll(objs);
            applyTableRenderers();
            selectFirstCell();
        }
    }

    /**
     * Called on new row selection
     */
    @Override
    protected void selectionChanged() {    
        BrokerProperty property = getSelectedProperty();
        // Keeps the edit button in step with getSelectedProperty, so it is enabled only for a
        // single selected row.
        this.editButton.setEnabled(property != null);
        super.selectionChanged();
    }

    private BrokerProperty getSelectedProperty() {
        List<BrokerProperty> selection = getSelection();
        return selection.size() == 1 ? selection.get(0) : null;
    }

    /**
     * A menu appears only for a popup trigger over a row; getPropertyAt selects that row first, so
     * edit() and drop() in the menu act on it. Delete is offered only for properties that are not
     * read-only.
     */
    private void showPopup(MouseEvent event) {
        if (!event.isPopupTrigger()) {
            return;
        }

        BrokerProperty property = getPropertyAt(event);
        if (property == null) {
            return;
        }

        JPopupMenu popMenu = new JPopupMenu();

        JMenuItem editItem = new JMenuItem(I18NHelper.getUIString("topicpropertiespanel_edit_config"));
        editItem.addActionListener(e -> edit());
        popMenu.add(editItem);

        if (!property.isReadOnly()) {
            JMenuItem dropItem = new JMenuItem(I18NHelper.getUIString("topicpropertiespanel_delete_config_title"));
            dropItem.addActionListener(e -> drop());
            popMenu.add(dropItem);
        }

        popMenu.addSeparator();

        JMenuItem copyDescriptionItem = new JMenuItem(I18NHelper.getUIString("mainmenu_edit_copy") + " " + I18NHelper.getUIString("commonui_description"));
        // The copy item is disabled when the documentation is null or only whitespace, e.g. "  ".
        copyDescriptionItem.setEnabled(property.getDocumentation() != null && !property.getDocumentation().trim().isEmpty());
        copyDescriptionItem.addActionListener(e -> copyDescription(property));
        popMenu.add(copyDescriptionItem);

        popMenu.show(event.getComponent(), event.getX(), event.getY());
    }

    private BrokerProperty getPropertyAt(MouseEvent event) {
        int row = table.rowAtPoint(event.getPoint());
        if (row < 0) {
            return null;
        }
        // edit() and drop() read the current selection, so selecting the clicked row here is what
        // makes the menu actions apply to it.
        table.getSelectionModel().setSelectionInterval(row, row);
        return table.getObjectOnRow(row);
    }

    private void copyDescription(BaseProperty property) {
        String documentation = property.getDocumentation();
        // Null documentation leaves the clipboard unchanged; no clipboard owner is registered.
        if (documentation != null) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(documentation), null);
        }
    }

    /**
     * Set the current broker and refresh data
     * @param broker
     */
    @SuppressWarnings("resource")
    public void setBroker(Broker broker) throws Exception {
        // Passing the same instance returns at once, so revisiting the config tab for one broker
        // does not refetch; a different broker or null reloads the table.
        if (this.broker == broker) {
            return; // avoid refreshing
        }
        
        this.broker = broker;
        table.clear();
        
        try {
            if (broker != null) {
                List<BrokerProperty> objs = broker.getProperties(false);
                table.setTableFormat(getTableFormat());
                table.clear();
                table.addAll(objs);
                applyTableRenderers();
            }
            selectFirstCell();
        } finally {
            // selectionChanged runs in finally so the edit button state is updated even when
            // getProperties throws.
            selectionChanged();
        }
    }

    private void selectFirstCell() {
        // An empty table or one with no columns gets no selection; otherwise row 0 and column 0
        // are selected together because cell selection is on.
        if (table.listSize() > 0 && table.getColumnCount() > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * The two formats place columns at their own indices, so this method must use the constants of
     * the format getTableFormat chose; both read isFriendlyView. Only the friendly view gets a
     * value renderer.
     */
    private void applyTableRenderers() {
        if (isFriendlyView()) {
            table.setRenderer(FriendlyConfigPropertyTableFormat.NAME_COL, new ConfigNameRenderer());
            table.setRenderer(FriendlyConfigPropertyTableFormat.VALUE_COL, new FriendlyConfigValueRenderer());
            setBooleanRenderer(FriendlyConfigPropertyTableFormat.READ_ONLY_COL);
        } else {
            table.setRenderer(BrokerPropertyTableFormat.NAME_COL, new ConfigNameRenderer());
            setBooleanRenderer(BrokerPropertyTableFormat.READ_ONLY_COL);
        }
    }

    private SoloTableFormat getTableFormat() {
        return isFriendlyView() ? new FriendlyConfigPropertyTableFormat() : new BrokerPropertyTableFormat();
    }

    private boolean isFriendlyView() {
        return this.friendlyViewButton != null && this.friendlyViewButton.isSelected();
    }

    /**
     * The selected property's name is read before the format swap and reselected by name
     * afterwards; the setting is saved before the table is rebuilt.
     */
    private void setFriendlyView() {
        BrokerProperty selectedProperty = getSelectedProperty();
        String selectedName = selectedProperty == null ? null : selectedProperty.getName();
        saveFriendlyViewSetting();
        table.setTableFormat(getTableFormat());
        applyTableRenderers();
        selectProperty(selectedName);
        revalidate();
        repaint();
    }

    private boolean isFriendlyViewSettingEnabled() {
        return Environment.getEnv().getUserSettings().getBooleanSetting("config_friendly_view");
    }

    private void saveFriendlyViewSetting() {
        Environment.getEnv().getUserSettings().setBoolean("config_friendly_view", this.friendlyViewButton.isSelected());
        // A failed save is only logged; the toggle still takes effect for the current session.
        try {
            Environment.getEnv().saveUserSettings();
        } catch (Exception ex) {
            LOG.error("Error saving friendly config view setting", ex);
        }
    }

    private void selectProperty(String selectedName) {
        if (selectedName == null) {
            selectFirstCell();
            return;
        }
        // A linear search by name; the first row with that name wins, and if none matches the
        // first cell is selected instead.
        for (int row = 0; row < table.getRowCount(); row++) {
            BrokerProperty property = table.getObjectOnRow(row);
            if (property != null && selectedName.equals(property.getName())) {
                table.getSelectionModel().setSelectionInterval(row, row);
                table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
                return;
            }
        }
        selectFirstCell();
    }
}
