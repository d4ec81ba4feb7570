/*
 * Shows the log directories of one broker in a table, fetched through that broker's server
 * connection, and swaps in a centered error label when loading fails. setBroker stores the broker
 * and calls refreshObjects. refreshObjects clears the table, runs refreshObjectsInt, and then
 * either puts the table back in the BorderLayout center or shows the error text there. The toolbar
 * and table components are taken from the superclass layout when the fields are initialised, so
 * the panel can remove them and add them back. The filterator feeds directory name, counts, byte
 * sizes and any error text to text filtering.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.Broker;
import com.talribex.model.BrokerLogDir;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List panel which displays the log directories of one broker.
 */
public class BrokerLogDirsListPanel extends GenericContentListPanel<BrokerLogDir>
{
    private final static Logger LOG = LoggerFactory.getLogger(BrokerLogDirsListPanel.class);

    private Broker broker;
    /**
     * Field initialisers run after the super constructor, so the layout already holds the
     * superclass's toolbar in NORTH and table in CENTER. Keeping references here lets showTable
     * restore the table after showError has replaced it.
     */
    private Component toolbarComponent = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.NORTH);
    private Component tableComponent = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
    /**
     * A single label is reused for every error, and only its text changes between failures.
     */
    private JLabel errorLabel = new JLabel("", SwingConstants.CENTER);

    public BrokerLogDirsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon)
    {
        super(browserPanel, refreshIcon, printIcon, null, null);
    }

    public String getRefreshTooltip()
    {
        return I18NHelper.getUIString("brokerlogdirspanel_refresh_button_tooltip");
    }

    public String getPrintTooltip()
    {
        return I18NHelper.getUIString("brokerlogdirspanel_print_button_tooltip");
    }

    public String getDropTooltip()
    {
        return "";
    }

    public String getCreateTooltip()
    {
        return "";
    }

    public SoloTableFormat getEmptyTableFormat()
    {
        return new BrokerLogDirTableFormat();
    }

    protected boolean createInt()
    {
        return false;
    }

    protected boolean dropInt()
    {
        return false;
    }

    public TextFilterator getFilterator()
    {
        return new TextFilterator<BrokerLogDir>()
        {
            // Counts are added as text, so a directory with 3 topics matches a filter of "3". Byte
            // sizes and the error text are added only when present.
            public void getFilterStrings(List<String> baseList, BrokerLogDir logDir)
            {
                baseList.add(logDir.getName());
                baseList.add(String.valueOf(logDir.getTopicCount()));
                baseList.add(String.valueOf(logDir.getPartitionCount()));
                addLong(baseList, logDir.getTotalBytes());
                addLong(baseList, logDir.getUsableBytes());
                if (logDir.getError() != null)
                {
                    baseList.add(logDir.getError());
                }
            }
        };
    }

    /**
     * Null values are skipped because String.valueOf on a null Long returns the text "null", which
     * would then match a filter typed as "null".
     */
    private static void addLong(List<String> baseList, Long value)
    {
        if (value != null)
        {
            baseList.add(String.valueOf(value));
        }
    }

    public void refreshObjects()
    {
        try
        {
            // The fetch runs on the calling thread, so the wait cursor shows while it blocks. The
            // finally block restores the default cursor even when loading throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            refreshObjectsInt();
            // This call brings the table back if an earlier failure left the error label in the
            // center.
            showTable();
            // Printing is enabled only when at least one row was loaded.
            printObjectsButton.setEnabled(table.listSize() > 0);
            table.selectFirstRow();
        }
        catch (Exception ex)
        {
            // Any failure leaves an empty table, a disabled print button and the error label in
            // place of the table, so rows from an earlier refresh are not shown.
            LOG.error("Error loading broker log dirs", ex);
            table.clear();
            printObjectsButton.setEnabled(false);
            showError(ex);
        }
        finally
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void refreshObjectsInt() throws Exception
    {
        // Clearing first means a null broker or a disconnected connection ends with an empty table
        // instead of stale rows.
        table.clear();

        if (broker != null && broker.getServerConnection().isConnected())
        {
            List<BrokerLogDir> objs = broker.getServerConnection().getLogDirs(broker);
            if (objs.isEmpty() == false)
            {
                // The format is replaced only when directories came back, so an empty result keeps
                // the current format.
                table.setTableFormat(new BrokerLogDirTableFormat());
            }
            // The table is cleared again after any format change, so the rows added next are its
            // only content.
            table.clear();
            table.addAll(objs);
        }
    }

    public void setBroker(Broker broker)
    {
        this.broker = broker;

        // Setting a broker triggers a fetch at once. A null broker just yields an empty table.
        refreshObjects();
    }

    private void showTable()
    {
        toolbarComponent.setVisible(true);
        Component centerComponent = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
        // The center is swapped only when something other than the table occupies it, so repeated
        // successful refreshes skip the relayout.
        if (centerComponent != tableComponent)
        {
            if (centerComponent != null)
            {
                remove(centerComponent);
            }
            add(tableComponent, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }

    private void showError(Exception ex)
    {
        // An exception without a message falls back to its toString, for example
        // "java.lang.IllegalStateException".
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        // The label reads as the localized error prefix, a colon, and then the message.
        errorLabel.setText(I18NHelper.getUIString("commonui_error") + ":" + message);
        // The toolbar is hidden while the error is shown, so refresh and print are not reachable
        // from this state.
        toolbarComponent.setVisible(false);
        Component centerComponent = ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (centerComponent != errorLabel)
        {
            if (centerComponent != null)
            {
                remove(centerComponent);
            }
            add(errorLabel, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
}
