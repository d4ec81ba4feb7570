/*
 * A modal three-step wizard for comparing two cluster connections. A card layout switches between
 * a selection page, a settings page and a results page, and setPage keeps the page number, the
 * button states and the title in step. Next checks the chosen connections and moves to settings.
 * From there it merges the selection, the option panel and the held report options into project
 * settings, runs the comparison in an AsyncWorkDialog and shows the results. Settings can be saved
 * to or loaded from .json files, with the last directory and a recent-file list kept in user
 * settings, and the dialog's geometry is restored on open and stored on close.
 */
package com.talribex.clustercompare;

import com.talribex.common.AsyncWorkDialog;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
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

public class ClusterCompareDialog extends JDialog
{
   private static final Logger LOG = LoggerFactory.getLogger(ClusterCompareDialog.class);
   /**
    * User-settings key under which the dialog's geometry is loaded in the constructor and saved in
    * closeMe.
    */
   private static final String DIALOG_KEY = "clusterconfig";
   /**
    * User-settings key holding the parent directory of the last settings file loaded or saved, so
    * that file choosers open there.
    */
   private static final String SETTINGS_DIR_KEY = "clusterconfig_settings_dir";
   private static final String TITLE = I18NHelper.getUIString("clusterconfig_title");
   /**
    * Page numbers are consecutive, so Back can subtract one and setPage can enable buttons with <
    * and > comparisons.
    */
   private static final int PAGE_SELECT = 1;
   private static final int PAGE_SETTINGS = 2;
   private static final int PAGE_RESULTS = 3;

   private final CardLayout card = new CardLayout(0, 0);
   private final JPanel cardPanel = new JPanel(card);
   private final ClusterCompareSelectPanel selectPanel;
   private final ClusterCompareSettingsPanel settingsPanel = new ClusterCompareSettingsPanel();
   private final ClusterCompareResultsPanel resultsPanel = new ClusterCompareResultsPanel();
   private int currPage;
   /**
    * Written by the comparison runnable and read after the work dialog returns, because the
    * runnable cannot throw checked exceptions itself.
    */
   private Exception compareException;
   /**
    * Assigned only when a comparison finishes without throwing, so a failed run leaves any earlier
    * results in place; the Report button needs it non-null.
    */
   private ClusterCompareResults compareResults;
   /**
    * Kept across report dialog openings and written into saved settings; loading a file replaces
    * it, using defaults when the file has none.
    */
   private ClusterCompareReportOptions reportOptions = new ClusterCompareReportOptions();
   private JButton loadButton;
   private JButton recentFilesButton;
   private JButton saveButton;
   private JButton reportButton;
   private JButton backButton;
   private JButton nextButton;

