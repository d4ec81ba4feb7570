// Small stand-in for the state and SQL of a ksqlDB server, written from this program's callers
// (the statements KsqlMapper and the ksqlDB panels send). Regexes, no stream processing engine.
package stubs.ksql;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the topics, streams, tables, persistent queries and connectors that statements declare,
 * and the records INSERT INTO ... VALUES adds (a record goes to the source's topic, so every
 * source on that topic sees it, and every persistent query reading one of them copies its
 * projection into its sink). All answers are built from that state. Identifiers are upper-cased
 * unless quoted with backticks.
 */
class KsqlEngine {

    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final String ID = "(`(?:[^`]|``)+`|[A-Za-z_][A-Za-z0-9_]*)";
    private static final Pattern CREATE = Pattern.compile("CREATE\\s+(OR\\s+REPLACE\\s+)?(STREAM|TABLE)\\s+(IF\\s+NOT\\s+EXISTS\\s+)?" + ID + "\\s*\\((.*?)\\)\\s*(?:WITH\\s*\\((.*)\\))?", FLAGS);
    private static final Pattern CREATE_AS = Pattern.compile("CREATE\\s+(OR\\s+REPLACE\\s+)?(STREAM|TABLE)\\s+(IF\\s+NOT\\s+EXISTS\\s+)?" + ID + "\\s*(?:WITH\\s*\\((.*?)\\)\\s*)?AS\\s+(SELECT\\s.*)", FLAGS);
    private static final Pattern INSERT = Pattern.compile("INSERT\\s+INTO\\s+" + ID + "\\s*(?:\\((.*?)\\)\\s*)?VALUES\\s*\\((.*)\\)", FLAGS);
    private static final Pattern SHOW = Pattern.compile("(?:SHOW|LIST)\\s+(STREAMS|TABLES|QUERIES|(?:ALL\\s+)?TOPICS|PROPERTIES|FUNCTIONS|(?:SOURCE\\s+|SINK\\s+)?CONNECTORS)(\\s+EXTENDED)?", FLAGS);
    private static final Pattern DESCRIBE_ALL = Pattern.compile("DESCRIBE\\s+(STREAMS|TABLES)(\\s+EXTENDED)?", FLAGS);
    private static final Pattern DESCRIBE_OTHER = Pattern.compile("DESCRIBE\\s+(FUNCTION|CONNECTOR)\\s+" + ID, FLAGS);
    private static final Pattern DESCRIBE = Pattern.compile("DESCRIBE\\s+" + ID + "(\\s+EXTENDED)?", FLAGS);
    private static final Pattern EXPLAIN = Pattern.compile("EXPLAIN\\s+(SELECT\\s.*|" + ID + ")", FLAGS);
    private static final Pattern DROP = Pattern.compile("DROP\\s+(STREAM|TABLE|CONNECTOR)\\s+(IF\\s+EXISTS\\s+)?" + ID + "(\\s+DELETE\\s+TOPIC)?", FLAGS);
    private static final Pattern TERMINATE = Pattern.compile("TERMINATE\\s+" + ID, FLAGS);
    private static final Pattern CREATE_CONNECTOR = Pattern.compile("CREATE\\s+(SOURCE|SINK)\\s+CONNECTOR\\s+(IF\\s+NOT\\s+EXISTS\\s+)?" + ID + "\\s+WITH\\s*\\((.*)\\)", FLAGS);
    /**
     * Only a single-source projection with an optional WHERE, EMIT CHANGES and LIMIT is read;
     * ksqlDB also accepts JOIN, GROUP BY, WINDOW and PARTITION BY, which this stub rejects as
     * unreadable or unsupported.
     */
    private static final Pattern SELECT = Pattern.compile("SELECT\\s+(.*?)\\s+FROM\\s+" + ID + "(?:\\s+WHERE\\s+(.*?))?(\\s+EMIT\\s+CHANGES)?(?:\\s+LIMIT\\s+(\\d+))?", FLAGS);
    private static final Pattern PRINT = Pattern.compile("PRINT\\s+('(?:[^']|'')*'|" + ID + ")(\\s+FROM\\s+BEGINNING)?(?:\\s+INTERVAL\\s+\\d+)?(?:\\s+LIMIT\\s+(\\d+))?", FLAGS);
    private static final Pattern COLUMN = Pattern.compile(ID + "\\s+(.+?)(\\s+PRIMARY\\s+KEY|\\s+KEY)?", FLAGS);
    private static final Pattern ITEM = Pattern.compile("(?:(\\w+)\\s*\\(\\s*)?" + ID + "(?:\\s*\\))?(?:\\s+AS\\s+" + ID + ")?", FLAGS);
    private static final Pattern CONDITION = Pattern.compile(ID + "\\s*(=|!=|<>|<=|>=|<|>)\\s*(.+)", FLAGS);
    private static final Pattern PROPERTY = Pattern.compile("('[^']*'|[\\w.]+)\\s*=\\s*('(?:[^']|'')*'|[^,\\s]+)", FLAGS);
    /** Whitespace, "--" line comments and block comments before a statement: KsqlMapper reads past them and sends them along. */
    private static final Pattern COMMENTS = Pattern.compile("(?:\\s|--[^\\r\\n]*|/\\*.*?\\*/)*", Pattern.DOTALL);

