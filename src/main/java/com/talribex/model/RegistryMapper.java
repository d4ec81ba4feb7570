/*
 * Wraps a Schema Registry REST client built from a SchemaRegistry's connection settings and
 * exposes subject, schema, compatibility and mode operations. The constructor builds the client
 * once, and every method goes through that one client. Read methods turn registry responses into
 * Subject and SubjectSchema objects. When a subject has no compatibility or mode of its own, they
 * fill in the registry's server-level values and mark the subject as using the server config. Most
 * failures are logged and rethrown. The two private lookups for compatibility and mode instead
 * return null, so a subject without its own setting does not abort a listing.
 */
package com.talribex.model;

import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.StringUtils;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.avro.AvroSchemaProvider;
import io.confluent.kafka.schemaregistry.client.CachedSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.rest.RestService;
import io.confluent.kafka.schemaregistry.client.rest.entities.Config;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.schemaregistry.json.JsonSchemaProvider;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchemaProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryMapper {
	private final static Logger LOG = LoggerFactory.getLogger(RegistryMapper.class);
	
	/**
	 * Client config keys for basic auth and TLS, passed to CachedSchemaRegistryClient in its
	 * config map.
	 */
	private final static String SR_BASIC_AUTH_USER_INFO = "schema.registry.basic.auth.user.info";
	private final static String SR_BASIC_AUTH_CREDENTIALS_SOURCE = "schema.registry.basic.auth.credentials.source";
	private final static String SR_SSL_TRUSTSTORE_LOCATION = "schema.registry.ssl.truststore.location";
	private final static String SR_SSL_TRUSTSTORE_PASSWORD = "schema.registry.ssl.truststore.password";
	private final static String SR_SSL_TRUSTSTORE_TYPE = "schema.registry.ssl.truststore.type";
	private final static String SR_SSL_KEYSTORE_LOCATION = "schema.registry.ssl.keystore.location";
	private final static String SR_SSL_KEYSTORE_PASSWORD = "schema.registry.ssl.keystore.password";
	private final static String SR_SSL_KEYSTORE_PRIVATE_KEY = "schema.registry.ssl.keystore.private.key";
	private final static String SR_SSL_KEYSTORE_TYPE = "schema.registry.ssl.keystore.type";

	private final SchemaRegistry registry;
	private CachedSchemaRegistryClient registryClient;
	
	public RegistryMapper(SchemaRegistry registry) {
		super();
		this.registry = registry;
		
		initClient();
	}

	/**
	 * Builds the config map from the registry settings; every entry is added only when its value
	 * is not all whitespace. A truststore or keystore location must name an existing file whose
	 * store type can be detected, otherwise an IllegalArgumentException carrying a localized
	 * message is thrown. Passwords and the private key are added on their own terms, even when no
	 * store location is set.
	 */
	public static CachedSchemaRegistryClient buildRegistryClient(SchemaRegistry schemaRegistry) {
		Map<String, String> configs = new HashMap<String, String>();
		String truststoreLocation = schemaRegistry.getTruststoreLocation();
		String keystoreLocation = schemaRegistry.getKeystoreLocation();

		if (!StringUtils.allWhitespace(schemaRegistry.getKey())) {
			// The key and secret are joined as "key:secret". With credentials source USER_INFO,
			// the client takes basic auth from this value.
			String basicAuth = schemaRegistry.getKey() + ":" + schemaRegistry.getSecret();
			configs.put(SR_BASIC_AUTH_USER_INFO, basicAuth);
			configs.put(SR_BASIC_AUTH_CREDENTIALS_SOURCE, "USER_INFO");
		}

		if (!StringUtils.allWhitespace(truststoreLocation)) {
			if (!FileUtils.fileExists(truststoreLocation)) {
				throw new IllegalArgumentException(I18NHelper.getUIString("messagepanel_filedoesnotexist_name", truststoreLocation));
			}

			configs.put(SR_SSL_TRUSTSTORE_LOCATION, truststoreLocation);
			// The store password is passed in because detecting the store type may need to open
			// the store.
			String truststoreType = FileUtils.detectStoreType(truststoreLocation, schemaRegistry.getTruststorePassword(), "Schema Registry truststore");
			if (truststoreType == null) {
				throw new IllegalArgumentException(I18NHelper.getUIString("registrymapper_unsupported_keystore_type", "Schema Registry truststore", truststoreLocation));
			}

			configs.put(SR_SSL_TRUSTSTORE_TYPE, truststoreType);
			LOG.info("Schema Registry truststore configured. type={}, file={}", truststoreType, truststoreLocation);
		}

		if (!StringUtils.allWhitespace(schemaRegistry.getTruststorePassword())) {
			configs.put(SR_SSL_TRUSTSTORE_PASSWORD, schemaRegistry.getTruststorePassword());
		}

		if (!StringUtils.allWhitespace(keystoreLocation)) {
			if (!FileUtils.fileExists(keystoreLocation)) {
				throw new IllegalArgumentException(I18NHelper.getUIString("messagepanel_filedoesnotexist_name", keystoreLocation));
			}

			configs.put(SR_SSL_KEYSTORE_LOCATION, keystoreLocation);
			String keystoreType = FileUtils.detectStoreType(keystoreLocation, schemaRegistry.getKeystorePassword(), "Schema Registry keystore");
			if (keystoreType == null) {
				throw new IllegalArgumentException(I18NHelper.getUIString("registrymapper_unsupported_keystore_type", "Schema Registry keystore", keystoreLocation));
			}

			configs.put(SR_SSL_KEYSTORE_TYPE, keystoreType);
			LOG.info("Schema Registry keystore configured. type={}, file={}", keystoreType, keystoreLocation);
		}

		if (!StringUtils.allWhitespace(schemaRegistry.getKeystorePassword())) {
			configs.put(SR_SSL_KEYSTORE_PASSWORD, schemaRegistry.getKeystorePassword());
		}

		if (!StringUtils.allWhitespace(schemaRegistry.getKeystorePrivateKey())) {
			configs.put(SR_SSL_KEYSTORE_PRIVATE_KEY, schemaRegistry.getKeystorePrivateKey());
		}

		// Avro, Protobuf and JSON providers are registered so that parseSchema can handle those
		// three schema types.
		List<SchemaProvider> providers = new ArrayList<SchemaProvider>();
		RestService restService = new RestService(schemaRegistry.getEndpoint());
		
		providers.add(new AvroSchemaProvider());
		providers.add(new ProtobufSchemaProvider());
		providers.add(new JsonSchemaProvider());
		
		// 10 is the client's cache capacity, and no extra HTTP headers are passed.
		return new CachedSchemaRegistryClient(restService, 10, 
				providers, 
				configs, null);
	}

	private void initClient() {
		registryClient = buildRegistryClient(registry);
	}
	
	public SchemaRegistryCompatibilityLevel getServerCompatibility() {
		// A null subject asks the registry for its global compatibility level.
		return getCompatibility(null);
	}

	private SchemaRegistryCompatibilityLevel getCompatibility(String subject) {
		try {
			return SchemaRegistryCompatibilityLevel.fromString(registryClient.getCompatibility(subject));
		}
		catch (RestClientException notFoundEx) {
			return null;
		}
		catch (Exception ex) {
			LOG.error("Error getting compatibility for subject " + subject, ex);
			return null;
		}
	}
	
	public SchemaRegistryMode getServerMode() throws Exception {

		// Unlike the subject lookup, failures here propagate to the caller.
		return SchemaRegistryMode.fromString(registryClient.getMode());
	}
	
	public void updateServerCompatibility(SchemaRegistryCompatibilityLevel compatibilityLevel) throws Exception {

		// A null subject updates the global compatibility config.
		registryClient.updateConfig(null, new Config(compatibilityLevel.toString()));
	}	
	
	public void updateServerMode(SchemaRegistryMode mode) throws Exception {

		registryClient.setMode(mode.toString());
	}	

	public void updateSubjectCompatibility(Subject subject, SchemaRegistryCompatibilityLevel compatibilityLevel) throws Exception {

		registryClient.updateConfig(subject.getSubject(), new Config(compatibilityLevel.toString()));
	}
	
	public void updateSubjectMode(Subject subject, SchemaRegistryMode mode) throws Exception {

		registryClient.setMode(mode.toString(), subject.getSubject());
	}
	
	public void deleteSubjectCompatibility(Subject subject) throws Exception {

		registryClient.deleteConfig(subject.getSubject());
	}
	
	public void deleteSubjectMode(Subject subject) throws Exception {

		registryClient.deleteMode(subject.getSubject());
	}
	
	private SchemaRegistryMode getSubjectMode(String subject) {
		try {
			return SchemaRegistryMode.fromString(registryClient.getMode(subject));
		}
		catch (RestClientException notFoundEx) {
			return null;
		}
		catch (Exception ex) {
			LOG.error("Error getting mode for subject " + subject, ex);
			return null;
		}
	}
	
	/**
	 * Parses the schema text with the given type and no references, registers it, then reads back
	 * the latest metadata, version list, compatibility and mode. The result is built the same way
	 * as an entry from getSubjects.
	 */
	public Subject addSubject(String subject, String type, String schema) throws Exception {
		try {
			Optional<ParsedSchema> result = registryClient.parseSchema(type, schema, new ArrayList<>());
			if (result.isEmpty()) {
				throw I18NHelper.createException("registrymapper_exception_parsing_schema");
			}

			ParsedSchema parsedSchema = result.get();

			registryClient.register(subject, parsedSchema);

			SchemaMetadata meta = registryClient.getLatestSchemaMetadata(subject);
			List<Integer> versions = registryClient.getAllVersions(subject);
			SchemaRegistryCompatibilityLevel compatibilityLevel = getCompatibility(subject);
			SchemaRegistryMode mode = getSubjectMode(subject);
			
			// The flags are taken before the nulls are replaced, because afterwards they could no
			// longer tell an inherited value from a subject-level one.
			boolean compatibilityUsingServerConfig = compatibilityLevel == null;
			boolean modeUsingServerConfig = mode == null;

			if (null == compatibilityLevel)	{
				compatibilityLevel = registry.getCompatibilityLevel();
			}
			
			if (null == mode)	{
				mode = registry.getMode();
			}
			
			return new Subject(registry, subject, meta.getSchemaType(), mode, modeUsingServerConfig, meta.getVersion(), compatibilityLevel, compatibilityUsingServerConfig, versions);
		}
		catch (Exception ex) {
			LOG.error("Error adding subject " + subject, ex);
			throw ex;
		}
	}
	
	public void deleteSubjectVersion(Subject subject, int version) throws Exception {
		try {
			// A soft delete comes first, because the registry only permanently deletes a version
			// that has already been soft-deleted. If the soft delete fails, the permanent delete
			// is not attempted.
			registryClient.deleteSchemaVersion(subject.getSubject(), "" + version, false);
			registryClient.deleteSchemaVersion(subject.getSubject(), "" + version, true);	
		}
		catch (Exception ex) {
			LOG.error("Error deleting subject " + subject + " version " + version, ex);
			throw ex;
		}
	}
	
	public void deleteSubject(Subject subject) throws Exception {
		try {
			registryClient.deleteSubject(subject.getSubject());
		}
		catch (Exception ex) {
			LOG.error("Error deleting subject " + subject, ex);
			throw ex;
		}
	}

	/**
	 * Registers the schema under the subject and merges the resulting version into the subject's
	 * version list. For example, with versions [1, 2], a new schema that gets version 3 gives [1,
	 * 2, 3] and latest 3. A schema that already exists as version 2 leaves the list unchanged, and
	 * latest stays 2.
	 */
	public int updateSchema(Subject subject, String schema) throws Exception {
		try {
			ParsedSchema parsedSchema = parseSchema(subject, schema);

			registryClient.register(subject.getSubject(), parsedSchema);

			int version = registryClient.getVersion(subject.getSubject(), parsedSchema);
			
			// A copy is taken so that the list the subject holds is only replaced, never changed
			// in place.
			List<Integer> versions = new ArrayList<Integer>(subject.getVersions());
			
			if (!versions.contains(version)) {
				versions.add(version);
			}
			// Sorting ascending keeps the last element the highest version, which the next line
			// sets as latest.
			versions.sort(Integer::compareTo);
			
			subject.setVersions(versions);
			subject.setLatestVersion(versions.get(versions.size() - 1));
			
			
			return version;
		}
		catch (Exception ex) {
			LOG.error("Error updating schema for subject " + subject, ex);
			throw ex;
		}
	}

	public List<String> testCompatibility(Subject subject, String schema) throws Exception {
		try {
			// Returns the registry's verbose compatibility messages for the schema, parsed with
			// the subject's own type.
			return registryClient.testCompatibilityVerbose(subject.getSubject(), parseSchema(subject, schema));
		}
		catch (Exception ex) {
			LOG.error("Error testing compatibility for subject " + subject, ex);
			throw ex;
		}
	}

	/**
	 * Parses with the subject's stored type, so an updated schema must keep the same type as the
	 * subject.
	 */
	private ParsedSchema parseSchema(Subject subject, String schema) throws Exception {
		Optional<ParsedSchema> result = registryClient.parseSchema(subject.getSubjectType(), schema, new ArrayList<>());
		if (result.isEmpty()) {
			throw I18NHelper.createException("registrymapper_exception_parsing_schema");
		}

		return result.get();
	}

	public SubjectSchema getSchemaVersion(Subject subject, int version) throws Exception {
		try {		
			SchemaMetadata meta = registryClient.getSchemaMetadata(subject.getSubject(), version);
	
			return new SubjectSchema(meta.getId(), subject, meta.getVersion(), meta.getTimestamp(), 
					meta.getDeleted(), meta.getGuid(), meta.getSchema());
		}
		catch (Exception ex) {
			LOG.error("Error getting version " + version + " for subject " + subject, ex);
			throw ex;
		}
	}

	/**
	 * Makes four registry calls per subject: latest metadata, versions, compatibility and mode. A
	 * failure in the metadata or version call aborts the whole listing and rethrows; compatibility
	 * and mode failures only give null.
	 */
	public List<Subject> getSubjects() throws Exception {
		List<Subject> ret = new ArrayList<Subject>();
		
		try {
			for (String subject : registryClient.getAllSubjects()) {
				SchemaMetadata meta = registryClient.getLatestSchemaMetadata(subject);
				List<Integer> versions = registryClient.getAllVersions(subject);
				SchemaRegistryCompatibilityLevel compatibilityLevel = getCompatibility(subject);
				SchemaRegistryMode mode = getSubjectMode(subject);
				
				boolean compatibilityUsingServerConfig = compatibilityLevel == null;
				boolean modeUsingServerConfig = mode == null;

				if (null == compatibilityLevel)	{
					compatibilityLevel = registry.getCompatibilityLevel();
				}
				
				if (null == mode)	{
					mode = registry.getMode();
				}

				
				Subject temp = new Subject(registry, subject, meta.getSchemaType(), mode, modeUsingServerConfig, meta.getVersion(), compatibilityLevel, compatibilityUsingServerConfig, versions);
				
				ret.add(temp);
			}
			
			return ret;
		}
		catch (Exception ex) {
			LOG.error("Error getting subjects", ex);
			throw ex;
		}
	}
}
