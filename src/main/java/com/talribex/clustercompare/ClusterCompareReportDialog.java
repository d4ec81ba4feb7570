/*
 * Two-page modal wizard. The first page collects the output path, the omit-matching and summary
 * flags, and the report type. Next builds the report from the results given at construction,
 * passes it through generateAndWrite, and shows the text on the preview page. currPage and the
 * visible card are kept in step only by setPage. Options passed in seed the controls, and
 * getReportOptions reads them back so callers can keep them. Dialog geometry is loaded on
 * construction and saved by closeMe, which Escape, the Close button and closing the window all go
 * through.
 */
package com.talribex.clustercompare;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard that configures and previews a cluster compare report.
 */
public class ClusterCompareReportDialog extends JDialog
{
    private static final Logger LOG = LoggerFactory.getLogger(ClusterCompareReportDialog.class);
    private static final String DIALOG_KEY = "clustercomparereport";
    /**
     * Page numbers are compared with < and >, so the options page must stay lower than the preview
     * page.
     */
    private static final int PAGE_OPTIONS = 1;
    private static final int PAGE_PREVIEW = 2;

    private final ClusterCompareResults results;
    private final String sourceName;
    private final String destinationName;
    private final CardLayout card = new CardLayout(0, 0);
    private final JPanel cardPanel = new JPanel(card);
    private final JTextField outputFileField = new JTextField();
    private final JCheckBox omitMatchingItemsCheck = new JCheckBox(I18NHelper.getUIString("clusterconfig_report_do_not_show_matching"));
    private final JCheckBox showSummaryCheck = new JCheckBox(I18NHelper.getUIString("clusterconfig_report_show_summary"), true);
    private final JComboBox<ClusterCompareReportType> reportTypeCombo = new JComboBox<ClusterCompareReportType>(ClusterCompareReportType.values());
    private final JTextArea previewArea = new JTextArea();
    private JButton backButton;
    private JButton nextButton;
    private int currPage;

