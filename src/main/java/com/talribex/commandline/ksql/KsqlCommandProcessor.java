/*
 * Runs one ksqlDB command, either on the saved connection entries in the environment settings
 * (add, list, describe, test, update, delete) or against a connected server (list or describe
 * tables, streams and queries, or run a single SQL statement). process() dispatches on the command
 * name, checks required arguments with required(), and resolves entries through findKsql or
 * connectKsql. Any exception from a command is caught there and printed as an error. Each output
 * method has a text branch and a record branch chosen by outputFormat. runQuery prints rows as
 * they stream in through a listener and falls back to the collected result only when no row
 * streamed.
 */
package com.talribex.commandline.ksql;

import com.talribex.commandline.BaseProcessor;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.common.KsqlSettings;
import com.talribex.common.StringUtils;
import com.talribex.model.KsqlQuery;
import com.talribex.model.KsqlQueryDetail;
import com.talribex.model.KsqlQueryHeader;
import com.talribex.model.KsqlQueryResultListener;
import com.talribex.model.KsqlQueryRow;
import com.talribex.model.KsqlSqlResult;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlStreamDetail;
import com.talribex.model.KsqlStreamField;
import com.talribex.model.KsqlTable;

import java.util.ArrayList;
import java.util.List;

class KsqlCommandProcessor extends BaseProcessor {
	
	KsqlCommandProcessor() {
		super(null);
	}
	
	/**
	 * target is the value given with the command flag itself and ksqlName comes from -ksql; entry
	 * commands name the entry through target, while server commands need -ksql and use target as
	 * the table, stream or query id.
	 */
	void process(String command, String target, String ksqlName, String endpoint, String newName, String key, String secret,
			String query, String queryFile, String autoOffsetReset, Integer maxRows) {
		try {
			switch(command) {
				case "addKsql":
					addKsql(required(target, "addKsql"), required(endpoint, "endpoint"), key, secret, autoOffsetReset, maxRows);
					break;
				case "listKsqls":
					listKsqls();
					break;
				case "describeKsql":
					describeKsql(findKsql(required(target, "describeKsql")));
					break;
				case "testKsql":
					testKsql(connectKsql(required(target, "testKsql")));
					break;
				case "updateKsql":
					updateKsql(findKsql(required(target, "updateKsql")), newName, endpoint, key, secret, autoOffsetReset, maxRows);
					break;
				case "deleteKsql":
					deleteKsql(findKsql(required(target, "deleteKsql")));
					break;
				case "listKsqlTables":
					listTables(connectKsql(required(ksqlName, "ksql")));
					break;
				case "listKsqlStreams":
					listStreams(connectKsql(required(ksqlName, "ksql")));
					break;
				case "listKsqlQueries":
					listQueries(connectKsql(required(ksqlName, "ksql")));
					break;
				case "runKsqlQuery":
					// The query text is read and checked before connectKsql runs, so a missing or
					// multi-statement query fails without opening a connection.
					String sql = getQuery(query, queryFile);
					runQuery(connectKsql(required(ksqlName, "ksql")), sql, maxRows, autoOffsetReset);
					break;
				case "describeKsqlTable":
					// Arguments are evaluated left to right, so the connection is opened before a
					// missing target name is reported.
					describeSource(findTable(connectKsql(required(ksqlName, "ksql")), required(target, "describeKsqlTable")).getDetails());
					break;
				case "describeKsqlStream":
					describeSource(findStream(connectKsql(required(ksqlName, "ksql")), required(target, "describeKsqlStream")).getDetails());
					break;
				case "describeKsqlQuery":
					describeQuery(findQuery(connectKsql(required(ksqlName, "ksql")), required(target, "describeKsqlQuery")).getDetails());
					break;
				default:
					throw new Exception(I18NHelper.getUIString("commandline_invalid_command"));
			}
		} catch(Exception ex) {
			// Validation errors, lookup failures and connection failures all end here as one
			// printed message instead of leaving process.
			printError(ex.getMessage());
		}
	}
	
