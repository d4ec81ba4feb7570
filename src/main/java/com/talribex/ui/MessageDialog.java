/*
 * Static helpers that show Swing option-pane dialogs. Every title is looked up through I18NHelper
 * by key. The confirm and message variants also look up their message by key, while the error and
 * info variants take ready-made text. The shorter overloads of showConfirmDialog and
 * showMessageDialog pass null for the arguments they omit and end in the two-argument form. The
 * two copy variants share showDialogWithCopy, which puts caller-supplied text on the system
 * clipboard. configureOptionPaneButtonText writes UIManager defaults, so it only affects option
 * panes created after it has run.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class MessageDialog {

    /**
     * Sets the localized yes/no/ok/cancel button texts of option panes, falling back to English
     * when no translation is available.
     */
    public static void configureOptionPaneButtonText()
    {
        UIManager.put("OptionPane.yesButtonText", getUIStringOrDefault("commonui_yes", "Yes"));
        UIManager.put("OptionPane.noButtonText", getUIStringOrDefault("commonui_no", "No"));
        UIManager.put("OptionPane.okButtonText", getUIStringOrDefault("commonui_ok", "OK"));
        UIManager.put("OptionPane.cancelButtonText", getUIStringOrDefault("commonui_cancel", "Cancel"));
    }
    /**
     * Falls back when the lookup returns null, blank text, or the key itself; e.g. a lookup of
     * "commonui_yes" that yields "commonui_yes" gives "Yes".
     */
    private static String getUIStringOrDefault(String key, String fallback)
    {
        String value = I18NHelper.getUIString(key);
        return null==value || value.trim().isEmpty() || value.equals(key) ? fallback : value;
    }

    public static void showExceptionDialog(Component parent, Throwable ex, String uiTitleKey)
    {
    	String title = I18NHelper.getUIString(uiTitleKey);
    	String message = ex.getMessage();
    	// A null or blank exception message is replaced by the class name, so an exception without
    	// a message still shows something, e.g. "java.lang.IllegalStateException".
    	if (null==message || message.trim().length()<1) message = ex.getClass().getName();
    	JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorDialog(Component parent, String message, String uiTitleKey)
    {
    	String title = I18NHelper.getUIString(uiTitleKey);
    	JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error dialog with an "OK" and a "Copy to clipboard" button.
     *
     * @param parent   dialog's parent.
     * @param message  message to show.
     * @param uiTitleKey  key of the title UI text.
     * @param copyText  text to copy to the clipboard.
     */
    public static void showErrorDialogWithCopy(Component parent, String message, String uiTitleKey, String copyText)
    {
    	showDialogWithCopy(parent, message, uiTitleKey, copyText, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Same as the full overload, with both message arguments null.
     */
    public static int showConfirmDialog(Component parent, String uiMessageKey, String uiTitleKey, int options)
    {
        return showConfirmDialog(parent, uiMessageKey, uiTitleKey, options, null);
    }

    /**
     * Same as the full overload, with the second message argument null.
     */
    public static int showConfirmDialog(Component parent, String uiMessageKey, String uiTitleKey, int options,
                    Object messageArg1)
    {
        return showConfirmDialog(parent, uiMessageKey, uiTitleKey, options, messageArg1, null);
    }

    public static int showConfirmDialog(Component parent, String uiMessageKey, String uiTitleKey, int options,
                    Object messageArg1, Object messageArg2)
    {
        String title = I18NHelper.getUIString(uiTitleKey);
        String message = I18NHelper.getUIString(uiMessageKey, messageArg1, messageArg2);
        // options is a JOptionPane option-type constant such as YES_NO_OPTION. The result is the
        // chosen option constant, or CLOSED_OPTION when the window is closed.
        return JOptionPane.showConfirmDialog(parent, message, title, options);
    }

    public static void showMessageDialog(Component parent, String uiMessageKey, String uiTitleKey)
    {
        // Same as the full overload, with both message arguments null.
        showMessageDialog(parent, uiMessageKey, uiTitleKey, null);
    }

    public static void showMessageDialog(Component parent, String uiMessageKey, String uiTitleKey, Object messageArg1)
    {
        // Same as the full overload, with the second message argument null.
        showMessageDialog(parent, uiMessageKey, uiTitleKey, messageArg1, null);
    }

    public static void showMessageDialog(Component parent, String uiMessageKey, String uiTitleKey, Object messageArg1,
                    Object messageArg2)
    {
        String title = I18NHelper.getUIString(uiTitleKey);
        String message = I18NHelper.getUIString(uiMessageKey, messageArg1, messageArg2);
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInfoDialog(Component parent, String message, String uiTitleKey)
    {
    	String title = I18NHelper.getUIString(uiTitleKey);
    	JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows an information dialog with an "OK" and a "Copy to clipboard" button.
     *
     * @param parent   dialog's parent.
     * @param message  message to show.
     * @param uiTitleKey  key of the title UI text.
     * @param copyText  text to copy to the clipboard.
     */
    public static void showInfoDialogWithCopy(Component parent, String message, String uiTitleKey, String copyText)
    {
    	showDialogWithCopy(parent, message, uiTitleKey, copyText, JOptionPane.INFORMATION_MESSAGE);
    }

    private static void showDialogWithCopy(Component parent, String message, String uiTitleKey, String copyText, int messageType)
    {
    	String title = I18NHelper.getUIString(uiTitleKey);
    	// Button order matters: index 0 is OK and is also the default (initial value), and index 1
    	// is the copy button tested below.
    	Object[] buttons = new Object[]{I18NHelper.getUIString("commonui_ok"), I18NHelper.getUIString("commonui_copy_ip_address")};
        int result = JOptionPane.showOptionDialog(parent, message, title,
        		JOptionPane.DEFAULT_OPTION, messageType, null, buttons, buttons[0]);
        // showOptionDialog returns the index of the pressed button, or CLOSED_OPTION (-1) when the
        // dialog is dismissed, so only the second button copies. The null owner means no callback
        // fires when the clipboard contents are later replaced.
        if (result==1)
        {
        	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(copyText), null);
        }
    }
}
