/*
 * Dialog that imports entries from a chosen store or certificate file into the key store held by
 * its parent StoreContentsDialog. The constructor's mode flag decides the title, which source
 * types the combo offers and which password and alias rows are shown, and updateFields re-applies
 * that visibility whenever the type changes. Import validates the path, loads the source by the
 * selected type, copies entries into the target store through CertUtils, then has the parent save
 * and refresh. Closing by any route saves the last file path, the selected type and the dialog
 * geometry to the user settings, and the next open restores them.
 */
package com.talribex.ui;

import com.talribex.common.CertUtils;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.CertFileType;
import com.talribex.enums.StoreFileType;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Dialog for importing entries from another store or certificate file.
 */
public class StoreImportDialog extends JDialog
{
	/**
	 * Keys under which the user settings keep this dialog's geometry, its last file path and its
	 * last selected type.
	 */
	private static final String DIALOG_KEY = "store_import_dialog";
	private static final String FILE_KEY = "store_import_dialog_file";
	private static final String TYPE_KEY = "store_import_dialog_type";

	private final StoreContentsDialog parentDialog;
	private final Path targetStorePath;
	/**
	 * True when importing key entries; false when importing trusted certificates, which also
	 * permits PEM and DER sources and uses a different import routine.
	 */
	private final boolean keyStoreMode;
	/**
	 * Entries are added to this store in place; writing it to disk is left to
	 * parentDialog.saveAndRefresh.
	 */
	private final KeyStore targetStore;
	/**
	 * Passed unchanged as the last argument of the key import call.
	 */
	private final char[] targetKeyPassword;

	private final JTextField fileField = new JTextField();
	/**
	 * Typed as Object because it holds both StoreFileType and CertFileType items; instanceof
	 * checks on the selection pick the import path and the visible rows.
	 */
	private final JComboBox<Object> typeCombo = new JComboBox<>();
	private final JLabel storePasswordLabel = new JLabel(I18NHelper.getUIString("store_import_store_password"));
	private final JPasswordField storePasswordField = new JPasswordField();
	private final JLabel keyAliasLabel = new JLabel(I18NHelper.getUIString("store_location_test_alias"));
	private final JTextField keyAliasField = new JTextField();
	private final JLabel keyPasswordLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey"));
	private final JPasswordField keyPasswordField = new JPasswordField();

	public StoreImportDialog(StoreContentsDialog parentDialog, Path targetStorePath, boolean keyStoreMode, KeyStore targetStore, char[] targetKeyPassword)
	{
		// Application-modal, so other windows of the application are blocked until this dialog is
		// disposed.
		super(parentDialog, I18NHelper.getUIString(keyStoreMode ? "store_import_key_entry_dialog_title" : "store_import_trusted_certificate_dialog_title"), Dialog.ModalityType.APPLICATION_MODAL);
		this.parentDialog = parentDialog;
		this.targetStorePath = targetStorePath;
		this.keyStoreMode = keyStoreMode;
		this.targetStore = targetStore;
		this.targetKeyPassword = targetKeyPassword;
		init();
	}

