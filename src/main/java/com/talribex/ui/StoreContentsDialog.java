/*
 * Shows an already loaded KeyStore in a modal dialog with a header describing the store file, a
 * filterable table with one row per alias, and text and PEM tabs for the selected row.
 * buildStoreEntries reads each alias once into an immutable StoreEntry snapshot that holds all
 * display text, so the table, filter and renderers never query the store again. Import, export and
 * delete first pass a license check. Delete removes the alias from the shared keyStore, then
 * saveAndRefresh writes the whole store back to path and rebuilds every row. Selection events
 * drive updateDetails and updateButtons, and close stores the window geometry before disposing.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.CertUtils;
import com.talribex.common.DateUtils;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class StoreContentsDialog extends JDialog {
	private static final String DIALOG_KEY = "store_contents_dialog";

	/**
	 * File that saveAndRefresh overwrites with the full store; the constructor also reads its size
	 * and modification time.
	 */
	private final Path path;
	private final KeyStore keyStore;
	/**
	 * Used only when writing the store back to path, never for reading keys.
	 */
	private final char[] storePassword;
	/**
	 * Password for reading private keys, both here and in the import and export dialogs.
	 */
	private final char[] keyPassword;
	/**
	 * Not read by this dialog; it is only passed to the import dialog.
	 */
	private final boolean keyStoreMode;
	/**
	 * Kept as a field because refreshContents changes its column count in place and then installs
	 * it again.
	 */
	private final StoreEntryTableFormat tableFormat;
	private final SoloTable<StoreEntry> contentsTable;
	private final JTextArea detailsArea;
	private final JTextArea pemArea;
	private final JButton exportButton;
	private final JButton deleteButton;

	/**
	 * Throws if the file's size or date cannot be read or the store cannot be enumerated, so no
	 * dialog is built in those cases.
	 */
	public StoreContentsDialog(Component parent, Path path, String storeType, KeyStore keyStore,
			char[] storePassword, char[] keyPassword, boolean keyStoreMode) throws Exception {
		super(getOwner(parent), I18NHelper.getUIString("store_location_test_dialog_title"),
				Dialog.ModalityType.APPLICATION_MODAL);
		this.path = path;
		this.keyStore = keyStore;
		this.storePassword = storePassword;
		this.keyPassword = keyPassword;
		this.keyStoreMode = keyStoreMode;
		JPanel generalPanel = createGeneralPanel(path, storeType);
		List<StoreEntry> entries = buildStoreEntries(keyStore, keyPassword);
		// When any alias is a key entry, the table gets a sixth column showing whether the key
		// opened; otherwise it has five columns.
		boolean hasKeyEntries = entries.stream().anyMatch(entry -> entry.keyEntry);
		this.tableFormat = new StoreEntryTableFormat(hasKeyEntries);
		// Only one row can be selected, filtering uses StoreEntryFilterator, and rows are ordered
		// by alias without regard to case.
		this.contentsTable = new SoloTable<>(tableFormat, ListSelectionModel.SINGLE_SELECTION, true, new StoreEntryFilterator(),
				StoreEntry.ALIAS_COMPARATOR);
		contentsTable.addAll(entries);
		// refreshContents repeats these renderer calls after resetting the format, so any change
		// here must also be made there.
		contentsTable.setRenderer(StoreEntryTableFormat.VALID_FROM_COL, new ValidityDateRenderer(contentsTable, true));
		contentsTable.setRenderer(StoreEntryTableFormat.VALID_UNTIL_COL, new ValidityDateRenderer(contentsTable, false));
		if (hasKeyEntries) {
			contentsTable.setRenderer(StoreEntryTableFormat.KEY_CAN_OPEN_COL, new NullableBooleanRenderer(contentsTable));
		}
		JPanel gridPanel = new JPanel(new BorderLayout());
		gridPanel.add(createFilterPanel(), BorderLayout.NORTH);
		gridPanel.add(new JScrollPane(contentsTable), BorderLayout.CENTER);
		// The placeholder text appears only for an empty store; otherwise the area stays blank
		// until updateDetails fills it.
		this.detailsArea = new JTextArea(entries.isEmpty() ? I18NHelper.getUIString("store_location_test_no_entries") : "");
		detailsArea.setEditable(false);
		this.pemArea = new JTextArea(entries.isEmpty() ? I18NHelper.getUIString("store_location_test_no_pem") : "");
		pemArea.setEditable(false);
		JTabbedPane detailsTabs = new JTabbedPane();
		detailsTabs.add(I18NHelper.getUIString("commonui_text"), new JScrollPane(detailsArea));
		detailsTabs.add(I18NHelper.getUIString("commonui_pem"), new JScrollPane(pemArea));
		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_details")));
		detailsPanel.add(detailsTabs, BorderLayout.CENTER);
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gridPanel, detailsPanel);
		// The table gets 45% of any extra height and the details get the rest; the divider starts
		// 260 pixels from the top.
		splitPane.setResizeWeight(0.45);
		splitPane.setDividerLocation(260);
		splitPane.setDividerSize(5);
		JPanel contentsPanel = new JPanel(new BorderLayout());
		contentsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("store_location_test_contents")));
		contentsPanel.add(splitPane, BorderLayout.CENTER);
		JButton importButton = new JButton(I18NHelper.getUIString("commonui_import"));
		importButton.addActionListener(e -> importStoreEntry());
		this.exportButton = new JButton(I18NHelper.getUIString("commonui_export"));
		exportButton.addActionListener(e -> exportStoreEntry());
		this.deleteButton = new JButton(I18NHelper.getUIString("commonui_delete"));
		deleteButton.addActionListener(e -> deleteStoreEntry());
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		closeButton.addActionListener(e -> close());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		buttonPanel.add(importButton);
		buttonPanel.add(exportButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(closeButton);
		setLayout(new BorderLayout());
		add(generalPanel, BorderLayout.NORTH);
		add(contentsPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(900, 680));
		pack();
		// Saved geometry for DIALOG_KEY is applied after pack, so it replaces the packed 900 by
		// 680 size when settings exist.
		Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.70d, getOwner(parent),
				new Dimension(900, 680));
		// Escape closes on key release, and it goes through close just like the window button, so
		// geometry is saved on both paths.
		getRootPane().registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		contentsTable.getSelectionModel().addListSelectionListener(e -> {
			// Skipping adjusting events avoids rebuilding the text areas while a selection change
			// is still in progress.
			if (!e.getValueIsAdjusting()) {
				updateDetails();
				updateButtons();
			}
		});
		// updateDetails and updateButtons are also called directly, so the areas and buttons are
		// set even if selecting the first row fires no selection event.
		contentsTable.selectFirstRow();
		updateDetails();
		updateButtons();
	}

	/**
	 * The stream is opened with default options, so the file is truncated and rewritten with the
	 * whole store. The try block closes it before the table is rebuilt. If store throws, the
	 * refresh is skipped and the exception goes to the caller.
	 */
	void saveAndRefresh() throws Exception {
		try (OutputStream outputStream = Files.newOutputStream(path)) {
			keyStore.store(outputStream, storePassword);
		}
		refreshContents();
	}

	/**
	 * Any failure while opening the import dialog is shown as an exception dialog rather than
	 * thrown to Swing.
	 */
	private void importStoreEntry() {
		try {
			if (!paidFeaturesAvailable()) {
				return;
			}
			StoreImportDialog dialog = new StoreImportDialog(this, path, keyStoreMode, keyStore, keyPassword);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void exportStoreEntry() {
		try {
			if (!paidFeaturesAvailable()) {
				return;
			}
			StoreEntry selection = getSelectedStoreEntry();
			// The button is normally disabled without a selection, but this check still reports
			// the case instead of passing a null alias on.
			if (selection == null) {
				MessageDialog.showErrorDialog(this, I18NHelper.getUIString("store_export_no_selection"),
						"commonui_error");
				return;
			}
			StoreExportDialog dialog = new StoreExportDialog(this, path, keyStore,
					selection.alias, selection.keyEntry, keyPassword);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void deleteStoreEntry() {
		try {
			if (!paidFeaturesAvailable()) {
				return;
			}
			StoreEntry selection = getSelectedStoreEntry();
			if (selection == null) {
				return;
			}
			// The alias is passed as a message argument to the confirmation text; any answer other
			// than Yes, including closing the prompt, cancels the delete.
			int ret = MessageDialog.showConfirmDialog(this, "store_delete_confirm", "commonui_delete",
					JOptionPane.YES_NO_OPTION, selection.alias);
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}
			// The entry leaves the in-memory store first; saveAndRefresh then saves the file and
			// reloads the rows.
			keyStore.deleteEntry(selection.alias);
			saveAndRefresh();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Shows the license message itself, so callers only have to return when this gives false.
	 */
	private boolean paidFeaturesAvailable() {
		if (Environment.getEnv().paidFeaturesAvailable()) {
			return true;
		}
		MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_feature_only_licensed"),
				"commonui_license");
		return false;
	}

	private StoreEntry getSelectedStoreEntry() {
		List<StoreEntry> selection = contentsTable.getSelection();
		// Gives null unless exactly one row is selected; with single selection, null means no row
		// is selected.
		return selection.size() == 1 ? selection.get(0) : null;
	}

	private JPanel createFilterPanel() {
		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		JTextField filterField = contentsTable.getFilterEditControl();
		// Fixes the filter field width at 180 pixels but keeps its natural height.
		filterField.setPreferredSize(new Dimension(180, (int)filterField.getPreferredSize().getHeight()));
		filterPanel.add(new JLabel(I18NHelper.getUIString("commonui_filter") + " :"));
		filterPanel.add(filterField);
		return filterPanel;
	}

	/**
	 * Rebuilds every row from the store, not just the changed one. Deleting the last key entry,
	 * for example, flips hasKeyEntries and drops the column count from 6 to 5, so the format is
	 * installed again before the rows are reloaded.
	 */
	private void refreshContents() throws Exception {
		List<StoreEntry> entries = buildStoreEntries(keyStore, keyPassword);
		boolean hasKeyEntries = entries.stream().anyMatch(entry -> entry.keyEntry);
		tableFormat.setHasKeyEntries(hasKeyEntries);
		contentsTable.setTableFormat(tableFormat);
		contentsTable.clear();
		contentsTable.addAll(entries);
		contentsTable.setRenderer(StoreEntryTableFormat.VALID_FROM_COL, new ValidityDateRenderer(contentsTable, true));
		contentsTable.setRenderer(StoreEntryTableFormat.VALID_UNTIL_COL, new ValidityDateRenderer(contentsTable, false));
		if (hasKeyEntries) {
			contentsTable.setRenderer(StoreEntryTableFormat.KEY_CAN_OPEN_COL,
					new NullableBooleanRenderer(contentsTable));
		}
		// Selection always returns to the first row after a reload, so the earlier selection is
		// not kept.
		contentsTable.selectFirstRow();
		updateDetails();
		updateButtons();
	}

	private static Window getOwner(Component parent) {
		// A null parent gives an unowned dialog; otherwise the owner is the window that contains
		// parent.
		return parent == null ? null : SwingUtilities.getWindowAncestor(parent);
	}

	private void close() {
		// Geometry is saved before dispose while the dialog still has its final size and position.
		Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
		dispose();
	}

	private static JPanel createGeneralPanel(Path path, String storeType) throws Exception {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		panel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		constraints.weightx = 0.0d;
		constraints.weighty = 0.01d;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2, 2, 2, 2);
		addGeneralRow(panel, constraints, "store_location_test_file_name", path.toString());
		// Files.size and getLastModifiedTime throw IOException if the file is missing, and that
		// failure propagates out of the constructor.
		addGeneralRow(panel, constraints, "store_location_test_file_size",
				I18NHelper.formatLong(Files.size(path)));
		addGeneralRow(panel, constraints, "store_location_test_file_date",
				DateUtils.dateString(Files.getLastModifiedTime(path).toMillis()));
		addGeneralRow(panel, constraints, "store_location_test_store_type", storeType);
		return panel;
	}

	private static void addGeneralRow(JPanel panel,
			GridBagConstraints constraints, String labelKey, String value) {
		// Each row adds two components, so the component count divided by two is the next row
		// index. With two rows already added, the count is 4 and the new row goes to gridy 2.
		constraints.gridy = panel.getComponentCount() / 2;
		constraints.gridx = 0;
		constraints.weightx = 0.0d;
		panel.add(new JLabel(I18NHelper.getUIString(labelKey)), constraints);
		JTextField field = new JTextField(value);
		// A disabled text field shows the value in a form that cannot be edited.
		field.setEnabled(false);
		constraints.gridx = 1;
		// The label column gets weight 0 and the value column weight 1, so only the value fields
		// widen with the dialog.
		constraints.weightx = 1.0d;
		panel.add(field, constraints);
	}

	/**
	 * Builds one StoreEntry per alias, in the order aliases() returns them; the table sorts them
	 * afterwards.
	 */
	private static List<StoreEntry> buildStoreEntries(KeyStore keyStore, char[] keyPassword) throws Exception {
		List<StoreEntry> ret = new ArrayList<>();
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Date creationDate = keyStore.getCreationDate(alias);
			Certificate certificate = keyStore.getCertificate(alias);
			String entryType = getEntryType(keyStore, alias);
			StringBuilder details = new StringBuilder();
			StringBuilder pem = new StringBuilder();
			boolean keyEntry = keyStore.isKeyEntry(alias);
			boolean keyCanOpen = false;
			String validFrom = "";
			String validUntil = "";
			boolean notYetValid = false;
			boolean expired = false;
			appendLine(details, "store_location_test_alias", alias);
			appendLine(details, "store_location_test_entry_type", entryType);
			if (creationDate != null) {
				appendLine(details, "store_location_test_creation_date", DateUtils.dateString(creationDate));
			}
			if (certificate != null) {
				appendCertificate(details, certificate, "");
			}
			// Validity comes only from the entry's own certificate, and only when it is X.509;
			// other entries keep empty dates and both flags false. For example, a notAfter date of
			// yesterday sets expired, and the Valid until cell is drawn in red.
			if (certificate instanceof X509Certificate) {
				X509Certificate x509 = (X509Certificate)certificate;
				Date now = new Date();
				validFrom = DateUtils.dateString(x509.getNotBefore());
				validUntil = DateUtils.dateString(x509.getNotAfter());
				notYetValid = now.before(x509.getNotBefore());
				expired = now.after(x509.getNotAfter());
			}
			Certificate[] chain = keyStore.getCertificateChain(alias);
			// When a chain exists, the PEM text comes only from the chain's certificates, numbered
			// from 1; otherwise it comes from the single certificate.
			if (chain != null && chain.length > 0) {
				details.append(I18NHelper.getUIString("store_location_test_certificate_chain")).append(':').append('\n');
				for (int i = 0; i < chain.length; i++) {
					details.append("  ").append(I18NHelper.getUIString("store_location_test_certificate"))
							.append(' ').append(i + 1).append(':').append('\n');
					appendCertificate(details, chain[i], "    ");
					pem.append(CertUtils.certificateToPem(chain[i]));
				}
			} else if (certificate != null) {
				pem.append(CertUtils.certificateToPem(certificate));
			}
			if (keyEntry) {
				Key key = null;
				// If getKey or canOpenKey throws, keyCanOpen stays false. A key that getKey
				// already returned is still written as PEM even when canOpenKey throws afterwards.
				try {
					key = keyStore.getKey(alias, keyPassword);
					keyCanOpen = CertUtils.canOpenKey(keyStore, alias, keyPassword);
				} catch (Exception ex) {
					// keep value as false
				}
				// Keys whose getEncoded gives null have no PEM form, so they are left out.
				if (key != null && key.getEncoded() != null) {
					pem.append(CertUtils.keyToPem(key));
				}
			}
			// Certificate type is empty for an entry with no certificate, and the PEM placeholder
			// is used when nothing was appended.
			ret.add(new StoreEntry(alias, entryType, certificate == null ? "" : certificate.getType(),
					validFrom, validUntil, notYetValid, expired, keyEntry, keyCanOpen,
					details.toString(), pem.length() == 0 ? I18NHelper.getUIString("store_location_test_no_pem") : pem.toString()));
		}
		return ret;
	}

	private void updateDetails() {
		List<StoreEntry> selection = contentsTable.getSelection();
		if (selection.size() == 1) {
			detailsArea.setText(selection.get(0).details);
			// Resetting the caret scrolls each area back to the top for the newly selected entry.
			detailsArea.setCaretPosition(0);
			pemArea.setText(selection.get(0).pem);
			pemArea.setCaretPosition(0);
		} else {
			detailsArea.setText("");
			pemArea.setText("");
		}
	}

	private void updateButtons() {
		StoreEntry selection = getSelectedStoreEntry();
		// Export and delete share the same rule, enabled only when one row is selected; import
		// stays enabled at all times.
		exportButton.setEnabled(selection != null);
		deleteButton.setEnabled(selection != null);
	}

	private static String getEntryType(KeyStore keyStore, String alias) throws Exception {
		// The key-entry check comes first; an alias that is neither a key nor a certificate entry
		// is labelled unknown.
		if (keyStore.isKeyEntry(alias)) {
			return I18NHelper.getUIString("store_location_test_key_entry");
		}
		if (keyStore.isCertificateEntry(alias)) {
			return I18NHelper.getUIString("store_location_test_certificate_entry");
		}
		return I18NHelper.getUIString("store_location_test_unknown_entry");
	}

	/**
	 * Every line gets the indent as a prefix: empty for the entry's own certificate, four spaces
	 * under the two-space chain headings.
	 */
	private static void appendCertificate(StringBuilder ret, Certificate certificate, String indent) throws Exception {
		appendLine(ret, "store_location_test_certificate_type", certificate.getType(), indent);
		appendLine(ret, "store_location_test_sha256_fingerprint", CertUtils.fingerprint(certificate), indent);
		if (certificate instanceof X509Certificate) {
			X509Certificate x509 = (X509Certificate)certificate;
			appendLine(ret, "store_location_test_subject", x509.getSubjectX500Principal().getName(), indent);
			appendLine(ret, "store_location_test_issuer", x509.getIssuerX500Principal().getName(), indent);
			appendLine(ret, "store_location_test_serial_number", CertUtils.formatSerialNumber(x509.getSerialNumber()), indent);
			appendLine(ret, "store_location_test_valid_from", DateUtils.dateString(x509.getNotBefore()), indent);
			appendLine(ret, "store_location_test_valid_until", DateUtils.dateString(x509.getNotAfter()), indent);
		}
	}

	private static void appendLine(StringBuilder ret, String labelKey, String value) {
		appendLine(ret, labelKey, value, "");
	}

	/**
	 * Writes one line in the form indent, label, colon and space, then the value and a newline.
	 */
	private static void appendLine(StringBuilder ret, String labelKey, String value, String indent) {
		ret.append(indent).append(I18NHelper.getUIString(labelKey)).append(": ").append(value).append('\n');
	}

	/**
	 * Immutable snapshot of one alias with all the text the table, filter and detail tabs show.
	 */
	private static class StoreEntry {
		/**
		 * Orders aliases without regard to case, so alpha, Beta and gamma sort in that order.
		 */
		private static final Comparator<StoreEntry> ALIAS_COMPARATOR =
				Comparator.comparing(entry -> entry.alias, String.CASE_INSENSITIVE_ORDER);

		private final String alias;
		private final String entryType;
		private final String certificateType;
		private final String validFrom;
		private final String validUntil;
		private final boolean notYetValid;
		private final boolean expired;
		private final boolean keyEntry;
		private final Boolean keyCanOpen;
		private final String details;
		private final String pem;

		private StoreEntry(String alias, String entryType, String certificateType,
				String validFrom, String validUntil, boolean notYetValid, boolean expired,
				boolean keyEntry, Boolean keyCanOpen, String details, String pem) {
			this.alias = alias;
			this.entryType = entryType;
			this.certificateType = certificateType;
			this.validFrom = validFrom;
			this.validUntil = validUntil;
			this.notYetValid = notYetValid;
			this.expired = expired;
			this.keyEntry = keyEntry;
			this.keyCanOpen = keyCanOpen;
			this.details = details;
			this.pem = pem;
		}
	}

	/**
	 * Filtering also matches the full details text, so subject, issuer, serial or fingerprint text
	 * finds a row. PEM text and key status are not searched.
	 */
	private static class StoreEntryFilterator implements TextFilterator<StoreEntry> {
		@Override
		public void getFilterStrings(List<String> baseList, StoreEntry entry) {
			baseList.add(entry.alias);
			baseList.add(entry.entryType);
			baseList.add(entry.certificateType);
			baseList.add(entry.validFrom);
			baseList.add(entry.validUntil);
			baseList.add(entry.details);
		}
	}

	private static class StoreEntryTableFormat implements TableFormat<StoreEntry> {
		/**
		 * Column indices run 0 to 5. KEY_CAN_OPEN_COL must stay last, because getColumnCount hides
		 * a column only by dropping the last index.
		 */
		private static final int ALIAS_COL = 0;
		private static final int ENTRY_TYPE_COL = ALIAS_COL + 1;
		private static final int CERTIFICATE_TYPE_COL = ENTRY_TYPE_COL + 1;
		private static final int VALID_FROM_COL = CERTIFICATE_TYPE_COL + 1;
		private static final int VALID_UNTIL_COL = VALID_FROM_COL + 1;
		private static final int KEY_CAN_OPEN_COL = VALID_UNTIL_COL + 1;

		private boolean hasKeyEntries;

		private StoreEntryTableFormat(boolean hasKeyEntries) {
			this.hasKeyEntries = hasKeyEntries;
		}

		private void setHasKeyEntries(boolean hasKeyEntries) {
			this.hasKeyEntries = hasKeyEntries;
		}

		@Override
		public int getColumnCount() {
			return hasKeyEntries ? 6 : 5;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case ALIAS_COL:
				return I18NHelper.getUIString("store_location_test_alias");
			case ENTRY_TYPE_COL:
				return I18NHelper.getUIString("store_location_test_entry_type");
			case CERTIFICATE_TYPE_COL:
				return I18NHelper.getUIString("store_location_test_certificate_type");
			case VALID_FROM_COL:
				return I18NHelper.getUIString("store_location_test_valid_from");
			case VALID_UNTIL_COL:
				return I18NHelper.getUIString("store_location_test_valid_until");
			case KEY_CAN_OPEN_COL:
				return I18NHelper.getUIString("store_location_test_key_can_open");
			default:
				return "";
			}
		}

		@Override
		public Object getColumnValue(StoreEntry entry, int column) {
			switch (column) {
			case ALIAS_COL:
				return entry.alias;
			case ENTRY_TYPE_COL:
				return entry.entryType;
			case CERTIFICATE_TYPE_COL:
				return entry.certificateType;
			case VALID_FROM_COL:
				return entry.validFrom;
			case VALID_UNTIL_COL:
				return entry.validUntil;
			case KEY_CAN_OPEN_COL:
				// A null keyCanOpen is shown as false rather than null.
				return Boolean.TRUE.equals(entry.keyCanOpen);
			default:
				return "";
			}
		}
	}

	/**
	 * Draws a centered check box only on rows for key entries; certificate-only rows get an empty
	 * cell because there is no key to test.
	 */
	private static class NullableBooleanRenderer implements TableCellRenderer {
		private final SoloTable<StoreEntry> contentsTable;
		private final JCheckBox checkBox = new JCheckBox();
		private final DefaultTableCellRenderer emptyRenderer = new DefaultTableCellRenderer();

		private NullableBooleanRenderer(SoloTable<StoreEntry> contentsTable) {
			this.contentsTable = contentsTable;
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			StoreEntry entry = contentsTable.getObjectOnRow(row);
			if (entry == null || !entry.keyEntry) {
				return emptyRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			}
			// One check box instance is reused for every cell, so its state and colors are set
			// again on each call.
			checkBox.setSelected(Boolean.TRUE.equals(value));
			if (isSelected) {
				checkBox.setForeground(table.getSelectionForeground());
				checkBox.setBackground(table.getSelectionBackground());
			} else {
				checkBox.setForeground(table.getForeground());
				checkBox.setBackground(table.getBackground());
			}
			return checkBox;
		}
	}

	/**
	 * Colors a date red when its certificate is not yet valid (Valid from column) or has expired
	 * (Valid until column), and only when the cell shows a date.
	 */
	private static class ValidityDateRenderer extends DefaultTableCellRenderer {
		private final SoloTable<StoreEntry> contentsTable;
		private final boolean validFromColumn;

		private ValidityDateRenderer(SoloTable<StoreEntry> contentsTable, boolean validFromColumn) {
			this.contentsTable = contentsTable;
			this.validFromColumn = validFromColumn;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// On DefaultTableCellRenderer, setForeground also becomes the remembered unselected
			// color. The branches below reset it for every cell; without them, red would carry
			// over to later rows.
			Component ret = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			StoreEntry entry = contentsTable.getObjectOnRow(row);
			if (entry != null && shouldColorRed(entry) && value != null && value.toString().length() > 0) {
				ret.setForeground(Color.RED);
			} else if (isSelected) {
				ret.setForeground(table.getSelectionForeground());
			} else {
				ret.setForeground(table.getForeground());
			}
			return ret;
		}

		private boolean shouldColorRed(StoreEntry entry) {
			return validFromColumn ? entry.notYetValid : entry.expired;
		}
	}
}
