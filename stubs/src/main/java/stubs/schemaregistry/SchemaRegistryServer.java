/*
 * Stand-in Schema Registry server: a small replacement of the outside registry, written from the
 * calls this program's registry client makes. It keeps everything in memory and answers from that
 * state. Usage: SchemaRegistryServer [port (default 8081)] [user:password for basic auth]
 */
package stubs.schemaregistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.SchemaProvider;
import io.confluent.kafka.schemaregistry.avro.AvroSchemaProvider;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaReference;
import io.confluent.kafka.schemaregistry.json.JsonSchemaProvider;
import io.confluent.kafka.schemaregistry.protobuf.ProtobufSchemaProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class SchemaRegistryServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Set<String> LEVELS = Set.of("NONE", "BACKWARD", "BACKWARD_TRANSITIVE", "FORWARD",
            "FORWARD_TRANSITIVE", "FULL", "FULL_TRANSITIVE");
    private static final Set<String> MODES = Set.of("READWRITE", "READONLY", "READONLY_OVERRIDE", "IMPORT");

    /** A schema under its id; the same type, text and references always get the same id. */
    private static class StoredSchema {
        final int id;
        final String type;
        final String schema;
        final JsonNode references;
        final String guid = UUID.randomUUID().toString();

        StoredSchema(int id, String type, String schema, JsonNode references) {
            this.id = id;
            this.type = type;
            this.schema = schema;
            this.references = references;
        }
    }

    private static class Version {
        final int version;
        final StoredSchema schema;
        final long ts = System.currentTimeMillis();
        boolean deleted;

        Version(int version, StoredSchema schema) {
            this.version = version;
            this.schema = schema;
        }
    }

    /** An error answer: HTTP status and the registry's error code. */
    private static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final Map<String, SchemaProvider> providers = new HashMap<>();
    private final List<StoredSchema> schemas = new ArrayList<>();
    private final Map<String, List<Version>> subjects = new TreeMap<>();
    private final Map<String, String> subjectCompatibility = new HashMap<>();
    private final Map<String, String> subjectModes = new HashMap<>();
    private String compatibility = "BACKWARD";
    private String mode = "READWRITE";
    private final String authorization;
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 (port 0 picks a free port); userInfo "user:password" or null. */
    public SchemaRegistryServer(int port, String userInfo) throws IOException {
        for (SchemaProvider provider : List.of(new AvroSchemaProvider(), new ProtobufSchemaProvider(), new JsonSchemaProvider())) {
            providers.put(provider.schemaType(), provider);
        }
        authorization = userInfo == null ? null
                : "Basic " + Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SchemaRegistryServer server = new SchemaRegistryServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
                args.length > 1 ? args[1] : null);
        System.out.println("Schema Registry stand-in listening on 127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            if (authorization != null && !authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                throw new ApiError(401, 40101, "Unauthorized");
            }
            List<String> path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) {
                    path.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
                }
            }
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            JsonNode body;
            try {
                body = bytes.length == 0 ? JSON.createObjectNode() : JSON.readTree(bytes);
            } catch (IOException ex) {
                throw new ApiError(400, 400, "Malformed JSON: " + ex.getMessage());
            }
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body);
            }
        } catch (ApiError ex) {
            status = ex.status;
            answer = JSON.createObjectNode().put("error_code", ex.code).put("message", ex.getMessage());
        } catch (RuntimeException ex) {
            status = 500;
            answer = JSON.createObjectNode().put("error_code", 50001).put("message", String.valueOf(ex));
        }
        byte[] out = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object route(String method, List<String> path, Map<String, String> query, JsonNode body) throws ApiError {
        int size = path.size();
        String root = size > 0 ? path.get(0) : "";
        String key = method + " " + root + "/" + size;
        boolean permanent = "true".equals(query.get("permanent"));
        switch (key) {
            case "GET /0":
                return JSON.createObjectNode();
            case "GET subjects/1":
                List<String> ret = new ArrayList<>();
                subjects.keySet().stream().filter(s -> !live(s).isEmpty()).forEach(ret::add);
                return ret;
            case "POST subjects/2":
                return lookup(path.get(1), body);
            case "DELETE subjects/2":
                return deleteSubject(path.get(1), permanent);
            case "GET schemas/3":
                return schemaById(path.get(2));
            case "POST compatibility/5":
                return testCompatibility(path.get(2), path.get(4), body);
            default:
        }
        if ("subjects".equals(root) && size >= 3 && "versions".equals(path.get(2))) {
            String subject = path.get(1);
            if (size == 3 && "GET".equals(method)) {
                List<Integer> versions = new ArrayList<>();
                live(subject).forEach(v -> versions.add(v.version));
                if (versions.isEmpty()) {
                    throw subjectNotFound(subject);
                }
                return versions;
            }
            if (size == 3 && "POST".equals(method)) {
                return register(subject, body);
            }
            if (size == 4 && "GET".equals(method)) {
                return schemaJson(subject, find(subject, path.get(3), "true".equals(query.get("deleted"))));
            }
            if (size == 4 && "DELETE".equals(method)) {
                return deleteVersion(subject, path.get(3), permanent);
            }
        }
        if (("config".equals(root) || "mode".equals(root)) && size <= 2) {
            return setting(method, "mode".equals(root), size == 2 ? path.get(1) : null, body, "true".equals(query.get("defaultToGlobal")));
        }
        throw new ApiError(404, 404, "HTTP 404 Not Found");
    }

    private List<Version> live(String subject) {
        List<Version> ret = new ArrayList<>();
        subjects.getOrDefault(subject, List.of()).stream().filter(v -> !v.deleted).forEach(ret::add);
        return ret;
    }

    private static ApiError subjectNotFound(String subject) {
        return new ApiError(404, 40401, "Subject '" + subject + "' not found.");
    }

    private Version find(String subject, String version, boolean includeDeleted) throws ApiError {
        List<Version> versions = includeDeleted ? subjects.getOrDefault(subject, List.of()) : live(subject);
        if (versions.isEmpty()) {
            throw subjectNotFound(subject);
        }
        if ("latest".equals(version) || "-1".equals(version)) {
            return versions.get(versions.size() - 1);
        }
        try {
            int number = Integer.parseInt(version);
            for (Version v : versions) {
                if (v.version == number) {
                    return v;
                }
            }
        } catch (NumberFormatException ex) {
            throw new ApiError(422, 42202, "The specified version '" + version + "' is not a valid version id.");
        }
        throw new ApiError(404, 40402, "Version " + version + " not found.");
    }

    private ObjectNode schemaJson(String subject, Version version) {
        ObjectNode ret = JSON.createObjectNode().put("subject", subject).put("version", version.version)
                .put("id", version.schema.id).put("guid", version.schema.guid).put("schemaType", version.schema.type)
                .put("schema", version.schema.schema).put("ts", version.ts).put("deleted", version.deleted);
        ret.set("references", version.schema.references);
        return ret;
    }

    private Object schemaById(String id) throws ApiError {
        StoredSchema stored = null;
        try {
            int number = Integer.parseInt(id);
            stored = number >= 1 && number <= schemas.size() ? schemas.get(number - 1) : null;
        } catch (NumberFormatException ignored) {
            // answered as not found below
        }
        if (stored == null) {
            throw new ApiError(404, 40403, "Schema " + id + " not found");
        }
        ObjectNode ret = JSON.createObjectNode().put("schemaType", stored.type).put("schema", stored.schema);
        ret.set("references", stored.references);
        return ret;
    }

    /** Parses schema text of a type, its references read from the stored subjects. */
    private ParsedSchema parse(String type, String schema, JsonNode references) throws ApiError {
        SchemaProvider provider = providers.get(type);
        if (provider == null) {
            throw new ApiError(422, 42201, "Invalid schema type " + type);
        }
        List<SchemaReference> refs = new ArrayList<>();
        references.forEach(r -> refs.add(new SchemaReference(r.path("name").asText(), r.path("subject").asText(), r.path("version").asInt())));
        Map<String, String> resolved = new LinkedHashMap<>();
        resolve(references, resolved);
        return provider.parseSchema(schema, refs, resolved)
                .orElseThrow(() -> new ApiError(422, 42201, "Invalid schema of type " + type));
    }

    private void resolve(JsonNode references, Map<String, String> resolved) throws ApiError {
        for (JsonNode reference : references) {
            if (!resolved.containsKey(reference.path("name").asText())) {
                Version version;
                try {
                    version = find(reference.path("subject").asText(), reference.path("version").asText(), false);
                } catch (ApiError ex) {
                    throw new ApiError(422, 42201, "Invalid schema: reference " + reference + " not found");
                }
                resolve(version.schema.references, resolved);
                resolved.put(reference.path("name").asText(), version.schema.schema);
            }
        }
    }

    private ParsedSchema parse(JsonNode body) throws ApiError {
        return parse(body.path("schemaType").asText("AVRO"), body.path("schema").asText(), body.path("references"));
    }

    private ParsedSchema parse(StoredSchema stored) throws ApiError {
        return parse(stored.type, stored.schema, stored.references);
    }

    private static ArrayNode referencesJson(ParsedSchema schema) {
        ArrayNode ret = JSON.createArrayNode();
        schema.references().forEach(r -> ret.addObject().put("name", r.getName()).put("subject", r.getSubject()).put("version", r.getVersion()));
        return ret;
    }

    private static boolean same(StoredSchema stored, ParsedSchema schema) {
        return stored.type.equals(schema.schemaType()) && stored.schema.equals(schema.canonicalString())
                && stored.references.equals(referencesJson(schema));
    }

    /** Why the schema cannot follow the given versions under the subject's compatibility level. */
    private List<String> incompatibilities(String subject, ParsedSchema schema, List<Version> against) throws ApiError {
        String level = subjectCompatibility.getOrDefault(subject, compatibility);
        List<String> ret = new ArrayList<>();
        for (Version version : "NONE".equals(level) ? List.<Version>of() : against) {
            ParsedSchema previous = parse(version.schema);
            if (!previous.schemaType().equals(schema.schemaType())) {
                ret.add("Schema type changed from " + previous.schemaType() + " to " + schema.schemaType());
                continue;
            }
            if (!level.startsWith("FORWARD")) {
                ret.addAll(schema.isBackwardCompatible(previous));
            }
            if (!level.startsWith("BACKWARD")) {
                ret.addAll(previous.isBackwardCompatible(schema));
            }
        }
        return ret;
    }

    private void checkWritable(String subject) throws ApiError {
        if (subjectModes.getOrDefault(subject, mode).startsWith("READONLY")) {
            throw new ApiError(422, 42205, "Subject " + subject + " is in read-only mode");
        }
    }

    private Object register(String subject, JsonNode body) throws ApiError {
        checkWritable(subject);
        ParsedSchema schema = parse(body);
        List<Version> live = live(subject);
        for (Version version : live) {
            if (same(version.schema, schema)) {
                return JSON.createObjectNode().put("id", version.schema.id);
            }
        }
        String level = subjectCompatibility.getOrDefault(subject, compatibility);
        List<Version> against = level.endsWith("_TRANSITIVE") || live.isEmpty() ? live : live.subList(live.size() - 1, live.size());
        List<String> messages = incompatibilities(subject, schema, against);
        if (!messages.isEmpty()) {
            throw new ApiError(409, 409, "Schema being registered is incompatible with an earlier schema for subject \""
                    + subject + "\", details: " + messages);
        }
        StoredSchema stored = schemas.stream().filter(s -> same(s, schema)).findFirst().orElse(null);
        if (stored == null) {
            stored = new StoredSchema(schemas.size() + 1, schema.schemaType(), schema.canonicalString(), referencesJson(schema));
            schemas.add(stored);
        }
        // Numbers go on after soft-deleted versions, which still hold theirs.
        List<Version> versions = subjects.computeIfAbsent(subject, s -> new ArrayList<>());
        versions.add(new Version(versions.isEmpty() ? 1 : versions.get(versions.size() - 1).version + 1, stored));
        return JSON.createObjectNode().put("id", stored.id);
    }

    private Object lookup(String subject, JsonNode body) throws ApiError {
        List<Version> live = live(subject);
        if (live.isEmpty()) {
            throw subjectNotFound(subject);
        }
        ParsedSchema schema = parse(body);
        for (Version version : live) {
            if (same(version.schema, schema)) {
                return schemaJson(subject, version);
            }
        }
        throw new ApiError(404, 40403, "Schema not found");
    }

    private Object testCompatibility(String subject, String version, JsonNode body) throws ApiError {
        List<String> messages = incompatibilities(subject, parse(body), List.of(find(subject, version, false)));
        ObjectNode ret = JSON.createObjectNode().put("is_compatible", messages.isEmpty());
        messages.forEach(ret.putArray("messages")::add);
        return ret;
    }

    /** A soft delete marks the version; only a soft-deleted version can then be deleted for good. */
    private Object deleteVersion(String subject, String number, boolean permanent) throws ApiError {
        checkWritable(subject);
        Version version = find(subject, number, permanent);
        if (!permanent && version.deleted) {
            throw new ApiError(404, 40406, "Subject '" + subject + "' Version " + version.version
                    + " was soft deleted. Set permanent=true to delete permanently");
        }
        if (permanent && !version.deleted) {
            throw new ApiError(404, 40407, "Subject '" + subject + "' Version " + version.version
                    + " was not deleted first before being permanently deleted");
        }
        version.deleted = true;
        if (permanent) {
            subjects.get(subject).remove(version);
            if (subjects.get(subject).isEmpty()) {
                subjects.remove(subject);
            }
        }
        return version.version;
    }

    private Object deleteSubject(String subject, boolean permanent) throws ApiError {
        checkWritable(subject);
        List<Version> all = subjects.get(subject);
        if (all == null) {
            throw subjectNotFound(subject);
        }
        List<Version> live = live(subject);
        if (!permanent && live.isEmpty()) {
            throw new ApiError(404, 40404, "Subject '" + subject + "' was soft deleted. Set permanent=true to delete permanently");
        }
        if (permanent && !live.isEmpty()) {
            throw new ApiError(404, 40405, "Subject '" + subject + "' was not deleted first before being permanently deleted");
        }
        List<Integer> ret = new ArrayList<>();
        (permanent ? all : live).forEach(v -> {
            v.deleted = true;
            ret.add(v.version);
        });
        if (permanent) {
            subjects.remove(subject);
            subjectCompatibility.remove(subject);
            subjectModes.remove(subject);
        }
        return ret;
    }

    /** GET, PUT and DELETE of the compatibility level or the mode, global (subject null) or per subject. */
    private Object setting(String method, boolean isMode, String subject, JsonNode body, boolean defaultToGlobal) throws ApiError {
        Map<String, String> perSubject = isMode ? subjectModes : subjectCompatibility;
        String current = subject == null ? (isMode ? mode : compatibility) : perSubject.get(subject);
        if (current == null && defaultToGlobal) {
            current = isMode ? mode : compatibility;
        }
        if (current == null && !"PUT".equals(method)) {
            throw new ApiError(404, isMode ? 40409 : 40408, "Subject '" + subject + "' does not have subject-level "
                    + (isMode ? "mode" : "compatibility") + " configured");
        }
        String field = isMode ? "mode" : "compatibilityLevel";
        if ("GET".equals(method)) {
            return JSON.createObjectNode().put(field, current);
        }
        String value = null;
        if ("PUT".equals(method)) {
            value = body.path(isMode ? "mode" : "compatibility").asText().toUpperCase();
            if (!(isMode ? MODES : LEVELS).contains(value)) {
                throw isMode ? new ApiError(422, 42204, "Invalid mode. Valid values are " + MODES)
                        : new ApiError(422, 42203, "Invalid compatibility level. Valid values are " + LEVELS);
            }
        } else if (!"DELETE".equals(method)) {
            throw new ApiError(405, 405, "HTTP 405 Method Not Allowed");
        }
        // A global DELETE goes back to the registry's default.
        if (subject != null) {
            if (value == null) {
                perSubject.remove(subject);
            } else {
                perSubject.put(subject, value);
            }
        } else if (isMode) {
            mode = value == null ? "READWRITE" : value;
        } else {
            compatibility = value == null ? "BACKWARD" : value;
        }
        return JSON.createObjectNode().put(value == null ? field : isMode ? "mode" : "compatibility", value == null ? current : value);
    }
}
