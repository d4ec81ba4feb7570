/*
 * Builds a fixed tool bar of shortcut buttons whose actions call MainFrame: four buttons that
 * start new connections, a separator, a toggle for the favorites bar and a settings button. A
 * button is added only when IconHelper returns its icon, so a missing icon drops that button
 * without error.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class MainToolBar extends JToolBar {

    private MainFrame mainFrame;

    public MainToolBar(MainFrame frame) {

        mainFrame = frame;

        // Fixed in place; the user cannot drag the bar out of the frame.
        setFloatable(false);

        init();
    }

    /**
     * Must run after mainFrame is assigned, because the favorites toggle reads its initial state
     * from it during init.
     */
    private void init() {

        ImageIcon newserverIcon = IconHelper.getNewConnection();

        if (null!=newserverIcon) {
            JButton newserverButton = new JButton(newserverIcon);
            newserverButton.setToolTipText(I18NHelper.getUIString("maintoolbar_newserver_tooltip"));
            newserverButton.addActionListener(Event -> mainFrame.addServerDialog());

            this.add(newserverButton);
        }

        ImageIcon schemaRegistryIcon = IconHelper.getSubject();
        if (null!=schemaRegistryIcon) {

            JButton schemaRegistryButton = new JButton(schemaRegistryIcon);
            // This and the next two tooltips reuse the browser tree popup text keys.
            schemaRegistryButton.setToolTipText(I18NHelper.getUIString("browsertree_popup_addschemaregistry"));
            schemaRegistryButton.addActionListener(Event -> mainFrame.createRegistry());

            this.add(schemaRegistryButton);

        }

        ImageIcon kafkaConnectIcon = IconHelper.getConnector();
        if (null!=kafkaConnectIcon) {

            JButton kafkaConnectButton = new JButton(kafkaConnectIcon);
            kafkaConnectButton.setToolTipText(I18NHelper.getUIString("browsertree_popup_addkafkaconnect"));
            kafkaConnectButton.addActionListener(Event -> mainFrame.createKafkaConnect());

            this.add(kafkaConnectButton);

        }
        ImageIcon ksqlDBIcon = IconHelper.getKsqlDB();
        if (null!=ksqlDBIcon) {

            JButton ksqlDBButton = new JButton(ksqlDBIcon);
            ksqlDBButton.setToolTipText(I18NHelper.getUIString("browsertree_popup_addksqldb"));
            ksqlDBButton.addActionListener(Event -> mainFrame.createKsqlDB());

            this.add(ksqlDBButton);

        }

        // Always added, even when none of the connection buttons were.
        addSeparator();

        ImageIcon favoritesIcon = IconHelper.getBookmarksView();
        if (null!=favoritesIcon) {

            // Starts selected when the favorites bar is visible at build time.
            JToggleButton favoritesButton = new JToggleButton(favoritesIcon, mainFrame.isFavoritesBarVisible());
            favoritesButton.setToolTipText(I18NHelper.getUIString("favoritesbar_toggle_tooltip"));
            // Passes the toggle's new selected state, so each click shows or hides the bar to
            // match the button.
            favoritesButton.addActionListener(Event -> mainFrame.setFavoritesBarVisible(favoritesButton.isSelected()));

            this.add(favoritesButton);

        }

        ImageIcon settingsIcon = IconHelper.getSettings();
        if (null!=settingsIcon) {

            JButton settingsButton = new JButton(settingsIcon);
            settingsButton.setToolTipText(I18NHelper.getUIString("maintoolbar_settings_tooltip"));
            settingsButton.addActionListener(Event -> mainFrame.settings());

            this.add(settingsButton);

        }

    }
}
