/*
 * A modal three-step wizard for exporting topic messages: a CardLayout switches between source,
 * settings and results panels, all sharing one ExportSettings object that each panel reads from
 * and writes back to. next and back move one step through setPanel, which saves the panel being
 * left, runs the export when reaching results and reports any failure without changing the current
 * step. Project settings can be loaded from or saved to JSON files, with a recent-files list and
 * the last used directory kept in user settings. The export runs through an AsyncWorkDialog, and
 * its outcome is sorted into success, cancellation or error.
 */
package com.talribex.export;

import com.talribex.common.AsyncWorkDialog;
import com.talribex.common.DataRow;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.model.Topic;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard dialog that exports messages from a topic, going through
 * source, settings and results panels.
 *
 */
public class ExportDialog extends JDialog {

    private static final String TITLE = I18NHelper.getUIString("exportdialog_title");

    private static Logger LOG = LoggerFactory.getLogger(ExportDialog.class);

    /**
     * Step numbers are consecutive so next and back can move by adding or subtracting one;
     * PANEL_UNDEF is only the value before the first step is shown.
     */
    static final int PANEL_UNDEF    = 0;
    static final int PANEL_SOURCE   = 1;
    static final int PANEL_SETTINGS = 2;
    static final int PANEL_RESULTS  = 3;

    /**
     * Set by the export worker when Exporter.export throws and read by export once the work dialog
     * returns; cleared at the start of each run.
     */
    protected Exception m_ex;

    protected Frame parentFrame;
    protected ExportSourcePanel sourcePanel;
    protected ExportSettingsPanel settingsPanel;
    protected ExportResultsPanel resultsPanel;

    protected CardLayout card;
    protected JPanel upperPanel;
    /**
     * Step currently shown; updated only after setPanelInt finishes, so a failed transition leaves
     * it on the previous step.
     */
    protected int currPanel = PANEL_UNDEF;

    /**
     * Shared with all three panels, so values one panel saves are what the next panel loads.
     */
    protected ExportSettings settings;
    /**
     * True only while a settings file is being applied, telling setPanelInt not to overwrite those
     * values from the source panel.
     */
    protected boolean loadingSettingsFile;

    protected JButton loadButton;
    protected JButton recentFilesButton;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton saveButton;
    protected JButton cancelButton;

    /**
     * Any exception during construction is logged and not rethrown, so the caller still gets a
     * dialog object.
     */
    public ExportDialog(Frame parent) throws Exception {
        super(parent, TITLE, true);
        try {
            this.parentFrame = parent;

            settings = new ExportSettings();

            init();

            pack();

            // Restores size and position stored under the "exportdata" key, which closeMe writes
            // back when the dialog closes.
            Environment.getEnv().getUserSettings().loadDialog(this, "exportdata", 0.75, parent);

        } catch (Exception ex) {
            LOG.error("Error creating export dialog", ex);
        }

    }

    /**
     * Builds the three cards, the button rows and their listeners, then shows the source step; the
     * buttons must exist before setPanel runs, since it toggles them.
     */
    protected void init() {
        this.card = new CardLayout(0, 0);
        this.upperPanel = new JPanel(card);

        sourcePanel = new ExportSourcePanel(parentFrame, settings);
        // The card names "source", "settings" and "results" must match the names setPanelInt
        // passes to card.show.
        upperPanel.add("source", sourcePanel);

        settingsPanel = new ExportSettingsPanel(this, settings);
        upperPanel.add("settings", settingsPanel);

        resultsPanel = new ExportResultsPanel(this, settings);
        upperPanel.add("results", resultsPanel);

        // Escape goes through closeMe like the close button and the window close box, so the
        // dialog geometry is saved on every way out.
        getRootPane().registerKeyboardAction(Event -> closeMe(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

        loadButton = new JButton(I18NHelper.getUIString("generatedatadialog_load_project"));
        recentFilesButton = createRecentFilesButton();
        backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
        nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
        saveButton = new JButton(I18NHelper.getUIString("generatedatadialog_save_project"));
        cancelButton = new JButton(I18NHelper.getUIString("commonui_close"));

        helpButtonPanel.add(loadButton);
        helpButtonPanel.add(recentFilesButton);
        helpButtonPanel.add(saveButton);
        tempButtonPanel.add(backButton);
        tempButtonPanel.add(nextButton);
        tempButtonPanel.add(cancelButton);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(helpButtonPanel, BorderLayout.WEST);
        buttonPanel.add(tempButtonPanel, BorderLayout.EAST);

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent ev) {
                closeMe();
            }

        });
        cancelButton.addActionListener(Event -> closeMe());
        loadButton.addActionListener(Event -> loadSettingsFile());
        recentFilesButton.addActionListener(Event -> showRecentSettingsFiles());
        backButton.addActionListener(Event -> back());
        nextButton.addActionListener(Event -> next());
        saveButton.addActionListener(Event -> saveSettingsFile());

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(upperPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        setPanel(PANEL_SOURCE);
    }

