/*
 * Shows the metadata quorum of the connected server as a read-only summary and a replica table,
 * switching between an error card and a quorum card in one CardLayout. load(), called from outside
 * or by the refresh button, checks the connection, fetches the quorum and hands it to showQuorum,
 * which fills the summary fields and builds one row per replica with its role, lag and timestamps
 * worked out here. Any exception during a load goes to handleLoadException, which clears the view
 * and puts a message on the error card. setServerConnection only stores the connection and clears;
 * nothing is fetched until load() runs.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.MetadataQuorum;
import com.talribex.model.MetadataQuorumReplica;
import com.talribex.model.ServerConnection;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.SoloTableFormat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MetadataQuorumContentPanel
 *
 */
public class MetadataQuorumContentPanel extends JPanel {

    /**
     * Used only to log load failures together with the full exception.
     */
    private static final Logger LOG = LoggerFactory.getLogger(MetadataQuorumContentPanel.class);

    /**
     * Card names that tie the add(...) calls in the constructor to the card.show(...) calls;
     * CardLayout.show does nothing for a name that was never added.
     */
    private static final String PANEL_ERROR = "Error";             // NOI18N
    private static final String PANEL_QUORUM = "Quorum";           // NOI18N

    /**
     * Column indexes shared by configureTableColumns and both switch statements in
     * MetadataQuorumReplicaTableFormat; they must stay 0 to 6 in this order to match
     * getColumnCount's 7.
     */
    private static final int REPLICA_ID_COL = 0;
    private static final int ROLE_COL = 1;
    private static final int ENDPOINT_COL = 2;
    private static final int LOG_END_OFFSET_COL = 3;
    private static final int LAG_COL = 4;
    private static final int LAST_FETCH_COL = 5;
    private static final int LAST_CAUGHT_UP_COL = 6;

    /**
     * Layout of this panel itself; load and handleLoadException choose which card is visible.
     */
    private final CardLayout card;
    /**
     * Reset to the not-connected text at the start of each load, and replaced by a failure message
     * in handleLoadException.
     */
    private final JLabel errorLabel;

    /**
     * Summary fields are disabled in the constructor, written only by showQuorum and emptied by
     * clear.
     */
    private final JTextField leaderIdField;
    private final JTextField leaderEpochField;
    private final JTextField highWatermarkField;
    private final JTextField voterCountField;
    private final JTextField observerCountField;

    private final SoloTable<MetadataQuorumReplicaRow> replicaTable;
    /**
     * One instance is kept for all rows; it formats with millisecond precision in the default time
     * zone.
     */
    private final DateFormat timestampFormat;

    /**
     * Stays null until setServerConnection is called; load treats null the same as a disconnected
     * server.
     */
    private ServerConnection serverConnection;

    /**
     * Class MetadataQuorumContentPanel constructor.
     */
    public MetadataQuorumContentPanel() {

        super();

        timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // NOI18N

        card = new CardLayout(0, 0);
        errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER); // NOI18N

        leaderIdField = new JTextField();
        leaderEpochField = new JTextField();
        highWatermarkField = new JTextField();
        voterCountField = new JTextField();
        observerCountField = new JTextField();

        setReadOnly(leaderIdField);
        setReadOnly(leaderEpochField);
        setReadOnly(highWatermarkField);
        setReadOnly(voterCountField);
        setReadOnly(observerCountField);

        // The comparator orders rows by replica id.
        replicaTable = new SoloTable<>(new MetadataQuorumReplicaTableFormat(), true, null, new MetadataQuorumReplicaComparator());
        // Must run after the table exists, since it sets widths and renderers on it.
        configureTableColumns();

