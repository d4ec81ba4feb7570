/*
 * Represents a consumer group on a server connection. State, member count, topics and coordinator
 * are set from outside, while offsets and members are fetched from the ServerConnection on first
 * use and cached until a reload is requested. Reloading offsets first announces the old and new
 * lists through the Environment's change event and only then replaces the cache. Groups compare by
 * connection and then name, and the favorites key joins the connection id and the name.
 */
package com.talribex.model;

import com.talribex.common.Environment;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.apache.kafka.common.ConsumerGroupState;

public class Consumer implements Comparable, FavoritesDatabaseObject
{
    private String name;
    private ServerConnection serverConnection;
    
    private List<ConsumerOffset> offsets;
    
    /**
     * Starts empty, and setState turns null into "", so state is never null.
     */
    private String state = "";
    private int memberCount;
    private List<String> topics = new ArrayList<>();
    
    private Coordinator coordinator;
    
    private List<ConsumerMember> members;

    /* --------------------------------------------------------------------------------------------------

    CONSTRUCTORS
    
    -------------------------------------------------------------------------------------------------- */
    
    public Consumer(String name)
    {
        this.name = name;
    }
    
    /* --------------------------------------------------------------------------------------------------

    GETTER / SETTER
    
    -------------------------------------------------------------------------------------------------- */
    
    public boolean isActive()
    {
        // Active for any state except the text of ConsumerGroupState.DEAD, so an empty or unknown
        // state also counts as active.
        return !ConsumerGroupState.DEAD.toString().equals(this.state);
    }
    
    public String getState()
    {
        return state;
    }
    
    public void setState(String state)
    {
        this.state = state == null ? "" : state;
    }
    
    public int getMemberCount()
    {
        return memberCount;
    }
    
    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }
    
    public List<String> getTopics()
    {
        return this.topics;
    }
    
    public void setTopics(Collection<String> topics)
    {
        // Replaces the list with a sorted copy; null gives an empty list, and later changes to the
        // passed collection do not reach it.
        this.topics = new ArrayList<>();
        
        if (topics != null)
        {
            this.topics.addAll(topics);
        }
        
        // Natural String order, so uppercase names come before lowercase ones.
        Collections.sort(this.topics);
    }
    
    public String getTopicsCsv()
    {
        // Topics ["a", "b"] give "a, b"; no topics give an empty string.
        StringJoiner joiner = new StringJoiner(", ");
        
        for (String topic : this.topics)
        {
            joiner.add(topic);
        }
        
        return joiner.toString();
    }
    
    public Coordinator getCoordinator()
    {
        return this.coordinator;
    }
    
    public void setCoordinator(Coordinator coordinator)
    {
        this.coordinator = coordinator;
    }
    
    public ServerConnection getServerConnection()
    {
        return this.serverConnection;
    }
    
    public void setServerConnection(ServerConnection serverConnection)
    {
        this.serverConnection = serverConnection;
    }
    
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public String toString()
    {
        return name;
    }

    /* --------------------------------------------------------------------------------------------------

    GET DATA
    
    -------------------------------------------------------------------------------------------------- */    
    
    public List<ConsumerOffset> getOffsets(boolean reload) throws Exception
    {
        if (this.offsets == null || reload)
        {
            List<ConsumerOffset> newObjects = getServerConnection().getOffsets(this);
            
            Environment env = Environment.getEnv();
            // Listeners always get a non-null old list, empty on the first load, and this.offsets
            // still holds the old list while the event fires.
            env.fireOffsetsChanged(this, this.offsets == null ? new ArrayList<ConsumerOffset>() : this.offsets, 
                    newObjects);
            
            this.offsets = newObjects;
        }
        
        return this.offsets;
    }
    
    public List<ConsumerMember> getMembers(boolean reload) throws Exception
    {
        if (this.members == null || reload)
        {
            // Unlike offsets, a member reload fires no event.
            this.members = getServerConnection().getMembers(this);
        }
        
        return this.members;
    }
    
    @Override
    public boolean equals(Object other)
    {
        return compareTo(other) == 0;
    }
    
    @Override
    public int compareTo(Object other)
    {
        // Null or a non-Consumer makes this group sort first with -1; otherwise connection order
        // decides and names break ties.
        if (other != null && other instanceof Consumer)
        {
            if (getServerConnection().compareTo(((Consumer)other).getServerConnection()) != 0)
            {
                return getServerConnection().compareTo(((Consumer)other).getServerConnection());
            }
            
            else
            {
                return getName().compareTo(((Consumer)other).getName());
            }
        }
        
        else
        {
            return -1;
        }
    }

    /* --------------------------------------------------------------------------------------------------

    FAVORITES STUFF
    
    -------------------------------------------------------------------------------------------------- */    

    @Override
    public int getType()
    {
        return FavoritesNode.TYPE_CONSUMER;
    }

    @Override
    public String getUserObject()
    {
        return getUniqueKey();
    }

    public String getUniqueKey()
    {
        ServerConnection conn = getServerConnection();
        
        // The key is the connection id, "###", then the group name, e.g. 7###orders.
        return conn.getId() + "###" + getName();
    }
    
    /* --------------------------------------------------------------------------------------------------

    DELETE
    
    -------------------------------------------------------------------------------------------------- */    
    
    public void delete() throws Exception
    {
        // Delegates to the connection and leaves the cached offsets and members in place.
        getServerConnection().deleteConsumer(this);
    }
}
