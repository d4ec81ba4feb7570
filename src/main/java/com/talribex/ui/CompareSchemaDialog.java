/*
 * Shows two versions of a subject's schema side by side in a modeless dialog and colours their
 * line differences. Version numbers and formatted schema text come from a SchemaVersionProvider,
 * built over either a Subject or a LocalSubject. The constructor chooses the starting pair of
 * versions. Each combo box change reruns updateDiff, which loads both texts, aligns their lines
 * with a longest-common-subsequence table, pairs adjacent removed and added rows as changed, and
 * rebuilds both text panes. When unsaved schema text that differs from the stored one is passed
 * in, the right side shows that text in place of the stored schema for the current version.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaTextUtils;
import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSubject;
import com.talribex.model.Subject;
import com.talribex.model.SubjectSchema;
import com.talribex.ui.common.SoloComboBox;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CompareSchemaDialog extends JDialog {
	private static final Logger LOG = LoggerFactory.getLogger(CompareSchemaDialog.class);
	private static final String DIALOG_KEY = "compare_schema";

	private static final Color REMOVED_COLOR = new Color(255, 235, 233);
	private static final Color ADDED_COLOR = new Color(230, 255, 237);
	private static final Color CHANGED_COLOR = new Color(255, 248, 197);
	private static final Color EMPTY_COLOR = new Color(246, 248, 250);

	private final SchemaVersionProvider schemaVersionProvider;
	private final SoloComboBox<Integer> leftVersionCombo;
	private final SoloComboBox<Integer> rightVersionCombo;
	private final JTextPane leftSchemaPane;
	private final JTextPane rightSchemaPane;
	private final JScrollPane leftSchemaScrollPane;
	private final JScrollPane rightSchemaScrollPane;
	private final TitledBorder leftSchemaBorder;
	private final TitledBorder rightSchemaBorder;

	/**
	 * Together with modifiedSchema, lets loadRightSchema swap the unsaved text in, but only when
	 * the right combo shows this version.
	 */
	private final Integer modifiedVersion;
	/**
	 * Null unless the caller passed text that differs from the stored text of currentVersion (see
	 * isModified).
	 */
	private final String modifiedSchema;

	/**
	 * Set while init fills and preselects the combo boxes, so that updateDiff returns early during
	 * that phase.
	 */
	private boolean changing;

	CompareSchemaDialog(Window owner, Subject subject, Integer currentVersion) {
		this(owner, subject, currentVersion, null);
	}

	CompareSchemaDialog(Window owner, Subject subject, Integer currentVersion, String currentSchema) {
		this(owner, new SubjectSchemaVersionProvider(subject), currentVersion, currentSchema);
	}

	CompareSchemaDialog(Window owner, LocalSubject subject, Integer currentVersion) {
		this(owner, subject, currentVersion, null);
	}

	CompareSchemaDialog(Window owner, LocalSubject subject, Integer currentVersion, String currentSchema) {
		this(owner, new LocalSubjectSchemaVersionProvider(subject), currentVersion, currentSchema);
	}

	private CompareSchemaDialog(Window owner, SchemaVersionProvider schemaVersionProvider, Integer currentVersion,
			String currentSchema) {
		super(owner, I18NHelper.getUIString("compareschemadialog_title"), ModalityType.MODELESS);

		this.schemaVersionProvider = schemaVersionProvider;
		leftVersionCombo = new SoloComboBox<>();
		rightVersionCombo = new SoloComboBox<>();
		leftSchemaPane = new JTextPane();
		rightSchemaPane = new JTextPane();
		leftSchemaBorder = new TitledBorder("");
		rightSchemaBorder = new TitledBorder("");
		leftSchemaScrollPane = new JScrollPane(leftSchemaPane);
		rightSchemaScrollPane = new JScrollPane(rightSchemaPane);
		modifiedVersion = currentVersion;
		// Must run after schemaVersionProvider is assigned, because isModified reads the stored
		// schema through it.
		modifiedSchema = isModified(currentVersion, currentSchema) ? currentSchema : null;

		// init depends on modifiedSchema already being set, since it uses it to choose the left
		// version.
		init(currentVersion);
		pack();
		// Paired with saveDialog in wantToExit; both use DIALOG_KEY.
		Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, owner);
	}

	private void init(Integer currentVersion) {
		// Sorts a copy, so the provider's own list keeps its order.
		List<Integer> versions = new ArrayList<>(schemaVersionProvider.getVersions());
		Collections.sort(versions);

		// With unsaved edits, both sides start on the same version: stored text on the left and
		// edited text on the right, so the diff shows only the edits. Otherwise the left side
		// starts on a neighbouring version.
		Integer leftVersion = modifiedSchema == null ? getAdjacentVersion(versions, currentVersion)
				: currentVersion;

		changing = true;
		for (Integer version : versions) {
			leftVersionCombo.addItem(version);
			rightVersionCombo.addItem(version);
		}
		leftVersionCombo.setSelectedItem(leftVersion);
		rightVersionCombo.setSelectedItem(currentVersion);
		changing = false;

		leftVersionCombo.addActionListener(e -> updateDiff());
		rightVersionCombo.addActionListener(e -> updateDiff());
		configureTextPane(leftSchemaPane);
		configureTextPane(rightSchemaPane);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				createVersionPanel(leftVersionCombo, leftSchemaScrollPane),
				createVersionPanel(rightVersionCombo, rightSchemaScrollPane));
		splitPane.setResizeWeight(0.5);
		splitPane.setDividerSize(4);

		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		closeButton.addActionListener(e -> wantToExit());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		buttonPanel.add(closeButton);
		getRootPane().registerKeyboardAction(e -> wantToExit(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				wantToExit();
			}
		});

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);

		// Runs the first diff directly, because setting the selection above produced no update.
		updateDiff();
		// A proportional divider location only takes effect once the split pane has a size, so it
		// is deferred until after the current layout pass.
		SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(0.5));
	}

	private JPanel createVersionPanel(SoloComboBox<Integer> versionCombo, JScrollPane schemaScrollPane) {
		JPanel controlPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 0;
		constraints.insets = new Insets(4, 4, 4, 4);
		controlPanel.add(new JLabel(I18NHelper.getUIString("commonui_version")), constraints);
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		controlPanel.add(versionCombo, constraints);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(controlPanel, BorderLayout.NORTH);
		// Chooses the border by the identity of the scroll pane, so each side keeps its own
		// TitledBorder for updateBorders to retitle.
		schemaScrollPane.setBorder(schemaScrollPane == leftSchemaScrollPane ? leftSchemaBorder : rightSchemaBorder);
		panel.add(schemaScrollPane, BorderLayout.CENTER);
		return panel;
	}

	private void configureTextPane(JTextPane schemaPane) {
		schemaPane.setEditable(false);
		UIUtils.setMonospaceFont(schemaPane);
	}

	/**
	 * Prefers the previous version, then the next one. For the list [1, 3, 5]: current 3 gives 1,
	 * and current 1 gives 3. A version missing from the list (index -1) gives the first entry. A
	 * single-entry list gives that same version back. An empty list makes get(0) throw.
	 */
	private Integer getAdjacentVersion(List<Integer> versions, Integer currentVersion) {
		int currentIndex = versions.indexOf(currentVersion);
		if (currentIndex > 0) {
			return versions.get(currentIndex - 1);
		} else if (currentIndex >= 0 && currentIndex < versions.size() - 1) {
			return versions.get(currentIndex + 1);
		} else {
			return versions.get(0);
		}
	}

	private void updateDiff() {
		if (changing) {
			return;
		}

		Integer leftVersion = (Integer) leftVersionCombo.getSelectedItem();
		Integer rightVersion = (Integer) rightVersionCombo.getSelectedItem();
		// A combo has no selection when the provider returned no versions.
		if (leftVersion == null || rightVersion == null) {
			return;
		}

		try {
			SchemaContent leftSchema = loadSchema(leftVersion);
			// Loads the right side through loadRightSchema, so unsaved text can replace the stored
			// schema.
			SchemaContent rightSchema = loadRightSchema(rightVersion);
			List<DiffRow> rows = createDiffRows(leftSchema.lines, rightSchema.lines);

			// Both panes are built from the same row list, so line n on the left always sits
			// beside line n on the right.
			applyRows(leftSchemaPane, rows, true);
			applyRows(rightSchemaPane, rows, false);
			updateBorders(leftSchema, rightSchema);
			// Moves both carets to offset 0, so each new diff is shown from the top.
			leftSchemaPane.setCaretPosition(0);
			rightSchemaPane.setCaretPosition(0);
		} catch (Exception e) {
			LOG.error("Error comparing subject schema versions: {} and {}", leftVersion, rightVersion, e);
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}

	private SchemaContent loadSchema(Integer version) throws Exception {
		return schemaVersionProvider.getSchemaContent(version);
	}

	/**
	 * The stored schema is still loaded so that its label is kept. The id slot receives the "not
	 * saved" string, so the border reads "label: not saved".
	 */
	private SchemaContent loadRightSchema(Integer version) throws Exception {
		if (modifiedSchema != null && modifiedVersion.equals(version)) {
			SchemaContent savedSchema = loadSchema(version);
			return new SchemaContent(savedSchema.label, I18NHelper.getUIString("compareschemadialog_not_saved"),
					modifiedSchema, splitLines(modifiedSchema));
		} else {
			return loadSchema(version);
		}
	}

	/**
	 * Returns false when either argument is null or when loading the stored schema fails. In those
	 * cases the passed text is ignored.
	 */
	private boolean isModified(Integer version, String currentSchema) {
		if (version != null && currentSchema != null) {
			try {
				return !currentSchema.equals(schemaVersionProvider.getSchemaContent(version).text);
			} catch (Exception e) {
				LOG.error("Error checking modified subject schema version", e);
			}
		}

		return false;
	}

	/**
	 * Limit -1 keeps empty trailing pieces, and then only a final empty piece is dropped. "a\nb\n"
	 * gives [a, b], "a\n\n" gives [a, ""], "a\n\nb" gives [a, "", b], and "" gives an empty list.
	 * \R matches LF, CRLF and other line breaks.
	 */
	private static List<String> splitLines(String text) {
		String[] lines = text.split("\\R", -1);
		List<String> result = new ArrayList<>();
		for (int i = 0; i < lines.length; i++) {
			if (i != lines.length - 1 || !lines[i].isEmpty()) {
				result.add(lines[i]);
			}
		}
		return result;
	}

	private List<DiffRow> createDiffRows(List<String> leftLines, List<String> rightLines) {
		// lengths[i][j] is the longest common subsequence of leftLines from i and rightLines from
		// j. The extra row and column stay 0 as the base case. Memory grows with the product of
		// the two line counts.
		int[][] lengths = new int[leftLines.size() + 1][rightLines.size() + 1];
		for (int i = leftLines.size() - 1; i >= 0; i--) {
			for (int j = rightLines.size() - 1; j >= 0; j--) {
				if (leftLines.get(i).equals(rightLines.get(j))) {
					lengths[i][j] = lengths[i + 1][j + 1] + 1;
				} else {
					lengths[i][j] = Math.max(lengths[i + 1][j], lengths[i][j + 1]);
				}
			}
		}

		List<DiffRow> rows = new ArrayList<>();
		int i = 0;
		int j = 0;
		// Walks the table from the top-left. Equal lines are paired. Otherwise it emits an
		// addition when skipping the right line keeps a common subsequence at least as long as
		// skipping the left line, so on ties the additions come first. Left [a, b] against right
		// [a, c] yields: a EQUAL, c ADDED, b REMOVED.
		while (i < leftLines.size() || j < rightLines.size()) {
			if (i < leftLines.size() && j < rightLines.size() && leftLines.get(i).equals(rightLines.get(j))) {
				rows.add(new DiffRow(leftLines.get(i++), rightLines.get(j++), DiffType.EQUAL));
			} else if (j < rightLines.size()
					&& (i == leftLines.size() || lengths[i][j + 1] >= lengths[i + 1][j])) {
				rows.add(new DiffRow("", rightLines.get(j++), DiffType.ADDED));
			} else {
				rows.add(new DiffRow(leftLines.get(i++), "", DiffType.REMOVED));
			}
		}

		markChangedRows(rows);
		return rows;
	}

	/**
	 * Only a REMOVED row directly followed by an ADDED row becomes a changed pair. The i++
	 * consumes the ADDED row, so each row joins at most one pair. For example, REMOVED, ADDED,
	 * ADDED becomes CHANGED_REMOVED, CHANGED_ADDED, ADDED.
	 */
	private void markChangedRows(List<DiffRow> rows) {
		for (int i = 0; i < rows.size() - 1; i++) {
			DiffRow current = rows.get(i);
			DiffRow next = rows.get(i + 1);
			if (current.type == DiffType.REMOVED && next.type == DiffType.ADDED) {
				current.type = DiffType.CHANGED_REMOVED;
				next.type = DiffType.CHANGED_ADDED;
				i++;
			}
		}
	}

	/**
	 * Builds a fresh document on every call and swaps it in, so no old content or styles are left
	 * behind. Each row becomes exactly one line; the side lacking a line gets an EMPTY blank line
	 * with a grey background.
	 */
	private void applyRows(JTextPane pane, List<DiffRow> rows, boolean leftSide) throws BadLocationException {
		StyledDocument document = new DefaultStyledDocument();
		addStyles(document);
		for (DiffRow row : rows) {
			String text = leftSide ? row.leftLine : row.rightLine;
			DiffType type = sideType(row.type, leftSide);
			String prefix = getPrefix(type);
			// Looks up the style by the enum name, which matches the name registered in addStyle.
			document.insertString(document.getLength(), prefix + text + "\n", document.getStyle(type.name()));
		}
		pane.setDocument(document);
	}

	/**
	 * Titles are "label: id", where the label is the id or version caption chosen by the provider.
	 */
	private void updateBorders(SchemaContent leftSchema, SchemaContent rightSchema) {
		leftSchemaBorder.setTitle(leftSchema.label + ": " + leftSchema.id);
		rightSchemaBorder.setTitle(rightSchema.label + ": " + rightSchema.id);
		leftSchemaScrollPane.repaint();
		rightSchemaScrollPane.repaint();
	}

	private void addStyles(StyledDocument document) {
		addStyle(document, DiffType.EQUAL, Color.WHITE);
		addStyle(document, DiffType.REMOVED, REMOVED_COLOR);
		addStyle(document, DiffType.ADDED, ADDED_COLOR);
		addStyle(document, DiffType.CHANGED_REMOVED, CHANGED_COLOR);
		addStyle(document, DiffType.CHANGED_ADDED, CHANGED_COLOR);
		addStyle(document, DiffType.EMPTY, EMPTY_COLOR);
	}

	private void addStyle(StyledDocument document, DiffType type, Color background) {
		Style style = document.addStyle(type.name(), null);
		StyleConstants.setBackground(style, background);
	}

	/**
	 * Turns the side on which a row has no text into EMPTY. For example, an ADDED row is EMPTY on
	 * the left and ADDED on the right.
	 */
	private DiffType sideType(DiffType type, boolean leftSide) {
		if (type == DiffType.ADDED && leftSide) {
			return DiffType.EMPTY;
		} else if (type == DiffType.REMOVED && !leftSide) {
			return DiffType.EMPTY;
		} else if (type == DiffType.CHANGED_ADDED && leftSide) {
			return DiffType.EMPTY;
		} else if (type == DiffType.CHANGED_REMOVED && !leftSide) {
			return DiffType.EMPTY;
		} else {
			return type;
		}
	}

	/**
	 * Every prefix is two characters wide, so the text stays in one column in the monospace panes.
	 */
	private String getPrefix(DiffType type) {
		if (type == DiffType.REMOVED || type == DiffType.CHANGED_REMOVED) {
			return "- ";
		} else if (type == DiffType.ADDED || type == DiffType.CHANGED_ADDED) {
			return "+ ";
		} else {
			return "  ";
		}
	}

	/**
	 * Saves the dialog settings before dispose. The close button, Escape and the window close box
	 * all come through here.
	 */
	private void wantToExit() {
		Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
		dispose();
	}

	private enum DiffType {
		EQUAL, REMOVED, ADDED, CHANGED_REMOVED, CHANGED_ADDED, EMPTY
	}

	/**
	 * type is mutable only so that markChangedRows can relabel rows. A side with no line holds "".
	 */
	private static class DiffRow {
		private final String leftLine;
		private final String rightLine;
		private DiffType type;

		private DiffRow(String leftLine, String rightLine, DiffType type) {
			this.leftLine = leftLine;
			this.rightLine = rightLine;
			this.type = type;
		}
	}

	/**
	 * Hides whether versions come from a Subject or a LocalSubject. getSchemaContent may throw,
	 * and updateDiff catches that.
	 */
	private interface SchemaVersionProvider {
		List<Integer> getVersions();
		SchemaContent getSchemaContent(Integer version) throws Exception;
	}

	private static class SchemaContent {
		private final String label;
		private final String id;
		private final String text;
		private final List<String> lines;

		private SchemaContent(String label, Object id, String text, List<String> lines) {
			this.label = label;
			// String.valueOf turns a null id into "null".
			this.id = String.valueOf(id);
			this.text = text;
			this.lines = lines;
		}
	}

	/**
	 * Labels each schema with the id caption and the schema's id.
	 */
	private static class SubjectSchemaVersionProvider implements SchemaVersionProvider {
		private final Subject subject;

		private SubjectSchemaVersionProvider(Subject subject) {
			this.subject = subject;
		}

		@Override
		public List<Integer> getVersions() {
			return subject.getVersions();
		}

		@Override
		public SchemaContent getSchemaContent(Integer version) throws Exception {
			SubjectSchema schema = subject.getSchema(version);
			String text = SchemaTextUtils.formatSchema(subject.getSubjectType(), schema.getSchema());
			return new SchemaContent(I18NHelper.getUIString("commonui_id"), schema.getId(), text, splitLines(text));
		}
	}

	/**
	 * Labels each schema with the version caption and the schema's version.
	 */
	private static class LocalSubjectSchemaVersionProvider implements SchemaVersionProvider {
		private final LocalSubject subject;

		private LocalSubjectSchemaVersionProvider(LocalSubject subject) {
			this.subject = subject;
		}

		@Override
		public List<Integer> getVersions() {
			return subject.getVersions();
		}

		@Override
		public SchemaContent getSchemaContent(Integer version) throws Exception {
			LocalSchema schema = subject.getSchema(version);
			String text = SchemaTextUtils.formatSchema(subject.getSubjectType(), schema.getSchema());
			return new SchemaContent(I18NHelper.getUIString("commonui_version"), schema.getVersion(), text,
					splitLines(text));
		}
	}
}