    /** Scalar functions SELECT can apply to one column: return type, category, description, body. */
    private static final Map<String, Object[]> FUNCTIONS = new TreeMap<>(Map.of(
            "UCASE", new Object[] {"STRING", "STRING", "Converts a string to upper case.", (Function<Object, Object>) v -> v.toString().toUpperCase(Locale.ROOT)},
            "LCASE", new Object[] {"STRING", "STRING", "Converts a string to lower case.", (Function<Object, Object>) v -> v.toString().toLowerCase(Locale.ROOT)},
            "LEN", new Object[] {"INTEGER", "STRING", "Returns the length of a string.", (Function<Object, Object>) v -> v.toString().length()},
            "ABS", new Object[] {"DOUBLE", "MATHEMATICAL", "Returns the absolute value of a number.", (Function<Object, Object>) v -> Math.abs(((Number) v).doubleValue())}));

    static final class KsqlException extends RuntimeException {
        final String statement;

        KsqlException(String message, String statement) {
            super(message);
            this.statement = statement;
        }
    }

    interface LineSink {
        void write(String line) throws IOException;
    }

    interface StreamJob {
        void run(LineSink out) throws IOException;
    }

    /**
     * Partition and replica counts are kept only for display, and every record goes into one list
     * whatever the count. ksqlDB reads the real Kafka partitions, while this stub's PRINT labels
     * every record partition 0.
     */
    private static final class Topic {
        int partitions;
        int replicas;
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    private static final class Source {
        String name;
        boolean table;
        final Map<String, String> columns = new LinkedHashMap<>();
        final List<String> keys = new ArrayList<>();
        String topic;
        String keyFormat;
        String valueFormat;
        String timestamp;
        String statement;
    }

    /** A SELECT: output name to {source column, function or null}, conditions, push, limit. */
    private static final class Select {
        Source source;
        final Map<String, String[]> items = new LinkedHashMap<>();
        final List<Object[]> conditions = new ArrayList<>();
        boolean push;
        long limit = Long.MAX_VALUE;
        String text;
    }

    private static final class Query {
        String id;
        Select select;
        String sink;
    }

    private final String host;
    private final String clusterId = UUID.randomUUID().toString().substring(0, 22);
    private final Map<String, String> serverProperties = new TreeMap<>();
    private final Map<String, Topic> topics = new TreeMap<>();
    private final Map<String, Source> sources = new TreeMap<>();
    private final Map<String, Query> queries = new TreeMap<>();
    private final Map<String, Map<String, String>> connectors = new TreeMap<>();
    private int sequence;

    KsqlEngine(String host) {
        this.host = host;
        serverProperties.put("ksql.service.id", "default_");
        serverProperties.put("ksql.streams.auto.offset.reset", "latest");
        serverProperties.put("listeners", "http://" + host);
    }

    synchronized Map<String, Object> serverInfo() {
        // The version is the fixed string "standin" here, where ksqlDB reports its own server
        // version.
        return map("version", "standin", "kafkaClusterId", clusterId, "ksqlServiceId", serverProperties.get("ksql.service.id"), "serverStatus", "RUNNING");
    }

    synchronized Map<String, Object> health() {
        // Always reports healthy here, while ksqlDB checks its metastore and Kafka before
        // answering.
        return map("isHealthy", true, "details", map("metastore", map("isHealthy", true)), "serverState", "READY");
    }

    /** Runs the statements in order; the first failing one stops the rest. */
    synchronized List<Map<String, Object>> execute(String ksql, Map<String, Object> properties) {
        List<Map<String, Object>> ret = new ArrayList<>();
        for (String part : split(COMMENTS.matcher(ksql).replaceFirst(""), ';', false)) {
            String statement = COMMENTS.matcher(part).replaceFirst("");
            if (!statement.isBlank()) {
                Map<String, Object> entity = executeOne(statement.trim(), properties);
                if (entity != null) {
                    entity.put("statementText", statement.trim());
                    ret.add(entity);
                }
            }
        }
        return ret;
    }

