package com.talribex.model;

import com.talribex.common.Constants;
import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.ProgressListener;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.enums.OffsetRequestType;
import com.talribex.enums.StringType;
import com.talribex.generator.GenerateDataResults;
import com.talribex.generator.GenerateDataSettings;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.common.UIUtils;

import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object of this type represents a connection to a Kafka cluster (one or
 * more brokers). The object is an object container that contains other objects
 * (topics, brokers, etc.).
 */
public class ServerConnection implements Comparable, IConnectable {

	/** Constant: Loggger. */
	private static Logger LOG = LoggerFactory.getLogger(ServerConnection.class);

	/** Constant: XML encoding version tag. */
	public static final String VERSION_TAG = "encoding";

	/** Tag used in store/restore. */
	public static final String XML_TAG = "connection";

	/** Tag used in store/restore. */
	public static final String NAME_TAG = "name";

	/** Tag used in store/restore. */
	public static final String HOST_TAG = "host";

	/** Tag used in store/restore. */
	public static final String PORT_TAG = "port";

	/** Tag used in store/restore. */
	public static final String ID_TAG = "id";

	/** Tag used in store/restore. */
	public static final String GROUP_TAG = "group";

	/** Tag used in store/restore. */
	public static final String GROUPID_TAG = "groupId";

	/** Tag used in store/restore. */
	public static final String CHROOT_TAG = "chroot";

	/** Tag used in store/restore: topics. */
	public static final String TOPICS_TAG = "topics";

	/** Tag used in store/restore - topic name. */
	public static final String TOPIC_TAG = "topic";

	/** Tag used in store/restore - topic key decoder. */
	public static final String KEY_DECODER_TAG = "key_decoder";

	/** Tag used in store/restore - topic message (value) decoder. */
	public static final String MESSAGE_DECODER_TAG = "message_decoder";

	/** Tag used in store/restore - topic key add message type. */
	public static final String ADD_MESSAGE_KEY_TYPE_TAG = "add_message_key_type";

	/** Tag used in store/restore - topic message (value) add message type. */
	public static final String ADD_MESSAGE_VALUE_TYPE_TAG = "add_message_value_type";

	/** Tag used in store/restore - topic key schema binding source. */
	public static final String KEY_SCHEMA_SOURCE_TAG = "key_schema_source";

	/** Tag used in store/restore - topic key schema binding local subject. */
	public static final String KEY_LOCAL_SCHEMA_SUBJECT_TAG = "key_local_schema_subject";

	/** Tag used in store/restore - topic key schema binding local version. */
	public static final String KEY_LOCAL_SCHEMA_VERSION_TAG = "key_local_schema_version";

	/** Tag used in store/restore - topic value schema binding source. */
	public static final String VALUE_SCHEMA_SOURCE_TAG = "value_schema_source";

	/** Tag used in store/restore - topic value schema binding local subject. */
	public static final String VALUE_LOCAL_SCHEMA_SUBJECT_TAG = "value_local_schema_subject";

	/** Tag used in store/restore - topic value schema binding local version. */
	public static final String VALUE_LOCAL_SCHEMA_VERSION_TAG = "value_local_schema_version";

	/** Tag used in store/restore - topic string short type. */
	public static final String STRING_TYPE_TAG = "string_type";

	/** Tag used in store/restore - topic header short type. */
	public static final String HEADER_TYPE_TAG = "header_type";

	/** Tag used in store/restore - topic display dialog folder name. */
	public static final String PARENT_FOLDER_TAG = "parent_folder";

	/** Tag used in store/restore - topic display offset request type. */
	public static final String OFFSET_REQUEST_TYPE_TAG = "offset_request_type";

	/** Tag used in store/restore - start offset tag. */
	public static final String OFFSET_START_OFFSET_TAG = "offset_start_offset";

	/** Tag used in store/restore - start timestamp tag. */
	public static final String OFFSET_START_TIMESTAMP_TAG = "offset_start_timestamp";

	/** Tag used in store/restore - html escape json toggle. */
	public static final String HTML_ESCAPE_JSON_TAG = "html_escape_json";

	/** Tag used in store/restore - hex grid case toggle. */
	public static final String HEX_GRID_CASE_TAG = "hex_grid_case";

	/** Tag used in store/restore - hex grid case show spaces toggle. */
	public static final String HEX_GRID_SHOW_SPACES_TAG = "hex_grid_show_spaces";

	/** Tag used in store/restore - hex details case toggle. */
	public static final String HEX_DETAILS_CASE_TAG = "hex_details_case";

	/** Tag used in store/restore - hex details case show spaces toggle. */
	public static final String HEX_DETAILS_SHOW_SPACES_TAG = "hex_details_show_spaces";

	/** Tag used in store/restore - timestamp milliseconds toggle. */
	public static final String SHOW_TIMESTAMP_MILLIS_TAG = "show_timestamp_millis";

	/** Tag used in store/restore - timestamp timezone. */
	public static final String TIMESTAMP_TIMEZONE_TAG = "timestamp_timezone";

	/** Tag used in store/restore - display message headers. */
	public static final String SHOW_HEADERS_IN_GRID_TAG = "show_headers_in_grid";

	/** Tag used in store/restore - name value separator. */
	public static final String HEADER_NAME_VALUE_SEPARATOR_TAG = "header_name_value_separator";

	/** Tag used in store/restore - header separator. */
	public static final String HEADER_SEPARATOR_TAG = "header_separator";

	/** Tag used in store/restore - find message count tag. */
	public static final String FIND_MESSAGE_COUNT_TAG = "find_message_count";

	/** Tag used in store/restore - limit find messages to limit tag. */
	public static final String FIND_MESSAGES_FOUND_LIMIT_TAG = "find_messages_found_limit";

	/** Tag used in store/restore - find offset type. */
	public static final String FIND_OFFSET_TYPE_TAG = "find_offset_type";

	/** Tag used in store/restore - find start timestamp. */
	public static final String FIND_START_TIMESTAMP_TAG = "find_start_timestamp";

	/** Tag used in store/restore - find partitions. */
	public static final String FIND_PARTITIONS_TAG = "find_partitions";

	/** Tag used in store/restore - key search type. */
	public static final String FIND_KEY_SEARCH_TYPE_TAG = "find_key_search_type";

	/** Tag used in store/restore - key match type. */
	public static final String FIND_KEY_MATCH_TYPE_TAG = "find_key_match_type";

	/** Tag used in store/restore - key search json path. */
	public static final String FIND_KEY_JSONPATH_TAG = "find_key_jsonpath";

	/** Tag used in store/restore - key search term. */
	public static final String FIND_KEY_SEARCH_TERM_TAG = "find_key_search_term";

	/** Tag used in store/restore - find key case sensitive tag. */
	public static final String FIND_KEY_CASE_SENSITIVE_TAG = "find_key_case_sensitive";

	/** Tag used in store/restore - value search type. */
	public static final String FIND_VALUE_SEARCH_TYPE_TAG = "find_value_search_type";

	/** Tag used in store/restore - value match type. */
	public static final String FIND_VALUE_MATCH_TYPE_TAG = "find_value_match_type";

	/** Tag used in store/restore - value search json path. */
	public static final String FIND_VALUE_JSONPATH_TAG = "find_value_jsonpath";

	/** Tag used in store/restore - value search term. */
	public static final String FIND_VALUE_SEARCH_TERM_TAG = "find_value_search_term";

	/** Tag used in store/restore - find value case sensitive tag. */
	public static final String FIND_VALUE_CASE_SENSITIVE_TAG = "find_value_case_sensitive";

	/** Tag used in store/restore - header names containing. */
	public static final String FIND_HEADER_NAMES_TAG = "find_header_names";

	/** Tag used in store/restore - header search type. */
	public static final String FIND_HEADER_SEARCH_TYPE_TAG = "find_header_search_type";

	/** Tag used in store/restore - header match type. */
	public static final String FIND_HEADER_MATCH_TYPE_TAG = "find_header_match_type";

	/** Tag used in store/restore - header search json path. */
	public static final String FIND_HEADER_JSONPATH_TAG = "find_header_jsonpath";

	/** Tag used in store/restore - header search containing. */
	public static final String FIND_HEADER_SEARCH_TERM_TAG = "find_header_search_term";

	/** Tag used in store/restore - find header case sensitive tag. */
	public static final String FIND_HEADER_CASE_SENSITIVE_TAG = "find_header_case_sensitive";

	/** Tag used in store/restore - visualization x data source. */
	public static final String VISUALIZATION_X_DATA_SOURCE_TAG = "visualization_x_data_source";

	/** Tag used in store/restore - visualization x data source format. */
	public static final String VISUALIZATION_X_DATA_SOURCE_FORMAT_TAG = "visualization_x_data_source_format";

	/** Tag used in store/restore - visualization x field. */
	public static final String VISUALIZATION_X_FIELD_TAG = "visualization_x_field";

	/** Tag used in store/restore - visualization x field data type. */
	public static final String VISUALIZATION_X_FIELD_DATA_TYPE_TAG = "visualization_x_field_data_type";

	/** Tag used in store/restore - visualization x field format. */
	public static final String VISUALIZATION_X_FIELD_FORMAT_TAG = "visualization_x_field_format";

	/** Tag used in store/restore - visualization x header name. */
	public static final String VISUALIZATION_X_HEADER_NAME_TAG = "visualization_x_header_name";

	/** Tag used in store/restore - visualization y data source. */
	public static final String VISUALIZATION_Y_DATA_SOURCE_TAG = "visualization_y_data_source";

	/** Tag used in store/restore - visualization y data source format. */
	public static final String VISUALIZATION_Y_DATA_SOURCE_FORMAT_TAG = "visualization_y_data_source_format";

	/** Tag used in store/restore - visualization y field. */
	public static final String VISUALIZATION_Y_FIELD_TAG = "visualization_y_field";

	/** Tag used in store/restore - visualization y header name. */
	public static final String VISUALIZATION_Y_HEADER_NAME_TAG = "visualization_y_header_name";

	/** Tag used in store/restore - visualization series type. */
	public static final String VISUALIZATION_SERIES_TYPE_TAG = "visualization_series_type";

	/** Tag used in store/restore - visualization series. */
	public static final String VISUALIZATION_SERIES_DATA_SOURCE_FORMAT_TAG = "visualization_series_data_source_format";

	/** Tag used in store/restore - visualization series field. */
	public static final String VISUALIZATION_SERIES_FIELD_TAG = "visualization_series_field";

	/** Tag used in store/restore - visualization series header name. */
	public static final String VISUALIZATION_SERIES_HEADER_NAME_TAG = "visualization_series_header_name";

	/** Tag used in store/restore - visualization sample interval. */
	public static final String VISUALIZATION_SAMPLE_INTERVAL_TAG = "visualization_sample_interval";

	/** Tag used in store/restore - visualization aggregation mode tag. */
	public static final String VISUALIZATION_AGGREGATION_MODE_TAG = "visualization_aggregation_mode";

	/** Tag used in store/restore - visualization aggregation bucket seconds tag. */
	public static final String VISUALIZATION_AGGREGATION_BUCKET_SECONDS_TAG = "visualization_aggregation_bucket_seconds";

	/** Tag used in store/restore - visualization vertical lines tag. */
	public static final String VISUALIZATION_SHOW_VERTICAL_LINES_TAG = "visualization_show_vertical_lines";

	/** Tag used in store/restore - visualization horizontal lines tag. */
	public static final String VISUALIZATION_SHOW_HORIZONTAL_LINES_TAG = "visualization_show_horizontal_lines";

	/** Tag used in store/restore - visualization background color tag. */
	public static final String VISUALIZATION_BACKGROUND_COLOR_TAG = "visualization_background_color";

	/** Tag used in store/restore - visualization timestamp format tag. */
	public static final String VISUALIZATION_TIMESTAMP_FORMAT_TAG = "visualization_timestamp_format";

	/** Tag used in store/restore - visualization today timestamp format tag. */
	public static final String VISUALIZATION_TODAY_TIMESTAMP_FORMAT_TAG = "visualization_today_timestamp_format";

