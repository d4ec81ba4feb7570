/*
 * Represents one Kafka Connect server entry: its persisted name, endpoint, key and secret, a
 * connected flag, and plugin and connector lists cached from a ConnectMapper. connect builds the
 * mapper, loads the plugins and only then marks the entry connected and notifies the Environment;
 * disconnect clears both caches and notifies again. The connector operations delegate to the
 * mapper, which exists only after a first connect. Identity rests on the numeric id, while
 * ordering uses the name.
 */
package com.talribex.common;

import com.talribex.model.AddConnectorBean;
import com.talribex.model.ConnectMapper;
import com.talribex.model.IConnectable;
import com.talribex.model.KafkaConnectConnector;
import com.talribex.model.KafkaConnectConnectorDetail;
import com.talribex.model.KafkaConnectPlugin;

import java.util.ArrayList;
import java.util.List;

public class KafkaConnect implements IConnectable, Comparable<KafkaConnect>
   {
	// used to persist the settings
	public static final String XML_TAG     = "connect";
	public static final String NAME_TAG = "name";
   public static final String ENDPOINT_TAG = "endpoint";
   public static final String KEY_TAG = "key";
   public static final String SECRET_TAG = "secret";
   public static final String ID_TAG      = "id";

	/**
	 * Defaults to the creation time in milliseconds; entries read back from the settings XML get
	 * their stored id through setId, so equals and hashCode stay stable across restarts.
	 */
	private long id;
   private String name;            
   private String endpoint;
   private String key;
   private String secret;
   private Boolean connected = false;
   final private Environment m_env;
   private ConnectMapper mapper;
   private List<KafkaConnectPlugin> plugins;
   private List<KafkaConnectConnector> connectors;

	public KafkaConnect()
	   {
		id   = System.currentTimeMillis();
		m_env = Environment.getEnv();
	   }

	@Override
	public boolean isConnected()
		{
		return(connected);
		}

	public long getId()
		{
		return id;
		}

	public void setId(long id)
		{
		this.id = id;
		}

   public String getName()
      {
      return name;
      }

   public void setName(String name)
      {
      this.name = name;
      }

   public String getEndpoint()
	   {
	   return endpoint;
	   }

   public void setEndpoint(String endpoint)
	   {
	   this.endpoint = endpoint;
	   }

   public String getKey()
   	{
   	return key;
   	}

   public void setKey(String key)
   	{
   	this.key = key;
   	}

   public String getSecret()
   	{
   	return secret;
   	}

   public void setSecret(String secret)
	   {
	   this.secret = secret;
   	}

	@Override
	public String toString()
		{
		return(name);
		}

	@Override
	public void disconnect() throws Exception
		{
		// Only the caches are cleared and the mapper is kept; a later connect replaces the mapper,
		// and getPlugins reloads because the list is null.
		plugins = null;
		connectors = null;
		
		connected = false;
		m_env.fireKafkaConnectDisconnected(this);
		}

	@Override
	public void connect() throws Exception
		{
		try
			{
			this.connectInt();
			m_env.fireKafkaConnectConnected(this);
			}
		catch(Throwable ex)
			{
			// Any Throwable, errors included, is rethrown as a checked Exception whose message is
			// the localized connection-error text followed by the original message.
			String msg = ex.getMessage();
			ex.printStackTrace();
			throw new Exception(I18NHelper.getUIString("serverconnection_error_connecting") + msg);
			}
		}

	private void connectInt() throws Exception
	   {
		mapper = new ConnectMapper(this);

  		getPlugins(false);
  		
  		// Set only after the plugin list has loaded, so a failing server leaves the entry
  		// disconnected and no connected event is fired.
  		connected = true;
	   }

	@Override
	public boolean equals(Object o)
		{
		if (this == o) 
			return true;

		if (o == null || getClass() != o.getClass()) 
			return false;

		KafkaConnect that = (KafkaConnect)o;

		return(this.id == that.id);
		}

	@Override
	public int hashCode()
		{
		// Folds the high 32 bits of the id into the low 32, matching equals, where only the id
		// counts.
		return (int)(id ^ (id >>> 32));
		}

	@Override
	public int compareTo(KafkaConnect o)
		{
		// Case-sensitive, so "Beta" sorts before "alpha" because uppercase letters order first; a
		// null name on either side throws.
		return(this.name.compareTo(o.name)); // case sensitive
		}

	public ConnectMapper getMapper()
		{
		return mapper;
		}

	public KafkaConnectConnectorDetail getConnectorDetails(KafkaConnectConnector connector)
		{
		return(this.getMapper().getConnectorDetail(connector));
		}

	public void pauseConnector(KafkaConnectConnector connector)
		{
		this.getMapper().pauseConnector(connector);
		}

	public void resumeConnector(KafkaConnectConnector connector)
		{
		this.getMapper().resumeConnector(connector);
		}

	public void restartConnector(KafkaConnectConnector connector)
		{
		this.getMapper().restartConnector(connector);
		}

	public boolean restartConnectorTask(KafkaConnectConnector connector, int taskId)
		{
		return(this.getMapper().restartConnectorTask(connector, taskId));
		}

	public boolean deleteConnector(KafkaConnectConnector connector)
		{
		return(this.getMapper().deleteConnector(connector));
		}

	public void addConnector(AddConnectorBean connector) throws Exception
		{
		this.getMapper().addConnector(connector);
		}

	public List<KafkaConnectPlugin> getPlugins(boolean reload) throws Exception
		{
		if(null == this.plugins || reload)
			{
			// The old list is copied, or an empty list is used on first load, so listeners get a
			// snapshot of the prior state. The field is replaced only after the event, so
			// listeners that read it during the event still see the old list.
			List<KafkaConnectPlugin> oldObjects = null == this.plugins ? new ArrayList<>() : new ArrayList<>(this.plugins);
			List<KafkaConnectPlugin> newObjects = this.getMapper().getPlugins();
			this.m_env.firePluginsChanged(oldObjects, newObjects);
			this.plugins = newObjects;
			}

		return(this.plugins);
		}

	public List<KafkaConnectConnector> getConnectors(boolean reload) throws Exception
		{
		if(null == this.connectors || reload)
			{
			List<KafkaConnectConnector> oldObjects = null == this.connectors ? new ArrayList<>() : new ArrayList<>(this.connectors);
			List<KafkaConnectConnector> newObjects = this.getMapper().getConnectors();
			this.m_env.fireConnectorsChanged(oldObjects, newObjects);
			this.connectors = newObjects;
			}

		return(this.connectors);
		}
	}
