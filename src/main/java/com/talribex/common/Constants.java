/*
 * Application-wide constants: the settings directory and file names, license and trial limits,
 * schema type names and version strings. It also checks whether a license's support end date
 * allows an upgrade.
 */
package com.talribex.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Constants {
  
  // Name of the Application
  public static final String APP_NAME=I18NHelper.getString("umessages", "constants_app_name");

  //Directory in the users home directory in which settings are stored
  public static final String APP_DIRECTORY_OLD = ".talribex3";
  public static final String APP_DIRECTORY = ".talribex4";
  
  public static final String SERVERGROUPS_FILE = "servergroups.xml";
  public static final String USER_SETTINGS_FILE = "settings.xml";
  public static final String CONNECTION_SETTINGS_FILE = "connections.xml";
  public static final String SCHEMA_REGISTRY_SETTINGS_FILE = "registries.xml";
  public static final String LOCAL_SCHEMAS_DIRECTORY = "schemas";
  public static final String KAFKA_CONNECT_SETTINGS_FILE = "connects.xml";
  public static final String KSQLDB_SETTINGS_FILE = "ksqldbs.xml";
  public static final String KSQLDB_QUERY_HISTORY_FILE = "query_history.xml";
  public static final String BROSER_HISTORY_FILE = "browserhistory.xml";
  public static final String FAVORITES_BAR_FILE = "favorites.xml";
  
  public static final String LICENSE_FILE = "license.ktl";
  public static final double LICENSE_VERSION_PREV = 3.0;
  public static final Double LICENSE_VERSION = 4.0;
  
  //Defines the character encoding for password storage
  public static final String PASSWORD_CHAR_ENCODING = "utf-8";
  public static final int MAX_PASSWORD_LEN_BYTES = 128;
  
  public static final long NO_SUBSCRIPTION_MESSAGE_LIMIT = 10000L;
  public static final int NO_SUBSCRIPTION_LOCAL_SUBJECT_LIMIT = 5;
  
  public static final String SUBJECT_TYPE_AVRO = "AVRO";
  public static final String SUBJECT_TYPE_PROTOBUF = "PROTOBUF";
  public static final String SUBJECT_TYPE_JSON = "JSON";
  
  // Flag value for an undefined ID
  public static final Long ID_UNDEF = -1l;
  
  
  public static final String VERSION_MAJOR = "4";
  public static final String VERSION_MINOR = "0";
  public static final String VERSION_MINOR_MINOR = "5";
  /**
   * With VERSION_MINOR set to "0" the test is false, so the string is "4.0.5". Only a minor of "5"
   * would drop the third part and give "4.5".
   */
  public static final String VERSION_STRING=VERSION_MINOR.equalsIgnoreCase("5") ? VERSION_MAJOR+"."+VERSION_MINOR : VERSION_MAJOR+"."+VERSION_MINOR + "." + VERSION_MINOR_MINOR;
  public static final String BETA_STRING = "";
  public static final String BUILD_DATE="Oct 11, 2026";
  public static final int TRIAL_PERIOD = 30;

  /**
   * Calendar months count from zero, so 5 is the sixth month. Only year, month and day are set, so
   * the time of day comes from the current moment. The license qualifies only if support ends
   * strictly after that instant, and a null date throws NullPointerException.
   */
  public static boolean upgradeableLicense(Date supportEndDate) {
    Calendar lastValidSupportEndDate = GregorianCalendar.getInstance();
    lastValidSupportEndDate.set(Calendar.YEAR, 2026);
    lastValidSupportEndDate.set(Calendar.MONTH, 5);
    lastValidSupportEndDate.set(Calendar.DATE, 1);
    return supportEndDate.after(lastValidSupportEndDate.getTime());
}
}