    protected void closeMe() {
        Environment.getEnv().getUserSettings().saveDialog("exportdata", this);
        this.dispose();
    }

    /**
     * Opens directly at the settings step with a topic and selected messages set. Because init
     * left currPanel at PANEL_SOURCE, the setPanel call also saves the source panel and loads the
     * settings panel again before the step is shown.
     */
    public void openAtSettings(Topic topic, List<DataRow> selectedMessages) throws Exception {
        settings.setTopic(topic);
        settings.setSelectedMessages(selectedMessages);
        sourcePanel.selectTopic(topic);
        settingsPanel.load();
        setPanel(PANEL_SETTINGS);
    }

    /**
     * Through the buttons this runs only from the source or settings step, since Next is disabled
     * on the results step.
     */
    protected void next() {
        setPanel(currPanel + 1);
    }

    /**
     * Through the buttons this runs only from the settings or results step, since Back is disabled
     * on the source step.
     */
    protected void back() {
        setPanel(currPanel - 1);
    }

    /**
     * Any Throwable from a step change, including a failed or cancelled export, is logged and
     * shown in an error dialog instead of escaping the button's action listener.
     */
    private void setPanel(int panel) {
        try {
            setPanelInt(panel);
        } catch (Throwable ex) {
            LOG.error("Exception", ex);
            MessageDialog.showExceptionDialog(this, ex, "exportdialog_error_next");
        }
    }

    /**
     * Each branch sets which buttons are visible or enabled, shows the matching card and sets the
     * title; load and recent-files buttons appear only on the source step, save only on the later
     * two.
     */
    private void setPanelInt(int panel) throws Throwable {

        if (panel == PANEL_SOURCE) {
            loadButton.setVisible(true);
            recentFilesButton.setVisible(true);
            backButton.setEnabled(false);
            nextButton.setEnabled(true);
            saveButton.setVisible(false);
            card.show(upperPanel, "source");
            setTitle(TITLE + " - " + I18NHelper.getUIString("exportdialog_title_source"));

        } else if (panel == PANEL_SETTINGS) {

            // Copies the source panel into the shared settings and refreshes the settings panel
            // only when moving forward from the source step; coming back from results keeps the
            // settings panel as it was, and a file load keeps the values it just applied.
            if (currPanel == PANEL_SOURCE && !loadingSettingsFile) {
                sourcePanel.save();
                settingsPanel.load();
            }
            loadButton.setVisible(false);
            recentFilesButton.setVisible(false);
            backButton.setEnabled(true);
            nextButton.setEnabled(true);
            saveButton.setVisible(true);
            card.show(upperPanel, "settings");
            setTitle(TITLE + " - " + I18NHelper.getUIString("exportdialog_title_settings"));

        } else if (panel == PANEL_RESULTS) {
            // The settings panel is saved first so the export uses what is on screen; if export
            // throws, the lines below do not run and the dialog stays on the settings step.
            settingsPanel.save();
            ExportResults results = export();
            resultsPanel.setResults(results);

            loadButton.setVisible(false);
            recentFilesButton.setVisible(false);
            backButton.setEnabled(true);
            nextButton.setEnabled(false);
            saveButton.setVisible(true);
            card.show(upperPanel, "results");
            setTitle(TITLE + " - " + I18NHelper.getUIString("exportdialog_title_results"));
        }

        currPanel = panel;
    }

    /**
     * Icon-only button whose preferred size is set to the icon's size when an icon is available.
     */
    private JButton createRecentFilesButton() {
        JButton button = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
        Icon icon = button.getIcon();
        button.setBorderPainted(false);
        button.setToolTipText(I18NHelper.getUIString("exportdialog_recent_settings_files_tooltip"));
        if (icon != null) {
            button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        }
        return button;
    }