	/** Tag used in store/restore - visualization series colors tag. */
	public static final String VISUALIZATION_SERIES_COLORS_TAG = "visualization_series_colors";

	/** Tag used in store/restore - visualization stop loading on error tag. */
	public static final String VISUALIZATION_STOP_LOADING_AFTER_ERRORS_TAG = "visualization_stop_loading_after_errors";

	/** Tag used in store/restore - visualization show error dialog on error tag. */
	public static final String VISUALIZATION_SHOW_ERROR_DIALOG_AFTER_ERRORS_TAG = "visualization_show_error_dialog_after_errors";

	/** Tag used in store/restore - visualization error dialog limit tag. */
	public static final String VISUALIZATION_ERROR_DIALOG_LIMIT_TAG = "visualization_error_dialog_limit";

	/** Tag used in store/restore - broker security type. */
	public static final String BROKER_SECURITY_TYPE = "broker_security_type";

	/** Tag used in store/restore - ssl truststore location. */
	public static final String TRUSTSTORE_LOCATION = "truststore_location";

	/** Tag used in store/restore - ssl truststore password. */
	public static final String TRUSTSTORE_PASSWORD = "truststore_password";

	/** Tag used in store/restore - ssl keystore location. */
	public static final String KEYSTORE_LOCATION = "keystore_location";

	/** Tag used in store/restore - ssl keystore password. */
	public static final String KEYSTORE_PASSWORD = "keystore_password";

	/** Tag used in store/restore - ssl keystore private key. */
	public static final String KEYSTORE_PRIVATEKEY = "keystore_privatekey";

	/** Tag used in store/restore - bootstrap servers. */
	public static final String BOOTSTRAP_SERVERS = "bootstrap_servers";

	/** Tag used in store/restore - sasl mechanism. */
	public static final String SASL_MECHANISM = "sasl_mechanism";

	/** Tag used in store/restore - sasl callback handler class. */
	public static final String SASL_CALLBACK = "sasl_callback";

	/** Tag used in store/restore - sasl endpoint token. */
	public static final String SASL_ENDPOINT_TOKEN = "sasl_endpoint_token";

	/** Tag used in store/restore - jaas configuration. */
	public static final String JAAS_CONFIG = "jaas_config";

	/** Tag used in store/restore. */
	public static final String CLUSTER_VERSION_TAG = "version";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_ID = "schema_registry_id";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_ENDPOINT = "schema_registry_endpoint";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_BASIC_AUTH = "schema_registry_basic_auth";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_SSL_TRUSTSTORE_LOCATION = "schema_registry_ssl_truststore_location";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_SSL_TRUSTSTORE_PASSWORD = "schema_registry_ssl_truststore_password";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_SSL_KEYSTORE_LOCATION = "schema_registry_ssl_keystore_location";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_SSL_KEYSTORE_PASSWORD = "schema_registry_ssl_keystore_password";

	/** Tag used in store/restore. */
	public static final String SCHEMA_REGISTRY_SSL_KEYSTORE_PRIVATE_KEY = "schema_registry_ssl_keystore_private_key";

	/** Tag used in store/restore. */
	public static final String VALIDATE_SSL_ENDPOINT_HOSTNAME = "validate_ssl_endpoint_hostname";

	/** Tag used in store/restore. */
	public static final String FOLDERS_TAG = "folders";

	/** Tag used in store/restore. */
	public static final String FOLDER_TAG = "folder";

	/** ID seed. */
	private static long idSeed = new Date().getTime();

	/** Unique ID. */
	protected Long id;

	/** Model. */
	private Environment m_env = null;

	/* -------------------------------------- */
	/* Begin - Connection Settings per Server */
	/* -------------------------------------- */

	/** Server group the connection belongs to (if any). */
	private long serverGroupId = ServerGroupManager.ROOT_ID;

	/** Connection name. */
	protected String name = null;

	/** Host / port. */
	protected String host = null;

	/** Host / port. */
	protected Long port = null;

	/** Chroot path (default = null). */
	private String chroot;

	/** ServerConnection status. */
	private Boolean connected = false;

	/** Kafka Mapper. */
	private KafkaMapper mapper;

	/** Custom key decoders for various topics. */
	private Map<String, MessageDecoder> keyDecoders = new HashMap<String, MessageDecoder>();

	/** Custom message decoders for various topics. */
	private Map<String, MessageDecoder> messageDecoders = new HashMap<String, MessageDecoder>();

	/** Key add message type settings. */
	private Map<String, AddMessageType> addMessageKeyTypes = new HashMap<String, AddMessageType>();

	/** Message add message type settings. */
	private Map<String, AddMessageType> addMessageValueTypes = new HashMap<String, AddMessageType>();

	/** Key schema bindings for various topics. */
	private Map<String, TopicSchemaBinding> keySchemaBindings = new HashMap<String, TopicSchemaBinding>();

	/** Value schema bindings for various topics. */
	private Map<String, TopicSchemaBinding> valueSchemaBindings = new HashMap<String, TopicSchemaBinding>();

	/** String type settings. */
	private Map<String, StringType> stringTypes = new HashMap<String, StringType>();

	/** Header type settings. */
	private Map<String, StringType> headerTypes = new HashMap<String, StringType>();

	/** Parent folder settings. */
	private Map<String, String> parentFolders = new HashMap<String, String>();

	/** Offset Request Settings. */
	private Map<String, OffsetRequestType> offsetRequestTypes = new HashMap<String, OffsetRequestType>();

	/** Offset Request start offset settings. */
	private Map<String, Long> offsetStartOffsets = new HashMap<String, Long>();

	/** Offset Request start timestamp settings. */
	private Map<String, String> offsetStartTimestamps = new HashMap<String, String>();

	/** Display dialog html-escape settings. */
	private Map<String, Boolean> htmlEscapeJson = new HashMap<String, Boolean>();

	/** Hex-Grid conversion case toggle. */
	private Map<String, String> hexGridCases = new HashMap<String, String>();

	/** Hex-Grid conversion show spaces toggle. */
	private Map<String, Boolean> hexGridShowSpaces = new HashMap<String, Boolean>();

	/** Hex-Details conversion case toggle. */
	private Map<String, String> hexDetailsCases = new HashMap<String, String>();

	/** Hex-Details conversion show spaces toggle. */
	private Map<String, Boolean> hexDetailsShowSpaces = new HashMap<String, Boolean>();

	/** Show Timestamp Milliseconds toggle. */
	private Map<String, Boolean> showTimestampMillis = new HashMap<String, Boolean>();

	/** Timestamp timezone. */
	private Map<String, String> timestampTimezones = new HashMap<String, String>();

	/** Show message headers in message grid. */
	private Map<String, Boolean> showHeadersInGrid = new HashMap<String, Boolean>();

	/** Header name value separator for display dialog. */
	private Map<String, String> headerNameValueSeparators = new HashMap<String, String>();

	/** Header separator for display dialog. */
	private Map<String, String> headerSeparators = new HashMap<String, String>();

	/** Topic find messages settings. */
	private Map<String, FindMessagesTopicSettings> findMessagesSettings = new HashMap<String, FindMessagesTopicSettings>();

	/** Topic visualization settings. */
	private Map<String, TopicVisualizationSettings> visualizationSettings = new HashMap<String, TopicVisualizationSettings>();

	/** Version. */
	protected ClusterVersion version;

	/** Bootstrap servers. */
	private String bootstrapServers;

	/** Sasl Mechanism. */
	private String saslMechanism;

	/** Sasl Callback. */
	private String saslCallback;

	/** Sasl Endpoint Token for URLs. */
	private String saslEndpointToken;

	/** JAAS Configuration. */
	private String jaasConfig;

	/** Topic folders. */
	private List<TopicFolder> folders = new ArrayList<TopicFolder>();

	/* ------------------------------------ */
	/* End - Connection Settings per Server */
	/* ------------------------------------ */

	/** ServerConnection security type. */
	private BrokerSecurityType brokerSecurityType;

	/** TrustStore location. */
	private String trustStoreLocation;

	/** TrustStore password. */
	private String trustStorePassword;

	/** KeyStore location. */
	private String keyStoreLocation;

	/** KeyStore password. */
	private String keyStorePassword;

	/** KeyStore private key. */
	private String keyStorePrivatekey;

	/** Validate SSL Endpoint Hostname. */
	private Boolean validateSslEndpointHostname;

	/** Sub-collection: Brokers. */
	protected List<Broker> brokers = null;

	/** Sub-collection: Topics. */
	protected List<Topic> topics = null;

	/** Sub-collection: Consumers. */
	protected List<Consumer> consumers = null;

	/** Sub-collection: Share Groups. */
	protected List<ShareGroup> shareGroups = null;

	/** Sub-collection: Streams Groups. */
	protected List<StreamsGroup> streamsGroups = null;

	/** ACLs. */
	private List<AclBindingWrapper> acls = null;

	/** Quotas. */
	private List<Quota> quotas = null;

	/* -------------------------------------------------- */
	/* Connection Settings per Server connection settings */
	/* -------------------------------------------------- */

	/** Schema registry client. */
	private CachedSchemaRegistryClient cachedSchemaRegistryClient = null;

	/** Schema registry client settings ID. */
	private Long schemaRegistryId = Constants.ID_UNDEF;

	/* ------------------ */
	/* Control Operations */
	/* ------------------ */
	/**
	 * Constructor.
	 *
	 * @param version             The cluster version.
	 * @param id                  The unique identifier (null to generate one).
	 * @param serverGroupId       The ID of the server group this connection resides in.
	 * @param name                The name or label.
	 * @param host                The host for ZooKeeper.
	 * @param port                The port for ZooKeeper.
	 * @param chroot              The chroot path.
	 * @param brokerSecurityType  The broker security type.
	 * @param trustStoreLocation  The trustStore file path.
	 * @param trustStorePassword  The password for the trust store.
	 * @param keyStoreLocation    The keyStore file path.
	 * @param keyStorePassword    The password for the key store.
	 * @param keyStorePrivateKey  The broker key private key (optional).
	 * @param bootstrapServers    The bootstrapping servers connectivity options.
	 * @param validateSslEndpointHostname Whether to validate the server name or not.
	 * @param saslMechanism       The SASL Mechanism.
	 * @param saslCallback        The class name of the callback handler (or empty/null).
	 * @param saslEndpointToken   The token used for replacing the endpoint on URLS.
	 * @param jaasConfig          The JAAS configuration.
	 */
	public ServerConnection(ClusterVersion version, Long id, Long serverGroupId, String name, String host, Long port,
			String chroot, BrokerSecurityType brokerSecurityType, String trustStoreLocation, String trustStorePassword,
			String keyStoreLocation, String keyStorePassword, String keyStorePrivateKey, String bootstrapServers,
			Boolean validateSslEndpointHostname,
			String saslMechanism,
			String saslCallback,
			String saslEndpointToken,
			String jaasConfig) {

		// A null id gets a fresh value from generateId. A given id is kept as is, so restored
		// connections keep their stored identity.
		this.id = (id == null) ? generateId() : id;
		this.serverGroupId = serverGroupId;
		this.name = name;
		this.host = host;
		this.port = port;
		this.chroot = chroot;
		this.version = version;
		// broker security settings
		this.brokerSecurityType = brokerSecurityType;
		this.trustStoreLocation = trustStoreLocation;
		this.trustStorePassword = trustStorePassword;
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePassword = keyStorePassword;
		this.keyStorePrivatekey = keyStorePrivateKey;
		// brokers bootstrapping
		this.bootstrapServers = bootstrapServers;
		this.validateSslEndpointHostname = validateSslEndpointHostname;
		// sasl mechanism
		this.saslMechanism = saslMechanism;
		this.saslCallback = saslCallback;
		this.saslEndpointToken = saslEndpointToken;
		// JAAS configuration
		this.jaasConfig = jaasConfig;

		//
		// resolve the model
		//
		this.m_env = Environment.getEnv();

		//
		// set tree object parent to server group
		//
		if (null != this.getServerGroup()) {
			// A connection whose group already exists becomes a child of that group in the tree.
			this.getServerGroup().addChild(this);

		} else {
			//
			// not -1? then parent group is set; dependent on deserialization order
			//         the parent group may not yet be created yet
			//
			if (-1L != serverGroupId) {
				//
				// set the tree object parent to tre node
				//
				this.m_env.getServerGroupManager().getRoot()
						.addChild(this);
			}
		}
	}

