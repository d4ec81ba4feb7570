/*
 * Holds the settings of one schema registry (endpoint, key and secret, truststore and keystore
 * values) and acts as a connectable front end that passes server work to a RegistryMapper. connect
 * builds a fresh mapper, clears the cached mode and compatibility level, loads the subject list to
 * prove the connection works, then sets the connected flag and fires an environment event. The
 * mapper exists only after connect, so every server call here needs a successful connect first.
 * Changing calls check the license, call the mapper, then update the cached subjects, mode or
 * level and fire events. Identity comes from the id, while ordering comes from the name.
 */
package com.talribex.common;

import com.talribex.enums.SchemaRegistryCompatibilityLevel;
import com.talribex.enums.SchemaRegistryMode;
import com.talribex.model.IConnectable;
import com.talribex.model.RegistryMapper;
import com.talribex.model.ServerConnection;
import com.talribex.model.Subject;
import com.talribex.model.SubjectSchema;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Represents a schema registry.
 */
public class SchemaRegistry implements IConnectable, Comparable<SchemaRegistry> {

    /**
     * Element name for one registry; SchemaRegistrySettings writes one such element per registry
     * and reads the attributes named below from it.
     */
    public static final String XML_TAG = "registry";

    public static final String NAME_TAG = "name";
    public static final String ENDPOINT_TAG = "endpoint";
    public static final String KEY_TAG = "key";
    public static final String SECRET_TAG = "secret";
    public static final String ID_TAG = "id";
    public static final String TRUSTSTORE_LOCATION = "truststore_location";
    public static final String TRUSTSTORE_PASSWORD = "truststore_password";
    public static final String KEYSTORE_LOCATION = "keystore_location";
    public static final String KEYSTORE_PASSWORD = "keystore_password";
    public static final String KEYSTORE_PRIVATE_KEY = "keystore_private_key";

    // attributes
    private long id;
    private String name;
    private String endpoint;
    private String key;
    private String secret;
    private String truststoreLocation;
    private String truststorePassword;
    private String keystoreLocation;
    private String keystorePassword;
    private String keystorePrivateKey;

    // connection specific attributes
    private SchemaRegistryCompatibilityLevel compatibilityLevel;
    private SchemaRegistryMode mode;
    /**
     * Becomes true only once connectInt has loaded the subjects, and disconnect resets it to
     * false.
     */
    private Boolean connected = false;
    /**
     * Replaced on every connect and null before the first one, so any method that reaches
     * getMapper depends on connect having run.
     */
    private RegistryMapper mapper;
    /**
     * Taken once in the constructor; used for connection lookup and for every event fired by this
     * registry.
     */
    private final Environment m_env;

    // standard vars
    protected List<Subject> subjects = null;

    /**
     * Constructor
     */
    public SchemaRegistry() {
        // Default id from the clock; registries read by SchemaRegistrySettings.createRegistryInt
        // replace it with their stored id through setId.
        id = System.currentTimeMillis();
        m_env = Environment.getEnv();
    }

    /**
     * Tries to resolve used server connection by querying using identifiable properties.
     *
     * @return underlying connection or <code>null</code> if not found
     */
    public ServerConnection getUsedConnection() {
        // Looks up the matching server connection in the environment settings, passing this
        // registry as the search key.
        return m_env.getServerConnectionSettings().findConnection(this);
    }

