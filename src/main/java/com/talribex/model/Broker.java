/*
 * Models one broker of a server connection, known by its numeric id and reached at host and port.
 * Segment size and the broker's configuration properties are fetched from the owning
 * ServerConnection on first request and cached, and a reload flag forces a fresh fetch. Property
 * edits go to the connection first and are then copied into the cached list, which is loaded
 * beforehand if needed. Brokers compare by connection and then id, while the favorites key joins
 * the connection id and host:port.
 */
package com.talribex.model;

import com.google.gson.annotations.Expose;
import com.talribex.common.StringUtils;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;

import java.util.List;

public class Broker implements Comparable, FavoritesDatabaseObject
{
    private Long id;
    
    @Expose
    private String host;
    
    @Expose
    private Long port;
    
    @Expose
    private String rack;
    
    @Expose
    private boolean isController;
    
    private Long segmentSize;
    private Long leaderCount;
    private Long replicaCount;
    
    @Expose
    private Long version;
    
    private List<BrokerProperty> properties;
    
    /**
     * Transient, so Java serialization skips it, and so does Gson by default; the loading and
     * property methods all go through it.
     */
    private transient ServerConnection serverConnection;

    /* --------------------------------------------------------------------------------------------------

    CONSTRUCTORS
    
    -------------------------------------------------------------------------------------------------- */
        
    public Broker(ServerConnection serverConnection, int id, String host, int port)
    {
        this(serverConnection, id, host, port, "", false);
    }
    
    public Broker(ServerConnection serverConnection, int id, String host, int port, String rack, boolean isController)
    {
        this.serverConnection = serverConnection;
        this.id = (long)id;
        this.host = host;
        this.port = (long)port;
        this.rack = rack;
        this.isController = isController;
    }
    
    /* --------------------------------------------------------------------------------------------------

    GETTER / SETTER
    
    -------------------------------------------------------------------------------------------------- */
    
    public ServerConnection getServerConnection()
    {
        return this.serverConnection;
    }
    
    public Long getId()
    {
        return this.id;
    }
    
    public void setId(Long id)
    {
        this.id = id;
    }
    
    public Long getVersion()
    {
        return this.version;
    }
    
    public String getHost()
    {
        return this.host;
    }
    
    public Long getPort()
    {
        return this.port;
    }
    
    public void setPort(Long port)
    {
        this.port = port;
    }
    
    public String getRack()
    {
        return this.rack;
    }
    
    public boolean isController()
    {
        return this.isController;
    }
    
    /**
     * Returns only the cached value and never fetches; null until getSegmentSize(boolean) or
     * setSegmentSize has stored one.
     */
    public Long getSegmentSize()
    {
        return this.segmentSize;
    }
    
    public Long getSegmentSize(boolean reload) throws Exception
    {
        // Fetches when nothing is cached or reload is set; a null answer from the connection is
        // cached as null, so the next call fetches again.
        if (this.segmentSize == null || reload)
        {
            this.segmentSize = getServerConnection().getSegmentSize(this);
        }
        
        return this.segmentSize;
    }
    
    public void setSegmentSize(Long segmentSize)
    {
        this.segmentSize = segmentSize;
    }
    
    public Long getLeaderCount()
    {
        return this.leaderCount;
    }
    
    public void setLeaderCount(Long leaderCount)
    {
        this.leaderCount = leaderCount;
    }
    
    public Long getReplicaCount()
    {
        return this.replicaCount;
    }
    
    public void setReplicaCount(Long replicaCount)
    {
        this.replicaCount = replicaCount;
    }
    
    public String toString()
    {
        return getConnectString();
    }
    
    /**
     * Returns the connection's bootstrap server list, not this broker's own host and port.
     */
    public String getSecurityTypeConnectString() throws Exception
    {
        return serverConnection.getBootstrapServers();
    }
    
    /**
     * Host "kafka1" and port 9092 give "kafka1:9092"; toString and getUniqueKey both use it.
     */
    public String getConnectString()
    {
        return this.host + ":" + this.port;
    }
    
    /* --------------------------------------------------------------------------------------------------

    GET / STORE / DELETE DATA
    
    -------------------------------------------------------------------------------------------------- */
    
    public void deleteProperty(BrokerProperty property) throws Exception
    {
        // The server change comes first, so if it throws, the cached list is left as it was.
        getServerConnection().deleteProperty(this, property);
        
        // Loads the list only if nothing is cached, so the next line never works on null; a list
        // fetched here is read after the deletion.
        getProperties(false);
        
        this.properties.remove(property);
    }
    
    public void updateProperty(String name, String value) throws Exception
    {
        getServerConnection().updateProperty(this, new BrokerProperty(name, value));
        
        getProperties(false);
        
        // Only the first entry with a matching name is changed; if none matches, the cache keeps
        // its old values.
        for (BrokerProperty temp : this.properties)
        {
            if (StringUtils.safeEquals(name, temp.getName()))
            {
                temp.setValue(value);
                break;
            }
        }
    }
    
    public void addProperty(String name, String value) throws Exception
    {
        BrokerProperty brokerProperty = new BrokerProperty(name, value);
        
        getServerConnection().addProperty(this, brokerProperty);
        
        getProperties(false);
        
        this.properties.add(brokerProperty);
    }
    
    public List<BrokerProperty> getProperties(boolean reload) throws Exception
    {
        if (this.properties == null || reload)
        {
            this.properties = getServerConnection().getProperties(this);
        }
        
        return this.properties;
    }
    
    @Override
    public boolean equals(Object other)
    {
        return compareTo(other) == 0;
    }
    
    @Override
    public int compareTo(Object other)
    {
        // Anything that is not a Broker, null included, makes this broker sort first with -1.
        if (!(other instanceof Broker))
        {
            return -1;
        }
        
        // Connection order decides first, and ids decide only on the same connection; for example,
        // ids 1 and 3 give a negative result.
        if (getServerConnection().compareTo(((Broker)other).getServerConnection()) != 0)
        {
            return getServerConnection().compareTo(((Broker)other).getServerConnection());
        }
        
        else
        {
            return getId().compareTo(((Broker)other).getId());
        }
    }
    
    @Override
    public int getType()
    {
        return FavoritesNode.TYPE_BROKER;
    }
    
    @Override
    public String getUserObject()
    {
        return getUniqueKey();
    }
    
    public String getUniqueKey()
    {
        ServerConnection conn = getServerConnection();
        
        // The key is the connection id, "###", then host:port, e.g. 7###kafka1:9092, so it follows
        // host and port rather than the broker id.
        return conn.getId() + "###" + getConnectString();
    }
}
