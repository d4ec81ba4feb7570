/*
 * A modal four-page wizard that leads from selected objects to commands to options to a review of
 * the generated script files, with all pages stacked in one CardLayout. The next() method checks
 * the current page, hands its data forward (objects and connection to the commands panel, then
 * everything to ScriptGenerator) and only then calls setPage, while Back simply steps currPage
 * down. The shared currPage field drives which buttons show and what the title reads. Project
 * settings can be loaded from or saved to JSON files, and the last used folder is kept in user
 * settings. Every way of closing goes through closeMe, which saves the selections and the dialog
 * geometry before disposing.
 */
package com.talribex.script;

import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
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
 * Dialog for generating Kafka CLI scripts.
 */
public class ScriptGeneratorDialog extends JDialog {

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ScriptGeneratorDialog.class);

	/**
	 * Key used to store dialog settings.
	 */
	private static final String DIALOG_KEY = "scriptgenerator";

	/**
	 * Dialog title.
	 */
	private static final String TITLE = I18NHelper.getUIString("scriptgenerator_title");

	/**
	 * Objects page.
	 */
	private static final int PAGE_OBJECTS = 1;

	/**
	 * Commands page.
	 */
	private static final int PAGE_COMMANDS = 2;

	/**
	 * Options page.
	 */
	private static final int PAGE_OPTIONS = 3;

	/**
	 * Review page.
	 */
	private static final int PAGE_REVIEW = 4;

	/**
	 * Card layout used for page switching.
	 */
	private final CardLayout card = new CardLayout(0, 0);

	/**
	 * Card panel.
	 */
	private final JPanel cardPanel = new JPanel(card);

	/**
	 * Objects panel.
	 */
	private ScriptGeneratorObjectsPanel objectsPanel;

	/**
	 * Commands panel.
	 */
	private ScriptGeneratorCommandsPanel commandsPanel;

	/**
	 * Options panel.
	 */
	private ScriptGeneratorOptionsPanel optionsPanel;

	/**
	 * Review panel.
	 */
	private ScriptGeneratorReviewPanel reviewPanel;

	/**
	 * Current page.
	 */
	private int currPage;

	/**
	 * Load action.
	 */
	private JButton loadButton;

	/**
	 * Recent files action.
	 */
	private JButton recentFilesButton;

	/**
	 * Save action.
	 */
	private JButton saveButton;

	/**
	 * Back action.
	 */
	private JButton backButton;

	/**
	 * Next action.
	 */
	private JButton nextButton;

	/**
	 * Creates a new Kafka CLI script wizard dialog.
	 *
	 * @param parent Parent frame.
	 */
	public ScriptGeneratorDialog(Frame parent) {
		// The third argument makes the dialog modal, so the parent frame is blocked until the
		// wizard closes.
		super(parent, TITLE, true);
		init(parent);
		// Packing happens after init has filled every card, so the preferred size accounts for all
		// pages; stored geometry for DIALOG_KEY is applied afterwards to the laid-out window.
		pack();
		Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parent);
	}

	/**
	 * Creates a new Kafka CLI script wizard dialog with selected context.
	 *
	 * @param parent Parent frame.
	 * @param context Selected context.
	 */
	public ScriptGeneratorDialog(Frame parent, ScriptGeneratorContext context) {
		// The delegating constructor must run first because objectsPanel only exists once init has
		// run; a null context leaves the objects page in its default state.
		this(parent);
		if (context != null) {
			objectsPanel.applyContext(context);
		}
	}

	/**
	 * Initializes components.
	 *
	 * @param parent Parent frame.
	 */
	private void init(Frame parent) {
		objectsPanel = new ScriptGeneratorObjectsPanel(parent);
		commandsPanel = new ScriptGeneratorCommandsPanel();
		optionsPanel = new ScriptGeneratorOptionsPanel();
		reviewPanel = new ScriptGeneratorReviewPanel();

		// These card names must match the ones passed to card.show in setPage, or switching pages
		// would show nothing new.
		cardPanel.add(objectsPanel, "objects");
		cardPanel.add(commandsPanel, "commands");
		cardPanel.add(optionsPanel, "options");
		cardPanel.add(reviewPanel, "review");

		// The keystroke fires on key release and goes through closeMe, so Escape saves settings
		// the same way the Close button does.
		getRootPane().registerKeyboardAction(Event -> closeMe(),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		loadButton = new JButton(I18NHelper.getUIString("generatedatadialog_load_project"));
		recentFilesButton = createRecentFilesButton();
		saveButton = new JButton(I18NHelper.getUIString("generatedatadialog_save_project"));
		backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
		nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));

		loadButton.addActionListener(Event -> loadSettingsFile());
		recentFilesButton.addActionListener(Event -> showRecentSettingsFiles());
		saveButton.addActionListener(Event -> saveSettingsFile());
		// Back only lowers the page number, with no checks and no repopulation, so each panel
		// keeps whatever the user last entered.
		backButton.addActionListener(Event -> setPage(currPage - 1));
		nextButton.addActionListener(Event -> next());
		closeButton.addActionListener(Event -> closeMe());

		JPanel projectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		projectButtons.add(loadButton);
		projectButtons.add(recentFilesButton);
		projectButtons.add(saveButton);
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(closeButton);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(projectButtons, BorderLayout.WEST);
		buttonPanel.add(buttons, BorderLayout.EAST);

		// JDialog hides rather than disposes by default, so this listener sends the window close
		// box through closeMe to save settings and dispose.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				closeMe();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(cardPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// setPage is called last because it touches the buttons and objectsPanel, which must
		// already exist.
		setPage(PAGE_OBJECTS);
	}

	/**
	 * Creates the recent files button.
	 *
	 * @return Recent files button.
	 */
	private JButton createRecentFilesButton() {
		JButton ret = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
		Icon icon = ret.getIcon();
		
		ret.setBorderPainted(false);
		ret.setToolTipText(I18NHelper.getUIString("scriptgenerator_recent_settings_files_tooltip"));
		

		// The button is shrunk to the icon's own size; without an icon it keeps the size set by
		// the query-panel styling.
		if (icon != null) {
			ret.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		}

		return ret;
	}

	/**
	 * Loads a script generator settings file.
	 */
	private void loadSettingsFile() {
		try {
			JFileChooser chooser = createSettingsFileChooser();

			chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));

			// Cancelling the chooser returns quietly, with no error shown.
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// Any failure while reading or applying the file falls through to the catch below and
			// is shown to the user.
			loadSettingsFile(chooser.getSelectedFile());
		}
		catch (Exception exc) {
			LOG.error("Error loading script generator settings file", exc);
			MessageDialog.showExceptionDialog(this, exc, "mainframe_error_opening_file");
		}
	}

	/**
	 * Loads and applies a script generator settings file.
	 *
	 * @param file Settings file.
	 * @throws Exception On error.
	 */
	private void loadSettingsFile(File file) throws Exception {
		// The previous cursor is kept so the finally block can restore it even when loading
		// throws.
		Cursor oldCursor = getCursor();

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			ScriptGeneratorProjectSettings settings = ScriptGeneratorSettingsFile.load(file);

			// The folder is remembered only once the file has been read; commands and options are
			// applied before the objects panel, the file joins the recent list, and the wizard
			// returns to the first page.
			saveSettingsDirectory(file);
			commandsPanel.applyProjectCommandSelections(settings.commandSelections);
			optionsPanel.applyProjectOptions(settings.options);
			objectsPanel.applyProjectSettings(settings);
			ScriptGeneratorSettingsFile.addRecentFile(file);
			setPage(PAGE_OBJECTS);
		}
		finally {
			setCursor(oldCursor);
		}
	}

	/**
	 * Shows recently opened settings files.
	 */
	private void showRecentSettingsFiles() {
		List<File> recentFiles = ScriptGeneratorSettingsFile.getRecentFiles();
		JPopupMenu popMenu = new JPopupMenu();

		// Each menu item captures its own file, so choosing it loads exactly that path.
		for (File file : recentFiles) {
			JMenuItem item = new JMenuItem(file.getAbsolutePath());
			item.setToolTipText(file.getAbsolutePath());
			item.addActionListener(Event -> loadRecentSettingsFile(file));
			popMenu.add(item);
		}

		// The popup opens just below the button, in its parent's coordinates; an empty list shows
		// a message instead.
		if (recentFiles.size() > 0) {
			popMenu.show(recentFilesButton.getParent(), recentFilesButton.getX(), recentFilesButton.getY() + recentFilesButton.getHeight());
		}
		else {
			MessageDialog.showMessageDialog(this, "scriptgenerator_recent_settings_files_empty", "scriptgenerator_recent_settings_files_title");
		}
	}

	/**
	 * Loads a recently opened settings file.
	 *
	 * @param file Settings file.
	 */
	private void loadRecentSettingsFile(File file) {
		try {
			loadSettingsFile(file);
		}
		catch (Exception exc) {
			LOG.error("Error loading recent script generator settings file", exc);
			MessageDialog.showExceptionDialog(this, exc, "mainframe_error_opening_file");
		}
	}

	/**
	 * Saves current script generator settings.
	 */
	private void saveSettingsFile() {
		try {
			// Current selections are saved first, the same step next() and closeMe take, before
			// the project settings are assembled.
			commandsPanel.saveSelections();
			optionsPanel.saveSelections();

			JFileChooser chooser = createSettingsFileChooser();

			chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));

			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// The existence check below runs on the name after the extension has been enforced, so
			// the overwrite prompt concerns the file actually written.
			File file = FileUtils.guaranteeExtension(chooser.getSelectedFile(), ".json");

			if (file.exists()) {
				int selection = MessageDialog.showConfirmDialog(this,
					"exportdialog_file_exists_want_to_overwrite", "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);

				// Answering No, or dismissing the prompt, leaves the existing file untouched.
				if (selection != JOptionPane.YES_OPTION) {
					return;
				}
			}

			ScriptGeneratorSettingsFile.save(file, createProjectSettings());
			// The recent list and remembered folder are updated only after the save call returns
			// without an exception.
			ScriptGeneratorSettingsFile.addRecentFile(file);
			saveSettingsDirectory(file);
			MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved",
				"mainframe_file_successfully_saved_title");
		}
		catch (Exception exc) {
			LOG.error("Error saving script generator settings file", exc);
			MessageDialog.showExceptionDialog(this, exc, "mainframe_error_saving_file");
		}
	}

	/**
	 * Creates current project settings.
	 *
	 * @return Project settings.
	 */
	private ScriptGeneratorProjectSettings createProjectSettings() {
		// The objects panel builds the base settings object; the command selections and options
		// are then set on it.
		ScriptGeneratorProjectSettings ret = objectsPanel.createProjectSettings();
		ret.commandSelections = commandsPanel.getProjectCommandSelections();
		ret.options = optionsPanel.getProjectOptions();

		return ret;
	}

	/**
	 * Creates a file chooser for script generator settings files.
	 *
	 * @return File chooser.
	 */
	private JFileChooser createSettingsFileChooser() {
		File directory = getSettingsDirectory();
		// Without a usable stored folder, the chooser opens in its default directory.
		JFileChooser chooser = directory == null ? new JFileChooser() : new JFileChooser(directory);

		chooser.setFileFilter(new FileNameExtensionFilter(
			I18NHelper.getUIString("scriptgenerator_settings_file_description"), "json"));

		return chooser;
	}

	/**
	 * Gets the last used script generator settings directory.
	 *
	 * @return Directory or null.
	 */
	private File getSettingsDirectory() {
		File ret = Environment.getEnv().getUserSettings().getFile("scriptgenerator_settings_dir");

		// A stored path that no longer exists or now names a regular file yields null.
		return ret != null && ret.isDirectory() ? ret : null;
	}

	/**
	 * Saves the directory of a script generator settings file.
	 *
	 * @param file Selected settings file.
	 */
	private void saveSettingsDirectory(File file) {
		if (file == null) {
			return;
		}

		// A bare file name has no parent, in which case no folder is stored.
		File directory = file.getParentFile();

		if (directory != null) {
			Environment.getEnv().getUserSettings().setFile("scriptgenerator_settings_dir", directory);
		}
	}

	/**
	 * Advances the wizard.
	 */
	private void next() {
		// Each branch checks its page and returns without changing page when a check fails.
		if (currPage == PAGE_OBJECTS) {
			List<ScriptGeneratorObject> selectedObjects = objectsPanel.getSelectedObjects();

			if (selectedObjects.isEmpty()) {
				MessageDialog.showMessageDialog(this, "scriptgenerator_no_objects", "commonui_error");
				return;
			}

			// The commands panel is repopulated every time the objects page is left, so a changed
			// object selection after going Back is picked up.
			commandsPanel.populate(selectedObjects, objectsPanel.getSelectedConnection());
			setPage(PAGE_COMMANDS);
		}
		else if (currPage == PAGE_COMMANDS) {
			if (commandsPanel.getSelectedCommandKeys().isEmpty()) {
				MessageDialog.showMessageDialog(this, "scriptgenerator_no_commands", "commonui_error");
				return;
			}

			commandsPanel.saveSelections();
			setPage(PAGE_OPTIONS);
		}
		else if (currPage == PAGE_OPTIONS) {
			if (!optionsPanel.outputFolderExists()) {
				MessageDialog.showMessageDialog(this, "exportdialog_folder_doesnot_exists", "commonui_error");
				return;
			}

			ScriptGeneratorOptions generatorOptions = optionsPanel.getGeneratorOptions();
			// When the chosen options would write secrets into the scripts, the user must confirm;
			// declining stays on the options page.
			if (ScriptGenerator.generatesSecrets(objectsPanel.getSelectedConnection(), generatorOptions)) {
				if (MessageDialog.showConfirmDialog(this, "scriptgenerator_full_credentials_warning",
					"scriptgenerator_full_credentials_warning_title", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}

			optionsPanel.saveSelections();

			// The review page is shown only when generation succeeded; on failure the error has
			// already been shown and the options page stays.
			if (generateScripts()) {
				setPage(PAGE_REVIEW);
			}
		}
	}

	/**
	 * Sets the active page.
	 *
	 * @param page Page number.
	 */
	private void setPage(int page) {
		currPage = page;
		// For example, on page 1 Back is disabled, and on page 4 Next stays visible but disabled.
		backButton.setEnabled(page > PAGE_OBJECTS);
		nextButton.setVisible(true);
		nextButton.setEnabled(page < PAGE_REVIEW);
		// Loading is offered only on the objects page and saving only on the review page.
		loadButton.setVisible(page == PAGE_OBJECTS);
		recentFilesButton.setVisible(page == PAGE_OBJECTS);
		saveButton.setVisible(page == PAGE_REVIEW);

		if (page == PAGE_OBJECTS) {
			// The connection state is refreshed on every visit to the objects page, including the
			// first one from init.
			objectsPanel.refreshConnectionState();
			card.show(cardPanel, "objects");
			setTitle(TITLE + " - " + I18NHelper.getUIString("scriptgenerator_title_objects"));
		}
		else if (page == PAGE_COMMANDS) {
			card.show(cardPanel, "commands");
			setTitle(TITLE + " - " + I18NHelper.getUIString("scriptgenerator_commands"));
		}
		else if (page == PAGE_OPTIONS) {
			card.show(cardPanel, "options");
			setTitle(TITLE + " - " + I18NHelper.getUIString("commonui_options"));
		}
		else if (page == PAGE_REVIEW) {
			card.show(cardPanel, "review");
			setTitle(TITLE + " - " + I18NHelper.getUIString("scriptgenerator_title_review"));
		}
	}

	/**
	 * Generates scripts and populates the review page.
	 *
	 * @return True on success.
	 */
	private boolean generateScripts() {
		commandsPanel.saveSelections();
		optionsPanel.saveSelections();

		try {
			// Objects and connection are read again from the objects panel here, not taken from
			// what was handed to the commands panel.
			ScriptGenerator generator = new ScriptGenerator(objectsPanel.getSelectedConnection(),
				objectsPanel.getSelectedObjects(), commandsPanel.getSelectedCommandKeys(), optionsPanel.getGeneratorOptions());
			List<ScriptGeneratorFile> scriptFiles = generator.generate();

			reviewPanel.setFiles(scriptFiles);

			return true;
		}
		catch (Exception exc) {
			LOG.error("Error generating scripts", exc);
			MessageDialog.showExceptionDialog(this, exc, "mainframe_error_saving_file");
			return false;
		}
	}

	/**
	 * Closes the dialog and stores settings.
	 */
	private void closeMe() {
		try {
			commandsPanel.saveSelections();
			optionsPanel.saveSelections();
			Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
		}
		catch (Exception exc) {
			LOG.error("Error saving Kafka CLI script wizard dialog size", exc);
		}

		dispose();
	}
}
