// Small stand-in for the ksqlDB REST client, written from this program's callers (KsqlMapper):
// only the members they use. It speaks the ksqlDB REST API over HTTP with JSON.
package io.confluent.ksql.rest.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.ksql.rest.entity.HealthCheckResponse;
import io.confluent.ksql.rest.entity.KsqlEntityList;
import io.confluent.ksql.rest.entity.KsqlErrorMessage;
import io.confluent.ksql.rest.entity.ServerInfo;
import io.confluent.ksql.rest.entity.StreamedRow;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Client of one ksqlDB server: statements go to POST /ksql, queries and PRINT to POST /query
 * (answers streamed line by line), server info to GET /info and health to GET /healthcheck.
 */
public final class KsqlRestClient implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);

    private final String serverAddress;
    private final Map<String, Object> localProps;
    private final Optional<BasicCredentials> credentials;
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private KsqlRestClient(String serverAddress, Map<String, ?> localProps, Optional<BasicCredentials> credentials) {
        this.serverAddress = serverAddress.endsWith("/") ? serverAddress.substring(0, serverAddress.length() - 1) : serverAddress;
        this.localProps = new HashMap<>(localProps);
        this.credentials = credentials;
    }

    /**
     * The client properties and the Confluent Cloud key are not used by this stand-in.
     */
    public static KsqlRestClient create(String serverAddress, Map<String, ?> localProps, Map<String, String> clientProps,
            Optional<BasicCredentials> credentials, Optional<BasicCredentials> ccloudApiKey) {
        return new KsqlRestClient(serverAddress, localProps, credentials);
    }

    public RestResponse<ServerInfo> getServerInfo() {
        return get("/info", body -> MAPPER.treeToValue(MAPPER.readTree(body).path("KsqlServerInfo"), ServerInfo.class));
    }

    public RestResponse<HealthCheckResponse> getServerHealth() {
        return get("/healthcheck", body -> MAPPER.readValue(body, HealthCheckResponse.class));
    }

    public RestResponse<KsqlEntityList> makeKsqlRequest(String ksql) {
        RestResponse<InputStream> response = post("/ksql", ksql, localProps);
        if (response.isErroneous()) {
            return RestResponse.erroneous(response.getErrorMessage());
        }
        try (InputStream in = response.getResponse()) {
            return RestResponse.successful(MAPPER.readValue(in, KsqlEntityList.class));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read the answer of the ksqlDB server: " + ex.getMessage(), ex);
        }
    }

    /**
     * The rows come as the elements of a JSON array, one per line: "[{...},", "{...},", "{...}]".
     */
    public RestResponse<StreamPublisher<StreamedRow>> makeQueryRequestStreamed(String ksql, Long commandSeqNum, Map<String, ?> properties) {
        // The command sequence number is not sent, unlike the ksqlDB client, which puts it in the
        // request as commandSequenceNumber so the server first catches up to that command before
        // running the query.
        RestResponse<InputStream> response = post("/query", ksql, properties);
        if (response.isErroneous()) {
            return RestResponse.erroneous(response.getErrorMessage());
        }
        return RestResponse.successful(new StreamPublisher<>(response.getResponse(), KsqlRestClient::parseRow));
    }

    public RestResponse<StreamPublisher<String>> makePrintTopicRequest(String ksql, Long commandSeqNum) {
        // As with queries, commandSeqNum is dropped here rather than sent with the PRINT request
        // as the ksqlDB client does.
        RestResponse<InputStream> response = post("/query", ksql, localProps);
        if (response.isErroneous()) {
            return RestResponse.erroneous(response.getErrorMessage());
        }
        return RestResponse.successful(new StreamPublisher<>(response.getResponse(), line -> line));
    }

    @Override
    public void close() {
        // Each request uses its own connection from the JDK client; nothing is held here.
    }

    private static StreamedRow parseRow(String line) {
        String text = line.trim();
        text = text.startsWith("[") ? text.substring(1) : text;
        text = text.endsWith(",") || text.endsWith("]") ? text.substring(0, text.length() - 1) : text;
        if (text.isBlank()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, StreamedRow.class);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read a row of the ksqlDB server: " + text, ex);
        }
    }

    private interface BodyReader<R> {
        R read(String body) throws IOException;
    }

    private <R> RestResponse<R> get(String path, BodyReader<R> reader) {
        RestResponse<InputStream> response = send(HttpRequest.newBuilder(URI.create(serverAddress + path)).GET(), path);
        if (response.isErroneous()) {
            return RestResponse.erroneous(response.getErrorMessage());
        }
        try (InputStream in = response.getResponse()) {
            return RestResponse.successful(reader.read(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot read the answer of the ksqlDB server: " + ex.getMessage(), ex);
        }
    }

    private RestResponse<InputStream> post(String path, String ksql, Map<String, ?> properties) {
        Map<String, Object> body = new HashMap<>();
        body.put("ksql", ksql);
        body.put("streamsProperties", properties == null ? Map.of() : properties);
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(serverAddress + path))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(MAPPER.writeValueAsString(body)));
            return send(request, path);
        } catch (IOException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Answers other than 2xx become the server's error message; a failed connection is thrown.
     */
    private RestResponse<InputStream> send(HttpRequest.Builder request, String path) {
        credentials.ifPresent(c -> request.header("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((c.username() + ":" + c.password()).getBytes(StandardCharsets.UTF_8))));
        try {
            HttpResponse<InputStream> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() / 100 == 2) {
                return RestResponse.successful(response.body());
            }
            String body;
            try (InputStream in = response.body()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return RestResponse.erroneous(toErrorMessage(response.statusCode(), body));
        } catch (IOException ex) {
            // Connection and I/O failures surface as IllegalStateException, whereas the ksqlDB
            // client throws its KsqlRestClientException, so callers that catch only that type will
            // not catch these.
            throw new IllegalStateException("Error issuing request to ksqlDB server " + serverAddress + path + ": " + ex, ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while calling the ksqlDB server", ex);
        }
    }

    private static KsqlErrorMessage toErrorMessage(int status, String body) {
        try {
            JsonNode node = MAPPER.readTree(body);
            if (node != null && node.hasNonNull("message")) {
                return new KsqlErrorMessage(node.path("error_code").asInt(status), node.get("message").asText());
            }
        } catch (IOException ex) {
            // not JSON: the plain body is the message
        }
        return new KsqlErrorMessage(status, "HTTP " + status + (body.isBlank() ? "" : ": " + body.trim()));
    }
}