    private void loadSettingsFile() {
        try {
            JFileChooser chooser = createSettingsFileChooser();
            chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                loadSettingsFile(chooser.getSelectedFile());
            }
        } catch (Exception ex) {
            LOG.error("Error loading export settings file", ex);
            MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
        }
    }

    /**
     * Shows a wait cursor while the file is read and applied, restoring the previous cursor even
     * if loading fails. The directory is remembered once the file has loaded, and the file joins
     * the recent list once its settings have been applied.
     */
    private void loadSettingsFile(File file) throws Exception {
        Cursor oldCursor = this.getCursor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            ExportProjectSettings projectSettings = ExportSettingsFile.load(file);
            saveSettingsDirectory(file);
            sourcePanel.selectTopic(projectSettings.getSourceTopic());
            settingsPanel.applyProjectSettings(projectSettings);
            ExportSettingsFile.addRecentFile(file);

            // keep the loaded settings instead of reloading them from the source panel
            loadingSettingsFile = true;
            // Resetting in finally means later moves from source to settings again copy the source
            // panel, whatever happens during this transition.
            try {
                setPanel(PANEL_SETTINGS);
            } finally {
                loadingSettingsFile = false;
            }
        } finally {
            this.setCursor(oldCursor);
        }
    }

    /**
     * Builds one menu item per recent file that loads it directly; with no recent files an
     * information dialog is shown instead of an empty menu.
     */
    private void showRecentSettingsFiles() {
        List<File> recentFiles = ExportSettingsFile.getRecentFiles();
        JPopupMenu popup = new JPopupMenu();

        for (File file : recentFiles) {
            JMenuItem item = new JMenuItem(file.getAbsolutePath());
            item.setToolTipText(file.getAbsolutePath());
            item.addActionListener(Event -> loadRecentSettingsFile(file));
            popup.add(item);
        }

        if (recentFiles.size() > 0) {
            // Coordinates are relative to the button's parent, placing the menu just below the
            // button's bottom edge.
            popup.show(recentFilesButton.getParent(), recentFilesButton.getX(),
                    recentFilesButton.getY() + recentFilesButton.getHeight());

        } else {
            MessageDialog.showMessageDialog(this, "exportdialog_recent_settings_files_empty",
                    "exportdialog_recent_settings_files_title");
        }
    }

    /**
     * Errors are reported here because the menu item's listener cannot pass them on.
     */
    private void loadRecentSettingsFile(File file) {
        try {
            loadSettingsFile(file);
        } catch (Exception ex) {
            LOG.error("Error loading recent export settings file", ex);
            MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
        }
    }

    /**
     * Project settings are taken from the settings panel before the chooser opens; cancelling the
     * chooser or declining to overwrite returns without writing anything. Any failure, including
     * while building the settings, is logged and shown.
     */
    private void saveSettingsFile() {
        try {
            ExportProjectSettings projectSettings = settingsPanel.createProjectSettings();
            JFileChooser chooser = createSettingsFileChooser();
            chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));

            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File file = FileUtils.guaranteeExtension(chooser.getSelectedFile(), ".json");
            // The existence check runs on the file after the .json extension is applied, so the
            // overwrite prompt concerns the name actually written.
            if (file.exists()) {
                int selection = MessageDialog.showConfirmDialog(this, "exportdialog_file_exists_want_to_overwrite",
                        "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);

                if (selection != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // Recorded as a recent file and as the remembered directory only after the write
            // succeeded.
            ExportSettingsFile.save(file, projectSettings);
            ExportSettingsFile.addRecentFile(file);
            saveSettingsDirectory(file);

            MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved",
                    "mainframe_file_successfully_saved_title");
        } catch (Exception ex) {
            LOG.error("Error saving export settings file", ex);
            MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
        }
    }

    /**
     * Starts in the remembered directory only when it still exists as a directory; otherwise the
     * chooser uses its default location.
     */
    private JFileChooser createSettingsFileChooser() {
        File directory = Environment.getEnv().getUserSettings()
                .getFile("dataexport_settings_dir");
        JFileChooser chooser = (directory != null && directory.isDirectory()) ? new JFileChooser(directory)
                : new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(
                I18NHelper.getUIString("exportdialog_settings_file_description"), "json"));
        return chooser;
    }

    /**
     * A file without a parent directory leaves the remembered directory unchanged.
     */
    private void saveSettingsDirectory(File file) {
        if (file != null && file.getParentFile() != null) {
            Environment.getEnv().getUserSettings()
                    .setFile("dataexport_settings_dir", file.getParentFile());
        }
    }

    /**
     * Runs the export on the selected partitions through the work dialog and returns the
     * exporter's results only on normal completion; otherwise it throws, so setPanelInt never
     * shows the results step for a failed or cancelled run.
     */
    private ExportResults export() throws Exception {
        List<PartitionWrapper> partitions = settingsPanel.getSelectedPartitions();
        AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("exportdatadialog_exporting"),
                I18NHelper.getUIString("exportdatadialog_exporting"));
        // Declared final because the anonymous Runnable below uses it.
        final Exporter exporter = new Exporter(settings, dialog, partitions);

        // The Runnable records the exception in m_ex instead of throwing, so the outcome can be
        // decided after dialog.show returns.
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    m_ex = null;
                    exporter.export();
                } catch (Exception ex) {
                    m_ex = ex;
                }
            }
        };

        dialog.show(work);
        // Results are fetched before the outcome is checked but returned only on success.
        ExportResults ret = exporter.getResults();

        if (m_ex == null && dialog.completed()) {
            // completed ok
        } else {

            // Neither the worker nor the dialog having an exception, yet the dialog not completed,
            // is treated as a cancellation: the exporter is told to cancel and a localized
            // cancellation message is thrown. Otherwise the worker's exception takes precedence
            // over the dialog's.
            if (dialog.getException() == null && m_ex == null) {
                // cancelled
                exporter.cancel();
                throw new Exception(I18NHelper.getUIString("commonui_operation_cancelled"));
            }

            // error
            throw m_ex != null ? m_ex : dialog.getException();
        }

        return ret;
    }

}
