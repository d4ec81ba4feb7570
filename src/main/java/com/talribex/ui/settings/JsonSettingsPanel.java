/*
 * Adds an HTML-escape option to the JSON syntax settings. The parent class receives the keys for
 * line numbers, folding and token colours. This class loads its own check box from
 * "html_escape_json" and saves it after the parent's values.
 */
package com.talribex.ui.settings;

import com.talribex.common.I18NHelper;

import javax.swing.JCheckBox;

class JsonSettingsPanel extends SyntaxSettingsPanel 
{
	// ------------------- PRIVATE ---------------------
	
	private JCheckBox htmlEscapeCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_html_espace_json"));
		
	JsonSettingsPanel()
	{
		super("json_line_numbers", "json_code_folding", "json_color_string", 
			"json_color_field_name", "json_color_integer", "json_color_boolean", 
			"json_color_keyword", "json_color_comment", "json_color_data_type", 
			"json_color_bracket");
		
		this.htmlEscapeCheck.setSelected(this.settings.getBooleanSetting("html_escape_json"));
		
		// Placed in the parent's display options next to the other display check boxes.
		addDisplayCheck(this.htmlEscapeCheck);
	}
	
	@Override
	public void save() throws Exception
	{
		// Saves the inherited syntax settings first, then this panel's own option.
		super.save();
		
		settings.getSetting("html_escape_json").setNewValue(this.htmlEscapeCheck.isSelected());
	}
}
