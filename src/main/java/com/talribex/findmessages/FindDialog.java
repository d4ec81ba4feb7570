/*
 * Runs a modal three-step wizard for searching messages: a source step picks the topic, a settings
 * step edits the criteria and partitions, and a results step runs the search and shows the
 * matches. All three panels share one FindMessagesSettings instance. setPanel switches the card
 * and records the step in currPanel, so Next and Back just add or subtract one. Settings can also
 * be loaded from or saved to JSON files, with a recent-files menu and a remembered directory.
 */
package com.talribex.findmessages;

import com.talribex.common.AsyncWorkDialog;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.FindMessagesTopicSettings;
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
import java.awt.event.ActionEvent;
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
 * Dialog for finding messages in partitions based on filter criteria.
 */
public class FindDialog extends JDialog
{
	/**
	 * Step indexes are consecutive so next() and back() can move by one; PANEL_UNDEF is the state
	 * before init() shows the source step.
	 */
	static final int PANEL_UNDEF = 0;
	static final int PANEL_SOURCE = 1;
	static final int PANEL_SETTINGS = 2;
	static final int PANEL_RESULTS = 3;

	/**
	 * The same key restores the dialog's stored state in the constructor and writes it back in
	 * closeMe().
	 */
	private static final String dialogKey = "findmessages";

	private static final String TITLE = I18NHelper.getUIString("finddialog_title");

	private static Logger LOG = LoggerFactory.getLogger(FindDialog.class);
	
	protected CardLayout card;
	protected JPanel upperPanel;
	
	protected Frame parentFrame;
	protected int currPanel = PANEL_UNDEF;

	/**
	 * Holds the exception the finder threw inside the work Runnable of find(); it is cleared at
	 * the start of each run and checked after the work dialog returns.
	 */
	protected Exception m_ex;
	/**
	 * True only while loadSettingsFile switches to the settings step, so setPanelInt skips
	 * sourcePanel.save() and settingsPanel.load(), because the file load has already updated both
	 * panels itself.
	 */
	protected boolean loadingSettingsFile;
	
	/**
	 * Passed by reference to every panel; loading a file copies into this object instead of
	 * replacing it, so the panels keep seeing the same instance.
	 */
	protected FindMessagesSettings settings;
	
	protected FindMessagesSourcePanel   sourcePanel;
	protected FindMessagesSettingsPanel settingsPanel;
	protected FindMessagesResultsPanel  resultsPanel;
	
	protected JButton loadButton;
	protected JButton recentFilesButton;
	protected JButton backButton;
	protected JButton nextButton;
	protected JButton saveButton;
	protected JButton cancelButton;	

