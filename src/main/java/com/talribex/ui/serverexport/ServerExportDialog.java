/*
 * Modal dialog where the user ticks which server connections to export and picks the XML file to
 * write them to. The constructor wraps every connection, builds the layout in init and then
 * restores the saved window geometry. init gives the table those wrappers, and ticking a checkbox
 * sets the flag on a wrapper, which export later filters on. export validates the input and calls
 * exportInt. exportInt fixes the extension, asks before overwriting and writes the
 * ServerExporter.toXml output. The last path used is stored in user settings and shown again the
 * next time the dialog opens.
 */
package com.talribex.ui.serverexport;

import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.common.UserSettings;
import com.talribex.common.XMLFileFilter;
import com.talribex.model.ServerConnection;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerExportDialog extends JDialog
{
    private static final String title = I18NHelper.getUIString("serverexportdialog_title");
    private static final String DIALOG_KEY = "serverexport";
    private static Logger LOG = LoggerFactory.getLogger(ServerExportDialog.class);
    protected Frame parentFrame;
    /**
     * Holds one wrapper per connection passed in, in the given order. The table displays these
     * rows, and getExportServers filters them by their export flag.
     */
    protected List<ServerConnectionExportWrapper> servers;
    protected JButton fileButton;
    protected JTextField fileField;

    /**
     * Holds only the remembered export path. Geometry is saved and loaded through Environment
     * directly.
     */
    private UserSettings settings = Environment.getEnv().getUserSettings();

    public ServerExportDialog(Frame parentFrame, List<ServerConnection> connections)
    {
        // true makes the dialog modal, so the parent frame is blocked until it goes away.
        super(parentFrame, title, true);
        // Errors during construction are logged here rather than thrown to the caller.
        try
        {
            this.parentFrame = parentFrame;
            servers = new ArrayList<>();
            for (ServerConnection c : connections)
            {
                // Each connection starts ticked for export and unticked for registry. Exporting
                // without any edits therefore writes every connection but no schema registry
                // attributes.
                servers.add(new ServerConnectionExportWrapper(c, true, false));
            }
            init();
            // pack must follow init so the dialog has a laid-out size before loadDialog is called
            // on it.
            pack();
            Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parentFrame);
            this.addWindowListener(new WindowAdapter()
            {
                // Closing from the window frame saves geometry. JDialog's default close operation
                // then hides the dialog.
                public void windowClosing(WindowEvent ev)
                {
                    closeMe();
                }
            });
            // setup handling for the Escape key
            getRootPane().registerKeyboardAction(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Escape disposes directly without calling closeMe, so geometry changes are
                    // not saved on this path.
                    dispose();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW );
        }
        catch (Exception ex)
        {
            LOG.error("Error creating server export dialog", ex);
        }
    }

    /**
     * Only stores the size and position under DIALOG_KEY and does not close anything. Callers
     * dispose separately, as the Close button does.
     */
    private void closeMe()
    {
        Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
    }

    protected void init()
    {
        JPanel serversPanel = new JPanel(new BorderLayout());
        SoloTable table = new SoloTable<>(new ServerExportTableFormat(), true);
        // Both flag columns get boolean renderers so they show as checkboxes. The name column
        // keeps the default renderer.
        table.setBooleanRenderer(ServerExportTableFormat.EXPORT_COL);
        table.setBooleanRenderer(ServerExportTableFormat.REGISTRY_COL);
        serversPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        serversPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_servers")));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

        JButton exportButton = new JButton(I18NHelper.getUIString("commonui_export"));
        JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));

        buttonPanel.add(exportButton);
        exportButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                export();
            }
        });
        buttonPanel.add(closeButton);
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Geometry is saved before dispose, while the dialog still has its size.
                closeMe();
                dispose();
            }
        });
