/*
 * Shows a list of partition sizes in a two-column table with a Close button. The constructor
 * builds the table, packs, and then calls loadDialog under the "partition_sizes" key with 0.3 and
 * the parent frame. Closing the window or pressing Close goes through wantToExit, which saves the
 * dialog under the same key before disposing. Exceptions during construction are printed, not
 * rethrown.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.PartitionSize;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Shows a formatted list of partition sizes
 */

public class PartitionSizesDialog extends JDialog {
    /**
     * Shared by loadDialog and saveDialog, so the settings saved on close are the ones looked up
     * on the next open.
     */
    private static final String dialogKey = "partition_sizes";
    protected Frame parentFrame;
    protected List<PartitionSize> partitionSizes;

    public PartitionSizesDialog(Frame parent, boolean modal, List<PartitionSize> partitionSizes) {
        super(parent, I18NHelper.getUIString("partitionsizesdialog_title"), modal);
        this.parentFrame = parent;
        this.partitionSizes = partitionSizes;
        try {
            init();
            // Packing first gives the dialog its natural size before loadDialog is called.
            pack();
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.3, parent);
            // The close box is routed through wantToExit instead of closing directly, so the save
            // step runs.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent ev) {
                    wantToExit();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void wantToExit() {
        // Settings are saved only when the key has non-whitespace text.
        if (!StringUtils.allWhitespace(dialogKey)) {
            Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        }
        dispose();
    }

    protected void init() {
        SoloTable<PartitionSize> table = new SoloTable(new PartitionSizesTableFormat(), true, null, null);
        // The table is filled once from the list given to the constructor, one row per
        // PartitionSize.
        table.addAll(partitionSizes);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton cancelButton = new JButton(I18NHelper.getUIString("commonui_close"));
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(e -> wantToExit());
        // Escape, on key release, calls dispose directly and skips the saveDialog step that the
        // Close button and the close box take.
        getRootPane().registerKeyboardAction(
            (ActionEvent event) -> { dispose(); },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }
}
