package com.talribex.common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to store schema registry settings.
 */
public class SchemaRegistrySettings {

    // standard vars
    protected static String tag = "registries";
    protected List<SchemaRegistry> registries = new ArrayList<>();
    protected Environment env = Environment.getEnv();

    /**
     * Returns the list of schema registries.
     *
     * @return List<SchemaRegistry>
     */
    public List<SchemaRegistry> getSchemaRegistries() {
        // This returns the live list. addRegistry and removeRegistry save and fire events, but
        // direct edits to the list do neither.
        return this.registries;
    }

    /**
     * Searches for a schema registry instance based on the supplied name.
     * Case insensitive based search.
     *
     * @param name the name to search
     * @return matching schema registry or <code>null</code>
     */
    public SchemaRegistry findRegistryByName(String name) {
        List<SchemaRegistry> schemaRegistries = getSchemaRegistries();

        for (SchemaRegistry registry : schemaRegistries) {
            // A null name never matches. A stored registry with a null name throws
            // NullPointerException here.
            if (registry.getName().equalsIgnoreCase(name)) {
                return registry;
            }
        }

        return null;
    }

    /**
     * Searches for schema registry based on the endpoints.
     * @param endpoint the endpoint to search
     * @return schema registry or <code>null</code>
     */
    public SchemaRegistry findRegistryByEndpoint(String endpoint){
        for(SchemaRegistry registry : getSchemaRegistries()){
            if(StringUtils.safeEquals(endpoint,registry.getEndpoint(), false)){
                return registry;
            }
        }

        return null;    
    }

    public SchemaRegistry findRegistry(Long id) {
        for (SchemaRegistry registry : getSchemaRegistries()) {
            // A null id throws NullPointerException.
            if (id.equals(registry.getId())) {
                return registry;
            }
        }

        return null;
    }

    /**
     * Generates a new default registry name
     *
     * @return registry name
     */
    public String generateRegistryName() {
        // The first free name from "Schema Registry 1" to "Schema Registry 9999" is used. The
        // check ignores case, so "schema registry 1" also blocks 1. If all are taken, an empty
        // string is returned.
        String prefix = "Schema Registry ";
        String name;

        for (int i = 1; i < 10000; i++) {
            name = prefix + i;

            if (this.findRegistryByName(name) == null) {
                return name;
            }
        }

        return "";
    }

    /**
     * Adds the new registry. Throws error if already added.
     *
     * @param temp the registry to add
     * @exception the error associated with the failed operation
     */
    public void addRegistry(SchemaRegistry temp) throws Exception {
        // Names must be unique ignoring case. Settings are saved before the event fires. If saving
        // throws, the registry stays in the list but no event is sent.
        if (findRegistryByName(temp.getName()) != null) {
            throw new Exception(I18NHelper.getUIString("schemaregistrysettings_registry_duplicate_name"));
        }

        registries.add(temp);
        Environment.getEnv().saveSchemaRegistrySettings();
        env.fireSchemaRegistryAdded(temp);
    }

    /**
     * Sorts all currently stored registries by name.
     * The list will be updated directly.
     */
    public void sortByName() {
        registries.sort(Comparator.comparing(a -> a.toString().toUpperCase()));
    }

    /**
     * Stores the details of the object into a XML document.
     *
     * @return the XML document
     * @exception Exception the error associated with the failed operation
     */
    public String toXml() throws Exception {
        Document xmlDoc = XMLUtils.createDocument();
        Element main = xmlDoc.createElement(tag);
        Element child;

        // Only the keystore password, truststore password and private key go through
        // CryptoUtil.encrypt. When blank, they are left out. createRegistryInt decrypts the same
        // three.
        for (SchemaRegistry temp : registries) {
            child = main.getOwnerDocument().createElement(SchemaRegistry.XML_TAG);
            child.setAttribute(SchemaRegistry.NAME_TAG, temp.getName());
            child.setAttribute(SchemaRegistry.ENDPOINT_TAG, temp.getEndpoint());
            child.setAttribute(SchemaRegistry.KEY_TAG, temp.getKey());
            child.setAttribute(SchemaRegistry.SECRET_TAG, temp.getSecret());
            child.setAttribute(SchemaRegistry.ID_TAG, Long.toString(temp.getId()));
            if (!StringUtils.allWhitespace(temp.getKeystorePassword())) {
                child.setAttribute(SchemaRegistry.KEYSTORE_PASSWORD, CryptoUtil.encrypt(temp.getKeystorePassword()));
            }
            child.setAttribute(SchemaRegistry.KEYSTORE_LOCATION, temp.getKeystoreLocation());
            if (!StringUtils.allWhitespace(temp.getTruststorePassword())) {
                child.setAttribute(SchemaRegistry.TRUSTSTORE_PASSWORD, CryptoUtil.encrypt(temp.getTruststorePassword()));
            }
            if (!StringUtils.allWhitespace(temp.getKeystorePrivateKey())) {
                child.setAttribute(SchemaRegistry.KEYSTORE_PRIVATE_KEY, CryptoUtil.encrypt(temp.getKeystorePrivateKey()));
            }
            child.setAttribute(SchemaRegistry.TRUSTSTORE_LOCATION, temp.getTruststoreLocation());
            main.appendChild(child);
        }

        xmlDoc.appendChild(main);

        Transformer transformer = Environment.getTransformer();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
        return stream.toString();
    }