	/**
	 * Getter.
	 *
	 * @return Property value.
	 */
	public ClusterVersion getVersion() {
		return this.version;
	}

	/**
	 * Clear cached values.
	 */
	private void clearCache() {
		this.brokers = null;
		this.topics = null;
		this.consumers = null;
		this.shareGroups = null;
		this.streamsGroups = null;
		this.acls = null;
		this.quotas = null;
	}

	/**
	 * Accessor.
	 * 
	 * @return The parent server group object containing this connection
	 */
	public ServerGroup getServerGroup() {
		// This looks up the group on every call rather than caching it, so a group created after
		// this connection is found later.
		return this.m_env.getServerGroupManager().getGroup(this.getServerGroupId());
	}

	/**
	 * Accessor.
	 * 
	 * @return The ID.
	 */
	public Long getId() {
		return this.id;
	}

	/**
	 * Accessor.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Accessor.
	 * 
	 * @return The host.
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * Accessor.
	 * 
	 * @return The port.
	 */
	public Long getPort() {
		return this.port;
	}

	/**
	 * Accessor.
	 * 
	 * @return The chroot.
	 */
	public String getChroot() {
		return this.chroot;
	}

	/**
	 * Accessor.
	 * 
	 * @return The status.
	 */
	@Override
	public boolean isConnected() {
		return this.connected.booleanValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return this.getName();
	}

	/**
	 * Check if it is using Zookeeper or not.
	 * 
	 * @return True if no ZooKeeper host is set.
	 */
	public boolean noZookeeperMode() {
		// Null, empty and whitespace-only hosts all count as "no ZooKeeper". The result is then
		// taken from the host value alone.
		return StringUtils.allWhitespace(this.getHost());
	}

	/**
	 * Parent group ID.
	 *
	 * @param id The parent group ID.
	 */
	public void setServerGroupId(long id) {
		this.serverGroupId = id;
	}

	/**
	 * Property accessor.
	 *
	 * @return The parent group ID.
	 */
	public long getServerGroupId() {
		return this.serverGroupId;
	}

	/**
	 * Schema registry ID accessor.
	 *
	 * @return Property value.
	 */
	public Long getSchemaRegistryId() {
		return this.schemaRegistryId;
	}

	/**
	 * Schema registry ID setter.
	 *
	 * @param schemaRegistryId The new value.
	 */
	public void setSchemaRegistryId(Long schemaRegistryId) {
		this.schemaRegistryId = schemaRegistryId;
	}

	/**
	 * Get the associated schema registry settings.
	 *
	 * @return The schema registry settings.
	 */
	public SchemaRegistry getSchemaRegistry() {
		SchemaRegistry ret = null;

		// A null id and Constants.ID_UNDEF both mean no registry is bound. In that case the result
		// is null and the manager is not searched.
		if ((null != this.schemaRegistryId) && !this.schemaRegistryId.equals(Constants.ID_UNDEF)) {
			ret = this.m_env.getRegistrySettings().findRegistry(this.schemaRegistryId);
		}

		return ret;
	}

	/**
	 * Get the associated schema registry client.
	 *
	 * @return The schema registry client.
	 * @throws Exception Thrown on errors.
	 */
	public CachedSchemaRegistryClient getSchemaRegistryClient() throws Exception {

		// The client is built once and then reused until disconnect clears it. Failures are logged
		// and then rethrown unchanged.
		try {

			//
			// client not yet created?
			//
			if (null == this.cachedSchemaRegistryClient) {
				SchemaRegistry schemaRegistry = this.getSchemaRegistry();

				if (null == schemaRegistry) {
					// A missing or unbound registry is reported as an exception, not a null
					// client, so callers always get a usable client or an error.
					throw I18NHelper.createException("serverconnection_no_schema_registry_endpoint");
				}

				this.cachedSchemaRegistryClient = RegistryMapper.buildRegistryClient(schemaRegistry);
			}

			return this.cachedSchemaRegistryClient;

		} catch (Exception e) {
			LOG.error("Error creating schema registry client", e);
			throw e;
		}
	}

	/**
	 * Resolve the mapper.
	 * 
	 * @return The mapper.
	 */
	private KafkaMapper getMapper() {
		return this.mapper;
	}

	/**
	 * Get all the brokers.
	 * 
	 * @param reload Reload flag.
	 * @return A list with all of the brokers in the system.
	 * @throws Exception Thrown on errors.
	 */
	public List<Broker> getBrokers(boolean reload) throws Exception {

		//
		// load brokers
		//
		if ((this.brokers == null) || reload) {
			// The list from the mapper is sorted in place by host, ignoring case through
			// upper-casing. The host must be non-null.
			List<Broker> newObjects = this.getMapper().getBrokers();

			//
			// host sort...
			//
			Collections.sort(newObjects, (o1, o2) -> o1.getHost().toUpperCase().compareTo(o2.getHost().toUpperCase()));

			//
			// synchronize loaded data with existing data in memory
			//
			this.m_env.fireBrokersChanged((this.brokers == null) ? new ArrayList<Broker>() : this.brokers, newObjects);

			this.brokers = newObjects;
		}

		//
		// the objects are loaded, return the data
		//
		return this.brokers;
	}

	/**
	 * Get the log directories of a broker.
	 *
	 * @param broker The broker to search.
	 * @return The log directories information.
	 * @throws Exception Thrown on errors.
	 */
	public List<BrokerLogDir> getLogDirs(Broker broker) throws Exception {
		return this.getMapper().getLogDirs(broker);
	}

	/**
	 * Get the segment size of a broker.
	 *
	 * @param broker The broker to query.
	 * @return The segment size.
	 * @throws Exception Thrown on errors.
	 */
	public Long getSegmentSize(Broker broker) throws Exception {
		return this.getMapper().getSegmentSize(broker);
	}

	/**
	 * Delete a topic.
	 *
	 * @param topic The topic to delete.
	 * @throws Exception Thrown on errors.
	 */
	void deleteTopic(Topic topic) throws Exception {
		this.getMapper().deleteTopic(topic);
	}

	/**
	 * Delete a consumer.
	 *
	 * @param consumer The consumer to delete.
	 * @throws Exception Thrown on errors.
	 */
	void deleteConsumer(Consumer consumer) throws Exception {
		this.getMapper().deleteConsumer(consumer);
	}

	/**
	 * Delete a share group.
	 *
	 * @param group The share group to delete.
	 * @throws Exception Thrown on errors.
	 */
	void deleteShareGroup(ShareGroup group) throws Exception {
		this.getMapper().deleteShareGroup(group);
	}

	/**
	 * Delete a streams group.
	 *
	 * @param group The streams group to delete.
	 * @throws Exception Thrown on errors.
	 */
	void deleteStreamsGroup(StreamsGroup group) throws Exception {
		this.getMapper().deleteStreamsGroup(group);
	}

	/**
	 * Delete an ACL.
	 *
	 * @param aclBindingWrapper The ACL Binding to delete.
	 * @throws Exception Thrown on errors.
	 */
	public void deleteACL(AclBindingWrapper aclBindingWrapper) throws Exception {
		this.getMapper().deleteACL(aclBindingWrapper);
	}

	/**
	 * Delete a quota.
	 *
	 * @param quota The quota to delete.
	 * @throws Exception Thrown on errors.
	 */
	public void deleteQuota(Quota quota) throws Exception {

		// Clearing the cache after the mapper call means a failed delete keeps the old list. A
		// successful delete forces a reload on the next getQuotas.
		this.getMapper().deleteQuota(quota);

		//
		// next access will reload the quotas...
		//
		this.quotas = null;
	}

	/**
	 * Add a quota to the configuration.
	 *
	 * @param quota The quota to add.
	 * @throws Exception Thrown on errors.
	 */
	public void addQuota(Quota quota) throws Exception {

		// As with delete, the cache is only cleared after the mapper call returns, so a failed add
		// leaves the cached list intact.
		this.getMapper().addQuota(quota);

		//
		// next access will reload the quotas...
		//
		this.quotas = null;
	}

	/**
	 * Check if a topic is there already.
	 * 
	 * @param name The name to check.
	 * @return True if topic exists.
	 * @throws Exception Thrown on errors.
	 */
	boolean hasTopic(String name) throws Exception {
		boolean ret = false;

		List<Topic> topics = this.getTopics(false);

		for (Topic topic : topics) {

			// The name match is exact and case-sensitive, using the cached topic list. Topics
			// created since the last load are not seen.
			if (StringUtils.safeEquals(name, topic.getName())) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get all the ACLs.
	 *
	 * @param reload Reload flag.
	 * @return The list of ACLs.
	 * @throws Exception Thrown on errors.
	 */
	public List<AclBindingWrapper> getACLs(boolean reload) throws Exception {

		//
		// load ACLs
		//
		if ((this.acls == null) || reload) {
			// ACLs are cached unsorted and without a change event, unlike brokers, topics and
			// consumers.
			this.acls = this.getMapper().getACLs();
		}

		//
		// the objects are loaded, return the data
		//
		return this.acls;
	}

	/**
	 * Get all the Quotas.
	 *
	 * @param reload Reload flag.
	 * @return The list of Quotas.
	 * @throws Exception Thrown on errors.
	 */
	public List<Quota> getQuotas(boolean reload) throws Exception {

		//
		// load quotas
		//
		if ((this.quotas == null) || reload) {
			// Quotas are sorted by user, then client id, then IP, all ignoring case. For example,
			// users "bob"/"Bob" tie, so client ids "a" < "B" decide the order.
			this.quotas = this.getMapper().getQuotas();

			//
			// sort...
			//
			Collections.sort(this.quotas, (o1, o2) -> {
				int userCompare = o1.getUser().compareToIgnoreCase(o2.getUser());

				if (userCompare != 0) {
					return userCompare;

				} else {
					int clientCompare = o1.getClientId().compareToIgnoreCase(o2.getClientId());

					if (clientCompare != 0) {
						return clientCompare;

					} else {
						return o1.getIp().compareToIgnoreCase(o2.getIp());
					}
				}
			});
		}

		//
		// the objects are loaded, return the data
		//
		return this.quotas;
	}

	/**
	 * Get the metadata quorum description.
	 * 
	 * @return The metadata quorum.
	 * @throws Exception Thrown on errors.
	 */
	public MetadataQuorum getMetadataQuorum() throws Exception {
		return this.getMapper().getMetadataQuorum();
	}

	/**
	 * Get all the topics.
	 * 
	 * @param reload if true it will reload the topics data otherwise loads only if
	 *               the cache is empty.
	 * @return A list with all of the topics present in the system.
	 * @throws Exception Thrown on errors.
	 */
	public List<Topic> getTopics(boolean reload) throws Exception {

		//
		// load topics
		//
		if ((this.topics == null) || reload) {
			// The mapper's list is sorted in place by name, ignoring case. Names that differ only
			// in case keep their relative order, because Collections.sort is stable.
			List<Topic> newObjects = this.getMapper().getTopics();

			//
			// name sort...
			//
			Collections.sort(newObjects, (o1, o2) -> o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()));

			//
			// synchronize loaded data with existing data in memory; the new list is in place first,
			// so listeners that read the topics again (the folder tree) see it
			//
			List<Topic> oldObjects = (this.topics == null) ? new ArrayList<Topic>() : this.topics;
			this.topics = newObjects;

			this.m_env.fireTopicsChanged(oldObjects, newObjects);
		}

		//
		// the objects are loaded, return the data
		//
		return this.topics;
	}

	/**
	 * Get all the topics that are not attached to anything.
	 *
	 * @return All topics without a parent.
	 * @throws Exception Thrown on errors.
	 */
	public List<Topic> getTopicsWithoutParentFolder() throws Exception {
		// local variable(s)
		List<Topic> topicsWithoutParentFolder = new ArrayList<Topic>();

		// loop through topics
		for (Topic topic : getTopics(false)) {
			// A null parent marks a topic shown outside any folder. The cached topic list is used,
			// with no reload.
			if (topic.getParent() == null) {
				// add topic without folder
				topicsWithoutParentFolder.add(topic);
			}
		}

		return topicsWithoutParentFolder;
	}

	/**
	 * Update a consumer offset.
	 * 
	 * @param consumer  The consumer.
	 * @param topic     The topic.
	 * @param partition The partition.
	 * @param val       The new value.
	 * @throws Exception Thrown on errors.
	 */
	void updateConsumerOffset(Consumer consumer, Topic topic, Partition partition, long val) throws Exception {
		this.getMapper().updateConsumerOffset(consumer, topic, partition, val);
	}

	/**
	 * Update a share group offset.
	 *
	 * @param group     The group.
	 * @param topic     The topic.
	 * @param partition The partition.
	 * @param val       The new offset value.
	 * @throws Exception Thrown on errors.
	 */
	void updateShareGroupOffset(ShareGroup group, Topic topic, Partition partition, long val) throws Exception {

		this.getMapper().updateShareGroupOffset(group, topic, partition, val);
	}

	/**
	 * Update a streams group offset.
	 *
	 * @param group     The group.
	 * @param topic     The input topic to update offsets for.
	 * @param partition The partition.
	 * @param val       The new offset value.
	 * @throws Exception Thrown on errors.
	 */
	void updateStreamsGroupOffset(StreamsGroup group, Topic topic, Partition partition, long val) throws Exception {

		this.getMapper().updateStreamsGroupOffset(group, topic, partition, val);
	}

	/**
	 * Get the consumers that uses a name to register it's offsets.
	 * 
	 * @param name The name of the consumer.
	 * @return Null if not found.
	 * @throws Exception Thrown on errors.
	 */
	public Consumer findConsumer(String name) throws Exception {
		Consumer ret = null;

		//
		// load consumers
		//
		List<Consumer> consumers = this.getConsumers(true);

		for (Consumer consumer : consumers) {

			//
			// found it?
			//
			if (StringUtils.safeEquals(consumer.getName(), name)) {
				ret = consumer;
				break;
			}
		}

		return ret;
	}

	/**
	 * Get all the consumers.
	 *
	 * @param reload Reload flag.
	 * @return The list of consumers.
	 * @throws Exception Thrown on errors.
	 */
	public List<Consumer> getConsumers(boolean reload) throws Exception {

		//
		// load consumers
		//
		if ((this.consumers == null) || reload) {
			List<Consumer> newObjects = this.getMapper().getConsumers();

			//
			// name sort...
			//
			Collections.sort(newObjects,
					(o1, o2) -> o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()));

			//
			// synchronize loaded data with existing data in memory
			//
			this.m_env.fireConsumersChanged((this.consumers == null) ? new ArrayList<Consumer>() : this.consumers,
					newObjects);

			this.consumers = newObjects;
		}

		//
		// the objects are loaded, return the data
		//
		return this.consumers;
	}

