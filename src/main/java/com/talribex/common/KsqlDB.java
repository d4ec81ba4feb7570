package com.talribex.common;

import com.talribex.model.IConnectable;
import com.talribex.model.KsqlMapper;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlQueryDetail;
import com.talribex.model.KsqlQueryResultListener;
import com.talribex.model.KsqlSqlResult;
import com.talribex.model.KsqlStatus;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.model.KsqlTable;
import com.talribex.model.KsqlTopic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection to one ksqlDB server. Equality and hash use only the id, while ordering uses the
 * name, so two entries with the same name compare as 0 but stay unequal.
 */
public class KsqlDB implements IConnectable, Comparable<KsqlDB>
{

    private static final Logger LOG = LoggerFactory.getLogger(KsqlDB.class);
    public static final String XML_TAG = "ksqldb";

    public static final String NAME_TAG = "name";
    public static final String ENDPOINT_TAG = "endpoint";
    public static final String KEY_TAG = "key";
    public static final String SECRET_TAG = "secret";

    public static final String ID_TAG = "id";

    public static final String MAX_ROWS_TAG = "maxRows";
    public static final String AUTO_OFFSET_RESET_TAG = "autoOffsetReset";
    public static final String AUTO_OFFSET_RESET_LATEST = "latest";
    public static final String AUTO_OFFSET_RESET_EARLIEST = "earliest";


    // ------------------------------------------------------------------------
    // Persistent fields
    // ------------------------------------------------------------------------
    /**
     * Uniquely identifies the ksqlDB entry.
     */
    private long id;

    /**
     * The ksqlDB name.
     */
    private String name;

    /**
     * The ksqlDB endpoint
     */
    private String endpoint;

    /**
     * The ksql key
     */
    private String key;

    /**
     * The ksql secret
     */
    private String secret;

    /**
     * The max rows to be fetched
     */
    private int maxRows = KsqlMapper.DEFAULT_SQL_ROW_LIMIT;
    
    /**
     * The default auto offset reset value
     */
    private String autoOffsetReset = AUTO_OFFSET_RESET_LATEST;
    
    // ------------------------------------------------------------------------
    // Transient fields
    // ------------------------------------------------------------------------
    private Boolean connected = false;
    
    /**
     * Captured once at construction; connect, disconnect and every reload fire their events
     * through this instance.
     */
    private final Environment m_env;
    
    /**
     * The mapper to get the ksql objects
     */
    private KsqlMapper mapper;
    
    /**
     * Server info
     */
    private KsqlStatus status;
    
    /**
     * Stays null until first fetched and is reset to null on disconnect, so a null here means
     * "load on next access".
     */
    private List<KsqlStream> streams;
    
    private List<KsqlTable> tables;
    
    private List<KsqlQuery> queries;
    
    private List<KsqlTopic> topics;

    /**
     * Creates an object.
     */
    public KsqlDB()
    {
        // The creation time in milliseconds serves as the default id. Two objects created in the
        // same millisecond get the same id, and settings loading overwrites it anyway.
        id = System.currentTimeMillis();
        m_env = Environment.getEnv();
    }
    
    @Override
    public boolean isConnected()
    {
    	// Auto-unboxes the Boolean, so the field must never be set to null or this throws.
    	return connected;
    }
    

    /**
     * Gets the ID.
     */
    public long getId()
    {
        return id;
    }

    /**
     * Sets the ID.
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Gets the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the endpoint.
     */
    public String getEndpoint()
    {
        return endpoint;
    }

    /**
     * Sets the endpoint.
     */
    public void setEndpoint(String endpoint)
    {
        this.endpoint = endpoint;
    }

    /**
     * Gets the key.
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Sets the key.
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * Gets the secret.
     */
    public String getSecret()
    {
        return secret;
    }

    /**
     * Sets the secret.
     */
    public void setSecret(String secret)
    {
        this.secret = secret;
    }
    
    /**
     * Gets the max rows to be fetched
     * @return maxRows
     */
    public int getMaxRows() {
		return maxRows;
	}

    /**
     * Sets the max rows to be fetched
     * @param maxRows
     */
	public void setMaxRows(int maxRows) {		
		this.maxRows = maxRows;
	}
	
	
	/**
	 * Gets the default auto.offset.reset for new ksqlDB sql queries
	 * @return
	 */
	public String getAutoOffsetReset() {
		return autoOffsetReset;
	}

	/**
	 * Sets the default auto.offset.reset. Only supports earliest or latest
	 * @param autoOffsetReset
	 */
	public void setAutoOffsetReset(String autoOffsetReset) {
		// Anything other than "earliest" (ignoring case), including null or a typo, is stored as
		// "latest". Only those two constants can ever be held.
		this.autoOffsetReset = (autoOffsetReset != null && AUTO_OFFSET_RESET_EARLIEST.equalsIgnoreCase(autoOffsetReset))?AUTO_OFFSET_RESET_EARLIEST:AUTO_OFFSET_RESET_LATEST;
	}
	