	/**
	 * Constructor.
	 */
	public FindDialog(Frame parent) throws Exception
	{
		super(parent, TITLE, true);

		// Any failure during set-up is logged and swallowed, so the constructor can return a
		// partly built dialog even though it declares Exception.
		try
		{
			parentFrame = parent;
			settings = new FindMessagesSettings();

			init();
			pack();
			
			// Stored dialog state is applied after pack(), using the same key that closeMe() saves
			// under.
			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.75, parent);
		}
		catch (Exception ex) 
		{
			LOG.error("Error creating find messages dialog", ex);
		}
	}

	/**
	 * Initialize.
	 */
	protected void init()
	{
		// Cards are added under the names source, settings and results, which setPanelInt later
		// passes to card.show.
		card = new CardLayout(0, 0);
		upperPanel = new JPanel(card);

		sourcePanel = new FindMessagesSourcePanel(parentFrame, settings);
		upperPanel.add("source", sourcePanel);
		
		settingsPanel = new FindMessagesSettingsPanel(this, settings);
		upperPanel.add("settings", settingsPanel);

		resultsPanel  = new FindMessagesResultsPanel(this, settings);
		upperPanel.add("results", resultsPanel);

		// Escape goes through closeMe(), like the Close button and the window close, so dialog
		// state and the results divider are saved on every close path.
		getRootPane().registerKeyboardAction(
				(ActionEvent ev) -> closeMe(), 
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Load, recent-files and save sit on the left, and back, next and close on the right.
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
		
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent ev)
			{
				closeMe();
			}
		});
		
		cancelButton.addActionListener(event -> closeMe());
		loadButton.addActionListener(event -> loadSettingsFile());
		recentFilesButton.addActionListener(event -> showRecentSettingsFiles());
		backButton.addActionListener(event -> back());
		nextButton.addActionListener(event -> next());
		saveButton.addActionListener(event -> saveSettingsFile());
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(upperPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Moves currPanel from PANEL_UNDEF to PANEL_SOURCE, which openAtSettings relies on to run
		// the source-to-settings sync.
		setPanel(PANEL_SOURCE);
	}

	/**
	 * Close this dialog.
	 */
	protected void closeMe()
	{
		// State is saved before dispose() so the stored geometry and divider match the dialog as
		// it was closed.
		Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		resultsPanel.saveDivider();
		this.dispose();
	}

	/**
	 * Next.
	 */
	protected void next()
	{
		// The results step disables Next, so from the buttons this only goes from source to
		// settings or from settings to results.
		setPanel(currPanel + 1);
	}
	
	/**
	 * The dialog starts on the source step, so switching here runs sourcePanel.save() and
	 * settingsPanel.load() with the new topic before the partition choice is applied; a null
	 * partitionId selects every partition.
	 */
	public void openAtSettings(Topic topic, Long partitionId) throws Exception
	{
		sourcePanel.selectTopic(topic);
		
		setPanel(PANEL_SETTINGS);
		
		if (partitionId == null)
		     settingsPanel.selectAllPartitions();
		else settingsPanel.selectOnlyPartition(partitionId);
	}

	/**
	 * Back.
	 */
	protected void back()
	{
		// The source step disables Back; going back from results to settings skips the sync, so
		// the user's edits stay in place.
		setPanel(currPanel - 1);
	}

	/**
	 * Set panel.
	 */
	private void setPanel(int panel)
	{
		// Any Throwable, including a failed search, is logged and shown, and currPanel keeps its
		// old value because setPanelInt assigns it only as its last step.
		try
		{
			setPanelInt(panel);
		}
		catch (Throwable ex)
		{
			LOG.error("Exception", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Do set panel.
	 */
	private void setPanelInt(int panel) 
	throws Throwable
	{
		if (panel == PANEL_SOURCE) 
		{
			loadButton.setVisible(true);
			recentFilesButton.setVisible(true);
			
			backButton.setEnabled(false);
			nextButton.setEnabled(true);
			saveButton.setVisible(false);
			
			card.show(upperPanel, "source");
			
			setTitle(TITLE + " - " + I18NHelper.getUIString("finddialog_title_source"));
		}
		else if (panel == PANEL_SETTINGS) 
		{
			// Only a forward move from source copies the source panel into the settings and
			// reloads the settings panel.
			if (currPanel == PANEL_SOURCE && !loadingSettingsFile)
			{
				sourcePanel.save();
				settingsPanel.load();
			}

			loadButton.setVisible(false);
			recentFilesButton.setVisible(false);
			
			backButton.setEnabled(true);
			nextButton.setEnabled(true);
			saveButton.setVisible(true);
			
			card.show(upperPanel, "settings");
			
			setTitle(TITLE + " - " + I18NHelper.getUIString("finddialog_title_settings"));
		}
		else if (panel == PANEL_RESULTS) 
		{
			// The settings panel's edits must reach the shared settings before find() reads them.
			settingsPanel.save();
			
			// If find() throws, the card, buttons and title stay on the settings step.
			FindResults results = find();
			resultsPanel.setResults(results);
			
			loadButton.setVisible(false);
			recentFilesButton.setVisible(false);
			
			backButton.setEnabled(true);
			nextButton.setEnabled(false);
			saveButton.setVisible(true);
			
			card.show(upperPanel, "results");
			
			setTitle(TITLE + " - " + I18NHelper.getUIString("finddialog_title_results"));
		}
		
		currPanel = panel;
	}

	private JButton createRecentFilesButton()
	{
		JButton ret = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
		Icon icon = ret.getIcon();
		ret.setBorderPainted(false);
		ret.setToolTipText(I18NHelper.getUIString("finddialog_recent_settings_files_tooltip"));
		// With an icon the borderless button is sized exactly to it; a null icon leaves the
		// default size.
		if (icon != null)
			ret.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		return ret;
	}

	private void loadSettingsFile()
	{
		try
		{
			JFileChooser chooser = createSettingsFileChooser();
			chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
			
			// Cancelling the chooser returns without touching any settings.
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			
			loadSettingsFile(chooser.getSelectedFile());
		}
		catch (Exception ex)
		{
			LOG.error("Error loading find messages settings file", ex);
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
		}
	}

	private void loadSettingsFile(File file) throws Exception
	{
		// The previous cursor is restored in the finally block even when loading throws.
		Cursor oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// The file is parsed first, so a failed load leaves the shared settings, the panels
			// and the stored directory unchanged.
			FindMessagesSettings loadedSettings = FindMessagesSettingsFile.load(file);
			saveSettingsDirectory(file);
			settings.copyFrom(loadedSettings);

			// The panels are refreshed here because loadingSettingsFile makes the following step
			// switch skip that sync.
			sourcePanel.selectTopic(settings.getTopic());
			settingsPanel.load();

			// Only files that loaded successfully are added to the recent list.
			FindMessagesSettingsFile.addRecentFile(file);
			
			// Reset in finally so a later normal move from source to settings syncs the panels
			// again.
			loadingSettingsFile = true;
			try
			{
				setPanel(PANEL_SETTINGS);
			}
			finally
			{
				loadingSettingsFile = false;
			}
		}
		finally
		{
			setCursor(oldCursor);
		}
	}

	private void showRecentSettingsFiles()
	{
		List<File> recentFiles = FindMessagesSettingsFile.getRecentFiles();

		JPopupMenu popMenu = new JPopupMenu();
		for (File file : recentFiles)
		{
			JMenuItem item = new JMenuItem(file.getAbsolutePath());
			item.setToolTipText(file.getAbsolutePath());
			// Each item captures its own File, so choosing it loads that path.
			item.addActionListener(event -> loadRecentSettingsFile(file));
			popMenu.add(item);
		}
		
		// The popup opens just below the button, in the parent's coordinates; an empty list shows
		// a message instead.
		if (recentFiles.size() > 0)
		{
			popMenu.show(recentFilesButton.getParent(), recentFilesButton.getX(), recentFilesButton.getY() + recentFilesButton.getHeight());
		}
		else
		{
			MessageDialog.showMessageDialog(this, "finddialog_recent_settings_files_empty", "finddialog_recent_settings_files_title");
		}
	}

	private void loadRecentSettingsFile(File file)
	{
		try
		{
			// Errors are reported the same way as on the chooser path.
			loadSettingsFile(file);
		}
		catch (Exception ex)
		{
			LOG.error("Error loading recent find messages settings file", ex);
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
		}
	}

	private void saveSettingsFile()
	{
		try
		{
			// Topic settings are built before the chooser opens, so an error here stops the save
			// before any prompt.
			FindMessagesTopicSettings topicSettings = settingsPanel.createProjectSettings();

			JFileChooser chooser = createSettingsFileChooser();
			chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));
			
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			
			// The existence check and the write both use the file returned by guaranteeExtension,
			// not the chooser's raw selection.
			File file = FileUtils.guaranteeExtension(chooser.getSelectedFile(), ".json");
			if (file.exists()) 
			{
				// Any answer other than Yes cancels the save with nothing written.
				int selection = MessageDialog.showConfirmDialog(this, "exportdialog_file_exists_want_to_overwrite", "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);
				if (selection != JOptionPane.YES_OPTION)
					return;
			}

			// The topic gets the new settings before the file is written, so the in-memory topic
			// changes even if the write then fails.
			settings.getTopic().setFindMessagesSettings(topicSettings);
			FindMessagesSettingsFile.save(file, settings, topicSettings);
			FindMessagesSettingsFile.addRecentFile(file);
			saveSettingsDirectory(file);
			
			MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved", "mainframe_file_successfully_saved_title");
		}
		catch (Exception ex)
		{
			LOG.error("Error saving find messages settings file", ex);
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
		}
	}

	private JFileChooser createSettingsFileChooser()
	{
		File directory = getSettingsDirectory();
		// Opens in the last used settings directory while it still exists, otherwise at the
		// chooser's default location.
		JFileChooser chooser = directory == null ? new JFileChooser() : new JFileChooser(directory);
		chooser.setFileFilter(new FileNameExtensionFilter(I18NHelper.getUIString("finddialog_settings_file_description"), "json"));
		return chooser;
	}

	private File getSettingsDirectory()
	{
		File directory = Environment.getEnv().getUserSettings().getFile("datafind_settings_dir");
		// Returns null when nothing is stored or the stored path is no longer a directory.
		if (directory != null && directory.isDirectory())
			return directory;
		return null;
	}

	private void saveSettingsDirectory(File file)
	{
		if (file == null)
			return;

		// A bare file name has no parent, which leaves the stored directory unchanged.
		File directory = file.getParentFile();
		if (directory != null)
			Environment.getEnv().getUserSettings().setFile("datafind_settings_dir", directory);
	}
	
	/**
	 * Find messages
	 */
	private FindResults find() 
	throws Exception
	{
		// Partitions come from the settings panel, which setPanelInt saved just before calling
		// this method.
		List<PartitionWrapper> partitions = settingsPanel.getSelectedPartitions();

		AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("finddatadialog_finding"), I18NHelper.getUIString("finddatadialog_finding"));

		final MessageFinder messageFinder = new MessageFinder(settings, dialog, partitions);
		Runnable work = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Cleared at the start of each run so an error from an earlier search cannot
					// fail this one.
					m_ex = null;
					messageFinder.find();
				}
				catch (Exception ex)
				{
					m_ex = ex;
				}
			}
		};
	
		dialog.show(work);
		
		// Results are read from the finder whether or not the run completed.
		FindResults ret = messageFinder.getResults();
		// A finder exception is rethrown first, then a dialog exception; with neither, an
		// incomplete run counts as a cancel.
		if (m_ex != null || !dialog.completed())
		{
			// When only the dialog holds an exception, that exception is thrown.
			if (dialog.getException() == null && m_ex == null)
			{
				// Stops the finder and polls until it is done, then keeps its partial results: for
				// example, 5 matches so far are returned, while 0 throws a cancellation error.
				messageFinder.cancel();
				waitForFinder(messageFinder);
				
				ret = messageFinder.getResults();
				if (ret == null || ret.getTotalMessagesFound() <= 0)
				{
					throw new Exception(I18NHelper.getUIString("commonui_operation_cancelled"));
				}
			}
			else
			{
				throw m_ex != null ? m_ex : dialog.getException();
			}
		}
		
		return ret;
	}

	/**
	 * Polls every 50 ms with no time limit and returns only once done() is true.
	 */
	private void waitForFinder(MessageFinder messageFinder) throws InterruptedException
	{
		while (!messageFinder.done())
			Thread.sleep(50);
	}
}