	private void addKsql(String name, String endpoint, String key, String secret, String autoOffsetReset, Integer maxRows) throws Exception {
		KsqlDB ksqlDB = new KsqlDB();
		ksqlDB.setName(name);
		ksqlDB.setEndpoint(endpoint);
		ksqlDB.setKey(key);
		ksqlDB.setSecret(secret);
		// Only applied when given, so otherwise the new entry keeps the value KsqlDB starts with;
		// key and secret are set even when null.
		if(autoOffsetReset != null) {
			ksqlDB.setAutoOffsetReset(autoOffsetReset);
		}
		if(maxRows != null) {
			ksqlDB.setMaxRows(maxRows);
		}
		Environment.getEnv().getKsqlDBSettings().addKsqlDB(ksqlDB);
		printOutputKey("commandline_ksql_added", name);
	}
	
	private void listKsqls() {
		List<KsqlDB> ksqlDBs = Environment.getEnv().getKsqlDBSettings().getKsqlDBs();
		if(ksqlDBs.isEmpty()) {
			printOutputKey("commandline_no_ksqls");
		} else {
			// sorted() with no comparator uses natural ordering, so KsqlDB must implement
			// Comparable or the stream throws ClassCastException.
			ksqlDBs.stream()
					.sorted()
					.forEach(ksqlDB -> {
						if(outputFormat.isText()) {
							printOutput(ksqlDB.getName());
						} else {
							printRecord("ksql", ksqlDB.getName());
						}
					});
		}
	}
	
	private void describeKsql(KsqlDB ksqlDB) {
		if(outputFormat.isText()) {
			printOutputKey("commandline_ksql_name", ksqlDB.getName());
			printOutputKey("commandline_ksql_endpoint", ksqlDB.getEndpoint());
			printOutputKey("commandline_ksql_max_rows", ksqlDB.getMaxRows());
			printOutputKey("commandline_ksql_auto_offset_reset", ksqlDB.getAutoOffsetReset());
		} else {
			// Key and secret are left out of both output formats.
			printRecord("name", ksqlDB.getName(), "endpoint", ksqlDB.getEndpoint(), "maxRows", ksqlDB.getMaxRows(), "autoOffsetReset", ksqlDB.getAutoOffsetReset());
		}
	}
	
	private void testKsql(KsqlDB ksqlDB) {
		// Reaching this line means connectKsql found the entry and it was connected or connect()
		// returned without throwing; any failure was reported by process instead.
		printOutputKey("commandline_ksql_connected", ksqlDB.getName());
	}
	
	private void updateKsql(KsqlDB ksqlDB, String newName, String endpoint, String key, String secret, String autoOffsetReset, Integer maxRows) throws Exception {
		// At least one change must be supplied, otherwise nothing would be saved.
		if(newName == null && endpoint == null && key == null && secret == null && autoOffsetReset == null && maxRows == null) {
			throw new Exception(I18NHelper.getUIString("commandline_ksql_update_required"));
		}
		KsqlSettings settings = Environment.getEnv().getKsqlDBSettings();
		if(newName != null) {
			KsqlDB existing = settings.findKsqlDBByName(newName);
			// Renaming an entry to its own current name passes, because the match found is the
			// entry itself.
			if(existing != null && existing != ksqlDB) {
				throw new Exception(I18NHelper.getUIString("ksqldbsettings_ksqldb_duplicate_name"));
			}
			// required still rejects a newName that is non-null but all whitespace.
			ksqlDB.setName(required(newName, "newName"));
		}
		if(endpoint != null) {
			ksqlDB.setEndpoint(required(endpoint, "endpoint"));
		}
		// Key and secret may be set to blank values, unlike name and endpoint.
		if(key != null) {
			ksqlDB.setKey(key);
		}
		if(secret != null) {
			ksqlDB.setSecret(secret);
		}
		if(autoOffsetReset != null) {
			ksqlDB.setAutoOffsetReset(autoOffsetReset);
		}
		if(maxRows != null) {
			ksqlDB.setMaxRows(maxRows);
		}
		// The setters above change the entry object held by the settings, and this call persists
		// those changes.
		Environment.getEnv().saveKsqlDBSettings();
		printOutputKey("ksqldbcontentpanel_server_updated");
	}
	
	private void deleteKsql(KsqlDB ksqlDB) throws Exception {
		Environment.getEnv().getKsqlDBSettings().removeKsqlDB(ksqlDB);
		printOutputKey("commandline_ksql_deleted", ksqlDB.getName());
	}
	
