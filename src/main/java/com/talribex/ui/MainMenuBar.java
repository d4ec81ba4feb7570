/*
 * Builds the application menu bar of File, Edit, Tools and Help menus, taking each caption and
 * mnemonic from I18NHelper and sending each action to the owning MainFrame. A mnemonic is the
 * first character of its localized string, so each mnemonic key needs a non-empty value. On macOS
 * the Exit, Settings and About items are left out, and with About the whole Help menu. The cut,
 * copy and paste items are kept in fields so they can be enabled or disabled later through
 * setEditMenu.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MainMenuBar extends JMenuBar {

    /** Instance of the main frame with which this menu is associated */
    private MainFrame mainFrame;

    // Declare MenuItems for the File menu
    private JMenuItem menuFileExit = new JMenuItem();

    // Declare MenuItems for Edit cut/copy/paste activation/deactivation
    private JMenuItem menuEditCopy = new JMenuItem();
    private JMenuItem menuEditCut = new JMenuItem();
    private JMenuItem menuEditPaste = new JMenuItem();

    /**
     * Everything is built once here; menus join the bar in the order File, Edit, Tools, Help, and
     * items appear in the order of the add calls, not the order they are configured.
     */
    public MainMenuBar(MainFrame mainFrameArg) {

        // Read once for the platform checks that decide which items are added.
        Environment env = Environment.getEnv();
        mainFrame = mainFrameArg;

        // ===========================================
        // File
        // ===========================================
        // Declare MenuItems
        JMenu menuFile = new JMenu();
        JMenuItem menuFileNewConnection = new JMenuItem();

        // Set captions for these Menu items
        menuFile.setText(I18NHelper.getUIString("mainmenu_file"));

        // Set shortcut keys
        menuFile.setMnemonic(I18NHelper.getUIString("mainmenu_file_mnemonic").charAt(0));

        menuFileNewConnection.setText(I18NHelper.getUIString("mainmenu_new_connection"));
        menuFileNewConnection.setMnemonic(I18NHelper.getUIString("mainmenu_new_connection_mnemonic").charAt(0));
        // Each File item delegates to MainFrame; the menu keeps no connection state itself.
        menuFileNewConnection.addActionListener(Ex -> mainFrame.addServerDialog());

        JMenuItem menuFileNewSchemaRegistryConnection = new JMenuItem();
        menuFileNewSchemaRegistryConnection.setText(I18NHelper.getUIString("mainmenu_new_schema_registry_connection"));
        menuFileNewSchemaRegistryConnection.setMnemonic(I18NHelper.getUIString("mainmenu_new_schema_registry_connection_mnemonic").charAt(0));
        // The next items follow the same pattern, each calling its own create method on MainFrame.
        menuFileNewSchemaRegistryConnection.addActionListener(Ex -> mainFrame.createRegistry());

        JMenuItem menuFileNewKafkaConnectConnection = new JMenuItem();
        menuFileNewKafkaConnectConnection.setText(I18NHelper.getUIString("mainmenu_new_kafka_connect_connection"));
        menuFileNewKafkaConnectConnection.setMnemonic(I18NHelper.getUIString("mainmenu_new_kafka_connect_connection_mnemonic").charAt(0));
        menuFileNewKafkaConnectConnection.addActionListener(Ex -> mainFrame.createKafkaConnect());

        JMenuItem menuFileNewKsqlDBConnection = new JMenuItem();
        menuFileNewKsqlDBConnection.setText(I18NHelper.getUIString("mainmenu_new_ksqldb_connection"));
        menuFileNewKsqlDBConnection.setMnemonic(I18NHelper.getUIString("mainmenu_new_ksqldb_connection_mnemonic").charAt(0));
        menuFileNewKsqlDBConnection.addActionListener(Ex -> mainFrame.createKsqlDB());

        menuFileExit.setText(I18NHelper.getUIString("mainmenu_file_exit"));
        menuFileExit.setMnemonic(I18NHelper.getUIString("mainmenu_file_exit_mnemonic").charAt(0));
        // Exit leaves with status 0 only when MainFrame.wantToExit agrees; otherwise the click
        // does nothing.
        menuFileExit.addActionListener(Ex -> {
            if (mainFrame.wantToExit()) {
                System.exit(0);
            }
        });

        menuFile.add(menuFileNewConnection);
        menuFile.add(menuFileNewSchemaRegistryConnection);
        menuFile.add(menuFileNewKafkaConnectConnection);
        menuFile.add(menuFileNewKsqlDBConnection);

        // Add Exit only if not on a Mac
        if (!env.isMAC()) {
            // On macOS the system application menu supplies Quit, handled by the DesktopHandler
            // that MainApp registers.
            menuFile.addSeparator();
            menuFile.add(menuFileExit);
        }

        this.add(menuFile);

        // ===========================================
        // Edit
        // ===========================================
        JMenu menuEdit = new JMenu();

        // Set captions for these Menu items
        menuEdit.setText(I18NHelper.getUIString("mainmenu_edit"));

        // Set shortcut keys
        menuEdit.setMnemonic(I18NHelper.getUIString("mainmenu_edit_mnemonic").charAt(0));

        menuEditCopy.setText(I18NHelper.getUIString("mainmenu_edit_copy"));
        menuEditCopy.setMnemonic(I18NHelper.getUIString("mainmenu_edit_copy_mnemonic").charAt(0));
        menuEditCopy.addActionListener(Ex -> mainFrame.copy());
        // Accelerators use the platform menu shortcut modifier, Ctrl on Windows and Linux and
        // Command on macOS, so C, X and V match the usual clipboard keys.
        menuEditCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        menuEditCut.setText(I18NHelper.getUIString("mainmenu_edit_cut"));
        menuEditCut.setMnemonic(I18NHelper.getUIString("mainmenu_edit_cut_mnemonic").charAt(0));
        menuEditCut.addActionListener(Ex -> mainFrame.cut());
        menuEditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        menuEditPaste.setText(I18NHelper.getUIString("mainmenu_edit_paste"));
        menuEditPaste.setMnemonic(I18NHelper.getUIString("mainmenu_edit_paste_mnemonic").charAt(0));
        menuEditPaste.addActionListener(Ex -> mainFrame.paste());
        menuEditPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        // Cut, copy and paste are listed in that order although copy is configured first.
        menuEdit.add(menuEditCut);
        menuEdit.add(menuEditCopy);
        menuEdit.add(menuEditPaste);

        this.add(menuEdit);

        // ===========================================
        // Tools
        // ===========================================
        JMenu menuTools = new JMenu();
        // Tools items are locals because nothing outside the constructor changes them after
        // creation.
        JMenuItem menuToolsImport = new JMenuItem();
        JMenuItem menuToolsExport = new JMenuItem();
        JMenuItem menuToolsFind = new JMenuItem();
        JMenuItem menuToolsGenerateData = new JMenuItem();
        JMenuItem menuToolsScriptGenerators = new JMenuItem();
        JMenuItem menuToolsCompareClusters = new JMenuItem();
        JMenuItem menuZookeeperBrowser = new JMenuItem();
        JMenuItem menuToolsSettings = new JMenuItem();

        // Set captions for these Menu items
        menuTools.setText(I18NHelper.getUIString("mainmenu_tools"));

        // Set shortcut keys
        menuTools.setMnemonic(I18NHelper.getUIString("mainmenu_tools_mnemonic").charAt(0));

        menuToolsImport.setText(I18NHelper.getUIString("mainmenu_tools_importdata"));
        menuToolsImport.setMnemonic(I18NHelper.getUIString("mainmenu_tools_importdata_mnemonic").charAt(0));
        menuToolsImport.addActionListener(Ex -> mainFrame.importData());

        menuToolsExport.setText(I18NHelper.getUIString("mainmenu_tools_exportdata"));
        menuToolsExport.setMnemonic(I18NHelper.getUIString("mainmenu_tools_exportdata_mnemonic").charAt(0));
        // Each Tools action is a direct call on MainFrame, so adding a tool takes a MainFrame
        // method, two I18N keys and an add call below.
        menuToolsExport.addActionListener(Ex -> mainFrame.export());

        menuToolsFind.setText(I18NHelper.getUIString("mainmenu_tools_findmessages"));
        menuToolsFind.setMnemonic(I18NHelper.getUIString("mainmenu_tools_findmessages_mnemonic").charAt(0));
        menuToolsFind.addActionListener(Ex -> mainFrame.find());

        menuToolsGenerateData.setText(I18NHelper.getUIString("mainmenu_tools_generatedata"));
        menuToolsGenerateData.setMnemonic(I18NHelper.getUIString("mainmenu_tools_generatedata_mnemonic").charAt(0));
        menuToolsGenerateData.addActionListener(Ex -> mainFrame.generateData());

        menuToolsScriptGenerators.setText(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
        menuToolsScriptGenerators.setMnemonic(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts_mnemonic").charAt(0));
        menuToolsScriptGenerators.addActionListener(Ex -> mainFrame.generateScriptGenerators());

        menuToolsCompareClusters.setText(I18NHelper.getUIString("mainmenu_tools_compare_clusters"));
        menuToolsCompareClusters.setMnemonic(I18NHelper.getUIString("mainmenu_tools_compare_clusters_mnemonic").charAt(0));
        menuToolsCompareClusters.addActionListener(Ex -> mainFrame.compareClusters());

        menuZookeeperBrowser.setText(I18NHelper.getUIString("mainmenu_tools_zookeeper_browser"));
        menuZookeeperBrowser.setMnemonic(I18NHelper.getUIString("mainmenu_tools_zookeeper_browser_mnemonic").charAt(0));
        menuZookeeperBrowser.addActionListener(Ex -> mainFrame.zookeeperBrowser());

        // Settings is configured on every platform but attached only outside macOS.
        menuToolsSettings.setText(I18NHelper.getUIString("mainmenu_tools_settings"));
        menuToolsSettings.setMnemonic(I18NHelper.getUIString("mainmenu_tools_settings_mnemonic").charAt(0));
        menuToolsSettings.addActionListener(Ex -> mainFrame.settings());

        menuTools.add(menuToolsImport);
        menuTools.add(menuToolsExport);
        menuTools.add(menuToolsFind);
        menuTools.add(menuToolsGenerateData);
        menuTools.add(menuToolsScriptGenerators);
        menuTools.add(menuToolsCompareClusters);
        menuTools.add(menuZookeeperBrowser);

        // Add settings only if not on a Mac
        if (!env.isMAC()) {
            // On macOS settings are not reachable from this menu; MainApp registers a preferences
            // handler for the system menu instead.
            menuTools.addSeparator();
            menuTools.add(menuToolsSettings);
        }

        this.add(menuTools);

        // ===========================================
        // Help
        // ===========================================
        JMenu menuHelp = new JMenu();
        JMenuItem menuHelpAbout = new JMenuItem();

        // Set captions for these Menu items
        menuHelp.setText(I18NHelper.getUIString("mainmenu_help"));

        // Set shortcut keys
        menuHelp.setMnemonic(I18NHelper.getUIString("mainmenu_help_mnemonic").charAt(0));

        menuHelpAbout.setText(I18NHelper.getUIString("mainmenu_help_about"));
        menuHelpAbout.setMnemonic(I18NHelper.getUIString("mainmenu_help_about_mnemonic").charAt(0));
        // About is configured on every platform but attached only outside macOS.
        menuHelpAbout.addActionListener(Ex -> mainFrame.about());

        // Add about only if not on a Mac
        if (!env.isMAC()) {
            // The Help menu holds About alone, so on macOS the bar has no Help menu at all.
            menuHelp.add(menuHelpAbout);
            this.add(menuHelp);
        }
    }

    /**
     * Sets each Edit item's enabled state from its own flag; callers pass all three at once, e.g.
     * false, true, false leaves only Copy usable.
     */
    public void setEditMenu(boolean cut, boolean copy, boolean paste) {
        menuEditCut.setEnabled(cut);
        menuEditCopy.setEnabled(copy);
        menuEditPaste.setEnabled(paste);
    }

}
