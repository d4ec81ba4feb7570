/*
 * Holds one schema-registry subject in memory, with its mode, compatibility level, latest version
 * and version list, and hands every registry operation (schema update, compatibility test, config
 * update, version fetch, deletes) to the owning SchemaRegistry, passing itself as the target.
 * Identity rests only on the registry and the subject name, so equals, hashCode and getUniqueKey
 * stay stable while the other state is changed through setters. Once a version has been deleted,
 * versionDeleted keeps the local version list and latest version in step with each other.
 */
package com.talribex.model;

import com.talribex.common.SchemaRegistry;
import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;

import java.util.Collections;
import java.util.List;

public class Subject implements Comparable<Subject>, FavoritesDatabaseObject
{
	private final SchemaRegistry schemaRegistry;
	private final String subject;
	private final String type;
	private SchemaRegistryMode mode;
	private int latestVersion;
	private SchemaRegistryCompatibilityLevel compatibilityLevel;
	private boolean modeUsingServerConfig;
	private boolean compatibilityUsingServerConfig;
	/**
	 * The list passed to the constructor is kept as is, not copied, and setVersions and
	 * versionDeleted change it in place, so it must be a modifiable list; anyone holding the
	 * reference from getVersions sees those changes.
	 */
	private final List<Integer> versions;

	public Subject(SchemaRegistry schemaRegistry, String subject, String type, SchemaRegistryMode mode,
				   boolean modeUsingServerConfig, int latestVersion,
				   SchemaRegistryCompatibilityLevel compatibilityLevel, boolean compatibilityUsingServerConfig,
				   List<Integer> versions)
	{
		this.schemaRegistry = schemaRegistry;
		this.subject = subject;
		this.type = type;
		this.mode = mode;
		this.modeUsingServerConfig = modeUsingServerConfig;
		this.latestVersion = latestVersion;
		this.compatibilityLevel = compatibilityLevel;
		this.compatibilityUsingServerConfig = compatibilityUsingServerConfig;
		this.versions = versions;
	}

	public SchemaRegistryCompatibilityLevel getCompatibilityLevel()
	{
		return this.compatibilityLevel;
	}

	public void setCompatibilityLevel(SchemaRegistryCompatibilityLevel compatibilityLevel)
	{
		this.compatibilityLevel = compatibilityLevel;
	}

	public boolean isCompatibilityUsingServerConfig()
	{
		return this.compatibilityUsingServerConfig;
	}

	public void setCompatibilityUsingServerConfig(boolean compatibilityUsingServerConfig)
	{
		this.compatibilityUsingServerConfig = compatibilityUsingServerConfig;
	}

	public List<Integer> getVersions()
	{
		return this.versions;
	}

	/**
	 * Replaces the contents rather than the reference, so earlier results of getVersions keep
	 * pointing at the live list.
	 */
	public void setVersions(List<Integer> versions)
	{
		this.versions.clear();
		this.versions.addAll(versions);
	}

	public SchemaRegistry getSchemaRegistry()
	{
		return this.schemaRegistry;
	}

	public String getSubject()
	{
		return this.subject;
	}

	public String getSubjectType()
	{
		return this.type;
	}

	public SchemaRegistryMode getMode()
	{
		return this.mode;
	}

	public void setMode(SchemaRegistryMode mode)
	{
		this.mode = mode;
	}

	public boolean isModeUsingServerConfig()
	{
		return this.modeUsingServerConfig;
	}

	public void setModeUsingServerConfig(boolean modeUsingServerConfig)
	{
		this.modeUsingServerConfig = modeUsingServerConfig;
	}

	public int getLatestVersion()
	{
		return this.latestVersion;
	}

	public void setLatestVersion(int latestVersion)
	{
		this.latestVersion = latestVersion;
	}

	public int updateSchema(String schema) throws Exception
	{
		return this.schemaRegistry.updateSchema(this, schema);
	}

	public List<String> testCompatibility(String schema) throws Exception
	{
		return this.schemaRegistry.testCompatibility(this, schema);
	}

	/**
	 * Sends the new settings to the registry only; this method itself leaves the local mode,
	 * compatibility and server-config fields unchanged.
	 */
	public void updateConfig(SchemaRegistryMode mode, boolean modeUsingServerConfig,
							 SchemaRegistryCompatibilityLevel compatibilityLevel,
							 boolean compatibilityUsingServerConfig) throws Exception
	{
		this.schemaRegistry
				.updateSubjectConfig(this, mode, modeUsingServerConfig, compatibilityLevel,
						compatibilityUsingServerConfig);
	}

	public SubjectSchema getSchema(int version) throws Exception
	{
		return this.schemaRegistry.getSchemaVersion(this, version);
	}

	public String toString()
	{
		return this.subject;
	}

	/**
	 * Two subjects are equal when their registries are equal and their names are equal, with null
	 * handled on both sides; mode, versions and compatibility play no part.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}

		Subject that = (Subject) o;

		if (this.schemaRegistry != null ?
				!this.schemaRegistry.equals(that.schemaRegistry) :
				that.schemaRegistry != null)
		{
			return false;
		}
		return this.subject != null ? this.subject.equals(that.subject) : that.subject == null;
	}

	/**
	 * Built from the same two fields as equals, with the usual 31 multiplier, so equal subjects
	 * hash alike.
	 */
	public int hashCode()
	{
		int result = this.schemaRegistry != null ? this.schemaRegistry.hashCode() : 0;
		result = 31 * result + (this.subject != null ? this.subject.hashCode() : 0);
		return result;
	}

	/**
	 * Orders by name alone, ignoring case by upper-casing both sides, so "orders" and "Orders"
	 * compare as 0; the registry is not consulted, and a null name throws NullPointerException.
	 */
	public int compareTo(Subject o)
	{
		return this.subject.toUpperCase().compareTo(o.subject.toUpperCase());
	}

	public int getType()
	{
		return FavoritesNode.TYPE_SUBJECT;
	}

	public String getUserObject()
	{
		return getUniqueKey();
	}

	/**
	 * Key is the registry id, "###", then the name; a registry with id 7 and subject "orders"
	 * gives "7###orders". A null registry throws NullPointerException here.
	 */
	public String getUniqueKey()
	{
		SchemaRegistry schemaRegistry = getSchemaRegistry();
		return schemaRegistry.getId() + "###" + getSubject();
	}

	public void delete() throws Exception
	{
		this.schemaRegistry.deleteSubject(this);
	}

	public void deleteVersion(int version) throws Exception
	{
		this.schemaRegistry.deleteSubjectVersion(this, version);
	}

	/**
	 * Integer.valueOf makes this remove the element equal to the version, not the element at that
	 * index. For versions [1, 2, 3], deleting 3 leaves [1, 2] and latest version 2; deleting the
	 * last remaining version sets latest to 0. A version not in the list leaves it unchanged but
	 * still recomputes the latest from the maximum.
	 */
	public void versionDeleted(int version)
	{
		this.versions.remove(Integer.valueOf(version));
		if (this.versions.isEmpty())
		{
			this.latestVersion = 0;
		}
		else
		{
			this.latestVersion = Collections.max(this.versions).intValue();
		}
	}
}
