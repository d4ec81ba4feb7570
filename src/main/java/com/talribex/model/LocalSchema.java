package com.talribex.model;

/**
 * POJO representing a stored schema for a local schema subject.
 */
public class LocalSchema {

    /**
     * All fields are final; the schema text is parsed by LocalSchemaCodec each time it is used and
     * never cached here.
     */
    private final LocalSubject subject;
    private final int version;
    /**
     * The creation time is stored as given; its unit is whatever the caller used, and this class
     * never converts it.
     */
    private final long timestamp;
    private final String schema;
    
    /**
     * Creates a new schema instance.
     * 
     * @param subject      LocalSubject of this schema. 
     * @param version       Version of this schema. 
     * @param timestamp     Time of creation for this schema. 
     * @param schema        Schema text. 
     */
    public LocalSchema(LocalSubject subject, int version, long timestamp, String schema) {
        this.subject = subject;
        this.version = version;
        this.timestamp = timestamp;
        this.schema = schema;
    }

    /** Returns the schema subject. */
    public LocalSubject getSubject() {
        return subject;
    }

    /** Returns the schema version. */
    public int getVersion() {
        return version;
    }

    /** Returns the creation time. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Returns the schema text. */
    public String getSchema() {
        return schema;
    }
    
}
