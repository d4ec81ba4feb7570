/*
 * Read-only record of one stored schema version: id, owning Subject, version number, timestamp,
 * deleted flag, guid and schema text, all set once in the constructor.
 */
package com.talribex.model;

@SuppressWarnings ("WeakerAccess")
public class SubjectSchema
{
	private final int id;
	private final Subject subject;
	private final int version;
	// Boxed, like deleted, so it can be null when no value was supplied; callers that unbox it
	// must check for null first.
	private final Long timestamp;
	private final Boolean deleted;
	private final String guid;
	private final String schema;

	public SubjectSchema(int id, Subject subject, int version, Long timestamp, Boolean deleted, String guid,
						 String schema)
	{
		this.id = id;
		this.subject = subject;
		this.version = version;
		this.timestamp = timestamp;
		this.deleted = deleted;
		this.guid = guid;
		this.schema = schema;
	}

	public int getId()
	{
		return this.id;
	}

	public Subject getSubject()
	{
		return this.subject;
	}

	public int getVersion()
	{
		return this.version;
	}

	public Long getTimestamp()
	{
		return this.timestamp;
	}

	public Boolean getDeleted()
	{
		return this.deleted;
	}

	public String getGuid()
	{
		return this.guid;
	}

	public String getSchema()
	{
		return this.schema;
	}
}
