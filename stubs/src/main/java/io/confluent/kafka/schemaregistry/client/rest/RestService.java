/*
 * Stand-in for the Schema Registry client's RestService: a small replacement written from this
 * program's callers, not the original library. It speaks the registry's REST protocol over HTTP.
 */
package io.confluent.kafka.schemaregistry.client.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends requests to the registry URL(s); a comma-separated list is tried in order until one
 * answers.
 */
public class RestService {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String CONTENT_TYPE = "application/vnd.schemaregistry.v1+json";

    private final List<String> baseUrls = new ArrayList<>();
    private HttpClient httpClient = newClient(null);
    private String authorization;

    public RestService(String baseUrl) {
        for (String url : String.valueOf(baseUrl).split(",")) {
            if (!url.isBlank()) {
                baseUrls.add(url.trim().replaceAll("/+$", ""));
            }
        }
    }

    private static HttpClient newClient(SSLContext ssl) {
        HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                .connectTimeout(Duration.ofSeconds(15));
        return ssl == null ? builder.build() : builder.sslContext(ssl).build();
    }

    /**
     * Takes basic auth (source USER_INFO) and the TLS trust and key stores from the client
     * configs; the keys may carry the "schema.registry." prefix.
     */
    public void configure(Map<String, ?> configs) {
        Map<String, String> c = new HashMap<>();
        configs.forEach((k, v) -> c.put(k.replaceFirst("^schema\\.registry\\.", ""), String.valueOf(v)));
        String userInfo = c.get("basic.auth.user.info");
        // Only the USER_INFO credentials source is honoured in this stub. The library client also
        // takes basic credentials from the registry URL (source URL) or from the Kafka SASL
        // settings (SASL_INHERIT), and it supports bearer tokens. Here those settings add no
        // Authorization header at all.
        if ("USER_INFO".equals(c.get("basic.auth.credentials.source")) && userInfo != null) {
            authorization = "Basic " + Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8));
        }
        if (c.containsKey("ssl.truststore.location") || c.containsKey("ssl.keystore.location")) {
            try {
                SSLContext ssl = SSLContext.getInstance("TLS");
                KeyStore trustStore = loadStore(c, "ssl.truststore.");
                KeyStore keyStore = loadStore(c, "ssl.keystore.");
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trustStore);
                KeyManagerFactory kmf = null;
                if (keyStore != null) {
                    kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(keyStore, password(c, "ssl.keystore."));
                }
                ssl.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                httpClient = newClient(ssl);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Cannot set up TLS for the schema registry: " + ex.getMessage(), ex);
            }
        }
    }

    private static char[] password(Map<String, String> c, String prefix) {
        String password = c.get(prefix + "password");
        return password == null ? null : password.toCharArray();
    }

    private static KeyStore loadStore(Map<String, String> c, String prefix) throws Exception {
        String location = c.get(prefix + "location");
        if (location == null) {
            return null;
        }
        KeyStore store = KeyStore.getInstance(c.getOrDefault(prefix + "type", KeyStore.getDefaultType()));
        try (InputStream in = Files.newInputStream(Paths.get(location))) {
            store.load(in, password(c, prefix));
        }
        return store;
    }

    /**
     * Sends one request; body, when not null, is written as JSON. Returns the JSON answer (null
     * when empty); an error status becomes a RestClientException with the registry's error code.
     */
    public JsonNode request(String method, String path, Object body) throws IOException, RestClientException {
        IOException failure = new IOException("No schema registry URL configured");
        for (String baseUrl : baseUrls) {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                    .timeout(Duration.ofSeconds(30)).header("Accept", CONTENT_TYPE + ", application/json")
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body)));
            if (body != null) {
                request.header("Content-Type", CONTENT_TYPE);
            }
            if (authorization != null) {
                request.header("Authorization", authorization);
            }
            HttpResponse<String> response;
            try {
                response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException ex) {
                // a refused connection comes without a message: name the exception and the URL
                failure = ex.getMessage() != null ? ex : new IOException(ex.getClass().getSimpleName() + ": " + baseUrl, ex);
                continue;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw new IOException(ex);
            }
            JsonNode json = null;
            try {
                json = response.body().isBlank() ? null : JSON.readTree(response.body());
            } catch (IOException notJson) {
                if (response.statusCode() < 400) {
                    throw notJson;
                }
            }
            if (response.statusCode() >= 400) {
                String message = json != null && json.has("message") ? json.path("message").asText() : response.body();
                int errorCode = json != null ? json.path("error_code").asInt(response.statusCode()) : response.statusCode();
                throw new RestClientException(message, response.statusCode(), errorCode);
            }
            return json;
        }
        throw failure;
    }
}
