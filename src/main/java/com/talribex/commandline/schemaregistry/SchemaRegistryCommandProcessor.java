/*
 * Runs one schema registry command-line action. process switches on the command name, checks the
 * needed values with required(), resolves the named registry and subject, and calls an action
 * method. Each action works on the registry or subject model and prints a localized message, a
 * listing or a record, chosen by the output format. Registries come from the shared environment
 * settings, and connectRegistry connects one only when it is not yet connected. Every exception
 * raised during dispatch, including validation failures, is caught and printed as an error message
 * instead of being thrown on.
 */
package com.talribex.commandline.schemaregistry;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.common.SchemaRegistrySettings;
import com.talribex.common.StringUtils;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;
import com.talribex.model.ServerConnection;
import com.talribex.model.Subject;
import com.talribex.model.SubjectSchema;

import java.util.List;

class SchemaRegistryCommandProcessor extends BaseProcessor
{
	SchemaRegistryCommandProcessor()
	{
		super(null);
	}
	
	void process(
		String command,
		String target,
		String schemaRegistryName,
		String endpoint,
		String key,
		String secret,
		String truststoreLocation,
		String truststorePassword,
		String keystoreLocation,
		String keystorePassword,
		String keystorePrivateKey,
		String schemaType,
		String schemaFile,
		String mode,
		String compatibility,
		Integer version)
	{
		// Java evaluates arguments left to right. For addSubject, a missing schemaRegistry is
		// therefore reported before a missing target, and the registry is connected before
		// schemaType and schemaFile are checked.
		try
		{
			switch (command)
			{
				case "addSchemaRegistry":			
					addRegistry(
						required(target, "addSchemaRegistry"),
						required(endpoint, "endpoint"),
						key,
						secret,
						truststoreLocation,
						truststorePassword,
						keystoreLocation,
						keystorePassword,
						keystorePrivateKey);
					break;
				case "listSchemaRegistries":
					listRegistries();
					break;	
				case "describeSchemaRegistry":
					// describeSchemaRegistry, testSchemaRegistry and updateSchemaRegistry connect
					// first, while deleteSchemaRegistry only looks the registry up by name and
					// never connects.
					describeRegistry(connectRegistry(required(target, "describeSchemaRegistry")));
					break;
				case "testSchemaRegistry":
					// testRegistry itself only prints. The real test is the connect inside
					// connectRegistry, and a failure there reaches the catch below and is printed
					// as an error.
					testRegistry(connectRegistry(required(target, "testSchemaRegistry")));
					break;
				case "updateSchemaRegistry":
					updateRegistry(
						connectRegistry(required(target, "updateSchemaRegistry")),
						requiredMode(mode),
						requiredCompatibility(compatibility));
					break;
				case "deleteSchemaRegistry":
					deleteRegistry(findRegistry(required(target, "deleteSchemaRegistry")));
					break;
				case "addSubject":
					addSubject(
						connectRegistry(required(schemaRegistryName, "schemaRegistry")),
						required(target, "addSubject"),
						required(schemaType, "schemaType"),
						readSchema(required(schemaFile, "schemaFile")));
					break;
				case "listSubjects":
					listSubjects(connectRegistry(required(schemaRegistryName, "schemaRegistry")));
					break;
				case "describeSubject":
					describeSubject(findSubject(connectRegistry(required(schemaRegistryName, "schemaRegistry")), required(target, "describeSubject")));
					break;
				case "updateSubjectConfig":
					updateSubjectConfig(
						findSubject(connectRegistry(required(schemaRegistryName, "schemaRegistry")), required(target, "updateSubjectConfig")),
						required(mode, "mode"),
						required(compatibility, "compatibility"));
					break;
				case "deleteSubject":
					deleteSubject(findSubject(connectRegistry(required(schemaRegistryName, "schemaRegistry")), required(target, "deleteSubject")));
					break;
				case "addSchemaVersion":
					addSchemaVersion(
						findSubject(connectRegistry(required(schemaRegistryName, "schemaRegistry")), required(target, "addSchemaVersion")),
						readSchema(required(schemaFile, "schemaFile")));
					break;
				case "viewSchemaVersion":
					viewSchemaVersion(findSubject(connectRegistry(required(schemaRegistryName, "schemaRegistry")), required(target, "viewSchemaVersion")), required(version, "version"));
					break;
				case "deleteSchemaVersion":
					deleteSchemaVersion(findSubject(connectRegistry(required(schemaRegistryName, "schemaRegistry")), required(target, "deleteSchemaVersion")), required(version, "version"));
					break;
				default:
					// Reached for any name not handled above, and reported through the same catch
					// as other errors.
					throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));	
			}
		}
		catch (Exception e)
		{
			// Errors become printed messages, so callers of process never see an exception from
			// these commands.
			printError(e.getMessage());
		}
	}

	private void addRegistry(
		String name,
		String endpoint,
		String key,
		String secret,
		String truststoreLocation,
		String truststorePassword,
		String keystoreLocation,
		String keystorePassword,
		String keystorePrivateKey) throws Exception
	{
		SchemaRegistry registry = new SchemaRegistry();
		
		registry.setName(name);
		registry.setEndpoint(endpoint);
		registry.setKey(key);
		registry.setSecret(secret);
		registry.setTruststoreLocation(truststoreLocation);
		registry.setTruststorePassword(truststorePassword);
		registry.setKeystoreLocation(keystoreLocation);
		registry.setKeystorePassword(keystorePassword);
		registry.setKeystorePrivateKey(keystorePrivateKey);
		
		// The registry is saved to settings without connecting to the endpoint, so a wrong
		// endpoint only shows up when a later command connects.
		Environment.getEnv().getRegistrySettings().addRegistry(registry);
		
		printOutputKey("commandline_schema_registry_added", name);
	}
	
	private void listRegistries()
	{
		List<SchemaRegistry> registries = Environment.getEnv().getRegistrySettings().getSchemaRegistries();
				
		if (registries.isEmpty())
			printOutputKey("commandline_no_schema_registries");
		else
			registries.stream().sorted().forEach(registry ->
			{
				if (outputFormat.isText())
					printOutput(registry.getName());
				else
					printRecord("schemaRegistry", registry.getName());
			});
	}
	
	private void describeRegistry(SchemaRegistry registry) throws Exception
	{
		if (outputFormat.isText())
		{
			printOutputKey("commandline_schema_registry_name", registry.getName());
			printOutputKey("commandline_schema_registry_endpoint", registry.getEndpoint());
			printOutputKey("commandline_schema_registry_mode", registry.getMode());
			printOutputKey("commandline_schema_registry_compatibility", registry.getCompatibilityLevel());
		}
		else
			printRecord(
				"name", registry.getName(),
				"endpoint", registry.getEndpoint(),
				"mode", registry.getMode(),
				"compatibility", registry.getCompatibilityLevel());
	}
	
	private void testRegistry(SchemaRegistry registry)
	{
		printOutputKey("commandline_schema_registry_connected", registry.getName());
	}
	
	private void updateRegistry(SchemaRegistry registry, SchemaRegistryMode mode, SchemaRegistryCompatibilityLevel compatibility) throws Exception
	{
		registry.updateConfig(mode, compatibility);
		printOutputKey("commandline_schema_registry_updated", registry.getName());
	}
	
	private void deleteRegistry(SchemaRegistry registry) throws Exception
	{
		ServerConnection usedConnection = registry.getUsedConnection();
		
		// Deletion is refused while a server connection still uses this registry, and the error
		// message names that connection.
		if (usedConnection != null)
			throw new Exception(I18NHelper.getUIString("schemaregistrycontentpanel_registry_used", usedConnection.getName()));
		
		Environment.getEnv().getRegistrySettings().removeRegistry(registry);
		printOutputKey("commandline_schema_registry_deleted", registry.getName());
	}
	
	private void addSubject(SchemaRegistry registry, String subject, String type, String schema) throws Exception
	{
		// The type is checked without regard to case and then uppercased, so "avro" is stored as
		// "AVRO". Any other value is rejected before the registry is called.
		if (!"AVRO".equalsIgnoreCase(type) && !"PROTOBUF".equalsIgnoreCase(type) && !"JSON".equalsIgnoreCase(type))
			throw new Exception(I18NHelper.getUIString("commandline_invalid_schema_type", type));
		
		registry.addSubject(subject, type.toUpperCase(), schema);
		printOutputKey("commandline_subject_added", subject);
	}
	
	private void listSubjects(SchemaRegistry registry) throws Exception
	{
		List<Subject> subjects = registry.getSubjects(true);
		
		if (subjects.isEmpty())
			printOutputKey("commandline_no_subjects");
		else
			for (Subject subject: subjects)
				if (outputFormat.isText())
					printOutput(subject.getSubject());
				else
					printRecord("subject", subject.getSubject());				
	}
	
	private void describeSubject(Subject subject)
	{
		if (outputFormat.isText())
		{
			printOutputKey("commandline_subject_name", subject.getSubject());
			printOutputKey("commandline_subject_type", subject.getSubjectType());
			// The extra argument is a localized yes or no that tells whether the mode is taken
			// from the server configuration. The same pattern follows for compatibility.
			printOutputKey("commandline_subject_mode", subject.getMode(), I18NHelper.getUIString(subject.isModeUsingServerConfig() ? "commandline_server_config_yes" : "commandline_server_config_no"));
			printOutputKey("commandline_subject_compatibility", subject.getCompatibilityLevel(), I18NHelper.getUIString(subject.isCompatibilityUsingServerConfig() ? "commandline_server_config_yes" : "commandline_server_config_no"));
			printOutputKey("commandline_subject_versions", subject.getVersions());
		}
		else
			printRecord(
				"subject", subject.getSubject(),
				"type", subject.getSubjectType(),
				"mode", subject.getMode(),
				"modeUsesServerConfig", subject.isModeUsingServerConfig(),
				"compatibility", subject.getCompatibilityLevel(),
				"compatibilityUsesServerConfig", subject.isCompatibilityUsingServerConfig(),
				"versions", subject.getVersions());
	}
	
	private void updateSubjectConfig(Subject subject, String mode, String compatibility) throws Exception
	{
		// "server" in any case means the subject inherits the setting from the registry. The
		// registry's current value is passed along with a true flag, so mode "Server" yields the
		// registry's mode and serverMode true.
		boolean serverMode = "server".equalsIgnoreCase(mode);
		boolean serverCompatibility = "server".equalsIgnoreCase(compatibility);
		
		SchemaRegistryMode registryMode = serverMode ? subject.getSchemaRegistry().getMode() : parseMode(mode);
		SchemaRegistryCompatibilityLevel compatibilityLevel = serverCompatibility ? subject.getSchemaRegistry().getCompatibilityLevel() : parseCompatibility(compatibility);
		
		subject.updateConfig(registryMode, serverMode, compatibilityLevel, serverCompatibility);
		
		printOutputKey("commandline_subject_updated", subject.getSubject());
	}

	private void deleteSubject(Subject subject) throws Exception
	{
		subject.delete();
		printOutputKey("commandline_subject_deleted", subject.getSubject());
	}
	
	private void addSchemaVersion(Subject subject, String schema) throws Exception
	{
		// updateSchema returns the version number it assigned, and that number is printed together
		// with the subject name.
		int version = subject.updateSchema(schema);
		
		printOutputKey("commandline_schema_version_added", version, subject.getSubject());
	}
	
	private void viewSchemaVersion(Subject subject, int version) throws Exception
	{
		SubjectSchema schema = subject.getSchema(version);
		
		if (outputFormat.isText())
		{
			printOutputKey("commandline_schema_id", schema.getId());
			printOutputKey("commandline_schema_version", schema.getVersion());
			
			// Text output skips the timestamp, deleted and guid fields when they are null. Record
			// output always includes them, with null values where absent.
			if (schema.getTimestamp() != null)
				printOutputKey("commandline_schema_timestamp", schema.getTimestamp());
			
			if (schema.getDeleted() != null)
				printOutputKey("commandline_schema_deleted", schema.getDeleted());
			
			if (schema.getGuid() != null)
				printOutputKey("commandline_schema_guid", schema.getGuid());
			
			printOutput(schema.getSchema());
		}
		else
			printRecord(
				"id", schema.getId(),
				"version", schema.getVersion(),
				"timestamp", schema.getTimestamp(),
				"deleted", schema.getDeleted(),
				"guid", schema.getGuid(),
				"schema", schema.getSchema());
	}

	private void deleteSchemaVersion(Subject subject, int version) throws Exception
	{
		// The version must be one of the subject's listed versions. An absent number, such as 7
		// when only 1 and 2 exist, gives a localized error and deleteVersion is not called.
		if (!subject.getVersions().contains(version))
			throw new Exception(I18NHelper.getUIString("commandline_invalid_schema_version", version, subject.getSubject()));
		
		subject.deleteVersion(version);
		printOutputKey("commandline_schema_version_deleted", version, subject.getSubject());
	}

	private SchemaRegistry connectRegistry(String name) throws Exception
	{
		SchemaRegistry registry = findRegistry(name);
		
		// Connects only when needed, so a registry already connected is reused as it is.
		if (!registry.isConnected())
			registry.connect();
		
		return registry;
	}
	
	private SchemaRegistry findRegistry(String name) throws Exception
	{
		SchemaRegistrySettings settings = Environment.getEnv().getRegistrySettings();
		SchemaRegistry registry = settings.findRegistryByName(name);
		
		if (registry == null)
			throw new Exception(I18NHelper.getUIString("commandline_invalid_schema_registry", name));
		
		return registry;
	}

	private Subject findSubject(SchemaRegistry registry, String name) throws Exception
	{
		// Subject names match without regard to case and the first match in list order is
		// returned, so "Orders" finds "orders".
		for (Subject subject: registry.getSubjects(true))
			if (subject.getSubject().equalsIgnoreCase(name))
				return subject;
		
		throw new Exception(I18NHelper.getUIString("commandline_invalid_subject", name));
	}
	
	private String readSchema(String path) throws Exception
	{
		// Reads the whole schema file as UTF-8 text.
		return FileUtils.readTextFile(path, "UTF-8");
	}
	
	private SchemaRegistryMode requiredMode(String mode) throws Exception
	{
		return parseMode(required(mode, "mode"));
	}
	
	/**
	 * fromString yields null for an unrecognized name, and that null is turned into a localized
	 * error that quotes the given text.
	 */
	private SchemaRegistryMode parseMode(String mode) throws Exception
	{
		SchemaRegistryMode value = SchemaRegistryMode.fromString(mode);
		
		if (value == null)
			throw new Exception(I18NHelper.getUIString("commandline_invalid_schema_registry_mode", mode));
		
		return value;
	}
	
	private SchemaRegistryCompatibilityLevel requiredCompatibility(String compatibility) throws Exception
	{
		return parseCompatibility(required(compatibility, "compatibility"));
	}
	
	private SchemaRegistryCompatibilityLevel parseCompatibility(String compatibility) throws Exception
	{
		SchemaRegistryCompatibilityLevel value = SchemaRegistryCompatibilityLevel.fromString(compatibility);
		
		if (value == null)
			throw new Exception(I18NHelper.getUIString("commandline_invalid_schema_registry_compatibility", compatibility));
		
		return value;
	}
	
	/**
	 * Rejects null, and also rejects strings made only of whitespace. Non-String values such as
	 * the Integer version are checked for null only. The option name goes into the error message,
	 * and for targets this name is the command name itself.
	 */
	private <T> T required(T value, String option) throws Exception
	{
		if (value == null || (value instanceof String && StringUtils.allWhitespace((String)value)))
			throw new Exception(I18NHelper.getUIString("commandline_missing_option", option));
		
		return value;
	}
}