	private void listTables(KsqlDB ksqlDB) throws Exception {
		List<KsqlTable> tables = ksqlDB.getTables(true);
		if(tables.isEmpty()) {
			printOutputKey("commandline_no_ksql_tables");
			return;
		}
		for(KsqlTable table : tables) {
			if(outputFormat.isText()) {
				printOutputKey("commandline_ksql_source", table.getName(), table.getTopic(), table.getKeyFormat(), table.getValueFormat());
			} else {
				printRecord("name", table.getName(), "topic", table.getTopic(), "keyFormat", table.getKeyFormat(), "valueFormat", table.getValueFormat());
			}
		}
	}
	
	private void listStreams(KsqlDB ksqlDB) throws Exception {
		List<KsqlStream> streams = ksqlDB.getStreams(true);
		if(streams.isEmpty()) {
			printOutputKey("commandline_no_ksql_streams");
			return;
		}
		for(KsqlStream stream : streams) {
			if(outputFormat.isText()) {
				printOutputKey("commandline_ksql_stream", stream.getName(), stream.getTopic(), stream.getKeyFormat(), stream.getValueFormat(), stream.isWindowed());
			} else {
				printRecord("name", stream.getName(), "topic", stream.getTopic(), "keyFormat", stream.getKeyFormat(), "valueFormat", stream.getValueFormat(), "windowed", stream.isWindowed());
			}
		}
	}
	
	private void listQueries(KsqlDB ksqlDB) throws Exception {
		List<KsqlQuery> queries = ksqlDB.getQueries(true);
		if(queries.isEmpty()) {
			printOutputKey("commandline_no_ksql_queries");
			return;
		}
		for(KsqlQuery query : queries) {
			if(outputFormat.isText()) {
				printOutputKey("commandline_ksql_query", query.getId(), query.getQueryType(), query.getState(), query.getSinkTopics());
			} else {
				printRecord("id", query.getId(), "type", query.getQueryType(), "state", query.getState(), "sinkTopics", query.getSinkTopics());
			}
		}
	}
	
	private void runQuery(KsqlDB ksqlDB, String sql, Integer maxRows, String autoOffsetReset) throws Exception {
		// A -maxRows value overrides the entry's stored limit for this run only, e.g. -maxRows 50
		// caps the run at 50 even if the entry stores another number.
		int rowLimit = maxRows == null ? ksqlDB.getMaxRows() : maxRows.intValue();
		// Saved so the per-run auto-offset-reset override can be put back on the entry in the
		// finally block.
		String previousAutoOffsetReset = ksqlDB.getAutoOffsetReset();
		List<KsqlQueryHeader> streamedHeaders = new ArrayList<>();
		// One-element arrays let the anonymous listener set these flags, since it may only capture
		// effectively final locals.
		boolean[] streamedRows = {false};
		boolean[] streamedHeadersPrinted = {false};
		if(autoOffsetReset != null) {
			ksqlDB.setAutoOffsetReset(autoOffsetReset);
		}
		try {
			KsqlSqlResult result = ksqlDB.executeSql(sql, rowLimit, new KsqlQueryResultListener() {
				@Override public void headersReceived(List<KsqlQueryHeader> headers) {
					// Headers are replaced, not appended, so records built afterwards pair values
					// with the latest header set.
					streamedHeaders.clear();
					streamedHeaders.addAll(headers);
					// In text mode the header line is printed at most once per run, however often
					// headers arrive.
					if(outputFormat.isText() && !headers.isEmpty() && !streamedHeadersPrinted[0]) {
						printOutput(joinHeaders(headers));
						streamedHeadersPrinted[0] = true;
					}
				}
				@Override public void rowReceived(KsqlQueryRow row) {
					streamedRows[0] = true;
					if(outputFormat.isText()) {
						printOutput(joinValues(row.getValues()));
					} else {
						printRecord(toRecord(streamedHeaders, row));
					}
				}
			});
			// Once any row has streamed, the collected result is skipped so rows and headers are
			// not printed a second time.
			if(streamedRows[0]) {
				return;
			}
			// The server message is shown only when there are no rows to print.
			if(!StringUtils.allWhitespace(result.getMessage()) && !result.hasRows()) {
				printOutput(result.getMessage());
			}
			// Headers are skipped here if the listener already printed them.
			if(result.getColumns() != null && !result.getColumns().isEmpty() && outputFormat.isText() && !streamedHeadersPrinted[0]) {
				printOutput(joinHeaders(result.getColumns()));
			}
			for(KsqlQueryRow row : result.getRows()) {
				if(outputFormat.isText()) {
					printOutput(joinValues(row.getValues()));
				} else {
					printRecord(toRecord(result.getColumns(), row));
				}
			}
		} finally {
			// Runs even when executeSql throws, and only restores the value if this run changed
			// it.
			if(autoOffsetReset != null) {
				ksqlDB.setAutoOffsetReset(previousAutoOffsetReset);
			}
		}
	}
	
