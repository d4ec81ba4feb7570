/*
 * Keeps the application's user preferences as typed Setting objects in one map keyed by string.
 * The constructor fills the map with defaults through init(). fromXML then overwrites matching
 * keys from a saved XML document, and toXml writes the map back out in sorted key order. Window
 * geometry and split-pane divider positions are stored as comma-separated or plain number strings
 * under prefixed keys, so any dialog or pane name can be saved without declaring a key for it. The
 * root element also carries an "encoding" attribute derived from the install date, which fromXML
 * checks to set the evaluation-expired flag.
 */
package com.talribex.common;

import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.ExportType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JSplitPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

	/**
	 * All state lives in the settings map plus the install-date fields. The string values of the
	 * KEY_ constants become the "name" attribute in the saved XML. Changing one of those strings
	 * leaves a saved entry under the old name, and the new key silently falls back to its init()
	 * default.
	 */
	public class UserSettings  {
		/**
		 * Only getString and getFile log through this logger; the other methods that catch
		 * exceptions print the stack trace instead.
		 */
		private static Logger LOG = LoggerFactory.getLogger(UserSettings.class);
		
		/**
		 * Separates the red, green and blue parts of a color string such as "6,125,23". It is also
		 * the separator for the four numbers of a saved dialog geometry.
		 */
		final static String COLOR_DELIM = ",";
		
		 
		
		/**
		 * Dialog geometry is stored under this prefix plus the caller's name, so loadDialog(d,
		 * "export", ...) and saveDialog("export", d) share the key "dialogsize_export".
		 */
		public static final String KEY_DIALOGSIZE_PREFIX = "dialogsize_";
		
		/**
		 * Divider positions use this prefix plus the caller's name, for example "sliderpos_main"
		 * for the name "main".
		 */
		public static final String KEY_DIVIDERPOS_PREFIX = "sliderpos_";
		  
		
		
		/**
		 * init stores the two row limits as Integer values 100 and 50 with data type 1, so they
		 * are read with getIntSetting; getLongSetting would fail the cast.
		 */
		public static final String KEY_BROWSERWINDOWS_MAXROWS = "browserwindow_maxrows";
		public static final String KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION = "browserwindow_maxrows_per_partition";
		public static final String KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL = "browserwindow_hide_detail_panel";


		/**
		 * Both timeouts default to the Integer 10000 with data type 1.
		 */
		public static final String KEY_ZOOKEEPER_TIMEOUT = "zookeeper_timeout";
		public static final String KEY_BROKER_READ_TIMEOUT = "broker_read_timeout"; 
		public static final String KEY_CONFIRM_EXIT = "confirm_exit";
		/**
		 * Unlike the other keys, this key string uses dots; it is stored exactly as written. Its
		 * default of 1048576 is 1024 * 1024.
		 */
		public static final String KEY_MAX_MESSAGE_BYTES = "max.messages.bytes";
		public static final String KEY_MSG_SHOW_TIMESTAMP_MS = "show_timestamp_millis";  
		/**
		 * Defaults to VALUE_SYSTEM_DEFAULT rather than a zone name, so readers must handle that
		 * marker string.
		 */
		public static final String KEY_MSG_TIMESTAMP_TIMEZONE = "message_timestamp_timezone";

		/**
		 * The two font keys are the only entries that init creates with the dynamic flag false;
		 * every other default passes true.
		 */
		public static final String KEY_FONT_USE_DEFAULT = "font_use_default";
		public static final String KEY_HTML_ESCAPE_JSON = "html_escape_json";
		public static final String KEY_FONT_SIZE = "font_size";

  
		public static final String KEY_SHOW_INACTIVE_IN_BROWSER = "show_inactive_in_browser";  		
  
		public static final String KEY_SHOW_FAVORITES_BAR = "show_favorites_bar"; 
  
		public static final String KEY_CONFIG_FRIENDLY_VIEW = "config_friendly_view";
		public static final String KEY_LOG_LEVEL = "log_level";
	
		/**
		 * Whatever language is loaded, fromXML resets this value to "en" when
		 * Environment.getEnv().paidFeaturesAvailable() returns false.
		 */
		public static final String KEY_UI_LANGUAGE = "ui_language";
		
		/**
		 * Both topic defaults start as the string "byte_array".
		 */
		public static final String KEY_TOPIC_DEF_KEY_TYPE = "key_type";
		public static final String KEY_TOPIC_DEF_MESSAGE_TYPE = "message_type";
  
  
		/**
		 * The two case settings hold VALUE_HEX_UPPERCASE or VALUE_HEX_LOWERCASE as plain strings,
		 * and both default to uppercase.
		 */
		public static final String KEY_HEX_GRID_CASE            = "hex_grid_case";
		public static final String KEY_HEX_GRID_SHOW_SPACES     = "hex_grid_show_spaces";
		public static final String KEY_HEX_DETAILS_CASE         = "hex_details_case";
		public static final String KEY_HEX_DETAILS_SHOW_SPACES  = "hex_details_show_spaces";
		public static final String KEY_HEX_DETAILS_SHOW_OFFSET_COLUMN = "hex_details_show_offset_column";
		public static final String KEY_HEX_DETAILS_SYNC_VERTICAL_SCROLLING = "hex_details_sync_vertical_scrolling";
  
		/**
		 * Header display defaults are false for the grid column, "=" between a header name and its
		 * value, and ";" between headers, all stored as strings except the flag.
		 */
		public static final String KEY_SHOW_HEADERS_IN_GRID            = "show_headers_in_grid";
		public static final String KEY_HEADER_NAME_VALUE_SEPARATOR     ="header_name_value_separator";
		public static final String KEY_HEADER_SEPARATOR                = "header_separator";
		
		/**
		 * The X-axis defaults are strings; the field format default is a date pattern with
		 * milliseconds and a literal T.
		 */
		public static final String KEY_VISUALIZATION_DEF_X_DATA_SOURCE     = "visualization_default_x_data_source";
		public static final String KEY_VISUALIZATION_DEF_X_DATA_SOURCE_FORMAT   = "visualization_default_x_data_source_format";
		public static final String KEY_VISUALIZATION_DEF_X_FIELD           = "visualization_default_x_field";

		public static final String KEY_VISUALIZATION_DEF_X_FIELD_DATA_TYPE = "visualization_default_x_field_data_type";
		public static final String KEY_VISUALIZATION_DEF_X_FIELD_FORMAT    = "visualization_default_x_field_format";
		public static final String KEY_VISUALIZATION_DEF_X_HEADER_NAME     = "visualization_default_x_header_name";

		
		public static final String KEY_VISUALIZATION_DEF_Y_DATA_SOURCE     = "visualization_default_y_data_source";
		public static final String KEY_VISUALIZATION_DEF_Y_DATA_SOURCE_FORMAT   = "visualization_default_y_data_source_format";
		public static final String KEY_VISUALIZATION_DEF_Y_FIELD           = "visualization_default_y_field";
		public static final String KEY_VISUALIZATION_DEF_Y_HEADER_NAME         = "visualization_default_y_header_name";
		
		
		public static final String KEY_VISUALIZATION_DEF_SERIES_TYPE       = "visualization_default_series_type";
		public static final String KEY_VISUALIZATION_DEF_SERIES_DATA_SOURCE_FORMAT   = "visualization_default_series_data_source_format";
		public static final String KEY_VISUALIZATION_DEF_SERIES_FIELD      = "visualization_default_series_field";
		public static final String KEY_VISUALIZATION_DEF_SERIES_HEADER_NAME = "visualization_default_series_header_name";
		
		/**
		 * Sample interval defaults to 1 and the bucket size to 60, both stored as Integer, while
		 * the aggregation mode is the string "RAW".
		 */
		public static final String KEY_VISUALIZATION_DEF_SAMPLE_INTERVAL   = "visualization_default_sample_interval";
		public static final String KEY_VISUALIZATION_DEF_AGGREGATION_MODE = "visualization_default_aggregation_mode";
		public static final String KEY_VISUALIZATION_DEF_AGGREGATION_BUCKET_SECONDS = "visualization_default_aggregation_bucket_seconds";
		
		public static final String KEY_VISUALIZATION_DEF_SHOW_VERTICAL_LINES   = "visualization_default_show_vertical_lines";
		public static final String KEY_VISUALIZATION_DEF_SHOW_HORIZONTAL_LINES = "visualization_default_show_horizontal_lines";
		/**
		 * This color is stored as an int from Color.getRGB() with data type 1, not as a type 6
		 * color. Color.lightGray therefore saves as "-4144960" (0xFFC0C0C0 with the alpha byte
		 * set), so it must be read with getIntSetting and rebuilt with new Color(int).
		 */
		public static final String KEY_VISUALIZATION_DEF_BACKGROUND_COLOR      = "visualization_default_background_color";
 
		public static final String KEY_VISUALIZATION_DEF_TIMESTAMP_FORMAT        = "visualization_default_timestamp_format";
		public static final String KEY_VISUALIZATION_DEF_TODAY_TIMESTAMP_FORMAT   = "visualization_default_today_timestamp_format";

		/**
		 * Defaults to an empty string, so readers must treat "" as no saved series colors.
		 */
		public static final String KEY_VISUALIZATION_DEF_SERIES_COLORS = "visualization_default_series_colors";
		
		/**
		 * The error limits default to the Integers 1000, 1 and 100 in that order of declaration.
		 */
		public static final String KEY_VISUALIZATION_DEF_STOP_LOADING_AFTER_ERRORS = "visualization_default_stop_loading_after_errors";
		public static final String KEY_VISUALIZATION_DEF_SHOW_ERROR_DIALOG_AFTER_ERRORS = "visualization_default_show_error_dialog_after_errors";
		public static final String KEY_VISUALIZATION_DEF_ERROR_DIALOG_LIMIT = "visualization_default_error_dialog_limit";
		
		public static final String KEY_VISUALIZATION_EXPORT_DIR  = "visualization_export_dir";
		
		/**
		 * Each schema key pairs with a DEFAULT_SCHEMA_ constant below. The two flags are stored as
		 * type 5 booleans and the colors as type 6, which toXml writes as "r,g,b".
		 */
		public static final String KEY_SCHEMA_LINE_NUMBERS= "schema_line_numbers";
		public static final String KEY_SCHEMA_CODE_FOLDING= "schema_code_folding";
		public static final String KEY_SCHEMA_COLOR_STRING= "schema_color_string";
		public static final String KEY_SCHEMA_COLOR_FIELD_NAME= "schema_color_field_name";
		public static final String KEY_SCHEMA_COLOR_INTEGER= "schema_color_integer";
		public static final String KEY_SCHEMA_COLOR_BOOLEAN= "schema_color_boolean";
		public static final String KEY_SCHEMA_COLOR_KEYWORD= "schema_color_keyword";
		public static final String KEY_SCHEMA_COLOR_COMMENT= "schema_color_comment";
		public static final String KEY_SCHEMA_COLOR_DATA_TYPE = "schema_color_data_type";
		public static final String KEY_SCHEMA_COLOR_BRACKET = "schema_color_bracket";
		

		/**
		 * The JSON keys mirror the schema keys one for one and take their defaults from the
		 * DEFAULT_JSON_ constants.
		 */
		public static final String KEY_JSON_LINE_NUMBERS= "json_line_numbers";
		public static final String KEY_JSON_CODE_FOLDING= "json_code_folding";
		public static final String KEY_JSON_COLOR_STRING= "json_color_string";
		public static final String KEY_JSON_COLOR_FIELD_NAME= "json_color_field_name";
		public static final String KEY_JSON_COLOR_INTEGER= "json_color_integer";
		public static final String KEY_JSON_COLOR_BOOLEAN= "json_color_boolean";
		public static final String KEY_JSON_COLOR_KEYWORD= "json_color_keyword";
		public static final String KEY_JSON_COLOR_COMMENT= "json_color_comment";
		public static final String KEY_JSON_COLOR_DATA_TYPE = "json_color_data_type";
		public static final String KEY_JSON_COLOR_BRACKET = "json_color_bracket";
		

		/**
		 * The XML keys mirror the schema keys one for one and take their defaults from the
		 * DEFAULT_XML_ constants.
		 */
		public static final String KEY_XML_LINE_NUMBERS= "xml_line_numbers";
		public static final String KEY_XML_CODE_FOLDING= "xml_code_folding";
		public static final String KEY_XML_COLOR_STRING= "xml_color_string";
		public static final String KEY_XML_COLOR_FIELD_NAME= "xml_color_field_name";
		public static final String KEY_XML_COLOR_INTEGER= "xml_color_integer";
		public static final String KEY_XML_COLOR_BOOLEAN= "xml_color_boolean";
		public static final String KEY_XML_COLOR_KEYWORD= "xml_color_keyword";
		public static final String KEY_XML_COLOR_COMMENT= "xml_color_comment";
		public static final String KEY_XML_COLOR_DATA_TYPE = "xml_color_data_type";
		public static final String KEY_XML_COLOR_BRACKET = "xml_color_bracket";
		
		/**
		 * These booleans seed the line-number and code-folding settings, which are stored as type
		 * 5 Boolean values.
		 */
		public static final boolean DEFAULT_SCHEMA_LINE_NUMBERS=true;
		public static final boolean DEFAULT_SCHEMA_CODE_FOLDING=true;
		/**
		 * Components are given in hex; for example, 0x06,0x7d,0x17 is written by getColorStr as
		 * "6,125,23".
		 */
		public static final Color DEFAULT_SCHEMA_COLOR_STRING = new Color(0x06,0x7d,0x17);
		public static final Color DEFAULT_SCHEMA_COLOR_FIELD_NAME = new Color(0x87,0x10,0x94);
		public static final Color DEFAULT_SCHEMA_COLOR_INTEGER = new Color(0x17,0x50,0xeb);
		public static final Color DEFAULT_SCHEMA_COLOR_BOOLEAN = new Color(0x00,0x33,0xB3);
		public static final Color DEFAULT_SCHEMA_COLOR_KEYWORD = new Color(0x00,0x33,0xB3);
		public static final Color DEFAULT_SCHEMA_COLOR_COMMENT = new Color(0x8C,0x8C,0x8C);
		public static final Color DEFAULT_SCHEMA_COLOR_DATA_TYPE = new Color(0x33,0x6E,0xCC);
		public static final Color DEFAULT_SCHEMA_COLOR_BRACKET = new Color(0x08,0x08,0x08);
		
		public static final boolean DEFAULT_JSON_LINE_NUMBERS=true;
		public static final boolean DEFAULT_JSON_CODE_FOLDING=true;
		/**
		 * The JSON and XML defaults reuse the same schema Color objects, which is harmless because
		 * java.awt.Color is immutable. Changing a schema default changes all three defaults.
		 */
		public static final Color DEFAULT_JSON_COLOR_STRING = DEFAULT_SCHEMA_COLOR_STRING;
		public static final Color DEFAULT_JSON_COLOR_FIELD_NAME = DEFAULT_SCHEMA_COLOR_FIELD_NAME;
		public static final Color DEFAULT_JSON_COLOR_INTEGER = DEFAULT_SCHEMA_COLOR_INTEGER;
		public static final Color DEFAULT_JSON_COLOR_BOOLEAN = DEFAULT_SCHEMA_COLOR_BOOLEAN;
		public static final Color DEFAULT_JSON_COLOR_KEYWORD = DEFAULT_SCHEMA_COLOR_KEYWORD;
		public static final Color DEFAULT_JSON_COLOR_COMMENT = DEFAULT_SCHEMA_COLOR_COMMENT;
		public static final Color DEFAULT_JSON_COLOR_DATA_TYPE = DEFAULT_SCHEMA_COLOR_DATA_TYPE;
		public static final Color DEFAULT_JSON_COLOR_BRACKET = DEFAULT_SCHEMA_COLOR_BRACKET;
		

		public static final boolean DEFAULT_XML_LINE_NUMBERS=true;
		public static final boolean DEFAULT_XML_CODE_FOLDING=true;
		public static final Color DEFAULT_XML_COLOR_STRING = DEFAULT_SCHEMA_COLOR_STRING;
		public static final Color DEFAULT_XML_COLOR_FIELD_NAME = DEFAULT_SCHEMA_COLOR_FIELD_NAME;
		public static final Color DEFAULT_XML_COLOR_INTEGER = DEFAULT_SCHEMA_COLOR_INTEGER;
		public static final Color DEFAULT_XML_COLOR_BOOLEAN = DEFAULT_SCHEMA_COLOR_BOOLEAN;
		public static final Color DEFAULT_XML_COLOR_KEYWORD = DEFAULT_SCHEMA_COLOR_KEYWORD;
		public static final Color DEFAULT_XML_COLOR_COMMENT = DEFAULT_SCHEMA_COLOR_COMMENT;
		public static final Color DEFAULT_XML_COLOR_DATA_TYPE = DEFAULT_SCHEMA_COLOR_DATA_TYPE;
		public static final Color DEFAULT_XML_COLOR_BRACKET = DEFAULT_SCHEMA_COLOR_BRACKET;
		
		/**
		 * The hex case settings hold one of the first two strings, and the timestamp timezone
		 * setting defaults to the third.
		 */
		public static final String VALUE_HEX_UPPERCASE = "UPPERCASE";
		public static final String VALUE_HEX_LOWERCASE = "LOWERCASE";
		public static final String VALUE_SYSTEM_DEFAULT = "SYSTEM_DEFAULT";
		
		/**
		 * Export settings mix Long counts, Boolean flags and strings. KEY_DATAEXPORT_MESSAGE_COUNT
		 * maps to the literal string "dataexport_message_ccount", which must stay as written to
		 * keep saved values.
		 */
		public static final String KEY_DATAEXPORT_DEST_DIR = "dataexport_dest_dir";
		public static final String KEY_DATAEXPORT_VALUE_FILE_PATTERN = "dataexport_value_file_pattern";
		public static final String KEY_DATAEXPORT_KEY_FILE_PATTERN = "dataexport_key_file_pattern";
		public static final String KEY_DATAEXPORT_EXPORT_KEY = "dataexport_export_key";
		public static final String KEY_DATAEXPORT_EXPORT_MESSAGE = "dataexport_export_message";
		public static final String KEY_DATAEXPORT_MESSAGE_COUNT = "dataexport_message_ccount";
		public static final String KEY_DATAEXPORT_OFFSET_TYPE = "dataexport_offset_type";
		public static final String KEY_DATAEXPORT_START_TIMESTAMP = "dataexport_start_timestamp";
		public static final String KEY_DATAEXPORT_TYPE = "dataexport_type";
		public static final String KEY_DATAEXPORT_TOPIC_INCLUDE_KEY = "dataexport_topic_include_key";
		public static final String KEY_DATAEXPORT_TOPIC_INCLUDE_VALUE = "dataexport_topic_include_value";
		public static final String KEY_DATAEXPORT_TOPIC_INCLUDE_HEADERS = "dataexport_topic_include_headers";
		public static final String KEY_DATAEXPORT_TOPIC_PRESERVE_TIMESTAMP = "dataexport_topic_preserve_timestamp";
		public static final String KEY_DATAEXPORT_SETTINGS_FILES = "dataexport_settings_files";
		public static final String KEY_DATAEXPORT_SETTINGS_DIR = "dataexport_settings_dir";

		/**
		 * The find message count key string also contains "ccount". Both it and the found limit
		 * are Long values with data type 2.
		 */
		public static final String KEY_DATAFIND_MESSAGE_COUNT = "datafind_message_ccount";
		public static final String KEY_DATAFIND_MESSAGES_FOUND_LIMIT = "datafind_messages_found_limit";
		public static final String KEY_DATAFIND_OFFSET_TYPE = "datafind_offset_type";
		public static final String KEY_DATAFIND_START_TIMESTAMP = "datafind_start_timestamp";
		public static final String KEY_DATAFIND_KEY_SEARCH_TYPE = "datafind_key_search_type";
		public static final String KEY_DATAFIND_KEY_MATCH_TYPE = "datafind_key_match_type";
		public static final String KEY_DATAFIND_KEY_JSONPATH = "datafind_key_jsonpath";
		public static final String KEY_DATAFIND_KEY_SEARCH_TERM = "datafind_key_search_term";
		public static final String KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE = "datafind_key_search_case_sensitive";
		public static final String KEY_DATAFIND_KEY_SEARCH_PLUGIN = "datafind_key_search_plugin";
		public static final String KEY_DATAFIND_VALUE_SEARCH_TYPE = "datafind_value_search_type";
		public static final String KEY_DATAFIND_VALUE_MATCH_TYPE = "datafind_value_match_type";
		public static final String KEY_DATAFIND_VALUE_JSONPATH = "datafind_value_jsonpath";
		public static final String KEY_DATAFIND_VALUE_SEARCH_TERM = "datafind_value_search_term";
		public static final String KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE = "datafind_value_search_case_sensitive";
		public static final String KEY_DATAFIND_VALUE_SEARCH_PLUGIN = "datafind_value_search_plugin";
		public static final String KEY_DATAFIND_HEADER_NAMES = "datafind_header_names";
		public static final String KEY_DATAFIND_HEADER_SEARCH_TYPE = "datafind_header_search_type";
		public static final String KEY_DATAFIND_HEADER_MATCH_TYPE = "datafind_header_match_type";
		public static final String KEY_DATAFIND_HEADER_JSONPATH = "datafind_header_jsonpath";
		public static final String KEY_DATAFIND_HEADER_SEARCH_TERM = "datafind_header_search_term";
		public static final String KEY_DATAFIND_HEADER_SEARCH_CASE_SENSITIVE = "datafind_header_search_case_sensitive";
		public static final String KEY_DATAFIND_SETTINGS_FILES = "datafind_settings_files";
		public static final String KEY_DATAFIND_SETTINGS_DIR = "datafind_settings_dir";
		/**
		 * The generator counts, delay and rate limit are Long values, so they are read with
		 * getLongSetting; the templates and type names are strings.
		 */
		public static final String KEY_DATAGEN_KEY_TYPE = "datagen_key_type";
		public static final String KEY_DATAGEN_KEY_TEMPLATE = "datagen_key_template";
		public static final String KEY_DATAGEN_VALUE_TYPE = "datagen_value_type";
		public static final String KEY_DATAGEN_VALUE_TEMPLATE = "datagen_value_template";
		public static final String KEY_DATAGEN_HEADER_TEMPLATE = "datagen_header_template";
		public static final String KEY_DATAGEN_MESSAGE_COUNT = "datagen_message_count";
		public static final String KEY_DATAGEN_DELAY_MS = "datagen_delay_ms";
		public static final String KEY_DATAGEN_MAX_MESSAGES_PER_SECOND = "datagen_max_messages_per_second";
		public static final String KEY_DATAGEN_STARTING_TIMESTAMP = "datagen_starting_timestamp";
		public static final String KEY_DATAGEN_STOP_ON_FIRST_ERROR = "datagen_stop_on_first_error";
		public static final String KEY_DATAGEN_PARTITION_STRATEGY = "datagen_partition_strategy";
		public static final String KEY_DATAGEN_SETTINGS_FILES = "datagen_settings_files";
		public static final String KEY_DATAGEN_SETTINGS_DIR = "datagen_settings_dir";
		public static final String KEY_SCRIPTGENERATOR_SETTINGS_FILES = "scriptgenerator_settings_files";
		public static final String KEY_SCRIPTGENERATOR_SETTINGS_DIR = "scriptgenerator_settings_dir";
		/**
		 * The import file patterns use "#sid#" where the export patterns use "#oid#"; all of them
		 * are plain strings to this class.
		 */
		public static final String KEY_DATAIMPORT_SOURCE_DIR = "dataimport_source_dir";
		public static final String KEY_DATAIMPORT_VALUE_FILE_PATTERN = "dataimport_value_file_pattern";
		public static final String KEY_DATAIMPORT_KEY_FILE_PATTERN = "dataimport_key_file_pattern";
		public static final String KEY_DATAIMPORT_IMPORT_KEY = "dataimport_import_key";
		public static final String KEY_DATAIMPORT_IMPORT_VALUE = "dataimport_import_value";
		public static final String KEY_DATAIMPORT_SETTINGS_FILES = "dataimport_settings_files";
		public static final String KEY_DATAIMPORT_SETTINGS_DIR = "dataimport_settings_dir";

		
		/**
		 * init gives this key no default, so getString and getFile return null for it until
		 * something is stored under it.
		 */
		public static final String KEY_FILE_SERVEREXPORT = "file_serverexport";
 
		public static final String KEY_MESSAGE_DETAIL_SAVE_DIR = "message_detail_save_dir";
		
 
		
		/**
		 * Names the root element that toXml writes and that fromXML requires exactly once. The
		 * constructor sets it to "settings" before init runs.
		 */
		protected String mainTag;
		/**
		 * Holds one Setting per key. init, fromXML and the setters replace entries whole rather
		 * than mutating them; the exception is the language override in fromXML.
		 */
		protected HashMap<String, Setting> settings = new HashMap<String, Setting>();
		/**
		 * Starts as the construction time. checkInstallDate replaces it from the loaded "encoding"
		 * attribute, or sets it to null when the attribute is absent.
		 */
		protected Date installDate = new Date();
		/**
		 * Reset to false at the start of each checkInstallDate call and set to true only when the
		 * decoded date fails to parse or falls outside the allowed window.
		 */
		protected boolean evalExpired=false;
		 

		/**
		 * Defaults are loaded immediately, so every key that init sets can be read before, or
		 * without, any call to fromXML.
		 */
		public UserSettings() {  
			this.mainTag = "settings";			 
			this.init();
		}
		
		
		/**
		 * Delegates with no explicit default size, so a dialog with no saved geometry is sized as
		 * a fraction of its parent or the screen.
		 */
		public void loadDialog(Window dialog ,String name,double defPercentage,Window parent){
			loadDialog(dialog ,name,defPercentage,parent,null);
		}
		/**
		 * Applies saved geometry when it exists. Otherwise it applies defSize, or defPercentage of
		 * the parent size, or of the screen when parent is null. A null dialog is ignored. Any
		 * failure while reading or applying the saved value is printed and leaves the dialog as it
		 * was when the failure happened.
		 */
		public void loadDialog(Window dialog ,String name,double defPercentage,Window parent,Dimension defSize){
			String key = KEY_DIALOGSIZE_PREFIX+name;
			if (null==dialog)
				return;
			 
			try {
				// The saved value must hold four comma-separated integers in the order x, y,
				// width, height, as saveDialog writes them.
				if(this.settings.containsKey(key)){
					String value = (String) this.settings.get(key).getValue();
					StringTokenizer tok = new StringTokenizer(value,COLOR_DELIM);
					int x,y,width,height;
							
					// Negative coordinates are raised to 0 and sizes to at least 50. For example,
					// "-20,30,10,400" gives x = 0, y = 30, width = 50 and height = 400.
					x = Math.max(0,Integer.parseInt(tok.nextToken()));
					y = Math.max(0,Integer.parseInt(tok.nextToken()));
					width = Math.max(50,Integer.parseInt(tok.nextToken())); 
					height = Math.max(50,Integer.parseInt(tok.nextToken()));
					
					// a stored position outside the screen falls back to a centered default size
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					// Only the top-left corner is compared with the screen size. On a 1920x1080
					// screen, x = 2500 takes the else branch, which sets the size to 900x700 and
					// centers it at (510, 190).
					if(x<screenSize.width&&y<screenSize.height){
						dialog.setLocation(x,y);
						dialog.setSize(width,height);
					}else{
						width = Math.min(900,screenSize.width);
						height = Math.min(700,screenSize.height);
						dialog.setLocation((screenSize.width-width)/2,(screenSize.height-height)/2);
						dialog.setSize(new Dimension(width,height));
					}
						
				}else{
					// With no saved geometry, an explicit defSize wins over defPercentage, and it
					// is only positioned when a parent is given.
					if(null!=defSize){
						dialog.setSize(defSize);
						
						if(null!=parent)
							dialog.setLocationRelativeTo(parent);
						
					}else{
						Dimension parentSize ; 
						double width,height;
						
						// A null parent falls back to the whole screen, so the percentage then
						// applies to the screen size.
						if(null==parent)
							parentSize = Toolkit.getDefaultToolkit().getScreenSize();
						else
							parentSize = parent.getSize();
						
						// Width and height are the parent size times defPercentage. For example, a
						// 1000x800 parent with 0.5 gives 500x400, and a 1920x1080 screen with 0.6
						// gives 1152x648.
						width = null == parentSize?800:parentSize.getWidth()*defPercentage;
						height = null==parentSize?600:parentSize.getHeight()*defPercentage;
						dialog.setSize(new Dimension((int)width,(int)height));
						
						// Without a parent the dialog is centered on the screen; the 1152x648
						// example lands at (384, 216).
						if(parent==null){
							dialog.setLocation((int)((parentSize.width-width)/2),(int)((parentSize.height-height)/2));
							
						}else{
							dialog.setLocationRelativeTo(parent);
						}
						
					}
					
					
					
				}
				
			}catch(Exception e){
				// A malformed saved string, such as one with fewer than four numbers, ends up
				// here, and the dialog keeps whatever was set before the failure.
				e.printStackTrace();
			}
			
		}
		
		
		/**
		 * Records the dialog's current screen position and size under the prefixed name. A null
		 * dialog is ignored. If the position cannot be read, for example because the window is not
		 * showing, the exception is printed and any earlier saved value stays.
		 */
		public void saveDialog(String name,Window dialog){
			String key = KEY_DIALOGSIZE_PREFIX+name;
			if (null==dialog)
				return;
			
			try {
			// The order x, y, width, height must match the parse order in loadDialog. The
			// coordinates are truncated to int, so a window at 100.7 is saved at 100.
			String value =  (int)dialog.getLocationOnScreen().getX()+COLOR_DELIM+
					       (int)dialog.getLocationOnScreen().getY()+COLOR_DELIM+
					       dialog.getWidth()+COLOR_DELIM+
					       dialog.getHeight();
			// Geometry is kept as a type 4 string, so it is saved and reloaded through toXml and
			// fromXML like any other string setting.
			this.settings.put(key,new Setting(key,value,true,4,true));
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Saves the pane's current divider location in pixels; a null pane is ignored.
		 */
		public void saveDivider(String name,JSplitPane pane){
			if(null==pane)
				return;
			this.saveDivider(name,pane.getDividerLocation());
		} 
		/**
		 * Stores the location as a decimal string, so 250 becomes "250" under "sliderpos_" plus
		 * the name.
		 */
		public void saveDivider(String name,int location){ 
			 try {
				 String key = KEY_DIVIDERPOS_PREFIX+name;
				 String value = ""+location;
				 this.settings.put(key,new Setting(key,value,true,4,true));
			 }catch(Exception e){
				 e.printStackTrace();
			 }
				
		}		
		/**
		 * Always sets a divider location on a non-null pane. It uses the saved value when it
		 * parses, and defValue when the key is missing, the value is blank or parsing fails.
		 */
		public void loadDivider(String name,JSplitPane pane,int defValue){
			String key = KEY_DIVIDERPOS_PREFIX+name;
			if( null==pane)
				return;
			
			try {
				
				if(this.settings.containsKey(key)){
					String value = (String) this.settings.get(key).getValue();
					// A value for which StringUtils.allWhitespace returns true leaves defValue
					// unchanged. A non-numeric value throws before the assignment, so defValue
					// also survives that case.
					if(!StringUtils.allWhitespace(value))
						defValue = Integer.parseInt(value);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Runs after the try block, so a parse failure still sets the divider instead of
			// leaving the pane unpositioned.
			pane.setDividerLocation(defValue);
			 	
		} 
		/**
		 * Produces the "r,g,b" text that getValue case 6 parses back. Alpha is dropped, so
		 * Color(6,125,23) becomes "6,125,23". A null color throws.
		 */
		public static String getColorStr(Color color){
			return ""+color.getRed()+COLOR_DELIM+
				   color.getGreen()+COLOR_DELIM+
				   color.getBlue();
		}
		
		// data types: 1=integer, 2=long, 3=double, 4=string, 5=boolean, 6=color ("r,g,b")
		public static Object getValue(String text,int dataType) throws Exception {
			// Converts the XML text of one setting. Non-numeric text for codes 1 to 3 throws
			// NumberFormatException, which aborts createSetting and so the whole fromXML call.
			switch ( dataType ) {
				case 1:
					return new Integer(text);
					 
				case 2:
					return new Long(text);
					    
				case 3:
					return new Double(text);
				case 4:
					return text;
				case 5:
					// Any text other than "true", ignoring case, becomes false rather than
					// failing, so "yes" loads as false.
					return Boolean.valueOf(text);
				// Needs at least three comma-separated integers; fewer throws
				// NoSuchElementException, and any tokens after the third are ignored. Components
				// outside 0 to 255 make the Color constructor throw.
				case 6:{
					StringTokenizer tokenizer = new StringTokenizer(text,COLOR_DELIM);
					
					Integer red = new Integer(tokenizer.nextToken());					
					Integer green = new Integer(tokenizer.nextToken());					
					Integer blue = new Integer(tokenizer.nextToken());			 	
					
				return new Color(red.intValue(),green.intValue(),blue.intValue());
				}
			}
			// Any code outside 1 to 6 ends here and throws, failing the load of that setting.
			throw new Exception("TODO");
		}
		
	 
		/**
		 * Returns null for a key with no default and no loaded or set value.
		 */
		public Setting getSetting(String key) {
			return this.settings.get(key);
		}
	 
		
		/**
		 * Turns the install date's millisecond time into the text of the root "encoding"
		 * attribute. A null installDate, left by a load without that attribute, is replaced with
		 * the current time first, so a fresh date is written on the next save.
		 */
		private String generateVersionString() {
			if(null==this.installDate )
				this.installDate = new Date();
			
			long date = this.installDate.getTime();
			
			// XOR with Long.MAX_VALUE flips every bit except the sign. For a non-negative time t
			// this equals Long.MAX_VALUE - t, so 1000 becomes 9223372036854774807, and applying
			// the same XOR again in checkInstallDate restores t.
			date = date ^ Long.MAX_VALUE;
			
			return ""+date;
		}
		
		/**
		 * Merges a saved document into the defaults: each child of the single root element
		 * replaces the setting with the same key, and keys absent from the document keep their
		 * init() values. Then the install date is checked and the language may be forced to "en".
		 */
		public void fromXML(String xml) throws Exception {
			Document		xmlDoc;
			NodeList		settings;
			NamedNodeMap		attrs;
			Node	                settingsNode;
			NodeList		children;		
			int			iIndex,iCount;
			
			
			xmlDoc   = XMLUtils.convertToDocument(xml);
			settings = xmlDoc.getElementsByTagName(this.mainTag);
			
			// The document must contain exactly one element named mainTag anywhere in it; zero or
			// several throws before any setting is changed.
			if(settings.getLength() > 1)
				throw new Exception("More than one settings object found");
			if(settings.getLength() < 1)
				throw new Exception("No setting object found");
			
			settingsNode = settings.item(0);

			children = settingsNode.getChildNodes();
			attrs    = settingsNode.getAttributes();
			iCount = children.getLength();
			
			// Each child node is handed to createSetting. A failing child throws out of the loop,
			// and the settings already merged before it stay in the map.
			for(iIndex = 0; iIndex < iCount; iIndex++){
				Node child = children.item(iIndex);
				Setting temp = this.createSetting(child);
				
				// The put replaces the default Setting for that key. A name unknown to init is
				// added as a new entry and written out again by toXml.
				this.settings.remove(temp.getKey());
				this.settings.put(temp.getKey(),temp);
			}
		 
			// The root attributes were captured before the loop, and the check runs only once
			// every setting has loaded.
			checkInstallDate(attrs);
			// This writes the value field of the existing language Setting directly instead of
			// replacing the Setting. The key is guaranteed to exist because init always adds it.
			if(!Environment.getEnv().paidFeaturesAvailable())
				this.settings.get(KEY_UI_LANGUAGE).value= "en";
		}
		
		/**
		 * Builds a Setting from the four attributes name, value, dynamic and data_type. A missing
		 * attribute makes getNamedItem return null and throws, as does a non-numeric data_type.
		 */
		protected Setting createSetting(Node temp) throws Exception {
			NamedNodeMap		attrs;
			String			key,value,dynamicStr,dataTypeStr;
			int                     dataType;
			
			attrs = temp.getAttributes();
			key   = attrs.getNamedItem("name").getNodeValue();
			value = attrs.getNamedItem("value").getNodeValue();
			dynamicStr = attrs.getNamedItem("dynamic").getNodeValue();
			dataTypeStr = attrs.getNamedItem("data_type").getNodeValue();
			dataType = Integer.parseInt(dataTypeStr);
			// The data type code chooses how getValue parses the text, and it is also passed on as
			// the Setting's fourth argument. The dynamic text goes through Boolean.valueOf, so
			// anything but "true" means false.
			return new Setting(key,this.getValue(value,dataType),Boolean.valueOf(dynamicStr),dataType,true);
		}
		
		/**
		 * Writes one "setting" element per key that passes isPersisted, each with the four
		 * attributes that createSetting reads back, under a root element that carries the encoding
		 * derived from the install date.
		 */
		public String toXml() throws Exception {
			Document		xmlDoc;
			Element			main,child;
			Setting                 temp;
			List<String>            keys;
			
			xmlDoc   = XMLUtils.createDocument();
			main     = xmlDoc.createElement(this.mainTag);
			keys     = new ArrayList<String>(this.settings.keySet());
			
			// The attribute is recomputed on each save from installDate, so the date decoded at
			// load time is written back unchanged.
			main.setAttribute("encoding",generateVersionString());
			// Sorting the keys gives the same element order on every save, whatever the HashMap
			// iteration order is.
			Collections.sort(keys);
			for(String key : keys){				
				temp = this.settings.get(key);
				
				if(!temp.isPersisted())
					continue;
				
				child = main.getOwnerDocument().createElement("setting");
				
				child.setAttribute("name",temp.getKey());
				// Type 6 colors are written as "r,g,b" so that getValue case 6 can parse them. All
				// other values use toString, which for Integer, Long, Double, Boolean and String
				// gives text that getValue accepts for the same code.
				if(temp.getDataType() == 6 && temp.getNewValue()  instanceof java.awt.Color)
					child.setAttribute("value",getColorStr((java.awt.Color)temp.getNewValue()));
				else
					child.setAttribute("value",temp.getNewValue().toString());
			 
				child.setAttribute("dynamic",Boolean.toString(temp.isDynamic()));
				child.setAttribute("data_type",Integer.toString(temp.getDataType()));
					
				main.appendChild(child);
			}
		
			xmlDoc.appendChild(main);
			
			return XMLUtils.convertToText(xmlDoc);
		}
	 
		
		/**
		 * These getters cast the stored object directly. A key with no Setting throws
		 * NullPointerException, and a mismatched type throws ClassCastException; for example,
		 * getIntSetting on the Long KEY_DATAEXPORT_MESSAGE_COUNT fails.
		 */
		public Long getLongSetting(String key){
			return (Long)this.getSetting(key).getValue();
		}
		public Integer getIntSetting(String key){
			return (Integer)this.getSetting(key).getValue();
		}
		public Boolean getBooleanSetting(String key) {
			return (Boolean)this.getSetting(key).getValue();
		}
		public Color getColorSetting(String key) {
			return (Color)this.getSetting(key).getValue();
		}
		public String getStringSetting(String key) {
			return (String)this.getSetting(key).getValue();
		}
  

		/**
		 * Returns null both for an unknown key and for a value that is not a String, logging the
		 * ClassCastException in the second case instead of throwing.
		 */
		public String getString(String key) {
			try {
				if ( !this.settings.containsKey(key))
					return null;
				return (String) this.settings.get(key).getValue();
			} catch ( Exception e ) {
				LOG.warn("Exception",e);
				return null;
			}
		}
		/**
		 * Always replaces the entry with a dynamic type 4 Setting. Calling it on a key that held
		 * an Integer makes later getIntSetting calls fail the cast and makes the value save as a
		 * string.
		 */
		public void setString(String key,String value) {
			this.settings.put(key,new Setting(key,value,true,4,true));
		}
		/**
		 * Always stores a dynamic type 5 Setting, replacing whatever type the key had before.
		 */
		public void setBoolean(String key,Boolean value){
			this.settings.put(key,new Setting(key,value,true,5,true));
		}
 
		
		/**
		 * Each default's Java type must match its data type code, because the typed getters cast
		 * without converting. Literals with L such as 1000L box to Long for type 2, and plain int
		 * literals box to Integer for type 1.
		 */
		protected void init() {
 
			this.settings.put(KEY_BROWSERWINDOWS_MAXROWS,new Setting(KEY_BROWSERWINDOWS_MAXROWS,100,true,1,true));
			this.settings.put(KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION,new Setting(KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION,50,true,1,true));
			this.settings.put(KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL,new Setting(KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL,Boolean.TRUE,true,5,true));
			
			this.settings.put(KEY_ZOOKEEPER_TIMEOUT,new Setting(KEY_ZOOKEEPER_TIMEOUT,10000,true,1,true));
			this.settings.put(KEY_BROKER_READ_TIMEOUT,new Setting(KEY_BROKER_READ_TIMEOUT,10000,true,1,true));  
			
			this.settings.put(KEY_MAX_MESSAGE_BYTES,new Setting(KEY_MAX_MESSAGE_BYTES,1048576,true,1,true));
			this.settings.put(KEY_MSG_SHOW_TIMESTAMP_MS,new Setting(KEY_MSG_SHOW_TIMESTAMP_MS,Boolean.TRUE,true,5,true));  
			this.settings.put(KEY_MSG_TIMESTAMP_TIMEZONE,new Setting(KEY_MSG_TIMESTAMP_TIMEZONE,VALUE_SYSTEM_DEFAULT,true,4,true));
			this.settings.put(KEY_FONT_SIZE,new Setting(KEY_FONT_SIZE,12,false,1,true));
			this.settings.put(KEY_FONT_USE_DEFAULT,new Setting(KEY_FONT_USE_DEFAULT,Boolean.TRUE,false,5,true));
			this.settings.put(KEY_HTML_ESCAPE_JSON,new Setting(KEY_HTML_ESCAPE_JSON,Boolean.TRUE,true,5,true));
			
			this.settings.put(KEY_TOPIC_DEF_KEY_TYPE,new Setting(KEY_TOPIC_DEF_KEY_TYPE,"byte_array",true,4,true));
			this.settings.put(KEY_TOPIC_DEF_MESSAGE_TYPE,new Setting(KEY_TOPIC_DEF_MESSAGE_TYPE,"byte_array",true,4,true));
			
			this.settings.put(KEY_HEX_GRID_CASE,new Setting(KEY_HEX_GRID_CASE,VALUE_HEX_UPPERCASE,true,4,true));
			this.settings.put(KEY_HEX_GRID_SHOW_SPACES,new Setting(KEY_HEX_GRID_SHOW_SPACES,Boolean.FALSE,true,5,true)); 
			this.settings.put(KEY_HEX_DETAILS_CASE,new Setting(KEY_HEX_DETAILS_CASE,VALUE_HEX_UPPERCASE,true,4,true));
			this.settings.put(KEY_HEX_DETAILS_SHOW_SPACES,new Setting(KEY_HEX_DETAILS_SHOW_SPACES,Boolean.TRUE,true,5,true)); 
			this.settings.put(KEY_HEX_DETAILS_SHOW_OFFSET_COLUMN,new Setting(KEY_HEX_DETAILS_SHOW_OFFSET_COLUMN,Boolean.TRUE,true,5,true)); 
			this.settings.put(KEY_HEX_DETAILS_SYNC_VERTICAL_SCROLLING,new Setting(KEY_HEX_DETAILS_SYNC_VERTICAL_SCROLLING,Boolean.TRUE,true,5,true)); 
			
			
			this.settings.put(KEY_SHOW_HEADERS_IN_GRID,new Setting(KEY_SHOW_HEADERS_IN_GRID,Boolean.FALSE,true,5,true)); 
			this.settings.put(KEY_HEADER_NAME_VALUE_SEPARATOR,new Setting(KEY_HEADER_NAME_VALUE_SEPARATOR,"=",true,4,true)); 
			this.settings.put(KEY_HEADER_SEPARATOR,new Setting(KEY_HEADER_SEPARATOR,";",true,4,true)); 
			
			
			
			// The only color default stored as type 1; see the note on
			// KEY_VISUALIZATION_DEF_BACKGROUND_COLOR for its saved form.
			this.settings.put(this.KEY_VISUALIZATION_DEF_BACKGROUND_COLOR,new Setting(KEY_VISUALIZATION_DEF_BACKGROUND_COLOR, Color.lightGray.getRGB(),true,1,true)); 
			
			this.settings.put(this.KEY_VISUALIZATION_DEF_X_DATA_SOURCE,new Setting(KEY_VISUALIZATION_DEF_X_DATA_SOURCE, "TIMESTAMP",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_X_DATA_SOURCE_FORMAT,new Setting(KEY_VISUALIZATION_DEF_X_DATA_SOURCE_FORMAT, "SINGLE_VALUE",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_X_FIELD,new Setting(KEY_VISUALIZATION_DEF_X_FIELD, "",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_X_FIELD_DATA_TYPE,new Setting(KEY_VISUALIZATION_DEF_X_FIELD_DATA_TYPE, "NUMBER",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_X_FIELD_FORMAT,new Setting(KEY_VISUALIZATION_DEF_X_FIELD_FORMAT, "yyyy-MM-dd'T'HH:mm:ss.SSS",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_X_HEADER_NAME,new Setting(KEY_VISUALIZATION_DEF_X_HEADER_NAME, "",true,4,true)); 
			
			this.settings.put(this.KEY_VISUALIZATION_DEF_Y_DATA_SOURCE,new Setting(KEY_VISUALIZATION_DEF_Y_DATA_SOURCE, "VALUE",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_Y_DATA_SOURCE_FORMAT,new Setting(KEY_VISUALIZATION_DEF_Y_DATA_SOURCE_FORMAT, "SINGLE_VALUE",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_Y_FIELD,new Setting(KEY_VISUALIZATION_DEF_Y_FIELD, "",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_Y_HEADER_NAME,new Setting(KEY_VISUALIZATION_DEF_Y_HEADER_NAME, "",true,4,true)); 
			
			this.settings.put(this.KEY_VISUALIZATION_DEF_SERIES_TYPE,new Setting(KEY_VISUALIZATION_DEF_SERIES_TYPE, "SINGLE",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_SERIES_DATA_SOURCE_FORMAT,new Setting(KEY_VISUALIZATION_DEF_SERIES_DATA_SOURCE_FORMAT, "SINGLE_VALUE",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_SERIES_FIELD,new Setting(KEY_VISUALIZATION_DEF_SERIES_FIELD, "",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_SERIES_HEADER_NAME,new Setting(KEY_VISUALIZATION_DEF_SERIES_HEADER_NAME, "",true,4,true)); 
			
			this.settings.put(this.KEY_VISUALIZATION_DEF_SAMPLE_INTERVAL,new Setting(KEY_VISUALIZATION_DEF_SAMPLE_INTERVAL, 1,true,1,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_AGGREGATION_MODE,new Setting(KEY_VISUALIZATION_DEF_AGGREGATION_MODE, "RAW",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_AGGREGATION_BUCKET_SECONDS,new Setting(KEY_VISUALIZATION_DEF_AGGREGATION_BUCKET_SECONDS, 60,true,1,true)); 
 
			this.settings.put(this.KEY_VISUALIZATION_DEF_SHOW_VERTICAL_LINES,new Setting(this.KEY_VISUALIZATION_DEF_SHOW_VERTICAL_LINES, Boolean.TRUE,true,5,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_SHOW_HORIZONTAL_LINES,new Setting(this.KEY_VISUALIZATION_DEF_SHOW_HORIZONTAL_LINES, Boolean.TRUE,true,5,true)); 
			
 
			this.settings.put(this.KEY_VISUALIZATION_DEF_TIMESTAMP_FORMAT,new Setting(this.KEY_VISUALIZATION_DEF_TIMESTAMP_FORMAT, "yyyy-MM-dd HH:mm:ss",true,4,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_TODAY_TIMESTAMP_FORMAT,new Setting(this.KEY_VISUALIZATION_DEF_TODAY_TIMESTAMP_FORMAT, "HH:mm:ss",true,4,true)); 
			
			this.settings.put(this.KEY_VISUALIZATION_DEF_SERIES_COLORS,new Setting(this.KEY_VISUALIZATION_DEF_SERIES_COLORS, "",true,4,true)); 
			
			this.settings.put(this.KEY_VISUALIZATION_DEF_STOP_LOADING_AFTER_ERRORS,new Setting(this.KEY_VISUALIZATION_DEF_STOP_LOADING_AFTER_ERRORS, 1000,true,1,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_SHOW_ERROR_DIALOG_AFTER_ERRORS,new Setting(this.KEY_VISUALIZATION_DEF_SHOW_ERROR_DIALOG_AFTER_ERRORS, 1,true,1,true)); 
			this.settings.put(this.KEY_VISUALIZATION_DEF_ERROR_DIALOG_LIMIT,new Setting(this.KEY_VISUALIZATION_DEF_ERROR_DIALOG_LIMIT, 100,true,1,true)); 

			this.settings.put(this.KEY_VISUALIZATION_EXPORT_DIR,new Setting(KEY_VISUALIZATION_EXPORT_DIR, "",true,4,true)); 
  

			this.settings.put(this.KEY_SCHEMA_LINE_NUMBERS,new Setting(this.KEY_SCHEMA_LINE_NUMBERS, DEFAULT_SCHEMA_LINE_NUMBERS,true,5,true)); 
			this.settings.put(this.KEY_SCHEMA_CODE_FOLDING,new Setting(this.KEY_SCHEMA_CODE_FOLDING, DEFAULT_SCHEMA_CODE_FOLDING,true,5,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_STRING,new Setting(this.KEY_SCHEMA_COLOR_STRING, DEFAULT_SCHEMA_COLOR_STRING,true,6,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_FIELD_NAME,new Setting(this.KEY_SCHEMA_COLOR_FIELD_NAME, DEFAULT_SCHEMA_COLOR_FIELD_NAME,true,6,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_INTEGER,new Setting(this.KEY_SCHEMA_COLOR_INTEGER, DEFAULT_SCHEMA_COLOR_INTEGER,true,6,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_BOOLEAN,new Setting(this.KEY_SCHEMA_COLOR_BOOLEAN, DEFAULT_SCHEMA_COLOR_BOOLEAN,true,6,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_KEYWORD,new Setting(this.KEY_SCHEMA_COLOR_KEYWORD, DEFAULT_SCHEMA_COLOR_KEYWORD,true,6,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_COMMENT,new Setting(this.KEY_SCHEMA_COLOR_COMMENT, DEFAULT_SCHEMA_COLOR_COMMENT,true,6,true));
			this.settings.put(this.KEY_SCHEMA_COLOR_DATA_TYPE,new Setting(this.KEY_SCHEMA_COLOR_DATA_TYPE, DEFAULT_SCHEMA_COLOR_DATA_TYPE,true,6,true)); 
			this.settings.put(this.KEY_SCHEMA_COLOR_BRACKET,new Setting(this.KEY_SCHEMA_COLOR_BRACKET, DEFAULT_SCHEMA_COLOR_BRACKET,true,6,true)); 
 

			this.settings.put(this.KEY_JSON_LINE_NUMBERS,new Setting(this.KEY_JSON_LINE_NUMBERS, DEFAULT_JSON_LINE_NUMBERS,true,5,true)); 
			this.settings.put(this.KEY_JSON_CODE_FOLDING,new Setting(this.KEY_JSON_CODE_FOLDING, DEFAULT_JSON_CODE_FOLDING,true,5,true)); 
			this.settings.put(this.KEY_JSON_COLOR_STRING,new Setting(this.KEY_JSON_COLOR_STRING, DEFAULT_JSON_COLOR_STRING,true,6,true)); 
			this.settings.put(this.KEY_JSON_COLOR_FIELD_NAME,new Setting(this.KEY_JSON_COLOR_FIELD_NAME, DEFAULT_JSON_COLOR_FIELD_NAME,true,6,true)); 
			this.settings.put(this.KEY_JSON_COLOR_INTEGER,new Setting(this.KEY_JSON_COLOR_INTEGER, DEFAULT_JSON_COLOR_INTEGER,true,6,true)); 
			this.settings.put(this.KEY_JSON_COLOR_BOOLEAN,new Setting(this.KEY_JSON_COLOR_BOOLEAN, DEFAULT_JSON_COLOR_BOOLEAN,true,6,true)); 
			this.settings.put(this.KEY_JSON_COLOR_KEYWORD,new Setting(this.KEY_JSON_COLOR_KEYWORD, DEFAULT_JSON_COLOR_KEYWORD,true,6,true)); 
			this.settings.put(this.KEY_JSON_COLOR_COMMENT,new Setting(this.KEY_JSON_COLOR_COMMENT, DEFAULT_JSON_COLOR_COMMENT,true,6,true));
			this.settings.put(this.KEY_JSON_COLOR_DATA_TYPE,new Setting(this.KEY_JSON_COLOR_DATA_TYPE, DEFAULT_JSON_COLOR_DATA_TYPE,true,6,true)); 
			this.settings.put(this.KEY_JSON_COLOR_BRACKET,new Setting(this.KEY_JSON_COLOR_BRACKET, DEFAULT_JSON_COLOR_BRACKET,true,6,true)); 

			this.settings.put(this.KEY_XML_LINE_NUMBERS,new Setting(this.KEY_XML_LINE_NUMBERS, DEFAULT_XML_LINE_NUMBERS,true,5,true)); 
			this.settings.put(this.KEY_XML_CODE_FOLDING,new Setting(this.KEY_XML_CODE_FOLDING, DEFAULT_XML_CODE_FOLDING,true,5,true)); 
			this.settings.put(this.KEY_XML_COLOR_STRING,new Setting(this.KEY_XML_COLOR_STRING, DEFAULT_XML_COLOR_STRING,true,6,true)); 
			this.settings.put(this.KEY_XML_COLOR_FIELD_NAME,new Setting(this.KEY_XML_COLOR_FIELD_NAME, DEFAULT_XML_COLOR_FIELD_NAME,true,6,true)); 
			this.settings.put(this.KEY_XML_COLOR_INTEGER,new Setting(this.KEY_XML_COLOR_INTEGER, DEFAULT_XML_COLOR_INTEGER,true,6,true)); 
			this.settings.put(this.KEY_XML_COLOR_BOOLEAN,new Setting(this.KEY_XML_COLOR_BOOLEAN, DEFAULT_XML_COLOR_BOOLEAN,true,6,true)); 
			this.settings.put(this.KEY_XML_COLOR_KEYWORD,new Setting(this.KEY_XML_COLOR_KEYWORD, DEFAULT_XML_COLOR_KEYWORD,true,6,true)); 
			this.settings.put(this.KEY_XML_COLOR_COMMENT,new Setting(this.KEY_XML_COLOR_COMMENT, DEFAULT_XML_COLOR_COMMENT,true,6,true));
			this.settings.put(this.KEY_XML_COLOR_DATA_TYPE,new Setting(this.KEY_XML_COLOR_DATA_TYPE, DEFAULT_XML_COLOR_DATA_TYPE,true,6,true)); 
			this.settings.put(this.KEY_XML_COLOR_BRACKET,new Setting(KEY_XML_COLOR_BRACKET, DEFAULT_XML_COLOR_BRACKET,true,6,true)); 
			
			this.settings.put(KEY_LOG_LEVEL,new Setting(KEY_LOG_LEVEL,"info",true,4,true));
			this.settings.put(KEY_UI_LANGUAGE,new Setting(KEY_UI_LANGUAGE,"en",true,4,true));
			this.settings.put(KEY_CONFIRM_EXIT,new Setting(KEY_CONFIRM_EXIT,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_SHOW_INACTIVE_IN_BROWSER,new Setting(KEY_SHOW_INACTIVE_IN_BROWSER,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_SHOW_FAVORITES_BAR,new Setting(KEY_SHOW_FAVORITES_BAR,Boolean.FALSE,true,5,true));
			this.settings.put(KEY_CONFIG_FRIENDLY_VIEW,new Setting(KEY_CONFIG_FRIENDLY_VIEW,Boolean.FALSE,true,5,true));
			 

			this.settings.put(KEY_MESSAGE_DETAIL_SAVE_DIR,new Setting(KEY_MESSAGE_DETAIL_SAVE_DIR,"",true,4,true));
 
			this.settings.put(KEY_DATAEXPORT_DEST_DIR,new Setting(KEY_DATAEXPORT_DEST_DIR,"",true,4,true));			
			this.settings.put(KEY_DATAEXPORT_KEY_FILE_PATTERN,new Setting(KEY_DATAEXPORT_KEY_FILE_PATTERN,"key_#pid#_#oid#.bin",true,4,true));
			this.settings.put(KEY_DATAEXPORT_VALUE_FILE_PATTERN,new Setting(KEY_DATAEXPORT_VALUE_FILE_PATTERN,"value_#pid#_#oid#.bin",true,4,true));			
			// The L suffix makes this a Long, matching data type 2; writing 1000 would store an
			// Integer that getLongSetting cannot cast.
			this.settings.put(KEY_DATAEXPORT_MESSAGE_COUNT,new Setting(KEY_DATAEXPORT_MESSAGE_COUNT,1000L,true,2,true));			
			this.settings.put(KEY_DATAEXPORT_OFFSET_TYPE,new Setting(KEY_DATAEXPORT_OFFSET_TYPE, ExportOffsetType.FIRST.name() ,true,4,true));	 
			this.settings.put(KEY_DATAEXPORT_START_TIMESTAMP,new Setting(KEY_DATAEXPORT_START_TIMESTAMP,"",true, 4, true));
			this.settings.put(KEY_DATAEXPORT_EXPORT_KEY,new Setting(KEY_DATAEXPORT_EXPORT_KEY,Boolean.FALSE,true,5,true));
			this.settings.put(KEY_DATAEXPORT_EXPORT_MESSAGE,new Setting(KEY_DATAEXPORT_EXPORT_MESSAGE,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_DATAEXPORT_TYPE,new Setting(KEY_DATAEXPORT_TYPE, ExportType.FILE_SYSTEM.name(),true,4,true));
			this.settings.put(KEY_DATAEXPORT_TOPIC_INCLUDE_KEY,new Setting(KEY_DATAEXPORT_TOPIC_INCLUDE_KEY,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_DATAEXPORT_TOPIC_INCLUDE_VALUE,new Setting(KEY_DATAEXPORT_TOPIC_INCLUDE_VALUE,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_DATAEXPORT_TOPIC_INCLUDE_HEADERS,new Setting(KEY_DATAEXPORT_TOPIC_INCLUDE_HEADERS,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_DATAEXPORT_TOPIC_PRESERVE_TIMESTAMP,new Setting(KEY_DATAEXPORT_TOPIC_PRESERVE_TIMESTAMP,Boolean.FALSE,true,5,true));
			this.settings.put(KEY_DATAEXPORT_SETTINGS_FILES,new Setting(KEY_DATAEXPORT_SETTINGS_FILES,"",true,4,true));
			this.settings.put(KEY_DATAEXPORT_SETTINGS_DIR,new Setting(KEY_DATAEXPORT_SETTINGS_DIR,"",true,4,true));
			
			
			this.settings.put(KEY_DATAFIND_MESSAGE_COUNT,new Setting(KEY_DATAFIND_MESSAGE_COUNT,1000L,true,2,true));			 
			this.settings.put(KEY_DATAFIND_MESSAGES_FOUND_LIMIT,new Setting(KEY_DATAFIND_MESSAGES_FOUND_LIMIT,1L,true,2,true));			
			this.settings.put(KEY_DATAFIND_OFFSET_TYPE,new Setting(KEY_DATAFIND_OFFSET_TYPE, ExportOffsetType.FIRST.name() ,true,4,true));	 
			this.settings.put(KEY_DATAFIND_START_TIMESTAMP,new Setting(KEY_DATAFIND_START_TIMESTAMP,"",true, 4, true));			
			this.settings.put(KEY_DATAFIND_KEY_SEARCH_TYPE,new Setting(KEY_DATAFIND_KEY_SEARCH_TYPE, FindSearchType.DONT_SEARCH.name(),true,4,true));
			this.settings.put(KEY_DATAFIND_KEY_MATCH_TYPE,new Setting(KEY_DATAFIND_KEY_MATCH_TYPE, FindMatchType.CONTAINS.name(),true,4,true));
			this.settings.put(KEY_DATAFIND_KEY_JSONPATH, new Setting(KEY_DATAFIND_KEY_JSONPATH, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_KEY_SEARCH_TERM,new Setting(KEY_DATAFIND_KEY_SEARCH_TERM, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE,new Setting(KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE, Boolean.TRUE, true, 5, true));	 
			this.settings.put(KEY_DATAFIND_KEY_SEARCH_PLUGIN,new Setting(KEY_DATAFIND_KEY_SEARCH_PLUGIN, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_VALUE_SEARCH_TYPE,new Setting(KEY_DATAFIND_VALUE_SEARCH_TYPE, FindSearchType.BINARY.name(),true,4,true));
			this.settings.put(KEY_DATAFIND_VALUE_MATCH_TYPE,new Setting(KEY_DATAFIND_VALUE_MATCH_TYPE, FindMatchType.CONTAINS.name(),true,4,true));
			this.settings.put(KEY_DATAFIND_VALUE_JSONPATH, new Setting(KEY_DATAFIND_VALUE_JSONPATH, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_VALUE_SEARCH_TERM,new Setting(KEY_DATAFIND_VALUE_SEARCH_TERM, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE,new Setting(KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE, Boolean.TRUE, true, 5, true));	 
			this.settings.put(KEY_DATAFIND_VALUE_SEARCH_PLUGIN,new Setting(KEY_DATAFIND_VALUE_SEARCH_PLUGIN, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_HEADER_NAMES,new Setting(KEY_DATAFIND_HEADER_NAMES, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_HEADER_SEARCH_TYPE,new Setting(KEY_DATAFIND_HEADER_SEARCH_TYPE, FindSearchType.DONT_SEARCH.name(), true, 4, true));
			this.settings.put(KEY_DATAFIND_HEADER_MATCH_TYPE,new Setting(KEY_DATAFIND_HEADER_MATCH_TYPE, FindMatchType.CONTAINS.name(), true, 4, true));
			this.settings.put(KEY_DATAFIND_HEADER_JSONPATH,new Setting(KEY_DATAFIND_HEADER_JSONPATH, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_HEADER_SEARCH_TERM,new Setting(KEY_DATAFIND_HEADER_SEARCH_TERM, "", true, 4, true));
			this.settings.put(KEY_DATAFIND_HEADER_SEARCH_CASE_SENSITIVE,new Setting(KEY_DATAFIND_HEADER_SEARCH_CASE_SENSITIVE,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_DATAFIND_SETTINGS_FILES,new Setting(KEY_DATAFIND_SETTINGS_FILES,"",true,4,true));
			this.settings.put(KEY_DATAFIND_SETTINGS_DIR,new Setting(KEY_DATAFIND_SETTINGS_DIR,"",true,4,true));
			
			this.settings.put(KEY_DATAGEN_KEY_TYPE,new Setting(KEY_DATAGEN_KEY_TYPE, "DONT_GENERATE", true, 4, true));
			this.settings.put(KEY_DATAGEN_KEY_TEMPLATE,new Setting(KEY_DATAGEN_KEY_TEMPLATE, "customer-${random.int(1000,9999)}", true, 4, true));
			this.settings.put(KEY_DATAGEN_VALUE_TYPE,new Setting(KEY_DATAGEN_VALUE_TYPE, "STRING", true, 4, true));
			// The default generator template is a multi-line JSON text held in one type 4 string,
			// with its line breaks written as \n escapes inside the Java literal.
			this.settings.put(KEY_DATAGEN_VALUE_TEMPLATE,new Setting(KEY_DATAGEN_VALUE_TEMPLATE, "{\n  \"id\": \"${seq}\",\n  \"eventId\": \"${uuid}\",\n  \"customerId\": \"cust-${customerId=random.int(1000,9999)}\",\n  \"createdAt\": \"${timestamp.iso}\",\n  \"amount\": \"${random.double(1.00,500.00)}\",\n  \"status\": \"${enum(PENDING,APPROVED,DECLINED)}\"\n}", true, 4, true));
			this.settings.put(KEY_DATAGEN_HEADER_TEMPLATE,new Setting(KEY_DATAGEN_HEADER_TEMPLATE, "source=offset-explorer-generator\nrun-id=${uuid}", true, 4, true));
			this.settings.put(KEY_DATAGEN_MESSAGE_COUNT,new Setting(KEY_DATAGEN_MESSAGE_COUNT, 100L, true, 2, true));
			this.settings.put(KEY_DATAGEN_DELAY_MS,new Setting(KEY_DATAGEN_DELAY_MS, 0L, true, 2, true));
			this.settings.put(KEY_DATAGEN_MAX_MESSAGES_PER_SECOND,new Setting(KEY_DATAGEN_MAX_MESSAGES_PER_SECOND, 5000L, true, 2, true));
			this.settings.put(KEY_DATAGEN_STARTING_TIMESTAMP,new Setting(KEY_DATAGEN_STARTING_TIMESTAMP, "", true, 4, true));
			this.settings.put(KEY_DATAGEN_STOP_ON_FIRST_ERROR,new Setting(KEY_DATAGEN_STOP_ON_FIRST_ERROR, Boolean.TRUE, true, 5, true));
			this.settings.put(KEY_DATAGEN_PARTITION_STRATEGY,new Setting(KEY_DATAGEN_PARTITION_STRATEGY, "ROUND_ROBIN_SELECTED_PARTITIONS", true, 4, true));
			this.settings.put(KEY_DATAGEN_SETTINGS_FILES,new Setting(KEY_DATAGEN_SETTINGS_FILES,"",true,4,true));
			this.settings.put(KEY_DATAGEN_SETTINGS_DIR,new Setting(KEY_DATAGEN_SETTINGS_DIR,"",true,4,true));
			this.settings.put(KEY_SCRIPTGENERATOR_SETTINGS_FILES,new Setting(KEY_SCRIPTGENERATOR_SETTINGS_FILES,"",true,4,true));
			this.settings.put(KEY_SCRIPTGENERATOR_SETTINGS_DIR,new Setting(KEY_SCRIPTGENERATOR_SETTINGS_DIR,"",true,4,true));

			this.settings.put(KEY_DATAIMPORT_SOURCE_DIR,new Setting(KEY_DATAIMPORT_SOURCE_DIR,"",true,4,true));
			this.settings.put(KEY_DATAIMPORT_KEY_FILE_PATTERN,new Setting(KEY_DATAIMPORT_KEY_FILE_PATTERN,"key_#pid#_#sid#.bin",true,4,true));
			this.settings.put(KEY_DATAIMPORT_VALUE_FILE_PATTERN,new Setting(KEY_DATAIMPORT_VALUE_FILE_PATTERN,"value_#pid#_#sid#.bin",true,4,true));			
			this.settings.put(KEY_DATAIMPORT_IMPORT_KEY,new Setting(KEY_DATAIMPORT_IMPORT_KEY,Boolean.FALSE,true,5,true));
			this.settings.put(KEY_DATAIMPORT_IMPORT_VALUE,new Setting(KEY_DATAIMPORT_IMPORT_VALUE,Boolean.TRUE,true,5,true));
			this.settings.put(KEY_DATAIMPORT_SETTINGS_FILES,new Setting(KEY_DATAIMPORT_SETTINGS_FILES,"",true,4,true));
			this.settings.put(KEY_DATAIMPORT_SETTINGS_DIR,new Setting(KEY_DATAIMPORT_SETTINGS_DIR,"",true,4,true));
			
		}
 
		/**
		 * Decodes the root "encoding" attribute back into installDate and flags the evaluation as
		 * expired when the value cannot be decoded or lies outside the last 30 days.
		 */
		private void checkInstallDate(NamedNodeMap attrs) {
			Calendar cal;
			String version;
			
			this.evalExpired= false;
					
			// A document without the attribute is not treated as expired. installDate is set to
			// null, and generateVersionString then writes the current time on the next save.
			if(attrs.getNamedItem("encoding") == null){
				this.installDate = null;
				return;
			}
			version = (String) attrs.getNamedItem("encoding").getNodeValue();
			
			try{
				long date = Long.parseLong(version);
				// The same XOR used by generateVersionString undoes it, restoring the saved
				// millisecond time.
				date = date ^ Long.MAX_VALUE;
				
				this.installDate = new Date(date);
				cal = GregorianCalendar.getInstance();
				// The cutoff is 30 days before the current moment, so a date saved 31 days earlier
				// counts as expired.
				cal.add(Calendar.DAY_OF_MONTH,-30);
				
				// Both range failures throw on purpose so that they reach the same catch block as
				// a parse error and set evalExpired.
				if(this.installDate.after(new Date()))
					throw new Exception("after");
				if(this.installDate.before(cal.getTime()))
					throw new Exception("before");
			}catch(Exception ex){
				this.evalExpired = true;
			}
			
			
		}
	 
		/**
		 * Wraps the stored string in a File. It returns null for a missing key or a non-String
		 * value. An empty stored string, the default for the directory keys, yields new File("")
		 * rather than null.
		 */
		public File getFile(String key) {
			try {
				if ( !this.settings.containsKey(key))
					return null;
				String name = (String) this.settings.get(key).getValue();
				
				return new File(name);
			} catch ( Exception e ) {
				LOG.warn("Exception",e);
				return null;
			}
		}
		/**
		 * Stores the absolute path as a plain string, so a relative File is resolved against the
		 * current directory at the time of the call. The file must not be null.
		 */
		public void setFile(String key,File file) {
			setFile(key,file.getAbsolutePath());
		}
		public void setFile(String key,String file) {
			this.settings.put(key,new Setting(key,file,true,4,true));
		}
}
