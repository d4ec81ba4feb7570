/*
 * Resolves localized UI text, numbers and images for one process-wide locale. setUILanguage maps a
 * language code to a Locale kept in a static field, and every string lookup, number format and
 * exception message built afterwards reads that field, so the language should be set before text
 * is fetched. Strings come from bundles under resource/, with the umessages bundle behind the UI
 * shortcuts, and up to five positional parameters are substituted into the text found. Lookup
 * failures do not propagate: the key itself is returned instead.
 */
package com.talribex.common;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class I18NHelper
	{
	// Language codes

	public static final String LANG_EN = "en";
	public static final String LANG_DE = "de";
	public static final String LANG_ES = "es";
	public static final String LANG_FI = "fi";
	public static final String LANG_FR = "fr";
	public static final String LANG_IT = "it";
	public static final String LANG_PT = "pt";
	public static final String LANG_SV = "sv";
	public static final String LANG_EL = "el";
	public static final String LANG_TR = "tr";
	public static final String LANG_RO = "ro";
	public static final String LANG_PL = "pl";
	public static final String LANG_BG = "bg";
	public static final String LANG_UK = "uk";
	public static final String LANG_JA = "ja";
	public static final String LANG_ZH = "zh";
	public static final String LANG_KO = "ko";

	/**
	 * Shared by every lookup that takes no explicit locale; it stays English until setUILanguage
	 * is called.
	 */
	private static Locale myLocale = Locale.ENGLISH;
	/**
	 * Returning null stops ResourceBundle from trying the JVM default locale, so a missing
	 * translation goes to the base bundle. With UI language fi and a German default locale, the
	 * lookup tries resource/umessages_fi and then resource/umessages, never umessages_de.
	 */
	private static final ResourceBundle.Control NO_DEFAULT_LOCALE_FALLBACK = new ResourceBundle.Control()
		{
		@Override
		public Locale getFallbackLocale(String baseName, Locale locale)
			{
			return null;
			} 
		};

	public static void setUILanguage(String languageCode) 
		{
		try
			{
			// Any failure while converting resets the UI to English rather than keeping the
			// previous locale.
			myLocale = toLocale(languageCode);
			}
		catch(Exception ex)
			{
			ex.printStackTrace();
			myLocale = Locale.ENGLISH;
			}
		}

	private static Locale toLocale(String languageCode)
		{
		if(StringUtils.allWhitespace(languageCode))
			return Locale.ENGLISH;

		// Input is trimmed and lowercased, so " DE " selects German; only a bare language code
		// matches, so "pt_BR" becomes "pt_br" and falls through to English.
		String code = languageCode.trim().toLowerCase();

		switch(code)
			{
			case LANG_EN:
			case LANG_DE:
			case LANG_ES:
			case LANG_FI:
			case LANG_FR:
			case LANG_IT:
			case LANG_PT:
			case LANG_SV:
			case LANG_EL:
			case LANG_TR:
			case LANG_RO:
			case LANG_PL:
			case LANG_BG:
			case LANG_UK:
			case LANG_JA:
			case LANG_ZH:
			case LANG_KO:
				return new Locale(code);
			default:
			return Locale.ENGLISH;
			}
		}

	public static String getUIString(String key)
		{
		return getString("umessages", key);
		}

	public static String getUIString(String key, Object param1)
		{
		return getString("umessages", key, param1);
		}

	public static String getUIString(String key, Object param1, Object param2)
		{
		return getString("umessages", key, param1, param2);
		}

	public static String getUIString(String key, Object param1, Object param2, Object param3)
		{
		return getString("umessages", key, param1, param2, param3);
		}

	public static Locale getUILocale()
		{
		return(myLocale);
		}

	public static String formatLong(long number)
		{
		// Grouping follows the UI locale: 1234567 formats as 1,234,567 in English and 1.234.567 in
		// German.
		NumberFormat nf = NumberFormat.getInstance(myLocale);
		return(nf.format(number));
		}

	public static String getString(String bundleName, String key)
		{
		return getString(bundleName, key, myLocale, null, null, null, null, null);
		}

	public static String getString(String bundleName, String key, Object param1)
		{
		return getString(bundleName, key, myLocale, param1, null, null, null, null);
		}
	
	public static String getString(String bundleName, String key, Object param1, Object param2)
		{
		return getString(bundleName, key, myLocale, param1, param2, null, null, null);
		}
	
	public static String getString(String bundleName, String key, Object param1, Object param2, Object param3)
		{
		return getString(bundleName, key, myLocale, param1, param2, param3, null, null);
		}
	
	private static String getString(String bundleName, String key, Locale loc, Object param1, Object param2, Object param3, Object param4, Object param5)
		{
	   String ret = null;

	   try
	      {
	      ResourceBundle bundle = ResourceBundle.getBundle("resource/" + bundleName, loc, NO_DEFAULT_LOCALE_FALLBACK);
	      ret = bundle.getString(key);
	
	      // Parameters are substituted in order, and each one is tried only when all earlier ones
	      // are non-null; with param1 "x", param2 null and param3 "z", only {0} is replaced and
	      // {2} stays in the text.
	      if(null != param1)
	      	{
	      	ret = StringUtils.replaceFirst(ret, "{0}", param1.toString());
	
	      	if(null != param2)
	      		{
	      		ret = StringUtils.replaceFirst(ret, "{1}", param2.toString());
	
	      		if(null != param3)
	      			{
	      			ret = StringUtils.replaceFirst(ret, "{2}", param3.toString());
	
	      			if(null != param4)
	      				{
	      				ret = StringUtils.replaceFirst(ret, "{3}", param4.toString());
	
	      				if(null != param5)
	      					ret = StringUtils.replaceFirst(ret, "{4}", param5.toString());
						   }
					   }
				   }
			   }
	      }
	   catch(Exception ex)
	      {
	      ex.printStackTrace();
	      // A missing bundle or key, or a failure during substitution, yields the key itself, so
	      // callers still get displayable text.
	      ret = key;
	      }
	
		return(ret);
		}

	public static Exception createException(String key)
		{
		return(createException("umessages", key, null));
		}

	public static Exception createException(String bundleName, String key)
		{
		return(createException(bundleName, key, null));
		}

	public static Exception createException(String bundleName, String key, Object param1)
		{
		String msg = getString(bundleName, key, myLocale, param1, null, null, null, null);
		return(new Exception(msg));
		}

	public static Exception createException(String bundleName, String key, Object param1, Object param2)
		{
		String msg = getString(bundleName, key, myLocale, param1, param2, null, null, null);
		return(new Exception(msg));
		}

	public static ImageIcon getImage(String name)
		{
		try
			{
			// Images are looked up on the system class path under images/; if the lookup or the
			// icon creation throws, the trace is printed and null is returned.
			return(new ImageIcon(ClassLoader.getSystemResource("images/" + name)));
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}

		return(null);
		}
	}