    private Map<String, Object> executeOne(String sql, Map<String, Object> properties) {
        Matcher m;
        if ((m = CREATE_AS.matcher(sql)).matches()) {
            return createAs(sql, m, properties);
        } else if ((m = CREATE.matcher(sql)).matches()) {
            return create(sql, m);
        } else if ((m = INSERT.matcher(sql)).matches()) {
            insert(sql, m);
            return null;
        } else if ((m = SHOW.matcher(sql)).matches()) {
            // Keeping only the last word folds SOURCE CONNECTORS and SINK CONNECTORS into the full
            // connector list, where ksqlDB lists only the requested type.
            return show(m.group(1).toUpperCase(Locale.ROOT).replaceAll(".*\\s", ""), m.group(2) != null, properties);
        } else if ((m = DESCRIBE_ALL.matcher(sql)).matches()) {
            return show(m.group(1).toUpperCase(Locale.ROOT), true, properties);
        } else if ((m = DESCRIBE_OTHER.matcher(sql)).matches()) {
            return m.group(1).equalsIgnoreCase("FUNCTION") ? describeFunction(sql, name(m.group(2))) : describeConnector(sql, name(m.group(2)));
        } else if ((m = DESCRIBE.matcher(sql)).matches()) {
            return map("@type", "sourceDescription", "sourceDescription", describe(source(sql, name(m.group(1))), m.group(2) != null));
        } else if ((m = EXPLAIN.matcher(sql)).matches()) {
            return map("@type", "queryDescription", "queryDescription", m.group(2) == null ? explain(null, select(m.group(1)), null) : explain(query(sql, name(m.group(2)))));
        } else if ((m = DROP.matcher(sql)).matches()) {
            return drop(sql, m);
        } else if ((m = TERMINATE.matcher(sql)).matches()) {
            return terminate(sql, name(m.group(1)));
        } else if ((m = CREATE_CONNECTOR.matcher(sql)).matches()) {
            return createConnector(sql, m);
        } else if (sql.matches("(?is)(SELECT|PRINT)\\s.*")) {
            throw new KsqlException("The following statement types should be issued to the '/query' endpoint: SELECT, PRINT", sql);
        }
        throw new KsqlException("Statement not supported by this ksqlDB stand-in: " + sql, sql);
    }

    private Map<String, Object> create(String sql, Matcher m) {
        String name = name(m.group(4));
        boolean table = m.group(2).equalsIgnoreCase("TABLE");
        if (sources.containsKey(name) && m.group(1) == null) {
            if (m.group(3) != null) {
                return status(sql, "Cannot add " + kind(table) + " '" + name + "': A " + kind(table) + " with the same name already exists");
            }
            throw new KsqlException("Cannot add " + kind(table) + " '" + name + "': A " + kind(table) + " with the same name already exists", sql);
        }
        Source source = new Source();
        for (String column : split(m.group(5), ',', true)) {
            Matcher c = COLUMN.matcher(column.trim());
            if (!c.matches()) {
                throw new KsqlException("Cannot read the column definition: " + column.trim(), sql);
            }
            source.columns.put(name(c.group(1)), c.group(2).toUpperCase(Locale.ROOT).replaceAll("^VARCHAR(\\(.*\\))?$", "STRING").replaceAll("^INT$", "INTEGER"));
            if (c.group(3) != null) {
                source.keys.add(name(c.group(1)));
            }
        }
        register(sql, source, name, table, properties(m.group(6)), null);
        return status(sql, (table ? "Table" : "Stream") + " created");
    }

    /** The query copies the records already on the source topic only with auto.offset.reset=earliest. */
    private Map<String, Object> createAs(String sql, Matcher m, Map<String, Object> properties) {
        String name = name(m.group(4));
        boolean table = m.group(2).equalsIgnoreCase("TABLE");
        if (sources.containsKey(name) && m.group(1) == null) {
            throw new KsqlException("Cannot add " + kind(table) + " '" + name + "': A " + kind(table) + " with the same name already exists", sql);
        }
        Query query = new Query();
        query.select = select(m.group(6));
        query.sink = name;
        query.id = (table ? "CTAS_" : "CSAS_") + name + "_" + (++sequence);
        Source sink = new Source();
        for (Map.Entry<String, String[]> item : query.select.items.entrySet()) {
            sink.columns.put(item.getKey(), type(query.select.source, item.getValue()));
            if (item.getValue()[1] == null && query.select.source.keys.contains(item.getValue()[0])) {
                sink.keys.add(item.getKey());
            }
        }
        register(sql, sink, name, table, properties(m.group(5)), query.select.source);
        queries.put(query.id, query);
        if ("earliest".equals(properties.get("auto.offset.reset"))) {
            for (Map<String, Object> record : new ArrayList<>(topics.get(query.select.source.topic).records)) {
                forward(query, record, 0);
            }
        }
        return status(sql, "Created query with ID " + query.id);
    }

    private void register(String sql, Source source, String name, boolean table, Map<String, String> with, Source from) {
        source.name = name;
        source.table = table;
        source.statement = sql;
        source.topic = with.getOrDefault("KAFKA_TOPIC", name);
        source.keyFormat = with.getOrDefault("KEY_FORMAT", with.getOrDefault("FORMAT", from == null ? "KAFKA" : from.keyFormat));
        source.valueFormat = with.getOrDefault("VALUE_FORMAT", with.getOrDefault("FORMAT", from == null ? "JSON" : from.valueFormat));
        source.timestamp = with.getOrDefault("TIMESTAMP", "");
        Topic topic = topics.computeIfAbsent(source.topic, t -> new Topic());
        topic.partitions = Integer.parseInt(with.getOrDefault("PARTITIONS", String.valueOf(Math.max(1, topic.partitions))));
        topic.replicas = Integer.parseInt(with.getOrDefault("REPLICAS", String.valueOf(Math.max(1, topic.replicas))));
        sources.put(name, source);
    }