	/**
	 * Get all the share groups.
	 *
	 * @param reload Reload flag.
	 * @return The list of share groups.
	 * @throws Exception Thrown on errors.
	 */
	public List<ShareGroup> getShareGroups(boolean reload) throws Exception {

		if ((this.shareGroups == null) || reload) {
			List<ShareGroup> newObjects = this.getMapper().getShareGroups();

			// Share and streams groups use the shared sortGroups ordering, then fire their own
			// change events.
			sortGroups(newObjects);

			this.m_env.fireShareGroupsChanged((this.shareGroups == null) ? new ArrayList<ShareGroup>() : this.shareGroups,
					newObjects);

			this.shareGroups = newObjects;
		}

		return this.shareGroups;
	}

	/**
	 * Get all the streams groups.
	 *
	 * @param reload Reload flag.
	 * @return The list of streams groups.
	 * @throws Exception Thrown on errors.
	 */
	public List<StreamsGroup> getStreamsGroups(boolean reload) throws Exception {

		if ((this.streamsGroups == null) || reload) {
			List<StreamsGroup> newObjects = this.getMapper().getStreamsGroups();

			sortGroups(newObjects);

			this.m_env.fireStreamsGroupsChanged((this.streamsGroups == null) ? new ArrayList<StreamsGroup>() : this.streamsGroups,
					newObjects);

			this.streamsGroups = newObjects;
		}

		return this.streamsGroups;
	}

