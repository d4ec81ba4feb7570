/*
 * Holds the single application-wide instance that migrates, loads and saves the per-user XML
 * settings files, keeps the value and key message decoder lists, relays model change events to
 * registered listeners and validates license files. getEnv creates the instance; its constructor
 * builds the server group manager and appends plugin decoders. copySettings only fills files that
 * do not exist yet, while loadSettings writes default files for missing ones, so copying has
 * effect only when it runs first. The save methods write the same fields back, and each
 * fire...Changed method turns an old/new list pair into per-item added and deleted callbacks.
 * License checks read a text or gzip file, recompute its key with genKey and classify the result
 * as a LicenseInfoType.
 */
package com.talribex.common;

import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.enums.LicenseInfoType;
import com.talribex.favorites.BrowserHistoryManager;
import com.talribex.favorites.FavoritesBarManager;
import com.talribex.model.Broker;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerOffset;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlTable;
import com.talribex.model.LocalSubject;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.ShareGroup;
import com.talribex.model.StreamsGroup;
import com.talribex.model.Subject;
import com.talribex.model.Topic;
import com.talribex.ui.AvroDecoder;
import com.talribex.ui.ByteArrayDecoder;
import com.talribex.ui.JsonSchemaDecoder;
import com.talribex.ui.MainApp;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.NoKeyDecoder;
import com.talribex.ui.ProtobufDecoder;
import com.talribex.ui.StringDecoder;
import com.talribex.ui.common.UIUtils;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The environment that the app runs in, that is to say the
  * static details of how to manage the application's resources */
public class Environment {
	private static final Logger LOG = LoggerFactory.getLogger( MainApp.class );

	/**
	 * Shared by every caller of getAvailableDecoders. Order matters because findDecoder returns
	 * the first decoder whose key matches. The static block adds the built-ins and the constructor
	 * appends plugin decoders.
	 */
	protected static  List<MessageDecoder> decoders = new ArrayList<>();
	/**
	 * Key-side counterpart of decoders. It starts with NoKeyDecoder and holds the schema decoders
	 * built with true. Plugin decoders are appended to this list and to decoders alike.
	 */
	protected static  List<MessageDecoder> keyDecoders = new ArrayList<>();

	/**
	 * Stays null until the first getEnv call, which creates and keeps the one instance.
	 */
	private static Environment env = null;
	/**
	 * This field and the other settings fields below stay null until loadSettings runs. After that
	 * each holds either the parsed file or an empty fallback object created when loading failed.
	 */
	private UserSettings settings;
	private ServerGroupManager serverGroupManager;
	private ServerConnectionSettings connectionSettings;
	private SchemaRegistrySettings registrySettings;
	private LocalSchemaSettings localSchemaSettings;
	private KafkaConnectSettings kafkaConnectSettings;
	private KsqlSettings ksqlSettings;
	/**
	 * Called in registration order by every fire method. Adding the same listener twice makes it
	 * receive each event twice.
	 */
	private final List<EnvironmentChangeListener> listeners = new ArrayList<> ();
	/**
	 * Number of server connections read from the connections file during loadSettings, or 0 when
	 * that file did not exist yet.
	 */
	private int initialServerCount = 0;

	static {
		// The lists are filled when the class loads, before any Environment exists, so built-in
		// decoders always come before plugin decoders.
		decoders.add(new StringDecoder());
		decoders.add(new ByteArrayDecoder());
		decoders.add(new AvroDecoder(false));
		decoders.add(new ProtobufDecoder(false));
		decoders.add(new JsonSchemaDecoder(false));

		// NoKeyDecoder comes first in the key list, so it is the first candidate when matching
		// keys.
		keyDecoders.add(new NoKeyDecoder());
		keyDecoders.add(new StringDecoder());
		keyDecoders.add(new ByteArrayDecoder());
		keyDecoders.add(new AvroDecoder(true));
		keyDecoders.add(new ProtobufDecoder(true));
		keyDecoders.add(new JsonSchemaDecoder(true));
	}

	/**
	 * Private, so getEnv is the only way to get an instance. Each step sits in its own try: a
	 * failing server group manager leaves that field null but does not stop plugin decoders from
	 * loading.
	 */
	private Environment() {
		try {
			serverGroupManager = new ServerGroupManager( this );
		} catch ( Throwable t ) {
			t.printStackTrace();
		}

		try {
			// Plugins are looked up under the install directory's plugins folder. Each custom
			// decoder instance is added to both lists, so the same object serves keys and values.
			ExternalDecoderManager manager = new ExternalDecoderManager( getPluginDir());
			for ( MessageDecoder messageDecoder : manager.getCustomDecoders() ) {
				decoders.add( messageDecoder );
				keyDecoders.add( messageDecoder );
			}
		} catch ( Throwable t ) {
			t.printStackTrace();
		}
	}

	/**
	 * Copies only when the target is missing and the source exists, so a newer file is never
	 * overwritten. mkdir creates just one directory level, so the parent of that directory must
	 * already exist. Any failure is logged and swallowed.
	 */
	private void copySetting( String from, String to ) {
		try {
			if ( FileUtils.fileExists(to) ) return;
			if ( ! FileUtils.fileExists(from) ) return;
			File temp = new File(to);
			File dir = temp.getParentFile();
			if ( ! dir.exists() ) {
				dir.mkdir();
			}
			debug( "Copying old setting file: " + from + ", new file: " + to );
			FileUtils.copyFile( from, to );
		} catch ( Exception e ) {
			LOG.error( "Error copying setting file " + from + " -> " + to, e );
		}
	}

	/**
	 * Moves four settings files from the old directory to the new one when the new copies are
	 * missing. The license is copied only when no license exists in the new locations and the old
	 * one passes checkLicense.
	 */
	public void copySettings() {
		copySetting( getOldUserSettingsFile(), getUserSettingsFile() );
		copySetting( getOldBrowserHistoryFile(), getBrowserHistoryFile() );
		copySetting( getOldServerGroupsFile(), getServerGroupsFile() );
		copySetting( getOldConnectionSettingsFile(), getConnectionSettingsFile() );
		// A license in either the user directory or the install directory counts as present and
		// blocks the copy.
		if ( ! licenseFileExists() && oldLicenseFileExists() ) {
			//Maybe the license is copyable
			if ( licenseUpgradeable() ) {
				copyLicense();
			}
		}
	}