        setLayout(card);
        // The error card is added first, so CardLayout shows it until a successful load switches
        // to PANEL_QUORUM.
        add(PANEL_ERROR, errorLabel);
        add(PANEL_QUORUM, buildQuorumPanel());
    }


    /**
     * Build the metadata quorum panel.
     *
     * @return the metadata quorum panel
     */
    private JPanel buildQuorumPanel() {

        JPanel ret = new JPanel(new GridBagLayout());
        JButton refreshButton = new JButton(I18NHelper.getUIString("commonui_refresh")); // NOI18N
        JPanel generalPanel = new JPanel(new GridBagLayout());
        JPanel replicaPanel = new JPanel(new BorderLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        refreshButton.setToolTipText(I18NHelper.getUIString("metadataquorumpanel_refresh_button_tooltip")); // NOI18N
        // The listener calls load() directly on the event dispatch thread, so the fetch inside
        // load runs on that thread too.
        refreshButton.addActionListener(e -> load());

        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general"))); // NOI18N
        // Summary rows 0 to 4; the refresh button takes row 5 below them.
        addSummaryField(generalPanel, 0, "metadataquorumpanel_leader_id", leaderIdField); // NOI18N
        addSummaryField(generalPanel, 1, "metadataquorumpanel_leader_epoch", leaderEpochField); // NOI18N
        addSummaryField(generalPanel, 2, "metadataquorumpanel_high_watermark", highWatermarkField); // NOI18N
        addSummaryField(generalPanel, 3, "metadataquorumpanel_voters", voterCountField); // NOI18N
        addSummaryField(generalPanel, 4, "metadataquorumpanel_observers", observerCountField); // NOI18N

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0f;
        gbc.weighty = 0.01;
        gbc.fill = GridBagConstraints.NONE;
        // Fill NONE with EAST anchor keeps the button at its preferred size against the right
        // edge.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(8, 2, 2, 2);
        generalPanel.add(refreshButton, gbc);

        replicaPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("servercontentpanel_replicas_tab"))); // NOI18N
        replicaPanel.add(new JScrollPane(replicaTable), BorderLayout.CENTER);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.01;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);
        ret.add(generalPanel, gbc);

        // Only gridy and weighty change; the other settings carry over from the general panel.
        // With weighty 1.0 against 0.01, the replica panel takes nearly all extra vertical space.
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        ret.add(replicaPanel, gbc);

        return ret;
    }


    /**
     * Set a text field to read-only.
     *
     * @param field the field to update
     */
    private void setReadOnly(final JTextField field) {
        // Disabled rather than made non-editable, so the text can be neither edited nor focused.
        field.setEnabled(false);
    }


    /**
     * Add a summary field to a panel.
     *
     * @param panel    the parent panel
     * @param row      the row
     * @param labelKey the label key
     * @param field    the field
     */
    private void addSummaryField(final JPanel panel, final int row, final String labelKey, final JTextField field) {

        // Fresh constraints per call, so one row's settings cannot leak into the next.
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.01f;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 2, 2, 2);
        panel.add(new JLabel(I18NHelper.getUIString(labelKey)), gbc);

        gbc.gridx = 1;
        // REMAINDER ends the row, so the next call starts at column 0 again.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0f;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(field, gbc);
    }


    /**
     * Configure table columns.
     */
    private void configureTableColumns() {

        replicaTable.setColumnWidth(REPLICA_ID_COL, 90);
        replicaTable.setColumnWidth(ROLE_COL, 100);
        replicaTable.setColumnWidth(ENDPOINT_COL, 220);
        replicaTable.setColumnWidth(LOG_END_OFFSET_COL, 120);
        replicaTable.setColumnWidth(LAG_COL, 80);
        replicaTable.setColumnWidth(LAST_FETCH_COL, 190);
        replicaTable.setColumnWidth(LAST_CAUGHT_UP_COL, 190);

        // Only the columns that hold Long values get the long renderer; role, endpoint and both
        // timestamp columns hold strings.
        replicaTable.setLongRenderer(REPLICA_ID_COL);
        replicaTable.setLongRenderer(LOG_END_OFFSET_COL);
        replicaTable.setLongRenderer(LAG_COL);
    }


    /**
     * Set the server connection and clear the panel.
     *
     * @param serverConnection the server connection
     */
    public void setServerConnection(final ServerConnection serverConnection) {

        // Identity comparison: passing the same object again keeps the current contents. Any other
        // value, including null, clears the fields and table but neither switches the card nor
        // loads.
        if (this.serverConnection == serverConnection) {
            return;
        }

        this.serverConnection = serverConnection;
        clear();
    }


    /**
     * Load the panel.
     */
    public void load() {

        try {
            // Reset first so text from an earlier failure does not stay if this load ends on the
            // error card for another reason.
            errorLabel.setText(I18NHelper.getUIString("commonui_not_connected")); // NOI18N

            // The early return still passes through finally, which restores the default cursor.
            if ((serverConnection == null) || !serverConnection.isConnected()) {
                clear();
                card.show(this, PANEL_ERROR);
                return;
            }

            // The wait cursor is reset in finally on success, failure and early return alike.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showQuorum(serverConnection.getMetadataQuorum());
            // The card switches only after showQuorum completes; if it throws, handleLoadException
            // shows the error card.
            card.show(this, PANEL_QUORUM);

        } catch (Exception ex) {
            handleLoadException(ex);

        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Show the metadata quorum.
     *
     * @param quorum the metadata quorum
     */
    private void showQuorum(final MetadataQuorum quorum) {

        // Clearing first removes any earlier rows and field values, so the table holds only this
        // quorum's replicas.
        clear();

        leaderIdField.setText(Integer.toString(quorum.getLeaderId()));
        leaderEpochField.setText(Long.toString(quorum.getLeaderEpoch()));
        highWatermarkField.setText(Long.toString(quorum.getHighWatermark()));
        voterCountField.setText(Integer.toString(quorum.getVoterCount()));
        observerCountField.setText(Integer.toString(quorum.getObserverCount()));

        List<MetadataQuorumReplicaRow> rows = new ArrayList<>();

        for (MetadataQuorumReplica replica : quorum.getReplicas()) {
            // Id and log end offset become Long for the long-rendered columns; timestamps are
            // turned into display strings here.
            rows.add(new MetadataQuorumReplicaRow(Long.valueOf(replica.getReplicaId()), getReplicaRole(quorum, replica), replica.getEndpoints(),
                Long.valueOf(replica.getLogEndOffset()), getLag(quorum, replica), formatTimestamp(replica.getLastFetchTimestamp()),
                formatTimestamp(replica.getLastCaughtUpTimestamp())));
        }

        // Rows are collected first and added in one call after the loop.
        replicaTable.addAll(rows);
        replicaTable.selectFirstRow();
    }


    /**
     * Get the replica role.
     *
     * @param quorum  the metadata quorum
     * @param replica the replica
     * @return the role
     */
    private String getReplicaRole(final MetadataQuorum quorum, final MetadataQuorumReplica replica) {

        // Example with leader id 2: a voter with id 2 shows as leader, a voter with id 3 as voter,
        // and a non-voter with id 2 as observer, since the voter check comes first.
        if (replica.isVoter() && (replica.getReplicaId() == quorum.getLeaderId())) {
            return I18NHelper.getUIString("metadataquorumpanel_leader"); // NOI18N
        } else if (replica.isVoter()) {
            return I18NHelper.getUIString("metadataquorumpanel_voter"); // NOI18N
        } else {
            return I18NHelper.getUIString("metadataquorumpanel_observer"); // NOI18N
        }
    }


    /**
     * Get the replica lag.
     *
     * @param quorum  the metadata quorum
     * @param replica the replica
     * @return the lag
     */
    private Long getLag(final MetadataQuorum quorum, final MetadataQuorumReplica replica) {

        // Example: high watermark 150 and log end offset 120 give lag 30; an offset of 160 gives
        // -10, which is shown as 0.
        long lag = quorum.getHighWatermark() - replica.getLogEndOffset();
        return (lag < 0) ? 0L : lag;
    }


    /**
     * Format a timestamp.
     *
     * @param timestamp the timestamp
     * @return the formatted timestamp
     */
    private String formatTimestamp(final Long timestamp) {

        // A null timestamp means none was reported; the not-available text is shown in its place.
        if (timestamp == null) {
            return I18NHelper.getUIString("commonui_not_available"); // NOI18N
        }

        // The value is taken as milliseconds since the epoch.
        return timestampFormat.format(new Date(timestamp));
    }


    /**
     * Handle a metadata quorum load exception.
     *
     * @param ex the exception
     */
    private void handleLoadException(final Exception ex) {

        // The unwrapped cause decides the message shown, while the original exception is the one
        // logged below.
        Throwable cause = unwrap(ex);

        clear();

        // An UnsupportedVersionException gets the metadataquorumpanel_not_kraft text instead of a
        // generic failure message.
        if (cause instanceof UnsupportedVersionException) {
            errorLabel.setText(I18NHelper.getUIString("metadataquorumpanel_not_kraft")); // NOI18N
        } else if (!StringUtils.allWhitespace(cause.getMessage())) {
            errorLabel.setText(I18NHelper.getUIString("metadataquorumpanel_error_loading") + ": " + cause.getMessage()); // NOI18N
        } else {
            errorLabel.setText(I18NHelper.getUIString("metadataquorumpanel_error_loading")); // NOI18N
        }

        card.show(this, PANEL_ERROR);
        LOG.error("Error loading metadata quorum", ex); // NOI18N
    }


    /**
     * Unwrap an exception.
     *
     * @param ex the exception
     * @return the cause
     */
    private Throwable unwrap(final Exception ex) {

        // Unwraps one level only. Example: an ExecutionException wrapping an IOException yields
        // the IOException; a RuntimeException wrapping an UnsupportedVersionException yields that
        // cause; a RuntimeException wrapping an IOException is returned itself.
        if ((ex instanceof ExecutionException) && (ex.getCause() != null)) {
            return ex.getCause();
        } else if (ex.getCause() instanceof UnsupportedVersionException) {
            return ex.getCause();
        } else {
            return ex;
        }
    }


    /**
     * Clear the panel.
     */
    private void clear() {

        // Used on a connection change, before showing a quorum and on failures; the card and error
        // label are left as they are.
        leaderIdField.setText(""); // NOI18N
        leaderEpochField.setText(""); // NOI18N
        highWatermarkField.setText(""); // NOI18N
        voterCountField.setText(""); // NOI18N
        observerCountField.setText(""); // NOI18N

        replicaTable.clear();
    }


    /**
     * Class MetadataQuorumReplicaRow
     *
     */
    private static class MetadataQuorumReplicaRow {

        /**
         * Display-ready values for one table row; the comparator reads only replicaId.
         */
        private final Long replicaId;
        private final String role;
        private final String endpoints;
        private final Long logEndOffset;
        private final Long lag;
        private final String lastFetchTimestamp;
        private final String lastCaughtUpTimestamp;


        /**
         * Class MetadataQuorumReplicaRow constructor.
         *
         * @param replicaId            the replica id
         * @param role                 the role
         * @param endpoints            the endpoints
         * @param logEndOffset         the log end offset
         * @param lag                  the lag
         * @param lastFetchTimestamp   the last fetch timestamp
         * @param lastCaughtUpTimestamp the last caught up timestamp
         */
        MetadataQuorumReplicaRow(final Long replicaId, final String role, final String endpoints, final Long logEndOffset,
            final Long lag, final String lastFetchTimestamp, final String lastCaughtUpTimestamp) {

            super();

            this.replicaId = replicaId;
            this.role = role;
            this.endpoints = endpoints;
            this.logEndOffset = logEndOffset;
            this.lag = lag;
            this.lastFetchTimestamp = lastFetchTimestamp;
            this.lastCaughtUpTimestamp = lastCaughtUpTimestamp;
        }
    }


    /**
     * Class MetadataQuorumReplicaComparator
     *
     */
    private static class MetadataQuorumReplicaComparator implements Comparator<MetadataQuorumReplicaRow> {

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare(final MetadataQuorumReplicaRow row1, final MetadataQuorumReplicaRow row2) {
            // replicaId is never null here because showQuorum always creates it with Long.valueOf;
            // rows sort in ascending numeric id.
            return row1.replicaId.compareTo(row2.replicaId);
        }
    }


    /**
     * Class MetadataQuorumReplicaTableFormat
     *
     */
    private static class MetadataQuorumReplicaTableFormat implements SoloTableFormat {

        /**
         * {@inheritDoc}
         */
        @Override
        public int getColumnCount() {
            // Must equal the number of column constants declared at the top of the outer class.
            return 7;
        }


        /**
         * {@inheritDoc}
         */
        public Object getColumnValue(final Object baseObject, final int column) {

            // Objects that are not rows give null; an unknown column index gives an empty string.
            if (!(baseObject instanceof MetadataQuorumReplicaRow)) {
                return null;
            }

            MetadataQuorumReplicaRow row = (MetadataQuorumReplicaRow) baseObject;
            Object ret;

            switch (column) {

                case REPLICA_ID_COL:
                    ret = row.replicaId;
                    break;
                case ROLE_COL:
                    ret = row.role;
                    break;
                case ENDPOINT_COL:
                    ret = row.endpoints;
                    break;
                case LOG_END_OFFSET_COL:
                    ret = row.logEndOffset;
                    break;
                case LAG_COL:
                    ret = row.lag;
                    break;
                case LAST_FETCH_COL:
                    ret = row.lastFetchTimestamp;
                    break;
                case LAST_CAUGHT_UP_COL:
                    ret = row.lastCaughtUpTimestamp;
                    break;
                default:
                    ret = ""; // NOI18N
                    break;
            }

            return ret;
        }


        /**
         * {@inheritDoc}
         */
        public String getColumnName(final int column) {

            String ret;

            // Header names are looked up in the localized strings on each call.
            switch (column) {

                case REPLICA_ID_COL:
                    ret = I18NHelper.getUIString("metadataquorumpanel_replica_id"); // NOI18N
                    break;
                case ROLE_COL:
                    ret = I18NHelper.getUIString("metadataquorumpanel_role"); // NOI18N
                    break;
                case ENDPOINT_COL:
                    ret = I18NHelper.getUIString("commonui_endpoint"); // NOI18N
                    break;
                case LOG_END_OFFSET_COL:
                    ret = I18NHelper.getUIString("metadataquorumpanel_log_end_offset"); // NOI18N
                    break;
                case LAG_COL:
                    ret = I18NHelper.getUIString("metadataquorumpanel_lag"); // NOI18N
                    break;
                case LAST_FETCH_COL:
                    ret = I18NHelper.getUIString("metadataquorumpanel_last_fetch"); // NOI18N
                    break;
                case LAST_CAUGHT_UP_COL:
                    ret = I18NHelper.getUIString("metadataquorumpanel_last_caught_up"); // NOI18N
                    break;
                default:
                    ret = ""; // NOI18N
                    break;
            }

            return ret;
        }
    }
}
