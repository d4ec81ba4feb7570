/*
 * Shows the share or streams groups of a server connection in a filterable table, picked by the
 * group type fixed at construction. setServerConnection loads groups with reload false once per
 * new connection, while the refresh action loads with reload true; both go through setGroups,
 * which replaces the table contents and selects the first row. Drop acts only on a single selected
 * group of the matching subtype and hands it to the main frame, and create is not supported. The
 * context menu offers script generation for the selected groups.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.ConsumerGroup;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.StreamsGroup;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.kafka.common.GroupType;

public class ConsumerGroupsListPanel extends GenericContentListPanel<ConsumerGroup> {

    private final GroupType type;
    private final String title;
    private ServerConnection connection;

    public ConsumerGroupsListPanel(BrowserPanel browserPanel,
                                   GroupType type,
                                   String title,
                                   ImageIcon refreshIcon,
                                   ImageIcon printIcon,
                                   ImageIcon removeIcon) {
        // No create icon is passed, since this panel never creates groups.
        super(browserPanel, refreshIcon, printIcon, null, removeIcon);
        this.type = type;
        this.title = title;

        refreshObjectsButton.setToolTipText(getRefreshTooltip());
        printObjectsButton.setToolTipText(getPrintTooltip());
        // The drop button tooltip is set only when a remove icon was supplied.
        if (removeIcon != null) {
            dropObjectButton.setToolTipText(getDropTooltip());
        }
    }

    /**
     * Get the tooltip for the refresh button.
     */
    @Override
    public String getRefreshTooltip() {
        // The panel title is passed as an argument to the localized message, so each list names
        // its own group kind.
        return I18NHelper.getUIString("consumergroupspanel_refresh_button_tooltip", title);
    }

    /**
     * Get the tooltip for the print button.
     */
    @Override
    public String getPrintTooltip() {
        return I18NHelper.getUIString("consumergroupspanel_print_button_tooltip", title);
    }

    /**
     * Get the drop tooltip.
     */
    @Override
    public String getDropTooltip() {
        if (type == GroupType.SHARE) {
            return I18NHelper.getUIString("sharegroupspanel_drop_button_tooltip");
        }
        if (type == GroupType.STREAMS) {
            return I18NHelper.getUIString("streamsgroupspanel_drop_button_tooltip");
        }
        // Any type other than share or streams gets an empty drop tooltip.
        return "";
    }

    /**
     * Get the create tooltip.
     */
    @Override
    public String getCreateTooltip() {
        return "";
    }

    /**
     * Get the empty table format.
     */
    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new ConsumerGroupTableFormat();
    }

    /**
     * Subclasses must implement this to do the actual create.
     */
    @Override
    protected boolean createInt() {
        return false;
    }

    /**
     * Subclasses must implement this to do the actual drop.
     */
    @Override
    protected boolean dropInt() {
        // Both branches require exactly one selected row of the matching subtype; two rows, or a
        // row of another class, return false without deleting. Otherwise the result is what the
        // main frame's delete method reports.
        List<ConsumerGroup> selection = table.getSelection();
        if (type == GroupType.SHARE
                && selection.size() == 1
                && selection.get(0) instanceof ShareGroup) {
            return MainFrame.getInstance().deleteShareGroup((ShareGroup)selection.get(0));
        }
        if (type == GroupType.STREAMS
                && selection.size() == 1
                && selection.get(0) instanceof StreamsGroup) {
            return MainFrame.getInstance().deleteStreamsGroup((StreamsGroup)selection.get(0));
        }
        return false;
    }

    /**
     * Get the text filterator for this panel.
     *
     * @return The text filterator.
     */
    @Override
    public TextFilterator<ConsumerGroup> getFilterator() {
        // Filter text is built from the name, the state and the topics text, so typing a topic
        // name matches every group that lists it.
        return (baseList, group) -> {
            baseList.add(group.getName());
            baseList.add(group.getState());
            baseList.add(group.getTopicsCsv());
        };
    }

    /**
     * Refresh the objects for this panel.
     */
    @Override
    public void refreshObjectsInt() throws Exception {
        // Reloads from the server each time by passing reload true.
        setGroups(getGroups(true));
    }

    /**
     * Set the server connection
     *
     * @param connection The server connection
     */
    public void setServerConnection(ServerConnection connection) throws Exception {
        // Same-connection calls are no-ops and do not reload the list.
        if (this.connection == connection) {
            return;
        }

        this.connection = connection;

        // A null connection empties the table and skips getGroups, which dereferences the
        // connection.
        setGroups(connection == null ? null : getGroups(false));
    }

    private List<ConsumerGroup> getGroups(boolean reload) throws Exception {
        // Every type other than SHARE reads the streams groups; the result is copied into a new
        // list typed as ConsumerGroup for setGroups.
        if (type == GroupType.SHARE) {
            return new ArrayList<>(connection.getShareGroups(reload));
        }
        return new ArrayList<>(connection.getStreamsGroups(reload));
    }

    private void setGroups(Collection<ConsumerGroup> groups) {
        // The table is cleared before adding so old and new rows never mix; the first row is
        // selected even when the table ends up empty.
        table.clear();

        if (groups != null) {
            table.addAll(groups);
        }

        table.selectFirstRow();
    }

    /**
     * Add extra menu items to the context menu.
     *
     * @param menu            The menu.
     * @param selectedObjects The selected groups.
     */
    @Override
    protected void addContextMenuItems(JPopupMenu menu, List<ConsumerGroup> selectedObjects) {
        // No item is added when nothing is selected.
        if (selectedObjects.isEmpty()) {
            return;
        }

        JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

        // The listener keeps the selection list captured when the menu was built; the share or
        // streams context is chosen by type, with all non-SHARE types using streams.
        if (type == GroupType.SHARE) {
            item.addActionListener(Event -> browserPanel.getMainFrame()
                    .generateScriptGenerators(
                            ScriptGeneratorContext.forShareGroups(selectedObjects)));
        } else {
            item.addActionListener(Event -> browserPanel.getMainFrame()
                    .generateScriptGenerators(
                            ScriptGeneratorContext.forStreamsGroups(selectedObjects)));
        }

        menu.add(item);
    }
}
