/*
 * Stand-in for the Schema Registry client's CachedSchemaRegistryClient: a small replacement
 * written from this program's callers, not the original library. It calls the registry's REST
 * protocol through RestService and keeps the schemas it fetched by id.
 */
package io.confluent.kafka.schemaregistry.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.client.rest.RestService;
import io.confluent.kafka.schemaregistry.client.rest.entities.Config;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Registry client. Schemas read by id are cached (up to cacheCapacity of them), since a schema
 * id never changes its schema; everything else is asked of the registry each time.
 */
public class CachedSchemaRegistryClient implements SchemaRegistryClient {
    private final RestService restService;
    private final Map<String, SchemaProvider> providers = new HashMap<>();
    private final Map<Integer, ParsedSchema> schemasById;

    /**
     * configs carries basic auth and TLS settings (see RestService.configure); httpHeaders are
     * not sent, this program passes none.
     */
    public CachedSchemaRegistryClient(RestService restService, int cacheCapacity, List<SchemaProvider> providers,
            Map<String, ?> configs, Map<String, String> httpHeaders) {
        this.restService = restService;
        for (SchemaProvider provider : providers) {
            this.providers.put(provider.schemaType(), provider);
        }
        this.schemasById = Collections.synchronizedMap(new LinkedHashMap<Integer, ParsedSchema>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, ParsedSchema> eldest) {
                return size() > cacheCapacity;
            }
        });
        if (configs != null) {
            restService.configure(configs);
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private JsonNode get(String path) throws IOException, RestClientException {
        return restService.request("GET", path, null);
    }

    public Collection<String> getAllSubjects() throws IOException, RestClientException {
        List<String> ret = new ArrayList<>();
        get("/subjects").forEach(n -> ret.add(n.asText()));
        return ret;
    }

    public List<Integer> getAllVersions(String subject) throws IOException, RestClientException {
        List<Integer> ret = new ArrayList<>();
        get("/subjects/" + enc(subject) + "/versions").forEach(n -> ret.add(n.asInt()));
        return ret;
    }

    @Override
    public SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException, RestClientException {
        return metadata(get("/subjects/" + enc(subject) + "/versions/latest"));
    }

    @Override
    public SchemaMetadata getSchemaMetadata(String subject, int version) throws IOException, RestClientException {
        return metadata(get("/subjects/" + enc(subject) + "/versions/" + version));
    }

    private static SchemaMetadata metadata(JsonNode json) {
        return new SchemaMetadata(json.path("id").asInt(), json.path("version").asInt(), json.path("subject").asText(null),
                json.path("schemaType").asText(null), json.path("schema").asText(), references(json),
                json.hasNonNull("ts") ? json.get("ts").asLong() : null,
                json.hasNonNull("deleted") ? json.get("deleted").asBoolean() : null, json.path("guid").asText(null));
    }

    private static List<SchemaReference> references(JsonNode json) {
        List<SchemaReference> ret = new ArrayList<>();
        json.path("references").forEach(r -> ret.add(new SchemaReference(r.path("name").asText(),
                r.path("subject").asText(), r.path("version").asInt())));
        return ret;
    }

    @Override
    public ParsedSchema getSchemaById(int id) throws IOException, RestClientException {
        ParsedSchema ret = schemasById.get(id);
        if (ret == null) {
            JsonNode json = get("/schemas/ids/" + id);
            ret = parseSchema(json.path("schemaType").asText(null), json.path("schema").asText(), references(json))
                    .orElseThrow(() -> new IOException("Invalid schema with id " + id));
            schemasById.put(id, ret);
        }
        return ret;
    }

    /**
     * Parses schema text of the given type (null means AVRO), reading the referenced schemas from
     * the registry. An unknown type or invalid text gives an empty result.
     */
    public Optional<ParsedSchema> parseSchema(String schemaType, String schemaString, List<SchemaReference> references)
            throws IOException, RestClientException {
        SchemaProvider provider = providers.get(schemaType == null ? "AVRO" : schemaType);
        if (provider == null) {
            return Optional.empty();
        }
        Map<String, String> resolved = new LinkedHashMap<>();
        resolveReferences(references, resolved);
        return provider.parseSchema(schemaString, references, resolved);
    }

    /** Referenced schemas first, so each text comes after the ones it needs. */
    private void resolveReferences(List<SchemaReference> references, Map<String, String> resolved)
            throws IOException, RestClientException {
        for (SchemaReference reference : references) {
            if (!resolved.containsKey(reference.getName())) {
                SchemaMetadata meta = getSchemaMetadata(reference.getSubject(), reference.getVersion());
                resolveReferences(meta.getReferences(), resolved);
                resolved.put(reference.getName(), meta.getSchema());
            }
        }
    }

    private static ObjectNode schemaBody(ParsedSchema schema) {
        ObjectNode body = JsonNodeFactory.instance.objectNode();
        body.put("schema", schema.canonicalString());
        body.put("schemaType", schema.schemaType());
        ArrayNode references = body.putArray("references");
        for (SchemaReference reference : schema.references()) {
            references.addObject().put("name", reference.getName())
                    .put("subject", reference.getSubject()).put("version", reference.getVersion());
        }
        return body;
    }

    /** Registers the schema under the subject and returns its id. */
    public int register(String subject, ParsedSchema schema) throws IOException, RestClientException {
        return restService.request("POST", "/subjects/" + enc(subject) + "/versions", schemaBody(schema)).path("id").asInt();
    }

    /** The version under which the subject holds this schema. */
    public int getVersion(String subject, ParsedSchema schema) throws IOException, RestClientException {
        return restService.request("POST", "/subjects/" + enc(subject), schemaBody(schema)).path("version").asInt();
    }

    /** The reasons the schema is incompatible with the subject's latest version; empty if compatible. */
    public List<String> testCompatibilityVerbose(String subject, ParsedSchema schema) throws IOException, RestClientException {
        JsonNode json = restService.request("POST", "/compatibility/subjects/" + enc(subject) + "/versions/latest?verbose=true",
                schemaBody(schema));
        List<String> ret = new ArrayList<>();
        if (!json.path("is_compatible").asBoolean()) {
            json.path("messages").forEach(m -> ret.add(m.asText()));
        }
        return ret;
    }

    public Integer deleteSchemaVersion(String subject, String version, boolean permanent) throws IOException, RestClientException {
        return restService.request("DELETE", "/subjects/" + enc(subject) + "/versions/" + enc(version) + "?permanent=" + permanent, null).asInt();
    }

    public List<Integer> deleteSubject(String subject) throws IOException, RestClientException {
        List<Integer> ret = new ArrayList<>();
        restService.request("DELETE", "/subjects/" + enc(subject), null).forEach(n -> ret.add(n.asInt()));
        return ret;
    }

    private static String configPath(String root, String subject) {
        return subject == null ? root : root + "/" + enc(subject);
    }

    /** The compatibility level of the subject, or the global one for a null subject. */
    public String getCompatibility(String subject) throws IOException, RestClientException {
        return get(configPath("/config", subject)).path("compatibilityLevel").asText();
    }

    /** Sets the compatibility level of the subject, or the global one for a null subject. */
    public Config updateConfig(String subject, Config config) throws IOException, RestClientException {
        ObjectNode body = JsonNodeFactory.instance.objectNode().put("compatibility", config.getCompatibilityLevel());
        return new Config(restService.request("PUT", configPath("/config", subject), body).path("compatibility").asText());
    }

    public void deleteConfig(String subject) throws IOException, RestClientException {
        restService.request("DELETE", configPath("/config", subject), null);
    }

    public String getMode() throws IOException, RestClientException {
        return getMode(null);
    }

    public String getMode(String subject) throws IOException, RestClientException {
        return get(configPath("/mode", subject)).path("mode").asText();
    }

    public String setMode(String mode) throws IOException, RestClientException {
        return setMode(mode, null);
    }

    public String setMode(String mode, String subject) throws IOException, RestClientException {
        ObjectNode body = JsonNodeFactory.instance.objectNode().put("mode", mode);
        return restService.request("PUT", configPath("/mode", subject), body).path("mode").asText();
    }

    public void deleteMode(String subject) throws IOException, RestClientException {
        restService.request("DELETE", configPath("/mode", subject), null);
    }
}
