/*
 * Shows the members of one consumer in a row-selectable table with refresh and print but no create
 * or drop. setConsumer loads members without forcing a refresh, the refresh action reloads with
 * forceRefresh true, and a null consumer leaves the table empty. Each selection change also runs
 * the callback given at construction, so an owner can read the chosen rows through
 * getSelectedMembers.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerMember;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

class ConsumerMemberList extends GenericContentListPanel<ConsumerMember> {
    private Consumer consumer;
    private final Runnable selectionChangedCallback;

    ConsumerMemberList(BrowserPanel browserPanel,
                       ImageIcon refreshIcon,
                       ImageIcon printIcon,
                       Runnable selectionChangedCallback) {
        super(browserPanel, refreshIcon, printIcon, null, null);
        this.selectionChangedCallback = selectionChangedCallback;
        // Whole rows are selected rather than single cells, which is what getSelectedMembers
        // returns.
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
    }

    public void setConsumer(Consumer consumer) throws Exception {
        this.consumer = consumer;
        // Unlike the content panel, this reloads even when the same consumer is passed again.
        loadMembers(false);
    }

    private void loadMembers(boolean forceRefresh) throws Exception {
        // Cleared first, so a null consumer leaves an empty table rather than the previous
        // consumer's members.
        table.clear();
        if (consumer == null) {
            return;
        }

        table.addAll(consumer.getMembers(forceRefresh));
        // After loading, the first row is selected, which also triggers the selection callback
        // path.
        table.selectFirstRow();
    }

    public List<ConsumerMember> getSelectedMembers() {
        return getSelection();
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
        // Always false: members cannot be dropped from this list.
        return false;
    }

    /**
     * Subclasses implement this to refresh the objects.
     */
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

    @Override
    public TextFilterator getFilterator() {
        // The raw TextFilterator hands over an untyped element, hence the cast; filter text is the
        // member id and the host.
        return (baseList, member) -> {
            ConsumerMember consumerMember = (ConsumerMember) member;
            baseList.add(consumerMember.getMemberId());
            baseList.add(consumerMember.getHost());
        };
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new ConsumerMemberTableFormat();
    }

    @Override
    protected void selectionChanged() {
        // The base handling runs first and the callback second; a null callback is allowed and
        // simply skipped.
        super.selectionChanged();
        if (selectionChangedCallback != null) {
            selectionChangedCallback.run();
        }
    }
}