    private void insert(String sql, Matcher m) {
        Source source = source(sql, name(m.group(1)));
        List<String> columns = new ArrayList<>(source.columns.keySet());
        if (m.group(2) != null) {
            columns.clear();
            split(m.group(2), ',', false).forEach(c -> columns.add(name(c.trim())));
        }
        List<String> values = split(m.group(3), ',', false);
        if (values.size() != columns.size()) {
            throw new KsqlException("Expected " + columns.size() + " values but got " + values.size(), sql);
        }
        Map<String, Object> record = new LinkedHashMap<>();
        // ROWTIME is always the insert time and is not a column an INSERT may name here, whereas
        // ksqlDB lets the statement set ROWTIME itself.
        record.put("ROWTIME", System.currentTimeMillis());
        for (int i = 0; i < columns.size(); i++) {
            String type = source.columns.get(columns.get(i));
            if (type == null) {
                throw new KsqlException("Column name " + columns.get(i) + " does not exist.", sql);
            }
            record.put(columns.get(i), coerce(literal(values.get(i).trim()), type));
        }
        append(source.topic, record, 0);
    }

    /** Adds the record to the topic, copies it through the queries reading from it and wakes the streams. */
    private void append(String topicName, Map<String, Object> record, int depth) {
        topics.computeIfAbsent(topicName, t -> new Topic()).records.add(record);
        for (Query query : new ArrayList<>(queries.values())) {
            if (query.select.source.topic.equals(topicName) && depth < 10) {
                forward(query, record, depth + 1);
            }
        }
        notifyAll();
    }

    private void forward(Query query, Map<String, Object> record, int depth) {
        if (matches(query.select, record)) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("ROWTIME", record.get("ROWTIME"));
            List<Object> values = project(query.select, record);
            int i = 0;
            for (String name : query.select.items.keySet()) {
                out.put(name, values.get(i++));
            }
            append(sources.get(query.sink).topic, out, depth);
        }
    }

    private Map<String, Object> show(String what, boolean extended, Map<String, Object> properties) {
        List<Object> list = new ArrayList<>();
        switch (what) {
            case "STREAMS":
            case "TABLES":
                boolean table = what.equals("TABLES");
                for (Source source : sources.values()) {
                    if (source.table == table) {
                        list.add(extended ? describe(source, true) : map("type", kind(table).toUpperCase(Locale.ROOT), "name", source.name,
                                "topic", source.topic, "keyFormat", source.keyFormat, "valueFormat", source.valueFormat, "isWindowed", false));
                    }
                }
                return extended ? map("@type", "source_descriptions", "sourceDescriptions", list) : map("@type", what.toLowerCase(Locale.ROOT), what.toLowerCase(Locale.ROOT), list);
            case "QUERIES":
                queries.values().forEach(q -> list.add(extended ? explain(q) : runningQuery(q)));
                return extended ? map("@type", "query_descriptions", "queryDescriptions", list) : map("@type", "queries", "queries", list);
            case "TOPICS":
                topics.forEach((name, topic) -> list.add(map("name", name, "replicaInfo", java.util.Collections.nCopies(topic.partitions, topic.replicas))));
                return map("@type", "kafka_topics", "topics", list);
            case "PROPERTIES":
                serverProperties.forEach((name, value) -> list.add(map("name", name, "scope", "KSQL", "value", value, "level", "SERVER", "editable", false)));
                properties.forEach((name, value) -> list.add(map("name", name, "scope", "KSQL", "value", String.valueOf(value), "level", "SESSION", "editable", true)));
                return map("@type", "properties", "properties", list);
            case "FUNCTIONS":
                FUNCTIONS.forEach((name, f) -> list.add(map("name", name, "type", "SCALAR", "category", f[1])));
                return map("@type", "function_names", "functions", list);
            default:
                // Connectors are only stored configs, so their state is always UNASSIGNED; ksqlDB
                // asks the Kafka Connect cluster for the real state.
                connectors.forEach((name, c) -> list.add(map("name", name, "type", c.get("type"), "className", c.get("CONNECTOR.CLASS"), "state", "UNASSIGNED")));
                return map("@type", "connector_list", "connectors", list);
        }
    }