    /**
     * Instantiates the settings based on an XML document.
     *
     * @param xml the xml document
     * @exception Exception the error associated with the failed operation
     */
    public void fromXml(String xml) throws Exception {
        Document xmlDoc = XMLUtils.convertToDocument(xml);

        NodeList connectionsNodeList = xmlDoc.getElementsByTagName(tag);
        // Exactly one "registries" element must exist. Both checks throw before the list is
        // cleared, so a rejected document leaves the current registries in place.
        if (connectionsNodeList.getLength() > 1) {
            throw new Exception(I18NHelper.getUIString("commonui_error_more_than_one_connection_object_found"));
        }

        if (connectionsNodeList.getLength() < 1) {
            throw new Exception(I18NHelper.getUIString("commonui_error_no_connection_object_found"));
        }

        registries.clear();

        Node connectionsNode = connectionsNodeList.item(0);

        NodeList children = connectionsNode.getChildNodes();
        int iCount = children.getLength();
        SchemaRegistry temp;

        // Every child node is passed on, not just "registry" elements. Any child for which
        // createRegistryInt throws is skipped. Loading neither saves nor fires events.
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            Node child = children.item(iIndex);
            temp = this.createRegistry(child);

            if (null != temp) {
                registries.add(temp);
            }
        }
    }

    /**
     * Removes the supplied schema registry.
     *
     * @param temp the registry to remove
     * @exception the error associated with the failed operation
     */
    public void removeRegistry(SchemaRegistry temp) throws Exception {
        // Removal matches by equals, so by id.
        registries.remove(temp);
        Environment.getEnv().saveSchemaRegistrySettings();
        env.fireSchemaRegistryRemoved(temp);
    }

    // non-public

    protected SchemaRegistry createRegistry(Node temp) throws Exception {
        try {
            return createRegistryInt(temp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    protected SchemaRegistry createRegistryInt(Node temp) throws Exception {

        // The clock-based id set here is replaced by the stored id below.
        SchemaRegistry ret = new SchemaRegistry();

        // ssl
        String registrySSLTruststoreLocation = XMLUtils.getStringAttribute(temp, SchemaRegistry.TRUSTSTORE_LOCATION);
        String registrySSLTruststorePassword = XMLUtils.getStringAttribute(temp, SchemaRegistry.TRUSTSTORE_PASSWORD);
        String registrySSLKeystoreLocation = XMLUtils.getStringAttribute(temp, SchemaRegistry.KEYSTORE_LOCATION);
        String registrySSLKeystorePassword = XMLUtils.getStringAttribute(temp, SchemaRegistry.KEYSTORE_PASSWORD);
        String registrySSLKeystorePrivateKey = XMLUtils.getStringAttribute(temp, SchemaRegistry.KEYSTORE_PRIVATE_KEY);

        // Only non-blank values are decrypted. Blank ones are kept as read.
        if (!StringUtils.allWhitespace(registrySSLTruststorePassword)) {
            registrySSLTruststorePassword = CryptoUtil.decrypt(registrySSLTruststorePassword);
        }

        if (!StringUtils.allWhitespace(registrySSLKeystorePassword)) {
            registrySSLKeystorePassword = CryptoUtil.decrypt(registrySSLKeystorePassword);
        }

        if (!StringUtils.allWhitespace(registrySSLKeystorePrivateKey)) {
            registrySSLKeystorePrivateKey = CryptoUtil.decrypt(registrySSLKeystorePrivateKey);
        }

        ret.setId(XMLUtils.getLongAttribute(temp, SchemaRegistry.ID_TAG));
        ret.setName(XMLUtils.getStringAttribute(temp, SchemaRegistry.NAME_TAG));
        ret.setKey(XMLUtils.getStringAttribute(temp, SchemaRegistry.KEY_TAG));
        ret.setSecret(XMLUtils.getStringAttribute(temp, SchemaRegistry.SECRET_TAG));
        ret.setEndpoint(XMLUtils.getStringAttribute(temp, SchemaRegistry.ENDPOINT_TAG));
        ret.setTruststoreLocation(registrySSLTruststoreLocation);
        ret.setTruststorePassword(registrySSLTruststorePassword);
        ret.setKeystoreLocation(registrySSLKeystoreLocation);
        ret.setKeystorePassword(registrySSLKeystorePassword);
        ret.setKeystorePrivateKey(registrySSLKeystorePrivateKey);

        return ret;
    }
}