	/**
	 * Errors are printed rather than rethrown, so copySettings always finishes.
	 */
	private void copyLicense() {
		try {
			File from = new File( getLicenseFileUserDirOld() );
			File to = new File( getLicenseFileUserDir() );
			debug( "Copying old license file: " + from + ", new file: " + to );
			FileUtils.copy( from, to);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the old license file exists and checkLicense reports it valid. Expired,
	 * corrupt or wrong-version licenses are not copied.
	 */
	private boolean licenseUpgradeable() {
		String oldLocation = getLicenseFileUserDirOld();
		if ( ! FileUtils.fileExists(oldLocation) ) return false;
		try {
			LicenseInfo info = checkLicense( new File(oldLocation) );
			return info != null && info.isValid();
		} catch ( Exception e ) {
			return false;
		}
	}

	/**
	 * Resolves to the same path as getOldLicenseFileUserDir.
	 */
	public static String getLicenseFileUserDirOld() {
		return getUserHome() + File.separator + ".talribex3" + File.separator + "license.ktl";
	}

	private boolean licenseFileExists() {
		return FileUtils.fileExists(getLicenseFileUserDir() ) || FileUtils.fileExists( getLicenseFileInstallDir() );
	}

	private boolean oldLicenseFileExists() {
		return FileUtils.fileExists(getOldLicenseFileUserDir() );
	}

	public static String  getLicenseFileInstallDir() {
		return getInstallDir() + File.separator + "license.ktl";
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static Environment getEnv() {
		if ( null == env ) {
			env = new Environment();
		}
		return env;
	}

	/**
	 * Meaningful only after loadSettings has run loadServerConnectionSettings.
	 */
	public int getInitialServerCount() {
		return initialServerCount;
	}

	public SchemaRegistrySettings getRegistrySettings() {
		return registrySettings;
	}

	public LocalSchemaSettings getLocalSchemaSettings() { return localSchemaSettings; }

	public KafkaConnectSettings getKafkaConnectSettings() {
		return kafkaConnectSettings;
	}

	public KsqlSettings getKsqlDBSettings() {
		return ksqlSettings;
	}

	public ServerConnectionSettings getServerConnectionSettings() {
		return connectionSettings;
	}

	public ServerGroupManager getServerGroupManager() {
		return serverGroupManager;
	}

	/** Returns a font that is appropriate as a default for showing text
	  * in the message decoder
	  */
	public Font getDefaultTextFont() {
		String name = null;
		try {
			return new Font( name, Font.PLAIN, 10 );
		} catch ( Exception ex ) {
			//We could not load the font
			return new Font( UIUtils.getDefaultFont(), Font.PLAIN, 10 );
		}
	}

	/**
	 * Matches "OS X" anywhere in os.name, case-sensitively.
	 */
	public boolean isMAC() {
		String osName = System.getProperty("os.name");
		return osName.contains("OS X");
	}

	/**
	 * Null-safe, and it ignores case, so both "Windows 10" and "WINDOWS" match.
	 */
	public boolean isWindows() {
		String os = System.getProperty( "os.name" );
		return os != null && os.toUpperCase().startsWith( "WINDOWS" );
	}

	public UserSettings getUserSettings() {
		return settings;
	}

	/**
	 * Loads every settings area in a fixed order. User settings come first so the UI language is
	 * set even when their file is broken; the fallback sets it from a fresh UserSettings. Each
	 * area has its own try, so one bad file does not stop the rest, and a failed area gets an
	 * empty default object.
	 */
	public void loadSettings() {
		try {
			LOG.info("Loading user settings" );
			loadUserSettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading user settings", ex );
			settings = new UserSettings();
			I18NHelper.setUILanguage( settings.getStringSetting( "ui_language" ) );
		}
		try {
			LOG.info("Loading server group settings" );
			// Server groups load only when their file exists. If loading throws, a fresh manager
			// replaces the partly filled one.
			if( FileUtils.fileExists( getServerGroupsFile() ) ) {
				serverGroupManager.loadServerGroups();
			}
		} catch ( Exception ex ) {
			LOG.error("Error loading server group settings", ex );
			serverGroupManager = new ServerGroupManager( this );
		}
		try {
			LOG.info("Loading schema registry settings" );
			loadSchemaRegistrySettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading schema registry settings", ex );
			registrySettings = new SchemaRegistrySettings();
		}
		try {
			LOG.info("Loading local schema settings" );
			loadLocalSchemaSettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading local schema settings", ex );
			localSchemaSettings = new LocalSchemaSettings( new File( getLocalSchemasDirectory() ) );
		}
		try {
			LOG.info("Loading server connection settings" );
			loadServerConnectionSettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading server connection settings", ex );
			connectionSettings = new ServerConnectionSettings();
		}
		try {
			LOG.info("Loading kafka connect settings" );
			loadKafkaConnectSettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading kafka connect settings", ex );
			kafkaConnectSettings = new KafkaConnectSettings();
		}
		try {
			LOG.info("Loading KsqlDB settings" );
			loadKsqlDBSettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading KsqlDB settings", ex );
			ksqlSettings = new KsqlSettings();
		}

		// These three loaders keep no field here, so a failure is only logged and has no fallback
		// object.
		try {
			loadBrowserHistorySettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading browser history", ex );
		}
		try {
			loadFavoritesBarSettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading favorites bar", ex );
		}
		try {
			loadKsqlQueryHistorySettings();
		} catch ( Exception ex ) {
			LOG.error("Error loading ksqlDB query history", ex );
		}

	}

	/**
	 * The field is assigned before parsing because the else branch calls
	 * saveSchemaRegistrySettings, which serializes registrySettings. So a missing file is replaced
	 * by one written from the empty object. Parsed entries are sorted by name.
	 */
	private void loadSchemaRegistrySettings ( ) throws Exception {
		SchemaRegistrySettings registries = new SchemaRegistrySettings();
		String file = getSchemaRegistrySettingsFile();
		registrySettings = registries;
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			registries.fromXml( xml );
			registries.sortByName();
		} else {
			saveSchemaRegistrySettings();
		}
	}

	/**
	 * Local schemas come from a directory rather than an XML file. The field is set before load so
	 * it is present even while loading runs.
	 */
	private void loadLocalSchemaSettings() throws Exception {
		LocalSchemaSettings localSchemas = new LocalSchemaSettings( new File ( getLocalSchemasDirectory() ) );
		localSchemaSettings = localSchemas;
		localSchemas.load();
	}

	/**
	 * Same order as the registry loader. initialServerCount is taken after parsing, so three
	 * stored connections give 3, and a missing file gives 0 once the empty default file has been
	 * written.
	 */
	private void loadServerConnectionSettings ( ) throws Exception {
		ServerConnectionSettings connections = new ServerConnectionSettings();
		String file = getConnectionSettingsFile();
		connectionSettings = connections;
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			connections.fromXml( xml );
			connections.sortByName();
			initialServerCount = connections.getServerConnections().size();
		} else {
			saveServerConnectionSettings();
			initialServerCount = 0;
		}
	}

	/**
	 * Same pattern as loadSchemaRegistrySettings: assign, then parse and sort, or write an empty
	 * default file.
	 */
	private void loadKafkaConnectSettings ( ) throws Exception {
		KafkaConnectSettings connects = new KafkaConnectSettings();
		String file = getKafkaConnectSettingsFile();
		kafkaConnectSettings = connects;
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			connects.fromXml( xml );
			connects.sortByName();
		} else {
			saveKafkaConnectSettings();
		}
	}

