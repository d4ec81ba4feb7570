package com.talribex.ui;

import com.talribex.common.CertUtils;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.enums.CertFileType;
import com.talribex.enums.StoreFileType;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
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
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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

public class StoreExportDialog extends JDialog {
    private static final String DIALOG_KEY = "store_export_dialog";
    private static final String FILE_KEY = DIALOG_KEY + "_file";
    private static final String TYPE_KEY = DIALOG_KEY + "_type";

    private final Path sourceStorePath;

    private final KeyStore sourceStore;

    private final String sourceAlias;

    private final boolean keyEntry;

    private final char[] sourceKeyPassword;

    private final JTextField fileField = new JTextField();

    private final JComboBox<Object> typeCombo = new JComboBox<Object>();

    private final JLabel storePasswordLabel = new JLabel(I18NHelper.getUIString("store_import_store_password"));

    private final JPasswordField storePasswordField = new JPasswordField();

    private final JLabel keyAliasLabel = new JLabel(I18NHelper.getUIString("store_location_test_alias"));

    private final JTextField keyAliasField = new JTextField();

    private final JLabel keyPasswordLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey"));

    private final JPasswordField keyPasswordField = new JPasswordField();

    /**
     * Creates a store export dialog for one selected store item.
     * 
     * @param parentDialog parent dialog
     * @param sourceStorePath source store path
     * @param sourceStore source key store
     * @param sourceAlias selected alias
     * @param keyEntry true for key entries and false for certificate entries
     * @param sourceKeyPassword source key password
     */
    public StoreExportDialog(final StoreContentsDialog parentDialog, final Path sourceStorePath,
            final KeyStore sourceStore, final String sourceAlias, final boolean keyEntry, final char[] sourceKeyPassword) {
        super(parentDialog, I18NHelper.getUIString(keyEntry ? "store_export_key_entry_dialog_title"
                : "store_export_certificate_dialog_title"), ModalityType.APPLICATION_MODAL);
        this.sourceStorePath = sourceStorePath;
        this.sourceStore = sourceStore;
        this.sourceAlias = sourceAlias;
        this.keyEntry = keyEntry;
        this.sourceKeyPassword = sourceKeyPassword;
        init();
    }

