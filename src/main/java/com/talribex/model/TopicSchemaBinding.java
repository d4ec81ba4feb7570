package com.talribex.model;

/**
 * Holds topic-level schema selection settings.
 */
public class TopicSchemaBinding {

	/**
	 * Schema source for a topic.
	 */
	public static final String SOURCE_NONE = "NONE";
	/**
	 * Source values are compared with equals, so case must match exactly; isLocal and isNone only
	 * recognise these spellings.
	 */
	public static final String SOURCE_SCHEMA_REGISTRY = "SCHEMA_REGISTRY";
	public static final String SOURCE_LOCAL = "LOCAL";

	/**
	 * Marker used for latest version selection.
	 */
	public static final String VERSION_LATEST = "latest";

	/**
	 * Schema source.
	 */
	private String source;

	/**
	 * Local schema subject.
	 */
	private String localSubject;

	/**
	 * Local schema version, or latest.
	 */
	private String localVersion;

	/**
	 * Creates a default NONE binding.
	 */
	public TopicSchemaBinding() {
		this(SOURCE_NONE, "", VERSION_LATEST);
	}

	/**
	 * Creates a topic schema binding.
	 * 
	 * @param source source
	 * @param localSubject local subject
	 * @param localVersion local version
	 */
	public TopicSchemaBinding(String source, String localSubject, String localVersion) {
		// Null or blank source falls back to NONE, so source is never null and isNone holds for an
		// unset binding.
		this.source = (source == null || source.trim().isEmpty() ? SOURCE_NONE : source);
		this.localSubject = (localSubject == null ? "" : localSubject);
		// Null or blank version becomes "latest", so getSpecificVersion never parses an empty
		// string.
		this.localVersion = (localVersion == null || localVersion.trim().isEmpty() ? VERSION_LATEST : localVersion);
	}

	/**
	 * @return source
	 */
	public String getSource() {
		return this.source;
	}

	/**
	 * Sets source.
	 * 
	 * @param source source to set
	 */
	public void setSource(String source) {
		// Same normalisation as the constructor, keeping source non-null after any update.
		this.source = (source == null || source.trim().isEmpty() ? SOURCE_NONE : source);
	}

	/**
	 * @return local subject
	 */
	public String getLocalSubject() {
		return this.localSubject;
	}

	/**
	 * Sets local subject.
	 * 
	 * @param localSubject local subject to set
	 */
	public void setLocalSubject(String localSubject) {
		// Subject is never null, but an empty subject is kept as is and is not replaced by a
		// default.
		this.localSubject = (localSubject == null ? "" : localSubject);
	}

	/**
	 * @return local version
	 */
	public String getLocalVersion() {
		return this.localVersion;
	}

	/**
	 * Sets local version.
	 * 
	 * @param localVersion local version to set
	 */
	public void setLocalVersion(String localVersion) {
		// Same fallback as the constructor; a value of only spaces is replaced by "latest".
		this.localVersion = (localVersion == null || localVersion.trim().isEmpty() ? VERSION_LATEST : localVersion);
	}

	/**
	 * @return true if source is local schema
	 */
	public boolean isLocal() {
		return SOURCE_LOCAL.equals(this.source);
	}

	/**
	 * @return true if no schema source is configured
	 */
	public boolean isNone() {
		return SOURCE_NONE.equals(this.source);
	}

	/**
	 * @return true if latest version is configured
	 */
	public boolean isLatest() {
		// Case-insensitive, so "LATEST" or "Latest" also count as latest even though the constant
		// is lowercase.
		return VERSION_LATEST.equalsIgnoreCase(this.localVersion);
	}

	/**
	 * @return local version as integer or null for latest
	 */
	public Integer getSpecificVersion() {
		// Latest must be checked first, because parsing "latest" as an integer would throw.
		if (isLatest()) {
			return null;
		}

		// Throws NumberFormatException for a non-numeric version such as "v2" or " 3", since the
		// stored text is not trimmed; "3" gives 3.
		return Integer.valueOf(this.localVersion);
	}

}
