/*
 * Wraps the ksqlDB REST client and turns its responses into this application's model objects and
 * tabular SQL results. Each public method opens its own client through getClient, sends a request,
 * turns an erroneous response into an Exception carrying the server's message, and hands the
 * entity list to a private converter. executeSql picks a path from the statement's first keyword.
 * PRINT and SELECT stream rows to a subscriber and block on a CountDownLatch until it finishes;
 * any other statement goes through makeKsqlRequest and becomes a table when a known entity type is
 * present, or formatted JSON when none is. Calls share only the configuration and the
 * ObjectMapper.
 */
package com.talribex.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.common.StringUtils;

import io.confluent.ksql.rest.client.BasicCredentials;
import io.confluent.ksql.rest.client.KsqlRestClient;
import io.confluent.ksql.rest.client.RestResponse;
import io.confluent.ksql.rest.client.StreamPublisher;
import io.confluent.ksql.rest.entity.ConnectorDescription;
import io.confluent.ksql.rest.entity.ConnectorList;
import io.confluent.ksql.rest.entity.ConnectorStateInfo;
import io.confluent.ksql.rest.entity.FieldInfo;
import io.confluent.ksql.rest.entity.FunctionDescriptionList;
import io.confluent.ksql.rest.entity.FunctionInfo;
import io.confluent.ksql.rest.entity.FunctionNameList;
import io.confluent.ksql.rest.entity.HealthCheckResponse;
import io.confluent.ksql.rest.entity.KafkaTopicInfo;
import io.confluent.ksql.rest.entity.KafkaTopicsList;
import io.confluent.ksql.rest.entity.KsqlEntity;
import io.confluent.ksql.rest.entity.KsqlEntityList;
import io.confluent.ksql.rest.entity.PropertiesList;
import io.confluent.ksql.rest.entity.Queries;
import io.confluent.ksql.rest.entity.QueryDescription;
import io.confluent.ksql.rest.entity.QueryDescriptionEntity;
import io.confluent.ksql.rest.entity.QueryDescriptionList;
import io.confluent.ksql.rest.entity.QueryHostStat;
import io.confluent.ksql.rest.entity.RunningQuery;
import io.confluent.ksql.rest.entity.ServerInfo;
import io.confluent.ksql.rest.entity.SimpleConnectorInfo;
import io.confluent.ksql.rest.entity.SimpleFunctionInfo;
import io.confluent.ksql.rest.entity.SourceDescription;
import io.confluent.ksql.rest.entity.SourceDescriptionEntity;
import io.confluent.ksql.rest.entity.SourceDescriptionList;
import io.confluent.ksql.rest.entity.SourceInfo;
import io.confluent.ksql.rest.entity.StreamedRow;
import io.confluent.ksql.rest.entity.StreamsList;
import io.confluent.ksql.rest.entity.TablesList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from its final fields, so one instance can serve repeated calls; every request
 * builds and closes its own REST client.
 */
public class KsqlMapper {

    private static final Logger LOG = LoggerFactory.getLogger(KsqlMapper.class);
    /**
     * Property key sent with streamed SELECT queries; its value comes from the configuration in
     * getQueryProperties.
     */
    private static final String AUTO_OFFSET_RESET = "auto.offset.reset";

    /**
     * Supplies the endpoint, credentials and offset-reset setting, and is also passed into every
     * KsqlStream, KsqlTable and KsqlQuery built here.
     */
    private final KsqlDB ksqlDB;
    /**
     * Used only by toStatus, to serialize the ServerInfo response into the raw JSON text kept on
     * KsqlStatus.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Not read inside this class; executeSql limits rows with the maxRows argument it is given.
     */
    public static final int DEFAULT_SQL_ROW_LIMIT = 500;

    /**
     * Creates a mapper for the given ksqlDB configuration.
     *
     * @param ksqlDB ksqlDB configuration
     */
    public KsqlMapper(KsqlDB ksqlDB) {
        // Not checked for null; a null configuration fails later, when getClient reads the
        // endpoint.
        this.ksqlDB = ksqlDB;
    }

    //--------------------------------------------------------------------------

