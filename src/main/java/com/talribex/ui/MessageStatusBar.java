/*
 * Status strip for a message view. The left side shows status text, the message count, total
 * bytes, execution time and optional clickable extra text. The right side holds a max-rows field
 * bound to a user setting. reloadMaxRows picks the setting key by mode (per partition or overall)
 * and loads its value while the changing flag silences the field listener, so only edits made by
 * the user are saved. getMaxRows reads the setting rather than the field.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.ui.common.IntegerValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MessageStatusBar extends JPanel
{
    /**
     * Sentinel for an unknown execution time; setExec shows it as "[0 ms]".
     */
    public static final long TIME_UNDEF = -1;

    protected String settingsKey;
    protected JLabel statusLabel;
    protected JLabel rowCountLabel;
    protected JLabel execTimeLabel;
    protected JLabel bytesLabel;
    protected JLabel extraLabel;
    protected JLabel maxRowsLabelPre;
    protected ValidatingField maxRowsField;
    /**
     * Label text resolved once when the bar is constructed.
     */
    protected String rowStr = I18NHelper.getUIString("commonui_messages");
    /**
     * Set while the field is filled from code, so the listener does not treat that as a user edit
     * and save it back.
     */
    protected boolean changing = false;
    protected UserSettings settings = Environment.getEnv().getUserSettings();

    public MessageStatusBar(boolean topicMode)
    {
        statusLabel = new JLabel("");
        rowCountLabel = new JLabel("");
        execTimeLabel = new JLabel("");
        bytesLabel = new JLabel("");
        extraLabel = new JLabel("");

        // The field accepts whole numbers from 1 to 1,000,000.
        maxRowsField = new ValidatingField(new IntegerValidator(1, 1000000, false));
        maxRowsField.setHorizontalAlignment(JTextField.RIGHT);
        maxRowsLabelPre = new JLabel(I18NHelper.getUIString("commonui_max_rows"));

        JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 0));
        leftButtonPanel.add(statusLabel);
        leftButtonPanel.add(rowCountLabel);
        leftButtonPanel.add(bytesLabel);
        leftButtonPanel.add(execTimeLabel);
        leftButtonPanel.add(extraLabel);

        JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 0));
        rightButtonPanel.add(maxRowsLabelPre);
        rightButtonPanel.add(maxRowsField);
        // 70 px wide and 2 px taller than the label next to it.
        maxRowsField.setPreferredSize(new Dimension(70, (int)maxRowsLabelPre.getPreferredSize().getHeight()+2));

        setLayout(new BorderLayout());
        add(leftButtonPanel, BorderLayout.WEST);
        add(rightButtonPanel, BorderLayout.EAST);

        // Runs before the listener is attached, so the first load cannot trigger a save.
        reloadMaxRows(topicMode);

        maxRowsField.setListener((e) -> { if (!changing) maxRowsChanged();});
    }

    protected void maxRowsChanged()
    {
        try
        {
            // Invalid text is ignored and the setting keeps its previous value. Valid text is
            // trimmed and parsed, e.g. " 500 " saves 500.
            if (maxRowsField.isValid())
            {
                Integer val = Integer.parseInt(StringUtils.trim(maxRowsField.getText()));
                saveMaxRows(val);
            }
        }
        catch(Exception ex)
        {
            // A failure here is only printed; the field keeps showing whatever was typed.
            ex.printStackTrace();
        }
    }

    /**
     * For example, topicMode true switches the label to the per-partition text and the key to
     * "browserwindow_maxrows_per_partition", then shows that setting's value. Call it again
     * whenever the mode changes so that reads and saves use the matching key.
     */
    public void reloadMaxRows(boolean topicMode)
    {
        if (topicMode)
        {
            maxRowsLabelPre.setText(I18NHelper.getUIString("commonui_max_rows_per_partition"));
            settingsKey = "browserwindow_maxrows_per_partition";
        }
        else
        {
            maxRowsLabelPre.setText(I18NHelper.getUIString("commonui_max_rows"));
            settingsKey = "browserwindow_maxrows";
        }
        changing = true;
        maxRowsField.setText(""+loadMaxRows());
        changing = false;
    }

    protected int loadMaxRows()
    {
        return settings.getIntSetting(settingsKey);
    }

    protected void saveMaxRows(int maxRows)
    {
        // Writes to the setting for the current mode's key, so the value goes to whichever key the
        // last reloadMaxRows chose.
        settings.getSetting(settingsKey).setNewValue(maxRows);
    }

    public void setExec(long execTime)
    {
        if (execTime == TIME_UNDEF)
        {
            execTimeLabel.setText("[0 ms]");
        }
        else
            execTimeLabel.setText("[" + I18NHelper.formatLong(execTime) + " ms]");
    }

    public void setBytes(long totalBytes)
    {
        // A total of zero clears the label. Any other total is formatted, e.g. 2048 gives "[" +
        // formatLong(2048) + " " + the localized bytes word + "]".
        if (totalBytes == 0)
            bytesLabel.setText("");
        else
            bytesLabel.setText("[" + I18NHelper.formatLong(totalBytes) + " " + I18NHelper.getUIString("commonui_bytes") + "]");
    }

    public void setText(Color col, String text, int rowCount, long execTime, long totalBytes, boolean done)
    {
        statusLabel.setForeground(col);
        statusLabel.setText(text);
        // For example, rowCount 5 gives "[" + rowStr + " = 5]".
        rowCountLabel.setText("[" + rowStr + " = " + rowCount + "]");
        setExec(execTime);
        setBytes(totalBytes);
        // The max-rows field is enabled only once the run is done.
        maxRowsField.setEnabledNoChangeMsg(done);
    }

    public void setExtraText(String text)
    {
        extraLabel.setText(text==null ? "" : text);
    }
    public void setExtraToolTipText(String text)
    {
        extraLabel.setToolTipText(text);
    }

    public void setExtraText(String text, Color color, Runnable clickAction)
    {
        // Every mouse listener is removed before a new one is added, so repeated calls never stack
        // click actions.
        for (MouseListener listener : extraLabel.getMouseListeners())
            extraLabel.removeMouseListener(listener);

        setExtraText(text);
        // A null color falls back to the bar's own foreground, and a null action restores the
        // default cursor with no click handler.
        extraLabel.setForeground(color==null ? getForeground() : color);
        extraLabel.setCursor(clickAction == null ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (clickAction != null)
        {
            extraLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    clickAction.run();
                }
            });
        }
    }

    public int getMaxRows()
    {
        // Reads from settings, so the result is the last saved valid value, not unsaved or invalid
        // text in the field.
        return loadMaxRows();
    }
}