    /**
     * Identifies if this connectable is currently connected
     *
     * @return true for connected, false otherwise
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the endpoint
     */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * @param endpoint the endpoint to set
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFromBasicAuth(String registryBasicAuth) {
        // Input that is all whitespace or has no colon leaves key and secret unchanged;
        // "user:pa:ss" gives key "user" and secret "pa:ss", and "user:" gives an empty secret.
        if (!StringUtils.allWhitespace(registryBasicAuth) && registryBasicAuth.contains(":")) {
            // split on the first colon only, the secret may be empty or contain colons
            String[] auth = registryBasicAuth.split(":", 2);
            setKey(auth[0]);
            setSecret(auth[1]);
        }
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the secret
     */
    public String getSecret() {
        return secret;
    }

    /**
     * @param secret the secret to set
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * @return the truststoreLocation
     */
    public String getTruststoreLocation() {
        return truststoreLocation;
    }

    /**
     * @param truststoreLocation the truststoreLocation to set
     */
    public void setTruststoreLocation(String truststoreLocation) {
        this.truststoreLocation = truststoreLocation;
    }

    /**
     * @return the truststorePassword
     */
    public String getTruststorePassword() {
        return truststorePassword;
    }

    /**
     * @param truststorePassword the truststorePassword to set
     */
    public void setTruststorePassword(String truststorePassword) {
        this.truststorePassword = truststorePassword;
    }

    /**
     * @return the keystoreLocation
     */
    public String getKeystoreLocation() {
        return keystoreLocation;
    }

    /**
     * @param keystoreLocation the keystoreLocation to set
     */
    public void setKeystoreLocation(String keystoreLocation) {
        this.keystoreLocation = keystoreLocation;
    }

    /**
     * @return the keystorePassword
     */
    public String getKeystorePassword() {
        return keystorePassword;
    }

    /**
     * @param keystorePassword the keystorePassword to set
     */
    public void setKeystorePassword(String keystorePassword) {
        this.keystorePassword = keystorePassword;
    }

    /**
     * @return the keystorePrivateKey
     */
    public String getKeystorePrivateKey() {
        return keystorePrivateKey;
    }

    /**
     * @param keystorePrivateKey the keystorePrivateKey to set
     */
    public void setKeystorePrivateKey(String keystorePrivateKey) {
        this.keystorePrivateKey = keystorePrivateKey;
    }

    @Override
    public String toString() {
        // The name may be null; SchemaRegistrySettings.sortByName sorts on this value in upper
        // case.
        return name;
    }

    @Override
    public void disconnect() throws Exception {
        // Only the flag and the event change here; the mapper and the cached subjects remain.
        connected = false;
        m_env.fireSchemaRegistryDisconnected(this);
    }

    @Override
    public void connect() throws Exception {
        try {
            // The connected event is fired only after connectInt returns without an exception.
            connectInt();
            m_env.fireSchemaRegistryConnected(this);
        } catch (Throwable ex) {
            String msg = ex.getMessage();
            ex.printStackTrace();

            /** if the message looks like html specially built just rethrow it otherwise wrap it up */
            if (null != msg && msg.toLowerCase().startsWith("<html>")) {
                throw ex;
            }
            else {
                // The new Exception's message is the localized prefix followed by the original
                // message, or the text "null" if there was none.
                throw new Exception(I18NHelper.getUIString("serverconnection_error_connecting") + msg);
            }
        }
    }

    private RegistryMapper getMapper() {
        return mapper;
    }

    private void connectInt() throws Exception {
        // The caches are cleared so that getCompatibilityLevel and getMode fetch fresh values
        // through the new mapper.
        this.mapper = new RegistryMapper(this);
        this.compatibilityLevel = null;
        this.mode = null;

        // calling of getSubjects will discover any broken connections
        getSubjects(true);
        // Set only after getSubjects succeeds, so a failed load leaves the flag as it was.
        connected = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SchemaRegistry that = (SchemaRegistry) o;

        // Equality depends only on the id, so two registries with different names but the same id
        // are equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int in the same way as Long.hashCode, which keeps it
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Compares this registry with another by name
     *
     * @param o the other registry
     * @return the result of comparing the names of both registries
     */
    @Override
    public int compareTo(SchemaRegistry o) {
        // Case-sensitive comparison, so both names must be non-null.
        return name.compareTo(o.name);
    }

    public void addSubject(String name, String type, String schema) throws Exception {
        // The license check runs before the mapper call, so an unlicensed call sends nothing to
        // the server.
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }

        // Only the added event is fired; the cached subjects list changes on the next
        // getSubjects(true).
        Subject subject = getMapper().addSubject(name, type, schema);
        m_env.fireSubjectAdded(subject);
    }

    public int updateSchema(Subject subject, String newSchema) throws Exception {
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }
        return getMapper().updateSchema(subject, newSchema);
    }