	/**
	 * Gets the status (active config)
	 * @return
	 */
	public KsqlStatus getStatus() {
		return status;
	}

	
	/**
	 * Gets the string representation.
	 */
	@Override
	public String toString()
	{
		return name;
	}


	
	/**
	 * Disconnects from the ksql server
	 */
	@Override
	public void disconnect() throws Exception
	{
		
		// Clear the current instance
		status = null;
		// Dropping the cached lists makes the next getStreams/getTables/getQueries/getTopics call
		// fetch again instead of returning data from the old session.
		streams = null;
		tables = null;
		queries = null;
		topics = null;
		connected = false;
		
		m_env.fireKsqlDBDisconnected(this);
	}
	
	
    // ------------------------------------------------------------------------
    // Connection management
    // ------------------------------------------------------------------------
	
	/**
	 * Connects to the ksql server
	 */
	@Override
	public void connect() throws Exception
	{
		// The connected event fires only after connectInt succeeds, so listeners never see a
		// half-initialised instance.
		try {
			connectInt();
			m_env.fireKsqlDBConnected(this);
		} catch (Throwable ex) {
			// Every failure, including Errors, is rewrapped as a plain Exception whose message is
			// the localized prefix followed by the cause message. The original stack trace
			// survives only in the log.
			String msg = ex.getMessage();
            LOG.error("Error connecting to ksqlDB cluster", ex);
            throw new Exception(I18NHelper.getUIString("serverconnection_error_connecting") + msg);
		}
	}
	
	/**
	 * The mapper is replaced on every connect. connected turns true only if getStatus returns
	 * without throwing, so a failed connect leaves the flag unchanged.
	 */
	private void connectInt() throws Exception
	{

		// Fetch the cluster settings
		mapper = new KsqlMapper(this);
		status = mapper.getStatus();
		connected = true;
		
	}
	
	
	// ------------------------------------------------------------------------
	// Object Methods
	// ------------------------------------------------------------------------

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		KsqlDB ksqlDB = (KsqlDB)o;

