package com.talribex.ui.common;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class UIUtils {

	public static void setMonospaceFont(JComponent area) {
		setMonospaceFont(area, 11);
	}

	/**
	 * Font errors are only logged; the component keeps its current font.
	 */
	public static void setMonospaceFont(JComponent area, int size) {
		try {
			Font temp = new Font("Monospaced", Font.PLAIN, size);

			area.setFont(temp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pads icon buttons by 20 px in width and 4 px in height. For a 16x16 icon that gives 36x20.
	 * Buttons without an icon keep their own size.
	 */
	public static JButton setQueryPanelButton(JButton b) {
		Icon temp = b.getIcon();

		if (null != temp) {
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
		Font font = UIManager.getDefaults().getFont("TextField.font");

		if (font != null) {
			return font.getName();
		} else {
			return "Courier New";
		}
	}
	
	public static String getSASLError() {
		String ret = "";
		
		if (Environment.getEnv().isWindows()) {
			ret = I18NHelper.getUIString("uiutils_sasl_error_windows");
		} else if (Environment.getEnv().isMAC()) {
			// The mac message takes one parameter, passed here as "4".
			ret = I18NHelper.getUIString("uiutils_sasl_error_mac", "4");
		} else { 
			ret = I18NHelper.getUIString("uiutils_sasl_error_linux");
		}
		return ret;
	}
	
}