	/**
	 * Sort a groups collection.
	 *
	 * @param <T>    The group type.
	 * @param groups The groups to sort.
	 */
	private <T extends ConsumerGroup> void sortGroups(List<T> groups) {

		//
		// name sort...
		//
		Collections.sort(groups,
				(o1, o2) -> o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()));
	}

	/**
	 * Update a certain property of a topic.
	 * 
	 * @param topic    The topic object.
	 * @param property The property.
	 * @throws Exception Thrown on errors.
	 */
	void updateProperty(Topic topic, TopicProperty property) throws Exception {
		this.getMapper().updateProperty(topic, property);
	}

	/**
	 * Add a new property to a topic.
	 * 
	 * @param topic    The topic object.
	 * @param property The property.
	 * @throws Exception Thrown on errors.
	 */
	void addProperty(Topic topic, TopicProperty property) throws Exception {
		this.getMapper().addProperty(topic, property);
	}

	/**
	 * Delete a property to a topic.
	 * 
	 * @param topic    The topic object.
	 * @param property The property.
	 * @throws Exception Thrown on errors.
	 */
	void deleteProperty(Topic topic, TopicProperty property) throws Exception {
		this.getMapper().deleteProperty(topic, property);
	}

	/**
	 * Set topic properties.
	 * 
	 * @param topic  The topic object.
	 * @param values The new values.
	 * @return Topic properties.
	 * @throws Exception Thrown on errors.
	 */
	List<TopicProperty> setProperties(Topic topic, List<TopicProperty> values) throws Exception {
		return this.getMapper().setProperties(topic, values);
	}

	/**
	 * Get topic properties configuration.
	 * 
	 * @param topic The topic object.
	 * @return Topic properties.
	 * @throws Exception Thrown on errors.
	 */
	List<TopicProperty> getProperties(Topic topic) throws Exception {
		return this.getMapper().getProperties(topic);
	}

	/**
	 * Update a certain property of a broker.
	 * 
	 * @param broker   The broker object.
	 * @param property The property.
	 * @throws Exception Thrown on errors.
	 */
	void updateProperty(Broker broker, BrokerProperty property) throws Exception {
		this.getMapper().updateProperty(broker, property);
	}

	/**
	 * Add a new property to a broker.
	 * 
	 * @param broker   The broker object.
	 * @param property The property.
	 * @throws Exception Thrown on errors.
	 */
	void addProperty(Broker broker, BrokerProperty property) throws Exception {
		this.getMapper().addProperty(broker, property);
	}

	/**
	 * Delete a property to a broker.
	 * 
	 * @param broker   The broker object.
	 * @param property The property.
	 * @throws Exception Thrown on errors.
	 */
	void deleteProperty(Broker broker, BrokerProperty property) throws Exception {
		this.getMapper().deleteProperty(broker, property);
	}

	/**
	 * Get broker properties configuration.
	 * 
	 * @param broker The broker object.
	 * @return Broker properties.
	 * @throws Exception Thrown on errors.
	 */
	List<BrokerProperty> getProperties(Broker broker) throws Exception {
		return this.getMapper().getBrokerProperties(broker);
	}

	/**
	 * Get all the partitions of a topic.
	 * 
	 * @param topic The topic object.
	 * @return All the partitions.
	 * @throws Exception Thrown on errors.
	 */
	public List<Partition> getPartitions(Topic topic) throws Exception {
		return this.getMapper().getPartitions(topic);
	}

	/**
	 * Get the offsets of a partition.
	 * 
	 * @param partition The partition.
	 * @return The offsets.
	 * @throws Exception Thrown on errors.
	 */
	OffsetInfo getOffsetInfo(Partition partition) throws Exception {
		// A null second argument is passed to the mapper for every partition offset lookup made
		// here.
		return this.getMapper().getOffsetInfo(partition, null);
	}

	/**
	 * Reset the offset information for a consumer.
	 * 
	 * @param topic    The topic.
	 * @param consumer The consumer.
	 * @param start    If true it will set to the start offset, otherwise at the end.
	 * @throws Exception Thrown on errors.
	 */
	public void resetConsumer(Topic topic, Consumer consumer, boolean start) throws Exception {
		this.getMapper().resetConsumer(topic, consumer, start);
	}

	/**
	 * Reset a share group.
	 *
	 * @param group The share group.
	 * @param topic The topic.
	 * @param start If true it will set to the start offset, otherwise at the end.
	 * @throws Exception Thrown on errors.
	 */
	void resetShareGroupOffset(ShareGroup group, Topic topic, boolean start) throws Exception {

		this.getMapper().resetShareGroupOffset(group, topic, start);
	}

	/**
	 * Reset a streams group.
	 *
	 * @param group The streams group.
	 * @param topic The input topic to reset offsets for.
	 * @param start If true it will set offsets to the start, otherwise at the end.
	 * @throws Exception Thrown on errors.
	 */
	void resetStreamsGroupOffset(StreamsGroup group, Topic topic, boolean start) throws Exception {

		this.getMapper().resetStreamsGroupOffset(group, topic, start);
	}

	/**
	 * Delete records based on provided offsets.
	 *
	 * @param topic   The topic.
	 * @param offsets The offsets to delete.
	 * @return The result.
	 * @throws Exception Thrown on errors.
	 */
	List<DeleteRecordsResult> deleteRecords(Topic topic, Map<Partition, Long> offsets) throws Exception {
		return this.getMapper().deleteRecords(topic, offsets);
	}

	/**
	 * Get offsets for a provided timestamp.
	 *
	 * @param topic      The topic.
	 * @param partitions The partitions to search.
	 * @param timestamp  The timestamp.
	 * @return The offsets.
	 * @throws Exception Thrown on errors.
	 */
	Map<Partition, Long> getOffsetsForTimestamp(Topic topic, List<Partition> partitions, long timestamp) throws Exception {

		return this.getMapper().getOffsetsForTimestamp(topic, partitions, timestamp);
	}

	/**
	 * Generate an ID.
	 * 
	 * @return The ID.
	 */
	private static synchronized Long generateId() {
		// Increment and read happen under the class lock, so concurrent constructors never get the
		// same id. The seed starts at the class-load time in milliseconds. For example, a seed of
		// 1000 gives ids 1001, 1002 and so on.
		ServerConnection.idSeed++;
		return ServerConnection.idSeed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disconnect() throws Exception {

		try {

			// The state reset runs as a task on the calling thread, before the cache is cleared
			// and the event fires. The connected flag, the mapper and the cached registry client
			// are cleared inside that task. Any exception inside the task is printed and
			// swallowed, so it never reaches the outer catch.
			Runnable task = () -> {
				try {
					// The flag is cleared before the mapper is nulled.
					ServerConnection.this.connected = false;
					ServerConnection.this.mapper = null;

					// The registry client is dropped so the next getSchemaRegistryClient call
					// builds a new one from the registry settings current at that time.
					if (null != ServerConnection.this.cachedSchemaRegistryClient) {
						ServerConnection.this.cachedSchemaRegistryClient = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			task.run();

		} catch (Exception ex) {
			throw new Exception("Error disconnecting from the cluster. ", ex);

		} finally {
			// This runs in finally, so the cached brokers, topics, consumers, ACLs and quotas are
			// dropped, and the disconnected event fires, even when the reset throws.
			// Listeners are always told, whatever the outcome.
			this.clearCache();
			this.m_env.fireServerConnectionDisconnected(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connect() throws Exception {

		// Checks run before connectInt so a SASL setup with no JAAS source fails without creating
		// a mapper or contacting brokers.
		try {
			//
			// check first for security requirements
			//
			if (this.getBrokerSecurityType().isSASL()) {

				//
				// neither a JAAS file nor a JAAS configuration set?
				//
				if (StringUtils.allWhitespace(System.getProperty("java.security.auth.login.config")) &&
					StringUtils.allWhitespace(this.getJaasConfig())) {

					// Any extra SASL help text goes on a new line, and only when it is not blank.
					// An empty help string adds nothing to the message.
					String help = UIUtils.getSASLError();
					if (!StringUtils.allWhitespace(help)) {
						help = "\n" + help;
					}
					throw new Exception(I18NHelper.getUIString("serverconnection_jaas_config_empty",
							"java.security.auth.login.config", help));

				} else {

					//
					// JAAS file set?
					//
					String file = System.getProperty("java.security.auth.login.config");

					// The JAAS file is checked only when the system property is set. If only the
					// inline JAAS configuration is set, there is no file check.
					if (!StringUtils.allWhitespace(file)) {

						//
						// does it exist?
						//
						if (!Files.exists(Paths.get(file))) {
							// A missing file fails here with the property name and path, rather
							// than later inside the Kafka client.
							throw new Exception(I18NHelper.getUIString("serverconnection_jaas_file_not_found",
								"java.security.auth.login.config", file));
						}
					}
				}
			}

			this.connectInt();

			//
			// connected
			//
			this.m_env.fireServerConnectionConnected(this);

		} catch (Throwable ex) {
			// Every Throwable is caught here, including Errors. Each is printed and rethrown as an
			// Exception unless its message is HTML.
			String msg = ex.getMessage();
			ex.printStackTrace();

			//
			// HTML messages are rethrown as they are
			//
			if ((null != msg) && msg.toLowerCase().startsWith("<html>")) {
				// The "<html>" prefix test is case-insensitive, so an HTML-formatted message keeps
				// its markup and is not prefixed. The method's throws clause allows this checked
				// rethrow because of Java's precise rethrow rule for effectively final catch
				// parameters.
				throw ex;

			} else {
				// A null message is concatenated as the text "null" after the localized prefix.
				throw new Exception(I18NHelper.getUIString("serverconnection_error_connecting") + msg);
			}
		}
	}

	/**
	 * Create the mapper and load the brokers.
	 *
	 * @throws Exception Thrown on errors.
	 */
	private void connectInt() throws Exception {

		// The mapper is assigned before brokers load because getBrokers reads it through
		// getMapper. If loading fails, the mapper stays set but connected stays false.
		this.mapper = new KafkaMapper(this);

		//
		// load brokers
		//
		this.getBrokers(false);

		// Connected becomes true only after the first broker load succeeds.
		this.connected = true;
	}

	/**
	 * Setter.
	 * 
	 * @param name The new name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Setter.
	 * 
	 * @param host The new host.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Setter.
	 * 
	 * @param chroot The new chroot.
	 */
	public void setChroot(String chroot) {
		this.chroot = chroot;
	}

	/**
	 * Setter.
	 * 
	 * @param port The new port.
	 */
	public void setPort(Long port) {
		this.port = port;
	}

	/**
	 * Setter.
	 * 
	 * @param version The new version.
	 */
	public void setVersion(ClusterVersion version) {
		this.version = version;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public BrokerSecurityType getBrokerSecurityType() {
		return this.brokerSecurityType;
	}

	/**
	 * Setter.
	 * 
	 * @param brokerSecurityType The new value.
	 */
	public void setBrokerSecurityType(BrokerSecurityType brokerSecurityType) {
		this.brokerSecurityType = brokerSecurityType;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public String getTrustStoreLocation() {
		return this.trustStoreLocation;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public String getTrustStorePassword() {
		return this.trustStorePassword;
	}

	/**
	 * Setter.
	 * 
	 * @param trustStoreLocation The new value.
	 */
	public void setTrustStoreLocation(String trustStoreLocation) {
		this.trustStoreLocation = trustStoreLocation;
	}

	/**
	 * Setter.
	 * 
	 * @param trustStorePassword The new value.
	 */
	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public String getKeyStoreLocation() {
		return this.keyStoreLocation;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public String getKeyStorePassword() {
		return this.keyStorePassword;
	}

	/**
	 * Accessor.
	 *
	 * @return The property.
	 */
	public String getKeyStorePrivatekey() {
		return this.keyStorePrivatekey;
	}

	/**
	 * Accessor.
	 *
	 * @return The property.
	 */
	public Boolean getValidateSslEndpointHostname() {
		return this.validateSslEndpointHostname;
	}

	/**
	 * Accessor.
	 *
	 * @param validateSslEndpointHostname The new value.
	 */
	public void setValidateSslEndpointHostname(Boolean validateSslEndpointHostname) {
		this.validateSslEndpointHostname = validateSslEndpointHostname;
	}

	/**
	 * Setter.
	 * 
	 * @param keyStoreLocation The new value.
	 */
	public void setKeyStoreLocation(String keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	/**
	 * Setter.
	 * 
	 * @param keyStorePassword The new value.
	 */
	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	/**
	 * Setter.
	 *
	 * @param keyStorePrivatekey The new value.
	 */
	public void setKeyStorePrivatekey(String keyStorePrivatekey) {
		this.keyStorePrivatekey = keyStorePrivatekey;
	}

	/**
	 * Getter.
	 * 
	 * @return The property.
	 */
	public String getBootstrapServers() {
		return this.bootstrapServers;
	}

	/**
	 * Setter.
	 * 
	 * @param bootstrapServers The new value.
	 */
	public void setBootstrapServers(String bootstrapServers) {
		this.bootstrapServers = bootstrapServers;
	}

	/**
	 * Getter.
	 * 
	 * @return The property.
	 */
	public String getSaslMechanism() {
		return this.saslMechanism;
	}

	/**
	 * Setter.
	 * 
	 * @param saslMechanism The new value.
	 */
	public void setSaslMechanism(String saslMechanism) {
		this.saslMechanism = saslMechanism;
	}

	/**
	 * Getter.
	 *
	 * @return The property.
	 */
	public String getSaslCallback() {
		return this.saslCallback;
	}

	/**
	 * Setter.
	 * 
	 * @param saslCallback The new value.
	 */
	public void setSaslCallback(String saslCallback) {
		this.saslCallback = saslCallback;
	}

	/**
	 * Getter.
	 * 
	 * @return The property value.
	 */
	public String getSaslEndpointToken() {
		return this.saslEndpointToken;
	}

	/**
	 * Setter.
	 * 
	 * @param saslEndpointToken The new value.
	 */
	public void setSaslEndpointToken(String saslEndpointToken) {
		this.saslEndpointToken = saslEndpointToken;
	}

	/**
	 * Getter.
	 *
	 * @return The property.
	 */
	public String getJaasConfig() {
		return this.jaasConfig;
	}

	/**
	 * Setter.
	 *
	 * @param jaasConfig The new value.
	 */
	public void setJaasConfig(String jaasConfig) {
		this.jaasConfig = jaasConfig;
	}

	/**
	 * Clone the connection.
	 *
	 * @return The cloned instance.
	 * @throws Exception Thrown on cloning errors.
	 */
	public ServerConnection cloneConnection() throws Exception {

		// A null id makes the clone take a fresh id. The name gets a "Clone of " prefix. Topic
		// settings maps, folders and the registry id are not passed, so the clone starts with its
		// own empty settings.
		ServerConnection ret = new ServerConnection(this.version,
			null,
			this.serverGroupId,
			"Clone of " + this.name,
			this.host,
			this.port,
			this.chroot,
			this.brokerSecurityType,
			this.trustStoreLocation,
			this.trustStorePassword,
			this.keyStoreLocation,
			this.keyStorePassword,
			this.keyStorePrivatekey,
			this.bootstrapServers,
			this.validateSslEndpointHostname,
			this.saslMechanism,
			this.saslCallback,
			this.saslEndpointToken,
			this.jaasConfig);

		//
		// register it
		//
		Environment.getEnv().getServerConnectionSettings().addConnection(ret);
		// The clone is registered with the connection settings before it is returned.
		return ret;
	}

	/**
	 * Create an ACL binding.
	 *
	 * @param resourceName   The resource name.
	 * @param resourceType   The resource type.
	 * @param principal      The principal
	 * @param host           The host.
	 * @param operation      The operation to execute.
	 * @param permissionType The permission.
	 * @param patternType    The pattern type.
	 * @throws Exception Thrown on errors.
	 */
	public void createACL(String resourceName, ResourceType resourceType, String principal, String host, AclOperation operation, AclPermissionType permissionType, PatternType patternType) throws Exception {
		this.getMapper().createACL(resourceName, resourceType, principal, host, operation, permissionType, patternType);
	}

	/**
	 * Create a new topic.
	 *
	 * @param name              The name of the topic.
	 * @param numPartitions     The partitions number.
	 * @param replicationFactor The replication factor.
	 * @param configs           The configs parameters.
	 * @return The newly created topic.
	 * @throws Exception Thrown on errors.
	 */
	public Topic createTopic(String name, int numPartitions, short replicationFactor, Map<String, String> configs) throws Exception {
		return this.getMapper().createTopic(name, numPartitions, replicationFactor, configs);
	}

	/**
	 * Add a folder.
	 *
	 * @param folder The folder to be added.
	 * @return Added folder
	 * @throws Exception Folder with the same name exist.
	 */
	public TopicFolder addFolder(TopicFolder folder) throws Exception {
		// get the list of names to check the uniqueness
		List<String> folderNames = this.folders.stream().map(TopicFolder::getName).collect(Collectors.toList());

		// check if something exists with the same name in the list
		if (folderNames.contains(folder.getName())) {
			// On a duplicate name, nothing is added and no event fires.
			throw new Exception(I18NHelper.getUIString("browsertree_duplicate_folder_name_error"));
		}
		// add the folder now
		this.folders.add(folder);

		// notify
		this.m_env.fireTopicFolderAdded(folder);

		// The added folder is the same instance that was passed in.
		return folder;
	}

	/**
	 * Accessor.
	 *
	 * @return The folders list.
	 */
	public List<TopicFolder> getFolders() {
		return this.folders;
	}

	/**
	 * Accessor: Set the list of folders.
	 *
	 * @param folders The folders to set.
	 */
	public void setFolders(List<TopicFolder> folders) {
		// The list is stored by reference. addFolder then adds to the caller's list.
		this.folders = folders;
	}

	/**
	 * Validate folder name. This method also throws exceptions.
	 *
	 * @param folderName The folder name to check.
	 * @return True if folder is ok it not exceptions are thrown.
	 * @throws Exception Thrown if empty, invalid or too long.
	 */
	public static boolean checkFolderName(String folderName) throws Exception {
		// A valid name is one or more ASCII letters, digits, hyphens or underscores. Spaces, dots
		// and non-ASCII characters are rejected.
		String pattern = "^[a-zA-Z0-9\\-_]+$";

		// Checks run in this order: null or empty first, then characters, then length. A long name
		// with a bad character therefore reports the character error.
		if ((null == folderName) || (folderName.length() <= 0)) {
			throw I18NHelper.createException("topic_folder_name_too_short");

		} else if (!folderName.matches(pattern)) {
			throw I18NHelper.createException("invalid_topic_folder_name");

		} else if (folderName.length() > 255) {
			// 255 characters are accepted; 256 are not.
			throw I18NHelper.createException("topic_folder_name_too_long");
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(Object other) {

		// Nulls and non-connections sort before any connection. Two connections compare their
		// names case-sensitively, and a null name throws.
		if (other == null) {
			return -1;
		} else if (!(other instanceof ServerConnection)) {
			return -1;
		} else {
			return this.getName().compareTo(((ServerConnection) other).getName());
		}
	}

	/**
	 * Reload the replicas of a partition.
	 *
	 * @param partition The partition.
	 * @throws Exception Thrown on errors.
	 */
	void reloadReplicas(Partition partition) throws Exception {
		this.getMapper().reloadReplicas(partition);
	}

	/**
	 * Get a broker.
	 *
	 * @param id The ID of the broker.
	 * @return The broker.
	 * @throws Exception Thrown on errors.
	 */
	Broker findBroker(Long id) throws Exception {
		Broker ret = null;

		// The cached broker list is searched without a reload, so a broker added since the last
		// load is not found.
		List<Broker> brokers = this.getBrokers(false);

		for (Broker broker : brokers) {

			// Broker ids must be non-null, because equals is called on the broker's id.
			if (broker.getId().equals(id)) {
				ret = broker;
				break;
			}
		}

		if (null == ret) {
			// A missing broker is an exception here, unlike findTopic, which returns null.
			throw I18NHelper.createException("umessages", "commonui_unable_to_find_broker", "" + id);
		}

		return ret;
	}

	/**
	 * Find the topic object with the provided name.
	 * 
	 * @param name The name of the topic.
	 * @return The topic.
	 * @throws Exception Thrown on errors.
	 */
	public Topic findTopic(String name) throws Exception {
		return this.findTopic(name, false);
	}

	/**
	 * Find the topic object with the provided name.
	 * 
	 * @param name   The name of the topic.
	 * @param reload The reload flag.
	 * @return The topic.
	 * @throws Exception Thrown on errors.
	 */
	public Topic findTopic(String name, boolean reload) throws Exception {
		Topic ret = null;

		List<Topic> topics = this.getTopics(reload);

		for (Topic topic : topics) {

			// Case-sensitive match. Each topic name must be non-null. The result is null when
			// nothing matches.
			if (topic.getName().equals(name)) {
				ret = topic;
				break;
			}
		}

		return ret;
	}

	/**
	 * Find the topic folder object with the provided name.
	 * 
	 * @param name The name of the topic folder.
	 * @return The topic folder.
	 */
	public TopicFolder findTopicFolder(String name) {
		TopicFolder ret = null;

		List<TopicFolder> folders = this.getFolders();

		for (TopicFolder folder : folders) {

			// The first folder with this exact name wins. Folder names must be non-null.
			if (folder.getName().equals(name)) {
				ret = folder;
				break;
			}
		}

		return ret;
	}

	/**
	 * Rename topic folder in Map: parentFolders (topic name, parent folder name).
	 * 
	 * @param children The list of topics within the folder to be renamed.
	 * @param newName  The new name of the folder.
	 * @throws Exception Thrown on errors.
	 */
	public void renameTopicFolder(List<String> children, String newName) throws Exception {
		// Only topics that already have a folder entry and are in children are moved. Children
		// without an entry are ignored. The map is changed in place and then set back as the same
		// instance.
		Map<String, String> parentFolders = this.getParentFolders();
		// Changing the value of an existing key while iterating its keySet does not alter the
		// map's structure, so iteration does not fail.
		for (String topicName : parentFolders.keySet()) {
			if (children.contains(topicName)) {
				parentFolders.put(topicName, newName);
			}
		}
		this.setParentFolders(parentFolders);
	}

	/**
	 * Get a producer. The caller must close it when done!
	 * 
	 * @return The producer.
	 * @throws Exception Thrown on configuration errors.
	 */
	public KafkaProducer<byte[], byte[]> getProducer() throws Exception {
		// Each call builds a new producer. The caller owns it and must close it.
		return this.getMapper().getProducer(null);
	}

	/**
	 * Get the next data rows. Updates are provided through the data loader.
	 * 
	 * @param partition          The partition.
	 * @param dynamicDataLoader  The listener to provided updates to.
	 * @param dataLoadingOptions The loading options.
	 */
	void getDataRows(Partition partition, DynamicDataLoader dynamicDataLoader, DataLoadingOptions dataLoadingOptions) {
		this.getMapper().getDataRows(partition, dynamicDataLoader, dataLoadingOptions);
	}

	/**
	 * Accessor.
	 * 
	 * @param topic The topic.
	 * @return The value.
	 */
	public MessageDecoder getKeyDecoder(Topic topic) {
		String topicName = topic.getName();
		// A missing entry and an entry holding null are both treated as unset.
		MessageDecoder keyDecoder = this.keyDecoders.get(topicName);

		if (keyDecoder == null) {

			// A stored null is logged before the default takes over.
			if (this.keyDecoders.containsKey(topicName)) {
				LOG.warn("Null key decoder stored for topic '{}' on connection '{}'; using default key decoder",
						topicName, this.name);
			}

			keyDecoder = this.getDefaultKeyDecoder(topicName);

			// The resolved default is stored so later calls return the same decoder. If none can
			// be resolved, the key is removed rather than left as null.
			if (keyDecoder != null) {
				this.keyDecoders.put(topicName, keyDecoder);
			} else {
				this.keyDecoders.remove(topicName);
			}
		}

		return keyDecoder;
	}

	/**
	 * Mutator.
	 * 
	 * @param topic      The topic to update.
	 * @param keyDecoder The new key decoder.
	 */
	void setKeyDecoder(Topic topic, MessageDecoder keyDecoder) {
		String topicName = topic.getName();

		// A null decoder clears the topic's entry, so the next read falls back to the default and
		// does not keep null.
		if (keyDecoder == null) {
			LOG.warn("Ignoring null key decoder for topic '{}' on connection '{}'", topicName, this.name);
			this.keyDecoders.remove(topicName);
			return;
		}

		this.keyDecoders.put(topicName, keyDecoder);
	}

	/**
	 * Accessor.
	 * 
	 * @return The message decoder for the topic.
	 * @param topic The topic.
	 */
	public MessageDecoder getMessageDecoder(Topic topic) {
		String topicName = topic.getName();
		MessageDecoder messageDecoder = this.messageDecoders.get(topicName);

		// Same rules as for key decoders: a missing or null entry resolves to a default, which is
		// then stored.
		if (messageDecoder == null) {

			if (this.messageDecoders.containsKey(topicName)) {
				LOG.warn("Null value decoder stored for topic '{}' on connection '{}'; using default value decoder",
						topicName, this.name);
			}

			messageDecoder = this.getDefaultMessageDecoder(topicName);

			if (messageDecoder != null) {
				this.messageDecoders.put(topicName, messageDecoder);
			} else {
				this.messageDecoders.remove(topicName);
			}
		}

		return messageDecoder;
	}

	/**
	 * Mutator.
	 * 
	 * @param topic          The topic to update.
	 * @param messageDecoder The new message decoder.
	 */
	void setMessageDecoder(Topic topic, MessageDecoder messageDecoder) {
		String topicName = topic.getName();

		// A null decoder clears the entry, so the default is used again on the next read.
		if (messageDecoder == null) {
			LOG.warn("Ignoring null value decoder for topic '{}' on connection '{}'", topicName, this.name);
			this.messageDecoders.remove(topicName);
			return;
		}

		this.messageDecoders.put(topicName, messageDecoder);
	}

	/**
	 * Resolve the default key decoder for a specific topic.
	 *
	 * @param topicName The topic name used for warning context.
	 * @return The default key decoder.
	 */
	private MessageDecoder getDefaultKeyDecoder(String topicName) {
		// Fallback order: the environment default, then the decoder named "byte_array", then the
		// first available decoder, then null. Each step after the first logs a warning.
		MessageDecoder keyDecoder = this.m_env.getDefaultKeyDecoder();

		if (keyDecoder != null) {
			return keyDecoder;
		}

		LOG.warn("Default key decoder resolved to null for topic '{}' on connection '{}'; falling back to byte array key decoder",
				topicName, this.name);
		keyDecoder = this.m_env.findKeyDecoder("byte_array");

		if (keyDecoder != null) {
			return keyDecoder;
		}

		// The available list is fetched again for the get(0) call after the isEmpty check.
		if (!this.m_env.getAvailableKeyDecoders().isEmpty()) {
			LOG.warn("Byte array key decoder is unavailable for topic '{}' on connection '{}'; falling back to first available key decoder",
					topicName, this.name);
			return this.m_env.getAvailableKeyDecoders().get(0);
		}

		LOG.error("No key decoders are available for topic '{}' on connection '{}'", topicName, this.name);
		// A null result makes getKeyDecoder remove the topic's entry.
		return null;
	}

	/**
	 * Resolve the default message decoder for a specific topic.
	 *
	 * @param topicName The topic name used for warning context.
	 * @return The default message decoder.
	 */
	private MessageDecoder getDefaultMessageDecoder(String topicName) {
		// Same fallback order as for key decoders, but using the value decoder lookups.
		MessageDecoder messageDecoder = this.m_env.getDefaultMessageDecoder();

		if (messageDecoder != null) {
			return messageDecoder;
		}

		LOG.warn("Default value decoder resolved to null for topic '{}' on connection '{}'; falling back to byte array value decoder",
				topicName, this.name);
		messageDecoder = this.m_env.findDecoder("byte_array");

		if (messageDecoder != null) {
			return messageDecoder;
		}

		if (!this.m_env.getAvailableDecoders().isEmpty()) {
			LOG.warn("Byte array value decoder is unavailable for topic '{}' on connection '{}'; falling back to first available value decoder",
					topicName, this.name);
			return this.m_env.getAvailableDecoders().get(0);
		}

		LOG.error("No value decoders are available for topic '{}' on connection '{}'", topicName, this.name);
		// A null result makes getMessageDecoder remove the topic's entry.
		return null;
	}

	/**
	 * Accessor.
	 * 
	 * @param topic The topic.
	 * @return The option.
	 */
	StringType getStringType(Topic topic) {
		// The first read stores PLAIN, so even a read-only access adds the topic to
		// getCustomizedTopics.
		if (!this.stringTypes.containsKey(topic.getName())) {
			this.stringTypes.put(topic.getName(), StringType.PLAIN);
		}

		return this.stringTypes.get(topic.getName());
	}

	/**
	 * Mutator.
	 * 
	 * @param topic      The topic to update.
	 * @param stringType The new type.
	 */
	void setStringType(Topic topic, StringType stringType) {
		this.stringTypes.put(topic.getName(), stringType);
	}

	/**
	 * Accessor.
	 * 
	 * @param topic The topic.
	 * @return The value.
	 */
	StringType getHeaderType(Topic topic) {
		// As with string types, the first read stores PLAIN in the map.
		if (!this.headerTypes.containsKey(topic.getName())) {
			this.headerTypes.put(topic.getName(), StringType.PLAIN);
		}

		return this.headerTypes.get(topic.getName());
	}

	/**
	 * Mutator.
	 * 
	 * @param topic      The topic to update.
	 * @param headerType The new type.
	 */
	void setHeaderType(Topic topic, StringType headerType) {
		this.headerTypes.put(topic.getName(), headerType);
	}

	/**
	 * Accessor.
	 * 
	 * @param topic The topic.
	 * @return Null if not set.
	 */
	String getParentFolder(Topic topic) {
		// An entry holding null and a missing entry both return null.
		if (!this.parentFolders.containsKey(topic.getName())) {
			return null;
		}

		return this.parentFolders.get(topic.getName());
	}

	/**
	 * Mutator.
	 * 
	 * @param topic      The topic.
	 * @param folderName The name to set.
	 */
	void setParentFolder(Topic topic, String folderName) {
		// A null folder name is stored as an entry here, unlike the setNullable setters, which
		// remove the key.
		this.parentFolders.put(topic.getName(), folderName);
	}

	/**
	 * Accessor.
	 * 
	 * @param topic The topic.
	 * @return The value.
	 */
	public OffsetRequestType getOffsetRequestType(Topic topic) {
		// The first read stores OLDEST as the default and marks the topic as customized.
		if (!this.offsetRequestTypes.containsKey(topic.getName())) {
			this.offsetRequestTypes.put(topic.getName(), OffsetRequestType.OLDEST);
		}

		return this.offsetRequestTypes.get(topic.getName());
	}

	/**
	 * Setter.
	 * 
	 * @param topic             The topic.
	 * @param offsetrequestType The new type.
	 */
	void setOffsetRequestType(Topic topic, OffsetRequestType offsetrequestType) {
		this.offsetRequestTypes.put(topic.getName(), offsetrequestType);
	}

	/**
	 * Accessor.
	 *
	 * @param topic The topic.
	 * @return The property.
	 */
	public Long getOffsetStartOffset(Topic topic) {
		// The result is null when no start offset is stored.
		return this.offsetStartOffsets.get(topic.getName());
	}

	/**
	 * Setter.
	 *
	 * @param topic  The topic.
	 * @param offset The new value.
	 */
	void setOffsetStartOffset(Topic topic, Long offset) {
		// A null offset removes the entry, so the map only holds non-null values.
		if (offset == null) {
			this.offsetStartOffsets.remove(topic.getName());

		} else {
			this.offsetStartOffsets.put(topic.getName(), offset);
		}
	}

	/**
	 * Accessor.
	 *
	 * @param topic The topic.
	 * @return The value.
	 */
	public String getOffsetStartTimestamp(Topic topic) {
		return this.offsetStartTimestamps.get(topic.getName());
	}

	/**
	 * Setter.
	 *
	 * @param topic     The topic.
	 * @param timestamp The new value.
	 */
	void setOffsetStartTimestamp(Topic topic, String timestamp) {
		// Null or blank timestamps remove the entry. A non-blank value is stored untrimmed; for
		// example, " 12:00 " keeps its spaces.
		if ((timestamp == null) || (timestamp.trim().length() < 1)) {
			this.offsetStartTimestamps.remove(topic.getName());

		} else {
			this.offsetStartTimestamps.put(topic.getName(), timestamp);
		}
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public Map<String, MessageDecoder> getKeyDecoders() {
		return this.keyDecoders;
	}

	/**
	 * Setter.
	 * 
	 * @param keyDecoders The new value.
	 */
	public void setKeyDecoders(Map<String, MessageDecoder> keyDecoders) {
		this.keyDecoders = keyDecoders;
	}

	/**
	 * Return all topics with customized properties.
	 *
	 * @return Customized topics for this connection (only existing topics if connected).
	 * @throws Exception Thrown on errors.
	 */
	public Set<String> getCustomizedTopics() throws Exception {
		
		//
		// create temp and ret
		//
		Set<String> temp = new HashSet<>();
		// A topic counts as customized if its name is a key in any of the listed settings maps.
		Set<String> ret = new HashSet<>();

		//
		// all collections that have a topic as a key
		//
		temp.addAll(getKeyDecoders().keySet());
		temp.addAll(getMessageDecoders().keySet());
		temp.addAll(getAddMessageKeyTypes().keySet());
		temp.addAll(getAddMessageValueTypes().keySet());
		temp.addAll(getKeySchemaBindings().keySet());
		temp.addAll(getValueSchemaBindings().keySet());
		temp.addAll(getStringTypes().keySet());
		temp.addAll(getHeaderTypes().keySet());
		temp.addAll(getOffsetRequestTypes().keySet());
		temp.addAll(getOffsetStartOffsets().keySet());
		temp.addAll(getOffsetStartTimestamps().keySet());
		temp.addAll(getHtmlEscapeJson().keySet());
		temp.addAll(getHexGridCases().keySet());
		temp.addAll(getHexGridShowSpaces().keySet());
		temp.addAll(getHexDetailsCases().keySet());
		temp.addAll(getHexDetailsShowSpaces().keySet());
		temp.addAll(getShowTimestampMillis().keySet());
		temp.addAll(getTimestampTimezones().keySet());
		temp.addAll(getShowHeadersInGrid().keySet());
		temp.addAll(getHeaderNameValueSeparators().keySet());
		temp.addAll(getHeaderSeparators().keySet());
		temp.addAll(getParentFolders().keySet());
		temp.addAll(getFindMessagesSettings().keySet());
		temp.addAll(getVisualizationSettings().keySet());

		//
		// are we connected right now?
		//
		if (this.connected) {

			//
			// load topics for this connection
			//
			List<Topic> topics = this.getTopics(true);

			//
			// get their names only
			//
			List<String> topicNames = topics.stream().map(Topic::getName).collect(Collectors.toList());

			//
			// add from temp to ret only if the topic exists
			//
			for (String topicName : temp) {

				if (topicNames.contains(topicName)) {
					ret.add(topicName);
				}
			}

		} else {

			//
			// add everything
			//
			ret.addAll(temp);
		}

		return ret;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public Map<String, MessageDecoder> getMessageDecoders() {
		return this.messageDecoders;
	}

	/**
	 * Setter.
	 * 
	 * @param messageDecoders The new value.
	 */
	public void setMessageDecoders(Map<String, MessageDecoder> messageDecoders) {
		this.messageDecoders = messageDecoders;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	AddMessageType getAddMessageKeyType(Topic topic) {
		// Null means no add-message type is stored for the topic.
		return this.addMessageKeyTypes.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic          The topic.
	 * @param addMessageType The new value.
	 */
	void setAddMessageKeyType(Topic topic, AddMessageType addMessageType) {
		// A null value is stored as an entry and is not removed.
		this.addMessageKeyTypes.put(topic.getName(), addMessageType);
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	AddMessageType getAddMessageValueType(Topic topic) {
		return this.addMessageValueTypes.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic          The topic.
	 * @param addMessageType The new value.
	 */
	void setAddMessageValueType(Topic topic, AddMessageType addMessageType) {
		this.addMessageValueTypes.put(topic.getName(), addMessageType);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, AddMessageType> getAddMessageKeyTypes() {
		return this.addMessageKeyTypes;
	}

	/**
	 * Setter.
	 * 
	 * @param addMessageKeyTypes The new value.
	 */
	public void setAddMessageKeyTypes(Map<String, AddMessageType> addMessageKeyTypes) {
		this.addMessageKeyTypes = addMessageKeyTypes;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, AddMessageType> getAddMessageValueTypes() {
		return this.addMessageValueTypes;
	}

	/**
	 * Setter.
	 * 
	 * @param addMessageValueTypes The new value.
	 */
	public void setAddMessageValueTypes(Map<String, AddMessageType> addMessageValueTypes) {
		this.addMessageValueTypes = addMessageValueTypes;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public TopicSchemaBinding getKeySchemaBinding(Topic topic) {
		// Reading creates and stores an empty binding when there is none, so the result is never
		// null and the topic then appears in getCustomizedTopics.
		return this.keySchemaBindings.computeIfAbsent(topic.getName(), key -> new TopicSchemaBinding());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic   The topic.
	 * @param binding The new value.
	 */
	void setKeySchemaBinding(Topic topic, TopicSchemaBinding binding) {
		// A null binding removes the entry. The next read then creates a fresh empty binding.
		this.setNullable(this.keySchemaBindings, topic.getName(), binding);
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public TopicSchemaBinding getValueSchemaBinding(Topic topic) {
		// As with key bindings, reading stores an empty binding on first access.
		return this.valueSchemaBindings.computeIfAbsent(topic.getName(), key -> new TopicSchemaBinding());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic   The topic.
	 * @param binding The new value.
	 */
	void setValueSchemaBinding(Topic topic, TopicSchemaBinding binding) {
		this.setNullable(this.valueSchemaBindings, topic.getName(), binding);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, TopicSchemaBinding> getKeySchemaBindings() {
		return this.keySchemaBindings;
	}

	/**
	 * Setter.
	 * 
	 * @param keySchemaBindings The new value.
	 */
	public void setKeySchemaBindings(Map<String, TopicSchemaBinding> keySchemaBindings) {
		this.keySchemaBindings = keySchemaBindings;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, TopicSchemaBinding> getValueSchemaBindings() {
		return this.valueSchemaBindings;
	}

	/**
	 * Setter.
	 * 
	 * @param valueSchemaBindings The new value.
	 */
	public void setValueSchemaBindings(Map<String, TopicSchemaBinding> valueSchemaBindings) {
		this.valueSchemaBindings = valueSchemaBindings;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, OffsetRequestType> getOffsetRequestTypes() {
		return this.offsetRequestTypes;
	}

	/**
	 * Setter.
	 * 
	 * @param offsetRequestTypes The new value.
	 */
	public void setOffsetRequestTypes(Map<String, OffsetRequestType> offsetRequestTypes) {
		this.offsetRequestTypes = offsetRequestTypes;
	}

	/**
	 * Accessor.
	 *
	 * @return The property value.
	 */
	public Map<String, Long> getOffsetStartOffsets() {
		return this.offsetStartOffsets;
	}

	/**
	 * Setter.
	 *
	 * @param offsetStartOffsets The new value.
	 */
	public void setOffsetStartOffsets(Map<String, Long> offsetStartOffsets) {
		this.offsetStartOffsets = offsetStartOffsets;
	}

	/**
	 * Accessor.
	 *
	 * @return The property value.
	 */
	public Map<String, String> getOffsetStartTimestamps() {
		return this.offsetStartTimestamps;
	}

	/**
	 * Setter.
	 *
	 * @param offsetStartTimestamps The new value.
	 */
	public void setOffsetStartTimestamps(Map<String, String> offsetStartTimestamps) {
		this.offsetStartTimestamps = offsetStartTimestamps;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public Boolean getHtmlEscapeJson(Topic topic) {
		// Null means not set for the topic. These per-topic display getters do not store defaults.
		return this.htmlEscapeJson.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHtmlEscapeJson(Topic topic, Boolean value) {
		this.setNullable(this.htmlEscapeJson, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, Boolean> getHtmlEscapeJson() {
		return this.htmlEscapeJson;
	}

	/**
	 * Setter.
	 * 
	 * @param htmlEscapeJson The new value.
	 */
	public void setHtmlEscapeJson(Map<String, Boolean> htmlEscapeJson) {
		this.htmlEscapeJson = htmlEscapeJson;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public String getHexGridCase(Topic topic) {
		return this.hexGridCases.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHexGridCase(Topic topic, String value) {
		this.setNullable(this.hexGridCases, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, String> getHexGridCases() {
		return this.hexGridCases;
	}

	/**
	 * Setter.
	 * 
	 * @param hexGridCases The new value.
	 */
	public void setHexGridCases(Map<String, String> hexGridCases) {
		this.hexGridCases = hexGridCases;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public Boolean getHexGridShowSpaces(Topic topic) {
		return this.hexGridShowSpaces.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHexGridShowSpaces(Topic topic, Boolean value) {
		this.setNullable(this.hexGridShowSpaces, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, Boolean> getHexGridShowSpaces() {
		return this.hexGridShowSpaces;
	}

	/**
	 * Setter.
	 * 
	 * @param hexGridShowSpaces The new value.
	 */
	public void setHexGridShowSpaces(Map<String, Boolean> hexGridShowSpaces) {
		this.hexGridShowSpaces = hexGridShowSpaces;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public String getHexDetailsCase(Topic topic) {
		return this.hexDetailsCases.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHexDetailsCase(Topic topic, String value) {
		this.setNullable(this.hexDetailsCases, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, String> getHexDetailsCases() {
		return this.hexDetailsCases;
	}

	/**
	 * Setter.
	 * 
	 * @param hexDetailsCases The new value.
	 */
	public void setHexDetailsCases(Map<String, String> hexDetailsCases) {
		this.hexDetailsCases = hexDetailsCases;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public Boolean getHexDetailsShowSpaces(Topic topic) {
		return this.hexDetailsShowSpaces.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHexDetailsShowSpaces(Topic topic, Boolean value) {
		this.setNullable(this.hexDetailsShowSpaces, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, Boolean> getHexDetailsShowSpaces() {
		return this.hexDetailsShowSpaces;
	}

	/**
	 * Setter.
	 * 
	 * @param hexDetailsShowSpaces The new value.
	 */
	public void setHexDetailsShowSpaces(Map<String, Boolean> hexDetailsShowSpaces) {
		this.hexDetailsShowSpaces = hexDetailsShowSpaces;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public Boolean getShowTimestampMillis(Topic topic) {
		return this.showTimestampMillis.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setShowTimestampMillis(Topic topic, Boolean value) {
		this.setNullable(this.showTimestampMillis, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, Boolean> getShowTimestampMillis() {
		return this.showTimestampMillis;
	}

	/**
	 * Setter.
	 * 
	 * @param showTimestampMillis The new value.
	 */
	public void setShowTimestampMillis(Map<String, Boolean> showTimestampMillis) {
		this.showTimestampMillis = showTimestampMillis;
	}

	/**
	 * Value accessor.
	 *
	 * @param topic The topic.
	 * @return The property value.
	 */
	public String getTimestampTimezone(Topic topic) {
		return this.timestampTimezones.get(topic.getName());
	}

	/**
	 * Value setter.
	 *
	 * @param topic The topic.
	 * @param value The timezone (or null).
	 */
	void setTimestampTimezone(Topic topic, String value) {
		this.setNullable(this.timestampTimezones, topic.getName(), value);
	}

	/**
	 * Accessor.
	 *
	 * @return The property value.
	 */
	public Map<String, String> getTimestampTimezones() {
		return this.timestampTimezones;
	}

	/**
	 * Setter.
	 *
	 * @param timestampTimezones The new value.
	 */
	public void setTimestampTimezones(Map<String, String> timestampTimezones) {
		this.timestampTimezones = timestampTimezones;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public Boolean getShowHeadersInGrid(Topic topic) {
		return this.showHeadersInGrid.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setShowHeadersInGrid(Topic topic, Boolean value) {
		this.setNullable(this.showHeadersInGrid, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, Boolean> getShowHeadersInGrid() {
		return this.showHeadersInGrid;
	}

	/**
	 * Setter.
	 * 
	 * @param showHeadersInGrid The new value.
	 */
	public void setShowHeadersInGrid(Map<String, Boolean> showHeadersInGrid) {
		this.showHeadersInGrid = showHeadersInGrid;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public String getHeaderNameValueSeparator(Topic topic) {
		return this.headerNameValueSeparators.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHeaderNameValueSeparator(Topic topic, String value) {
		this.setNullable(this.headerNameValueSeparators, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, String> getHeaderNameValueSeparators() {
		return this.headerNameValueSeparators;
	}

	/**
	 * Setter.
	 * 
	 * @param headerNameValueSeparators The new value.
	 */
	public void setHeaderNameValueSeparators(Map<String, String> headerNameValueSeparators) {
		this.headerNameValueSeparators = headerNameValueSeparators;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public String getHeaderSeparator(Topic topic) {
		return this.headerSeparators.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic The topic.
	 * @param value The new value.
	 */
	void setHeaderSeparator(Topic topic, String value) {
		this.setNullable(this.headerSeparators, topic.getName(), value);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, String> getHeaderSeparators() {
		return this.headerSeparators;
	}

	/**
	 * Setter.
	 * 
	 * @param headerSeparators The new value.
	 */
	public void setHeaderSeparators(Map<String, String> headerSeparators) {
		this.headerSeparators = headerSeparators;
	}

	/**
	 * Set or remove a nullable map value.
	 * 
	 * @param <T>   The value type.
	 * @param map   The map to update.
	 * @param key   The topic name key.
	 * @param value The value to set or null to remove.
	 */
	private <T> void setNullable(Map<String, T> map, String key, T value) {
		// A null value removes the key, so maps updated through this helper never hold null
		// values.
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public FindMessagesTopicSettings getFindMessagesSettings(Topic topic) {
		// Returns null when the topic has no saved find settings.
		return this.findMessagesSettings.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic    The topic.
	 * @param settings The new value.
	 */
	void setFindMessagesSettings(Topic topic, FindMessagesTopicSettings settings) {
		// This uses put directly, so a null value is stored as an entry rather than removing the
		// key.
		this.findMessagesSettings.put(topic.getName(), settings);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, FindMessagesTopicSettings> getFindMessagesSettings() {
		return this.findMessagesSettings;
	}

	/**
	 * Setter.
	 * 
	 * @param findMessagesSettings The new value.
	 */
	public void setFindMessagesSettings(Map<String, FindMessagesTopicSettings> findMessagesSettings) {
		this.findMessagesSettings = findMessagesSettings;
	}

	/**
	 * Value accessor.
	 * 
	 * @param topic The topic.
	 * @return The property value.
	 */
	public TopicVisualizationSettings getVisualizationSettings(Topic topic) {
		return this.visualizationSettings.get(topic.getName());
	}

	/**
	 * Value setter.
	 * 
	 * @param topic    The topic.
	 * @param settings The new value.
	 */
	void setVisualizationSettings(Topic topic, TopicVisualizationSettings settings) {
		// A null value removes the topic's visualization settings.
		this.setNullable(this.visualizationSettings, topic.getName(), settings);
	}

	/**
	 * Accessor.
	 * 
	 * @return The property value.
	 */
	public Map<String, TopicVisualizationSettings> getVisualizationSettings() {
		return this.visualizationSettings;
	}

	/**
	 * Setter.
	 * 
	 * @param visualizationSettings The new value.
	 */
	public void setVisualizationSettings(Map<String, TopicVisualizationSettings> visualizationSettings) {
		this.visualizationSettings = visualizationSettings;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public Map<String, StringType> getStringTypes() {
		return this.stringTypes;
	}

	/**
	 * Setter.
	 * 
	 * @param stringTypes The new value.
	 */
	public void setStringTypes(Map<String, StringType> stringTypes) {
		this.stringTypes = stringTypes;
	}

	/**
	 * Accessor.
	 * 
	 * @return The property.
	 */
	public Map<String, StringType> getHeaderTypes() {
		return this.headerTypes;
	}

	/**
	 * Setter.
	 * 
	 * @param headerTypes The new value.
	 */
	public void setHeaderTypes(Map<String, StringType> headerTypes) {
		this.headerTypes = headerTypes;
	}

	/**
	 * Delete a parent folder.
	 * 
	 * @param topicName The topic name.
	 */
	public void deleteParentFolder(String topicName) {
		// Only the topic's folder assignment is removed. The folder itself stays in the folders
		// list.
		this.parentFolders.remove(topicName);
	}

	/**
	 * Parent folder.
	 * 
	 * @return Property.
	 */
	public Map<String, String> getParentFolders() {
		return this.parentFolders;
	}

	/**
	 * Parent folder.
	 * 
	 * @param parentFolders The value to set.
	 */
	public void setParentFolders(Map<String, String> parentFolders) {
		// The map is stored by reference, with no copy. Later changes by the caller show up here.
		this.parentFolders = parentFolders;
	}

	/**
	 * Get the offsets for a consumer.
	 *
	 * @param consumer The consumer to query.
	 * @return The offsets.
	 * @throws Exception Thrown on errors.
	 */
	List<ConsumerOffset> getOffsets(Consumer consumer) throws Exception {
		return this.getMapper().getOffsets(consumer);
	}

	/**
	 * Get the members for a consumer.
	 *
	 * @param consumer The consumer to query.
	 * @return The members.
	 * @throws Exception Thrown on errors.
	 */
	List<ConsumerMember> getMembers(Consumer consumer) throws Exception {
		return this.getMapper().getMembers(consumer);
	}

	/**
	 * Get all share group members.
	 *
	 * @param group The share group to query.
	 * @return The members list.
	 * @throws Exception Thrown on errors.
	 */
	List<ShareGroupMember> getShareMembers(ShareGroup group) throws Exception {
		return this.getMapper().getShareMembers(group);
	}

	/**
	 * Get all share group offsets.
	 *
	 * @param group The share group to query.
	 * @return The offsets list.
	 * @throws Exception Thrown on errors.
	 */
	List<ShareGroupOffset> getShareGroupOffsets(ShareGroup group) throws Exception {

		return this.getMapper().getShareGroupOffsets(group);
	}

	/**
	 * Get all streams group members.
	 *
	 * @param group The streams group to query.
	 * @return The members list.
	 * @throws Exception Thrown on errors.
	 */
	List<StreamsGroupMember> getStreamsMembers(StreamsGroup group) throws Exception {
		return this.getMapper().getStreamsMembers(group);
	}

	/**
	 * Get all streams group offsets.
	 *
	 * @param group The streams group to query.
	 * @return The offsets list.
	 * @throws Exception Thrown on errors.
	 */
	List<StreamsGroupOffset> getStreamsGroupOffsets(StreamsGroup group) throws Exception {

		return this.getMapper().getStreamsGroupOffsets(group);
	}

	/**
	 * Add messages to a topic.
	 *
	 * @param topic      The topic.
	 * @param partition  The partition.
	 * @param keys       The keys.
	 * @param messages   The messages.
	 * @param headers    The headers.
	 * @return The offsets.
	 * @throws Exception Thrown on errors.
	 */
	public List<Long> addMessages(Topic topic,
	                              Partition partition,
	                              List<byte[]> keys,
	                              List<byte[]> messages,
	                              List<Header> headers) throws Exception {

		return this.getMapper().addMessages(topic,
			partition,
			keys,
			messages,
			headers);
	}

	/**
	 * Add messages with headers to a topic.
	 *
	 * @param topic        The topic.
	 * @param partition    The partition.
	 * @param keys         The keys.
	 * @param messages     The messages.
	 * @param headersArray The headers.
	 * @return The offsets.
	 * @throws Exception Thrown on errors.
	 */
	public List<Long> addMessagesWithHeaders(Topic topic,
	                                         Partition partition,
	                                         List<byte[]> keys,
	                                         List<byte[]> messages,
	                                         List<List<Header>> headersArray) throws Exception {

		return this.getMapper().addMessagesWithHeaders(topic,
			partition,
			keys,
			messages,
			headersArray);
	}

	/**
	 * Add a consumer to a topic.
	 *
	 * @param partition    The partition.
	 * @param consumerName The consumer name.
	 * @param offset       The optional offset.
	 * @throws Exception Thrown on errors.
	 */
	void addConsumer(Partition partition,
	                 String consumerName,
	                 Long offset) throws Exception {

		this.getMapper().addConsumer(partition,
			consumerName,
			offset);
	}

	/**
	 * Add a message to a topic.
	 *
	 * @param topic      The topic.
	 * @param partition  The partition.
	 * @param key        The key.
	 * @param keyType    The key add message type.
	 * @param message    The message.
	 * @param valueType  The message add message type.
	 * @param headers    The headers.
	 * @return The offset.
	 * @throws Exception Thrown on errors.
	 */
	Long addMessage(Topic topic,
	                Partition partition,
	                byte[] key,
	                AddMessageType keyType,
	                byte[] message,
	                AddMessageType valueType,
	                List<Header> headers) throws Exception {

		return this.getMapper().addMessage(topic,
			partition,
			key,
			keyType,
			message,
			valueType,
			headers);
	}

	/**
	 * Add generated messages to a topic.
	 *
	 * @param topic             The topic to generate for.
	 * @param generateDataSettings The generation settings.
	 * @param progressListener  The progress listener.
	 * @return The results for keys and values.
	 * @throws Exception Thrown on errors.
	 */
	public GenerateDataResults generateMessages(Topic topic, GenerateDataSettings generateDataSettings, ProgressListener progressListener) throws Exception {

		return this.getMapper()
				.generateMessages(topic, generateDataSettings, progressListener);
	}

	/**
	 * Get the next data children.
	 * 
	 * @param parent The parent.
	 * @return The results.
	 */
	public List<ZookeeperNode> getZookeeperNodes(ZookeeperNode parent) {
		return this.getMapper().getZookeeperNodes(parent);
	}

	/**
	 * Get the value of a zookeeper node.
	 *
	 * @param node The node.
	 * @return The value.
	 */
	String getZookeeperNodeValue(ZookeeperNode node) {
		return this.getMapper().getZookeeperNodeValue(node);
	}

	/**
	 * Serialize a payload to be added to a topic.
	 *
	 * @param topic The topic to use the key/value schema.
	 * @param type  The add message type.
	 * @param key   The flag for key / value.
	 * @param value The raw bytes.
	 * @return The serialized binary.
	 * @throws Exception Thrown on errors.
	 */
	public byte[] serializePayload(Topic topic, AddMessageType type, boolean key, byte[] value) throws Exception {

		return this.getMapper().serializeAddedPayload(topic, type, key, value);
	}
}