	private void describeSource(KsqlStreamDetail detail) {
		if(outputFormat.isText()) {
			printOutputKey("commandline_ksql_source_detail", detail.getName(), detail.getType(), detail.getTopic(), detail.getKeyFormat(), detail.getValueFormat(), detail.getWindowType(), detail.getPartitions(), detail.getReplication());
			printOutputKey("commandline_ksql_statement");
			// A null statement prints as an empty line so the heading is still followed by its
			// section.
			printOutput(detail.getStatement() == null ? "" : detail.getStatement());
			printOutputKey("commandline_ksql_fields");
			for(KsqlStreamField field : detail.getFields()) {
				printOutputKey("commandline_ksql_field", field.getName(), field.getSchema(), field.getType());
			}
		} else {
			printRecord("name", detail.getName(), "type", detail.getType(), "topic", detail.getTopic(), "keyFormat", detail.getKeyFormat(), "valueFormat", detail.getValueFormat(),
					"windowType", detail.getWindowType(), "partitions", detail.getPartitions(), "replication", detail.getReplication(), "statement", detail.getStatement());
			for(KsqlStreamField field : detail.getFields()) {
				printRecord("field", field.getName(), "schema", field.getSchema(), "type", field.getType());
			}
		}
	}
	
	private void describeQuery(KsqlQueryDetail detail) {
		if(outputFormat.isText()) {
			printOutputKey("commandline_ksql_query_detail", detail.getId(), detail.getType(), detail.getState(), detail.getConsumerGroupId(), detail.getWindowType());
			printOutputKey("commandline_ksql_statement");
			printOutput(detail.getStatementText() == null ? "" : detail.getStatementText());
			printOutputKey("commandline_ksql_fields");
			for(KsqlStreamField field : detail.getFields()) {
				printOutputKey("commandline_ksql_field", field.getName(), field.getSchema(), field.getType());
			}
			printOutputKey("commandline_ksql_topology");
			printOutput(detail.getTopology() == null ? "" : detail.getTopology());
			printOutputKey("commandline_ksql_execution_plan");
			printOutput(detail.getExecutionPlan() == null ? "" : detail.getExecutionPlan());
		} else {
			printRecord("id", detail.getId(), "type", detail.getType(), "state", detail.getState(), "consumerGroup", detail.getConsumerGroupId(), "windowType", detail.getWindowType(),
					"statement", detail.getStatementText(), "topology", detail.getTopology(), "executionPlan", detail.getExecutionPlan());
			for(KsqlStreamField field : detail.getFields()) {
				printRecord("field", field.getName(), "schema", field.getSchema(), "type", field.getType());
			}
		}
	}
	
	private KsqlDB connectKsql(String name) throws Exception {
		KsqlDB ksqlDB = findKsql(name);
		// An entry that is already connected is reused without reconnecting.
		if(!ksqlDB.isConnected()) {
			ksqlDB.connect();
		}
		return ksqlDB;
	}
	
	private KsqlDB findKsql(String name) throws Exception {
		KsqlDB ksqlDB = Environment.getEnv().getKsqlDBSettings().findKsqlDBByName(name);
		if(ksqlDB == null) {
			throw new Exception(I18NHelper.getUIString("commandline_invalid_ksql", name));
		}
		return ksqlDB;
	}
	
	private KsqlTable findTable(KsqlDB ksqlDB, String name) throws Exception {
		for(KsqlTable table : ksqlDB.getTables(true)) {
			// Names match case-insensitively and the first match in server order wins.
			if(table.getName().equalsIgnoreCase(name)) {
				return table;
			}
		}
		throw new Exception(I18NHelper.getUIString("commandline_invalid_ksql_table", name));
	}
	
	private KsqlStream findStream(KsqlDB ksqlDB, String name) throws Exception {
		for(KsqlStream stream : ksqlDB.getStreams(true)) {
			if(stream.getName().equalsIgnoreCase(name)) {
				return stream;
			}
		}
		throw new Exception(I18NHelper.getUIString("commandline_invalid_ksql_stream", name));
	}
	
