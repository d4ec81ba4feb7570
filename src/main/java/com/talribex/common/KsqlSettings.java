/*
 * Holds the configured list of ksqlDB server definitions and provides lookups by name, endpoint or
 * id. `addKsqlDB` and `removeKsqlDB` change the list, save it through `Environment`, and then
 * notify listeners. `toXml` and `fromXml` round-trip the list as attributes on one `ksqldb`
 * element per server under a single `ksqldbs` root. Loading goes through `createKsqlDB`, which
 * skips any entry that fails to convert rather than aborting the whole load.
 */
package com.talribex.common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KsqlSettings {
	
	private static final Logger LOG = LoggerFactory.getLogger(KsqlSettings.class);
	protected static String tag = "ksqldbs";
    protected List<KsqlDB> ksqlDBs = new ArrayList<KsqlDB>();
    protected Environment env;
    
    /**
     * Creates an empty object.
     */
    public KsqlSettings()
    {
        env = Environment.getEnv();
    }

    // ------------------------------------------------------------------------
    // Server management
    // ------------------------------------------------------------------------
    /**
     * Gets the servers.
     */
    public List<KsqlDB> getKsqlDBs()
    {
        return ksqlDBs;
    }
    
    
    /**
     * Finds the first server with the specified name.
     *
     */
    public KsqlDB findKsqlDBByName(String name)
    {
        for (KsqlDB ksqlDB : getKsqlDBs()) {
            // The match ignores case, so "KsqlDB 1" and "ksqldb 1" are treated as the same name.
            if (ksqlDB.getName().equalsIgnoreCase(name)) {
                return ksqlDB;
            }
        }
        return null;
    }
    
    /**
     * Finds the first server with the specified endpoint.
     * @param endpoint
     * @return
     */
    public KsqlDB findKsqlDBByEndpoint(String endpoint)
    {
        for (KsqlDB ksqlDB : getKsqlDBs()) {
            if (StringUtils.safeEquals(endpoint, ksqlDB.getEndpoint(), false)) {
                return ksqlDB;
            }
        }
        return null;
    }
    

    /**
     * Finds the server with the specified id.
     */
    public KsqlDB findKsqlDB(Long id)
    {
        for (KsqlDB ksqlDB : getKsqlDBs()) {
            // The `long` returned by `getId` is boxed, so `Long.equals` compares values, not
            // references.
            if (id.equals(ksqlDB.getId())) {
                return ksqlDB;
            }
        }
        return null;
    }

    /**
     * Generates a unique ksqlDB name in the form of "ksqlDB N".
     */
    public String generateKsqlDBName()
    {
    	String prefix = "ksqlDB ";
        // Tries "ksqlDB 1", "ksqlDB 2" and so on up to "ksqlDB 9999", returning the first one not
        // taken. Because the lookup ignores case, an existing "KSQLDB 1" also makes the method
        // skip to "ksqlDB 2".
        for (int i = 1; i < 10000; i++) {
        	String name = prefix + i;
            if (findKsqlDBByName(name) == null) {
                return name;
            }
        }

        // Hopefully will never reach here
        return "";
    }

    /**
     * Adds a new ksqldb definition to the actual settings
     * @param temp the new ksqlDB
     * @throws Exception if unique combination of name is not met
     */
    public void addKsqlDB(KsqlDB temp) throws Exception
    {
    	// Make sure the name is unique
    	if (findKsqlDBByName(temp.getName()) != null)
    	{
    		// Duplicate names are rejected using the same case-insensitive comparison as
    		// `findKsqlDBByName`.
    		throw new Exception(I18NHelper.getUIString("ksqldbsettings_ksqldb_duplicate_name"));
    	}

    	ksqlDBs.add(temp);
        // The settings are saved before the added event fires, so listeners already see the new
        // server in the stored settings.
        Environment.getEnv().saveKsqlDBSettings();
        env.fireKsqlDBAdded(temp);
    }
   

    // ------------------------------------------------------------------------
    // Sorting
    // ------------------------------------------------------------------------
    /**
     * Sorts by name
     */
    public void sortByName()
    {
        // `KsqlDB.toString` returns the name, and upper-casing it gives a case-insensitive order.
        ksqlDBs.sort(Comparator.comparing(a -> a.toString().toUpperCase()));
    }
    
    // ------------------------------------------------------------------------
    // Loading/saving
    // ------------------------------------------------------------------------
    /**
     * Converts this object to xml.
     */
    public String toXml() throws Exception
    {
        Document xmlDoc = XMLUtils.createDocument();

        Element main = xmlDoc.createElement(tag);

        for (KsqlDB temp : ksqlDBs) {
            // Every field, including key, secret, max rows and offset reset, is stored as an
            // attribute on this element.
            Element child = main.getOwnerDocument().createElement(KsqlDB.XML_TAG);
            child.setAttribute(KsqlDB.NAME_TAG, temp.getName());
            child.setAttribute(KsqlDB.ENDPOINT_TAG, temp.getEndpoint());
            child.setAttribute(KsqlDB.KEY_TAG, temp.getKey());
            child.setAttribute(KsqlDB.SECRET_TAG, temp.getSecret());
            child.setAttribute(KsqlDB.ID_TAG, Long.toString(temp.getId()));
            child.setAttribute(KsqlDB.MAX_ROWS_TAG, Integer.toString(temp.getMaxRows()));
            child.setAttribute(KsqlDB.AUTO_OFFSET_RESET_TAG, temp.getAutoOffsetReset());
            
            main.appendChild(child);
        }

        xmlDoc.appendChild(main);

        Transformer transformer = Environment.getTransformer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Turns on indentation so the output is written one element per line.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));

        return stream.toString();
    }

    /**
     * Initializes this object from an XML.
     * @param xml the xml
     */
    public void fromXml(String xml) throws Exception
    {
        Document xmlDoc = XMLUtils.convertToDocument(xml);
        NodeList nodeList = xmlDoc.getElementsByTagName(tag);

        // The root count is checked before `ksqlDBs.clear()`, so input that fails these checks
        // leaves the current server list unchanged.
        if (nodeList.getLength() > 1) {
            throw new Exception("More than one ksqlDB settings object found");
        }

        if (nodeList.getLength() < 1) {
            throw new Exception("No ksqlDB settings object found");
        }

        ksqlDBs.clear();

        Node node = nodeList.item(0);

        NodeList children = node.getChildNodes();
        int iCount = children.getLength();
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            Node child = children.item(iIndex);
            // Every child node is passed on without a tag check; any that throws during conversion
            // comes back null and is left out.
            KsqlDB temp = createKsqlDB(child);
            if (null != temp)
            {
            	ksqlDBs.add(temp);
            }
        }
    }
    /**
     * Removes a ksqlDB definition from actual settings
     * @param temp the ksqlDB to remove
     * @throws Exception 
     */
    public void removeKsqlDB(KsqlDB temp) throws Exception {
        // `remove` uses `KsqlDB.equals`, which compares ids, so this removes whichever stored
        // entry has the same id as `temp`.
        ksqlDBs.remove(temp);
        Environment.getEnv().saveKsqlDBSettings();
        env.fireKsqlDBRemoved(temp);
    }
    
    // ------------------------------------------------------------------------
    // Helper methods
    // ------------------------------------------------------------------------
    protected KsqlDB createKsqlDB(Node temp)  throws Exception
    {
       try {
    	   return createKsqlDBInt(temp);
       }
       catch(Exception ex) {
    	   // Failures are logged and turned into null, so one bad entry does not stop the
    	   // remaining servers from loading.
    	   LOG.error("Error creating ksqlDB settings entry", ex);
    	   return null;
       }
    }
    
    
    protected KsqlDB createKsqlDBInt(Node temp)  throws Exception
    {
        // The constructor gives a time-based id, which the stored id attribute replaces on the
        // next line.
        KsqlDB ret = new KsqlDB();

        ret.setId(XMLUtils.getLongAttribute(temp, KsqlDB.ID_TAG));
        ret.setName(XMLUtils.getStringAttribute(temp, KsqlDB.NAME_TAG));
        ret.setKey(XMLUtils.getStringAttribute(temp, KsqlDB.KEY_TAG));
        ret.setSecret(XMLUtils.getStringAttribute(temp, KsqlDB.SECRET_TAG));
        ret.setEndpoint(XMLUtils.getStringAttribute(temp, KsqlDB.ENDPOINT_TAG));
        
        Integer maxRows = XMLUtils.getIntegerAttribute(temp, KsqlDB.MAX_ROWS_TAG);
        // When the attribute is missing, the default row limit from `KsqlMapper` set in `KsqlDB`
        // is kept.
        if(maxRows != null) {
        	ret.setMaxRows(maxRows);
        }
        
        String autoOffsetReset = XMLUtils.getStringAttribute(temp, KsqlDB.AUTO_OFFSET_RESET_TAG);
        // A blank value keeps the default "latest". Otherwise the setter turns "EARLIEST" into
        // "earliest" and any other value, such as "none", into "latest".
        if(!StringUtils.allWhitespace(autoOffsetReset)) {
        	ret.setAutoOffsetReset(autoOffsetReset);
        }
        
        return ret;
    }
    
    
    

  
}