	/**
	 * Same pattern again for ksqlDB servers.
	 */
	private void loadKsqlDBSettings ( ) throws Exception {
		KsqlSettings ksqlDbs = new KsqlSettings();
		String file = getKsqlDBSettingsFile();
		ksqlSettings = ksqlDbs;
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			ksqlDbs.fromXml( xml );
			ksqlDbs.sortByName();
		} else {
			saveKsqlDBSettings();
		}
	}

	/**
	 * The manager instance is not kept here. saveBrowserHistorySettings reads through the static
	 * toXml, not through this object. A missing file is simply skipped, with no default written.
	 */
	private void loadBrowserHistorySettings() throws Exception {
		BrowserHistoryManager browserHistory = new BrowserHistoryManager();
		String file = getBrowserHistoryFile();
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			browserHistory.fromXml( xml );
		}
	}

	/**
	 * Same as the browser history loader, for the favorites bar.
	 */
	private void loadFavoritesBarSettings() throws Exception {
		FavoritesBarManager favoritesBar = new FavoritesBarManager();
		String file = getFavoritesBarFile();
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			favoritesBar.fromXml( xml );
		}
	}

	/**
	 * Same as the browser history loader, for the ksqlDB query history.
	 */
	private void loadKsqlQueryHistorySettings() throws Exception {
		KsqlQueryHistory queryHistory = new KsqlQueryHistory();
		String file = getKsqlQueryHistoryFile();
		if ( FileUtils.fileExists( file ) ) {
			String xml = FileUtils.readTextFile( file );
			queryHistory.fromXml( xml );
		}
	}


	/**
	 * A missing file leaves the defaults of a new UserSettings. The UI language is applied from
	 * the ui_language setting in both cases. Exceptions propagate to loadSettings, which installs
	 * its own fallback.
	 */
	private void loadUserSettings( ) throws Exception{
		UserSettings userSettings = new UserSettings();
		String file = getUserSettingsFile();
		settings = userSettings;
		if ( FileUtils.fileExists( file ) ) {
			loadSettings(userSettings,file );
		}
		settings = userSettings;
		I18NHelper.setUILanguage( settings.getStringSetting( "ui_language" ) );
	}

	/**
	 * If a feature is not supported, the error is logged at debug and the factory is still
	 * returned. XInclude and entity expansion are switched off in every case.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//Keep external entities and DTDs out of parsed documents
		try {
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		} catch ( ParserConfigurationException e ) {
			debug( "Error configuring document builder factory" + e.getMessage() );
		}
		factory.setXIncludeAware( false );
		factory.setExpandEntityReferences( false );
		return factory;
	}

	/**
	 * Saves the TransformerFactory system property and restores it in finally, whether creation
	 * succeeds or fails; an unset property is cleared again. Any exception yields null, so callers
	 * must handle a null Transformer.
	 */
	public static Transformer getTransformer() {
		String  old = System.getProperty( "javax.xml.transform.TransformerFactory" );
		try {
			if ( ! StringUtils.allWhitespace( old )) {
				debug( "In getTransformer, old javax.xml.transform.TransformerFactory=" + old );
			}
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			if ( null != transformer ) {
				debug( "Transformer class=" + transformer.getClass() );
				debug( "Transformer class location=" + getClassLocation( transformer ) );
			} else {
				debug( "No transformer class" );
			}
			return transformer;
		} catch ( Exception e ) {
			debug( "Error creating transformer" + e.getMessage() );
			return null;
		} finally {
			if ( null == old ) {
				System.clearProperty( "javax.xml.transform.TransformerFactory" );
			} else {
				System.setProperty( "javax.xml.transform.TransformerFactory", old );
			}
		}
	}

	/**
	 * Builds a resource path from the class name and asks the class for it. For example, a.b.C
	 * becomes "/a/b/C.class". The result is the URL's file part, or "" when the resource is not
	 * found or anything throws.
	 */
	public static String getClassLocation(Object obj) {
		try {
			String resourceName = obj.getClass().getName();
			if ( ! resourceName.startsWith("/") ) {
				resourceName = "/" + resourceName;
			}
			resourceName = resourceName.replace('.', '/');
			resourceName = resourceName + ".class";
			URL url = obj.getClass().getResource(resourceName);
			if ( null == url ) {
				return "";
			}
			return url.getFile();
		} catch ( Throwable e ) {
			debug( "Error getting class location for " + obj + ", ex=" + e.getMessage() );
			return "";
		}
	}

	/**
	 * Returns "" when user.home is absent. Every derived path then starts with the separator, for
	 * example "/" followed by the directory and file name.
	 */
	protected static String getUserHome(){
		if(System.getProperties(). containsKey("user.home")){
			return System. getProperty("user.home");
		}
		else{
			return "";
		}
	}

	/**
	 * The old-directory paths are the sources copySettings reads from.
	 */
	protected static String getOldUserSettingsFile() {
		return getUserHome() + File.separator + ".talribex3" + File.separator + "settings.xml";
	}

	/**
	 * The live settings files all sit in the newer directory, which the load and save methods use.
	 */
	protected static String getUserSettingsFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "settings.xml";
	}

	public static String getOldServerGroupsFile(){return getUserHome() + File.separator + ".talribex3" + File.separator +
			"servergroups.xml";
	}

	public static String getServerGroupsFile(){return getUserHome() + File.separator + ".talribex4" + File.separator +
			"servergroups.xml";}

	protected static String getOldConnectionSettingsFile() {
		return getUserHome() + File.separator + ".talribex3" + File.separator + "connections.xml";
	}

	protected static String getConnectionSettingsFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "connections.xml";
	}

	protected static String getSchemaRegistrySettingsFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "registries.xml";
	}

	/**
	 * A directory rather than a file; LocalSchemaSettings is built on it.
	 */
	public static String getLocalSchemasDirectory() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "schemas";
	}

	protected static String getKafkaConnectSettingsFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "connects.xml";
	}

	protected static String getKsqlDBSettingsFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "ksqldbs.xml";
	}

	public static String getKsqlQueryHistoryFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "query_history.xml";
	}

	public static String getOldBrowserHistoryFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "browserhistory.xml";
	}

	public static String getBrowserHistoryFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "browserhistory.xml";
	}

	public static String getFavoritesBarFile() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "favorites.xml";
	}


	/**
	 * All debug output of this class goes through one LOG.debug call.
	 */
	private static void debug( String msg ) {
		LOG.debug(msg );
	}

	/**
	 * Linear search comparing unboxed long values, so distinct Long objects with the same value
	 * match. id must be non-null, and connectionSettings must already be loaded. Returns null when
	 * nothing matches.
	 */
	public ServerConnection findServerConnection( Long id) {
		List<ServerConnection> connections = getServerConnectionSettings().getServerConnections();

		for ( ServerConnection connection : connections) {
			if (connection.getId().longValue() == id.longValue() ) {
				return connection;
			}
		}

		return null;
	}

	/**
	 * No duplicate check; see the listeners field.
	 */
	public void addChangeListener( EnvironmentChangeListener listener ) {
		listeners.add( listener );
	}

	/**
	 * Null is ignored. Only the first registration of a listener is removed.
	 */
	public void removeChangeListener( EnvironmentChangeListener listener ) {
		if ( null != listener ) {
			listeners.remove( listener );
		}
	}

	public void fireServerGroupMoved( ServerGroup target, ServerGroup group ) {
		//We take a snapshot in case one of the actions taken causes
		//a listener to remove itself from the list
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverGroupMoved( target, group );
		}
	}

	/**
	 * Every fire method below copies the list for the reason given above fireServerGroupMoved.
	 * Listeners are called synchronously on the caller's thread, in registration order.
	 */
	public void fireTopicMoved( TopicFolder target, Topic topic ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.topicMoved( target, topic );
		}
	}

	public void fireServerConnectionMoved( ServerGroup target, ServerConnection connection ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverConnectionMoved( target, connection );
		}
	}

	public void fireServerGroupAdded( ServerGroup serverGroup ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverGroupAdded( serverGroup );
		}
	}

	public void fireServerGroupRemoved( ServerGroup serverGroup ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverGroupRemoved( serverGroup );
		}
	}

	public void fireTopicFolderAdded( TopicFolder topicFolder ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.topicFolderAdded( topicFolder );
		}
	}

	public void fireTopicFolderRemoved( TopicFolder topicFolder ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.topicFolderRemoved( topicFolder );
		}
	}

	public void fireServerConnectionAdded( ServerConnection conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverConnectionAdded( conn );
		}
	}

	public void fireSchemaRegistryAdded( SchemaRegistry schemaRegistry ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.schemaRegistryAdded( schemaRegistry );
		}
	}
	public void fireServerConnectionRemoved( ServerConnection conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverConnectionRemoved( conn );
		}
	}

	public void fireSchemaRegistryRemoved( SchemaRegistry schemaRegistry ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.schemaRegistryRemoved( schemaRegistry );
		}
	}

	public void fireKafkaConnectAdded( KafkaConnect kafkaConnect ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.kafkaConnectAdded( kafkaConnect );
		}
	}

	public void fireKafkaConnectRemoved( KafkaConnect kafkaConnect ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.kafkaConnectRemoved( kafkaConnect );
		}
	}

	public void fireKsqlDBAdded( KsqlDB ksqlDB ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.ksqlDBAdded( ksqlDB );
		}
	}

	public void fireKsqlDBRemoved( KsqlDB ksqlDB ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.ksqlDBRemoved( ksqlDB );
		}
	}

	public void fireKsqlDBConnected( KsqlDB conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.ksqlDBConnected( conn );
		}
	}

	public void fireKsqlDBDisconnected( KsqlDB conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.ksqlDBDisconnected( conn );
		}
	}

	public void fireServerConnectionConnected( ServerConnection conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverConnectionConnected( conn );
		}
	}

	public void fireServerConnectionDisconnected( ServerConnection conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.serverConnectionDisconnected( conn );
		}
	}

	public void fireSchemaRegistryConnected( SchemaRegistry conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.schemaRegistryConnected( conn );
		}
	}

	public void fireSchemaRegistryDisconnected( SchemaRegistry conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.schemaRegistryDisconnected( conn );
		}
	}

	public void fireKafkaConnectConnected( KafkaConnect conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.kafkaConnectConnected( conn );
		}
	}

	public void fireKafkaConnectDisconnected( KafkaConnect conn ) {
		List<EnvironmentChangeListener> snapshot = new ArrayList<> (listeners );
		for ( EnvironmentChangeListener listener : snapshot ) {
			listener.kafkaConnectDisconnected( conn );
		}
	}

	public void firePluginsAdded(KafkaConnectPlugin plugin ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.pluginsAdded( plugin );
		}
	}

	public void firePluginsDeleted(KafkaConnectPlugin plugin ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.pluginsDeleted( plugin );
		}
	}

	/**
	 * Diffs the two lists with equals. For example, old [a, b] and new [b, c] give added [c] and
	 * deleted [a]. All additions are fired before any deletion. removeAll drops every equal
	 * element, so duplicates of a surviving item are never reported.
	 */
	public void firePluginsChanged( List<KafkaConnectPlugin> oldObjects, List<KafkaConnectPlugin> newObjects ) {
		List<KafkaConnectPlugin> added = new ArrayList<>( newObjects );
		List<KafkaConnectPlugin> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(KafkaConnectPlugin plugin : added ) {
			firePluginsAdded( plugin);
		}
		for(KafkaConnectPlugin plugin : deleted ) {
			firePluginsDeleted( plugin);
		}
	}

	public void fireConnectorsAdded(KafkaConnectConnector connector ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.connectorsAdded( connector );
		}
	}

	public void fireConnectorsDeleted(KafkaConnectConnector connector ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.connectorsDeleted( connector );
		}
	}

	/**
	 * Same diff and ordering as firePluginsChanged, applied to connectors.
	 */
	public void fireConnectorsChanged( List<KafkaConnectConnector> oldObjects, List<KafkaConnectConnector> newObjects ) {
		List<KafkaConnectConnector> added = new ArrayList<>( newObjects );
		List<KafkaConnectConnector> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(KafkaConnectConnector connector : added ) {
			fireConnectorsAdded( connector );
		}
		for(KafkaConnectConnector connector : deleted ) {
			fireConnectorsDeleted( connector );
		}
	}





	public void fireKsqlStreamsAdded(KsqlStream ksqlStream ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.ksqlStreamAdded( ksqlStream );
		}
	}

	public void fireKsqlStreamsDeleted(KsqlStream ksqlStream) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.ksqlStreamDeleted( ksqlStream );
		}
	}

	/**
	 * Same diff as firePluginsChanged, applied to ksqlDB streams.
	 */
	public void fireKsqlStreamsChanged( List<KsqlStream> oldObjects, List<KsqlStream> newObjects ) {
		List<KsqlStream> added = new ArrayList<>( newObjects );
		List<KsqlStream> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(KsqlStream ksqlStream : added ) {
			fireKsqlStreamsAdded( ksqlStream );
		}
		for(KsqlStream ksqlStream : deleted ) {
			fireKsqlStreamsDeleted( ksqlStream );
		}
	}

	public void fireKsqlTablesAdded(KsqlTable ksqlTable ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.ksqlTableAdded( ksqlTable );
		}
	}

	public void fireKsqlTablesDeleted(KsqlTable ksqlTable) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.ksqlTableDeleted( ksqlTable );
		}
	}

	/**
	 * Same diff as firePluginsChanged, applied to ksqlDB tables.
	 */
	public void fireKsqlTablesChanged( List<KsqlTable> oldObjects, List<KsqlTable> newObjects ) {
		List<KsqlTable> added = new ArrayList<>( newObjects );
		List<KsqlTable> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(KsqlTable ksqlTable : added ) {
			fireKsqlTablesAdded( ksqlTable );
		}
		for(KsqlTable ksqlTable : deleted ) {
			fireKsqlTablesDeleted( ksqlTable );
		}
	}

	public void fireKsqlQueriesAdded(KsqlQuery ksqlQuery ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.ksqlQueryAdded( ksqlQuery );
		}
	}

	public void fireKsqlQueriesDeleted(KsqlQuery ksqlQuery) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.ksqlQueryDeleted( ksqlQuery );
		}
	}

	/**
	 * Same diff as firePluginsChanged, applied to ksqlDB queries.
	 */
	public void fireKsqlQueriesChanged( List<KsqlQuery> oldObjects, List<KsqlQuery> newObjects ) {
		List<KsqlQuery> added = new ArrayList<>( newObjects );
		List<KsqlQuery> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(KsqlQuery ksqlQuery : added ) {
			fireKsqlQueriesAdded( ksqlQuery );
		}
		for(KsqlQuery ksqlQuery : deleted ) {
			fireKsqlQueriesDeleted( ksqlQuery );
		}
	}


	/**
	 * Same diff as firePluginsChanged. fireBrokerAdded is private, so broker additions reach
	 * listeners only through this method.
	 */
	public void fireBrokersChanged( List<Broker> oldObjects, List<Broker> newObjects ) {
		List<Broker> added = new ArrayList<>( newObjects );
		List<Broker> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(Broker broker : added ) {
			fireBrokerAdded( broker );
		}
		for(Broker broker : deleted ) {
			fireBrokerDeleted( broker );
		}
	}

	/**
	 * Same diff as firePluginsChanged, applied to schema registry subjects. Both single-item
	 * methods are public as well.
	 */
	public void fireSubjectsChanged( List<Subject> oldObjects, List<Subject> newObjects ) {
		List<Subject> added = new ArrayList<>( newObjects );
		List<Subject> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(Subject subject : added ) {
			fireSubjectAdded( subject );
		}
		for(Subject subject : deleted ) {
			fireSubjectDeleted( subject );
		}
	}

	public void fireSubjectAdded(Subject subject ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.subjectAdded( subject );
		}
	}

	public void fireSubjectDeleted(Subject subject ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.subjectDeleted( subject );
		}
	}

	public void fireLocalSubjectAdded( LocalSubject localSubject ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.localSubjectAdded( localSubject );
		}
	}

	public void fireLocalSubjectDeleted( LocalSubject localSubject ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.localSubjectDeleted( localSubject );
		}
	}

	private void fireBrokerAdded(Broker broker ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.brokerAdded( broker );
		}
	}

	public void fireBrokerDeleted(Broker broker ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.brokerDeleted( broker );
		}
	}


	/**
	 * Same diff as firePluginsChanged. Topic additions are fired only from here because
	 * fireTopicAdded is private.
	 */
	public void fireTopicsChanged( List<Topic> oldObjects, List<Topic> newObjects ) {
		List<Topic> added = new ArrayList<>( newObjects );
		List<Topic> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(Topic topic : added ) {
			fireTopicAdded( topic );
		}
		for(Topic topic : deleted ) {
			fireTopicDeleted( topic );
		}
	}

	private void fireTopicAdded(Topic topic ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.topicAdded( topic );
		}
	}

	public void fireTopicDeleted(Topic topic ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.topicDeleted( topic );
		}
	}

	/**
	 * Same diff as firePluginsChanged. Consumer additions are fired only from here because
	 * fireConsumerAdded is private.
	 */
	public void fireConsumersChanged( List<Consumer> oldObjects, List<Consumer> newObjects ) {
		List<Consumer> added = new ArrayList<>( newObjects );
		List<Consumer> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(Consumer consumer : added ) {
			fireConsumerAdded( consumer );
		}
		for(Consumer consumer : deleted ) {
			fireConsumerDeleted( consumer );
		}
	}

	private void fireConsumerAdded(Consumer consumer ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.consumerAdded( consumer );
		}
	}

	public void fireConsumerDeleted(Consumer consumer ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.consumerDeleted( consumer );
		}
	}

	/**
	 * Same diff as firePluginsChanged, applied to share groups; the add method is private.
	 */
	public void fireShareGroupsChanged( List<ShareGroup> oldObjects, List<ShareGroup> newObjects ) {
		List<ShareGroup> added = new ArrayList<>( newObjects );
		List<ShareGroup> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for ( ShareGroup group : added ) {
			fireShareGroupAdded( group );
		}
		for ( ShareGroup group : deleted ) {
			fireShareGroupDeleted( group );
		}
	}

	private void fireShareGroupAdded( ShareGroup group ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>( listeners ) ) {
			listener.shareGroupAdded( group );
		}
	}

	public void fireShareGroupDeleted( ShareGroup group ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>( listeners ) ) {
			listener.shareGroupDeleted( group );
		}
	}

	/**
	 * Same diff as firePluginsChanged, applied to streams groups; the add method is private.
	 */
	public void fireStreamsGroupsChanged( List<StreamsGroup> oldObjects, List<StreamsGroup> newObjects ) {
		List<StreamsGroup> added = new ArrayList<>( newObjects );
		List<StreamsGroup> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for ( StreamsGroup group : added ) {
			fireStreamsGroupAdded( group );
		}
		for ( StreamsGroup group : deleted ) {
			fireStreamsGroupDeleted( group );
		}
	}

	private void fireStreamsGroupAdded( StreamsGroup group ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>( listeners ) ) {
			listener.streamsGroupAdded( group );
		}
	}

	public void fireStreamsGroupDeleted( StreamsGroup group ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>( listeners ) ) {
			listener.streamsGroupDeleted( group );
		}
	}

	/**
	 * Same diff as firePluginsChanged. The owning topic is passed unchanged with every partition
	 * callback.
	 */
	public void firePartitionsChanged( Topic topic, List<Partition> oldObjects, List<Partition> newObjects ) {
		List<Partition> added = new ArrayList<>( newObjects );
		List<Partition> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(Partition partition: added ) {
			firePartitionAdded( topic, partition );
		}
		for(Partition partition : deleted ) {
			firePartitionDeleted( topic, partition );
		}
	}

	public void firePartitionDeleted(Topic topic, Partition partition ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.partitionDeleted( topic, partition );
		}
	}

	public void firePartitionAdded(Topic topic, Partition partition ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.partitionAdded( topic, partition );
		}
	}

	/**
	 * Same diff as firePluginsChanged. The consumer is passed with every offset callback.
	 */
	public void fireOffsetsChanged( Consumer consumer, List<ConsumerOffset> oldObjects, List<ConsumerOffset> newObjects ) {
		List<ConsumerOffset> added = new ArrayList<>( newObjects );
		List<ConsumerOffset> deleted = new ArrayList<> ( oldObjects );
		added.removeAll( oldObjects );
		deleted.removeAll( newObjects );
		for(ConsumerOffset offset: added ) {
			fireOffsetAdded( consumer, offset );
		}
		for(ConsumerOffset offset: deleted ) {
			fireOffsetDeleted( consumer, offset );
		}
	}

	public void fireOffsetDeleted(Consumer consumer, ConsumerOffset offset ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.offsetDeleted( consumer, offset );
		}
	}

	public void fireOffsetAdded(Consumer consumer, ConsumerOffset offset ) {
		for ( EnvironmentChangeListener listener : new ArrayList<>(listeners) ) {
			listener.offsetAdded( consumer, offset );
		}
	}

	/**
	 * Writes every area in a fixed order and stops at the first exception, leaving later files
	 * unsaved. It needs loadSettings to have run, because the field-based savers call toXml on
	 * their fields.
	 */
	public void saveEnvironment() throws Exception{
		saveUserSettings();
		serverGroupManager.saveServerGroups();
		saveServerConnectionSettings();
		saveSchemaRegistrySettings();
		saveKafkaConnectSettings();
		saveKsqlDBSettings();
		saveBrowserHistorySettings();
		saveFavoritesBarSettings();
		saveKsqlQueryHistorySettings();
	}

	/**
	 * Serializes through the static toXml rather than through an instance held here.
	 */
	public void saveBrowserHistorySettings() throws Exception {
		String xml = BrowserHistoryManager.toXml();
		FileUtils.writeTextFile( xml, getBrowserHistoryFile() );
	}

	public void saveFavoritesBarSettings() throws Exception {
		String xml = FavoritesBarManager.toXml();
		FileUtils.writeTextFile( xml, getFavoritesBarFile() );
	}

	public void saveKsqlQueryHistorySettings() throws Exception {
		String xml = KsqlQueryHistory.toXml();
		FileUtils.writeTextFile( xml, getKsqlQueryHistoryFile() );
	}

	/**
	 * Also called by loadSchemaRegistrySettings to create a default file, which is why that loader
	 * assigns the field first.
	 */
	public void saveSchemaRegistrySettings() throws Exception {
		String xml = registrySettings.toXml();
		FileUtils.writeTextFile( xml, getSchemaRegistrySettingsFile() );
	}

	public void saveKafkaConnectSettings() throws Exception {
		String xml = kafkaConnectSettings.toXml();
		FileUtils.writeTextFile( xml, getKafkaConnectSettingsFile() );
	}

	public void saveKsqlDBSettings() throws Exception {
		String xml = ksqlSettings.toXml();
		FileUtils.writeTextFile( xml, getKsqlDBSettingsFile() );
	}

	public void saveServerConnectionSettings() throws Exception {
		String xml = connectionSettings.toXml();
		FileUtils.writeTextFile( xml, getConnectionSettingsFile() );
	}


	/**
	 * Writes the current UserSettings object to the user settings file in the newer directory.
	 */
	public void saveUserSettings() throws Exception {
		saveSettings(settings, getUserSettingsFile());
	}

	/**
	 * Reads the whole file and fills the given object in place. Exceptions propagate to the
	 * caller.
	 */
	public static void loadSettings(UserSettings settings, String path) throws Exception {
		String xml = FileUtils.readTextFile(path);
		settings.fromXML(xml);
	}

	/**
	 * Overwrites the target file with the object's XML. Write errors propagate to the caller.
	 */
	public static void saveSettings(UserSettings settings, String path) throws Exception {
		String xml = settings.toXml();
		FileUtils.writeTextFile(xml, path);
	}


	public List<MessageDecoder> getAvailableDecoders(){
		return decoders;
	}

	public List<MessageDecoder> getAvailableKeyDecoders(){
		return keyDecoders;
	}

	/**
	 * Returns the first value decoder whose key equals the argument. A null key matches nothing,
	 * so the result is null.
	 */
	public MessageDecoder findDecoder(String key){
		for(MessageDecoder decoder : getAvailableDecoders()){
			if(decoder.key().equals(key))
				return decoder;
		}
		return  null;
	}

	/**
	 * Null when the key_type setting names no registered key decoder.
	 */
	public MessageDecoder getDefaultKeyDecoder(){
		String type = settings.getStringSetting( "key_type" );
		return findKeyDecoder(type);
	}

	/**
	 * Null when the message_type setting names no registered value decoder.
	 */
	public MessageDecoder getDefaultMessageDecoder(){
		String type = settings.getStringSetting( "message_type" );
		return findDecoder(type);
	}


	public MessageDecoder findKeyDecoder(String key){
		for(MessageDecoder decoder : getAvailableKeyDecoders()){
			if(decoder.key().equals(key))
				return decoder;
		}
		return  null;
	}


	/**
	 * A file is treated as a text license when it has at least 10 bytes and the first seven are
	 * '-'. Anything shorter, or null, counts as binary.
	 */
	private boolean textLicense(byte[] fileBytes) {
		if ( null == fileBytes || fileBytes.length < 10 ) return false;
		for ( int i = 0; i < 7; i++ ) {
			if ( fileBytes[i] != '-' ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * While the evaluation has not expired, this returns true without reading any license.
	 * Afterwards the license must be valid and its support period not over.
	 */
	public boolean paidFeaturesAvailable() {
		if ( ! getUserSettings().evalExpired ) {
			return true;
		}
		LicenseInfo info = getLicense();
		return info.isValid() && ! info.supportExpired();
	}

	/**
	 * A missing file gives NO_LICENSE. Otherwise the content is read as text or gunzipped, the
	 * fields are parsed, and the stored key is compared with genKey. Wrong versions, expiry and
	 * validity are checked only after the key matches. Every exception, including unparsable
	 * numbers or dates and missing fields, ends in CORRUPT.
	 */
	private LicenseInfo checkLicense(File sourceFile) {
		if ( ! FileUtils.fileExists( sourceFile ) ) {
			return new LicenseInfo(LicenseInfoType.NO_LICENSE);
		}

		try {
			Charset charset = StandardCharsets.UTF_8;
			byte[] fileBytes = Files.readAllBytes(sourceFile.toPath());
			String content;

			// Text is chosen when the dash header is present or the extension is .txt. Every other
			// file is assumed to be gzip-compressed.
			if ( textLicense(fileBytes) || ".txt".equalsIgnoreCase( FileUtils.getFileExtension( sourceFile ) ) ) {
				content = FileUtils.readTextFile( sourceFile );
				content = content.trim();
			} else {
				ByteArrayInputStream in = new ByteArrayInputStream( fileBytes );
				GZIPInputStream inputStream = new GZIPInputStream(in);

				// A single read fills at most 10000 bytes. Only the bytes that call returned
				// become the content string.
				byte[] unzipped = new byte[10000];
				int len = inputStream.read(unzipped, 0, unzipped.length);
				content = new String(unzipped, 0, len, charset);
			}

			Date now = new Date();
			SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");

			// Each field comes from findLicenseField, which throws when a field is absent. That
			// makes the whole license CORRUPT through the catch below.
			String name = findLicenseField( content, "name" );
			String company = findLicenseField( content, "company" );
			String version = findLicenseField( content, "version" );
			Double versionDouble = Double.parseDouble( version );
			String key = findLicenseField( content, "key" );
			String exp = findLicenseField( content, "exp" );
			String support = findLicenseField( content, "support" );
			String number = findLicenseField( content, "number" );
			String type = findLicenseField( content, "type" );
			Long numberLong = Long.parseLong(number);
			Integer typeInt = Integer.parseInt(type);

			// The argument order must match the genKey parameters, with support passed before exp.
			// Swapping them would change the computed key.
			String calcKey = genKey( name.getBytes(charset), company.getBytes(charset),
				version.getBytes(charset), support.getBytes(charset),
				exp.getBytes(charset), number.getBytes (charset), type.getBytes(charset) );

			Date expDate = form.parse( exp );
			Date supportDate = form.parse( support );

			if ( ! key.equals(calcKey) ) {
				return new LicenseInfo(LicenseInfoType.CORRUPT);
			} else {
				// Licenses older than the current version are rejected below 3.0. From 3.0 up they
				// are rejected unless Constants.upgradeableLicense accepts their support date.
				if ( versionDouble < Constants.LICENSE_VERSION ) {
					if ( Double.parseDouble(version ) < 3.0 ) {
						return new LicenseInfo(LicenseInfoType.WRONG_VERSION);
					}
					if ( ! Constants.upgradeableLicense( supportDate )) {
						return new LicenseInfo(LicenseInfoType.WRONG_VERSION);
					}
				}

				// Expiry is checked after the version test, so an old expired license reports
				// WRONG_VERSION rather than EXPIRED.
				if ( now.after( expDate ) ) {
					return new LicenseInfo(LicenseInfoType.EXPIRED);
				} else {
					LicenseInfo ret = new LicenseInfo( LicenseInfoType.VALID );

					ret.setName( name );
					ret.setCompany( company );
					ret.setVersion( versionDouble );
					ret.setSupportExpiration( supportDate );
					ret.setExpiration( expDate );
					ret.setNumber( numberLong );
					ret.setType( typeInt );

					return ret;
				}
			}
		} catch ( Exception e ) {
			return new LicenseInfo(LicenseInfoType.CORRUPT);
		}
	}

	/**
	 * Finds the first occurrence of "field=" and returns the trimmed text up to the next newline.
	 * For example, "version=4.0\n" gives "4.0". A value not followed by a newline makes substring
	 * throw.
	 */
	private static String findLicenseField( String license, String field ) throws Exception {
		int ind = license.indexOf( field + "=" );
		if( ind < 0 ) {
			throw new Exception( "No field " + field );
		} else {
			return license.substring(ind + field.length() + 1, license.indexOf("\n", ind)).trim();
		}
	}


	/**
	 * Copies the file only when it validates, first backing up any existing user license to a .bak
	 * copy. The check result is returned whether or not anything was copied.
	 */
	public LicenseInfo installLicense( File sourceFile ) throws Exception {
		LicenseInfo licenseInfo = checkLicense( sourceFile );
		if ( licenseInfo.isValid() ) {
			String destinationFile = getLicenseFileUserDir();
			if ( FileUtils.fileExists(destinationFile) ) {
				FileUtils.copyFile( destinationFile, destinationFile + ".bak" );
			}
			Files.copy( sourceFile.toPath(), Paths.get( destinationFile ), StandardCopyOption.REPLACE_EXISTING );
		}
		return licenseInfo;
	}

	/**
	 * The install-directory license is consulted only when the user-directory file is missing. A
	 * corrupt or expired user license is returned as is.
	 */
	public LicenseInfo getLicense() {
		LicenseInfo info = checkLicense( new File( getLicenseFileUserDir() ) );
		if ( info.getLicenseInfoType() == LicenseInfoType.NO_LICENSE ) {
			info = checkLicense( new File( getLicenseFileInstallDir() ) );
		}
		return info;
	}

	/**
	 * Falls back to user.dir when the property is unset, then strips one trailing separator, so
	 * "/opt/app/" becomes "/opt/app".
	 */
	public static String getInstallDir() {
		String ret = System.getProperties().getProperty("talribexDir");
		if  ( null == ret ) {
			ret = System.getProperties().getProperty("user.dir");
		}

		if ( ret.charAt( ret.length() - 1 ) == File.separatorChar ) {
			ret = ret.substring( 0, ret.length() - 1 );
		}
		return ret;
	}

	/**
	 * Built on getInstallDir, so it never carries a doubled separator.
	 */
	public String getPluginDir() {
		return getInstallDir() + File.separatorChar + "plugins";
	}

	public static String getLicenseFileUserDir() {
		return getUserHome() + File.separator + ".talribex4" + File.separator + "license.ktl";
	}

	public static String getOldLicenseFileUserDir() {
		return getUserHome() + File.separator + ".talribex3" + File.separator + "license.ktl";
	}

	/**
	 * Concatenates transformed bytes from each field, inverts each byte by XOR with 255, and
	 * returns the result as hex. name contributes only its even bytes and company only its odd
	 * bytes; the other fields contribute every byte. For example, a name byte 0x42 is kept and
	 * becomes 0xBD.
	 */
	public static String genKey( byte[] name, byte[] company, byte[] version,
														byte[] supportExp, byte[] exp, byte[] number, byte[] type ) {
		// The sum of all lengths is an upper bound, because name and company may skip bytes.
		int len = name.length + company.length + version.length + supportExp.length + exp.length + number.length + type.length;
		byte[] ret = new byte[len];
		int counter = 0;

		for ( int i = 0; i < name.length; i++ ) {
			if ( name[i] % 2 == 0 ) {
				ret[counter++] = (byte)( name[i] ^ 255 );
			}
		}

		for ( int i = 0; i < company.length; i++ ) {
			if ( company[i] % 2 != 0 ) {
				ret[counter++] = (byte)( company[i] ^ 255 );
			}
		}

		for ( int i = 0; i < version.length; i++ ) {
			ret[counter++] = (byte)( version[i] ^ 255 );
		}

		for ( int i = 0; i < supportExp.length; i++ ) {
			ret[counter++] = (byte)( supportExp[i] ^ 255 );
		}

		for ( int i = 0; i < exp.length; i++ ) {
			ret[counter++] = (byte)( exp[i] ^ 255 );
		}

		for ( int i = 0; i < number.length; i++ ) {
			ret[counter++] = (byte)( number[i] ^ 255 );
		}

		for ( int i = 0; i < type.length; i++ ) {
			ret[counter++] = (byte)( type[i] ^ 255 );
		}

		// Trims the buffer to the bytes actually written, so skipped name and company bytes leave
		// no trailing zeros in the hex.
		byte[] finalRet = new byte[counter];
		System.arraycopy( ret, 0, finalRet, 0, counter );
		return bytesToHex( finalRet );
	}

	/**
	 * Lookup table mapping a nibble 0 to 15 to its uppercase hex digit.
	 */
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Produces two uppercase hex characters per byte, high nibble first. An empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking with 0xFF keeps negative bytes in range 0 to 255, so -67 becomes 189 and
			// prints as "BD".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
