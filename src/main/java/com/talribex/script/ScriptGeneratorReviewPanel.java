/*
 * Lists generated script files in a filterable table above a read-only text area. A change in
 * table selection calls updateScriptPreview, which shows the content of the selected file only
 * when exactly one is selected and clears the area otherwise. setFiles replaces the table rows and
 * decides whether the filter row is visible. The filterator delegates to each file's own filter
 * strings, and the comparator passed to the table compares names ignoring case.
 */
package com.talribex.script;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Shows generated scripts in a filterable table and selected script content in a text area. */
class ScriptGeneratorReviewPanel extends JPanel {
    private final SoloTable<ScriptGeneratorFile> scriptTable;
    private final JTextArea scriptTextArea = new JTextArea();
    private final JTextField filterField;
    private final JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));

    ScriptGeneratorReviewPanel() {
        setLayout(new BorderLayout());

        // selectionChanged is overridden inline so the preview follows the table selection without
        // a separately registered listener.
        scriptTable = new SoloTable<ScriptGeneratorFile>(new ScriptGeneratorFileTableFormat(), 0, true, getFilterator(), getComparator()) {
            @Override
            public void selectionChanged() {
                updateScriptPreview();
            }
        };
        filterField = scriptTable.getFilterEditControl();
        final Dimension size = filterField.getPreferredSize();
        // Only the width is fixed, at 170 pixels; the height keeps the field's own preferred
        // value.
        filterField.setPreferredSize(new Dimension(170, (int)size.getHeight()));

        scriptTextArea.setEditable(false);
        // Uses a fresh text field's font so the script text looks like the other input fields
        // rather than the text area's default.
        scriptTextArea.setFont(new JTextField().getFont());

        filterPanel.add(new JLabel(I18NHelper.getUIString("commonui_filter") + " :"));
        filterPanel.add(filterField);

        final JPanel scriptsPanel = new JPanel(new BorderLayout());
        scriptsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("scriptgenerator_scripts")));
        scriptsPanel.add(filterPanel, BorderLayout.NORTH);
        scriptsPanel.add(new JScrollPane(scriptTable), BorderLayout.CENTER);

        final JPanel contentsPanel = new JPanel(new BorderLayout());
        contentsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_contents")));
        contentsPanel.add(new JScrollPane(scriptTextArea), BorderLayout.CENTER);

        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scriptsPanel, contentsPanel);
        split.setResizeWeight(0.35);
        split.setDividerSize(2);
        split.setPreferredSize(new Dimension(850, 500));
        add(split, BorderLayout.CENTER);
    }

    void setFiles(List<ScriptGeneratorFile> files) {
        scriptTable.clear();
        scriptTable.addAll(files);
        // The filter row appears only when there are more than 50 files. At 50 or fewer, any
        // leftover text is cleared, so no filter text stays in a field that is now hidden.
        // Example: going from 80 files to 10 hides the row and empties the field.
        filterPanel.setVisible(files.size() > 50);
        if (files.size() <= 50) {
            filterField.setText("");
        }
        // For an empty list, the preview is cleared here directly instead of through a selection
        // change.
        if (files.size() > 0) {
            scriptTable.selectFirstRow();
        } else {
            scriptTextArea.setText("");
        }
    }

    private TextFilterator<ScriptGeneratorFile> getFilterator() {
        return (baseList, file) -> file.addFilterStrings(baseList);
    }

    private Comparator<ScriptGeneratorFile> getComparator() {
        return (file1, file2) -> file1.name.compareToIgnoreCase(file2.name);
    }

    private void updateScriptPreview() {
        final List<ScriptGeneratorFile> selection = scriptTable.getSelection();
        scriptTextArea.setText(selection.size() == 1 ? selection.get(0).content : "");
    }
}