	private void init()
	{
		GridBagLayout importLayout = new GridBagLayout();
		// Both columns get equal weight, so labels and inputs share the width evenly.
		importLayout.columnWeights = new double[]{1.0, 1.0};
		JPanel importPanel = new JPanel(importLayout);
		GridBagConstraints constraints = new GridBagConstraints();
		JButton openButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getFileOpen()));

		importPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_import")));
		loadFileField();

		// Key mode offers only the two store formats. A combo box selects the first item added, so
		// JKS is the default until loadType or a chosen file changes it.
		if (keyStoreMode)
		{
			typeCombo.addItem(StoreFileType.JKS);
			typeCombo.addItem(StoreFileType.P12);
		}
		else
		{
			typeCombo.addItem(StoreFileType.JKS);
			typeCombo.addItem(StoreFileType.P12);
			typeCombo.addItem(CertFileType.PEM);
			typeCombo.addItem(CertFileType.DER);
		}
		// loadType must follow the addItem calls because containsType searches the combo items.
		// The listener is attached afterwards, so the restored selection does not call
		// updateFields before the rows exist; updateFields is called once after the layout
		// instead.
		loadType();
		typeCombo.addActionListener(e -> updateFields());

		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		importPanel.add(new JLabel(I18NHelper.getUIString("commonui_file")), constraints);

		// The button is the icon width plus 10 pixels wide and as tall as the text field, so it
		// does not make the file row taller than the other rows.
		openButton.setPreferredSize(new Dimension(IconHelper.getFileOpen().getIconWidth() + 10, (int)fileField.getPreferredSize().getHeight()));
		openButton.setToolTipText(I18NHelper.getUIString("commonui_openfile"));
		openButton.addActionListener(e -> openFile());

		JPanel filePanel = new JPanel(new BorderLayout(2, 0));
		filePanel.add(fileField, BorderLayout.CENTER);
		filePanel.add(openButton, BorderLayout.EAST);
		constraints.gridx = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		importPanel.add(filePanel, constraints);

		addRow(importPanel, constraints, 1, new JLabel(I18NHelper.getUIString("commonui_type")), typeCombo);
		addRow(importPanel, constraints, 2, storePasswordLabel, storePasswordField);
		addRow(importPanel, constraints, 3, keyAliasLabel, keyAliasField);
		addRow(importPanel, constraints, 4, keyPasswordLabel, keyPasswordField);
		addFillerRow(importPanel, constraints, 5);

		JButton importButton = new JButton(I18NHelper.getUIString("commonui_import"));
		importButton.addActionListener(e -> doImport());
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		closeButton.addActionListener(e -> close());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		buttonPanel.add(importButton);
		buttonPanel.add(closeButton);

		setLayout(new BorderLayout());
		add(importPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		// Applies the row visibility for the type that loadType may have restored.
		updateFields();

		setPreferredSize(new Dimension(900, 680));
		pack();

		// Restores saved geometry under DIALOG_KEY relative to the parent, falling back to the
		// same 900x680 size set just above.
		Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.7, parentDialog, new Dimension(900, 680));
		// Escape (on key release), the Close button and the window close box all go through close,
		// so settings are saved however the dialog is dismissed.
		getRootPane().registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
	}

	/**
	 * Add a control row to the form.
	 */
	private void addRow(JPanel panel, GridBagConstraints constraints, int row, JLabel label, JComponent component)
	{
		// The constraints object is shared by all rows, so every property a previous add may have
		// changed is set again here.
		constraints.gridy = row;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		panel.add(label, constraints);
		constraints.gridx = 1;
		constraints.weightx = 1;
		panel.add(component, constraints);
	}

	/**
	 * Add an empty row to keep the controls at the top.
	 */
	private void addFillerRow(JPanel panel, GridBagConstraints constraints, int row)
	{
		constraints.gridy = row;
		constraints.gridx = 0;
		// Spans both columns, and its weighty of 1 against 0.01 for real rows takes the spare
		// height, keeping the controls at the top. gridwidth is reset afterwards so later adds use
		// one column.
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(new JLabel(" "), constraints);
		constraints.gridwidth = 1;
	}

	/**
	 * Show only the fields needed for the currently selected source type.
	 */
	private void updateFields()
	{
		// Example: trusted mode with PEM shows only the alias; trusted mode with JKS shows only
		// the store password; key mode with JKS shows store password, alias and key password.
		boolean storeType = isStoreType();
		boolean certificateFileType = !keyStoreMode && !storeType;
		boolean aliasVisible = (keyStoreMode && storeType) || certificateFileType;

		storePasswordLabel.setVisible(storeType);
		storePasswordField.setVisible(storeType);
		keyAliasLabel.setVisible(aliasVisible);
		keyAliasField.setVisible(aliasVisible);
		keyPasswordLabel.setVisible(keyStoreMode && storeType);
		keyPasswordField.setVisible(keyStoreMode && storeType);
		revalidate();
		repaint();
	}

	private boolean isStoreType()
	{
		return typeCombo.getSelectedItem() instanceof StoreFileType;
	}

	/**
	 * Show a file open dialog and update the import type from the selected file.
	 */
	private void openFile()
	{
		String file = StringUtils.trim(fileField.getText());
		JFileChooser chooser = StringUtils.allWhitespace(file) ? new JFileChooser() : new JFileChooser(file);

		chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			fileField.setText(chooser.getSelectedFile().getAbsolutePath());
			updateTypeFromFileName(chooser.getSelectedFile().getName());
		}
	}

	private void updateTypeFromFileName(String fileName)
	{
		// A type that this mode does not offer, such as PEM in key mode, fails containsType and
		// leaves the selection unchanged.
		Object type = CertUtils.getFileTypeFromName(fileName);

		if (type != null && containsType(type))
		{
			typeCombo.setSelectedItem(type);
		}
	}

	private boolean containsType(Object type)
	{
		for (int i = 0; i < typeCombo.getItemCount(); i++)
		{
			if (type.equals(typeCombo.getItemAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Import selected entries into the target store.
	 */
	private void doImport()
	{
		try
		{
			Path path = getSourcePath();
			Object type = typeCombo.getSelectedItem();
			CertUtils.ImportResult result;

			// Certificate files are read whole, parsed by the selected format and stored under the
			// typed alias, which getCertificateAlias requires to be non-blank.
			if (type instanceof CertFileType)
			{
				result = CertUtils.importCertificatesWithAliases(targetStore, CertUtils.loadCertificates(Files.readAllBytes(path), (CertFileType)type), getCertificateAlias());
			}
			else
			{
				result = importStore(path, (StoreFileType)type);
			}
			// Zero imported entries is raised as an error, so the parent is neither saved nor
			// refreshed.
			if (result.getCount() < 1)
			{
				throw I18NHelper.createException("store_import_no_entries");
			}

			// The parent saves before the message; one entry is reported by its alias text, more
			// by the formatted count.
			parentDialog.saveAndRefresh();
			if (result.getCount() == 1)
			{
				MessageDialog.showMessageDialog(this, "store_import_success_alias", "commonui_import", result.getAliasText());
			}
			else
			{
				MessageDialog.showMessageDialog(this, "store_import_success", "commonui_import", I18NHelper.formatLong(result.getCount()));
			}
			close();
		}
		catch (Exception e)
		{
			// Any failure in validation, reading, loading or importing ends here, and the dialog
			// stays open with the input unchanged so the user can correct it.
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}

	/**
	 * Get the mandatory alias typed by the user for certificate imports.
	 */
	private String getCertificateAlias() throws Exception
	{
		String alias = StringUtils.trim(keyAliasField.getText());

		if (StringUtils.allWhitespace(alias))
		{
			throw I18NHelper.createException("store_import_alias_empty");
		}
		return alias;
	}

	private Path getSourcePath() throws Exception
	{
		String file = StringUtils.trim(fileField.getText());

		// Checks run in this order and stop at the first failure; existence is checked before the
		// same-file test so that test compares a file that is known to exist.
		if (StringUtils.allWhitespace(file))
		{
			throw I18NHelper.createException("store_location_test_empty");
		}

		Path path = Paths.get(file);

		if (!Files.exists(path))
		{
			throw I18NHelper.createException("store_location_test_not_found");
		}
		if (Files.isSameFile(path, targetStorePath))
		{
			throw I18NHelper.createException("store_location_test_same_as_current");
		}
		if (!Files.isRegularFile(path))
		{
			throw I18NHelper.createException("store_location_test_not_regular_file");
		}
		if (!Files.isReadable(path))
		{
			throw I18NHelper.createException("store_location_test_not_readable");
		}
		return path;
	}

	private CertUtils.ImportResult importStore(Path path, StoreFileType sourceStoreType) throws Exception
	{
		// The store password entered here both unlocks the source and is passed to the key import.
		KeyStore sourceStore = KeyStore.getInstance(sourceStoreType.getKeyStoreType());
		char[] sourceStorePassword = getPasswordChars(storePasswordField);

		try (InputStream inputStream = Files.newInputStream(path))
		{
			// A wrong password or a file that does not match the chosen format throws here and is
			// reported by doImport.
			sourceStore.load(inputStream, sourceStorePassword);
		}
		return keyStoreMode ? importKeysAndCertificates(sourceStore, sourceStorePassword) : CertUtils.importTrustedCertificatesWithAliases(targetStore, sourceStore);
	}

	private CertUtils.ImportResult importKeysAndCertificates(KeyStore sourceStore, char[] sourceStorePassword) throws Exception
	{
		// May be blank; it is passed on as typed and only used below to explain a failure.
		String requestedAlias = StringUtils.trim(keyAliasField.getText());

		try
		{
			return CertUtils.importKeysAndCertificatesWithAliases(targetStore, sourceStore, requestedAlias, sourceStorePassword, getPasswordChars(keyPasswordField), targetKeyPassword);
		}
		catch (Exception e)
		{
			// When a non-blank alias was requested and the source does not contain it, the failure
			// is replaced with a clearer alias-not-found message; any other failure is rethrown
			// unchanged.
			if (!StringUtils.allWhitespace(requestedAlias) && !sourceStore.containsAlias(requestedAlias))
			{
				throw I18NHelper.createException("store_import_alias_not_found");
			}
			throw e;
		}
	}

	private char[] getPasswordChars(JPasswordField field)
	{
		return field == null ? new char[0] : field.getPassword();
	}

	/**
	 * Save the path, the import type and the dialog settings, then close the dialog.
	 */
	private void close()
	{
		// The file path is saved only when non-blank, so clearing the field keeps the previously
		// saved path.
		saveFileField();
		saveType();
		Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
		dispose();
	}

	private void loadFileField()
	{
		File file = Environment.getEnv().getUserSettings().getFile(FILE_KEY);

		if (file != null)
		{
			fileField.setText(file.getAbsolutePath());
		}
	}

	private void saveFileField()
	{
		String file = StringUtils.trim(fileField.getText());

		if (!StringUtils.allWhitespace(file))
		{
			Environment.getEnv().getUserSettings().setFile(FILE_KEY, file);
		}
	}

	private void loadType()
	{
		// The saved type string is appended as an extension to a placeholder name so the same
		// name-based lookup as the file chooser turns it back into a type; an unrecognised or
		// unoffered result leaves JKS selected.
		Object type = CertUtils.getFileTypeFromName("file." + Environment.getEnv().getUserSettings().getString(TYPE_KEY));

		if (type != null && containsType(type))
		{
			typeCombo.setSelectedItem(type);
		}
	}

	private void saveType()
	{
		Object type = typeCombo.getSelectedItem();

		if (type != null)
		{
			Environment.getEnv().getUserSettings().setString(TYPE_KEY, type.toString());
		}
	}
}
