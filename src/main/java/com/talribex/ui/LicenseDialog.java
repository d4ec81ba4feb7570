/*
 * Shows a modal license prompt with localized text rows, a clickable link opened in the default
 * browser, and three buttons whose left-to-right order is shuffled each time the dialog is built.
 * OK disposes the dialog, Close ends the whole JVM with System.exit(0), and Install runs
 * installLicenseInt. installLicenseInt lets the user pick a license file, installs it through
 * Environment and reports success. The dialog closes only when that install returns true, and the
 * window close box does nothing.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.LicenseInfo;
import com.talribex.ui.common.LicenseFileFilter;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseDialog extends JDialog {
    private static final Logger LOG = LoggerFactory.getLogger(LicenseDialog.class);

    private final JFrame parentFrame;

    /**
     * Construct a new LicenseDialog for the specified parent frame.
     *
     * @param parentFrame the parent frame
     */
    public LicenseDialog(JFrame parentFrame) {
        // The true argument makes the dialog modal, so showing it blocks the caller until it is
        // disposed or the application exits.
        super(parentFrame, I18NHelper.getUIString("licdialog_title"), true);
        this.parentFrame = parentFrame;
        init();
    }

    /**
     * Initialize the UI
     */
    protected void init() {
        // An exception while building is only logged, so the dialog can still be shown with
        // whatever controls were added before the failure.
        try {
            initControls();
            pack();
            // Calling setSize after pack replaces the packed size with a fixed 600 by 330.
            setSize(new Dimension(600, 330));
            setLocationRelativeTo(this.parentFrame);
            // Because closing the window does nothing, the user has to pick one of the three
            // buttons.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        } catch (Exception ex) {
            LOG.error("Error creating license dialog", ex);
        }
    }

    /**
     * Initialize the controls of the dialog.
     */
    protected void initControls() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(12, 2, 2, 2);
        // REMAINDER puts each component added with these constraints on its own row; the empty
        // labels act as vertical spacers, and the 12-pixel top inset separates the rows.
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        getContentPane().setLayout(new GridBagLayout());

        getContentPane().add(new JLabel(""), constraints);
        getContentPane().add(new JLabel(I18NHelper.getUIString("licdialog_row1"), SwingConstants.CENTER), constraints);
        getContentPane().add(new JLabel(""), constraints);
        getContentPane().add(new JLabel(I18NHelper.getUIString("licdialog_row2"), SwingConstants.CENTER), constraints);
        getContentPane().add(new JLabel(I18NHelper.getUIString("licdialog_row3"), SwingConstants.CENTER), constraints);

        getContentPane().add(new JLabel(""), constraints);

        final JLabel link = new JLabel(I18NHelper.getUIString("licdialog_link"), SwingConstants.CENTER);
        link.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Keeps the label's font family but sets plain style at 16 points.
        link.setFont(new Font(link.getFont().getName(), Font.PLAIN, 16));
        link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.browse(new URI("https://www.licensing.example/centralized.html"));
                } catch (Exception ex) {
                    // A failure to open the browser is only printed to standard error; the dialog
                    // stays open.
                    ex.printStackTrace();
                }
            }
        });
        getContentPane().add(link, constraints);

        getContentPane().add(new JLabel(""), constraints);
        getContentPane().add(new JLabel(I18NHelper.getUIString("licdialog_row4"), SwingConstants.CENTER), constraints);
        getContentPane().add(new JLabel(""), constraints);

        getContentPane().add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

        // Raising the vertical weight for the last component gives the button row the leftover
        // height.
        constraints.weighty = 1.0;
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        JButton okButton = new JButton(I18NHelper.getUIString("licdialog_okbutton"));
        JButton installButton = new JButton(I18NHelper.getUIString("licdialog_installbutton"));
        JButton closeButton = new JButton(I18NHelper.getUIString("licdialog_closebutton"));
        List<JButton> buttons = new ArrayList<>();
        buttons.add(okButton);
        buttons.add(closeButton);
        buttons.add(installButton);
        // Each listener is bound to its button object, not to a position, so the shuffled layout
        // order does not change what any button does.
        Collections.shuffle(buttons);
        for (int x = 0; x < buttons.size(); x++) {
            // Each button goes into column x of row 0, so the shuffled list order becomes the
            // left-to-right order.
            buttonPanel.add(
                buttons.get(x),
                new GridBagConstraints(x, 0, 1, 1, 0.01, 0.1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0)
            );
        }
        getContentPane().add(buttonPanel, constraints);

        okButton.addActionListener((ActionEvent evt) -> {
            dispose();
        });

        closeButton.addActionListener((ActionEvent evt) -> {
            // Terminates the application with status 0, not just this dialog.
            System.exit(0);
        });

        installButton.addActionListener((ActionEvent evt) -> {
            installLicense();
        });
    }

    /**
     * A cancelled chooser returns false and keeps the dialog open. Any exception is shown in an
     * error dialog, also leaving this dialog open for another try.
     */
    void installLicense() {
        try {
            boolean licenseInstalled = installLicenseInt(parentFrame);
            if (licenseInstalled) {
                dispose();
            }
        } catch (Exception e) {
            MessageDialog.showExceptionDialog(this, e,
                    "commonui_error");
        }

    }

    /**
     * Returns false when the user cancels the chooser and true after a successful install. Throws
     * with a message when the chosen file does not exist or the installed license is not valid.
     * Only files accepted by LicenseFileFilter can be picked, since the accept-all filter is
     * turned off.
     */
    static boolean installLicenseInt(Frame parentFrame) throws Exception {
        JFileChooser chooser = new JFileChooser();
        File file = null;

        chooser.addChoosableFileFilter(new LicenseFileFilter());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        // Any result other than APPROVE_OPTION, such as cancel or error, leaves file null and the
        // method returns false.
        switch (chooser.showDialog(parentFrame, I18NHelper.getUIString("commonui_openfile"))) {
            case JFileChooser.APPROVE_OPTION:
                file = chooser.getSelectedFile();
                break;
            default:
                break;
        }

        if (null != file) {
            // This user-directory license path is used only in the success message.
            String fileName = Environment.getLicenseFileUserDir();
            if (!file.exists()) {
                throw new Exception(
                        I18NHelper.getUIString("licdialog_nofile"));
            }

            LicenseInfo lic = Environment.getEnv().installLicense(file);
            if (!lic.isValid()) {
                // An invalid license is reported by throwing with its info type as the message,
                // which installLicense then shows in the error dialog.
                throw new Exception( lic.getLicenseInfoType().toString());
            } else {
                JOptionPane.showMessageDialog(
                    parentFrame,
                    I18NHelper.getUIString("licdialog_file_successfully_installed", fileName),
                    I18NHelper.getUIString("commonui_success"),
                    JOptionPane.INFORMATION_MESSAGE
                );
            }
            return true;
        }
        return false;
    }
}
