/*
 * Static helpers for moving certificates and private keys between raw bytes, PEM text and
 * java.security.KeyStore instances. Loading checks the bytes against the declared PEM or DER type,
 * then parses them with an X.509 CertificateFactory. Import methods copy entries into a target
 * store and record the aliases written in an ImportResult; the int-returning variants report only
 * the count. Export methods copy one entry into a given store or a newly created one, and the
 * remaining helpers format certificates as PEM, fingerprints or serial numbers. Failures surface
 * as localized exceptions built by I18NHelper.
 */
package com.talribex.common;

import com.talribex.enums.CertFileType;
import com.talribex.enums.StoreFileType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class CertUtils {

  private CertUtils() {
    
  }
  
  public static boolean isPemCertificate(byte[] bytes) {
    // The bytes are decoded as US-ASCII and the PEM header may appear anywhere, so text placed
    // before the header still counts as PEM.
    String text = new String(bytes, StandardCharsets.US_ASCII);
    return text.contains("-----BEGIN CERTIFICATE-----");
  }
  
  public static Collection<? extends Certificate> loadCertificates(byte[] bytes, CertFileType type) throws Exception {
    boolean pem = isPemCertificate(bytes);
    
    // A null type skips both checks and lets the factory accept either encoding.
    if (CertFileType.PEM.equals(type) && !pem) {
      throw I18NHelper.createException("store_import_wrong_type");
    }
    else if (CertFileType.DER.equals(type) && pem) {
      throw I18NHelper.createException("store_import_wrong_type");
    }
    
    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
    try (InputStream inputStream = new ByteArrayInputStream(bytes)) {
      // generateCertificates can return several certificates from one input, for example a PEM
      // chain.
      return certificateFactory.generateCertificates(inputStream);
    }
  }
  
  public static KeyStore createStore(StoreFileType storeType) throws Exception {
    KeyStore ret = KeyStore.getInstance(storeType.getKeyStoreType());
    // Loading with a null stream initializes an empty store. A KeyStore must be loaded before
    // entries can be set on it.
    ret.load(null, new char[0]);
    return ret;
  }
  
  /**
   * Returns a StoreFileType for keystore extensions and a CertFileType for certificate extensions,
   * so callers must check which one they got. For example, " Server.PFX " is trimmed and
   * lowercased and matches P12. Blank names and unknown extensions give null.
   */
  public static Object getFileTypeFromName(String fileName) {
    if (StringUtils.allWhitespace(fileName)) return null;
    String lower = fileName.trim().toLowerCase();
    if (lower.endsWith(".jks")) return StoreFileType.JKS;
    if (lower.endsWith(".p12") || lower.endsWith(".pfx")) return StoreFileType.P12;
    if (lower.endsWith(".pem")) return CertFileType.PEM;
    if (lower.endsWith(".der") || lower.endsWith(".cer")) return CertFileType.DER;
    return null;
  }
  
  public static int importCertificates(KeyStore targetStore, Collection<? extends Certificate> certificates) throws Exception {
    return importCertificatesWithAliases(targetStore, certificates).getCount();
  }
  
  public static ImportResult importCertificatesWithAliases(KeyStore targetStore, Collection<? extends Certificate> certificates) throws Exception {
    return importCertificatesWithAliases(targetStore, certificates, null);
  }
  
  public static ImportResult importCertificatesWithAliases(KeyStore targetStore, Collection<? extends Certificate> certificates, String requestedAlias) throws Exception {
    ImportResult ret = new ImportResult();
    String alias = StringUtils.allWhitespace(requestedAlias) ? null : requestedAlias.trim();
    for (Certificate certificate: certificates) {
      // Without a requested alias, each certificate is stored under its subject name. With one,
      // aliases are numbered by the count so far: "ca" with three certificates gives ca, ca-2 and
      // ca-3. setCertificateEntry overwrites an existing certificate entry with the same alias, so
      // two certificates with the same subject leave one entry but two aliases in the result.
      String certificateAlias = alias == null ? defaultAlias(getCertificateAlias(certificate), "imported") : getImportAlias(alias, ret.getCount());
      targetStore.setCertificateEntry(certificateAlias, certificate);
      ret.addAlias(certificateAlias);
    }
    return ret;
  }
  
  public static int importTrustedCertificates(KeyStore targetStore, KeyStore sourceStore) throws Exception {
    return importTrustedCertificatesWithAliases(targetStore, sourceStore).getCount();
  }
  
  public static ImportResult importTrustedCertificatesWithAliases(KeyStore targetStore, KeyStore sourceStore) throws Exception {
    ImportResult ret = new ImportResult();
    
    List<String> aliases = getCertificateAliases(sourceStore);
    // More than one certificate-bearing alias is rejected. Key entries count too, because
    // getCertificate returns a key entry's first chain certificate. An empty source gives an empty
    // result.
    if (aliases.size() > 1) {
      throw I18NHelper.createException("store_import_multiple_trusted_certs");
    }
    
    for (String alias: aliases) {
      Certificate certificate = sourceStore.getCertificate(alias);
      if (certificate != null) {
        targetStore.setCertificateEntry(alias, certificate);
        ret.addAlias(alias);
      }
    }
    return ret;
  }

  private static List<String> getCertificateAliases(KeyStore sourceStore) throws Exception {
    List<String> ret = new ArrayList<>();
    Enumeration<String> aliases = sourceStore.aliases();
    while (aliases.hasMoreElements()) {
      String alias = aliases.nextElement();
      if (sourceStore.getCertificate(alias) != null) {
        ret.add(alias);
      }
    }
    return ret;
  }
  
  public static int importKeysAndCertificates(KeyStore targetStore, KeyStore sourceStore, String requestedAlias, char[] sourceStorePassword, char[] sourceKeyPassword, char[] targetKeyPassword) throws Exception {
    return importKeysAndCertificatesWithAliases(targetStore, sourceStore, requestedAlias, sourceStorePassword, sourceKeyPassword, targetKeyPassword).getCount();
  }
  
  public static ImportResult importKeysAndCertificatesWithAliases(KeyStore targetStore, KeyStore sourceStore, String requestedAlias, char[] sourceStorePassword, char[] sourceKeyPassword, char[] targetKeyPassword) throws Exception {
    ImportResult ret = new ImportResult();
    List<String> keyAliases = getKeyAliases(sourceStore);
    // With no alias requested, the source must hold exactly one key entry. A requested alias only
    // has to exist, so if it names a certificate-only entry nothing is written and the result
    // stays empty.
    if (keyAliases.isEmpty()) {
      throw I18NHelper.createException("store_import_no_key_entries");
    }

    if (StringUtils.allWhitespace(requestedAlias)) {
      if (keyAliases.size() > 1) {
        throw I18NHelper.createException("store_import_key_alias_required");
      }
      else {
        String alias = importStoreAliasWithResult(targetStore, sourceStore, keyAliases.get(0), sourceStorePassword, sourceKeyPassword, targetKeyPassword);
        if (alias != null) ret.addAlias(alias);
      }
    }
    else if (!sourceStore.containsAlias(requestedAlias)) {
      throw I18NHelper.createException("store_import_alias_not_found");
    }
    else {
      String alias = importStoreAliasWithResult(targetStore, sourceStore, requestedAlias, sourceStorePassword, sourceKeyPassword, targetKeyPassword);
      if (alias != null) ret.addAlias(alias);
    }
    return ret;
  }

  private static List<String> getKeyAliases(KeyStore sourceStore) throws Exception {
    List<String> ret = new ArrayList<>();
    Enumeration<String> aliases = sourceStore.aliases();
    while (aliases.hasMoreElements()) {
      String alias = aliases.nextElement();
      if (sourceStore.isKeyEntry(alias)) {
        ret.add(alias);
      }
    }
    return ret;
  }
  
  public static int importStoreAlias(KeyStore targetStore, KeyStore sourceStore, String alias, char[] sourceStorePassword, char[] sourceKeyPassword, char[] targetKeyPassword) throws Exception {
    // Returns 1 when an entry was written, otherwise 0.
    return importStoreAliasWithResult(targetStore, sourceStore, alias, sourceStorePassword, sourceKeyPassword, targetKeyPassword) == null ? 0 : 1;
  }
  
  /**
   * When no separate key password is given, the store password opens the key and the target
   * password protects it. Otherwise the source key password opens the key, and also protects it
   * unless a target key password is given.
   */
  private static String importStoreAliasWithResult(KeyStore targetStore, KeyStore sourceStore, String alias, char[] sourceStorePassword, char[] sourceKeyPassword, char[] targetKeyPassword) throws Exception {
    if (sourceStore.isKeyEntry(alias)) {
      // Passwords count as empty when they are null or zero-length. Both effective passwords are
      // settled before the key is read.
      char[] effectiveSourceKeyPassword = empty(sourceKeyPassword) ? sourceStorePassword : sourceKeyPassword;
      char[] effectiveTargetKeyPassword = empty(sourceKeyPassword) || !empty(targetKeyPassword) ? targetKeyPassword : sourceKeyPassword;
      Key key = sourceStore.getKey(alias, effectiveSourceKeyPassword);
      Certificate[] chain = sourceStore.getCertificateChain(alias);
      // An alias whose key or chain is missing is skipped and yields null instead of throwing.
      if (key != null && chain != null && chain.length >= 1) {
        // A null or empty effective target password is stored as a zero-length array.
        targetStore.setKeyEntry(alias, key, empty(effectiveTargetKeyPassword) ? new char[0] : effectiveTargetKeyPassword, chain);
        return alias;
      }
    }
    return null;
  }
  
  public static KeyStore exportCertificateToStore(KeyStore sourceStore, String sourceAlias, StoreFileType outputStoreType, String outputAlias) throws Exception {
    KeyStore ret = createStore(outputStoreType);
    exportCertificateToStore(sourceStore, sourceAlias, ret, outputAlias);
    return ret;
  }
  
  public static void exportCertificateToStore(KeyStore sourceStore, String sourceAlias, KeyStore outputStore, String outputAlias) throws Exception {
    Certificate certificate = getCertificate(sourceStore, sourceAlias);
    // A blank output alias falls back to the source alias.
    outputStore.setCertificateEntry(defaultAlias(outputAlias, sourceAlias), certificate);
  }
  
  public static KeyStore exportKeyToStore(KeyStore sourceStore, String sourceAlias, char[] sourceKeyPassword, StoreFileType outputStoreType, String outputAlias, char[] outputKeyPassword) throws Exception {
    KeyStore ret = createStore(outputStoreType);
    exportKeyToStore(sourceStore, sourceAlias, sourceKeyPassword, ret, outputAlias, outputKeyPassword);
    return ret;
  }
  
  public static void exportKeyToStore(KeyStore sourceStore, String sourceAlias, char[] sourceKeyPassword, KeyStore outputStore, String outputAlias, char[] outputKeyPassword) throws Exception {
    // getKey throws when the password is wrong. A missing key or an empty chain is reported as
    // store_export_no_key.
    Key key = sourceStore.getKey(sourceAlias, sourceKeyPassword);
    Certificate[] chain = sourceStore.getCertificateChain(sourceAlias);
    if (key == null || chain == null || chain.length < 1) {
      throw I18NHelper.createException("store_export_no_key");
    }
    // A null output password becomes an empty array, while an empty array is passed through
    // unchanged.
    outputStore.setKeyEntry(defaultAlias(outputAlias, sourceAlias), key, outputKeyPassword == null ? new char[0] : outputKeyPassword, chain);
  }
  
  public static Certificate getCertificate(KeyStore sourceStore, String sourceAlias) throws Exception {
    Certificate certificate = sourceStore.getCertificate(sourceAlias);
    if (certificate == null) {
      throw I18NHelper.createException("store_export_no_certificate");
    }
    return certificate;
  }
  
  public static byte[] certificateToDer(Certificate certificate) throws Exception {
    return certificate.getEncoded();
  }
  
  public static String certificateToPem(Certificate certificate) throws Exception {
    return pemBlock("CERTIFICATE", certificate.getEncoded());
  }
  
  public static String keyToPem(Key key) {
    // Returns an empty string for a null key or for a key that has no encoding.
    return key == null || key.getEncoded() == null ? "" : pemBlock("PRIVATE KEY", key.getEncoded());
  }
  
  /**
   * Holds aliases in the order they were written, and duplicates can occur. addAlias is private,
   * so only CertUtils fills it, and getAliases hands out a copy.
   */
  public static class ImportResult {
    private final List<String> aliases = new ArrayList<>();
    
    private void addAlias(String alias) {
      this.aliases.add(alias);
    }
    
    public int getCount() {
      return this.aliases.size();
    }
    
    public List<String> getAliases() {
      return new ArrayList<>(this.aliases);
    }
    
    public String getAliasText() {
      return String.join(", ", this.aliases);
    }
  }

  public static String pemBlock(String type, byte[] encoded) {
    StringBuilder ret = new StringBuilder();
    ret.append("-----BEGIN ").append(type).append("-----").append('\n');
    // The MIME encoder breaks lines at 64 characters with \n. For example, 100 bytes encode to 136
    // characters, split into lines of 64, 64 and 8. No separator follows the last line, so a
    // newline is appended before the END line.
    ret.append(new String(Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encode(encoded), StandardCharsets.US_ASCII));
    ret.append('\n').append("-----END ").append(type).append("-----").append('\n');
    return ret.toString();
  }
  
  public static String fingerprint(Certificate certificate) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    // The digest is SHA-256 over the DER encoding, written as 32 uppercase hex pairs joined by
    // colons, 95 characters in total. For example, bytes 0x0A and 0xFF start as "0A:FF".
    byte[] bytes = digest.digest(certificate.getEncoded());
    StringBuilder ret = new StringBuilder();
    for (byte b: bytes) {
      if (ret.length() > 0) ret.append(':');
      ret.append(String.format("%02X", b));
    }
    return ret.toString();
  }
  
  public static String getCertificateAlias(Certificate certificate) {
    if (certificate instanceof X509Certificate) {
      // The subject is given in RFC 2253 form, for example "CN=Test,O=Example". Any non-X.509
      // certificate gets the fixed alias "certificate".
      return ((X509Certificate) certificate).getSubjectX500Principal().getName();
    }
    return "certificate";
  }
  
  public static String formatSerialNumber(BigInteger serialNumber) {
    // Hexadecimal with no leading zeros or separators, so 255 becomes "FF".
    return serialNumber.toString(16).toUpperCase();
  }
  
  public static boolean canOpenKey(KeyStore keyStore, String alias, char[] keyPassword) {
    try {
      // A wrong password or an unsupported algorithm throws and gives false, and a missing alias
      // returns null and also gives false.
      return keyStore.getKey(alias, keyPassword) != null;
    }
    catch (Exception ignored) {
      return false;
    }
  }
  
  public static List<String> aliases(KeyStore keyStore) throws Exception {
    List<String> ret = new ArrayList<>();
    Enumeration<String> aliases = keyStore.aliases();
    while (aliases.hasMoreElements()) {
      ret.add(aliases.nextElement());
    }
    return ret;
  }
  
  private static String defaultAlias(String alias, String fallback) {
    return StringUtils.allWhitespace(alias) ? fallback : alias.trim();
  }
  
  private static String getImportAlias(String alias, int index) {
    // Index 0 keeps the alias as is, and index 1 gives alias-2.
    return index == 0 ? alias : alias + "-" + (index + 1);
  }
  
  private static boolean empty(char[] chars) {
    // Null and zero-length are treated alike, which drives the password fallbacks in
    // importStoreAliasWithResult.
    return chars == null || chars.length == 0;
  }
}