    private Map<String, Object> describe(Source source, boolean extended) {
        List<Object> fields = new ArrayList<>();
        source.columns.forEach((name, type) -> fields.add(field(name, type, source.keys.contains(name))));
        List<Object> reads = new ArrayList<>();
        List<Object> writes = new ArrayList<>();
        for (Query query : queries.values()) {
            if (query.select.source == source) {
                reads.add(runningQuery(query));
            }
            if (query.sink.equals(source.name)) {
                writes.add(runningQuery(query));
            }
        }
        Topic topic = topics.get(source.topic);
        List<Object> stats = new ArrayList<>();
        if (extended && topic != null) {
            long last = topic.records.isEmpty() ? 0 : (Long) topic.records.get(topic.records.size() - 1).get("ROWTIME");
            stats.add(map("host", host, "name", "total-messages", "value", topic.records.size(), "timestamp", last));
        }
        return map("name", source.name, "windowType", null, "readQueries", reads, "writeQueries", writes, "fields", fields,
                "type", kind(source.table).toUpperCase(Locale.ROOT), "timestamp", source.timestamp, "extended", extended,
                "keyFormat", source.keyFormat, "valueFormat", source.valueFormat, "topic", source.topic,
                "partitions", topic == null ? 0 : topic.partitions, "replication", topic == null ? 0 : topic.replicas,
                "statement", source.statement, "clusterStatistics", stats, "clusterErrorStats", new ArrayList<>());
    }

    private Map<String, Object> explain(Query query) {
        return explain(query.id, query.select, query.sink);
    }

    /** A persistent query has an id and a sink; EXPLAIN of a SELECT has neither. */
    private Map<String, Object> explain(String id, Select select, String sink) {
        List<Object> fields = new ArrayList<>();
        select.items.forEach((name, item) -> fields.add(field(name, type(select.source, item), sink != null && sources.get(sink).keys.contains(name))));
        String sinkTopic = sink == null ? null : sources.get(sink).topic;
        // The topology and plan are fixed templates built from the source, the filter and the
        // sink, not the Kafka Streams topology that ksqlDB describes.
        String topology = "Topologies:\n   Sub-topology: 0\n    Source: KSTREAM-SOURCE (topics: [" + select.source.topic + "])\n"
                + (select.conditions.isEmpty() ? "" : "    Processor: WHERE-FILTER\n") + "    Processor: PROJECT\n"
                + (sinkTopic == null ? "" : "    Sink: KSTREAM-SINK (topic: " + sinkTopic + ")\n");
        String plan = (sink == null ? "" : " > [ SINK ] | Schema: " + schema(select) + " | Topic: " + sinkTopic + "\n")
                + "\t\t > [ PROJECT ] | Schema: " + schema(select) + "\n"
                + (select.conditions.isEmpty() ? "" : "\t\t\t\t > [ FILTER ]\n")
                + "\t\t\t\t\t\t > [ SOURCE ] | Schema: " + select.source.name + " | Topic: " + select.source.topic + "\n";
        return map("id", id, "statementText", id == null ? select.text : sourceStatement(sink), "windowType", null, "fields", fields,
                "sources", List.of(select.source.name), "sinks", sink == null ? List.of() : List.of(sink), "topology", topology,
                "executionPlan", plan, "queryType", id == null ? (select.push ? "PUSH" : "PULL") : "PERSISTENT",
                "state", id == null ? null : "RUNNING", "consumerGroupId", id == null ? "" : "_confluent-ksql-" + serverProperties.get("ksql.service.id") + "query_" + id);
    }

    private Map<String, Object> runningQuery(Query query) {
        return map("queryString", sourceStatement(query.sink), "sinks", List.of(query.sink), "sinkKafkaTopics", List.of(sources.get(query.sink).topic),
                "id", query.id, "queryType", "PERSISTENT", "state", "RUNNING");
    }

    private String sourceStatement(String name) {
        return sources.get(name).statement;
    }

    private Map<String, Object> describeFunction(String sql, String name) {
        Object[] f = FUNCTIONS.get(name);
        if (f == null) {
            throw new KsqlException("Can't find any functions with the name '" + name + "'", sql);
        }
        String argument = f[1].equals("MATHEMATICAL") ? "DOUBLE" : "STRING";
        return map("@type", "describe_function", "name", name, "description", f[2], "author", "", "version", "", "path", "internal", "type", "SCALAR",
                "functions", List.of(map("arguments", List.of(map("name", "value", "type", argument, "description", "")), "returnType", f[0], "description", f[2])));
    }

    private Map<String, Object> describeConnector(String sql, String name) {
        Map<String, String> c = connectors.get(name);
        if (c == null) {
            throw new KsqlException("Connector " + name + " does not exist", sql);
        }
        // No Kafka Connect lookup happens: topics, sources and tasks are always empty and the
        // state is UNASSIGNED, unlike ksqlDB, which reports what the Connect cluster returns.
        return map("@type", "connector_description", "connectorClass", c.get("CONNECTOR.CLASS"), "topics", new ArrayList<>(), "sources", new ArrayList<>(),
                "status", map("name", name, "type", c.get("type").toLowerCase(Locale.ROOT), "connector", map("state", "UNASSIGNED", "worker_id", host), "tasks", new ArrayList<>()));
    }

