/*
 * Combo box of UI languages identified by two-letter codes, for reading and writing the
 * "ui_language" setting by code.
 */
package com.talribex.ui.settings;

import com.talribex.common.I18NHelper;
import com.talribex.ui.common.SoloComboBox;

import java.util.Locale;

@SuppressWarnings("serial")
class LanguageComboBox extends SoloComboBox<LanguageOption>
{
	LanguageComboBox()
	{
		super();
		
		// Adds 17 languages in this fixed order, so the list is not sorted by name.
		addItem(createLanguageOption("bg"));
		addItem(createLanguageOption("de"));
		addItem(createLanguageOption("el"));
		addItem(createLanguageOption("en"));
		addItem(createLanguageOption("es"));
		addItem(createLanguageOption("fi"));
		addItem(createLanguageOption("fr"));
		addItem(createLanguageOption("it"));
		addItem(createLanguageOption("pl"));
		addItem(createLanguageOption("pt"));
		addItem(createLanguageOption("ro"));
		addItem(createLanguageOption("sv"));
		addItem(createLanguageOption("tr"));
		addItem(createLanguageOption("uk"));
		addItem(createLanguageOption("ja"));
		addItem(createLanguageOption("zh"));
		addItem(createLanguageOption("ko"));
	}
	
	/**
	 * Creates an option that displays a language description in the user's UI locale and in the language's
	 * locale
	 */
	private LanguageOption createLanguageOption(String code)
	{
		Locale languageLocale = new Locale(code);
		Locale uiLocale = I18NHelper.getUILocale();
		
		// Example: with an English UI locale, "de" shows as "German - Deutsch".
		String translated = languageLocale.getDisplayLanguage(uiLocale);
		String nativeLabel = languageLocale.getDisplayLanguage(languageLocale);
		
		return new LanguageOption(code, translated + " - " + nativeLabel);
	}
	
	void setSelectedCode(String code)
	{
		// An unknown or null code matches no option, so the current selection is kept.
		for (int i = 0; i < this.getItemCount(); i++)
		{
			LanguageOption option = this.getItemAt(i);
			
			if (option.code.equals(code))
			{
				this.setSelectedIndex(i);
				break;
			}
		}
	}
	
	String getSelectedCode()
	{
		LanguageOption selected = (LanguageOption)this.getSelectedItem();
		
		// Returns "en" when nothing is selected, so callers never get null.
		return (selected == null) ? "en" : selected.code;
	}
}