		return id == ksqlDB.id;
	}

	@Override
	public int hashCode()
	{
		// Folds the high 32 bits of the id into the low ones, the same way Long.hashCode does,
		// which keeps it consistent with equals on id.
		return (int)(id ^ (id >>> 32));
	}
	
	@Override
	public int compareTo(KsqlDB o) 
	{
		// Throws NullPointerException if this name is null, and ordering is case-sensitive, unlike
		// sortByName in the settings.
		return name.compareTo(o.name);
	}
	
	
	// ------------------------------------------------------------------------
	// OPERATIONS
	// ------------------------------------------------------------------------
	
	public KsqlMapper getMapper() {
		return mapper;
	}
	
	/**
	 * Returns all the streams in the ksql cluster
	 * If streams are not yet loaded, or reload is true, then the streams are obtained from ksql 
	 * (otherwise it returns a list you have fetched previously from ksql).
	 * @param reload if true streams will be refetched
	 * @return list of {@link KsqlStream} objects
	 */
	public List<KsqlStream> getStreams(boolean reload) throws Exception 
	{
		// A reload replaces the cache even when the server returns the same content, and the
		// change event always fires, even with identical lists.
		if(streams == null || reload) 	
		{
			// The old list is copied before the event fires, so listeners get a stable snapshot
			// even though the field is reassigned afterwards.
			List<KsqlStream> oldObjects = streams == null? new ArrayList<KsqlStream>() : new ArrayList<KsqlStream>(streams);
			List<KsqlStream> newObjects = getMapper().getStreams();
			m_env.fireKsqlStreamsChanged(oldObjects, newObjects);
			
			streams = newObjects;
		}
		
		return streams;
	}
	
	/**
	 * Returns the details for a stream object
	 * @param stream the {@link KsqlStream} 
	 * @return {@link KsqlStreamDetail}
	 */
	public KsqlStreamDetail getStreamDetail(KsqlStream stream) throws Exception 
	{
		return getMapper().getStreamDetail(stream);
	}
	
	/**
	 * Returns the details for a table object
	 * @param table the {@link KsqlTable} 
	 * @return {@link KsqlStreamDetail}
	 */
	public KsqlStreamDetail getTableDetail(KsqlTable table) throws Exception 
	{
		return getMapper().getTableDetail(table);
	}
	
	
	/**
	 * Returns all the tables in the ksql cluster
	 * If tables are not yet loaded, or reload is true, then the tables are obtained from ksql 
	 * (otherwise it returns a list you have fetched previously from ksql).
	 * @param reload if true tables will be refetched from ksql. 
	 * @return list of {@link KsqlTable} objects
	 */
	public List<KsqlTable> getTables(boolean reload) throws Exception 
	{

		if(tables == null || reload) 
		{
			List<KsqlTable> oldObjects = tables == null? new ArrayList<KsqlTable>() : new ArrayList<KsqlTable>(tables);
			List<KsqlTable> newObjects = getMapper().getTables();
			m_env.fireKsqlTablesChanged(oldObjects, newObjects);
			
			tables = newObjects;
		}

		return tables;

	}
	
	
	/**
	 * Returns all the queries in the ksql cluster
	 * If queries are not yet loaded, or reload is true, then the queries are obtained from ksql 
	 * (otherwise it returns a list you have fetched previously from ksql).
	 * @param reload if true queries will be refetched from ksql. 
	 * @return list of {@link KsqlQuery} objects
	 */
	public List<KsqlQuery> getQueries(boolean reload) throws Exception 
	{

		if(queries == null || reload) 
		{
			List<KsqlQuery> oldObjects = queries == null? new ArrayList<KsqlQuery>() : new ArrayList<KsqlQuery>(queries);
			List<KsqlQuery> newObjects = getMapper().getQueries();
			m_env.fireKsqlQueriesChanged(oldObjects, newObjects);
			
			queries = newObjects;
		}

		return queries;

	}

	
	/**
	 * Returns the details for a query object
	 * @param query the {@link KsqlQuery} 
	 * @return {@link KsqlQueryDetail}
	 */
	public KsqlQueryDetail getQueryDetail(KsqlQuery query) throws Exception 
	{
		return getMapper().getQueryDetail(query);
	}
	
	/**
	 * Returns all the topics obtained from streams, tables and queries
	 * If topics have not yet been collected or if reload is true, the topics are derived from ksql 
	 * and cached in memory (otherwise it returns a list of cached topics).
	 * @param reload if true streams, tables and queries will be refetched from ksql. 
	 * @return list of {@link KsqlTopic} objects
	 */
	public List<KsqlTopic> getTopics(boolean reload) throws Exception 
	{
		// With reload true, streams, tables and queries are all refetched too, and each fires its
		// own change event before topics are rebuilt.
		if(topics == null || reload) 
		{
			topics = collectTopics(reload);
		}
		
		return topics;
		
	}
	
	/**
	 * Builds one KsqlTopic per distinct name from stream and table source topics and query sink
	 * topics. Blank names are skipped, and the result is sorted by KsqlTopic's natural order.
	 */
	private List<KsqlTopic> collectTopics(boolean reload) throws Exception 
	{
		// The map de-duplicates topics by exact, case-sensitive name, so a topic used by a stream
		// and a query appears once.
		Map<String, KsqlTopic> topicsByName = new LinkedHashMap<String,KsqlTopic>();
		
		// Make sure the streams, tables and queries are in cache
		for(KsqlStream stream : getStreams(reload)) 
		{
			addTopic(topicsByName, stream.getTopic());
		}
		
		for(KsqlTable table : getTables(reload)) 
		{
			addTopic(topicsByName, table.getTopic());
		}
		
		for(KsqlQuery query : getQueries(reload)) 
		{
			addQuerySinkTopics(topicsByName, query);
		}
		

		List<KsqlTopic> ret = new ArrayList<KsqlTopic>(topicsByName.values());
		Collections.sort(ret);

		return ret;
	}
	
	private void addQuerySinkTopics(Map<String, KsqlTopic> topicsByName, KsqlQuery query) {
		   // Sink topics arrive as one comma-separated string. For example, " a, b ,,c" becomes
		   // [a, b, c].
		   for (String sinkTopic : split(query.getSinkTopics())) {
		       addTopic(topicsByName, sinkTopic);
		   }
	}
	
	
	

	
	/**
	 * Returns the existing topic or registers a new one. Returns null for a blank name, and every
	 * caller here ignores the return value.
	 */
	private KsqlTopic addTopic(Map<String, KsqlTopic> topicsByName, String topicName) {
		if (StringUtils.allWhitespace(topicName)) {
		   return null;
		}
		KsqlTopic topic = topicsByName.get(topicName);
		if(topic == null) {
			topic = new KsqlTopic(topicName);
			topicsByName.put(topicName, topic);
		}
		
		
		
		return topic;
	}
	
	/**
	 * Returns an empty list for null, empty or whitespace input. Empty pieces between commas are
	 * dropped and each item is trimmed.
	 */
	private List<String> split(String value) {
		 List<String> ret = new ArrayList<>();
		 if (StringUtils.allWhitespace(value)) {
		   return ret;
		 }
		 for (String item : value.split(",")) {
		 	String trimmed = item.trim();
		    if (!StringUtils.allWhitespace(trimmed)) {
		        ret.add(trimmed);
		    }
		 }
		 return ret;
	}
	
	
	/**
	 * Executes sql to ksql based on KsqlMapper settings 
	 * @param sql
	 * @param maxRows
	 * @param listener
	 * @return sqlResult
	 * @throws Exception
	 */
	public KsqlSqlResult executeSql(String sql, long maxRows, KsqlQueryResultListener listener) throws Exception 
	{
		return getMapper().executeSql(sql, maxRows, listener);
	}
}
