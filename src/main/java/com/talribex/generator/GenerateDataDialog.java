/*
 * Modal three-step wizard for generating test data: choose the source topic, edit the generation
 * settings, then run the generation and show its results. A CardLayout holds the three panels,
 * which were all built with one shared GenerateDataSettings, and setPanelInt moves between them,
 * saving or loading panel state on the way and showing only the buttons that apply to each step.
 * Settings can be loaded from or saved to JSON files, with the last used directory and a
 * recent-files list kept in user settings. Generation runs through an AsyncWorkDialog, and a
 * cancelled run still yields partial results when messages were produced.
 */
package com.talribex.generator;

import com.talribex.common.AsyncWorkDialog;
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
 * Dialog that generates test data and sends it to a Kafka topic
 */

public class GenerateDataDialog extends JDialog {
	
	/**
	 * Step numbers are consecutive so next() and back() can move by one; PANEL_UNDEF is the
	 * starting value so the first switch to the source step is not treated as a move between
	 * steps.
	 */
	static final int PANEL_UNDEF = 0;
	static final int PANEL_SOURCE = 1;
	static final int PANEL_SETTINGS = 2;
	static final int PANEL_RESULTS = 3;
	
	private static final String DIALOG_KEY = "generatedata";
	
	private static final String TITLE = I18NHelper.getUIString("generatedatadialog_title");
	
	private static final Logger LOG = LoggerFactory.getLogger(GenerateDataDialog.class);
	
	private final Frame parentFrame;

	private final GenerateDataSettings settings;
	
	private CardLayout card;
	private JPanel upperPanel;
	/**
	 * Updated only after a switch succeeds, so a failed switch leaves the dialog on its previous
	 * step.
	 */
	private int currPanel = PANEL_UNDEF;
	
	/**
	 * Written by the generation worker and read by generate() once the work dialog returns.
	 */
	private Exception m_ex;
	
	/**
	 * True only while a loaded settings file is being shown, telling setPanelInt not to overwrite
	 * the freshly applied values from the source panel.
	 */
	private boolean loadingSettingsFile;
	
	private GenerateDataSourcePanel sourcePanel;
	private GenerateDataSettingsPanel settingsPanel;
	private GenerateDataResultsPanel resultsPanel;

	private JButton loadButton;
	private JButton recentFilesButton;
	private JButton backButton;
	private JButton previewButton;
	private JButton nextButton;
	private JButton saveButton;
	private JButton cancelButton;
	
