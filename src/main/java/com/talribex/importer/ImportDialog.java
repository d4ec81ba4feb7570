/*
 * Runs a data import as a modal three-step wizard: a source step where a topic is chosen, a
 * settings step, and a results step that performs the import. A CardLayout swaps the three panels,
 * which all share one ImportSettings object. setPanel is the single way between steps and sets the
 * buttons and title for each step. Settings can be saved to and loaded from JSON files, with a
 * recent-files popup and a remembered directory. The import runs through an AsyncWorkDialog, and
 * importData decides between result, error and cancellation before the results step is shown.
 */
package com.talribex.importer;

import com.talribex.common.AsyncWorkDialog;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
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

public class ImportDialog extends JDialog {

   /**
    * The step values are consecutive, so next() and back() move by adding or subtracting one;
    * PANEL_UNDEF is only the value before init shows the first step.
    */
   static final int PANEL_UNDEF = 0;
   static final int PANEL_SOURCE = 1;
   static final int PANEL_SETTINGS = 2;
   static final int PANEL_RESULTS = 3;
   private static final String DIALOG_KEY = "importdata";
   private static final String TITLE = I18NHelper.getUIString("importdialog_title");
   private static Logger LOG = LoggerFactory.getLogger(ImportDialog.class);

   /**
    * Written by the import worker in importData and read there after the work dialog returns; it
    * is cleared at the start of each run so that an earlier failure doesn't carry over.
    */
   protected Exception m_ex;
   protected Frame parentFrame;
   protected ImportSourcePanel sourcePanel;
   protected ImportSettingsPanel settingsPanel;
   protected ImportResultsPanel resultsPanel;
   protected CardLayout card;
   protected JPanel upperPanel;

   protected int currPanel = PANEL_UNDEF;
   protected ImportSettings settings;
   /**
    * True only while loadSettingsFile switches to the settings step, telling setPanelInt not to
    * refill the panels from the source step.
    */
   protected boolean loadingSettingsFile;

   protected JButton loadButton;
   protected JButton recentFilesButton;
   protected JButton backButton;
   protected JButton nextButton;
   protected JButton saveButton;
   protected JButton cancelButton;

