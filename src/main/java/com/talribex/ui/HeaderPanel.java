/*
 * Panel for editing a list of message headers as key and value pairs inside a parent dialog. A
 * toolbar adds a header through AddHeaderDialog or deletes the single selected one, and Ctrl+V
 * pastes tab-separated lines from the clipboard as new headers. Every row is a HeaderWrapper held
 * by the table, and getHeaders copies these rows out as Kafka Header objects. The delete button is
 * enabled only while exactly one row is selected.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HeaderPanel extends JPanel {

    private static Logger LOG = LoggerFactory.getLogger(HeaderPanel.class);
    protected SoloTable<HeaderWrapper> table;
    private JButton deleteButton;
    /**
     * Owner passed to AddHeaderDialog so that dialog opens over the enclosing one.
     */
    protected Dialog parent;

    HeaderPanel(Dialog parent) {
        this.parent = parent;
        ImageIcon createIcon = IconHelper.getAdd();
        ImageIcon deleteIcon = IconHelper.getDelete();

        JPanel objectToolbar = new JPanel(new GridBagLayout());

        JButton addButton = UIUtils.setQueryPanelButton(new JButton(createIcon));
        addButton.setToolTipText(I18NHelper.getUIString("addmessagedialog_add_header"));

        addButton.addActionListener(e -> add());

        deleteButton = UIUtils.setQueryPanelButton(new JButton(deleteIcon));
        deleteButton.setToolTipText(I18NHelper.getUIString("addmessagedialog_delete_header"));

        deleteButton.addActionListener(e -> delete());

        // Column counter; each toolbar item takes the next grid column in a single row.
        int i = 0;
        objectToolbar.add(addButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        objectToolbar.add(deleteButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        // Add a couple of spaces for visual clarity
        objectToolbar.add(new JLabel("  "), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        // Both spacer labels carry weightx 1.0 and absorb the spare width, which keeps the two
        // buttons at the left.
        objectToolbar.add(new JLabel("  "), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        table = new SoloTable<>(new AddHeaderTableFormat(), false, null, null);
        // Single-interval mode still allows several contiguous rows to be selected; with more than
        // one selected, delete is disabled.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        setLayout(new BorderLayout());
        add(objectToolbar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);

        table.getSelectionModel().addListSelectionListener(event -> {
            // Skips the intermediate events of a drag, so the button state updates once per
            // completed change.
            if (!event.getValueIsAdjusting()) {
                selectionChanged();
            }
        });

        // Sets the delete button's initial state before any selection event has fired.
        selectionChanged();

        // Register the paste handler; a paste into a text field of the window stays in that field
        table.registerKeyboardAction(e -> {
            // The keystroke fires on key release and anywhere in the window, not only when the
            // table has focus.
            if (!(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent)) {
                paste();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected void paste() {
        try {
            Object o = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(DataFlavor.stringFlavor);
            if (o instanceof String) {
                // Splits on newlines; StringTokenizer skips empty tokens, so blank lines add no
                // rows. Example: "a", tab, "b", newline, "c" yields the headers (a, b) and (c,
                // empty).
                StringTokenizer tok = new StringTokenizer(o.toString(), "\n");
                while (tok.hasMoreTokens()) {
                    // Get the key and value
                    String row = tok.nextToken();
                    String[] comps = row.split("\t");
                    // Only the first two tab-separated columns are used; a line with no tab
                    // becomes a key with an empty value.
                    String key = comps[0];
                    String val = comps.length > 1 ? comps[1] : "";

                    HeaderWrapper wrapper = new HeaderWrapper(key, val);
                    table.addObject(wrapper);
                }
            }
        } catch (Exception ex) {
            // Rows added before an exception stay in the table; the failure is only logged.
            LOG.warn("Error in paste",ex);
        }
    }

    protected void add() {
        AddHeaderDialog addHeaderDialog = new AddHeaderDialog(parent);
        addHeaderDialog.setVisible(true);
        // Read right after setVisible returns; a cancelled dialog adds nothing.
        if (!addHeaderDialog.isCancelled()) {
            HeaderWrapper wrapper = new HeaderWrapper(addHeaderDialog.getName(), addHeaderDialog.getValue());
            table.addObject(wrapper);
        }
    }

    List<Header> getHeaders() {
        // The result is a new list, so later rows added to or removed from the table do not change
        // it; HeaderWrapper rows are Header instances.
        return new ArrayList<>(table.getList());
    }


    /** Deletes the selected header when exactly one is selected */
    private void delete() {
        List<HeaderWrapper> selection = table.getSelection();
        if (selection.size() == 1) {
            HeaderWrapper h = selection.get(0);
            table.removeObject(h);
            // Moves the selection to the first row so that another delete can follow without
            // reselecting.
            table.selectFirstRow();
        }
    }


    /* Called when the selection changes */
    protected void selectionChanged() {
        deleteButton.setEnabled(table.getSelection().size() == 1);
    }
}