    /** Initializes the component. */
    private void init() {
        GridBagLayout exportLayout = new GridBagLayout();
        // Equal column weights share the dialog width between the label and field columns.
        exportLayout.columnWeights = new double[] { 1.0, 1.0 };
        JPanel exportPanel = new JPanel(exportLayout);
        GridBagConstraints constraints = new GridBagConstraints();
        JButton openButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getFileOpen()));
        exportPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_export")));
        loadFileField();
        this.keyAliasField.setText(sourceAlias);
        this.typeCombo.addItem(StoreFileType.JKS);
        this.typeCombo.addItem(StoreFileType.P12);
        // Key entries can be written only into a store, so the single-certificate formats are
        // offered only for certificate entries.
        if (!keyEntry) {
            this.typeCombo.addItem(CertFileType.PEM);
            this.typeCombo.addItem(CertFileType.DER);
        }
        // The saved type is selected before the listener is added, and updateFields is called once
        // at the end of init, so field visibility matches the first selection.
        loadType();
        this.typeCombo.addActionListener(e -> updateFields());
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        exportPanel.add(new JLabel(I18NHelper.getUIString("commonui_file")), constraints);
        // The open button is sized to its icon plus a 10 pixel margin and matched to the file
        // field's height.
        openButton.setPreferredSize(new Dimension(IconHelper.getFileOpen().getIconWidth() + 10,
                (int) this.fileField.getPreferredSize().getHeight()));
        openButton.setToolTipText(I18NHelper.getUIString("commonui_openfile"));
        openButton.addActionListener(e -> openFile());
        JPanel filePanel = new JPanel(new BorderLayout(2, 0));
        filePanel.add(this.fileField, BorderLayout.CENTER);
        filePanel.add(openButton, BorderLayout.EAST);
        constraints.gridx = 1;
        exportPanel.add(filePanel, constraints);
        addRow(exportPanel, constraints, 1, new JLabel(I18NHelper.getUIString("commonui_type")), this.typeCombo);
        addRow(exportPanel, constraints, 2, this.storePasswordLabel, this.storePasswordField);
        addRow(exportPanel, constraints, 3, this.keyAliasLabel, this.keyAliasField);
        addRow(exportPanel, constraints, 4, this.keyPasswordLabel, this.keyPasswordField);
        addFillerRow(exportPanel, constraints, 5);
        JButton exportButton = new JButton(I18NHelper.getUIString("commonui_export"));
        exportButton.addActionListener(e -> doExport());
        JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
        closeButton.addActionListener(e -> close());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        buttonPanel.add(exportButton);
        buttonPanel.add(closeButton);
        setLayout(new BorderLayout());
        add(exportPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        updateFields();
        setPreferredSize(new Dimension(900, 680));
        pack();
        // Stored size and position replace the packed 900 by 680 default when settings for this
        // dialog exist.
        Environment.getEnv().getUserSettings().loadDialog(this, StoreExportDialog.DIALOG_KEY, 0.7,
                getOwner(), new Dimension(900, 680));
        getRootPane().registerKeyboardAction(e -> close(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent event) {
                close();
            }
        });
    }

    /**
     * Adds a label/field row.
     * 
     * @param panel panel to add to
     * @param constraints grid bag constraints
     * @param row row index
     * @param label label
     * @param component editor component
     */
    private void addRow(final JPanel panel, final GridBagConstraints constraints, final int row, final JLabel label,
            final JComponent component) {
        constraints.gridy = row;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(label, constraints);
        constraints.gridx = 1;
        panel.add(component, constraints);
    }

    /**
     * Adds a GUI filler row.
     * 
     * @param panel panel to add to
     * @param constraints grid bag constraints
     * @param row row index
     */
    private void addFillerRow(final JPanel panel, final GridBagConstraints constraints, final int row) {
        constraints.gridy = row;
        constraints.gridx = 0;
        // The filler spans both columns and takes all extra height, keeping the rows above packed
        // at the top.
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        panel.add(new JLabel(" "), constraints);
        // The width is reset so later users of these constraints start from single-column cells.
        constraints.gridwidth = 1;
    }

    /** Updates visible fields for the selected export type. */
    private void updateFields() {
        boolean storeType = isStoreType();
        // The alias and key password rows apply only to key entries written into a store; PEM and
        // DER outputs hide every password field.
        boolean showKeyFields = storeType && this.keyEntry;
        this.storePasswordLabel.setVisible(storeType);
        this.storePasswordField.setVisible(storeType);
        this.keyAliasLabel.setVisible(showKeyFields);
        this.keyAliasField.setVisible(showKeyFields);
        this.keyPasswordLabel.setVisible(showKeyFields);
        this.keyPasswordField.setVisible(showKeyFields);
        revalidate();
        repaint();
    }

    /**
     * Checks if store output is selected.
     * 
     * @return true for JKS or PKCS12
     */
    private boolean isStoreType() {
        return this.typeCombo.getSelectedItem() instanceof StoreFileType;
    }

    /** Opens the save dialog. */
    private void openFile() {
        final String file = StringUtils.trim(this.fileField.getText());
        // An empty file field opens the chooser in its default directory; otherwise it starts from
        // the typed path.
        JFileChooser chooser = StringUtils.allWhitespace(file) ? new JFileChooser() : new JFileChooser(file);
        chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            this.fileField.setText(chooser.getSelectedFile().getAbsolutePath());
            updateTypeFromFileName(chooser.getSelectedFile().getName());
        }
    }

    /**
     * Updates the selected type from the selected file name.
     * 
     * @param fileName file name
     */
    private void updateTypeFromFileName(final String fileName) {
        Object type = CertUtils.getFileTypeFromName(fileName);
        if (type != null && containsType(type)) {
            // The file name only selects a type that the combo offers, so a certificate-only
            // extension picked while exporting a key keeps the current type.
            this.typeCombo.setSelectedItem(type);
        }
    }

    /**
     * Checks if a type is available in the combo.
     * 
     * @param type type to check
     * @return true when available
     */
    private boolean containsType(final Object type) {
        for (int i = 0; i < this.typeCombo.getItemCount(); i++) {
            if (type.equals(this.typeCombo.getItemAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Exports the selected content. */
    private void doExport() {
        try {
            Path path = getTargetPath();
            Object type = this.typeCombo.getSelectedItem();
            if (CertFileType.PEM.equals(type)) {
                exportPem(path);
            } else if (CertFileType.DER.equals(type)) {
                exportDer(path);
            } else {
                // Any item that is neither PEM nor DER is a StoreFileType, since the combo holds
                // only these four types.
                exportStore(path, (StoreFileType) type);
            }
            MessageDialog.showMessageDialog(this, "store_export_success", "commonui_export");
            // The dialog closes only after a successful export; on an error it stays open with its
            // inputs so the user can correct them.
            close();
        } catch (Exception e) {
            MessageDialog.showExceptionDialog(this, e, "commonui_error");
        }
    }

    /**
     * Loads and validates the target path.
     * 
     * @return target path
     * @throws Exception when the target path is invalid
     */
    private Path getTargetPath() throws Exception {
        final String file = StringUtils.trim(this.fileField.getText());
        if (StringUtils.allWhitespace(file)) {
            throw I18NHelper.createException("store_location_test_empty");
        }
        Path path = Paths.get(file);
        Path parent = path.getParent();
        // A relative name with no directory part has no parent, and it resolves against the
        // working directory.
        if (parent != null && !Files.exists(parent)) {
            throw I18NHelper.createException("store_export_parent_not_found");
        }
        // The same-file check runs only when the target exists, because Files.isSameFile reads
        // both paths and would fail on a missing target.
        if (Files.exists(path) && Files.isSameFile(path, this.sourceStorePath)) {
            throw I18NHelper.createException("store_location_test_same_as_current");
        }
        // An existing file must be writable; a new file is checked only when it is written.
        if (Files.exists(path) && !Files.isWritable(path)) {
            throw I18NHelper.createException("store_export_not_writable");
        }
        return path;
    }

    /**
     * Exports the selected content into a store file.
     * 
     * @param path target path
     * @param outputStoreType output store type
     * @throws Exception when export fails
     */
    private void exportStore(final Path path, final StoreFileType outputStoreType) throws Exception {
        char[] storePassword = getPasswordChars(this.storePasswordField);
        KeyStore outputStore = loadOutputStore(path, outputStoreType, storePassword);
        if (this.keyEntry) {
            CertUtils.exportKeyToStore(this.sourceStore, this.sourceAlias, getReadKeyPassword(storePassword),
                    outputStore, getOutputAlias(), getOutputKeyPassword(storePassword));
        } else {
            CertUtils.exportCertificateToStore(this.sourceStore, this.sourceAlias, outputStore, getOutputAlias());
        }
        // The file is written only after the entry was copied into the in-memory store, so a
        // failed copy leaves an existing target file untouched.
        try (OutputStream outputStream = Files.newOutputStream(path)) {
            outputStore.store(outputStream, storePassword);
        }
    }

    /**
     * Loads or creates the output store.
     * 
     * @param path output path
     * @param outputStoreType output store type
     * @param storePassword store password
     * @return output store
     * @throws Exception when store cannot be loaded
     */
    private KeyStore loadOutputStore(final Path path, final StoreFileType outputStoreType, final char[] storePassword)
            throws Exception {
        KeyStore outputStore = KeyStore.getInstance(outputStoreType.getKeyStoreType());
        // An existing target file is opened and the entry is added to it, so the store password
        // typed here must match that file's password or loading fails and nothing is written.
        if (Files.exists(path)) {
            try (InputStream inputStream = Files.newInputStream(path)) {
                outputStore.load(inputStream, storePassword);
            }
        } else {
            // A new store is created empty when the target does not exist; the password given here
            // does not matter, since store() applies storePassword when the file is written.
            outputStore.load(null, new char[0]);
        }
        return outputStore;
    }

    /**
     * Gets the key password used to read the source key.
     * 
     * @param storePassword output store password
     * @return key password
     */
    private char[] getReadKeyPassword(final char[] storePassword) {
        char[] keyPassword = getPasswordChars(this.keyPasswordField);
        // An empty key password field means the source key is read with the password this dialog
        // was given; any typed value replaces it for reading as well as for writing.
        return keyPassword.length == 0 ? this.sourceKeyPassword : keyPassword;
    }

    /**
     * Gets the key password used for output.
     * 
     * @param storePassword output store password
     * @return output key password
     */
    private char[] getOutputKeyPassword(final char[] storePassword) {
        char[] keyPassword = getPasswordChars(this.keyPasswordField);
        // An empty key password field makes the written key use the output store password, so one
        // typed store password protects both the store and the key.
        return keyPassword.length == 0 ? storePassword : keyPassword;
    }

    /**
     * Exports the selected certificate as PEM.
     * 
     * @param path target path
     * @throws Exception when export fails
     */
    private void exportPem(final Path path) throws Exception {
        Files.write(path, CertUtils.certificateToPem(CertUtils.getCertificate(this.sourceStore, this.sourceAlias)).getBytes(
                StandardCharsets.US_ASCII));
    }

    /**
     * Exports the selected certificate as DER.
     * 
     * @param path target path
     * @throws Exception when export fails
     */
    private void exportDer(final Path path) throws Exception {
        Files.write(path, CertUtils.certificateToDer(CertUtils.getCertificate(this.sourceStore, this.sourceAlias)));
    }

    /**
     * Gets the output alias.
     * 
     * @return output alias
     */
    private String getOutputAlias() {
        String alias = StringUtils.trim(this.keyAliasField.getText());
        // A blank alias field keeps the source alias for the output entry.
        if (StringUtils.allWhitespace(alias)) {
            alias = this.sourceAlias;
        }
        return alias;
    }

    /**
     * Gets password characters from a field.
     * 
     * @param field password field
     * @return password characters
     */
    private char[] getPasswordChars(final JPasswordField field) {
        // A null field yields an empty array, which the callers treat as "no password typed".
        return field == null ? new char[0] : field.getPassword();
    }

    /** Closes the dialog. */
    private void close() {
        // Every way of closing, including Escape and the window close button, saves the file, type
        // and dialog bounds.
        saveFileField();
        saveType();
        Environment.getEnv().getUserSettings().saveDialog(StoreExportDialog.DIALOG_KEY, this);
        this.dispose();
    }

    /** Loads the last export file. */
    private void loadFileField() {
        File file = Environment.getEnv().getUserSettings().getFile(FILE_KEY);
        if (file != null) {
            this.fileField.setText(file.getAbsolutePath());
        }
    }

    /** Saves the export file. */
    private void saveFileField() {
        String file = StringUtils.trim(this.fileField.getText());
        // A blank file field does not overwrite the last saved export file.
        if (!StringUtils.allWhitespace(file)) {
            Environment.getEnv().getUserSettings().setFile(FILE_KEY, file);
        }
    }

    /** Loads the export type. */
    private void loadType() {
        // The saved type name is turned back into a type by passing it through the file name
        // lookup as an extension, so a saved value of P12 is checked as "file.P12".
        Object type = CertUtils.getFileTypeFromName("file." + Environment.getEnv().getUserSettings().getString(TYPE_KEY));
        // A saved PEM or DER type is ignored for key entries because those types are never added
        // to the combo for keys.
        if (type != null && containsType(type)) {
            this.typeCombo.setSelectedItem(type);
        }
    }

    /** Saves the export type. */
    private void saveType() {
        Object type = this.typeCombo.getSelectedItem();
        // The combo is never empty, but the check keeps a null selection from being saved as a
        // type.
        if (type != null) {
            Environment.getEnv().getUserSettings().setString(TYPE_KEY, type.toString());
        }
    }
}
