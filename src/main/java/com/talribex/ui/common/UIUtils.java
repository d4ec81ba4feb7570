/*
 * Static Swing helpers: adding a labeled read-only field to a grid row, setting monospace fonts,
 * sizing buttons to their icons, finding the default font name, and picking the SASL error text
 * for the current operating system.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class UIUtils {

	/**
	 * Adds a label and a read-only field that fills the rest of the grid row; returns the field.
	 */
	public static JTextField addReadOnlyField(JPanel panel, GridBagConstraints g, String labelKey) {
		// The caller's constraints are changed, and gridwidth is left at REMAINDER when this
		// returns.
		g.gridwidth = 1;
		panel.add(new JLabel(I18NHelper.getUIString(labelKey)), g);
		JTextField field = new JTextField();
		field.setEditable(false);
		g.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(field, g);
		return field;
	}

	public static void setMonospaceFont(JComponent area) {
		setMonospaceFont(area, 11);
	}

	public static void setMonospaceFont(JComponent area, int size) {
		// A failure is only logged, and the component keeps its current font.
		try {
			Font temp = new Font("Monospaced", Font.PLAIN, size);

			area.setFont(temp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static JButton setQueryPanelButton(JButton b) {
		Icon temp = b.getIcon();

		if (null != temp) {
			// A 16x16 icon gives a 36x20 button; a button with no icon keeps its size. The
			// toggle-button overload below does the same.
			b.setPreferredSize(new Dimension(temp.getIconWidth() + 20, temp.getIconHeight() + 4));
		}
		return b;
	}

	public static JToggleButton setQueryPanelButton(JToggleButton b) {
		Icon temp = b.getIcon();

		if (null != temp) {
			b.setPreferredSize(new Dimension(temp.getIconWidth() + 20, temp.getIconHeight() + 4));
		}
		return b;
	}

	public static String getDefaultFont() {
		// Falls back to "Courier New" when the look and feel defines no TextField.font.
		Font font = UIManager.getDefaults().getFont("TextField.font");

		if (font != null) {
			return font.getName();
		} else {
			return "Courier New";
		}
	}
	
	public static String getSASLError() {
		String ret = "";
		
		// Windows is checked first, then Mac; any other system gets the Linux text.
		if (Environment.getEnv().isWindows()) {
			ret = I18NHelper.getUIString("uiutils_sasl_error_windows");
		} else if (Environment.getEnv().isMAC()) {
			ret = I18NHelper.getUIString("uiutils_sasl_error_mac", "4");
		} else { 
			ret = I18NHelper.getUIString("uiutils_sasl_error_linux");
		}
		return ret;
	}
	
}
