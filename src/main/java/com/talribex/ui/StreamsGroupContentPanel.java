/*
 * Shows one streams group in two tabs, members and offsets, and loads only the tab that is in
 * view. setStreamsGroup ignores the same group instance passed again; otherwise it records the
 * group and loads the selected tab, and switching tabs loads the newly selected tab for the
 * current group. Each load runs under a wait cursor, errors are logged and shown in a dialog, and
 * the finally block restores the default cursor.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.StreamsGroup;
import com.talribex.ui.common.UIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamsGroupContentPanel extends AbstractConsumerGroupContentPanel {

    private static final Logger LOG = LoggerFactory.getLogger(StreamsGroupContentPanel.class);

    private final StreamsGroupMembersPanel membersPanel;
    private final StreamsGroupOffsetsPanel offsetsPanel;
    private StreamsGroup group;

    public StreamsGroupContentPanel(BrowserPanel browserPanel) {
        List<JButton> buttons = new ArrayList<>();
        buttons.add(UIUtils.setQueryPanelButton(new JButton(IconHelper.getEdit())));

        membersPanel = new StreamsGroupMembersPanel(browserPanel);
        offsetsPanel = new StreamsGroupOffsetsPanel(browserPanel, IconHelper.getRefresh(),
                IconHelper.getPrint(), buttons);

        tabbedPane.add(I18NHelper.getUIString("commonui_members"), membersPanel);
        tabbedPane.add(I18NHelper.getUIString("commonui_offsets"), offsetsPanel);
        // The listener is registered after both tabs exist, so the selection change caused by
        // adding the first tab does not start a load before any group is set.
        tabbedPane.addChangeListener(event -> tabChanged());
    }

    public void setStreamsGroup(StreamsGroup group) {
        // This is an identity check: passing the same object again skips the reload, but an equal
        // yet distinct instance reloads.
        if (this.group == group) {
            return;
        }
        this.group = group;
        setGroup(group);
        tabChanged();
    }

    private void tabChanged() {
        Component panel = tabbedPane.getSelectedComponent();
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (panel == membersPanel) {
                membersPanel.setStreamsGroup(group);
                setGroup(group);
            } else if (panel == offsetsPanel) {
                offsetsPanel.setStreamsGroup(group);
            }
        } catch (Exception ex) {
            LOG.error("Error changing tab", ex);
            MessageDialog.showExceptionDialog(this, ex, "genericcontentpanel_error_loading_objects");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