    /**
     * init builds the panels and shows page one. applyReportOptions then replaces the control
     * defaults (summary checked, first report type selected) with the given options, and null
     * options keep those defaults.
     */
    public ClusterCompareReportDialog(Window parent, ClusterCompareResults results, String sourceName, String destinationName, ClusterCompareReportOptions reportOptions)
    {
        super(parent, I18NHelper.getUIString("clusterconfig_report_title"), Dialog.ModalityType.APPLICATION_MODAL);
        this.results = results;
        this.sourceName = sourceName;
        this.destinationName = destinationName;
        init();
        applyReportOptions(reportOptions);
        pack();
        Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, .6, parent, new Dimension(780, 560));
    }

    /**
     * The outputFile here is the trimmed field text as typed, without the extension that options()
     * adds.
     */
    public ClusterCompareReportOptions getReportOptions()
    {
        ClusterCompareReportOptions ret = new ClusterCompareReportOptions();
        ret.outputFile = StringUtils.trim(outputFileField.getText());
        ret.omitMatchingItems = omitMatchingItemsCheck.isSelected();
        ret.showSummary = showSummaryCheck.isSelected();
        ret.reportType = reportType();
        return ret;
    }

    private void applyReportOptions(ClusterCompareReportOptions options)
    {
        if (options == null)
            return;
        // A null path becomes empty text, and a null type becomes TEXT, matching the runner's
        // fallback.
        outputFileField.setText(options.outputFile == null ? "" : options.outputFile);
        omitMatchingItemsCheck.setSelected(options.omitMatchingItems);
        showSummaryCheck.setSelected(options.showSummary);
        reportTypeCombo.setSelectedItem(options.reportType == null ? ClusterCompareReportType.TEXT : options.reportType);
    }

    private void init()
    {
        cardPanel.add(createOptionsPanel(), "options");
        cardPanel.add(createPreviewPanel(), "preview");
        // The Escape action fires on key release and goes through closeMe, so the geometry is
        // saved there as well.
        getRootPane().registerKeyboardAction((e) -> closeMe(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
        nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
        JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
        // Back is enabled only on the preview page, so it always returns to the options page.
        backButton.addActionListener((e) -> setPage(currPage - 1));
        nextButton.addActionListener((e) -> next());
        closeButton.addActionListener((e) -> closeMe());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(closeButton);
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
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // This must come after the buttons are created, because setPage enables and hides them.
        setPage(PAGE_OPTIONS);
    }

    private JPanel createOptionsPanel()
    {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        JPanel outputPanel = new JPanel(new BorderLayout(2, 0));
        JButton openButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getFileOpen()));
        // The button is made as tall as the text field's preferred height and 10 pixels wider than
        // the icon.
        openButton.setPreferredSize(new Dimension(IconHelper.getFileOpen().getIconWidth() + 10, (int) outputFileField.getPreferredSize().getHeight()));
        openButton.setToolTipText(I18NHelper.getUIString("commonui_openfile"));
        openButton.addActionListener((e) -> chooseOutputFile());
        outputPanel.add(outputFileField, BorderLayout.CENTER);
        outputPanel.add(openButton, BorderLayout.EAST);
        c.insets = new Insets(6, 6, 6, 6);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        ret.add(outputGroup(outputPanel), c);
        c.gridy++;
        ret.add(optionsGroup(), c);
        c.gridy++;
        ret.add(typeGroup(), c);
        c.gridy++;
        // This last filler row takes all the spare vertical space, which keeps the three groups at
        // the top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        ret.add(new JPanel(), c);
        return ret;
    }

    private JPanel outputGroup(JPanel outputPanel)
    {
        JPanel ret = new JPanel(new BorderLayout(4, 4));
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("clusterconfig_report_output_file")));
        ret.add(outputPanel, BorderLayout.CENTER);
        return ret;
    }

    private JPanel optionsGroup()
    {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        ret.add(omitMatchingItemsCheck, c);
        c.gridy++;
        ret.add(showSummaryCheck, c);
        c.weightx = 1;
        c.gridx = 1;
        // The filler in column 1 absorbs the extra width, so the checkboxes stay left-aligned.
        ret.add(new JPanel(), c);
        return ret;
    }

    private JPanel typeGroup()
    {
        JPanel ret = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("clusterconfig_report_type")));
        c.insets = new Insets(4, 4, 4, 10);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        ret.add(new JLabel(I18NHelper.getUIString("commonui_type")), c);
        c.insets = new Insets(4, 10, 4, 4);
        c.gridx = 1;
        ret.add(reportTypeCombo, c);
        c.gridx = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ret.add(new JPanel(), c);
        return ret;
    }

    private JPanel createPreviewPanel()
    {
        JPanel ret = new JPanel(new BorderLayout(4, 4));
        previewArea.setEditable(false);
        ret.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("generatedatadialog_preview")));
        ret.add(new JScrollPane(previewArea), BorderLayout.CENTER);
        return ret;
    }

    /**
     * A chosen file gets the current type's extension unless its name has a dot after the first
     * character. Cancelling leaves the field unchanged.
     */
    private void chooseOutputFile()
    {
        JFileChooser chooser = createOutputFileChooser();
        chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            outputFileField.setText(addExtension(chooser.getSelectedFile()).getAbsolutePath());
    }

    private JFileChooser createOutputFileChooser()
    {
        String file = StringUtils.trim(outputFileField.getText());
        // The trimmed field text becomes the chooser's starting path; a blank field uses the
        // chooser's default directory.
        JFileChooser chooser = StringUtils.allWhitespace(file) ? new JFileChooser() : new JFileChooser(file);
        ClusterCompareReportType reportType = reportType();
        // The filter reflects the type selected when the chooser opens; changing the type later
        // affects only the next chooser.
        chooser.setFileFilter(new FileNameExtensionFilter(reportType.getTitle(), reportType.getExtension()));
        return chooser;
    }

    /**
     * Acts only from the options page. Because setPage follows generateReport, any failure,
     * including a missing path, is logged and shown while the wizard stays on the options page.
     */
    private void next()
    {
        try
        {
            if (currPage == PAGE_OPTIONS)
            {
                generateReport();
                setPage(PAGE_PREVIEW);
            }
        }
        catch (Exception ex)
        {
            LOG.error("Error generating cluster compare report", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private void generateReport() throws Exception
    {
        // A blank path is rejected before any generation, so the preview always comes with an
        // output file.
        if (StringUtils.allWhitespace(outputFileField.getText()))
            throw I18NHelper.createException("clusterconfig_report_output_required");
        // options() also writes the completed absolute path back into the field, so the user sees
        // the path actually used.
        ClusterCompareReportOptions options = options();
        ClusterCompareReportGenerator generator = new ClusterCompareReportGenerator(results, sourceName, destinationName);
        previewArea.setText(generator.generateAndWrite(options));
        // Moving the caret to 0 scrolls the preview to the top of the report.
        previewArea.setCaretPosition(0);
    }

    private ClusterCompareReportOptions options()
    {
        ClusterCompareReportOptions ret = getReportOptions();
        ret.outputFile = addExtension(new File(StringUtils.trim(outputFileField.getText()))).getAbsolutePath();
        outputFileField.setText(ret.outputFile);
        return ret;
    }

    /**
     * Follows the same rule as the runner's outputFile. "report.csv" is kept even when the
     * selected type's extension differs, "report" gets ".<ext>", and ".cfg" gets one too because
     * its dot is at index 0. A file that already has an extension is returned as given, so callers
     * make it absolute themselves.
     */
    private File addExtension(File file)
    {
        String extension = "." + reportType().getExtension();
        String path = file.getAbsolutePath();
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0)
            return file;
        return new File(path + extension);
    }

    private ClusterCompareReportType reportType()
    {
        Object selected = reportTypeCombo.getSelectedItem();
        // Falls back to TEXT when nothing is selected.
        return selected instanceof ClusterCompareReportType ? (ClusterCompareReportType) selected : ClusterCompareReportType.TEXT;
    }

    private void setPage(int page)
    {
        currPage = page;
        // Back works only past the options page, and Next is hidden on the preview page, the last
        // one.
        backButton.setEnabled(page > PAGE_OPTIONS);
        nextButton.setVisible(page < PAGE_PREVIEW);
        if (page == PAGE_OPTIONS)
        {
            card.show(cardPanel, "options");
            setTitle(I18NHelper.getUIString("clusterconfig_report_title") + " - " + I18NHelper.getUIString("commonui_options"));
        }
        else
        {
            card.show(cardPanel, "preview");
            setTitle(I18NHelper.getUIString("clusterconfig_report_title") + " - " + I18NHelper.getUIString("generatedatadialog_preview"));
        }
    }

    /**
     * Geometry is saved before dispose.
     */
    private void closeMe()
    {
        Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
        dispose();
    }
}
