package com.talribex.commandline.kafkaconnect;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.KafkaConnectSettings;
import com.talribex.common.StringUtils;
import com.talribex.model.AddConnectorBean;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectConnectorDetail;
import com.talribex.model.KafkaConnectConnectorTopic;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.model.KafkaConnectTask;

import java.util.List;

/**
 * Processes the Kafka Connect command line commands.
 */
class KafkaConnectCommandProcessor extends BaseProcessor {

	/**
	 * There is no cluster connection; Kafka Connect instances are looked up by name in the
	 * environment settings.
	 */
	KafkaConnectCommandProcessor() {
		super(null);
	}

	/**
	 * Processes a command.
	 *
	 * @param aCommand
	 *                      the command
	 * @param aTarget
	 *                      the name of the connector or Kafka Connect
	 * @param aKafkaConnectName
	 *                      the Kafka Connect name
	 * @param aEndpoint
	 *                      the endpoint
	 * @param aNewName
	 *                      the new name
	 * @param aKey
	 *                      the key
	 * @param aSecret
	 *                      the secret
	 * @param aConfigFile
	 *                      the connector config file
	 * @param aTaskId
	 *                      the task id
	 */
	void process(String aCommand, String aTarget, String aKafkaConnectName, String aEndpoint, String aNewName, String aKey,
	             String aSecret, String aConfigFile, Integer aTaskId) {
		try {
			// Connector commands take the connector name as the command's own value and the Kafka
			// Connect instance from -kafkaConnect; instance commands take the instance name as the
			// command's value.
			switch (aCommand) {
				case "addKafkaConnect":
					addKafkaConnect(required(aTarget, "addKafkaConnect"), required(aEndpoint, "endpoint"), aKey, aSecret);
				break;
				case "listKafkaConnects":
					listKafkaConnects();
				break;
				case "describeKafkaConnect":
					describeKafkaConnect(findKafkaConnect(required(aTarget, "describeKafkaConnect")));
				break;
				case "testKafkaConnect":
					// Success is reported only if connectKafkaConnect did not throw, so the test
					// is simply connecting.
					testKafkaConnect(connectKafkaConnect(required(aTarget, "testKafkaConnect")));
				break;
				case "updateKafkaConnect":
					// An empty key or secret is passed on as given so it can clear the stored
					// value; only null means "leave unchanged".
					updateKafkaConnect(findKafkaConnect(required(aTarget, "updateKafkaConnect")), aNewName, aEndpoint, aKey, aSecret);
				break;
				case "deleteKafkaConnect":
					deleteKafkaConnect(findKafkaConnect(required(aTarget, "deleteKafkaConnect")));
				break;
				case "listConnectorPlugins":
					listConnectorPlugins(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")));
				break;
				case "addConnector":
					addConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")), required(aTarget, "addConnector"),
					             required(aConfigFile, "configFile"));
				break;
				case "listConnectors":
					listConnectors(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")));
				break;
				case "describeConnector":
					describeConnector(findConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")), required(aTarget,
					                                                                                                          "describeConnector")));
				break;
				case "deleteConnector":
					deleteConnector(findConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")), required(aTarget,
					                                                                                                        "deleteConnector")));
				break;
				case "pauseConnector":
					pauseConnector(findConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")), required(aTarget,
					                                                                                                        "pauseConnector")));
				break;
				case "resumeConnector":
					resumeConnector(findConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")), required(aTarget,
					                                                                                                         "resumeConnector")));
				break;
				case "restartConnector":
					restartConnector(findConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")), required(aTarget,
					                                                                                                          "restartConnector")));
				break;
				case "restartConnectorTask":
					restartConnectorTask(findConnector(connectKafkaConnect(required(aKafkaConnectName, "kafkaConnect")),
					                                   required(aTarget, "restartConnectorTask")),
					                     required(aTaskId, "task").intValue());
				break;
				default:
					throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));
			}
		}
		catch (Exception e) {
			// Any failure from lookup, validation or the remote call is printed as one error line
			// rather than being thrown.
			printError(e.getMessage());
		}
	}

	/**
	 * Adds a KafkaConnect instance.
	 *
	 * @param aName
	 *                      the name
	 * @param aEndpoint
	 *                      the endpoint
	 * @param aKey
	 *                      the key
	 * @param aSecret
	 *                      the secret
	 * @throws Exception
	 *                   on error
	 */
	private void addKafkaConnect(String aName, String aEndpoint, String aKey, String aSecret) throws Exception {
		KafkaConnect connect = new KafkaConnect();
		connect.setName(aName);
		connect.setEndpoint(aEndpoint);
		connect.setKey(aKey);
		connect.setSecret(aSecret);
		// Duplicate names and persistence are handled by addConnect; the key and secret may be
		// null here.
		Environment.getEnv().getKafkaConnectSettings().addConnect(connect);
		printOutputKey("commandline_kafka_connect_added", aName);
	}

	/**
	 * Lists the KafkaConnect instances.
	 */
	private void listKafkaConnects() {
		List<KafkaConnect> connects = Environment.getEnv().getKafkaConnectSettings().getKafkaConnects();
		if (connects.isEmpty()) {
			printOutputKey("commandline_no_kafka_connects");
		}
		else {
			// The stream sorts with the natural order of KafkaConnect, so the output order does
			// not depend on the order they were stored in.
			connects.stream().sorted().forEach(connect -> {
				if (outputFormat.isText()) {
					printOutput(connect.getName());
				}
				else {
					printRecord("kafkaConnect", connect.getName());
				}
			});
		}
	}

	/**
	 * Describes a KafkaConnect instance.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to describe
	 */
	private void describeKafkaConnect(KafkaConnect aKafkaConnect) {
		if (outputFormat.isText()) {
			printOutputKey("commandline_kafka_connect_name", aKafkaConnect.getName());
			printOutputKey("commandline_kafka_connect_endpoint", aKafkaConnect.getEndpoint());
		}
		else {
			printRecord("name", aKafkaConnect.getName(), "endpoint", aKafkaConnect.getEndpoint());
		}
	}

	/**
	 * Reports that a KafkaConnect instance was connected successfully.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to test
	 */
	private void testKafkaConnect(KafkaConnect aKafkaConnect) {
		printOutputKey("commandline_kafka_connect_connected", aKafkaConnect.getName());
	}

	/**
	 * Updates a KafkaConnect instance.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to update
	 * @param aNewName
	 *                              the new name
	 * @param aEndpoint
	 *                              the endpoint
	 * @param aKey
	 *                              the key (empty string to clear)
	 * @param aSecret
	 *                              the secret (empty string to clear)
	 * @throws Exception
	 *                   on error
	 */
	private void updateKafkaConnect(KafkaConnect aKafkaConnect, String aNewName, String aEndpoint, String aKey,
	                                String aSecret) throws Exception {
		// At least one field must be given, or the update would only save the settings again.
		if (aNewName == null && aEndpoint == null && aKey == null && aSecret == null) {
			throw new Exception(I18NHelper.getUIString("commandline_kafka_connect_update_required"));
		}

		KafkaConnectSettings kafkaConnectSettings = Environment.getEnv().getKafkaConnectSettings();
		if (aNewName != null) {
			KafkaConnect existing = kafkaConnectSettings.findConnectByName(aNewName);
			// Renaming to the instance's own current name is allowed; the identity check stops it
			// from counting as a duplicate of itself.
			if (existing == null || existing == aKafkaConnect) {
				// required() still rejects a new name that is empty or only whitespace, even
				// though it is known to be non-null here.
				aKafkaConnect.setName(required(aNewName, "newName"));
			}
			else {
				throw new Exception(I18NHelper.getUIString("kafkaconnectsettings_connect_duplicate_name"));
			}
		}
		if (aEndpoint != null) {
			// An endpoint cannot be cleared: an empty value is rejected, unlike an empty key or
			// secret.
			aKafkaConnect.setEndpoint(required(aEndpoint, "endpoint"));
		}
		if (aKey != null) {
			aKafkaConnect.setKey(aKey);
		}
		if (aSecret != null) {
			aKafkaConnect.setSecret(aSecret);
		}

		// Nothing changed above is stored until this save, so an exception earlier leaves the
		// saved settings as they were.
		Environment.getEnv().saveKafkaConnectSettings();
		printOutputKey("kafkaconnectcontentpanel_server_updated");
	}

	/**
	 * Deletes a KafkaConnect instance.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to delete
	 * @throws Exception
	 *                   on error
	 */
	private void deleteKafkaConnect(KafkaConnect aKafkaConnect) throws Exception {
		Environment.getEnv().getKafkaConnectSettings().removeConnect(aKafkaConnect);
		printOutputKey("commandline_kafka_connect_deleted", aKafkaConnect.getName());
	}

	/**
	 * Lists the connector plugins.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to list the plugins of
	 * @throws Exception
	 *                   on error
	 */
	private void listConnectorPlugins(KafkaConnect aKafkaConnect) throws Exception {
		// Calls getPlugins(true), passing true as findConnector does when it calls
		// getConnectors(true).
		List<KafkaConnectPlugin> plugins = aKafkaConnect.getPlugins(true);
		if (plugins.isEmpty()) {
			printOutputKey("commandline_no_connector_plugins");
		}
		else {
			for (KafkaConnectPlugin plugin : plugins) {
				if (outputFormat.isText()) {
					printOutputKey("commandline_connector_plugin", plugin.getClassName(), plugin.getPluginType(), plugin.getVersion());
				}
				else {
					printRecord("class", plugin.getClassName(),
					            "type", plugin.getPluginType(),
					            "version", plugin.getVersion());
				}
			}
		}
	}

	/**
	 * Adds a connector to a KafkaConnect instance.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to add the connector to
	 * @param aName
	 *                              the connector name
	 * @param aConfigFile
	 *                              the config file
	 * @throws Exception
	 *                   on error
	 */
	private void addConnector(KafkaConnect aKafkaConnect, String aName, String aConfigFile) throws Exception {
		AddConnectorBean connectorBean = new AddConnectorBean();
		connectorBean.setName(aName);
		// The whole file is read as UTF-8 text and passed on as the connector config without being
		// parsed here.
		connectorBean.setConfig(FileUtils.readTextFile(aConfigFile, "UTF-8"));

		aKafkaConnect.addConnector(connectorBean);
		printOutputKey("addkafkaconnectconnectordialog_create_successful");
	}

	/**
	 * Lists the connectors on a KafkaConnect instance.
	 *
	 * @param aKafkaConnect
	 *                              the KafkaConnect instance to list the connectors of
	 * @throws Exception
	 *                   on error
	 */
	private void listConnectors(KafkaConnect aKafkaConnect) throws Exception {
		List<KafkaConnectConnector> connectors = aKafkaConnect.getConnectors(true);
		if (connectors.isEmpty()) {
			printOutputKey("commandline_no_connectors");
		}
		else {
			for (KafkaConnectConnector connector : connectors) {
				if (outputFormat.isText()) {
					printOutputKey("commandline_connector", connector.getName(), connector.getClassName(), connector.getConnectorType());
				}
				else {
					printRecord("name", connector.getName(),
					            "class", connector.getClassName(),
					            "type", connector.getConnectorType());
				}
			}
		}
	}

	/**
	 * Describes a connector.
	 *
	 * @param aConnector
	 *                      the connector
	 */
	private void describeConnector(KafkaConnectConnector aConnector) {
		// The details are fetched once and shared by the text and record branches.
		KafkaConnectConnectorDetail details = aConnector.getConnectorDetails();
		if (outputFormat.isText()) {
			printOutputKey("commandline_connector_name", aConnector.getName());
			printOutputKey("commandline_connector_class", aConnector.getClassName());
			printOutputKey("commandline_connector_type", aConnector.getConnectorType());
			printOutputKey("commandline_connector_state", details.getState());
			printOutputKey("commandline_connector_worker", details.getWorker());
			printOutputKey("commandline_connector_config");
			printOutput(StringUtils.formatJson(details.getConfig()));
			printOutputKey("commandline_connector_tasks");
			for (KafkaConnectTask task : details.getTasks()) {
				printOutputKey("commandline_connector_task", task.getId(), task.getState(), task.getWorker());
			}
			printOutputKey("commandline_connector_topics");
			for (KafkaConnectConnectorTopic topic : details.getTopics()) {
				printOutput(topic.getName());
			}
		}
		else {
			printRecord("name", aConnector.getName(),
			            "class", aConnector.getClassName(),
			            "type", aConnector.getConnectorType(),
			            "state", details.getState(),
			            "worker", details.getWorker(),
			            "config", StringUtils.formatJson(details.getConfig()));
			for (KafkaConnectTask task : details.getTasks()) {
				printRecord("task", task.getId(), "state", task.getState(), "worker", task.getWorker());
			}
			for (KafkaConnectConnectorTopic topic : details.getTopics()) {
				printRecord("topic", topic.getName());
			}
		}
	}

	/**
	 * Deletes a connector.
	 *
	 * @param aConnector
	 *                      the connector
	 * @throws Exception
	 *                      on error
	 */
	private void deleteConnector(KafkaConnectConnector aConnector) throws Exception {
		// A false result from delete() is turned into an error, so success is only printed after
		// the delete worked.
		if (!aConnector.delete()) {
			throw new Exception(I18NHelper.getUIString("commandline_connector_operation_failed", aConnector.getName()));
		}
		printOutputKey("kafkaconnectconnectorspanel_delete_successful");
	}

	/**
	 * Pauses a connector.
	 *
	 * @param aConnector
	 *                      the connector
	 * @throws Exception
	 *                      on error
	 */
	private void pauseConnector(KafkaConnectConnector aConnector) throws Exception {
		aConnector.pause();
		printOutputKey("kafkaconnectconnectorcontentpanel_pause_successful");
	}

	/**
	 * Resumes a connector.
	 *
	 * @param aConnector
	 *                      the connector
	 * @throws Exception
	 *                      on error
	 */
	private void resumeConnector(KafkaConnectConnector aConnector) throws Exception {
		aConnector.resume();
		printOutputKey("kafkaconnectconnectorcontentpanel_resume_successful");
	}

	/**
	 * Restarts a connector.
	 *
	 * @param aConnector
	 *                      the connector
	 * @throws Exception
	 *                      on error
	 */
	private void restartConnector(KafkaConnectConnector aConnector) throws Exception {
		aConnector.restart();
		printOutputKey("kafkaconnectconnectorcontentpanel_restart_successful");
	}

	/**
	 * Restarts a connector task.
	 *
	 * @param aConnector
	 *                             the connector
	 * @param aTaskId
	 *                             the id of the task to restart
	 * @throws Exception
	 *                   on error
	 */
	private void restartConnectorTask(KafkaConnectConnector aConnector, int aTaskId) throws Exception {
		// findTask throws for an unknown id before any restart is tried.
		KafkaConnectTask task = findTask(aConnector, aTaskId);
		if (!aConnector.restartTask(task)) {
			throw new Exception(I18NHelper.getUIString("commandline_connector_task_operation_failed", aTaskId, aConnector.getName()));
		}
		printOutputKey("kafkaconnectconnectortaskspanel_restart_successful");
	}

	/**
	 * Connects a KafkaConnect instance.
	 *
	 * @param aName
	 *                       the name of the KafkaConnect instance
	 * @return the KafkaConnect instance
	 * @throws Exception
	 *                   on error
	 */
	private KafkaConnect connectKafkaConnect(String aName) throws Exception {
		KafkaConnect kafkaConnect = findKafkaConnect(aName);
		// Connects only if not already connected, so repeated lookups of the same instance reuse
		// the connection.
		if (!kafkaConnect.isConnected()) {
			kafkaConnect.connect();
		}
		return kafkaConnect;
	}

	/**
	 * Finds a KafkaConnect instance.
	 *
	 * @param aName
	 *                       the name of the KafkaConnect instance to find
	 * @return the KafkaConnect instance
	 * @throws Exception
	 *                   on error
	 */
	private KafkaConnect findKafkaConnect(String aName) throws Exception {
		KafkaConnectSettings kafkaConnectSettings = Environment.getEnv().getKafkaConnectSettings();
		// A missing name becomes an error naming the instance, so callers never receive null.
		KafkaConnect kafkaConnect = kafkaConnectSettings.findConnectByName(aName);
		if (kafkaConnect == null) {
			throw new Exception(I18NHelper.getUIString("commandline_invalid_kafka_connect", aName));
		}
		return kafkaConnect;
	}

	/**
	 * Finds a connector on a KafkaConnect instance.
	 *
	 * @param aKafkaConnect
	 * 		the KafkaConnect instance
	 * @param aName
	 * 		the connector name
	 * @return the connector
	 * @throws Exception
	 * 		on error
	 */
	private KafkaConnectConnector findConnector(KafkaConnect aKafkaConnect, String aName) throws Exception {
		// Connector names match without regard to case, and the first match in list order wins.
		for (KafkaConnectConnector connector : aKafkaConnect.getConnectors(true)) {
			if (connector.getName().equalsIgnoreCase(aName)) {
				return connector;
			}
		}
		throw new Exception(I18NHelper.getUIString("commandline_invalid_connector", aName));
	}

	/**
	 * Finds a task of a connector.
	 *
	 * @param aConnector
	 *                             the connector
	 * @param aTaskId
	 *                             the id of the task to find
	 * @return the task
	 * @throws Exception
	 *                   on error
	 */
	private KafkaConnectTask findTask(KafkaConnectConnector aConnector, int aTaskId) throws Exception {
		for (KafkaConnectTask task : aConnector.getConnectorDetails().getTasks()) {
			// Task ids are compared as exact integers; a negative or unknown id ends in the
			// "invalid task" error.
			if (task.getId() == aTaskId) {
				return task;
			}
		}
		throw new Exception(I18NHelper.getUIString("commandline_invalid_connector_task", aTaskId, aConnector.getName()));
	}

	/**
	 * Checks that an option has a value.
	 *
	 * @param aValue
	 *                 the value to test
	 * @param aOptionName
	 *                 the name of the option
	 * @return the value
	 * @throws Exception
	 *                   on error
	 */
	private <T> T required(T aValue, String aOptionName) throws Exception {
		// Whitespace-only strings count as missing; values that are not strings, such as the task
		// id, are only checked for null.
		if (aValue == null || (aValue instanceof String && StringUtils.allWhitespace((String) aValue))) {
			throw new Exception(I18NHelper.getUIString("commandline_missing_option", aOptionName));
		}
		return aValue;
	}
}