   public ImportDialog(Frame parent) throws Exception {
      super(parent, TITLE, true);
      try {
         parentFrame = parent;
         settings = new ImportSettings();
         init();
         this.pack();
         // Uses DIALOG_KEY, the same key that closeMe passes to saveDialog.
         Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75d, parent);
      } catch (Exception ex) {
         // The exception is logged and swallowed, so the constructor returns even when setup did
         // not finish.
         LOG.error("Error creating import dialog", ex);
      }
   }

   protected void init() {
      card = new CardLayout(0, 0);
      upperPanel = new JPanel(card);

      // All three panels receive the same settings object, so what one step saves the next step
      // can load.
      sourcePanel = new ImportSourcePanel(parentFrame, settings);
      upperPanel.add("source", sourcePanel);

      settingsPanel = new ImportSettingsPanel(this, settings);
      upperPanel.add("settings", settingsPanel);

      resultsPanel = new ImportResultsPanel(this, settings);
      upperPanel.add("results", resultsPanel);

      // Escape closes the dialog
      getRootPane().registerKeyboardAction(e -> closeMe(), KeyStroke.getKeyStroke(27, 0, true), 2);


      // Load, recent files and save sit on the left; back, next and close sit on the right.
      // setPanelInt then shows, hides, enables or disables them for each step.
      JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
      JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
      loadButton = new JButton(I18NHelper.getUIString("generatedatadialog_load_project"));
      recentFilesButton = createRecentFilesButton();
      backButton = new JButton(I18NHelper.getUIString("importdialog_backbutton"));
      nextButton = new JButton(I18NHelper.getUIString("importdialog_nextbutton"));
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

      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent ev) {
            closeMe();
         }
      });

      cancelButton.addActionListener(e -> closeMe());
      loadButton.addActionListener(e -> loadSettingsFile());
      recentFilesButton.addActionListener(e -> showRecentSettingsFiles());
      backButton.addActionListener(e -> back());
      nextButton.addActionListener(e -> next());
      saveButton.addActionListener(e -> saveSettingsFile());

      this.getContentPane().setLayout(new BorderLayout());
      this.getContentPane().add(upperPanel, BorderLayout.CENTER);
      this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      setPanel(PANEL_SOURCE);
   }

   /**
    * Stores the dialog state under DIALOG_KEY before disposing; this pairs with loadDialog in the
    * constructor.
    */
   protected void closeMe() {
      Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
      dispose();
   }

   /**
    * Skips the source step for a known topic. Because currPanel is still PANEL_SOURCE after init,
    * the switch also runs sourcePanel.save() and settingsPanel.load() once more. setPanel shows
    * errors from that switch instead of throwing them, so only the first three calls can throw to
    * the caller.
    */
   public void openAtSettings(Topic topic) throws Exception {
      settings.setTopic(topic);
      sourcePanel.selectTopic(topic);
      settingsPanel.load();
      setPanel(PANEL_SETTINGS);
   }

   protected void next() {
      setPanel(currPanel + 1);
   }

   protected void back() {
      setPanel(currPanel - 1);
   }

   /**
    * Any failure, including a failed or cancelled import, is logged and shown under
    * importdialog_error_next. Because currPanel is assigned last in setPanelInt, the dialog stays
    * on the previous step.
    */
   private void setPanel(int panel) {
      try {
         setPanelInt(panel);
      } catch (Throwable ex) {
         LOG.error("Exception", ex);
         MessageDialog.showExceptionDialog(this, ex, "importdialog_error_next");
      }
   }

   private void setPanelInt(int panel) throws Throwable {
      if (panel == PANEL_SOURCE) {
         loadButton.setVisible(true);
         recentFilesButton.setVisible(true);
         backButton.setEnabled(false);
         nextButton.setEnabled(true);
         saveButton.setVisible(false);
         card.show(upperPanel, "source");
         this.setTitle(TITLE + " - " + I18NHelper.getUIString("importdialog_title_destination"));
      } else if (panel == PANEL_SETTINGS) {
         // When loading a settings file the panels were already filled from the file
         if (currPanel == PANEL_SOURCE && false == loadingSettingsFile) {
            sourcePanel.save();
            settingsPanel.load();
         }
         loadButton.setVisible(false);
         recentFilesButton.setVisible(false);
         backButton.setEnabled(true);
         nextButton.setEnabled(true);
         saveButton.setVisible(true);
         card.show(upperPanel, "settings");
         this.setTitle(TITLE + " - " + I18NHelper.getUIString("importdialog_title_settings"));
      } else if (panel == PANEL_RESULTS) {
         // The import runs synchronously inside this step change; if importData throws, the lines
         // below are skipped and the results step is not shown.
         settingsPanel.save();
         ImportResults results = importData();
         resultsPanel.setResults(results);
         loadButton.setVisible(false);
         recentFilesButton.setVisible(false);
         backButton.setEnabled(true);
         // Next is disabled at the last step, so next() can't go past PANEL_RESULTS.
         nextButton.setEnabled(false);
         saveButton.setVisible(true);
         card.show(upperPanel, "results");
         this.setTitle(TITLE + " - " + I18NHelper.getUIString("importdialog_title_results"));
      }
      currPanel = panel;
   }

   /**
    * Sizes the borderless button to its icon; without an icon the default preferred size is kept.
    */
   private JButton createRecentFilesButton() {
      JButton button = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
      Icon icon = button.getIcon();
      button.setBorderPainted(false);
      button.setToolTipText(I18NHelper.getUIString("importdialog_recent_settings_files_tooltip"));
      if (icon != null) {
         button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
      }
      return button;
   }

   /**
    * Cancelling the chooser does nothing; loading errors are logged and shown under
    * mainframe_error_opening_file.
    */
   private void loadSettingsFile() {
      try {
         JFileChooser chooser = createSettingsFileChooser();
         chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
         if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
            this.loadSettingsFile(chooser.getSelectedFile());
         }
      } catch (Exception ex) {
         LOG.error("Error loading import settings file", ex);
         MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
      }
   }

   /**
    * The file is parsed first, so a bad file throws before any panel or the remembered directory
    * is changed.
    */
   private void loadSettingsFile(File file) throws Exception {
      Cursor oldCursor = this.getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      try {
         ImportProjectSettings projectSettings = ImportSettingsFile.load(file);
         saveSettingsDirectory(file);
         sourcePanel.selectTopic(projectSettings.getDestinationTopic());
         settingsPanel.applyProjectSettings(projectSettings);
         ImportSettingsFile.addRecentFile(file);
         // The flag makes setPanelInt skip sourcePanel.save() and settingsPanel.load(), which
         // would otherwise run over the values just applied. The inner finally resets it.
         loadingSettingsFile = true;
         try {
            setPanel(PANEL_SETTINGS);
         } finally {
            loadingSettingsFile = false;
         }
      } finally {
         setCursor(oldCursor);
      }
   }

   /**
    * Each menu item captures its own File, so choosing it loads that file; an empty list shows a
    * message instead of an empty popup.
    */
   private void showRecentSettingsFiles() {
      List<File> recentFiles = ImportSettingsFile.getRecentFiles();
      JPopupMenu popup = new JPopupMenu();
      for (File file : recentFiles) {
         JMenuItem item = new JMenuItem(file.getAbsolutePath());
         item.setToolTipText(file.getAbsolutePath());
         item.addActionListener(evt -> loadRecentSettingsFile(file));
         popup.add(item);
      }
      if (recentFiles.size() > 0) {
         // The button's x and y are relative to its parent, so the popup is placed in the parent's
         // coordinates just below the button.
         popup.show(recentFilesButton.getParent(), recentFilesButton.getX(), recentFilesButton.getY() + recentFilesButton.getHeight());
      } else {
         MessageDialog.showMessageDialog(
            this,
            "importdialog_recent_settings_files_empty",
            "importdialog_recent_settings_files_title");
      }
   }

   private void loadRecentSettingsFile(File file) {
      try {
         this.loadSettingsFile(file);
      } catch (Exception ex) {
         LOG.error("Error loading recent import settings file", ex);
         MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
      }
   }

   /**
    * Builds the settings before opening the chooser, so a problem with the current settings is
    * reported without asking for a file.
    */
   private void saveSettingsFile() {
      try {
         ImportProjectSettings projectSettings = settingsPanel.createProjectSettings();
         JFileChooser chooser = createSettingsFileChooser();
         chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));
         if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(this)) {
            return;
         }
         // The existence check and the save both use the name returned here, so the overwrite
         // prompt refers to the file actually written.
         File file = FileUtils.guaranteeExtension(chooser.getSelectedFile(), ".json");
         if (file.exists()) {
            int selection = MessageDialog.showConfirmDialog(
               this,
               "exportdialog_file_exists_want_to_overwrite",
               "exportdialog_file_exists",
               JOptionPane.YES_NO_OPTION);
            // Any answer but yes, including closing the prompt, aborts without saving.
            if (JOptionPane.YES_OPTION != selection) {
               return;
            }
         }
         ImportSettingsFile.save(file, projectSettings);
         ImportSettingsFile.addRecentFile(file);
         saveSettingsDirectory(file);
         MessageDialog.showMessageDialog(
            this,
            "mainframe_file_successfully_saved",
            "mainframe_file_successfully_saved_title");
      } catch (Exception ex) {
         LOG.error("Error saving import settings file", ex);
         MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
      }
   }

   /**
    * Opens in the directory last used for settings files if it still exists as a directory,
    * otherwise in the chooser's default; the filter shows .json files.
    */
   private JFileChooser createSettingsFileChooser() {
      File directory = Environment.getEnv().getUserSettings().getFile("dataimport_settings_dir");
      JFileChooser chooser;
      if (directory != null && directory.isDirectory()) {
         chooser = new JFileChooser(directory);
      } else {
         chooser = new JFileChooser();
      }
      chooser.setFileFilter(new FileNameExtensionFilter(I18NHelper.getUIString("importdialog_settings_file_description"), "json"));
      return chooser;
   }

   private void saveSettingsDirectory(File file) {
      if (file != null && file.getParentFile() != null) {
         Environment.getEnv().getUserSettings().setFile("dataimport_settings_dir", file.getParentFile());
      }
   }

   /**
    * Imports the partitions chosen on the settings panel. The results are returned only if the
    * worker threw nothing and the dialog reports completion. If no exception occurred anywhere,
    * the run counts as a cancel: the importer is cancelled and a cancellation exception is thrown.
    * Otherwise the worker's exception is thrown in preference to the dialog's.
    */
   private ImportResults importData() throws Exception {
      List<PartitionWrapper> partitions = settingsPanel.getSelectedPartitions();
      AsyncWorkDialog dialog = new AsyncWorkDialog(this,
         I18NHelper.getUIString("importdatadialog_importing"),
         I18NHelper.getUIString("importdatadialog_importing"));

      Importer importer = new Importer(settings, dialog, partitions);
      Runnable work = new Runnable() {
         @Override
         public void run() {
            try {
               m_ex = null;
               importer.imp();
            } catch (Exception ex) {
               m_ex = ex;
               LOG.error("Exception during import", ex);
            }
         }
      };
      dialog.show(work);
      ImportResults ret = importer.getResults();
      if (null == m_ex && dialog.completed()) {
         return ret;
      }
      if (null == dialog.getException() && null == m_ex) {
         importer.cancel();
         throw new Exception(I18NHelper.getUIString("commonui_operation_cancelled"));
      } else {
         // When only the dialog has an exception, that exception is thrown.
         throw m_ex != null ? m_ex : dialog.getException();
      }
   }

}
