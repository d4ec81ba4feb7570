/*
 * Keeps the in-memory list of broker connections and converts it to and from an XML document whose
 * root element is named by tag, with one connection element per connection. Each element holds the
 * endpoint, security settings, schema-registry link, topic folders, and per-topic viewing and
 * search settings. Lookups, sorting, adding and removing all act on the shared list; adding and
 * removing also persist through the environment and then fire listener events. toXml walks every
 * connection and its customized topics, handing the find, visualization and schema-binding groups
 * to helper writers. fromXml replaces the list by parsing each child element through
 * createConnection and the matching helper readers, and it maps older elements that carry a
 * registry endpoint instead of a registry id onto a registry entry.
 */
package com.talribex.common;

import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.common.topicfolder.TopicFolder;
import com.talribex.enums.AddMessageType;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;
import com.talribex.enums.ExportOffsetType;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;
import com.talribex.enums.OffsetRequestType;
import com.talribex.enums.StringType;
import com.talribex.model.FindMessagesTopicSettings;
import com.talribex.model.ServerConnection;
import com.talribex.model.TopicSchemaBinding;
import com.talribex.model.TopicVisualizationSettings;
import com.talribex.ui.MainApp;
import com.talribex.ui.MessageDecoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance reads the environment once, at construction. The list it holds is filled only by
 * fromXml or addConnection, and each fromXml call replaces its contents wholesale.
 */
public class ServerConnectionSettings {
	private static final Logger LOG = LoggerFactory.getLogger(MainApp.class);
    /**
     * Name of the single root element. toXml writes it, and fromXml requires exactly one element
     * with this name anywhere in the document.
     */
    protected static String tag = "connections";
    /**
     * Live list shared with callers through getServerConnections. Its order is the order used by
     * lookups and by the XML output, and after sortByName it is the name order.
     */
    protected List<ServerConnection> connections = new ArrayList<ServerConnection>();
    /**
     * Environment captured by the constructor. It is used to fire add and remove events and to
     * resolve decoder keys while parsing.
     */
    protected Environment env = null;
    
    public ServerConnectionSettings(){
        this.env = Environment.getEnv();
    }
    
    /**
     * Returns the list itself rather than a copy. Changes that callers make through it bypass the
     * duplicate-name check, the save and the events that addConnection and removeConnection
     * perform.
     */
    public List<ServerConnection> getServerConnections(){
        return this.connections;
    }
    
    /**
     * Returns the first connection, in list order, whose schema registry id equals the registry's
     * id, or null when nothing matches. Objects.equals counts a null id on both sides as a match.
     */
    public ServerConnection findConnection(SchemaRegistry schemaRegistry){
        List<ServerConnection> connections = this.getServerConnections();
        for (ServerConnection connection : connections) {
            if (Objects.equals(connection.getSchemaRegistryId(), schemaRegistry.getId())) {
                return connection;
            }
        }
        return null;
    }
    
    /**
     * The name match ignores case, so 'Local' finds a connection named 'LOCAL'. A null argument
     * matches nothing, because equalsIgnoreCase returns false for null.
     */
    public ServerConnection findConnection(String name){
        List<ServerConnection> connections = this.getServerConnections();
        for(ServerConnection connection : connections){
            if(connection.getName().equalsIgnoreCase(name))
                return connection;
        }
        return null;
    }
    
