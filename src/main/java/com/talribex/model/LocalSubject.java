package com.talribex.model;

import com.talribex.common.Environment;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POJO representing a local schema subject stored in the local schema database.
 */
public class LocalSubject implements Comparable<LocalSubject>, FavoritesDatabaseObject {
    
    private final String subject;
    private final String type;
    private final List<Integer> versions;
    private int latestVersion;
    private long created;

    /**
     * Creates a new subject instance.
     * 
     * @param subject   Name of the subject. 
     * @param type      Schema subject type. 
     * @param created   Creation time in msec. 
     * @param versions  Existing subject versions. 
     */
    public LocalSubject(String subject, String type, long created, List<Integer> versions) {
        // The version list is copied, so later changes to the caller's list do not reach this
        // subject.
        this.subject = subject;
        this.type = type;
        this.created = created;
        this.versions = new ArrayList<>(versions);
        // latestVersion is the highest version, not the last one in the list; an empty list gives
        // 0. A null in the list would throw.
        this.latestVersion = versions.isEmpty()? 0 : Collections.max(versions);
    }

    /** Returns the subject name. */
    public String getSubject() {
        return subject;
    }
    
    /** Returns the subject type. */
    public String getSubjectType() {
        return type;
    }

    /** Returns the creation time. */
    public long getCreated() {
        return created;
    }
    
    /** Sets the creation time. */
    public void setCreated(long created) {
        this.created = created;
    }

    /** Returns the subject versions. */
    public List<Integer> getVersions() {
        // The live internal list is returned; changing it does not update latestVersion, so use
        // setVersions or versionDeleted instead.
        return versions;
    }
    
    /** Returns the latest version. */
    public int getLatestVersion() {
        return latestVersion;
    }
    
    /** Sets the subject versions. */
    public void setVersions(List<Integer> versions) {
        // The list is cleared and filled again rather than replaced, so references from
        // getVersions stay valid.
        this.versions.clear();
        this.versions.addAll(versions);
        this.latestVersion = versions.isEmpty()? 0 : Collections.max(versions);
    }
    
    /**
     * Returns the schema with the specified version for this subject.
     * 
     * @param version   Version of the schema to return. 
     * 
     * @return  A schema instance. 
     *
     * @throws Exception    If an error occurs 
     */
    public LocalSchema getSchema(int version) throws Exception {
        return Environment.getEnv().getLocalSchemaSettings().getSchema(this, version); 
    }
    
    /**
     * Updates the schema value for this subject.
     * 
     * @param schema    Schema string. 
     * 
     * @return  The version of the new schema. 
     * 
     * @throws Exception    If an error occurs 
     */
    public int updateSchema(String schema) throws Exception {
        return Environment.getEnv().getLocalSchemaSettings().updateSchema(this, schema); 
    }
    
    /**
     * Deletes this subject from the database.
     * 
     * @throws Exception    If an error occurs 
     */
    public void delete() throws Exception {
        Environment.getEnv().getLocalSchemaSettings().deleteSubject(this); 
    }
    
    /**
     * Deletes the specified version of this subject from the local schema database.
     * 
     * @param version   Version to delete 
     * 
     * @throws Exception    If an error occurs 
     */
    public void deleteVersion(int version) throws Exception {
        Environment.getEnv().getLocalSchemaSettings().deleteVersion(this, version); 
    }
    
    /** Removes the specified version from the cached version list. */
    public void versionDeleted(int version) {
        // Integer.valueOf makes remove drop a matching value and not treat the number as an index;
        // a missing version does nothing.
        versions.remove(Integer.valueOf(version));
        this.latestVersion = versions.isEmpty()? 0 : Collections.max(versions);
    }
    
    @Override
    public int compareTo(LocalSubject other) {
        // The order ignores case, but equals does not, so "a" and "A" compare as 0 yet are not
        // equal; sorted sets will treat them as duplicates.
        return this.subject.toUpperCase().compareTo(other.subject.toUpperCase());
    }
    
    @Override
    public String toString() {
        return subject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalSubject)) {
            return false;
        }
        LocalSubject other = (LocalSubject) o;
        // Equality and hash depend only on the name; type, versions and created time are ignored.
        return subject != null ? subject.equals(other.subject) : other.subject == null;
    }

    @Override
    public int hashCode() {
        return subject != null ? subject.hashCode() : 0;
    }

    @Override
    public int getType() {
        // This fixed code marks the object kind in the favorites database and must stay different
        // from other kinds, for example Partition's 5.
        return FavoritesNode.TYPE_LOCAL_SUBJECT;
    }

    @Override
    public String getUserObject() {
        return subject;
    }

}