	public GenerateDataDialog(Frame parent) throws Exception {
		super(parent, TITLE, true);
		
		this.parentFrame = parent;

		this.settings = new GenerateDataSettings();
		
		// Failures while building or sizing the dialog are logged and swallowed, so the
		// constructor still returns a dialog.
		try {
			init();
			this.pack();
			Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parent);
		}
		catch (Exception ex) {
			LOG.error("Error creating generate data dialog", ex);
		}
	}
	
	private void init() {
		this.card = new CardLayout(0, 0);
        this.upperPanel = new JPanel(card);
        
        this.sourcePanel = new GenerateDataSourcePanel(parentFrame, settings);
        upperPanel.add("source", sourcePanel);
        
        this.settingsPanel = new GenerateDataSettingsPanel(this, settings);
        upperPanel.add("settings", settingsPanel);
        
        this.resultsPanel = new GenerateDataResultsPanel(this, settings);
        upperPanel.add("results", resultsPanel);
        
        // Escape, the close button and the window close box all go through closeMe(), so the
        // dialog state is saved under DIALOG_KEY before disposing.
        getRootPane().registerKeyboardAction(Event -> closeMe(),
        		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
        		JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        
        this.loadButton = new JButton(I18NHelper.getUIString("generatedatadialog_load_project"));
        this.recentFilesButton = createRecentFilesButton();
        this.backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
        this.previewButton = new JButton(I18NHelper.getUIString("generatedatadialog_preview_button"));
        this.nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
        this.saveButton = new JButton(I18NHelper.getUIString("generatedatadialog_save_project"));
        this.cancelButton = new JButton(I18NHelper.getUIString("commonui_close"));
        
        helpButtonPanel.add(loadButton);
        helpButtonPanel.add(recentFilesButton);
        helpButtonPanel.add(saveButton);
        
        tempButtonPanel.add(backButton);
        tempButtonPanel.add(nextButton);
        tempButtonPanel.add(previewButton);
        tempButtonPanel.add(cancelButton);
        
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(helpButtonPanel, BorderLayout.WEST);
        buttonPanel.add(tempButtonPanel, BorderLayout.EAST);
        
        addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				closeMe();
			}
        });

        cancelButton.addActionListener(Event -> closeMe());
        loadButton.addActionListener(Event -> loadSettingsFile());
        recentFilesButton.addActionListener(Event -> showRecentSettingsFiles());
        backButton.addActionListener(Event -> back());
        previewButton.addActionListener(Event -> preview());
        nextButton.addActionListener(Event -> next());
        saveButton.addActionListener(Event -> saveSettingsFile());
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(upperPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        setPanel(PANEL_SOURCE);
	}
	
	private void closeMe() {
		Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
		dispose();
	}

    private void next() {
    	// No bounds check here; the buttons enforce them, as back is disabled on the source step
    	// and next on the results step.
    	setPanel(currPanel + 1);
    }

    private void back() {
    	setPanel(currPanel - 1);
    }
    
    /**
     * When called while the source step is showing, the switch below saves the source panel and
     * reloads the settings panel first, so the partition selection is applied to the freshly
     * loaded panel; a null partitionId selects every partition.
     */
    public void openAtSettings(Topic topic, Long partitionId) throws Exception {
    	sourcePanel.selectTopic(topic);
		setPanel(PANEL_SETTINGS);
		
		if (partitionId == null) {
			settingsPanel.selectAllPartitions();
		}
		else {
			settingsPanel.selectOnlyPartition(partitionId);
		}
    }
    
    private void setPanel(int panel) {
    	try {
    		// Any exception during a switch, including a failed generation, is logged and shown in
    		// an error dialog instead of reaching the Swing caller.
    		setPanelInt(panel);
    	}
    	catch (Throwable ex) {
    		LOG.error("Exception", ex);
    		MessageDialog.showExceptionDialog(this, ex, "commonui_error");
    	}
    }
    
    private void setPanelInt(int panel) throws Throwable {
    	if (panel == PANEL_SOURCE) {
    		loadButton.setVisible(true);
    		recentFilesButton.setVisible(true);
    		backButton.setEnabled(false);
    		previewButton.setVisible(false);
    		nextButton.setEnabled(true);
    		saveButton.setVisible(false);
    		card.show(upperPanel, "source");
    		
    		setTitle(TITLE + " - " + I18NHelper.getUIString("importdialog_title_destination"));
    	}
    	else if (panel == PANEL_SETTINGS) {
    		// Only a forward move from the source step copies the source panel into settings and
    		// reloads the settings panel; coming back from results keeps the edited values, and a
    		// file load has already applied its own.
    		if (currPanel == PANEL_SOURCE && false == loadingSettingsFile) {
				// Changing from source panel to settings panel
	    		sourcePanel.save();
	    		settingsPanel.load();
	    	}
    		
    		backButton.setEnabled(true);
    		previewButton.setVisible(true);
    		nextButton.setEnabled(true);
    		loadButton.setVisible(false);
    		recentFilesButton.setVisible(false);
    		saveButton.setVisible(true);
    		card.show(upperPanel, "settings");
    		
    		setTitle(TITLE + " - " + I18NHelper.getUIString("generatedatadialog_title_settings"));
    	}
    	else if (panel == PANEL_RESULTS) {
    		// Saved first so the run uses the values now on screen. generate() blocks here; if it
    		// throws, the rest is skipped and currPanel stays on the settings step.
    		settingsPanel.save();
    		
    		GenerateDataResults results = generate();
    		
    		resultsPanel.setResults(results);
    		
    		backButton.setEnabled(true);
    		previewButton.setVisible(false);
    		nextButton.setEnabled(false);
    		loadButton.setVisible(false);
    		recentFilesButton.setVisible(false);
    		saveButton.setVisible(true);
    		card.show(upperPanel, "results");
    		
    		setTitle(TITLE + " - " + I18NHelper.getUIString("generatedatadialog_title_results"));
    	}
    	
    	currPanel = panel;
    }
	
    private void preview() {
    	try {
    		GenerateDataPreviewDialog dialog = new GenerateDataPreviewDialog(this, settingsPanel.createPreviewText());
    		dialog.setVisible(true);
    	}
    	catch (Exception ex) {
    		LOG.error("Error creating generate data preview", ex);
    		MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
    	}
    }
    
    private JButton createRecentFilesButton() {
    	JButton ret = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));
		
		Icon icon = ret.getIcon();
    	ret.setBorderPainted(false);
    	ret.setToolTipText(I18NHelper.getUIString("generatedatadialog_recent_settings_files_tooltip"));
    	
    	if (icon != null) {
    		ret.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
    	}
    	
    	return ret;
    }

    /*
     * Settings file
     */
    private void loadSettingsFile() {
    	try {
			JFileChooser chooser = createSettingsFileChooser();
			chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
			
			// Closing or cancelling the chooser returns without touching the settings.
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			loadSettingsFile(chooser.getSelectedFile());
    	}
    	catch (Exception ex) {
    		LOG.error("Error loading generate data settings file", ex);
    		MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
    	}
    }
    
    private void loadSettingsFile(File file) throws Exception {
		Cursor oldCursor = getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	try {
        	GenerateDataSettings loadedSettings = GenerateDataSettingsFile.load(file);
        	saveSettingsDirectory(file);
        	// Values are copied into the existing object because the field is final and the panels
        	// were constructed with this same object.
        	settings.copyFrom(loadedSettings);
        	sourcePanel.selectTopic(settings.getTopic());
    		settingsPanel.applySettings();
    		
    		GenerateDataSettingsFile.addRecentFile(file);
    		
    		// The flag makes setPanelInt skip its source-to-settings save and load, which would
    		// replace the values just applied; finally clears it afterwards.
    		loadingSettingsFile = true;
    		try {
    			setPanel(PANEL_SETTINGS);
    		}
    		finally {
    			loadingSettingsFile = false;
    		}
    	}
    	finally {
    		// Restored in finally so a failed load does not leave the wait cursor showing.
    		setCursor(oldCursor);
    	}
    }
    
    private void showRecentSettingsFiles() {
    	List<File> recentFiles = GenerateDataSettingsFile.getRecentFiles();
    	
    	JPopupMenu popMenu = new JPopupMenu();
    	
    	for (File file : recentFiles) {
    		JMenuItem item = new JMenuItem(file.getAbsolutePath());
    		item.setToolTipText(file.getAbsolutePath());
    		item.addActionListener(Event -> loadRecentSettingsFile(file));
    		popMenu.add(item);
    	}
    	
    	if (recentFiles.size() > 0) {
    		// Opens the popup just under the button, in its parent's coordinates: the button's x
    		// and its bottom edge as y.
    		popMenu.show(recentFilesButton.getParent(), recentFilesButton.getX(), recentFilesButton.getY() + recentFilesButton.getHeight());
    	}
    	else {
    		MessageDialog.showMessageDialog(this, "generatedatadialog_recent_settings_files_empty", "generatedatadialog_recent_settings_files_title");
    	}
    }
    
    private void loadRecentSettingsFile(File file) {
    	try {
    		loadSettingsFile(file);
    	}
    	catch (Exception ex) {
    		LOG.error("Error loading recent generate data settings file", ex);
    		MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
    	}
    }

    private void saveSettingsFile() {
    	try {
    		// Writes the panel's current edits into settings first so the saved file holds what is
    		// on screen.
    		settingsPanel.saveDraft();

    		JFileChooser chooser = createSettingsFileChooser();
    		chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));

    		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
    			return;
    		}
    		
    		File file = FileUtils.guaranteeExtension(chooser.getSelectedFile(), ".json");

    		if (file.exists()) {
    			int selection = MessageDialog.showConfirmDialog(this, "exportdialog_file_exists_want_to_overwrite", "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);

    			if (selection != JOptionPane.YES_OPTION) {
    				return;
    			}
    		}

    		GenerateDataSettingsFile.save(file, settings);
    		GenerateDataSettingsFile.addRecentFile(file);
    		saveSettingsDirectory(file);
    		MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved", "mainframe_file_successfully_saved_title");
    	}
    	catch (Exception ex) {
    		LOG.error("Error saving generate data settings file", ex);
    		MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
    	}
    }
    
    private JFileChooser createSettingsFileChooser() {
    	File directory = getSettingsDirectory();
    	// Falls back to the chooser's default directory when no usable remembered directory
    	// exists.
    	JFileChooser chooser = directory == null ? new JFileChooser() : new JFileChooser(directory);
    	
    	chooser.setFileFilter(new FileNameExtensionFilter(I18NHelper.getUIString("generatedatadialog_settings_file_description"), "json"));
    	
    	return chooser;
    }
    
    private File getSettingsDirectory() {
    	File directory = Environment.getEnv().getUserSettings().getFile("datagen_settings_dir");
    	
    	// A remembered path that no longer exists or is not a directory is ignored.
    	if (directory != null && directory.isDirectory()) {
    		return directory;
    	}
    	
    	return null;
    }
    
    /**
     * Remembers the parent directory of a loaded or saved file so the next chooser starts there; a
     * null file or one without a parent leaves the stored value unchanged.
     */
    private void saveSettingsDirectory(File file) {
    	if (file == null) {
    		return;
    	}
    	
    	File directory = file.getParentFile();
    	
    	if (directory != null) {
    		Environment.getEnv().getUserSettings().setFile("datagen_settings_dir", directory);
    	}
    }

    /**
     * Generates the data, creating the message content
     */
    private GenerateDataResults generate() throws Exception {
    	AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("generatedatadialog_generating"), I18NHelper.getUIString("generatedatadialog_generating"));
    
    	// The work dialog doubles as the progress listener, so generation progress is shown in it.
    	DataGenerator generator = new DataGenerator(settings, dialog);
    	
    	Runnable work = new Runnable() {
			public void run() {
				try {
					// Cleared at the start of each run so an error from an earlier run is not
					// reported again.
					m_ex = null;
					
					generator.generate();
				}
				catch (Exception ex) {
					LOG.error("Error generating data", ex);
					m_ex = ex;
				}
			}			
		};
		
		dialog.show(work);
		
		// After show() returns, an error from the worker or from the dialog is rethrown; a run
		// that neither completed nor failed is treated as cancelled.
		if (m_ex != null || false == dialog.completed()) {
			Exception ex = m_ex == null ? dialog.getException() : m_ex;
			
			if (ex == null) {
				generator.cancel();
				
				// Waiting until generate() has finished makes the results read next final; they
				// are returned only when at least one message was produced, otherwise a cancelled
				// error is thrown.
				waitForGenerator(generator);
				
				GenerateDataResults partialResults = generator.getResults();
				
				if (partialResults == null || partialResults.getMessagesProduced() <= 0) {
					throw loggedException(I18NHelper.getUIString("commonui_operation_cancelled"));
				}
				
				// Return partial results (cancelled)
				return partialResults;
			}
			
			LOG.error("Generate data failed", ex);
			throw ex;
		}
		
		return generator.getResults();
    }
    
    /**
     * Builds the exception and logs it with its own stack trace before the caller throws it.
     */
    private Exception loggedException(String message) {
    	Exception ret = new Exception(message);
    	LOG.error(message, ret);
    	return ret;
    }
    
    private void waitForGenerator(DataGenerator generator) throws InterruptedException {
    	while (false == generator.done()) {
    		// Polls every 50 ms; done() is set in generate()'s finally block, so this ends whether
    		// generation succeeded or threw.
    		Thread.sleep(50);
    	}
    }
	
}
