/*
 * Lists the members of one streams group in a filterable table with whole-row selection and no
 * create or drop. setStreamsGroup loads members through getMembers(false), while a refresh calls
 * getMembers(true). Both paths clear the table first, leave it empty when the group is null, and
 * select the first row after a load. Any exception from getMembers goes to the caller. Each
 * selection change runs the callback given at construction, so the code that built the list can
 * follow which members are selected.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.StreamsGroup;
import com.talribex.model.StreamsGroupMember;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

class StreamsGroupMemberList extends GenericContentListPanel<StreamsGroupMember> {

    private StreamsGroup group;
    private final Runnable selectionChangedCallback;

    /**
     * The callback may be null; selectionChanged checks for it before running it.
     */
    StreamsGroupMemberList(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon,
            Runnable selectionChangedCallback) {
        super(browserPanel, refreshIcon, printIcon, null, null);
        this.selectionChangedCallback = selectionChangedCallback;
        // Selection covers whole rows and never single cells, so getSelection yields member
        // objects.
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
    }

    public void setStreamsGroup(StreamsGroup group) throws Exception {
        this.group = group;
        loadMembers(false);
    }

    /**
     * The reload flag is passed straight to getMembers; after a successful load the first row is
     * selected.
     */
    private void loadMembers(boolean reload) throws Exception {
        table.clear();
        if (group == null) {
            return;
        }
        table.addAll(group.getMembers(reload));
        table.selectFirstRow();
    }

    public List<StreamsGroupMember> getSelectedMembers() {
        return getSelection();
    }

    @Override
    protected boolean createInt() {
        return false;
    }

    @Override
    protected boolean dropInt() {
        return false;
    }

    @Override
    public void refreshObjectsInt() throws Exception {
        loadMembers(true);
    }

    @Override
    public String getRefreshTooltip() {
        return I18NHelper.getUIString("consumermemberspanel_refresh_members_button_tooltip");
    }

    @Override
    public String getPrintTooltip() {
        return I18NHelper.getUIString("consumermemberspanel_print_members_button_tooltip");
    }

    @Override
    public String getDropTooltip() {
        return "";
    }

    @Override
    public String getCreateTooltip() {
        return "";
    }

    /**
     * The member id, client id, host, rack and epoch are all searchable, and the epoch is turned
     * into text with String.valueOf.
     */
    @Override
    public TextFilterator getFilterator() {
        return (baseList, element) -> {
            StreamsGroupMember member = (StreamsGroupMember) element;
            baseList.add(member.getMemberId());
            baseList.add(member.getClientId());
            baseList.add(member.getHost());
            baseList.add(member.getRackId());
            baseList.add(String.valueOf(member.getMemberEpoch()));
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new StreamsGroupMemberTableFormat();
    }

    /**
     * The superclass handling runs first, then the callback when one was supplied.
     */
    @Override
    protected void selectionChanged() {
        super.selectionChanged();
        if (selectionChangedCallback != null) {
            selectionChangedCallback.run();
        }
    }
}
