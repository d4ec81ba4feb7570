/*
 * Keeps the list of configured Kafka Connect entries and converts it to and from XML. Lookups by
 * name, endpoint and id scan the list in order and return the first match or null. addConnect and
 * removeConnect change the list, then have the Environment save the settings and fire an event, in
 * that order. fromXml replaces the list without saving or firing events.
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

public class KafkaConnectSettings 
{
	protected static String tag = "connects";
	protected List<KafkaConnect> connects;
	protected Environment env;

	public KafkaConnectSettings()
		{
		connects = new ArrayList<>();
		env = Environment.getEnv();
		}

	public List<KafkaConnect> getKafkaConnects()
		{
		return connects;
		}

	public KafkaConnect findConnectByName(String name)
		{
		// Name matching ignores case, so a null argument matches nothing and an existing "kafka
		// connect 1" also counts as "Kafka Connect 1".
		for (KafkaConnect connect : getKafkaConnects())
			if (connect.getName().equalsIgnoreCase(name))
				return connect;

		return null;
		}

	public KafkaConnect findConnectByEndpoint(String endpoint)
		{
		for (KafkaConnect connect : getKafkaConnects())
			if(StringUtils.safeEquals(endpoint, connect.getEndpoint(), false))
				return connect;

		return null;
		}

   public KafkaConnect findConnect(Long id)
      {
      // id must not be null; each stored long id is boxed before the comparison.
      for (KafkaConnect connect : getKafkaConnects())
         if (id.equals(connect.getId()))
            return connect;

		return(null);
		}

	public String generateConnectName()
		{
		String prefix = "Kafka Connect ";

		// Returns the lowest free name from "Kafka Connect 1" to "Kafka Connect 9999", or an empty
		// string if all are taken.
		for (int i = 1; i < 10000; i++)
			{
			String name = prefix + i;

			if (findConnectByName(name) == null)
				return(name);
			}

		return("");
		}

	public void addConnect(KafkaConnect temp) throws Exception
		{
		// The duplicate check uses the same case-insensitive match, so names that differ only in
		// case are rejected.
		if (findConnectByName(temp.getName()) != null)
			throw new Exception(I18NHelper.getUIString("kafkaconnectsettings_connect_duplicate_name"));

		connects.add(temp);
		// Saving after the add means the written settings already hold the new entry before
		// listeners hear of it.
		Environment.getEnv().saveKafkaConnectSettings();
		env.fireKafkaConnectAdded(temp);
		}

	public void sortByName()
		{
		// Sorts by the uppercased toString, which is the name, so "alpha" comes before "Beta"
		// here, unlike the case-sensitive compareTo.
		connects.sort(Comparator.comparing(a -> a.toString().toUpperCase()));
		}

	public String toXml() throws Exception
		{
		org.w3c.dom.Document xmlDoc = XMLUtils.createDocument();
		org.w3c.dom.Element main = xmlDoc.createElement(tag);

		for (KafkaConnect temp : connects)
			{
			org.w3c.dom.Element child = main.getOwnerDocument().createElement(KafkaConnect.XML_TAG);

			child.setAttribute(KafkaConnect.NAME_TAG, temp.getName());
         child.setAttribute(KafkaConnect.ENDPOINT_TAG, temp.getEndpoint()); 
         child.setAttribute(KafkaConnect.KEY_TAG, temp.getKey());
      	child.setAttribute(KafkaConnect.SECRET_TAG, temp.getSecret());
			child.setAttribute(KafkaConnect.ID_TAG, Long.toString(temp.getId()));

			main.appendChild(child);
			}

		xmlDoc.appendChild(main);

    	Transformer transformer = Environment.getTransformer();
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
    	return(stream.toString());
		}

	public void fromXml(String xml) throws Exception
		{
		org.w3c.dom.Document xmlDoc = XMLUtils.convertToDocument(xml);
		org.w3c.dom.NodeList nodeList = xmlDoc.getElementsByTagName(tag);

    	// Exactly one connects element is required anywhere in the document; both checks run
    	// before the clear, so an invalid document leaves the current list untouched.
    	if(nodeList.getLength() > 1)
    		throw new Exception("More than one connection object found");

    	if(nodeList.getLength() < 1)
    		throw new Exception("No connection object found");

    	this.connects.clear();
    	org.w3c.dom.Node node = nodeList.item(0);
    	org.w3c.dom.NodeList children = node.getChildNodes();
	    int iCount = children.getLength();

		// Every child node is visited; any child whose parsing throws is skipped, because
		// createConnect returns null for it.
		for(int iIndex = 0; iIndex < iCount; ++iIndex)
			{
	    	org.w3c.dom.Node child  = children.item(iIndex);
	    	KafkaConnect temp = createConnect(child);

	    	if(null != temp)
	    		this.connects.add(temp);
			}
		}

   public void removeConnect(KafkaConnect temp) throws Exception
   	{
   	// Removal matches by id, through KafkaConnect.equals.
   	connects.remove(temp);
		Environment.getEnv().saveKafkaConnectSettings();
   	env.fireKafkaConnectRemoved(temp);
   	}

   protected KafkaConnect createConnect(org.w3c.dom.Node temp) throws Exception
      {
	   try
		   {
		   return createConnectInt(temp);
		   }
	   catch(Exception ex)
		   {
		   ex.printStackTrace();
		   return null;
		   }
	   }

	protected KafkaConnect createConnectInt(org.w3c.dom.Node temp) throws Exception
	   {
	   KafkaConnect ret = new KafkaConnect();

		// The stored id replaces the timestamp id that the constructor set.
		ret.setId(XMLUtils.getLongAttribute(temp, KafkaConnect.ID_TAG));
		ret.setName(XMLUtils.getStringAttribute(temp, KafkaConnect.NAME_TAG));
		ret.setKey(XMLUtils.getStringAttribute(temp, KafkaConnect.KEY_TAG));
		ret.setSecret(XMLUtils.getStringAttribute(temp, KafkaConnect.SECRET_TAG));
		ret.setEndpoint(XMLUtils.getStringAttribute(temp, KafkaConnect.ENDPOINT_TAG));

	   return ret;
	   }
	}