    /**
     * Sorts the shared list in place by the upper-cased toString of each connection, which makes
     * the order case-insensitive. For example, connections whose toString gives 'beta' and 'Alpha'
     * compare as 'BETA' and 'ALPHA', so 'Alpha' comes first. The new order carries into lookups
     * and into the next toXml.
     */
    public void sortByName(){
        Collections.sort(this.connections, new Comparator<ServerConnection>(){
            @Override
            public int compare(ServerConnection o1, ServerConnection o2) {
                return (o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase()));
            }
        });
    }
    
    /**
     * Ids are compared with Long.equals, which checks the value, so a boxed id from any source
     * matches. A null argument matches nothing, and the method then returns null.
     */
    public ServerConnection findConnection(Long id){
        for(ServerConnection desc : this.getServerConnections()){
            if(desc.getId().equals(id))
                return desc;
        }
        return null;
    }
    
    /**
     * A connection whose name equals an existing one, ignoring case, is rejected before anything
     * changes. Otherwise the steps run as append, save, then notify, so listeners fire only after
     * the settings have been written. If saving throws, the connection stays in the list but no
     * event fires.
     */
    public void addConnection(ServerConnection temp) throws Exception {
        
        if(this.findConnection(temp.getName()) != null)
            throw new Exception(I18NHelper.getUIString("serverconnectionsettings_connection_duplicate_name"));
        
        this.connections.add(temp);
        Environment.getEnv().saveServerConnectionSettings();
        this.env.fireServerConnectionAdded(temp);
    }
    
    /**
     * List.remove does nothing when the connection is absent, but the group detach, the save and
     * the removed event still run in that case. A connection with no server group skips only the
     * detach.
     */
    public void removeConnection(ServerConnection temp) throws Exception {
        this.connections.remove(temp);
        if (temp.getServerGroup() != null)
            temp.getServerGroup().removeChild(temp);
        Environment.getEnv().saveServerConnectionSettings();
        this.env.fireServerConnectionRemoved(temp);
    }
    
    /**
     * Builds a fresh DOM document on each call and serializes it to an indented string, without
     * changing this object. Per-topic settings are written only when a value exists, so fromXml
     * treats a missing topic attribute as unset.
     */
    public String toXml() throws Exception {
        Document xmlDoc = XMLUtils.createDocument();
        Element main = xmlDoc.createElement(tag);
        for(ServerConnection temp : this.connections){
            Element child = main.getOwnerDocument().createElement("connection");
            child.setAttribute("name", temp.getName());
            child.setAttribute("host", temp.getHost());
            child.setAttribute("chroot", temp.getChroot());
            // A null port becomes an empty string, which createConnectionInt reads back as a null
            // port through its all-whitespace check.
            child.setAttribute("port", temp.getPort() == null ? "" : temp.getPort().toString());
            // toString is called on the id, so a connection without an id makes this method throw.
            // The reader parses the value back with new Long.
            child.setAttribute("id", temp.getId().toString());
            // Concatenation writes the group id as text. The reader parses the group attribute
            // back into a Long and falls back to the root group only when the attribute is
            // missing.
            child.setAttribute("group", "" + temp.getServerGroupId());
            // Enum constant names are stored so that the reader can restore version and security
            // type with valueOf. Renaming a constant would make files saved earlier fail to parse.
            child.setAttribute("version", temp.getVersion().name());
            child.setAttribute("broker_security_type", temp.getBrokerSecurityType().name());
            child.setAttribute("truststore_location", temp.getTrustStoreLocation());
            child.setAttribute("bootstrap_servers", temp.getBootstrapServers());
            // Concatenation turns the flag into 'true' or 'false' text. The reader hands it to
            // XMLUtils.getBooleanAttribute when the attribute is present.
            child.setAttribute("validate_ssl_endpoint_hostname", ""+temp.getValidateSslEndpointHostname());
            child.setAttribute("sasl_mechanism", temp.getSaslMechanism());
            child.setAttribute("sasl_callback", temp.getSaslCallback());
            child.setAttribute("sasl_endpoint_token", temp.getSaslEndpointToken());
            child.setAttribute("jaas_config", temp.getJaasConfig());
            
            // Both branches write schema_registry_id, storing Constants.ID_UNDEF when there is no
            // registry. The reader's upgrade from a legacy registry endpoint therefore never runs
            // for an element written here.
            if(null == temp.getSchemaRegistryId()) {
                XMLUtils.setLongAttribute(child, "schema_registry_id", Constants.ID_UNDEF);
            }
            else {
                XMLUtils.setLongAttribute(child, "schema_registry_id", temp.getSchemaRegistryId());
            }

            // Each secret is written only when it has non-whitespace content, and it then passes
            // through CryptoUtil.encrypt. The reader applies the same whitespace test before
            // CryptoUtil.decrypt, so blank secrets go through the cipher in neither direction.
            if(!StringUtils.allWhitespace(temp.getTrustStorePassword()))
                child.setAttribute("truststore_password", CryptoUtil.encrypt(temp.getTrustStorePassword()));
            child.setAttribute("keystore_location", temp.getKeyStoreLocation());
            if(!StringUtils.allWhitespace(temp.getKeyStorePassword()))
                child.setAttribute("keystore_password", CryptoUtil.encrypt(temp.getKeyStorePassword()));
            if(!StringUtils.allWhitespace(temp.getKeyStorePrivatekey()))
                child.setAttribute("keystore_privatekey", CryptoUtil.encrypt(temp.getKeyStorePrivatekey()));
            
            // The folders element is written even when a connection has no folders, and it comes
            // before topics. The reader links a topic to its parent folder only if that folder has
            // already been read, which this order provides.
            Element foldersElement = main.getOwnerDocument().createElement("folders");
            
            for (TopicFolder folder : temp.getFolders()) {
                Element folderElement = main.getOwnerDocument().createElement("folder");
                folderElement.setAttribute("name", folder.getName());
                foldersElement.appendChild(folderElement);    		
			}
            
            child.appendChild(foldersElement);
            
            Element topicsElement = main.getOwnerDocument().createElement("topics");
    		// Only topics in the customized list are written, so a setting stored under a topic
    		// missing from that list is not saved. Each map lookup below returns null when the
    		// topic has no value, and the checks further down turn that null into an absent
    		// attribute.
    		for(String topic : temp.getCustomizedTopics()){
    			MessageDecoder keyDecoder = temp.getKeyDecoders().get(topic);
    			MessageDecoder messageDecoder = temp.getMessageDecoders().get(topic);
    			AddMessageType addMessageKeyType = temp.getAddMessageKeyTypes().get(topic);
    			AddMessageType addMessageValueType = temp.getAddMessageValueTypes().get(topic);
    			TopicSchemaBinding keySchemaBinding = temp.getKeySchemaBindings().get(topic);
    			TopicSchemaBinding valueSchemaBinding = temp.getValueSchemaBindings().get(topic);
    			StringType stringType = temp.getStringTypes().get(topic);
    			StringType headerType = temp.getHeaderTypes().get(topic);
    			OffsetRequestType offsetRequestType = temp.getOffsetRequestTypes().get(topic);
    			Long offsetStartOffset = temp.getOffsetStartOffsets().get(topic);
    			String offsetStartTimestamp = temp.getOffsetStartTimestamps().get(topic);
    			Boolean htmlEscapeJson = temp.getHtmlEscapeJson().get(topic);
    			String hexGridCase = temp.getHexGridCases().get(topic);
    			Boolean hexGridShowSpaces = temp.getHexGridShowSpaces().get(topic);
    			String hexDetailsCase = temp.getHexDetailsCases().get(topic);
    			Boolean hexDetailsShowSpaces = temp.getHexDetailsShowSpaces().get(topic);
    			Boolean showTimestampMillis = temp.getShowTimestampMillis().get(topic);
    			String timestampTimezone = temp.getTimestampTimezones().get(topic);
    			Boolean showHeadersInGrid = temp.getShowHeadersInGrid().get(topic);
    			String headerNameValueSeparator = temp.getHeaderNameValueSeparators().get(topic);
    			String headerSeparator = temp.getHeaderSeparators().get(topic);
    			FindMessagesTopicSettings findMessagesSettings = temp.getFindMessagesSettings().get(topic);
    			TopicVisualizationSettings visualizationSettings = temp.getVisualizationSettings().get(topic);
    			Element topicElement = main.getOwnerDocument().createElement("topic");	
    			// The parent folder name links the topic to one of the folder elements written
    			// above.
    			String folderName = temp.getParentFolders().get(topic);
    			topicElement.setAttribute("name", topic);
    			// Decoders are stored by their key, which the reader resolves back through the
    			// environment's decoder lookups.
    			if (null != keyDecoder) {
                    topicElement.setAttribute("key_decoder", keyDecoder.key());
				}
    			if(null != messageDecoder){
                    topicElement.setAttribute("message_decoder", messageDecoder.key());
                }
    			if(null != addMessageKeyType){
                    topicElement.setAttribute("add_message_key_type", addMessageKeyType.name());
                }
    			if(null != addMessageValueType){
                    topicElement.setAttribute("add_message_value_type", addMessageValueType.name());
                }
    			// Key and value bindings share one writer and differ only in the attribute names
    			// passed in. Those names must match the ones given to schemaBindingFromXml when
    			// reading.
    			if(null != keySchemaBinding){
    			    this.schemaBindingToXml(topicElement, keySchemaBinding, "key_schema_source", "key_local_schema_subject", "key_local_schema_version");
                }
    			if(null != valueSchemaBinding){
    			    this.schemaBindingToXml(topicElement, valueSchemaBinding, "value_schema_source", "value_local_schema_subject", "value_local_schema_version");
                }
                if(null != stringType){
                    topicElement.setAttribute("string_type", stringType.name());
                }
                if(null != headerType){
                    topicElement.setAttribute("header_type", headerType.name());
                }
                if(null != offsetRequestType){
                    topicElement.setAttribute("offset_request_type", offsetRequestType.name());
                }
                // Start offsets go through XMLUtils.setLongAttribute, which matches the
                // getLongAttribute call the reader uses for this attribute.
                if(null != offsetStartOffset){
                    XMLUtils.setLongAttribute(topicElement, "offset_start_offset", offsetStartOffset);
                }
                if(null != offsetStartTimestamp){
                    topicElement.setAttribute("offset_start_timestamp", offsetStartTimestamp);
                }
                // Boolean settings are stored with toString and read back with Boolean.valueOf.
                // That gives true only for 'true' in any case, and false for any other non-blank
                // text.
                if(null != htmlEscapeJson){
                    topicElement.setAttribute("html_escape_json", htmlEscapeJson.toString());
                }
                if(null != hexGridCase){
                    topicElement.setAttribute("hex_grid_case", hexGridCase);
                }
                if(null != hexGridShowSpaces){
                    topicElement.setAttribute("hex_grid_show_spaces", hexGridShowSpaces.toString());
                }
                if(null != hexDetailsCase){
                    topicElement.setAttribute("hex_details_case", hexDetailsCase);
                }
                if(null != hexDetailsShowSpaces){
                    topicElement.setAttribute("hex_details_show_spaces", hexDetailsShowSpaces.toString());
                }
                if(null != showTimestampMillis){
                    topicElement.setAttribute("show_timestamp_millis", showTimestampMillis.toString());
                }
                if(null != timestampTimezone){
                    topicElement.setAttribute("timestamp_timezone", timestampTimezone);
                }
                if(null != showHeadersInGrid){
                    topicElement.setAttribute("show_headers_in_grid", showHeadersInGrid.toString());
                }
                if(null != headerNameValueSeparator){
                    topicElement.setAttribute("header_name_value_separator", headerNameValueSeparator);
                }
                if(null != headerSeparator){
                    topicElement.setAttribute("header_separator", headerSeparator);
                }
                // The find and visualization groups write many attributes onto the same topic
                // element. They use the prefixes find_ and visualization_, which none of the
                // topic's own attributes use, so the names stay apart.
                if(null != findMessagesSettings){
                    this.findMessagesSettingsToXml(topicElement, findMessagesSettings);
                }
                if(null != visualizationSettings){
                    this.visualizationSettingsToXml(topicElement, visualizationSettings);
                }
                if(null != folderName){
                	topicElement.setAttribute("parent_folder", folderName);
                }
    			topicsElement.appendChild(topicElement);
    		}
            
    		child.appendChild(topicsElement);
    		main.appendChild(child);
    	}
        // The root is attached only after all connections are built. Until then the elements exist
        // but are not part of the document tree.
        xmlDoc.appendChild(main);
        
        // The transformer comes from the environment, and INDENT is set on it before every
        // transform. The bytes are turned into a String with the platform default charset.
        Transformer transformer = Environment.getTransformer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
        return stream.toString();
    }
    
    /**
     * Writes the find settings onto the topic element. findMessagesSettingsFromXml rebuilds this
     * group only when find_message_count is present, so the other attributes written here come
     * back only together with a non-null message count.
     */
    private void findMessagesSettingsToXml(Element topicElement, FindMessagesTopicSettings settings) {
        
        if(settings.getMessageCount() != null){
            XMLUtils.setLongAttribute(topicElement, "find_message_count", settings.getMessageCount());
        }
        if(settings.getMessagesFoundLimit() != null){
            XMLUtils.setLongAttribute(topicElement, "find_messages_found_limit", settings.getMessagesFoundLimit());
        }
        if(settings.getOffsetType() != null){
            topicElement.setAttribute("find_offset_type", settings.getOffsetType().name());
        }
        if(settings.getStartTimestamp() != null){
            topicElement.setAttribute("find_start_timestamp", settings.getStartTimestamp());
        }
        // Unlike the other find settings, the partition selection is written without a null check.
        topicElement.setAttribute("find_partitions", settings.getSelectedPartitionIdsString());
        
        // Key, value and header searches each follow the same five-part pattern: search type,
        // match type, JSONPath, term and case flag. They differ only in the attribute prefix, and
        // headers also carry a list of header names.
        if(settings.getKeySearchType() != null){
            topicElement.setAttribute("find_key_search_type", settings.getKeySearchType().name());
        }
        if(settings.getKeyMatchType() != null){
            topicElement.setAttribute("find_key_match_type", settings.getKeyMatchType().name());
        }
        if(settings.getKeyJsonPath() != null){
            topicElement.setAttribute("find_key_jsonpath", settings.getKeyJsonPath());
        }
        if(settings.getKeySearchTerm() != null){
            topicElement.setAttribute("find_key_search_term", settings.getKeySearchTerm());
        }
        if(settings.getKeySearchCaseSensitive() != null){
            XMLUtils.setBooleanAttribute(topicElement, "find_key_case_sensitive", settings.getKeySearchCaseSensitive());
        }

        if(settings.getValueSearchType() != null){
            topicElement.setAttribute("find_value_search_type", settings.getValueSearchType().name());
        }
        if(settings.getValueMatchType() != null){
            topicElement.setAttribute("find_value_match_type", settings.getValueMatchType().name());
        }
        if(settings.getValueJsonPath() != null){
            topicElement.setAttribute("find_value_jsonpath", settings.getValueJsonPath());
        }
        if(settings.getValueSearchTerm() != null){
            topicElement.setAttribute("find_value_search_term", settings.getValueSearchTerm());
        }
        if(settings.getValueSearchCaseSensitive() != null){
            XMLUtils.setBooleanAttribute(topicElement, "find_value_case_sensitive", settings.getValueSearchCaseSensitive());
        }
        
        if(settings.getHeaderNames() != null){
            topicElement.setAttribute("find_header_names", settings.getHeaderNames());
        }
        if(settings.getHeaderSearchType() != null){
            topicElement.setAttribute("find_header_search_type", settings.getHeaderSearchType().name());
        }
        if(settings.getHeaderMatchType() != null){
            topicElement.setAttribute("find_header_match_type", settings.getHeaderMatchType().name());
        }
        if(settings.getHeaderJsonPath() != null){
            topicElement.setAttribute("find_header_jsonpath", settings.getHeaderJsonPath());
        }
        if(settings.getHeaderSearchTerm() != null){
            topicElement.setAttribute("find_header_search_term", settings.getHeaderSearchTerm());
        }
        if(settings.getHeaderSearchCaseSensitive() != null){
            XMLUtils.setBooleanAttribute(topicElement, "find_header_case_sensitive", settings.getHeaderSearchCaseSensitive());
        }
        
        
    }

    /**
     * The source is written for every binding. Subject and version are added only for a binding
     * that reports isLocal, so any other binding leaves those two attributes out.
     */
    private void schemaBindingToXml(Element topicElement, TopicSchemaBinding binding, String sourceTag, String localSubjectTag, String localVersionTag) {
        topicElement.setAttribute(sourceTag, binding.getSource());
        if(binding.isLocal()) {
            topicElement.setAttribute(localSubjectTag, binding.getLocalSubject());
            topicElement.setAttribute(localVersionTag, binding.getLocalVersion());
        }
    }
    
    /**
     * Writes one attribute per non-null visualization property. The reader checks
     * visualization_x_data_source as its marker, so without an x data source none of these
     * attributes are read back.
     */
    private void visualizationSettingsToXml(Element topicElement, TopicVisualizationSettings settings) {
        
        if(settings.getXDataSource() != null){
            topicElement.setAttribute("visualization_x_data_source", settings.getXDataSource());
        }
        if(settings.getXDataSourceFormat() != null){
            topicElement.setAttribute("visualization_x_data_source_format", settings.getXDataSourceFormat());
        }
        if(settings.getXField() != null){
            topicElement.setAttribute("visualization_x_field", settings.getXField());
        }
        if(settings.getXFieldDataType() != null){
            topicElement.setAttribute("visualization_x_field_data_type", settings.getXFieldDataType());
        }
        if(settings.getXFieldFormat() != null){
            topicElement.setAttribute("visualization_x_field_format", settings.getXFieldFormat());
        }
        if(settings.getXHeaderName() != null){
            topicElement.setAttribute("visualization_x_header_name", settings.getXHeaderName());
        }

        if(settings.getYDataSource() != null){
            topicElement.setAttribute("visualization_y_data_source", settings.getYDataSource());
        }
        if(settings.getYDataSourceFormat() != null){
            topicElement.setAttribute("visualization_y_data_source_format", settings.getYDataSourceFormat());
        }
        if(settings.getYField() != null){
            topicElement.setAttribute("visualization_y_field", settings.getYField());
        }
        if(settings.getYHeaderName() != null){
            topicElement.setAttribute("visualization_y_header_name", settings.getYHeaderName());
        }
        
        if(settings.getSeriesType() != null){
            topicElement.setAttribute("visualization_series_type", settings.getSeriesType());
        }
        if(settings.getSeriesDataSourceFormat() != null){
            topicElement.setAttribute("visualization_series_data_source_format", settings.getSeriesDataSourceFormat());
        }
        if(settings.getSeriesField() != null){
            topicElement.setAttribute("visualization_series_field", settings.getSeriesField());
        }
        if(settings.getSeriesHeaderName() != null){
            topicElement.setAttribute("visualization_series_header_name", settings.getSeriesHeaderName());
        }
        
        // Numeric values are written with toString and parsed back with Integer.parseInt, so the
        // text written here has to be a plain decimal int.
        if(settings.getSampleInterval() != null){
            topicElement.setAttribute("visualization_sample_interval", settings.getSampleInterval().toString());
        }
        if(settings.getAggregationMode() != null){
            topicElement.setAttribute("visualization_aggregation_mode", settings.getAggregationMode());
        }
        if(settings.getAggregationBucketSeconds() != null){
            topicElement.setAttribute("visualization_aggregation_bucket_seconds", settings.getAggregationBucketSeconds().toString());
        }
        if(settings.getShowVerticalLines() != null){
            XMLUtils.setBooleanAttribute(topicElement, "visualization_show_vertical_lines", settings.getShowVerticalLines());
        }
        if(settings.getShowHorizontalLines() != null){
            XMLUtils.setBooleanAttribute(topicElement, "visualization_show_horizontal_lines", settings.getShowHorizontalLines());
        }
        // The background color is stored as the decimal text of its value and restored with
        // Integer.parseInt.
        if(settings.getBackgroundColor() != null){
            topicElement.setAttribute("visualization_background_color", settings.getBackgroundColor().toString());
        }
        if(settings.getTimestampFormat() != null){
            topicElement.setAttribute("visualization_timestamp_format", settings.getTimestampFormat());
        }
        if(settings.getTodayTimestampFormat() != null){
            topicElement.setAttribute("visualization_today_timestamp_format", settings.getTodayTimestampFormat());
        }
        if(settings.getSeriesColors() != null){
            topicElement.setAttribute("visualization_series_colors", settings.getSeriesColors());
        }
        if(settings.getStopLoadingAfterErrors() != null){
            topicElement.setAttribute("visualization_stop_loading_after_errors", settings.getStopLoadingAfterErrors().toString());
        }
        if(settings.getShowErrorDialogAfterErrors() != null){
            topicElement.setAttribute("visualization_show_error_dialog_after_errors", settings.getShowErrorDialogAfterErrors().toString());
        }
        if(settings.getErrorDialogLimit() != null){
            topicElement.setAttribute("visualization_error_dialog_limit", settings.getErrorDialogLimit().toString());
        }

    }
    
    /**
     * The parse and the element count are both checked before the list is cleared. A document that
     * fails to parse, or that has zero or several root elements, leaves the current connections
     * untouched. After clearing, each child of the root is parsed and kept only when parsing
     * yields a connection. Unlike addConnection, this method saves nothing and fires no events.
     */
    public void fromXml(String xml) throws Exception {
        Document xmlDoc = XMLUtils.convertToDocument(xml);
        // getElementsByTagName searches the whole tree, so a nested element with the same name
        // also counts toward the limit of one.
        NodeList connectionsNodeList = xmlDoc.getElementsByTagName(tag);
        if(connectionsNodeList.getLength() > 1)
            throw new Exception(I18NHelper.getUIString("commonui_error_more_than_one_connection_object_found"));
        else if(connectionsNodeList.getLength() < 1)
            throw new Exception(I18NHelper.getUIString("commonui_error_no_connection_object_found"));
        
        this.connections.clear();
        Node connectionsNode = connectionsNodeList.item(0);
        NodeList children = connectionsNode.getChildNodes();
        int iCount = children.getLength();
        for(int iIndex = 0; iIndex < iCount; iIndex++){
	   Node child = children.item(iIndex);
	   // The children include every node the parser keeps, not only connection elements.
	   // createConnection returns null for any child whose parsing throws, so that child is
	   // skipped while the rest still load.
	   ServerConnection temp = this.createConnection(child);
	   if(null != temp)
	        this.connections.add(temp);
        }
    }
    
    /**
     * Wraps createConnectionInt so that an exception in one element does not abort the whole load.
     * The exception is printed to standard error and turned into null, which fromXml skips. A
     * subclass that overrides createConnectionInt still gets this behavior.
     */
    protected ServerConnection createConnection(Node temp) throws Exception {
        try {
            return this.createConnectionInt(temp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds one ServerConnection from an element in stages: read and decrypt the connection
     * attributes, apply defaults for missing ones, and upgrade a legacy registry endpoint into a
     * registry id. It then reads folders and per-topic settings into maps that are set on the
     * result at the end. The name attribute is required; without it a NullPointerException is
     * raised. Bad numbers and unknown enum names raise parse errors, and createConnection turns
     * all of these into a skipped element.
     */
    protected ServerConnection createConnectionInt(Node temp) throws Exception {
        NamedNodeMap attrs = temp.getAttributes();
        String name = attrs.getNamedItem("name").getNodeValue();
        // Host and port fall back to empty strings when absent. An empty port later becomes a null
        // Long.
        String host = XMLUtils.hasAttribute(temp,"host") ? attrs.getNamedItem("host").getNodeValue() : "";
        String port = XMLUtils.hasAttribute(temp,"port") ? attrs.getNamedItem("port").getNodeValue() : "";
        String trustStoreLocation = XMLUtils.getStringAttribute(temp, "truststore_location");
        String trustStorePassword = XMLUtils.getStringAttribute(temp, "truststore_password");
        String keyStoreLocation = XMLUtils.getStringAttribute(temp, "keystore_location");
        String keyStorePassword = XMLUtils.getStringAttribute(temp, "keystore_password");
        String keyStorePrivatekey = XMLUtils.getStringAttribute(temp, "keystore_privatekey");
        String bootstrapServers = XMLUtils.getStringAttribute(temp, "bootstrap_servers");
        String saslMechanism = XMLUtils.getStringAttribute(temp, "sasl_mechanism");
        String saslCallback = XMLUtils.getStringAttribute(temp, "sasl_callback");
        String saslEndpointToken = XMLUtils.getStringAttribute(temp, "sasl_endpoint_token");
        String jaasConfig = XMLUtils.getStringAttribute(temp, "jaas_config");
        // wasVersion4 records whether the element names a registry id at all. That decides below
        // whether the legacy schema_registry_endpoint attribute is upgraded.
        boolean wasVersion4 = XMLUtils.hasAttribute(temp, "schema_registry_id");
        Long schemaRegistryId = XMLUtils.hasAttribute(temp, "schema_registry_id") ? XMLUtils.getLongAttribute(temp, "schema_registry_id") : Constants.ID_UNDEF;

        // Defaults for attributes that may be missing: plaintext security, chroot '/', no id, the
        // root server group, VERSION_1_0_0 and hostname validation on.
        BrokerSecurityType brokerSecurityType = BrokerSecurityType.PLAINTEXT;
        String chroot = "/";
        Long id = null;
        Long groupId = ServerGroupManager.ROOT_ID;
        ClusterVersion version = ClusterVersion.VERSION_1_0_0;
        Boolean validateSslEndpointHostname = true;
        String registryEndpoint = null;
        String registryBasicAuth = null;
        // These legacy registry SSL values are read only to fill a new registry during the upgrade
        // below. They are never set on the connection itself.
        String registrySSLTruststoreLocation = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_truststore_location");
        String registrySSLTruststorePassword = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_truststore_password");
        String registrySSLKeystoreLocation = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_keystore_location");
        String registrySSLKeystorePassword = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_keystore_password");
        String registrySSLKeystorePrivateKey = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_keystore_private_key");
        
        
        if (XMLUtils.hasAttribute(temp, "validate_ssl_endpoint_hostname")) {
            validateSslEndpointHostname = XMLUtils.getBooleanAttribute(temp, "validate_ssl_endpoint_hostname");
        }
        if (XMLUtils.hasAttribute(temp, "schema_registry_endpoint")) {
            registryEndpoint = XMLUtils.getStringAttribute(temp,"schema_registry_endpoint");
        }
        if (XMLUtils.hasAttribute(temp, "schema_registry_basic_auth")) {
            registryBasicAuth = XMLUtils.getStringAttribute(temp,"schema_registry_basic_auth");
        }
        // Each stored secret is decrypted only when it is non-blank, mirroring the check toXml
        // applies before encrypting. A blank value is passed on as read.
        if (!StringUtils.allWhitespace(trustStorePassword)) {
            trustStorePassword = CryptoUtil.decrypt(trustStorePassword);
        }
        if (!StringUtils.allWhitespace(keyStorePassword)) {
            keyStorePassword = CryptoUtil.decrypt(keyStorePassword);
        }
        if (!StringUtils.allWhitespace(keyStorePrivatekey)) {
            keyStorePrivatekey = CryptoUtil.decrypt(keyStorePrivatekey);
        }
        if (!StringUtils.allWhitespace(registrySSLTruststorePassword)) {
            registrySSLTruststorePassword = CryptoUtil.decrypt(registrySSLTruststorePassword);
        }
        if (!StringUtils.allWhitespace(registrySSLKeystorePassword)) {
            registrySSLKeystorePassword = CryptoUtil.decrypt(registrySSLKeystorePassword);
        }
        if (!StringUtils.allWhitespace(registrySSLKeystorePrivateKey)) {
            registrySSLKeystorePrivateKey = CryptoUtil.decrypt(registrySSLKeystorePrivateKey);
        }
        // valueOf throws for a name that is not a BrokerSecurityType constant, and
        // createConnection then drops the whole connection.
        if (XMLUtils.hasAttribute(temp, "broker_security_type")) {
            brokerSecurityType = BrokerSecurityType.valueOf(XMLUtils.getStringAttribute(temp, "broker_security_type"));
        }
        if (attrs.getNamedItem("chroot") != null) {
            chroot = attrs.getNamedItem("chroot").getNodeValue();
        }
        // Group and id are parsed with new Long, so non-numeric text throws and the connection is
        // dropped.
        if (attrs.getNamedItem("group") != null) {
            groupId = new Long(attrs.getNamedItem("group").getNodeValue());
        }
        if (attrs.getNamedItem("id") != null) {
            id = new Long(attrs.getNamedItem("id").getNodeValue());
        }
        // An explicit version wins. Without one, a non-plaintext connection is taken as LATEST,
        // while a plaintext one keeps VERSION_1_0_0. For example, an element whose only relevant
        // attribute is a non-PLAINTEXT broker_security_type loads as LATEST.
        if (XMLUtils.hasAttribute(temp, "version")) {
            version = ClusterVersion.valueOf(XMLUtils.getStringAttribute(temp, "version"));
        } else if(BrokerSecurityType.PLAINTEXT != brokerSecurityType) {
        	version = ClusterVersion.LATEST;
        }
        
        // A blank port is passed as null and any other port is parsed as a long, so '9092' becomes
        // 9092 and ' ' becomes null. The remaining values go in as read or decrypted.
        ServerConnection ret = new ServerConnection(version, id, groupId, name, host, 
                (StringUtils.allWhitespace(port) ? null : Long.parseLong(port)), chroot, 
                brokerSecurityType, trustStoreLocation, trustStorePassword,
                keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapServers, 
                validateSslEndpointHostname, saslMechanism, saslCallback, saslEndpointToken, jaasConfig);
        
        // Runs only for an element that has no schema_registry_id but still carries a non-blank
        // schema_registry_endpoint. A registry found by that endpoint is reused; otherwise a new
        // one is named, filled from the legacy attributes and added to the registry settings.
        // Either way its id replaces ID_UNDEF. This must happen before the topics are read,
        // because their default schema bindings depend on the registry id.
        if(!wasVersion4 && !StringUtils.allWhitespace(registryEndpoint)) {
            LOG.info("Upgrading schema registry settings from an older version for " + registryEndpoint);
            SchemaRegistrySettings registrySettings = Environment.getEnv().getRegistrySettings();
            SchemaRegistry registry = registrySettings.findRegistryByEndpoint(registryEndpoint);
            if(null == registry) {
                LOG.info("Creating a new schema registry for endpoint {}", registryEndpoint);

                registry = new SchemaRegistry();
                registry.setName(registrySettings.generateRegistryName());
                registry.setEndpoint(registryEndpoint);
                registry.setFromBasicAuth(registryBasicAuth);
                registry.setKeystoreLocation(registrySSLKeystoreLocation);
                registry.setKeystorePassword(registrySSLKeystorePassword);
                registry.setTruststoreLocation(registrySSLTruststoreLocation);
                registry.setTruststorePassword(registrySSLTruststorePassword);
                registry.setKeystorePrivateKey(registrySSLKeystorePrivateKey);

                registrySettings.addRegistry(registry);
                LOG.info("Created a new schema registry {}", registry.getName());
            }
            schemaRegistryId = registry.getId();
        }
        // When the element has neither a registry id nor a legacy endpoint, Constants.ID_UNDEF is
        // stored here.
        ret.setSchemaRegistryId(schemaRegistryId);
        
        NodeList children = temp.getChildNodes();
        // One map per per-topic setting, keyed by topic name. Each map gets an entry only for
        // topics that define that setting, and all of them are passed to the connection at the
        // end, even when empty.
        Map<String, MessageDecoder> keyDecoders = new HashMap<String, MessageDecoder>();
        Map<String, MessageDecoder> messageDecoders = new HashMap<String, MessageDecoder>();
        Map<String, AddMessageType> addMessageKeyTypes = new HashMap<String, AddMessageType>();
        Map<String, AddMessageType> addMessageValueTypes = new HashMap<String, AddMessageType>();
        Map<String, TopicSchemaBinding> keySchemaBindings = new HashMap<String, TopicSchemaBinding>();
        Map<String, TopicSchemaBinding> valueSchemaBindings = new HashMap<String, TopicSchemaBinding>();
        Map<String, StringType> stringTypes = new HashMap<String, StringType>();
        Map<String, StringType> headerTypes = new HashMap<String, StringType>();
        Map<String, OffsetRequestType> offsetRequestTypes = new HashMap<String, OffsetRequestType>();
        Map<String, Long> offsetStartOffsets = new HashMap<String, Long>();
        Map<String, String> offsetStartTimestamps = new HashMap<String, String>();
        Map<String, Boolean> htmlEscapeJson = new HashMap<String, Boolean>();
        Map<String, String> hexGridCases = new HashMap<String, String>();
        Map<String, Boolean> hexGridShowSpaces = new HashMap<String, Boolean>();
        Map<String, String> hexDetailsCases = new HashMap<String, String>();
        Map<String, Boolean> hexDetailsShowSpaces = new HashMap<String, Boolean>();
        Map<String, Boolean> showTimestampMillis = new HashMap<String, Boolean>();
        Map<String, String> timestampTimezones = new HashMap<String, String>();
        Map<String, Boolean> showHeadersInGrid = new HashMap<String, Boolean>();
        Map<String, String> headerNameValueSeparators = new HashMap<String, String>();
        Map<String, String> headerSeparators = new HashMap<String, String>();
        Map<String, FindMessagesTopicSettings> findMessagesSettings = new HashMap<String, FindMessagesTopicSettings>();
        Map<String, TopicVisualizationSettings> visualizationSettings = new HashMap<String, TopicVisualizationSettings>();
        Map<String, String> parentFolders = new HashMap<String, String>();

        
        // Children are handled in document order. Only folders and topics are recognized, by name
        // and ignoring case; any other child, including text nodes, is ignored.
        if(null != children){
            for(int i = 0; i < children.getLength(); i++){
                Node child = children.item(i);
                if("folders".equalsIgnoreCase(child.getNodeName())) {
                    NodeList folders = child.getChildNodes();
                    List<TopicFolder> topicFolders = new ArrayList<>();
                    // Each child node of folders becomes a TopicFolder owned by the connection,
                    // named from its name attribute.
                    for(int j = 0; j < folders.getLength(); j++){		    	
                        Node folder = folders.item(j);
                        String folderName = XMLUtils.getStringAttribute(folder, "name");
                        topicFolders.add(new TopicFolder(folderName, ret));
                    }
                    /* Allow setting topic folders with empty values, too */
                    ret.setFolders(topicFolders);
                }
                else if("topics".equalsIgnoreCase(child.getNodeName())){
                    // A later topic element with the same name overwrites the earlier one's
                    // entries in every map it sets. Settings that only the earlier element had
                    // remain.
                    NodeList topics = child.getChildNodes();
                    for(int j = 0; j < topics.getLength(); j++){
                        Node topic = topics.item(j);
                        String topicName = XMLUtils.getStringAttribute(topic, "name");
                        String keyDecoder = XMLUtils.getStringAttribute(topic, "key_decoder");
                        String messageDecoder = XMLUtils.getStringAttribute(topic, "message_decoder");
                        String addMessageKeyTypeStr = XMLUtils.getStringAttribute(topic, "add_message_key_type");
                        String addMessageValueTypeStr = XMLUtils.getStringAttribute(topic, "add_message_value_type");
                        // A null binding here means the source attribute was absent. Defaults are
                        // filled in below.
                        TopicSchemaBinding keySchemaBinding = schemaBindingFromXml(topic, "key_schema_source", "key_local_schema_subject", "key_local_schema_version");
                        TopicSchemaBinding valueSchemaBinding = schemaBindingFromXml(topic, "value_schema_source", "value_local_schema_subject", "value_local_schema_version");
                        String stringTypeStr = XMLUtils.getStringAttribute(topic, "string_type");
                        String headerTypeStr = XMLUtils.getStringAttribute(topic, "header_type");
                        String offsetRequestTypeStr = XMLUtils.getStringAttribute(topic, "offset_request_type");
                        String htmlEscapeJsonStr = XMLUtils.getStringAttribute(topic, "html_escape_json");
                        String hexGridCase = XMLUtils.getStringAttribute(topic, "hex_grid_case");
                        String hexGridShowSpacesStr = XMLUtils.getStringAttribute(topic, "hex_grid_show_spaces");
                        String hexDetailsCase = XMLUtils.getStringAttribute(topic, "hex_details_case");
                        String hexDetailsShowSpacesStr = XMLUtils.getStringAttribute(topic, "hex_details_show_spaces");
                        String showTimestampMillisStr = XMLUtils.getStringAttribute(topic, "show_timestamp_millis");
                        String timestampTimezone = XMLUtils.getStringAttribute(topic, "timestamp_timezone");
                        String showHeadersInGridStr = XMLUtils.getStringAttribute(topic, "show_headers_in_grid");
                        String headerNameValueSeparator = XMLUtils.getStringAttribute(topic, "header_name_value_separator");
                        String headerSeparator = XMLUtils.getStringAttribute(topic, "header_separator");
                        Long offsetStartOffset = XMLUtils.hasAttribute(topic, "offset_start_offset") ? XMLUtils.getLongAttribute(topic, "offset_start_offset") : null;
                        String offsetStartTimestamp = XMLUtils.getStringAttribute(topic, "offset_start_timestamp");
                        String parentName = XMLUtils.getStringAttribute(topic, "parent_folder");

                        // Each helper returns null unless its marker attribute is present, so a
                        // topic without saved find or visualization settings gets no entry.
                        FindMessagesTopicSettings topicFindMessagesSettings = this.findMessagesSettingsFromXml(topic);
                        TopicVisualizationSettings topicVisualizationSettings = this.visualizationSettingsFromXml(topic);
                        
                        // Blank enum attributes are skipped. A non-blank value that is not a
                        // constant name makes valueOf throw, and the whole connection is dropped.
                        if (!StringUtils.allWhitespace(stringTypeStr)) {
                            StringType stringType = StringType.valueOf(stringTypeStr);
                            if (null != stringType) {
                                stringTypes.put(topicName, stringType);
                            }
                        }
                        if (!StringUtils.allWhitespace(headerTypeStr)) {
                            StringType stringType = StringType.valueOf(headerTypeStr);
                            if (null != stringType) {
                                headerTypes.put(topicName, stringType);
                            }
                        }
                        if(!StringUtils.allWhitespace(offsetRequestTypeStr)){
                            OffsetRequestType type = OffsetRequestType.valueOf(offsetRequestTypeStr);
                            if(null != type)
                                offsetRequestTypes.put(topicName, type);
                        }
                        if(!StringUtils.allWhitespace(addMessageKeyTypeStr)){
                            AddMessageType type = AddMessageType.valueOf(addMessageKeyTypeStr);
                            if(null != type)
                                addMessageKeyTypes.put(topicName, type);
                        }
                        if(!StringUtils.allWhitespace(addMessageValueTypeStr)){
                            AddMessageType type = AddMessageType.valueOf(addMessageValueTypeStr);
                            if(null != type)
                                addMessageValueTypes.put(topicName, type);
                        }
                        // A topic without a saved binding gets a registry binding only when its
                        // decoder key names a schema decoder and the connection has a registry.
                        // For example, message_decoder 'avro' on a connection with a registry id
                        // yields SCHEMA_REGISTRY with subject '' and version 'latest'. The same
                        // 'avro' on a connection holding ID_UNDEF yields no binding.
                        if(keySchemaBinding == null) {
                            keySchemaBinding = defaultSchemaRegistryBinding(keyDecoder, schemaRegistryId);
                        }
                        if(valueSchemaBinding == null) {
                            valueSchemaBinding = defaultSchemaRegistryBinding(messageDecoder, schemaRegistryId);
                        }
                        if(null != keySchemaBinding){
                            keySchemaBindings.put(topicName, keySchemaBinding);
                        }
                        if(null != valueSchemaBinding){
                            valueSchemaBindings.put(topicName, valueSchemaBinding);
                        }
                        if(null != offsetStartOffset){
                            offsetStartOffsets.put(topicName, offsetStartOffset);
                        }
                        // Non-blank text settings are stored as read. Blank ones leave the topic
                        // without an entry.
                        if(!StringUtils.allWhitespace(offsetStartTimestamp)){
                            offsetStartTimestamps.put(topicName, offsetStartTimestamp);
                        }
                        if(!StringUtils.allWhitespace(htmlEscapeJsonStr)){
                            htmlEscapeJson.put(topicName, Boolean.valueOf(htmlEscapeJsonStr));
                        }
                        if(!StringUtils.allWhitespace(hexGridCase)){
                            hexGridCases.put(topicName, hexGridCase);
                        }
                        if(!StringUtils.allWhitespace(hexGridShowSpacesStr)){
                            hexGridShowSpaces.put(topicName, Boolean.valueOf(hexGridShowSpacesStr));
                        }
                        if(!StringUtils.allWhitespace(hexDetailsCase)){
                            hexDetailsCases.put(topicName, hexDetailsCase);
                        }
                        if(!StringUtils.allWhitespace(hexDetailsShowSpacesStr)){
                            hexDetailsShowSpaces.put(topicName, Boolean.valueOf(hexDetailsShowSpacesStr));
                        }
                        if(!StringUtils.allWhitespace(showTimestampMillisStr)){
                            showTimestampMillis.put(topicName, Boolean.valueOf(showTimestampMillisStr));
                        }
                        if(!StringUtils.allWhitespace(timestampTimezone)){
                            timestampTimezones.put(topicName, timestampTimezone);
                        }
                        if(!StringUtils.allWhitespace(showHeadersInGridStr)){
                            showHeadersInGrid.put(topicName, Boolean.valueOf(showHeadersInGridStr));
                        }
                        if(!StringUtils.allWhitespace(headerNameValueSeparator)){
                            headerNameValueSeparators.put(topicName, headerNameValueSeparator);
                        }
                        if(!StringUtils.allWhitespace(headerSeparator)){
                            headerSeparators.put(topicName, headerSeparator);
                        }
                        // A parent folder is recorded only if a folder with that name was already
                        // read from the folders element. The topic is then also added to that
                        // folder's children, so the map and the folder agree.
                        if(!StringUtils.allWhitespace(parentName)){
                            TopicFolder f = ret.findTopicFolder(parentName);
                            if (null != f) {
                            	parentFolders.put(topicName, parentName);
                            	f.addChildTopic(topicName);
                            }
                        }

                        // Decoder keys are resolved through the environment; env and this.env are
                        // the same field. An unknown non-blank key logs a warning and leaves the
                        // topic without an entry, while a blank key is ignored without a warning.
                        MessageDecoder foundKeyDecoder = this.env.findKeyDecoder(keyDecoder);
                        MessageDecoder foundMessageDecoder = env.findDecoder(messageDecoder);
                        if(null != foundKeyDecoder)
                            keyDecoders.put(topicName, foundKeyDecoder);
                        else if (!StringUtils.allWhitespace(keyDecoder)) {
                            LOG.warn("Configured key decoder '{}' for topic '{}' on connection '{}' is unavailable; default key decoder will be used", keyDecoder, topicName, ret.getName());
                        }
                        if(null != foundMessageDecoder)
                            messageDecoders.put(topicName, foundMessageDecoder);
                        else if (!StringUtils.allWhitespace(messageDecoder)) {
                            LOG.warn("Configured value decoder '{}' for topic '{}' on connection '{}' is unavailable; default value decoder will be used", messageDecoder, topicName, ret.getName());
                        }
                        if(null != topicFindMessagesSettings) {
                            findMessagesSettings.put(topicName, topicFindMessagesSettings);
                        }
                        if(null != topicVisualizationSettings) {
                            visualizationSettings.put(topicName, topicVisualizationSettings);
                        }
                    }
                }
            }
        }
        
        // Every map is handed to the connection, including empty maps for settings that no topic
        // defined.
        ret.setKeyDecoders(keyDecoders);
        ret.setMessageDecoders(messageDecoders);
        ret.setAddMessageKeyTypes(addMessageKeyTypes);
        ret.setAddMessageValueTypes(addMessageValueTypes);
        ret.setKeySchemaBindings(keySchemaBindings);
        ret.setValueSchemaBindings(valueSchemaBindings);
        ret.setStringTypes(stringTypes);
        ret.setHeaderTypes(headerTypes);
        ret.setOffsetRequestTypes(offsetRequestTypes);
        ret.setOffsetStartOffsets(offsetStartOffsets);
        ret.setOffsetStartTimestamps(offsetStartTimestamps);
        ret.setHtmlEscapeJson(htmlEscapeJson);
        ret.setHexGridCases(hexGridCases);
        ret.setHexGridShowSpaces(hexGridShowSpaces);
        ret.setHexDetailsCases(hexDetailsCases);
        ret.setHexDetailsShowSpaces(hexDetailsShowSpaces);
        ret.setShowTimestampMillis(showTimestampMillis);
        ret.setTimestampTimezones(timestampTimezones);
        ret.setShowHeadersInGrid(showHeadersInGrid);
        ret.setHeaderNameValueSeparators(headerNameValueSeparators);
        ret.setHeaderSeparators(headerSeparators);
        ret.setFindMessagesSettings(findMessagesSettings);
        ret.setVisualizationSettings(visualizationSettings);
        ret.setParentFolders(parentFolders);

        return ret;
    }
    
    /**
     * Reads the find group back, with find_message_count as the required marker. Each other
     * attribute is applied only when present, and the object otherwise keeps whatever its
     * constructor set.
     */
    private FindMessagesTopicSettings findMessagesSettingsFromXml(Node topic) {
        
        if(!XMLUtils.hasAttribute(topic, "find_message_count")) {
            return null;
        }
        
        FindMessagesTopicSettings ret = new FindMessagesTopicSettings();
        ret.setMessageCount(XMLUtils.getLongAttribute(topic, "find_message_count"));
        if(XMLUtils.hasAttribute(topic, "find_messages_found_limit")) {
            ret.setMessagesFoundLimit(XMLUtils.getLongAttribute(topic, "find_messages_found_limit"));
        }
        if(XMLUtils.hasAttribute(topic, "find_offset_type")) {
            // Enum values go through valueOf, so an unknown name throws and createConnection drops
            // the connection.
            ret.setOffsetType(ExportOffsetType.valueOf(XMLUtils.getStringAttribute(topic, "find_offset_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_start_timestamp")) {
            ret.setStartTimestamp(XMLUtils.getStringAttribute(topic, "find_start_timestamp"));
        }
        if(XMLUtils.hasAttribute(topic, "find_partitions")) {
            ret.setSelectedPartitionIdsString(XMLUtils.getStringAttribute(topic, "find_partitions"));
        }

        if(XMLUtils.hasAttribute(topic, "find_key_search_type")) {
            ret.setKeySearchType(FindSearchType.valueOf(XMLUtils.getStringAttribute(topic, "find_key_search_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_key_match_type")) {
            ret.setKeyMatchType(FindMatchType.valueOf(XMLUtils.getStringAttribute(topic, "find_key_match_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_key_jsonpath")) {
            ret.setKeyJsonPath(XMLUtils.getStringAttribute(topic, "find_key_jsonpath"));
        }
        if(XMLUtils.hasAttribute(topic, "find_key_search_term")) {
            ret.setKeySearchTerm(XMLUtils.getStringAttribute(topic, "find_key_search_term"));
        }
        if(XMLUtils.hasAttribute(topic, "find_key_case_sensitive")) {
            ret.setKeySearchCaseSensitive(XMLUtils.getBooleanAttribute(topic, "find_key_case_sensitive"));
        }

        if(XMLUtils.hasAttribute(topic, "find_value_search_type")) {
            ret.setValueSearchType(FindSearchType.valueOf(XMLUtils.getStringAttribute(topic, "find_value_search_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_value_match_type")) {
            ret.setValueMatchType(FindMatchType.valueOf(XMLUtils.getStringAttribute(topic, "find_value_match_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_value_jsonpath")) {
            ret.setValueJsonPath(XMLUtils.getStringAttribute(topic, "find_value_jsonpath"));
        }
        if(XMLUtils.hasAttribute(topic, "find_value_search_term")) {
            ret.setValueSearchTerm(XMLUtils.getStringAttribute(topic, "find_value_search_term"));
        }
        if(XMLUtils.hasAttribute(topic, "find_value_case_sensitive")) {
            ret.setValueSearchCaseSensitive(XMLUtils.getBooleanAttribute(topic, "find_value_case_sensitive"));
        }

        if(XMLUtils.hasAttribute(topic, "find_header_names")) {
            ret.setHeaderNames(XMLUtils.getStringAttribute(topic, "find_header_names"));
        }
        if(XMLUtils.hasAttribute(topic, "find_header_search_type")) {
            ret.setHeaderSearchType(FindSearchType.valueOf(XMLUtils.getStringAttribute(topic, "find_header_search_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_header_match_type")) {
            ret.setHeaderMatchType(FindMatchType.valueOf(XMLUtils.getStringAttribute(topic, "find_header_match_type")));
        }
        if(XMLUtils.hasAttribute(topic, "find_header_jsonpath")) {
            ret.setHeaderJsonPath(XMLUtils.getStringAttribute(topic, "find_header_jsonpath"));
        }
        if(XMLUtils.hasAttribute(topic, "find_header_search_term")) {
            ret.setHeaderSearchTerm(XMLUtils.getStringAttribute(topic, "find_header_search_term"));
        }
        if(XMLUtils.hasAttribute(topic, "find_header_case_sensitive")) {
            ret.setHeaderSearchCaseSensitive(XMLUtils.getBooleanAttribute(topic, "find_header_case_sensitive"));
        }
        
        return ret;
    }

    /**
     * Returns null when the source attribute is missing, which lets the caller fall back to
     * defaultSchemaRegistryBinding. Otherwise subject and version are read whether or not the
     * binding is local.
     */
    private TopicSchemaBinding schemaBindingFromXml(Node topic, String sourceTag, String localSubjectTag, String localVersionTag) {
        if( !XMLUtils.hasAttribute(topic, sourceTag)) {
            return null;
        }

        return new TopicSchemaBinding(XMLUtils.getStringAttribute(topic, sourceTag), XMLUtils.getStringAttribute(topic, localSubjectTag), XMLUtils.getStringAttribute(topic, localVersionTag));
    }

    /**
     * Gives a binding only for a schema decoder on a connection with a registry. Every other case
     * returns null and leaves the topic without a binding.
     */
    private TopicSchemaBinding defaultSchemaRegistryBinding(String decoderKey, Long schemaRegistryId) {
        if(isSchemaDecoder(decoderKey) && hasConfiguredSchemaRegistry(schemaRegistryId)) {
            return new TopicSchemaBinding("SCHEMA_REGISTRY", "", "latest");
        }
        return null;
    }

    /**
     * An exact, case-sensitive match on three decoder keys. A null key returns false, because
     * equals called on a literal handles null.
     */
    private boolean isSchemaDecoder(String decoderKey) {
        return "avro".equals(decoderKey) || "protobuf".equals(decoderKey) || "json_schema".equals(decoderKey);
    }

    /**
     * A registry counts as configured when the id is non-null and differs from Constants.ID_UNDEF,
     * the value toXml writes for connections without a registry.
     */
    private boolean hasConfiguredSchemaRegistry(Long schemaRegistryId) {
        return schemaRegistryId != null && !Constants.ID_UNDEF.equals(schemaRegistryId);
    }
    
    /**
     * Returns null unless visualization_x_data_source is present. The x, y and series strings are
     * then set without a presence check. The numeric, boolean and remaining string settings are
     * applied only when their attribute exists.
     */
    private TopicVisualizationSettings visualizationSettingsFromXml(Node topic) {
        
        if(!XMLUtils.hasAttribute(topic, "visualization_x_data_source")) {
            return null;
        }
        
        TopicVisualizationSettings ret = new TopicVisualizationSettings();
        ret.setXDataSource(XMLUtils.getStringAttribute(topic, "visualization_x_data_source"));
        ret.setXDataSourceFormat(XMLUtils.getStringAttribute(topic, "visualization_x_data_source_format"));
        ret.setXField(XMLUtils.getStringAttribute(topic, "visualization_x_field"));
        ret.setXFieldDataType(XMLUtils.getStringAttribute(topic, "visualization_x_field_data_type"));
        ret.setXFieldFormat(XMLUtils.getStringAttribute(topic, "visualization_x_field_format"));
        ret.setXHeaderName(XMLUtils.getStringAttribute(topic, "visualization_x_header_name"));

        ret.setYDataSource(XMLUtils.getStringAttribute(topic, "visualization_y_data_source"));
        ret.setYDataSourceFormat(XMLUtils.getStringAttribute(topic, "visualization_y_data_source_format"));
        ret.setYField(XMLUtils.getStringAttribute(topic, "visualization_y_field"));
        ret.setYHeaderName(XMLUtils.getStringAttribute(topic, "visualization_y_header_name"));
        
        ret.setSeriesType(XMLUtils.getStringAttribute(topic, "visualization_series_type"));
        ret.setSeriesDataSourceFormat(XMLUtils.getStringAttribute(topic, "visualization_series_data_source_format"));
        ret.setSeriesField(XMLUtils.getStringAttribute(topic, "visualization_series_field"));
        ret.setSeriesHeaderName(XMLUtils.getStringAttribute(topic, "visualization_series_header_name"));
        
        if(XMLUtils.hasAttribute(topic, "visualization_sample_interval")) {
            // Integer.parseInt throws on non-numeric text, and createConnection then drops the
            // connection.
            ret.setSampleInterval(Integer.parseInt(XMLUtils.getStringAttribute(topic, "visualization_sample_interval")));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_aggregation_mode")) {
            ret.setAggregationMode(XMLUtils.getStringAttribute(topic, "visualization_aggregation_mode"));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_aggregation_bucket_seconds")) {
            ret.setAggregationBucketSeconds(Integer.parseInt(XMLUtils.getStringAttribute(topic, "visualization_aggregation_bucket_seconds")));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_show_vertical_lines")) {
            ret.setShowVerticalLines(XMLUtils.getBooleanAttribute(topic, "visualization_show_vertical_lines"));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_show_horizontal_lines")) {
            ret.setShowHorizontalLines(XMLUtils.getBooleanAttribute(topic, "visualization_show_horizontal_lines"));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_background_color")) {
            ret.setBackgroundColor(Integer.parseInt(XMLUtils.getStringAttribute(topic, "visualization_background_color")));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_timestamp_format")) {
            ret.setTimestampFormat(XMLUtils.getStringAttribute(topic, "visualization_timestamp_format"));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_today_timestamp_format")) {
            ret.setTodayTimestampFormat(XMLUtils.getStringAttribute(topic, "visualization_today_timestamp_format"));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_series_colors")) {
            ret.setSeriesColors(XMLUtils.getStringAttribute(topic, "visualization_series_colors"));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_stop_loading_after_errors")) {
            ret.setStopLoadingAfterErrors(Integer.parseInt(XMLUtils.getStringAttribute(topic, "visualization_stop_loading_after_errors")));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_show_error_dialog_after_errors")) {
            ret.setShowErrorDialogAfterErrors(Integer.parseInt(XMLUtils.getStringAttribute(topic, "visualization_show_error_dialog_after_errors")));
        }
        if(XMLUtils.hasAttribute(topic, "visualization_error_dialog_limit")) {
            ret.setErrorDialogLimit(Integer.parseInt(XMLUtils.getStringAttribute(topic, "visualization_error_dialog_limit")));
        }
        
        return ret;
    }
 
}
