/*
 * Builds a modal dialog telling the user that a subscription has ended. It shows two localized
 * text rows between empty spacer rows, then a separator and an OK button. The constructor hands
 * the parent frame and modality to the JDialog superclass, keeps the frame for positioning and
 * then runs init. init builds the controls before packing, sizing and centering the window. The OK
 * button, the Escape key and the window close button all dispose the dialog.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Displays information about how to renew a license.
 */

public class LicenseDialogSubscriptionEnded extends JDialog {

    private final JFrame parentFrame;

    public LicenseDialogSubscriptionEnded( JFrame parentFrame) {
        super( parentFrame, I18NHelper.getUIString( "licdialog_subscriptionended_title"), true);
        this.parentFrame = parentFrame;
        init();
    }

    private void init() {
        initControls();
        // The final true makes the binding fire on key release. WHEN_IN_FOCUSED_WINDOW lets Escape
        // close the dialog whichever child component has focus.
        getRootPane().registerKeyboardAction( evt -> dispose(),
            KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, true),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        // pack lays out the components first, and the fixed 520x180 size then replaces the packed
        // size.
        pack();
        setSize( new Dimension( 520, 180));
        // Centering runs after the final size is set, so the dialog is centered over the parent at
        // its real dimensions.
        setLocationRelativeTo( parentFrame);
        setDefaultCloseOperation(  javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void initControls() {
        GridBagConstraints c = new GridBagConstraints();
        // With REMAINDER as gridwidth, each added component fills a whole row by itself. The small
        // weighty of 0.01 keeps the text rows compact, and the 12-pixel top inset spaces them
        // apart.
        c.weightx = 1;
        c.weighty = 0.01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets( 12, 2, 2, 2);
        c.gridwidth = GridBagConstraints.REMAINDER;

        getContentPane().setLayout( new GridBagLayout());

        // An empty label adds a blank spacer row above the text.
        JLabel lbl = new JLabel( "");
        getContentPane().add( lbl, c);

        lbl = new JLabel( I18NHelper.getUIString( "licdialog_subscriptionended_row1"), JLabel.CENTER);
        getContentPane().add( lbl, c);

        String text = I18NHelper.getUIString( "licdialog_subscriptionended_row2");
        // Only where the localized text contains the site address is it wrapped in bold tags;
        // otherwise the text is unchanged.
        text = text.replace( "www.talribex.com", "<b>www.talribex.com</b>");
        // The html wrapper makes the label render the bold markup.
        lbl = new JLabel( "<html>" + text + "</html>", JLabel.CENTER);
        getContentPane().add( lbl, c);

        lbl = new JLabel( "");
        getContentPane().add( lbl, c);

        JSeparator separator = new JSeparator( SwingConstants.HORIZONTAL);
        getContentPane().add( separator, c);

        // Only the button row gets weighty 1.0, so it takes nearly all the extra vertical space
        // compared with the 0.01 rows above it.
        c.weighty = 1.0;
        JPanel p = new JPanel( new GridBagLayout());
        JButton okButton = new JButton( I18NHelper.getUIString( "commonui_ok"));
        okButton.addActionListener( evt -> dispose());
        // The inner GridBag panel with fill NONE and CENTER anchor keeps the OK button at its
        // preferred size, centered in its row.
        p.add( okButton,
            new GridBagConstraints(0,0,1,1,0.01,0.1,GridBagConstraints.CENTER,GridBagConstraints.NONE,
                new Insets( 2, 2, 2, 2),0,0));
        getContentPane().add( p, c);
    }

}