// FILE BOX
        JPanel filePanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        filePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_file")));
        constraints.weighty = 0.1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        // This overrides the 0.1 set above, so the text field takes the extra horizontal space in
        // its row.
        constraints.weightx = 1.0;
        fileField = new JTextField("");
        filePanel.add(fileField, constraints);
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.NONE;
        // REMAINDER makes the button end its row. It also stays in effect for the two labels added
        // below, so each label gets a row of its own.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        ImageIcon openIcon = IconHelper.getFileOpen();
        fileButton = UIUtils.setQueryPanelButton(new JButton(openIcon));
        // The button is 10 pixels wider than its icon and as tall as the text field, so the two
        // line up.
        fileButton.setPreferredSize(new Dimension(openIcon.getIconWidth() + 10, (int) fileField.getPreferredSize().getHeight()));
        fileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openSettingsFile();
            }
        });
        fileButton.setToolTipText(I18NHelper.getUIString("serverexportdialog_click_to_browse"));
        filePanel.add(fileButton, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        filePanel.add(new JLabel(" "), constraints);
        filePanel.add(new JLabel(I18NHelper.getUIString("serverexportdialog_filesection_description")), constraints);
// ASSEMBLE DIALOG
        setLayout(new GridBagLayout());
        // The same constraints object is reused, and gridwidth is still REMAINDER, so the file
        // panel, table and buttons stack in one column. Only the table panel gets real vertical
        // weight: 1.0 against 0.01.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.01;
        add(filePanel, constraints);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        add(serversPanel, constraints);
        constraints.weighty = 0.01;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(buttonPanel, constraints);
        table.addAll(servers);
        // Restores the path saved by the last export. When nothing is stored, the field stays
        // empty.
        File outputFile = settings.getFile("file_serverexport");
        if (null != outputFile)
        {
            fileField.setText(outputFile.getAbsolutePath());
        }

    }


    private void openSettingsFile()
    {
        this.open(fileField, new XMLFileFilter());
    }

    protected void open(JTextField fileField, FileFilter filter)
    {
        String file = fileField.getText();
        // An empty or whitespace field opens the chooser in its default directory. Otherwise the
        // current text is passed as the starting path.
        JFileChooser chooser = (StringUtils.allWhitespace(file)) ? new JFileChooser() : new JFileChooser(file);

        if (null != filter)
        {
            chooser.setFileFilter(filter);
        }

        chooser.setApproveButtonText(I18NHelper.getUIString("commonui_select"));
        chooser.setDialogTitle(I18NHelper.getUIString("commonui_select_file"));

        // A save dialog lets the user type the name of a file that does not exist yet. Only
        // Approve changes the field; cancel or an error leaves it unchanged.
        int returnVal = chooser.showSaveDialog(this);
        switch(returnVal)
        {
            case JFileChooser.APPROVE_OPTION:
                File outputFile = chooser.getSelectedFile();
                if (null != outputFile)
                {
                    fileField.setText(outputFile.getAbsolutePath());
                }
                break;

        }
    }

    /**
     * Validation problems are thrown as exceptions with localized text, so a single catch reports
     * both user mistakes and write failures in the same error dialog.
     */
    private void export()
    {
        try
        {

            String fileName = fileField.getText();

            // The selection is checked before the file name. With nothing ticked and no file
            // given, the user is told about the selection first.
            if (getExportServers().isEmpty())
            {
                throw new Exception(I18NHelper.getUIString("serverexportdialog_select_server"));
            }
            if (StringUtils.allWhitespace(fileName))
            {
                throw new Exception(I18NHelper.getUIString("serverexportdialog_savesettings_selectfile"));
            }

            // exportInt returns false when the user declines to overwrite, and then no success
            // message appears.
            if (exportInt(new File(fileName)))
            {
                MessageDialog.showMessageDialog(this, "commonui_filesuccessfullysaved", "commonui_success");
            }
            // Runs after a successful write and also after a declined overwrite, so the typed path
            // is remembered in both cases. It is skipped when validation or writing throws.
            settings.setFile("file_serverexport", fileField.getText());
        }
        catch (Exception ex)
        {
            LOG.error("Exception", ex);
            LOG.error("Error saving server connection file", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private List<ServerConnectionExportWrapper> getExportServers()
    {
        // A new list is built on each call from the current flags, so it reflects the latest
        // checkbox edits.
        List<ServerConnectionExportWrapper> ret = new ArrayList<>();
        for (ServerConnectionExportWrapper w : servers)
        {
            if (w.isExport())
            {
                ret.add(w);
            }
        }
        return ret;
    }

    private boolean exportInt(File temp) throws Exception
    {
        List<ServerConnectionExportWrapper> exports = getExportServers();

        // The check is case-insensitive: "servers.XML" is left alone, and only names without an
        // .xml ending go through guaranteeExtension.
        if (!temp.getName().toLowerCase().endsWith(".xml"))
        {
            temp = FileUtils.guaranteeExtension(temp, ".xml");
        }

        // The existence check uses the adjusted name, so the prompt is about the file that will
        // actually be written.
        if (temp.exists())
        {
            int iSelection = MessageDialog.showConfirmDialog(this, "exportdialog_file_exists_want_to_overwrite", "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);
            // Only an explicit Yes overwrites; answering No or closing the confirm box leaves
            // the file as it is.
            if (iSelection != JOptionPane.YES_OPTION)
            {
                return false;
            }
        }
        // The whole XML text is built in memory before writing, so a failure in toXml leaves any
        // existing file untouched.
        String text = ServerExporter.toXml(exports);
        FileUtils.writeTextFile(text, temp.getAbsolutePath());

        return true;
    }

}