    public List<String> testCompatibility(Subject subject, String newSchema) throws Exception {
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }
        return getMapper().testCompatibility(subject, newSchema);
    }

    public SubjectSchema getSchemaVersion(Subject subject, int schemaVersionId) throws Exception {
        return getMapper().getSchemaVersion(subject, schemaVersionId);
    }

    public SchemaRegistryCompatibilityLevel getCompatibilityLevel() throws Exception {
        // Lazy cache: after connect it is null, so the first call asks the server, and
        // updateConfig keeps it current afterwards.
        if (compatibilityLevel == null) {
            this.compatibilityLevel = getMapper().getServerCompatibility();
        }
        return this.compatibilityLevel;
    }

    public SchemaRegistryMode getMode() throws Exception {
        if (mode == null) {
            this.mode = getMapper().getServerMode();
        }
        return this.mode;
    }

    public void updateConfig(SchemaRegistryMode mode, SchemaRegistryCompatibilityLevel compatibilityLevel) throws Exception {
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }

        // Only values that differ from the cache are sent. Example: same mode and a new level give
        // one server call. A cache that is still null counts as different from any non-null value.
        // Each cache changes only after its mapper call returns.
        if (!Objects.equals(mode, this.mode)) {
            getMapper().updateServerMode(mode);
            this.mode = mode;
        }
        
        if (!Objects.equals(compatibilityLevel, this.compatibilityLevel)) {
            getMapper().updateServerCompatibility(compatibilityLevel);
            this.compatibilityLevel = compatibilityLevel;
        }
    }

    public void updateSubjectConfig(Subject subject,
                                    SchemaRegistryMode mode, boolean modeUsingServerConfig,
                                    SchemaRegistryCompatibilityLevel compatibilityLevel, boolean compatibilityUsingServerConfig) throws Exception {
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }

        // Switching to server config deletes the subject override and copies the server mode into
        // the subject. Keeping server config does nothing. An explicit mode is sent when it
        // differs or when the subject used server config, e.g. server config to false with the
        // same mode still pins it.
        if (modeUsingServerConfig && !subject.isModeUsingServerConfig()) {
            getMapper().deleteSubjectMode(subject);
            subject.setMode(getMode());
            subject.setModeUsingServerConfig(true);
        } else if (!modeUsingServerConfig && (!Objects.equals(mode, subject.getMode()) || subject.isModeUsingServerConfig())) {
            getMapper().updateSubjectMode(subject, mode);
            subject.setMode(mode);
            subject.setModeUsingServerConfig(false);
        }

        // Same four cases as for mode, applied to the compatibility level and its server-config
        // flag.
        if (compatibilityUsingServerConfig && !subject.isCompatibilityUsingServerConfig()) {
            getMapper().deleteSubjectCompatibility(subject);
            subject.setCompatibilityLevel(getCompatibilityLevel());
            subject.setCompatibilityUsingServerConfig(true);
        } else if (!compatibilityUsingServerConfig && (!Objects.equals(compatibilityLevel, subject.getCompatibilityLevel()) || subject.isCompatibilityUsingServerConfig())) {
            getMapper().updateSubjectCompatibility(subject, compatibilityLevel);
            subject.setCompatibilityLevel(compatibilityLevel);
            subject.setCompatibilityUsingServerConfig(false);
        }
    }

    public void deleteSubjectVersion(Subject subject, Integer version) throws Exception {
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }

        // A version the subject does not list is ignored. When the last version goes, the subject
        // leaves the cached list and a deleted event fires, which needs subjects to have been
        // loaded.
        if (subject.getVersions().contains(version)) {
            getMapper().deleteSubjectVersion(subject, version);
            subject.versionDeleted(version);
            if (subject.getVersions().isEmpty()) {
                subjects.remove(subject);
                m_env.fireSubjectDeleted(subject);
            }
        }
    }

    public void deleteSubject(Subject subject) throws Exception {
        if (!Environment.getEnv().paidFeaturesAvailable()) {
            throw I18NHelper.createException("commonui_feature_only_licensed");
        }

        // The cached list and the event change only after the server delete returns.
        getMapper().deleteSubject(subject);
        subjects.remove(subject);
        m_env.fireSubjectDeleted(subject);
    }

    public List<Subject> getSubjects(boolean reload) throws Exception {
        // The server is asked when nothing is cached yet or reload is true; otherwise the cached
        // list is returned as it is.
        if (subjects == null || reload) {
            List<Subject> newObjects = getMapper().getSubjects();

            // Sorting on the upper-cased name makes "abc" and "ABC" compare equal, so their order
            // depends on the server's order.
            newObjects.sort(Comparator.comparing(o -> o.getSubject().toUpperCase()));

            // Listeners receive the previous list, or an empty one on the first load, together
            // with the new list, before the field is replaced.
            m_env.fireSubjectsChanged(subjects == null ? new ArrayList<>() : subjects, newObjects);

            this.subjects = newObjects;
        }
        return this.subjects;
    }
}