    private Map<String, Object> createConnector(String sql, Matcher m) {
        String name = name(m.group(3));
        if (connectors.containsKey(name)) {
            if (m.group(2) != null) {
                return status(sql, "Connector " + name + " already exists");
            }
            throw new KsqlException("Connector " + name + " already exists", sql);
        }
        Map<String, String> config = new TreeMap<>(properties(m.group(4)));
        config.put("type", m.group(1).toUpperCase(Locale.ROOT));
        connectors.put(name, config);
        return status(sql, "Created connector " + name);
    }

    /** A source that queries read or write cannot be dropped; DELETE TOPIC drops an unused topic. */
    private Map<String, Object> drop(String sql, Matcher m) {
        String name = name(m.group(3));
        if (m.group(1).equalsIgnoreCase("CONNECTOR")) {
            if (connectors.remove(name) == null && m.group(2) == null) {
                throw new KsqlException("Connector " + name + " does not exist", sql);
            }
            return status(sql, "Dropped connector \"" + name + "\"");
        }
        Source source = sources.get(name);
        if (source == null || source.table != m.group(1).equalsIgnoreCase("TABLE")) {
            if (m.group(2) != null) {
                return status(sql, "Source " + name + " does not exist.");
            }
            throw new KsqlException(source == null ? "Source " + name + " does not exist." : "Incompatible data source type is " + kind(source.table).toUpperCase(Locale.ROOT), sql);
        }
        List<String> users = new ArrayList<>();
        queries.values().stream().filter(q -> q.select.source == source || q.sink.equals(name)).forEach(q -> users.add(q.id));
        if (!users.isEmpty()) {
            throw new KsqlException("Cannot drop " + name + ". The following queries read from or write into this source: " + users
                    + ". You need to terminate them before dropping " + name + ".", sql);
        }
        sources.remove(name);
        if (m.group(4) != null && sources.values().stream().noneMatch(s -> s.topic.equals(source.topic))) {
            topics.remove(source.topic);
        }
        notifyAll();
        return status(sql, "Source `" + name + "` (topic: " + source.topic + ") was dropped.");
    }

    private Map<String, Object> terminate(String sql, String id) {
        if (id.equals("ALL")) {
            queries.clear();
        } else if (queries.remove(id) == null) {
            throw new KsqlException("Unknown queryId: " + id, sql);
        }
        return status(sql, "Query terminated.");
    }

    // ------------------------------------------------------------------------ streamed queries

    /**
     * Checks the statement and returns what streams its answer. A pull SELECT (no EMIT CHANGES)
     * ends after the rows held (a table gives the latest row per key); a push SELECT and PRINT
     * start at the end of the topic, or at its start with auto.offset.reset=earliest / FROM
     * BEGINNING, and run until LIMIT or until the client goes away.
     */
    synchronized StreamJob prepareStream(String ksql, Map<String, Object> properties) {
        String sql = split(COMMENTS.matcher(ksql).replaceFirst(""), ';', false).get(0).trim();
        Matcher m = PRINT.matcher(sql);
        if (m.matches()) {
            String wanted = m.group(1).startsWith("'") ? m.group(1).substring(1, m.group(1).length() - 1) : m.group(1);
            String topicName = topics.keySet().stream().filter(t -> m.group(1).startsWith("'") ? t.equals(wanted) : t.equalsIgnoreCase(wanted)).findFirst()
                    .orElseThrow(() -> new KsqlException("Could not find topic '" + wanted + "'. Topic names are case-sensitive.", sql));
            Source source = sources.values().stream().filter(s -> s.topic.equals(topicName)).findFirst().orElse(null);
            long limit = m.group(4) == null ? Long.MAX_VALUE : Long.parseLong(m.group(4));
            int start = m.group(3) == null ? topics.get(topicName).records.size() : 0;
            return out -> {
                out.write("Key format: " + (source == null ? "KAFKA" : source.keyFormat));
                out.write("Value format: " + (source == null ? "JSON" : source.valueFormat));
                follow(topicName, start, limit, record -> printLine(source, record), out);
            };
        }
        Select select = select(sql);
        String header = "[{\"header\":" + json(map("queryId", "transient_" + select.source.name + "_" + Math.abs(UUID.randomUUID().getMostSignificantBits()),
                "schema", schema(select))) + "},";
        if (!select.push) {
            List<String> rows = new ArrayList<>();
            Map<Object, Map<String, Object>> latest = new LinkedHashMap<>();
            for (Map<String, Object> record : topics.get(select.source.topic).records) {
                List<Object> key = new ArrayList<>();
                select.source.keys.forEach(k -> key.add(record.get(k)));
                latest.put(select.source.table && !key.isEmpty() ? key : latest.size(), record);
            }
            latest.values().stream().filter(r -> matches(select, r)).limit(select.limit).forEach(r -> rows.add(rowLine(select, r)));
            return out -> {
                out.write(header);
                for (String row : rows) {
                    out.write(row + ",");
                }
                out.write("]");
            };
        }
        boolean earliest = "earliest".equals(properties.getOrDefault("auto.offset.reset", serverProperties.get("ksql.streams.auto.offset.reset")));
        int start = earliest ? 0 : topics.get(select.source.topic).records.size();
        return out -> {
            out.write(header);
            if (follow(select.source.topic, start, select.limit, r -> matches(select, r) ? rowLine(select, r) + "," : null, out)) {
                out.write("{\"finalMessage\":\"Limit Reached\"}]");
            }
        };
    }