	private KsqlQuery findQuery(KsqlDB ksqlDB, String id) throws Exception {
		for(KsqlQuery query : ksqlDB.getQueries(true)) {
			if(query.getId().equalsIgnoreCase(id)) {
				return query;
			}
		}
		throw new Exception(I18NHelper.getUIString("commandline_invalid_ksql_query", id));
	}
	
	private String getQuery(String query, String queryFile) throws Exception {
		String sql;
		// -query takes precedence over -queryFile when both are given; a whitespace-only value
		// counts as absent.
		if(!StringUtils.allWhitespace(query)) {
			sql = query;
		} else if(!StringUtils.allWhitespace(queryFile)) {
			sql = FileUtils.readTextFile(queryFile, "UTF-8");
		} else {
			throw new Exception(I18NHelper.getUIString("commandline_missing_option", "query"));
		}
		// Statements are counted on the raw text, before a terminator is added.
		if(getSqlStatementCount(sql) > 1) {
			throw new Exception(I18NHelper.getUIString("commandline_ksql_multiple_statements"));
		}
		return addStatementTerminator(sql);
	}
	
	private String addStatementTerminator(String sql) {
		// Trims and appends ";" only when missing, e.g. "  SELECT 1  " becomes "SELECT 1;" and
		// "SELECT 1;" is kept as "SELECT 1;".
		String trimmed = sql == null ? "" : sql.trim();
		if(trimmed.endsWith(";")) {
			return trimmed;
		}
		return trimmed + ";";
	}
	
	private int getSqlStatementCount(String text) {
		int count = 0;
		char quote = 0;
		boolean lineComment = false;
		boolean blockComment = false;
		boolean statementText = false;
		for(int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			// At the last character next is 0, which matches none of the two-character tests
			// below.
			char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
			if(lineComment) {
				if(ch == '\n' || ch == '\r') {
					lineComment = false;
				}
				continue;
			}
			if(blockComment) {
				if(ch == '*' && next == '/') {
					blockComment = false;
					i++;
				}
				continue;
			}
			if(quote != 0) {
				if(ch == quote) {
					// A doubled quote character is an escaped quote and keeps the string open,
					// e.g. 'it''s' is one literal.
					if(next == quote) {
						i++;
					} else {
						quote = 0;
					}
				}
				continue;
			}
			// Starting a comment does not mark statement text, so input such as "-- note" alone
			// counts 0.
			if(ch == '-' && next == '-') {
				lineComment = true;
				i++;
			} else if(ch == '/' && next == '*') {
				blockComment = true;
				i++;
			} else if(ch == '\'' || ch == '"' || ch == '`') {
				quote = ch;
				statementText = true;
			} else if(ch == ';') {
				// Segments of only whitespace or comments, such as ";  ;", are not counted.
				if(statementText) {
					count++;
				}
				statementText = false;
			} else if(!Character.isWhitespace(ch)) {
				statementText = true;
			}
		}
		// Counts a final statement that has no trailing semicolon.
		if(statementText) {
			count++;
		}
		return count;
	}
	
	private String joinHeaders(List<KsqlQueryHeader> headers) {
		List<Object> values = new ArrayList<>();
		for(KsqlQueryHeader header : headers) {
			values.add(header.getColumnName());
		}
		return joinValues(values);
	}
	
	/**
	 * Produces tab-separated text with null shown as empty, e.g. [a, null, 3] becomes "a\t\t3".
	 */
	private String joinValues(List<?> values) {
		StringBuilder ret = new StringBuilder();
		int column = 0;
		for(Object value : values) {
			if(column++ > 0) {
				ret.append('\t');
			}
			ret.append(value == null ? "" : value);
		}
		return ret.toString();
	}
	
	private Object[] toRecord(List<KsqlQueryHeader> headers, KsqlQueryRow row) {
		List<Object> ret = new ArrayList<>();
		for(int i=0; i<row.getValues().size(); i++) {
			// Values beyond the known headers get positional names, e.g. the third value with two
			// headers is named "column3".
			String name = i < headers.size() ? headers.get(i).getColumnName() : "column" + (i + 1);
			ret.add(name);
			ret.add(row.getValues().get(i));
		}
		return ret.toArray(new Object[0]);
	}
	
	private <T> T required(T value, String option) throws Exception {
		// Non-string values are only checked for null, since && binds tighter than ||.
		if(value == null || value instanceof String && StringUtils.allWhitespace((String)value)) {
			throw new Exception(I18NHelper.getUIString("commandline_missing_option", option));
		}
		return value;
	}
}