    /**
     * Returns server status.
     *
     * @return ksqlDB server status
     * @throws Exception in case of an error
     */
    public KsqlStatus getStatus() throws Exception {
        // try-with-resources closes the client after both requests, on success and on exception
        // alike.
        try (KsqlRestClient client = getClient()) {
            RestResponse<ServerInfo> serverInfoResponse = client.getServerInfo();
            // Server info is checked first, so when it fails the health request is never sent.
            if (serverInfoResponse.isErroneous()) {
                throw new Exception(serverInfoResponse.getErrorMessage().getMessage());
            }

            // The health response supplies only the server state; every other status field comes
            // from ServerInfo.
            RestResponse<HealthCheckResponse> serverHealthResponse = client.getServerHealth();
            if (serverHealthResponse.isErroneous()) {
                throw new Exception(serverHealthResponse.getErrorMessage().getMessage());
            }


            // Both payloads are merged into one KsqlStatus; a JSON serialization failure in
            // toStatus propagates to the caller.
            return toStatus(serverInfoResponse.getResponse(), serverHealthResponse.getResponse());
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Returns all streams.
     *
     * @return list of streams
     * @throws Exception in case of an error
     */
    public List<KsqlStream> getStreams() throws Exception {
        try (KsqlRestClient client = getClient()) {
            // The server answers with an entity list, which toStreams filters for StreamsList
            // entries.
            RestResponse<KsqlEntityList> response = client.makeKsqlRequest("SHOW STREAMS;");
            //noinspection Duplicates
            if (response.isErroneous()) {
                throw new Exception(response.getErrorMessage().getMessage());
            }

            // toStreams ignores unrelated entities and returns the streams sorted.
            return toStreams(response.getResponse());
        }
    }

    /**
     * Returns detailed stream information.
     *
     * @param stream stream
     * @return detailed stream information
     * @throws Exception in case of an error
     */
    public KsqlStreamDetail getStreamDetail(KsqlStream stream) throws Exception {
        // The localized type name is used only in the error message thrown when the server returns
        // no source description.
        return getSourceDetail(stream.getName(), I18NHelper.getUIString("commonui_stream"));
    }

    /**
     * Returns detailed table information.
     *
     * @param table table
     * @return detailed table information
     * @throws Exception in case of an error
     */
    public KsqlStreamDetail getTableDetail(KsqlTable table) throws Exception {
        return getSourceDetail(table.getName(), I18NHelper.getUIString("commonui_table"));
    }

    /**
     * Shared by the stream and table lookups, since DESCRIBE works the same way for both kinds of
     * source; sourceType affects only the failure message.
     */
    private KsqlStreamDetail getSourceDetail(String name, String sourceType) throws Exception {
        try (KsqlRestClient client = getClient()) {
            // The name is wrapped by quoteIdentifier, so a name such as my`src is sent as
            // `my``src` and its case and special characters reach the server unchanged.
            RestResponse<KsqlEntityList> response = client.makeKsqlRequest("DESCRIBE " + quoteIdentifier(name) + " EXTENDED;");
            if (response.isErroneous()) {
                throw new Exception(response.getErrorMessage().getMessage());
            }

            // The first SourceDescriptionEntity in the list is used; any entities after it are
            // ignored.
            for (KsqlEntity entity : response.getResponse()) {
                if (entity instanceof SourceDescriptionEntity) {
                    SourceDescriptionEntity description = (SourceDescriptionEntity) entity;
                    return toStreamDetail(description.getSourceDescription());
                }
            }

            // Reached when the list is empty or has no source description; the message comes from
            // the umessages bundle with the localized source type as its argument.
            throw I18NHelper.createException("umessages", "ksqlmapper_source_details_not_returned", sourceType);
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Returns all tables.
     *
     * @return list of tables
     * @throws Exception in case of an error
     */
    public List<KsqlTable> getTables() throws Exception {
        try (KsqlRestClient client = getClient()) {
            // Same request and error-handling pattern as getStreams, with TablesList as the
            // expected entity.
            RestResponse<KsqlEntityList> response = client.makeKsqlRequest("SHOW TABLES;");
            //noinspection Duplicates
            if (response.isErroneous()) {
                throw new Exception(response.getErrorMessage().getMessage());
            }

            // toTables keeps only TablesList entries and sorts the result.
            return toTables(response.getResponse());
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Returns all queries.
     *
     * @return list of queries
     * @throws Exception in case of an error
     */
    public List<KsqlQuery> getQueries() throws Exception {
        try (KsqlRestClient client = getClient()) {
            // Lists queries; non-Queries entities in the response are skipped by toQueries.
            RestResponse<KsqlEntityList> response = client.makeKsqlRequest("SHOW QUERIES;");
            //noinspection Duplicates
            if (response.isErroneous()) {
                throw new Exception(response.getErrorMessage().getMessage());
            }

            // Ids, types and states that are null become empty strings in toQueries.
            return toQueries(response.getResponse());
        }
    }

    /**
     * Returns detailed query information.
     *
     * @param query query
     * @return detailed query information
     * @throws Exception in case of an error
     */
    public KsqlQueryDetail getQueryDetail(KsqlQuery query) throws Exception {
        try (KsqlRestClient client = getClient()) {
            // The query id is inserted as-is, without the identifier quoting used for stream and
            // table names.
            RestResponse<KsqlEntityList> response = client.makeKsqlRequest("EXPLAIN " + query.getId() + ";");
            if (response.isErroneous()) {
                throw new Exception(response.getErrorMessage().getMessage());
            }

            // Accepts three response shapes: a QueryDescriptionEntity wrapper, a bare
            // QueryDescription, or a QueryDescriptionList whose first element is used; an empty
            // list lets the loop move on to later entities.
            for (Object entity : response.getResponse()) {
                if (entity instanceof QueryDescriptionEntity) {
                    QueryDescriptionEntity description = (QueryDescriptionEntity) entity;
                    return toQueryDetail(description.getQueryDescription());
                } else if (entity instanceof QueryDescription) {
                    return toQueryDetail((QueryDescription) entity);
                } else if (entity instanceof QueryDescriptionList) {
                    QueryDescriptionList descriptions = (QueryDescriptionList) entity;
                    if (!descriptions.getQueryDescriptions().isEmpty()) {
                        return toQueryDetail(descriptions.getQueryDescriptions().get(0));
                    }
                }
            }

            // Thrown when no entity in the response carries a query description.
            throw I18NHelper.createException("ksqlmapper_query_details_not_returned");
        }
    }

    //--------------------------------------------------------------------------

    /**
     * Executes the specified SQL statement.
     *
     * @param sql         SQL statement
     * @param maxRows     maximum number of rows that the statement should return
     * @param listener    query result listener
     * @return SQL result
     * @throws Exception in case of an error
     */
    public KsqlSqlResult executeSql(String sql, long maxRows, KsqlQueryResultListener listener) throws Exception {
        try (KsqlRestClient client = getClient()) {
            String statementType = getStatementType(sql);
            LOG.info("Executing ksqlDB SQL statement. type={}, maxRows={}", statementType, maxRows);

            // PRINT streams raw topic records as strings instead of typed rows, so it needs its
            // own request method and subscriber.
            if (isPrintStatementType(statementType)) {
                long requestStartTime = System.currentTimeMillis();
                // executionTime covers only the server accepting the request; reading the rows is
                // timed separately below.
                RestResponse<StreamPublisher<String>> printResponse = client.makePrintTopicRequest(sql, null);
                long executionTime = System.currentTimeMillis() - requestStartTime;
                if (printResponse.isErroneous()) {
                    throw new Exception(printResponse.getErrorMessage().getMessage());
                }

                LOG.info("ksqlDB print request accepted. requestTime={} ms", executionTime);

                long rowRetrievalStartTime = System.currentTimeMillis();
                // Blocks until the print subscriber finishes, after maxRows rows or when the
                // stream ends or fails.
                KsqlSqlResult result = readPrintRows(printResponse.getResponse(), maxRows, listener);
                result.setExecutionTimeMillis(executionTime);
                result.setRowRetrievalTimeMillis(System.currentTimeMillis() - rowRetrievalStartTime);
                LOG.info("ksqlDB print completed. rows={}, retrievalTime={} ms", result.getRows().size(), result.getRowRetrievalTimeMillis());
                return result;
            }

            // Only statements whose first word is SELECT are streamed; any other keyword,
            // including an empty one, goes to the else branch.
            if (isQueryStatementType(statementType)) {
                long requestStartTime = System.currentTimeMillis();
                // The (Long) cast picks the overload taking a Long for the null second argument;
                // the properties map carries auto.offset.reset.
                RestResponse<StreamPublisher<StreamedRow>> queryResponse = client.makeQueryRequestStreamed(sql, (Long) null, getQueryProperties());
                long executionTime = System.currentTimeMillis() - requestStartTime;
                if (queryResponse.isErroneous()) {
                    throw new Exception(queryResponse.getErrorMessage().getMessage());
                }

                LOG.info("ksqlDB streamed query request accepted. type={}, requestTime={} ms", statementType, executionTime);

                long rowRetrievalStartTime = System.currentTimeMillis();
                // The headers collected by the subscriber become the result's columns; the result
                // can have rows but no headers.
                KsqlSqlResult result = readRows(queryResponse.getResponse(), maxRows, listener);
                LOG.info("ksqlDB streamed rows read. type={}, rows={}, columns={}", statementType, result.getRows().size(), result.getColumns().size());
                // When no column headers arrive, an EXPLAIN of the same SQL on the still-open
                // client is tried; that lookup never throws and may also come back empty.
                if (result.getColumns().isEmpty()) {
                    LOG.info("ksqlDB streamed query returned no column headers. Loading statement metadata with EXPLAIN.");
                    result.setColumns(getStatementColumns(client, sql));
                    LOG.info("ksqlDB EXPLAIN metadata loaded. columns={}", result.getColumns().size());
                }

                // Runs only if the EXPLAIN fallback also found no columns, naming them by
                // position.
                addDefaultColumns(result);
                result.setExecutionTimeMillis(executionTime);
                // Retrieval time starts before readRows and ends here, so it includes any EXPLAIN
                // fallback round trip.
                result.setRowRetrievalTimeMillis(System.currentTimeMillis() - rowRetrievalStartTime);
                LOG.info("ksqlDB SQL query completed. type={}, rows={}, columns={}, retrievalTime={} ms",
                        statementType,
                        result.getRows().size(),
                        result.getColumns().size(),
                        result.getRowRetrievalTimeMillis());

                return result;
            } else {
                // DDL, SHOW, DESCRIBE and other non-query statements take a single
                // request/response round trip.
                long requestStartTime = System.currentTimeMillis();
                RestResponse<KsqlEntityList> statementResponse = client.makeKsqlRequest(sql);
                long executionTime = System.currentTimeMillis() - requestStartTime;
                if (statementResponse.isErroneous()) {
                    throw new Exception(statementResponse.getErrorMessage().getMessage());
                }

                // Returns null when no entity has a known tabular shape, including when the entity
                // list is empty.
                KsqlSqlResult tabularResult = toTabularResult(statementResponse.getResponse());
                if (tabularResult != null) {
                    tabularResult.setExecutionTimeMillis(executionTime);
                    LOG.info("ksqlDB SQL statement completed with tabular result. type={}, rows={}, executionTime={} ms", statementType, tabularResult.getRows().size(), executionTime);
                    return tabularResult;
                }

                // Fallback for unknown entities: the whole entity list is formatted as JSON in the
                // message, and no columns or rows are set.
                KsqlSqlResult ret = new KsqlSqlResult();
                ret.setMessage(StringUtils.formatJson(statementResponse.getResponse()));
                ret.setExecutionTimeMillis(executionTime);
                LOG.info("ksqlDB SQL statement completed. type={}, executionTime={} ms", statementType, executionTime);
                return ret;
            }
        }
    }

    /**
     * A new map is built on each call, so a change to the configured offset-reset value applies to
     * the next query.
     */
    private Map<String, Object> getQueryProperties() {
        Map<String, Object> ret = new HashMap<>();
        ret.put(AUTO_OFFSET_RESET, ksqlDB.getAutoOffsetReset());
        return ret;
    }

    private boolean isQueryStatementType(String statementType) {
        // Exact match against getStatementType's upper-case output; a WITH or EXPLAIN prefix does
        // not count as a query.
        return "SELECT".equals(statementType);
    }

    private boolean isPrintStatementType(String statementType) {
        return "PRINT".equals(statementType);
    }

    private String getStatementType(String sql) {
        int index = 0;
        // Repeats because comments and whitespace can alternate any number of times before the
        // keyword.
        while (index < sql.length()) {
            while (index < sql.length() && Character.isWhitespace(sql.charAt(index))) {
                ++index;
            }

            // The index+1 bound check keeps a lone trailing '-' from being read as a comment start
            // or indexing past the end.
            if ((index + 1) < sql.length() && sql.charAt(index) == '-' && sql.charAt(index + 1) == '-') {
                index += 2;
                // Stops at the line break without consuming it; the next pass of the whitespace
                // loop removes it.
                while (index < sql.length() && sql.charAt(index) != '\n' && sql.charAt(index) != '\r') {
                    ++index;
                }
            } else if ((index + 1) < sql.length() && sql.charAt(index) == '/' && sql.charAt(index + 1) == '*') {
                int end = sql.indexOf("*/", index + 2);
                // An unterminated block comment gives an empty type, which sends the statement
                // down the plain request branch.
                if (end < 0) {
                    return "";
                }
                index = end + 2;
            } else {
                // A non-comment character ends the skipping; the keyword starts here.
                break;
            }
        }

        int start = index;
        // Only letters are taken, so "SELECT*FROM" yields SELECT and a statement starting with a
        // digit or symbol yields "".
        while (index < sql.length() && Character.isLetter(sql.charAt(index))) {
            ++index;
        }
        // Locale.ROOT keeps the upper-casing independent of the default locale, so "select" always
        // maps to the ASCII "SELECT".
        return sql.substring(start, index).toUpperCase(Locale.ROOT);
    }

    /**
     * Collects streamed rows on the subscriber's callback thread while this thread waits. The
     * lists are synchronized because they are written from those callbacks and read here after the
     * latch opens. The latch starts at 1, and the subscriber is its only other holder, so it is
     * the one that releases this thread.
     */
    private KsqlSqlResult readRows(StreamPublisher<StreamedRow> publisher, long maxRows, KsqlQueryResultListener listener) throws Exception {
        List<KsqlQueryRow> rows = Collections.synchronizedList(new ArrayList<>());
        List<KsqlQueryHeader> headers = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        KsqlSubscriber subscriber = new KsqlSubscriber(rows, headers, done, maxRows, listener);

        // Subscribing comes before awaiting; waiting first would block forever, because nothing
        // else could release the latch.
        publisher.subscribe(subscriber);
        try {
            // Waits with no timeout; only the subscriber finishing or an interrupt ends the wait.
            done.await();
        } catch (InterruptedException ex) {
            // On interrupt the subscription is cancelled and the publisher closed so the stream
            // stops, then the interrupt flag is restored before rethrowing.
            subscriber.cancel();
            publisher.close();
            Thread.currentThread().interrupt();
            throw ex;
        }

        // An error recorded by the subscriber is rethrown only after the wait, wrapped in a new
        // Exception, and any rows already collected are discarded.
        if (subscriber.getThrowable() != null) {
            throw new Exception(subscriber.getThrowable());
        }

        LOG.info("ksqlDB subscriber finished. rows={}, headers={}", rows.size(), headers.size());
        // Headers are whatever the subscriber received and may be empty; executeSql handles that
        // case.
        return toSqlResult(headers, rows);
    }

    /**
     * Same blocking pattern as readRows, but the subscriber receives plain strings, and the single
     * column is fixed here because print output carries no schema.
     */
    private KsqlSqlResult readPrintRows(StreamPublisher<String> publisher, long maxRows, KsqlQueryResultListener listener) throws Exception {
        List<KsqlQueryRow> rows = Collections.synchronizedList(new ArrayList<>());
        List<KsqlQueryHeader> headers = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        KsqlPrintSubscriber subscriber = new KsqlPrintSubscriber(rows, done, maxRows, listener);

        // PRINT output always has exactly one localized "value" column, added before any rows
        // arrive.
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_value"), ""));
        if (listener != null) {
            // The listener gets a copy of the header list, so changes to the copy do not touch the
            // list used in the result.
            listener.headersReceived(new ArrayList<>(headers));
        }

        publisher.subscribe(subscriber);
        try {
            done.await();
        } catch (InterruptedException ex) {
            subscriber.cancel();
            publisher.close();
            Thread.currentThread().interrupt();
            throw ex;
        }

        if (subscriber.getThrowable() != null) {
            throw new Exception(subscriber.getThrowable());
        }

        LOG.info("ksqlDB print subscriber finished. rows={}", rows.size());
        return toSqlResult(headers, rows);
    }

    /**
     * Checks each entity in order and converts the first one with a known type; later entities are
     * ignored. Returning null tells executeSql to fall back to the JSON message.
     */
    private KsqlSqlResult toTabularResult(KsqlEntityList entities) {
        for (Object entity : entities) {
            if (entity instanceof PropertiesList) {
                return toPropertiesResult((PropertiesList) entity);
            } else if (entity instanceof ConnectorList) {
                return toConnectorsResult((ConnectorList) entity);
            } else if (entity instanceof KafkaTopicsList) {
                return toTopicsResult((KafkaTopicsList) entity);
            } else if (entity instanceof StreamsList) {
                return toStreamsResult((StreamsList) entity);
            } else if (entity instanceof TablesList) {
                return toTablesResult((TablesList) entity);
            } else if (entity instanceof Queries) {
                return toQueriesResult((Queries) entity);
            } else if (entity instanceof QueryDescriptionEntity) {
                return toQueryDescriptionResult(((QueryDescriptionEntity) entity).getQueryDescription());
            } else if (entity instanceof QueryDescription) {
                return toQueryDescriptionResult((QueryDescription) entity);
            } else if (entity instanceof QueryDescriptionList) {
                return toQueryDescriptionListResult((QueryDescriptionList) entity);
            } else if (entity instanceof FunctionNameList) {
                return toFunctionsResult((FunctionNameList) entity);
            } else if (entity instanceof SourceDescriptionEntity) {
                return toSourceDescriptionResult(((SourceDescriptionEntity) entity).getSourceDescription());
            } else if (entity instanceof SourceDescriptionList) {
                return toSourceDescriptionListResult((SourceDescriptionList) entity);
            } else if (entity instanceof FunctionDescriptionList) {
                return toFunctionDescriptionResult((FunctionDescriptionList) entity);
            } else if (entity instanceof ConnectorDescription) {
                return toConnectorDescriptionResult((ConnectorDescription) entity);
            }
        }

        return null;
    }

    /**
     * Four fixed columns per connector: name, type, class and state, in the order the values are
     * added below.
     */
    private KsqlSqlResult toConnectorsResult(ConnectorList connectorList) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_class"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_state"), ""));

        for (SimpleConnectorInfo connector : connectorList.getConnectors()) {
            List<Object> values = new ArrayList<>();
            values.add(connector.getName());
            values.add(connector.getType());
            values.add(connector.getClassName());
            values.add(connector.getState());
            rows.add(new KsqlQueryRow(values));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * Two columns per topic. The partitions value is the size of the topic's replica info list,
     * and 0 when that list is null.
     */
    private KsqlSqlResult toTopicsResult(KafkaTopicsList topicsList) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_partitions"), ""));

        for (KafkaTopicInfo topic : topicsList.getTopics()) {
            List<Object> values = new ArrayList<>();
            values.add(topic.getName());
            values.add(topic.getReplicaInfo() == null ? 0 : topic.getReplicaInfo().size());
            rows.add(new KsqlQueryRow(values));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * Streams and tables share the header layout from createSourcesHeaders and the row builder
     * createSourceRow.
     */
    private KsqlSqlResult toStreamsResult(StreamsList streamsList) {
        List<KsqlQueryHeader> headers = createSourcesHeaders();
        List<KsqlQueryRow> rows = new ArrayList<>();

        for (SourceInfo.Stream stream : streamsList.getStreams()) {
            rows.add(createSourceRow(stream));
        }

        return toSqlResult(headers, rows);
    }

    private KsqlSqlResult toTablesResult(TablesList tablesList) {
        List<KsqlQueryHeader> headers = createSourcesHeaders();
        List<KsqlQueryRow> rows = new ArrayList<>();

        for (SourceInfo.Table table : tablesList.getTables()) {
            rows.add(createSourceRow(table));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * Five columns whose order must match the values that createSourceRow adds.
     */
    private List<KsqlQueryHeader> createSourcesHeaders() {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_topic"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbstreamspanel_key_format"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbstreamspanel_value_format"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbstreamspanel_windowed"), ""));
        return headers;
    }

    /**
     * Takes the common SourceInfo type so it serves both streams and tables; the windowed flag is
     * stored as a boolean, not text.
     */
    private KsqlQueryRow createSourceRow(SourceInfo source) {
        List<Object> values = new ArrayList<>();
        values.add(source.getName());
        values.add(source.getTopic());
        values.add(source.getKeyFormat());
        values.add(source.getValueFormat());
        values.add(source.isWindowed());
        return new KsqlQueryRow(values);
    }

    /**
     * One row per running query across five columns; null ids and types and an absent state become
     * empty strings.
     */
    private KsqlSqlResult toQueriesResult(Queries queries) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_id"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_state"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("streamcontentpanel_sink_topics"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_query"), ""));

        for (RunningQuery query : queries.getQueries()) {
            List<Object> values = new ArrayList<>();
            values.add(query.getId() == null ? "" : query.getId().toString());
            values.add(query.getQueryType() == null ? "" : query.getQueryType().toString());
            values.add(query.getState().orElse(""));
            // Sink topics are joined with ", ", and a null or empty set gives an empty string.
            values.add(join(query.getSinkKafkaTopics()));
            values.add(query.getQuerySingleLine());
            rows.add(new KsqlQueryRow(values));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * Rows from every description are appended under one shared header set, so a list of two
     * queries with three fields each yields six rows.
     */
    private KsqlSqlResult toQueryDescriptionListResult(QueryDescriptionList queryDescriptionList) {
        List<KsqlQueryHeader> headers = createQueryDescriptionHeaders();
        List<KsqlQueryRow> rows = new ArrayList<>();

        for (QueryDescription description : queryDescriptionList.getQueryDescriptions()) {
            rows.addAll(createQueryDescriptionRows(description));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * A single description uses the same layout as the list case.
     */
    private KsqlSqlResult toQueryDescriptionResult(QueryDescription description) {
        return toSqlResult(createQueryDescriptionHeaders(), createQueryDescriptionRows(description));
    }

    /**
     * Twelve columns; the positions must line up with the values added in
     * createQueryDescriptionRow.
     */
    private List<KsqlQueryHeader> createQueryDescriptionHeaders() {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_id"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_state"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_source"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("streamcontentpanel_sinks"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqlquerycontentpanel_consumer_group"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_field_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_field_schema"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_field_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("streamcontentpanel_statement"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqlquerycontentpanel_topology"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqlquerycontentpanel_execution_plan"), ""));
        return headers;
    }

    /**
     * One row per output field, repeating the query-level values on each; a query with no fields,
     * or a null field list, still gets one row with blank field columns. Three fields give three
     * rows.
     */
    private List<KsqlQueryRow> createQueryDescriptionRows(QueryDescription description) {
        List<KsqlQueryRow> rows = new ArrayList<>();
        if (description.getFields() == null || description.getFields().isEmpty()) {
            rows.add(createQueryDescriptionRow(description, null));
        } else {
            for (FieldInfo field : description.getFields()) {
                rows.add(createQueryDescriptionRow(description, field));
            }
        }

        return rows;
    }

    /**
     * A null field fills the three field columns with empty strings while the other nine columns
     * are filled from the description.
     */
    private KsqlQueryRow createQueryDescriptionRow(QueryDescription description, FieldInfo field) {
        List<Object> values = new ArrayList<>();
        values.add(description.getId() == null ? "" : description.getId().toString());
        values.add(description.getQueryType() == null ? "" : description.getQueryType().toString());
        values.add(description.getState().orElse(""));
        values.add(join(description.getSources()));
        values.add(join(description.getSinks()));
        values.add(description.getConsumerGroupId());
        values.add(field == null ? "" : field.getName());
        values.add(field == null || field.getSchema() == null ? "" : field.getSchema().toTypeString());
        // The field type is an Optional; an absent type becomes an empty string.
        values.add(field == null ? "" : field.getType().map(Object::toString).orElse(""));
        values.add(description.getStatementText());
        values.add(description.getTopology());
        values.add(description.getExecutionPlan());
        return new KsqlQueryRow(values);
    }

    /**
     * One row per function, with name, type and category columns.
     */
    private KsqlSqlResult toFunctionsResult(FunctionNameList functionNameList) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_function_category"), ""));

        for (SimpleFunctionInfo function : functionNameList.getFunctions()) {
            List<Object> values = new ArrayList<>();
            values.add(function.getName());
            values.add(function.getType());
            values.add(function.getCategory());
            rows.add(new KsqlQueryRow(values));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * One row per property, with five columns: name, value, scope, level and editable.
     */
    private KsqlSqlResult toPropertiesResult(PropertiesList propertiesList) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_value"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_property_scope"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_property_level"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_property_editable"), ""));

        for (PropertiesList.Property property : propertiesList.getProperties()) {
            List<Object> values = new ArrayList<>();
            values.add(property.getName());
            values.add(property.getValue());
            values.add(property.getScope());
            values.add(property.getLevel());
            values.add(property.getEditable());
            rows.add(new KsqlQueryRow(values));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * Concatenates the rows of every described source under one shared header set, like the
     * query-description list.
     */
    private KsqlSqlResult toSourceDescriptionListResult(SourceDescriptionList sourceDescriptionList) {
        List<KsqlQueryHeader> headers = createSourceDescriptionHeaders();
        List<KsqlQueryRow> rows = new ArrayList<>();

        for (SourceDescription description : sourceDescriptionList.getSourceDescriptions()) {
            rows.addAll(createSourceDescriptionRows(description));
        }

        return toSqlResult(headers, rows);
    }

    private KsqlSqlResult toSourceDescriptionResult(SourceDescription description) {
        return toSqlResult(createSourceDescriptionHeaders(), createSourceDescriptionRows(description));
    }

    /**
     * Eleven columns; the order must match createSourceDescriptionRow.
     */
    private List<KsqlQueryHeader> createSourceDescriptionHeaders() {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_topic"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbstreamspanel_key_format"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbstreamspanel_value_format"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("streamcontentpanel_window_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_partitions"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("streamcontentpanel_replication"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_field_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_field_schema"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_field_type"), ""));
        return headers;
    }

    /**
     * One row per field with the source values repeated; with no fields there is a single row with
     * blank field columns.
     */
    private List<KsqlQueryRow> createSourceDescriptionRows(SourceDescription description) {
        List<KsqlQueryRow> rows = new ArrayList<>();
        if (description.getFields() == null || description.getFields().isEmpty()) {
            rows.add(createSourceDescriptionRow(description, null));
        } else {
            for (FieldInfo field : description.getFields()) {
                rows.add(createSourceDescriptionRow(description, field));
            }
        }

        return rows;
    }

    /**
     * Window type is an Optional rendered as text, and empty when the source is not windowed.
     */
    private KsqlQueryRow createSourceDescriptionRow(SourceDescription description, FieldInfo field) {
        List<Object> values = new ArrayList<>();
        values.add(description.getName());
        values.add(description.getType());
        values.add(description.getTopic());
        values.add(description.getKeyFormat());
        values.add(description.getValueFormat());
        values.add(description.getWindowType().map(Object::toString).orElse(""));
        values.add(description.getPartitions());
        values.add(description.getReplication());
        values.add(field == null ? "" : field.getName());
        values.add(field == null || field.getSchema() == null ? "" : field.getSchema().toTypeString());
        values.add(field == null ? "" : field.getType().map(Object::toString).orElse(""));
        return new KsqlQueryRow(values);
    }

    /**
     * One row per function variant. Name, type, author and version come from the list and repeat
     * on every row, while arguments, return type and description come from each variant; a
     * function with two variants gives two rows.
     */
    private KsqlSqlResult toFunctionDescriptionResult(FunctionDescriptionList functionDescriptionList) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_function_author"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_function_version"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_function_arguments"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_function_return_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_function_description"), ""));

        for (FunctionInfo function : functionDescriptionList.getFunctions()) {
            List<Object> values = new ArrayList<>();
            values.add(functionDescriptionList.getName());
            values.add(functionDescriptionList.getType());
            values.add(functionDescriptionList.getAuthor());
            values.add(functionDescriptionList.getVersion());
            // Argument types are joined with ", ", and an empty or null list gives "".
            values.add(joinStrings(function.getArgumentTypes()));
            values.add(function.getReturnType());
            values.add(function.getDescription());
            rows.add(new KsqlQueryRow(values));
        }

        return toSqlResult(headers, rows);
    }

    /**
     * The first row describes the connector as a whole, with a blank task column, followed by one
     * row per task. When status is null only the single connector row is produced, with blank
     * name, type, state and worker.
     */
    private KsqlSqlResult toConnectorDescriptionResult(ConnectorDescription connectorDescription) {
        List<KsqlQueryHeader> headers = new ArrayList<>();
        List<KsqlQueryRow> rows = new ArrayList<>();
        ConnectorStateInfo status = connectorDescription.getStatus();

        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_name"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_type"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_class"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_topics"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("ksqldbsqlpanel_connector_task"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_state"), ""));
        headers.add(new KsqlQueryHeader(I18NHelper.getUIString("commonui_worker"), ""));

        // The connector row is always present; task rows are added only when status and its task
        // list are both non-null.
        if (status == null) {
            rows.add(createConnectorDescriptionRow(connectorDescription, null, null));
        } else {
            rows.add(createConnectorDescriptionRow(connectorDescription, status, null));
            if (status.tasks() != null) {
                for (ConnectorStateInfo.TaskState task : status.tasks()) {
                    rows.add(createConnectorDescriptionRow(connectorDescription, status, task));
                }
            }
        }

        return toSqlResult(headers, rows);
    }

    /**
     * For a connector-level row (task null), state and worker come from the connector's own state
     * when it is available; for a task row they come from the task.
     */
    private KsqlQueryRow createConnectorDescriptionRow(
            ConnectorDescription connectorDescription,
            ConnectorStateInfo status,
            ConnectorStateInfo.TaskState task) {
        List<Object> values = new ArrayList<>();
        values.add(status == null ? "" : status.name());
        values.add(status == null ? "" : status.type());
        values.add(connectorDescription.getConnectorClass());
        // Topics are joined with ", ", and a null topic list gives an empty string.
        values.add(connectorDescription.getTopics() == null ? "" : String.join(", ", connectorDescription.getTopics()));
        values.add(task == null ? "" : task.id());
        // Nested choice: a task's state when there is a task, otherwise the connector's state, or
        // "" when status or its connector entry is missing.
        values.add(task == null ? (status == null || status.connector() == null ? "" : status.connector().state()) : task.state());
        values.add(task == null ? (status == null || status.connector() == null ? "" : status.connector().workerId()) : task.workerId());
        return new KsqlQueryRow(values);
    }

    /**
     * Builds the result with a row-count message, e.g. three rows give "3 row(s)"; execution
     * timings are left for the caller to set.
     */
    private KsqlSqlResult toSqlResult(List<KsqlQueryHeader> headers, List<KsqlQueryRow> rows) {
        KsqlSqlResult ret = new KsqlSqlResult();
        ret.setColumns(headers);
        ret.setRows(rows);
        ret.setMessage(ret.getRows().size() + " row(s)");
        return ret;
    }

    /**
     * Does nothing when columns already exist. Otherwise it adds "Column 1" to "Column n" to the
     * result's own column list, where n is the longest row; rows of 2 and 3 values give Column 1
     * to Column 3, and zero rows give none. The column list must be modifiable.
     */
    private void addDefaultColumns(KsqlSqlResult result) {
        int maxColumns = 0;
        if (!result.getColumns().isEmpty()) {
            return;
        }

        for (KsqlQueryRow row : result.getRows()) {
            maxColumns = Math.max(maxColumns, row.getValues().size());
        }

        LOG.info("ksqlDB SQL result has no metadata. Adding default column names. count={}", maxColumns);
        for (int i = 0; i < maxColumns; i++) {
            result.getColumns().add(new KsqlQueryHeader("Column " + (i + 1), ""));
        }
    }

    /**
     * Asks the server to EXPLAIN the query and turns its output fields into headers named by field
     * name and typed by schema string. Any failure is logged and yields an empty list, so a
     * missing schema never fails the query itself.
     */
    private List<KsqlQueryHeader> getStatementColumns(KsqlRestClient client, String sql) {
        List<KsqlQueryHeader> ret = new ArrayList<>();

        try {
            // The caller's SQL is appended unchanged, including any leading comments or trailing
            // semicolon it already has.
            RestResponse<KsqlEntityList> response = client.makeKsqlRequest("EXPLAIN " + sql);
            if (response.isErroneous()) {
                LOG.info("ksqlDB EXPLAIN metadata request failed. error={}", response.getErrorMessage().getMessage());
                return ret;
            }

            QueryDescription description = findQueryDescription(response.getResponse());
            if (description == null) {
                LOG.info("ksqlDB EXPLAIN metadata response did not include a query description.");
                return ret;
            }

            // Field order in the description becomes column order, so the headers line up with the
            // positional row values.
            for (FieldInfo field : description.getFields()) {
                ret.add(new KsqlQueryHeader(field.getName(), field.getSchema() == null ? "" : field.getSchema().toTypeString()));
            }
        } catch (Exception ex) {
            LOG.info("ksqlDB EXPLAIN metadata request could not be used. message={}", ex.getMessage());
            return ret;
        }

        return ret;
    }

    /**
     * Same three-shape search as getQueryDetail, but returns null instead of throwing when nothing
     * matches.
     */
    private QueryDescription findQueryDescription(KsqlEntityList entities) {
        for (Object entity : entities) {
            if (entity instanceof QueryDescriptionEntity) {
                return ((QueryDescriptionEntity) entity).getQueryDescription();
            }
            if (entity instanceof QueryDescription) {
                return (QueryDescription) entity;
            }
            if (entity instanceof QueryDescriptionList) {
                QueryDescriptionList descriptions = (QueryDescriptionList) entity;
                if (!descriptions.getQueryDescriptions().isEmpty()) {
                    return descriptions.getQueryDescriptions().get(0);
                }
            }
        }

        return null;
    }

    /**
     * Maps a query description to the detail model; a null id or type and an absent state or
     * window type become empty strings.
     */
    private KsqlQueryDetail toQueryDetail(QueryDescription description) {
        KsqlQueryDetail ret = new KsqlQueryDetail();
        ret.setId(description.getId() == null ? "" : description.getId().toString());
        ret.setType(description.getQueryType() == null ? "" : description.getQueryType().toString());
        ret.setState(description.getState().orElse(""));
        ret.setConsumerGroupId(description.getConsumerGroupId());
        ret.setStatementText(description.getStatementText());
        ret.setWindowType(description.getWindowType().map(Object::toString).orElse(""));
        ret.setTopology(description.getTopology());
        ret.setExecutionPlan(description.getExecutionPlan());
        // Uses toStreamFields, which iterates the field list directly and so expects it to be
        // non-null.
        ret.setFields(toStreamFields(description.getFields()));
        return ret;
    }

    //--------------------------------------------------------------------------

    private KsqlStreamDetail toStreamDetail(SourceDescription description) {
        // Copies the described source into the detail model, turning Optionals and nested
        // collections into plain strings and model lists.
        KsqlStreamDetail ret = new KsqlStreamDetail();
        ret.setName(description.getName());
        // The server's type string is turned into the enum by KsqlSourceType.fromString.
        ret.setType(KsqlSourceType.fromString(description.getType()));
        ret.setTopic(description.getTopic());
        ret.setKeyFormat(description.getKeyFormat());
        ret.setValueFormat(description.getValueFormat());
        ret.setTimestamp(description.getTimestamp());
        ret.setPartitions(description.getPartitions());
        ret.setReplication(description.getReplication());
        ret.setStatement(description.getStatement());
        // Statistics and error statistics are merged into a single list.
        ret.setStatistics(toStatistics(description.getClusterStatistics(), description.getClusterErrorStats()));
        ret.setWindowType(description.getWindowType().map(Object::toString).orElse(""));
        ret.setFields(toStreamFields(description.getFields()));
        ret.setReadQueries(toStreamQueries(description.getReadQueries()));
        ret.setWriteQueries(toStreamQueries(description.getWriteQueries()));
        return ret;
    }

    /**
     * Regular statistics come first, followed by the error statistics, in server order; either
     * list may be null.
     */
    private List<KsqlStatistics> toStatistics(List<QueryHostStat> stats, List<QueryHostStat> errors) {
        List<KsqlStatistics> ret = new ArrayList<>();
        addStatistics(ret, stats);
        addStatistics(ret, errors);
        return ret;
    }

    /**
     * A null list is skipped, so a source without statistics contributes nothing.
     */
    private void addStatistics(List<KsqlStatistics> ret, List<QueryHostStat> stats) {
        if (stats == null) {
            return;
        }

        for (QueryHostStat stat : stats) {
            // A null host becomes an empty string; name, value and timestamp are copied unchanged.
            ret.add(new KsqlStatistics(
                    stat.host() == null ? "" : stat.host().toString(),
                    stat.name(),
                    stat.getValue(),
                    stat.getTimestamp()));
        }
    }

    /**
     * Converts each field to a name, schema type string, type and header key; absent Optionals and
     * a null schema become empty strings.
     */
    private List<KsqlStreamField> toStreamFields(List<FieldInfo> fields) {
        List<KsqlStreamField> ret = new ArrayList<>();
        for (FieldInfo field : fields) {
            ret.add(new KsqlStreamField(
                    field.getName(),
                    field.getSchema() == null ? "" : field.getSchema().toTypeString(),
                    field.getType().map(Object::toString).orElse(""),
                    field.getHeaderKey().orElse("")));
        }

        return ret;
    }

    /**
     * Converts the read or write queries of a source; the list is iterated directly and must be
     * non-null.
     */
    private List<KsqlStreamQuery> toStreamQueries(List<RunningQuery> queries) {
        List<KsqlStreamQuery> ret = new ArrayList<>();
        for (RunningQuery query : queries) {
            ret.add(new KsqlStreamQuery(
                    query.getId() == null ? "" : query.getId().toString(),
                    query.getState().orElse(""),
                    query.getQueryType() == null ? "" : query.getQueryType().toString(),
                    join(query.getSinks()),
                    join(query.getSinkKafkaTopics()),
                    query.getQueryString()));
        }

        return ret;
    }

    /**
     * Joins a set with ", " after a null or empty check, e.g. {A, B} gives "A, B"; element order
     * follows the set's own iteration order.
     */
    private String join(Set<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }

        return String.join(", ", values);
    }

    /**
     * Same joining rule as join, for any Collection such as the function argument type lists.
     */
    private String joinStrings(Collection<String> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }

        return String.join(", ", values);
    }

    /**
     * Backtick-quotes an identifier and doubles any backtick inside it so the name cannot end the
     * quoting early: orders becomes `orders`, and a`b becomes `a``b`.
     */
    private String quoteIdentifier(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    //--------------------------------------------------------------------------

    private List<KsqlStream> toStreams(KsqlEntityList entities) {
        // Collects streams from every StreamsList entity in the response, so several lists would
        // be merged into one result.
        List<KsqlStream> ret = new ArrayList<>();

        for (KsqlEntity entity : entities) {
            if (entity instanceof StreamsList) {
                StreamsList streamsList = (StreamsList) entity;
                for (SourceInfo.Stream stream : streamsList.getStreams()) {
                    ret.add(new KsqlStream(ksqlDB,
                            stream.getName(),
                            stream.getTopic(),
                            stream.getKeyFormat(),
                            stream.getValueFormat(),
                            stream.isWindowed()
                    ));
                }
            }
        }

        // Sorted by the natural ordering that KsqlStream defines.
        Collections.sort(ret);
        return ret;
    }

    private List<KsqlTable> toTables(KsqlEntityList entities) {
        // Same pattern as toStreams for tables; tables carry no windowed flag.
        List<KsqlTable> ret = new ArrayList<>();

        for (KsqlEntity entity : entities) {
            if (entity instanceof TablesList) {
                TablesList tablesList = (TablesList) entity;
                for (SourceInfo.Table table : tablesList.getTables()) {
                    ret.add(new KsqlTable(ksqlDB,
                            table.getName(),
                            table.getTopic(),
                            table.getKeyFormat(),
                            table.getValueFormat()
                    ));
                }
            }
        }

        // Sorted by KsqlTable's natural ordering.
        Collections.sort(ret);
        return ret;
    }

    private List<KsqlQuery> toQueries(KsqlEntityList entities) {
        // Only the id, type, state and sink topics are kept for the overview list; getQueryDetail
        // loads the full description.
        List<KsqlQuery> ret = new ArrayList<>();

        for (KsqlEntity entity : entities) {
            if (entity instanceof Queries) {
                Queries queries = (Queries) entity;
                for (RunningQuery query : queries.getQueries()) {
                    ret.add(new KsqlQuery(ksqlDB,
                            query.getId() == null ? "" : query.getId().toString(),
                            query.getQueryType() == null ? "" : query.getQueryType().toString(),
                            query.getState().orElse(""),
                            join(query.getSinkKafkaTopics())
                    ));
                }
            }
        }

        // Sorted by KsqlQuery's natural ordering.
        Collections.sort(ret);
        return ret;
    }

    /**
     * Combines ServerInfo fields with the health state, which is "" when absent. The raw JSON is
     * Jackson's serialization of ServerInfo, and a serialization error propagates to getStatus.
     */
    private KsqlStatus toStatus(ServerInfo info, HealthCheckResponse health) throws Exception {
        KsqlStatus ret = new KsqlStatus();
        ret.setVersion(info.getVersion());
        ret.setKafkaClusterId(info.getKafkaClusterId());
        ret.setKsqlServiceId(info.getKsqlServiceId());
        ret.setServerStatus(info.getServerStatus());
        ret.setServerState(health.getServerState().orElse(""));
        ret.setRawJson(objectMapper.writeValueAsString(info));
        return ret;
    }

    /**
     * Builds a new client on every call, and the caller must close it. Basic credentials are
     * attached only when the key has non-whitespace characters, and the secret is used as given;
     * both property maps are empty and the final option is left empty.
     */
    private KsqlRestClient getClient() {
        Optional<BasicCredentials> credentials = Optional.empty();
        if (!StringUtils.allWhitespace(ksqlDB.getKey())) {
            credentials = Optional.of(BasicCredentials.of(ksqlDB.getKey(), ksqlDB.getSecret()));
        }

        return KsqlRestClient.create(ksqlDB.getEndpoint(), Collections.emptyMap(), Collections.emptyMap(), credentials, Optional.empty());
    }
}