    /**
     * Writes a line for each record of the topic from the start index on, waiting for new ones;
     * an empty line each second while idle finds out when the client has gone. Returns true when
     * the limit was reached, false when the topic was dropped.
     */
    private boolean follow(String topicName, int start, long limit, Function<Map<String, Object>, String> toLine, LineSink out) throws IOException {
        int next = start;
        long written = 0;
        while (written < limit) {
            List<Map<String, Object>> batch;
            synchronized (this) {
                Topic topic = topics.get(topicName);
                if (topic == null) {
                    return false;
                }
                if (next >= topic.records.size()) {
                    try {
                        wait(1000);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                batch = new ArrayList<>(topic.records.subList(Math.min(next, topic.records.size()), topic.records.size()));
                next += batch.size();
            }
            if (batch.isEmpty()) {
                out.write("");
            }
            for (int i = 0; i < batch.size() && written < limit; i++) {
                String line = toLine.apply(batch.get(i));
                if (line != null) {
                    out.write(line);
                    written++;
                }
            }
        }
        return true;
    }

    private String printLine(Source source, Map<String, Object> record) {
        Map<String, Object> value = new LinkedHashMap<>(record);
        value.remove("ROWTIME");
        List<Object> key = new ArrayList<>();
        if (source != null) {
            source.keys.forEach(k -> key.add(value.remove(k)));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS 'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "rowtime: " + format.format(new Date((Long) record.get("ROWTIME"))) + ", key: " + (key.isEmpty() ? "<null>" : key.size() == 1 ? key.get(0) : key)
                + ", value: " + json(value) + ", partition: 0";
    }

    private String rowLine(Select select, Map<String, Object> record) {
        return "{\"row\":" + json(map("columns", project(select, record))) + "}";
    }

    // ------------------------------------------------------------------------ SELECT

    private Select select(String text) {
        Matcher m = SELECT.matcher(text.trim().replaceAll(";\\s*$", ""));
        if (!m.matches()) {
            throw new KsqlException("Statement not supported by this ksqlDB stand-in: " + text, text);
        }
        Select select = new Select();
        select.text = text.trim();
        select.source = source(text, name(m.group(2)));
        select.push = m.group(4) != null;
        select.limit = m.group(5) == null ? Long.MAX_VALUE : Long.parseLong(m.group(5));
        for (String item : split(m.group(1), ',', false)) {
            if (item.trim().equals("*")) {
                select.source.columns.keySet().forEach(c -> select.items.put(c, new String[] {c, null}));
                continue;
            }
            Matcher i = ITEM.matcher(item.trim());
            if (!i.matches() || (i.group(1) != null && !FUNCTIONS.containsKey(i.group(1).toUpperCase(Locale.ROOT)))) {
                throw new KsqlException("Cannot read the select item: " + item.trim(), text);
            }
            String column = column(select.source, name(i.group(2)), text);
            String function = i.group(1) == null ? null : i.group(1).toUpperCase(Locale.ROOT);
            select.items.put(i.group(3) != null ? name(i.group(3)) : function == null ? column : "KSQL_COL_" + select.items.size(), new String[] {column, function});
        }
        if (m.group(3) != null) {
            // Only AND is split here; ksqlDB also takes OR, parentheses and predicates such as IN
            // or LIKE, which make the condition unreadable in this stub.
            for (String condition : m.group(3).split("(?i)\\s+AND\\s+")) {
                Matcher c = CONDITION.matcher(condition.trim());
                if (!c.matches()) {
                    throw new KsqlException("Cannot read the condition: " + condition.trim(), text);
                }
                select.conditions.add(new Object[] {column(select.source, name(c.group(1)), text), c.group(2), literal(c.group(3).trim())});
            }
        }
        return select;
    }

    private boolean matches(Select select, Map<String, Object> record) {
        for (Object[] condition : select.conditions) {
            Object value = record.get((String) condition[0]);
            int cmp = value == null || condition[2] == null ? (value == condition[2] ? 0 : 2)
                    : value instanceof Number && condition[2] instanceof Number ? Double.compare(((Number) value).doubleValue(), ((Number) condition[2]).doubleValue())
                    : value.toString().compareTo(condition[2].toString());
            boolean ok;
            switch ((String) condition[1]) {
                case "=": ok = cmp == 0; break;
                case "<": ok = cmp < 0; break;
                case "<=": ok = cmp <= 0; break;
                case ">": ok = cmp > 0 && cmp != 2; break;
                case ">=": ok = cmp >= 0 && cmp != 2; break;
                default: ok = cmp != 0;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private List<Object> project(Select select, Map<String, Object> record) {
        List<Object> ret = new ArrayList<>();
        for (String[] item : select.items.values()) {
            Object value = record.get(item[0]);
            ret.add(item[1] == null || value == null ? value : ((Function<Object, Object>) FUNCTIONS.get(item[1])[3]).apply(value));
        }
        return ret;
    }

    private String schema(Select select) {
        List<String> columns = new ArrayList<>();
        select.items.forEach((name, item) -> columns.add("`" + name + "` " + type(select.source, item)
                + (item[1] == null && select.source.keys.contains(item[0]) ? " KEY" : "")));
        return String.join(", ", columns);
    }

    private String type(Source source, String[] item) {
        return item[1] == null ? source.columns.get(item[0]) : (String) FUNCTIONS.get(item[1])[0];
    }

    // ------------------------------------------------------------------------ helpers

    private Source source(String sql, String name) {
        Source source = sources.get(name);
        if (source == null) {
            throw new KsqlException(name + " does not exist.", sql);
        }
        return source;
    }

    private Query query(String sql, String id) {
        Query query = queries.get(id);
        if (query == null) {
            throw new KsqlException("Query with id:" + id + " does not exist, use SHOW QUERIES to view the full set of running queries.", sql);
        }
        return query;
    }

    private static String column(Source source, String name, String sql) {
        if (!source.columns.containsKey(name)) {
            throw new KsqlException("Column '" + name + "' cannot be resolved.", sql);
        }
        return name;
    }

    private static Map<String, Object> field(String name, String type, boolean key) {
        return map("name", name, "schema", map("type", type, "fields", null, "memberSchema", null), "type", key ? "KEY" : null);
    }

    private Map<String, Object> status(String sql, String message) {
        return map("@type", "currentStatus", "commandId", "statement/" + (++sequence), "commandStatus", map("status", "SUCCESS", "message", message),
                "commandSequenceNumber", sequence);
    }

    private static String kind(boolean table) {
        return table ? "table" : "stream";
    }

    static String name(String identifier) {
        return identifier.startsWith("`") ? identifier.substring(1, identifier.length() - 1).replace("``", "`") : identifier.toUpperCase(Locale.ROOT);
    }

    /** WITH (...) properties, names upper-cased and values unquoted. */
    private static Map<String, String> properties(String text) {
        Map<String, String> ret = new LinkedHashMap<>();
        Matcher m = PROPERTY.matcher(text == null ? "" : text);
        while (m.find()) {
            ret.put(m.group(1).replace("'", "").toUpperCase(Locale.ROOT), m.group(2).startsWith("'") ? unquote(m.group(2)) : m.group(2));
        }
        return ret;
    }

    private static String unquote(String text) {
        return text.substring(1, text.length() - 1).replace("''", "'");
    }

    private static Object literal(String text) {
        if (text.startsWith("'")) {
            return unquote(text);
        } else if (text.equalsIgnoreCase("NULL")) {
            return null;
        } else if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
            return Boolean.valueOf(text);
        }
        try {
            return text.matches("[-+]?\\d+") ? (Object) Long.valueOf(text) : (Object) Double.valueOf(text);
        } catch (NumberFormatException ex) {
            throw new KsqlException("Cannot read the value: " + text, text);
        }
    }

    private static Object coerce(Object value, String type) {
        if (value == null) {
            return null;
        } else if (type.matches("INT|INTEGER|BIGINT")) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        } else if (type.matches("DOUBLE|DECIMAL.*")) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
        } else if (type.equals("BOOLEAN")) {
            return Boolean.valueOf(value.toString());
        }
        return type.matches("STRING|VARCHAR.*") ? value.toString() : value;
    }

    /**
     * Splits at the separator outside quotes and parentheses (and angle brackets when asked, for
     * types such as MAP<STRING, INT>).
     */
    private static List<String> split(String text, char separator, boolean angles) {
        List<String> ret = new ArrayList<>();
        int depth = 0;
        char quote = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (quote != 0) {
                quote = ch == quote ? 0 : quote;
            } else if (ch == '\'' || ch == '`' || ch == '"') {
                quote = ch;
            } else if (ch == '(' || (angles && ch == '<')) {
                depth++;
            } else if (ch == ')' || (angles && ch == '>')) {
                depth--;
            } else if (ch == separator && depth == 0) {
                ret.add(text.substring(start, i));
                start = i + 1;
            }
        }
        ret.add(text.substring(start));
        return ret;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> ret = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ret.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return ret;
    }

    private static String json(Object value) {
        try {
            return KsqlServer.JSON.writeValueAsString(value);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