   public ClusterCompareDialog(Frame parent)
   {
      super(parent, TITLE, true);
      // The select panel needs the parent frame, so it is built here instead of in a field
      // initializer, before init adds it to the card panel.
      selectPanel = new ClusterCompareSelectPanel(parent);
      init(parent);
      pack();
      // Stored geometry is applied after pack has computed the preferred size.
      Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parent);
   }

   private void init(Frame parent)
   {
      cardPanel.add(selectPanel, "select");
      cardPanel.add(settingsPanel, "settings");
      cardPanel.add(resultsPanel, "results");
      // Escape, the Close button and the window close box all go through closeMe, so the geometry
      // is saved however the dialog is closed.
      getRootPane().registerKeyboardAction(Event -> closeMe(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

      loadButton = new JButton(I18NHelper.getUIString("generatedatadialog_load_project"));
      recentFilesButton = createRecentFilesButton();
      saveButton = new JButton(I18NHelper.getUIString("generatedatadialog_save_project"));
      reportButton = new JButton(I18NHelper.getUIString("clusterconfig_report_button"));
      backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
      nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
      JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));

      loadButton.addActionListener(Event -> loadSettingsFile());
      recentFilesButton.addActionListener(Event -> showRecentSettingsFiles());
      saveButton.addActionListener(Event -> saveSettingsFile());
      reportButton.addActionListener(Event -> showReportDialog());
      // Back is disabled on the first page, so this never goes below PAGE_SELECT.
      backButton.addActionListener(Event -> setPage(currPage - 1));
      nextButton.addActionListener(Event -> next());
      closeButton.addActionListener(Event -> closeMe());

      JPanel projectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
      projectButtons.add(loadButton);
      projectButtons.add(recentFilesButton);
      projectButtons.add(saveButton);
      buttons.add(reportButton);
      buttons.add(backButton);
      buttons.add(nextButton);
      buttons.add(closeButton);

      JPanel buttonPanel = new JPanel(new BorderLayout());
      buttonPanel.add(projectButtons, BorderLayout.WEST);
      buttonPanel.add(buttons, BorderLayout.EAST);

      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent ev)
         {
            closeMe();
         }
      });

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(cardPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      // Starting on the select page also sets the first button visibility and title.
      setPage(PAGE_SELECT);
   }

   /**
    * Builds an icon-only, borderless button that is sized exactly to its icon when one is
    * available.
    */
   private JButton createRecentFilesButton()
   {
      JButton ret = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
      Icon icon = ret.getIcon();
      ret.setBorderPainted(false);
      ret.setToolTipText(I18NHelper.getUIString("clusterconfig_recent_settings_files_tooltip"));
      if (icon != null)
         ret.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));

      return ret;
   }

   private void next()
   {
      try
      {
         // On the select page, validateClusters throws on a missing or repeated connection; the
         // catch below shows the error and the page stays put. The same happens when ensureLoaded
         // returns false.
         if (currPage == PAGE_SELECT)
         {
            validateClusters();
            if (!selectPanel.ensureLoaded())
               return;

            setPage(PAGE_SETTINGS);
            return;
         }

         // On the results page Next is disabled, and this guard ignores any call that still
         // arrives.
         if (currPage != PAGE_SETTINGS)
            return;

         ClusterCompareProjectSettings settings = createProjectSettings();
         // If no object type is included and no object is selected, the comparison is never
         // started and an error message is shown.
         if (hasIncludedObjects(settings))
         {
            if (compare(settings))
               setPage(PAGE_RESULTS);
         }
         else
            MessageDialog.showMessageDialog(this, "clusterconfig_no_objects", "commonui_error");
      }
      catch (Exception ex)
      {
         LOG.error("Error moving to next cluster compare page", ex);
         MessageDialog.showExceptionDialog(this, ex, "commonui_error");
      }
   }

   /**
    * Updates the page number, buttons and title together. Back is enabled from page 2 and Next up
    * to page 2; Load and Recent show only on page 1; Save and Report show only on page 3. For
    * example, page 3 with compareResults null shows Report but disables it.
    */
   private void setPage(int page)
   {
      currPage = page;
      backButton.setEnabled(page > PAGE_SELECT);
      nextButton.setEnabled(page < PAGE_RESULTS);
      loadButton.setVisible(page == PAGE_SELECT);
      recentFilesButton.setVisible(page == PAGE_SELECT);
      saveButton.setVisible(page == PAGE_RESULTS);
      reportButton.setVisible(page == PAGE_RESULTS);
      reportButton.setEnabled(page == PAGE_RESULTS && compareResults != null);
      if (page == PAGE_SELECT)
      {
         // Connection state is refreshed every time the select page is shown, including after Back
         // and after loading a settings file.
         selectPanel.refreshConnectionState();
         card.show(cardPanel, "select");
         setTitle(TITLE + " - " + I18NHelper.getUIString("clusterconfig_title_select"));
      }
      else if (page == PAGE_SETTINGS)
      {
         card.show(cardPanel, "settings");
         setTitle(TITLE + " - " + I18NHelper.getUIString("generatedatadialog_title_settings"));
      }
      else if (page == PAGE_RESULTS)
      {
         card.show(cardPanel, "results");
         setTitle(TITLE + " - " + I18NHelper.getUIString("generatedatadialog_title_results"));
      }
   }

   private void validateClusters()
      throws Exception
   {
      ServerConnection source = selectPanel.getSourceConnection();
      ServerConnection destination = selectPanel.getDestinationConnection();
      if (source == null || destination == null)
         throw I18NHelper.createException("clusterconfig_no_cluster_selected");

      // This is an identity check, so two distinct connection objects with the same settings pass.
      if (source == destination)
         throw I18NHelper.createException("clusterconfig_same_cluster_selected");
   }

   /**
    * Returns true as soon as any object type compares everything or has a non-blank filter
    * expression, or any explicit selection is included. For example, with every compareAll false,
    * blank filters and one selection included, the result is true; with both lists empty, it is
    * false.
    */
   private boolean hasIncludedObjects(ClusterCompareProjectSettings settings)
   {
      for (ClusterCompareObjectSettings objectSettings : settings.objectSettings)
         if (objectSettings.compareAll || !StringUtils.allWhitespace(objectSettings.dynamicFilterExpression))
            return true;

      for (ClusterCompareObjectSelection selection : settings.objects)
         if (selection.included)
            return true;

      return false;
   }

   /**
    * Takes the selection from the select panel, then adds the current option panel values and the
    * held report options, so saved files and comparisons see the same settings.
    */
   private ClusterCompareProjectSettings createProjectSettings()
   {
      ClusterCompareProjectSettings ret = selectPanel.createProjectSettings();
      ret.options = settingsPanel.getOptions();
      ret.reportOptions = reportOptions;
      return ret;
   }

   private void showReportDialog()
   {
      ClusterCompareReportDialog dialog = new ClusterCompareReportDialog(this, compareResults,
         selectPanel.getSourceConnection().getName(), selectPanel.getDestinationConnection().getName(), reportOptions);
      dialog.setVisible(true);
      // The options returned by the report dialog replace the held ones, so edits carry over to
      // the next report and to saved files.
      reportOptions = dialog.getReportOptions();
   }

   /**
    * Returns true only when the connections are ready, the work was not cancelled, no exception
    * was raised and the work dialog reports completion. Only then are the results handed to the
    * results panel.
    */
   private boolean compare(ClusterCompareProjectSettings settings)
      throws Exception
   {
      if (!selectPanel.ensureCompareConnections())
         return false;

      AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("clusterconfig_comparing"), I18NHelper.getUIString("clusterconfig_comparing"));
      Runnable work = () ->
      {
         try
         {
            // Cleared at the start of each run so that a failure from an earlier attempt is not
            // reported again.
            compareException = null;
            compareResults = new ClusterCompareComparator().compare(selectPanel.getSourceConnection(),
               selectPanel.getDestinationConnection(), settings, dialog);
         }
         catch (Exception ex)
         {
            compareException = ex;
         }
      };
      dialog.show(work, true);
      // Cancellation is checked first, so a cancelled run returns quietly without showing any
      // error.
      if (dialog.wasCancelled())
         return false;

      if (compareException != null || dialog.getException() != null)
      {
         // The comparator's own exception takes precedence over one recorded by the work dialog.
         Exception ex = compareException == null ? dialog.getException() : compareException;
         LOG.error("Error comparing clusters", ex);
         MessageDialog.showExceptionDialog(this, ex, "commonui_error");
         return false;
      }

      if (!dialog.completed())
         return false;

      resultsPanel.setResults(compareResults, selectPanel.getSourceConnection().getName(),
         selectPanel.getDestinationConnection().getName());
      return true;
   }

   private void loadSettingsFile()
   {
      try
      {
         JFileChooser chooser = createSettingsFileChooser();
         chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
         // Cancelling the chooser leaves the current settings untouched; load errors are logged
         // and shown by the catch below.
         if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;

         loadSettingsFile(chooser.getSelectedFile());
      }
      catch (Exception ex)
      {
         LOG.error("Error loading cluster compare settings file", ex);
         MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
      }
   }

   /**
    * Reads the file under a wait cursor, which the finally block restores even if the read throws.
    * Nothing is applied unless the read succeeds. After that it remembers the directory, applies
    * options, report options and selection, records the file as recent and returns to the select
    * page.
    */
   private void loadSettingsFile(File file)
      throws Exception
   {
      Cursor oldCursor = getCursor();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ClusterCompareProjectSettings settings;
      try
      {
         settings = ClusterCompareSettingsFile.load(file);
      }
      finally
      {
         setCursor(oldCursor);
      }

      saveSettingsDirectory(file);
      settingsPanel.applyOptions(settings.options);
      // Files without report options get defaults, so reportOptions is never null after a load.
      reportOptions = settings.reportOptions == null ? new ClusterCompareReportOptions() : settings.reportOptions;
      selectPanel.applyProjectSettings(settings);
      ClusterCompareSettingsFile.addRecentFile(file);
      setPage(PAGE_SELECT);
   }

   /**
    * Lists recent files by absolute path in a popup placed just below the button, in the
    * coordinates of its parent panel; an empty list shows a message instead.
    */
   private void showRecentSettingsFiles()
   {
      List<File> recentFiles = ClusterCompareSettingsFile.getRecentFiles();
      JPopupMenu popup = new JPopupMenu();
      for (File file : recentFiles)
      {
         JMenuItem item = new JMenuItem(file.getAbsolutePath());
         item.setToolTipText(file.getAbsolutePath());
         // Each menu item captures its own file, and load errors are reported by
         // loadRecentSettingsFile instead of reaching the popup.
         item.addActionListener(Event -> loadRecentSettingsFile(file));
         popup.add(item);
      }

      if (recentFiles.size() > 0)
         popup.show(recentFilesButton.getParent(), recentFilesButton.getX(), recentFilesButton.getY() + recentFilesButton.getHeight());
      else
         MessageDialog.showMessageDialog(this, "clusterconfig_recent_settings_files_empty", "clusterconfig_recent_settings_files_title");
   }

   private void loadRecentSettingsFile(File file)
   {
      try
      {
         loadSettingsFile(file);
      }
      catch (Exception ex)
      {
         LOG.error("Error loading recent cluster compare settings file", ex);
         MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
      }
   }

   private void saveSettingsFile()
   {
      try
      {
         JFileChooser chooser = createSettingsFileChooser();
         chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));
         if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return;

         // The existence check below uses this returned file, so the overwrite prompt applies to
         // the name that is actually written.
         File file = FileUtils.guaranteeExtension(chooser.getSelectedFile(), ".json");
         if (file.exists())
         {
            int selection = MessageDialog.showConfirmDialog(this, "exportdialog_file_exists_want_to_overwrite",
               "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the prompt, cancels the save.
            if (selection != JOptionPane.YES_OPTION)
               return;
         }

         // Saves the current merged settings, then records the file as recent and remembers its
         // directory, only after the write has succeeded.
         ClusterCompareSettingsFile.save(file, createProjectSettings());
         ClusterCompareSettingsFile.addRecentFile(file);
         saveSettingsDirectory(file);
         MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved", "mainframe_file_successfully_saved_title");
      }
      catch (Exception ex)
      {
         LOG.error("Error saving cluster compare settings file", ex);
         MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
      }
   }

   private JFileChooser createSettingsFileChooser()
   {
      File directory = getSettingsDirectory();
      // Falls back to the chooser's default directory when no usable remembered directory exists.
      JFileChooser chooser = directory == null ? new JFileChooser() : new JFileChooser(directory);
      chooser.setFileFilter(new FileNameExtensionFilter(I18NHelper.getUIString("clusterconfig_settings_file_description"),
         "json"));
      return chooser;
   }

   private File getSettingsDirectory()
   {
      File directory = Environment.getEnv().getUserSettings().getFile(SETTINGS_DIR_KEY);
      // A stored path that no longer exists or is not a directory is treated as unset.
      return directory == null || !directory.isDirectory() ? null : directory;
   }

   private void saveSettingsDirectory(File file)
   {
      // A file with no parent, such as a bare relative name, leaves the remembered directory
      // unchanged.
      if (file == null || file.getParentFile() == null)
         return;

      Environment.getEnv().getUserSettings().setFile(SETTINGS_DIR_KEY, file.getParentFile());
   }

   private void closeMe()
   {
      try
      {
         Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
      }
      catch (Exception ex)
      {
         // A failure to save geometry is only logged, so the dialog is still disposed.
         LOG.error("Error saving cluster compare dialog size", ex);
      }

      dispose();
   }
}
