/*
 * Converts server connections to and from the XML file used by export and import. toXml writes one
 * connection element per wrapper under a single connections root, adding registry attributes only
 * for flagged wrappers, and then appends the application's current server group tree under a
 * groups element. fromXml requires exactly one connections element. It turns each connection child
 * into a ServerConnectionExport through create, rebuilds groups through
 * ServerGroupManager.loadGroup, and returns both in a ServerExportComposite. create reads back the
 * same attribute keys that toXml writes, so any rename must be made on both sides.
 */
package com.talribex.ui.serverexport;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.common.XMLUtils;
import com.talribex.common.servergroup.ServerGroup;
import com.talribex.common.servergroup.ServerGroupManager;
import com.talribex.enums.BrokerSecurityType;
import com.talribex.enums.ClusterVersion;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerExporter
{

    /**
     * Root element name shared by fromXml and toXml, so both directions agree on it.
     */
    protected static String MAIN_TAG = "connections";
    protected static String GROUPS_TAG = "groups";


    public static ServerExportComposite fromXml(String xml) throws Exception
    {
        Document xmlDoc = XMLUtils.convertToDocument(xml);
        // getElementsByTagName searches the whole document, so a connections element nested
        // anywhere also counts toward the limit of one.
        NodeList driversList = xmlDoc.getElementsByTagName(MAIN_TAG);
        List<ServerConnectionExport> exports = new ArrayList<>();


        if (driversList.getLength() > 1)
        {
            throw new Exception(I18NHelper.getUIString("commonui_error_more_than_one_connection_object_found"));
        }
        if (driversList.getLength() < 1)
        {
            throw new Exception(I18NHelper.getUIString("commonui_error_no_connection_object_found"));
        }

        ServerGroup root = null;
        Map<Long, ServerGroup> map = new HashMap<>();
        Node driversNode = driversList.item(0);
        NodeList children = driversNode.getChildNodes();
        int count = children.getLength();
        // Only direct children are scanned. Whitespace text nodes between elements match neither
        // name and are skipped.
        for (int i = 0; i < count; i++)
        {
            Node child = children.item(i);
            // The connection element name is matched case-sensitively, while groups is matched
            // ignoring case.
            if ("connection".equals(child.getNodeName()))
            {
                ServerConnectionExport temp = create(child);
                if (null != temp)
                {
                    exports.add(temp);
                }
            }
            else if ("groups".equalsIgnoreCase(child.getNodeName()))
            {
                NodeList groupList = child.getChildNodes();
                int groupCount = groupList.getLength();
                // Every child of groups, whitespace text nodes included, is passed to loadGroup
                // with the same id map. root holds whatever the call for the last child returned.
                for (int j = 0; j < groupCount; j++)
                {
                    Node groupNode = groupList.item(j);
                    root = ServerGroupManager.loadGroup(groupNode, null, map);
                }
            }

        }
        // root stays null when the file has no groups element.
        return new ServerExportComposite(exports, root);
    }

    private static ServerConnectionExport create(Node temp) throws Exception
    {

        String name = XMLUtils.getStringAttribute(temp, "name");
        String host = XMLUtils.getStringAttribute(temp, "host");
        // A missing port becomes an empty string, which is the same value toXml writes for a blank
        // port.
        String port = (XMLUtils.hasAttribute(temp, "port")) ? XMLUtils.getStringAttribute(temp, "port"): "";
        String group = XMLUtils.getStringAttribute(temp, "group");
        Long groupId = XMLUtils.getLongAttribute(temp, "groupId");
        String chroot = XMLUtils.getStringAttribute(temp, "chroot");
        String trustStoreLocation = XMLUtils.getStringAttribute(temp, "truststore_location");
        String trustStorePassword = XMLUtils.getStringAttribute(temp, "truststore_password");
        String keyStoreLocation = XMLUtils.getStringAttribute(temp, "keystore_location");
        String keyStorePassword = XMLUtils.getStringAttribute(temp, "keystore_password");
        String keyStorePrivatekey = XMLUtils.getStringAttribute(temp, "keystore_privatekey");
        String bootstrapServers = XMLUtils.getStringAttribute(temp, "bootstrap_servers");
        String saslMechanism = XMLUtils.getStringAttribute(temp, "sasl_mechanism");
        String saslCallback = XMLUtils.getStringAttribute(temp, "sasl_callback");
        String saslEndpoint = XMLUtils.getStringAttribute(temp, "sasl_endpoint_token");
        String jaasConfig = XMLUtils.getStringAttribute(temp, "jaas_config");

        String schemaRegistry = XMLUtils.getStringAttribute(temp, "schema_registry_endpoint");
        String schemaRegistryBasicAuth = XMLUtils.getStringAttribute(temp, "schema_registry_basic_auth");
        String schemaRegistrySSLTruststoreLocation = XMLUtils.getStringAttribute(temp,"schema_registry_ssl_truststore_location");
        String schemaRegistrySSLTruststorePassword = XMLUtils.getStringAttribute(temp,"schema_registry_ssl_truststore_password");
        String schemaRegistrySSLKeystoreLocation = XMLUtils.getStringAttribute(temp,"schema_registry_ssl_keystore_location");
        String schemaRegistrySSLKeystorePassword = XMLUtils.getStringAttribute(temp,"schema_registry_ssl_keystore_password");
        String schemaRegistrySSLKeystorePrivateKey = XMLUtils.getStringAttribute(temp,"schema_registry_ssl_keystore_private_key");
        ClusterVersion clusterVersion = null;
        BrokerSecurityType brokerSecurityType = null;
        // Defaults to true, so connections in files without this attribute still validate
        // hostnames.
        boolean validateSslEndpointHostname = true;

        if (XMLUtils.hasAttribute(temp, "validate_ssl_endpoint_hostname"))
        {
            validateSslEndpointHostname = XMLUtils.getBooleanAttribute(temp, "validate_ssl_endpoint_hostname");
        }

        if (XMLUtils.hasAttribute(temp,  "version"))
        {
            // valueOf needs the exact constant name, which is what toXml writes with name(). An
            // unknown value throws IllegalArgumentException, and the exception leaves fromXml,
            // aborting the whole import.
            clusterVersion = ClusterVersion.valueOf(XMLUtils.getStringAttribute(temp,  "version"));
        }

        if (XMLUtils.hasAttribute(temp,  "broker_security_type"))
        {
            brokerSecurityType = BrokerSecurityType.valueOf(XMLUtils.getStringAttribute(temp,  "broker_security_type"));
        }
        return new ServerConnectionExport(name,
                                      group,
                                      groupId,
                                      host,
                                      port,
                                      chroot,
                                      trustStoreLocation,
                                      trustStorePassword,
                                      keyStoreLocation,
                                      keyStorePassword,
                                      keyStorePrivatekey,
                                      bootstrapServers,
                                      validateSslEndpointHostname,
                                      saslMechanism,
                                      saslCallback,
                                      saslEndpoint,
                                      jaasConfig,
                                      clusterVersion, brokerSecurityType, schemaRegistry, schemaRegistryBasicAuth,
                                      schemaRegistrySSLTruststoreLocation,
                                      schemaRegistrySSLTruststorePassword,
                                      schemaRegistrySSLKeystoreLocation,
                                      schemaRegistrySSLKeystorePassword,
                                      schemaRegistrySSLKeystorePrivateKey);
    }

    /**
     * Builds a DOM in memory and serializes it to a String. Connections appear in list order,
     * followed by the groups element.
     */
    public static String toXml(List<ServerConnectionExportWrapper> servers) throws Exception
    {
        Document xmlDoc = XMLUtils.createDocument();

        Element main = xmlDoc.createElement(MAIN_TAG);

        for (ServerConnectionExportWrapper temp : servers)
        {
            Element child = main.getOwnerDocument().createElement("connection");

            child.setAttribute("name", temp.getName());
            child.setAttribute("host", temp.getHost());
            // Ports that StringUtils.allWhitespace accepts are written as an empty string.
            child.setAttribute("port", (StringUtils.allWhitespace(temp.getPort())? "": temp.getPort()));
            child.setAttribute("group", temp.getGroup());
            // String concatenation turns a null group id into the text "null".
            child.setAttribute("groupId", "" + temp.getGroupId());
            child.setAttribute("chroot", temp.getChroot());
            child.setAttribute("truststore_location", temp.getTrustStoreLocation());
            child.setAttribute("truststore_password", temp.getTrustStorePassword());
            child.setAttribute("keystore_location", temp.getKeyStoreLocation());
            child.setAttribute("keystore_password", temp.getKeyStorePassword());
            child.setAttribute("keystore_privatekey", temp.getKeyStorePrivatekey());
            child.setAttribute("bootstrap_servers", temp.getBootstrapServers());
            child.setAttribute("sasl_mechanism", temp.getSaslMechanism());
            child.setAttribute("sasl_callback", temp.getSaslCallback());
            child.setAttribute("sasl_endpoint_token", temp.getSaslEndpoint());
            child.setAttribute("jaas_config", temp.getJaasConfig());
            // Concatenation writes the flag as "true" or "false", which create reads back with
            // getBooleanAttribute.
            child.setAttribute("validate_ssl_endpoint_hostname", "" + temp.getValidateSslEndpointHostname());

            // Registry attributes are written only for rows ticked in the registry column. Other
            // connections carry no registry endpoint or credentials in the file.
            if (temp.isRegistry())
            {
                child.setAttribute("schema_registry_endpoint", temp.getSchemaRegistry());
                child.setAttribute("schema_registry_basic_auth", temp.getSchemaRegistryBasicAuth());
                child.setAttribute("schema_registry_ssl_truststore_location", temp.getSchemaRegistrySSLTruststoreLocation());
                child.setAttribute("schema_registry_ssl_truststore_password", temp.getSchemaRegistrySSLTruststorePassword());
                child.setAttribute("schema_registry_ssl_keystore_location", temp.getSchemaRegistrySSLKeystoreLocation());
                child.setAttribute("schema_registry_ssl_keystore_password", temp.getSchemaRegistrySSLKeystorePassword());
                child.setAttribute("schema_registry_ssl_keystore_private_key", temp.getSchemaRegistrySSLKeystorePrivateKey());
            }

            // The optional enums are written only when set, matching create, which leaves them
            // null when the attribute is absent.
            if (null != temp.getVersion())
            {
                child.setAttribute("version", temp.getVersion().name());
            }

            if (null != temp.getBrokerSecurityType())
            {
                child.setAttribute("broker_security_type", temp.getBrokerSecurityType().name());
            }
            main.appendChild(child);
        }

        // The group tree comes from the running environment, not from the wrappers, so the whole
        // tree is exported even when only some connections are ticked.
        Element groups = xmlDoc.createElement(GROUPS_TAG);
        ServerGroupManager manager  = Environment.getEnv().getServerGroupManager();
        ServerGroup root = manager.getRoot();
        ServerGroupManager.saveGroup(root, groups, xmlDoc);
        main.appendChild(groups);
        // The root is attached after all its children have been added, giving the document its
        // single top-level element.
        xmlDoc.appendChild(main);

        Transformer transformer = Environment.getTransformer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));

        // ByteArrayOutputStream.toString() decodes the bytes with the platform default charset.
        return stream.toString();
    }

}
