/*
 * Keeps a registry of local schema subjects, each stored as one XML file in a directory and cached
 * in memory as subject metadata plus a list of versioned schema texts. load must run first: it
 * clears the caches and rebuilds them from every .xml file in the directory. Additions, new
 * versions and deletions validate their input, update the maps, then rewrite or delete the
 * subject's file, and additions and removals also fire an environment event. Deletions are refused
 * while any server connection's key or value binding still points at the subject. Subject names
 * are turned into file names that stay distinct even on case-insensitive and Windows file systems.
 */
package com.talribex.common;

import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSubject;
import com.talribex.model.ServerConnection;
import com.talribex.model.TopicSchemaBinding;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.json.JsonSchema;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchema;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalSchemaSettings {
  private static final Logger LOG = LoggerFactory.getLogger(LocalSchemaSettings.class);

  private static final String SUBJECT_TAG = "localSubject";
  private static final String SCHEMA_TAG = "schema";
  private static final String DEFINITION_TAG = "definition";
  private static final String NAME_TAG = "name";
  private static final String TYPE_TAG = "type";
  private static final String VERSION_TAG = "version";
  private static final String CREATED_TAG = "created";
  private static final String TIMESTAMP_TAG = "timestamp";

  private final Environment env = Environment.getEnv();
  private final File directory;
  /**
   * Subject name to its metadata; the same name keys schemas and subjectFiles, and the three maps
   * are updated together.
   */
  private final Map<String, LocalSubject> subjects = new HashMap<>();
  /**
   * Versions of each subject in the order they were read or added, which is also the order they
   * are written back to the file.
   */
  private final Map<String, List<LocalSchema>> schemas = new HashMap<>();
  /**
   * Subject name to the file it was read from or first written to, so later saves overwrite that
   * same file even when its name carries a numeric suffix.
   */
  private final Map<String, File> subjectFiles = new HashMap<>();

  public LocalSchemaSettings(File directory) {
    this.directory = directory;
  }

  /**
   * Must be called before the other methods. It clears all caches first, so calling it again drops
   * in-memory state and rereads the files on disk; a missing directory is created and simply
   * yields no subjects.
   */
  public void load() throws Exception {
    subjects.clear();
    schemas.clear();
    subjectFiles.clear();
    if ( !this.directory.exists() ) {
      Files.createDirectories(this.directory.toPath());
    }
    File[] files = directory.listFiles((dir,name) -> name.endsWith(".xml"));
    // listFiles gives null when the path is not a readable directory; the registry then stays
    // empty.
    if ( files == null ) {
      return;
    }
    for ( File file : files ) {
      loadSubject(file);
    }
  }

  public List<LocalSubject> getSubjects() {
    List<LocalSubject> ret = new ArrayList<>(subjects.values());
    // Sorted by upper-cased name so the order ignores case, e.g. "alpha" comes before "Beta"; each
    // call returns a fresh list.
    ret.sort(Comparator.comparing(s -> s.getSubject().toUpperCase()));
    return ret;
  }

  public LocalSubject findSubject(String subject) {
    return subjects.get(subject);
  }

  /**
   * Linear search of the subject's stored versions. A null subject yields null, but an unknown
   * version, or a subject with no stored versions, throws with a localized message.
   */
  public LocalSchema getSchema(LocalSubject subject, int version) throws Exception {
    if ( subject == null ) {
      return null;
    }
    for ( LocalSchema temp : schemas.getOrDefault(subject.getSubject(), Collections.emptyList()) ) {
      if ( temp.getVersion() == version ) {
        return temp;
      }
    }
    throw new Exception(I18NHelper.getUIString("commandline_invalid_schema_version", version, subject.getSubject()));
  }

  public LocalSchema getSchema(TopicSchemaBinding binding) throws Exception {
    if ( binding == null || !binding.isLocal() ) {
      return null;
    }
    LocalSubject subject = findSubject(binding.getLocalSubject());
    if ( subject == null ) {
      return null;
    }
    // A latest binding resolves to the subject's latest version at call time, so it follows later
    // updates.
    int version = binding.isLatest() ? subject.getLatestVersion() : binding.getSpecificVersion();
    return getSchema(subject, version);
  }

  /**
   * All checks run before any map is touched, so a rejected call leaves the registry unchanged.
   * The new subject starts at version 1, with its created time equal to that version's timestamp.
   */
  public LocalSubject addSubject(String subject, String type, String schemaText) throws Exception {
    if ( StringUtils.allWhitespace(subject) ) {
      throw I18NHelper.createException("addsubjectdialog_missing_name");
    }
    if ( StringUtils.allWhitespace(schemaText) ) {
      throw I18NHelper.createException("addsubjectdialog_missing_schema");
    }
    if ( subjects.containsKey(subject) ) {
      throw new Exception(I18NHelper.getUIString("localschema_subject_duplicate_name"));
    }
    // The count is taken before insertion, so with five subjects already present and no paid
    // features the sixth is refused.
    validateSubjectLimit(subjects.size(), env.paidFeaturesAvailable());
    validateSchema(type, schemaText);
    long now = System.currentTimeMillis();
    LocalSubject localSubject = new LocalSubject(subject, type, now, Collections.singletonList(1));
    LocalSchema schema = new LocalSchema(localSubject, 1, now, schemaText);
    subjects.put(subject, localSubject);
    // A mutable list is stored because updateSchema appends to it.
    schemas.put(subject, new ArrayList<>(Collections.singletonList(schema)));
    // Saved before the event fires, so listeners see a subject that is already on disk.
    saveSubject(localSubject);
    env.fireLocalSubjectAdded(localSubject);
    return localSubject;
  }

  /**
   * Without paid features at most five subjects are allowed: counts 0 to 4 pass, 5 or more throw.
   */
  static void validateSubjectLimit(int subjectCount, boolean paidFeaturesAvailable) throws Exception {
    if ( paidFeaturesAvailable || subjectCount < 5 ) {
      return;
    }
    throw I18NHelper.createException("umessages", "localschema_subject_limit_exceeded", 5);
  }

  /**
   * Returns the new version number, or 0 for a null subject. The new version is one past the
   * subject's latest, e.g. latest 3 gives 4, and the subject's version list is rebuilt from the
   * stored schemas so both agree before the file is rewritten.
   */
  public int updateSchema(LocalSubject subject, String schemaText) throws Exception {
    if ( subject == null ) {
      return 0;
    }
    if ( StringUtils.allWhitespace(schemaText) ) {
      throw I18NHelper.createException("addsubjectdialog_missing_schema");
    }
    validateSchema(subject.getSubjectType(), schemaText);
    // computeIfAbsent covers a subject that has no version list in the cache.
    List<LocalSchema> versions = schemas.computeIfAbsent(subject.getSubject(), key -> new ArrayList<>());
    int version = subject.getLatestVersion() + 1;
    LocalSchema schema = new LocalSchema(subject, version, System.currentTimeMillis(), schemaText);
    versions.add(schema);
    List<Integer> versionNumbers = new ArrayList<>();
    for ( LocalSchema temp : versions ) {
      versionNumbers.add(temp.getVersion());
    }
    subject.setVersions(versionNumbers);
    saveSubject(subject);
    return version;
  }

  /**
   * Type names must match exactly in upper case. Building the library's schema object is the parse
   * check; the object itself is discarded.
   */
  static void validateSchema(String type, String schemaText) throws Exception {
    if ( "AVRO".equals(type) ) {
      parseSchema(() -> new AvroSchema(schemaText));
    }
    else if ( "JSON".equals(type) ) {
      parseSchema(() -> new JsonSchema(schemaText));
    }
    else if ( "PROTOBUF".equals(type) ) {
      parseSchema(() -> new ProtobufSchema(schemaText));
    }
    else {
      throw I18NHelper.createException("umessages", "commandline_invalid_schema_type", type);
    }
  }

  private interface SchemaParser {
    void parse() throws Exception;
  }

  public static class LocalSchemaParseException extends Exception {
    LocalSchemaParseException(String message, Throwable cause) {
      super(message, cause);
    }
  }

  /**
   * Any exception from the parser is logged and rethrown as LocalSchemaParseException carrying the
   * innermost cause's message, with the original exception kept as its cause.
   */
  private static void parseSchema(SchemaParser parser) throws Exception {
    try {
      parser.parse();
    } catch ( Exception ex ) {
      LOG.error("Error parsing local schema", ex);
      throw new LocalSchemaParseException(parseSchemaErrorMessage(ex), ex);
    }
  }

  private static String parseSchemaErrorMessage(Exception ex) {
    Throwable cause = rootCause(ex);
    String message = cause.getMessage();
    // Falls back to a generic localized text when the root cause has no usable message.
    if ( StringUtils.allWhitespace(message) ) {
      message = I18NHelper.getUIString("registrymapper_exception_parsing_schema");
    }
    return message;
  }

  private static Throwable rootCause(Throwable throwable) {
    Throwable ret = throwable;
    while ( ret.getCause() != null ) {
      ret = ret.getCause();
    }
    return ret;
  }

  /**
   * Refused while any local binding for this subject names this version or tracks the latest
   * version. Otherwise the version is removed from the cache and from the subject's own version
   * list.
   */
  public void deleteVersion(LocalSubject subject, int version) throws Exception {
    if ( subject == null ) {
      return;
    }
    UsedTopic usedTopic = getVersionUsedTopic(subject.getSubject(), version);
    if ( usedTopic != null ) {
      throw new Exception(I18NHelper.getUIString("localschema_subject_used", usedTopic.topic, usedTopic.connection));
    }
    List<LocalSchema> versions = schemas.get(subject.getSubject());
    if ( versions == null ) {
      return;
    }
    versions.removeIf(s -> s.getVersion() == version);
    subject.versionDeleted(version);
    // Deleting the last remaining version removes the whole subject, its file and cache entries,
    // and fires the deletion event; otherwise the file is rewritten without that version.
    if ( versions.isEmpty() ) {
      deleteSubjectFile(subject);
      subjects.remove(subject.getSubject());
      schemas.remove(subject.getSubject());
      env.fireLocalSubjectDeleted(subject);
    }
    else {
      saveSubject(subject);
    }
  }

  /**
   * Removes the subject with all its versions at once; any local binding to the subject blocks
   * this, whatever version it names.
   */
  public void deleteSubject(LocalSubject subject) throws Exception {
    if ( subject == null ) {
      return;
    }
    UsedTopic usedTopic = getSubjectUsedTopic(subject.getSubject());
    if ( usedTopic != null ) {
      throw new Exception(I18NHelper.getUIString("localschema_subject_used", usedTopic.topic, usedTopic.connection));
    }
    deleteSubjectFile(subject);
    subjects.remove(subject.getSubject());
    schemas.remove(subject.getSubject());
    env.fireLocalSubjectDeleted(subject);
  }

  /**
   * Returns the first match found, checking each connection's key bindings before its value
   * bindings, so only one topic is named in the error.
   */
  private UsedTopic getSubjectUsedTopic(String subject) {
    for ( ServerConnection connection : env.getServerConnectionSettings().getServerConnections() ) {
      for ( Map.Entry<String,TopicSchemaBinding> entry : connection.getKeySchemaBindings().entrySet() ) {
        TopicSchemaBinding binding = entry.getValue();
        if ( binding.isLocal() && subject.equals(binding.getLocalSubject()) ) {
          return new UsedTopic(entry.getKey(), connection.getName());
        }
      }
      for ( Map.Entry<String,TopicSchemaBinding> entry : connection.getValueSchemaBindings().entrySet() ) {
        TopicSchemaBinding binding = entry.getValue();
        if ( binding.isLocal() && subject.equals(binding.getLocalSubject()) ) {
          return new UsedTopic(entry.getKey(), connection.getName());
        }
      }
    }
    return null;
  }

  private UsedTopic getVersionUsedTopic(String subject, int version) {
    // Bindings hold the specific local version as text, so the number is compared as its decimal
    // string, e.g. 3 against "3".
    String versionString = Integer.toString(version);
    for ( ServerConnection connection : env.getServerConnectionSettings().getServerConnections() ) {
      for ( Map.Entry<String,TopicSchemaBinding> entry : connection.getKeySchemaBindings().entrySet() ) {
        TopicSchemaBinding binding = entry.getValue();
        if ( binding.isLocal() && subject.equals(binding.getLocalSubject()) &&
             (binding.isLatest() || versionString.equals(binding.getLocalVersion())) ) {
          return new UsedTopic(entry.getKey(), connection.getName());
        }
      }
      for ( Map.Entry<String,TopicSchemaBinding> entry : connection.getValueSchemaBindings().entrySet() ) {
        TopicSchemaBinding binding = entry.getValue();
        if ( binding.isLocal() && subject.equals(binding.getLocalSubject()) &&
             (binding.isLatest() || versionString.equals(binding.getLocalVersion())) ) {
          return new UsedTopic(entry.getKey(), connection.getName());
        }
      }
    }
    return null;
  }

  /**
   * Topic and connection names, used to fill the in-use error message.
   */
  private static class UsedTopic {
    private final String topic;
    private final String connection;
    private UsedTopic(String topic, String connection) {
      this.topic = topic;
      this.connection = connection;
    }
  }

  /**
   * Files without exactly one localSubject element are skipped. A missing created attribute falls
   * back to the file's modification time, a missing version timestamp to the created time, and a
   * missing definition element to empty text. A later file with the same subject name replaces the
   * earlier one in all three maps.
   */
  private void loadSubject(File file) throws Exception {
    String xml = FileUtils.readTextFile(file.getAbsolutePath(), StandardCharsets.UTF_8.name());
    Document xmlDoc = XMLUtils.convertToDocument(xml);
    NodeList subjectNodes = xmlDoc.getElementsByTagName(SUBJECT_TAG);
    if ( subjectNodes.getLength() != 1 ) {
      return;
    }
    Node node = subjectNodes.item(0);
    String name = XMLUtils.getStringAttribute(node, NAME_TAG);
    String type = XMLUtils.getStringAttribute(node, TYPE_TAG);
    long created = XMLUtils.hasAttribute(node, CREATED_TAG) ? XMLUtils.getLongAttribute(node, CREATED_TAG) : file.lastModified();
    List<LocalSchema> subjectSchemas = new ArrayList<>();
    List<Integer> versions = new ArrayList<>();
    LocalSubject subject = new LocalSubject(name, type, created, versions);
    NodeList children = node.getChildNodes();
    for ( int i = 0; i < children.getLength(); i++ ) {
      Node child = children.item(i);
      // Only direct children named schema count; other nodes, such as whitespace text between
      // elements, are ignored.
      if ( SCHEMA_TAG.equals(child.getNodeName()) ) {
        int version = XMLUtils.getIntegerAttribute(child, VERSION_TAG);
        long timestamp = XMLUtils.hasAttribute(child, TIMESTAMP_TAG) ? XMLUtils.getLongAttribute(child, TIMESTAMP_TAG) : created;
        String schemaText = "";
        NodeList schemaChildren = child.getChildNodes();
        for ( int j = 0; j < schemaChildren.getLength(); j++ ) {
          Node schemaChild = schemaChildren.item(j);
          if ( DEFINITION_TAG.equals(schemaChild.getNodeName()) ) {
            schemaText = schemaChild.getTextContent();
            break;
          }
        }
        versions.add(version);
        subjectSchemas.add(new LocalSchema(subject, version, timestamp, schemaText));
      }
    }
    subject.setVersions(versions);
    subjects.put(name, subject);
    schemas.put(name, subjectSchemas);
    subjectFiles.put(name, file);
  }

  /**
   * Rewrites the whole file from the cached versions each time. Each definition goes in a CDATA
   * section so markup characters in the schema text are kept as written.
   */
  private void saveSubject(LocalSubject subject) throws Exception {
    Document xmlDoc = XMLUtils.createDocument();
    Element root = xmlDoc.createElement(SUBJECT_TAG);
    root.setAttribute(NAME_TAG, subject.getSubject());
    root.setAttribute(TYPE_TAG, subject.getSubjectType());
    XMLUtils.setLongAttribute(root, CREATED_TAG, subject.getCreated());
    for ( LocalSchema schema : schemas.getOrDefault(subject.getSubject(), Collections.emptyList()) ) {
      Element schemaElement = xmlDoc.createElement(SCHEMA_TAG);
      Element definitionElement = xmlDoc.createElement(DEFINITION_TAG);
      CDATASection cdata = xmlDoc.createCDATASection(schema.getSchema());
      schemaElement.setAttribute(VERSION_TAG, Integer.toString(schema.getVersion()));
      XMLUtils.setLongAttribute(schemaElement, TIMESTAMP_TAG, schema.getTimestamp());
      definitionElement.appendChild(cdata);
      schemaElement.appendChild(definitionElement);
      root.appendChild(schemaElement);
    }
    xmlDoc.appendChild(root);

    Transformer transformer = Environment.getTransformer();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
    // Recreates the directory in case it was removed after load.
    Files.createDirectories(this.directory.toPath());
    FileUtils.writeTextFile(stream.toString(StandardCharsets.UTF_8), getSubjectFile(subject).getAbsolutePath(), StandardCharsets.UTF_8.name());
  }

  private void deleteSubjectFile(LocalSubject subject) throws Exception {
    Files.deleteIfExists(getSubjectFile(subject).toPath());
    subjectFiles.remove(subject.getSubject());
  }

  /**
   * A file is chosen once per subject and then remembered. Example: if orders.xml exists, or
   * another subject already owns a name equal to it ignoring case, orders_2.xml is tried, then
   * orders_3.xml, and so on.
   */
  private File getSubjectFile(LocalSubject subject) throws Exception {
    File file = subjectFiles.get(subject.getSubject());
    if ( file == null ) {
      String baseName = encodeFileName(subject.getSubject());
      file = new File(this.directory, baseName + ".xml");
      // Names that differ only in case would share one file on a case-insensitive file system,
      // so a number is added until the file name is free.
      for ( int i = 2; file.exists() || isSubjectFileNameUsed(file.getName()); i++ ) {
        file = new File(this.directory, baseName + "_" + i + ".xml");
      }
      subjectFiles.put(subject.getSubject(), file);
    }
    return file;
  }

  private boolean isSubjectFileNameUsed(String fileName) {
    for ( File file : subjectFiles.values() ) {
      if ( file.getName().equalsIgnoreCase(fileName) ) {
        return true;
      }
    }
    return false;
  }

  // Makes the subject name safe to use as a file name, also on Windows
  private String encodeFileName(String subject) throws Exception {
    // URLEncoder leaves * unchanged, so it is percent-encoded by hand; spaces become +, e.g. "a
    // b*" becomes "a+b%2A".
    String ret = URLEncoder.encode(subject, StandardCharsets.UTF_8.name()).replace("*", "%2A");
    if ( isWindowsReservedFileName(ret) ) {
      ret = percentEncodeFirstCharacter(ret);
    }
    return ret;
  }

  private boolean isWindowsReservedFileName(String name) {
    // Only the part before the first dot is compared, so COM1.avro counts as reserved just like
    // COM1.
    String upperName = name.toUpperCase(Locale.ROOT);
    int dotIndex = upperName.indexOf('.');
    String baseName = dotIndex < 0 ? upperName : upperName.substring(0, dotIndex);
    return "CON".equals(baseName) ||
           "PRN".equals(baseName) ||
           "AUX".equals(baseName) ||
           "NUL".equals(baseName) ||
           baseName.matches("COM[1-9]") ||
           baseName.matches("LPT[1-9]");
  }

  /**
   * Replaces the first character with a two-digit upper-case hex escape, e.g. "con" becomes
   * "%63on", so the name no longer matches a reserved one. Empty input is returned as is.
   */
  private String percentEncodeFirstCharacter(String name) {
    if ( name.length() < 1 ) {
      return name;
    }
    String hex = Integer.toHexString(name.charAt(0)).toUpperCase(Locale.ROOT);
    if ( hex.length() < 2 ) {
      hex = "0" + hex;
    }
    return "%" + hex + name.substring(1);
  }
}
