package com.talribex.commandline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared base for command-line processors: finds and connects the named server connection and
 * prints results as text lines or as records in the chosen output format.
 */
public class BaseProcessor {

    /**
     * HTML escaping is off so characters such as <, > and & appear as they are in JSON output.
     * Nulls are serialized so every record keeps all its names.
     */
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    protected String serverConnectionName;
    protected ServerConnection conn;
    /**
     * printRecord prints JSON for every format but CSV and XML, TEXT included.
     */
    protected CommandLineOutputFormat outputFormat = CommandLineOutputFormat.TEXT;

    protected BaseProcessor(String serverConnectionName) {
        this.serverConnectionName = serverConnectionName;
    }

    public void setOutputFormat(CommandLineOutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Looks up the named connection in the stored settings and connects it.
     */
    protected void connect() throws Exception {
        conn = Environment.getEnv().getServerConnectionSettings().findConnection(serverConnectionName);
        // A name with no stored connection ends the command with the invalid connection message.
        if (conn == null) {
            throw new Exception(I18NHelper.getUIString("commandline_invalid_serverconnection", serverConnectionName));
        }
        conn.connect();
    }

    protected Topic findTopic(String topicName) throws Exception {
        Topic topic = conn.findTopic(topicName);
        if (topic == null) {
            throw new Exception(I18NHelper.getUIString("commandline_invalid_topic", topicName));
        }
        return topic;
    }

    protected Partition findPartition(Topic topic, long partitionNum) throws Exception {
        Partition partition = topic.getPartition((int) partitionNum);
        if (partition == null) {
            throw new Exception(I18NHelper.getUIString("commandline_invalid_partition", partitionNum, topic.getName()));
        }
        return partition;
    }

    protected void printOutput(String output) {
        System.out.println(output);
    }

    /**
     * Prints the bundle text of the key with {0}, {1}, ... replaced by the parameters in order.
     */
    protected void printOutputKey(String key, Object... params) {
        String text = I18NHelper.getUIString(key);
        // Every occurrence of a placeholder is replaced. A placeholder with no matching parameter
        // stays in the text as it is.
        for (int i = 0; i < params.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(params[i]));
        }
        printOutput(text);
    }

    protected void printError(String message) {
        System.err.println(message);
    }

    /**
     * Prints one record from name and value pairs: a JSON object, a CSV line of the values or an
     * XML record element, each on one line.
     */
    protected void printRecord(Object... nameValuePairs) {
        // Insertion order is kept, so the pair order is the CSV column order. A repeated name
        // takes the later value but keeps its first position.
        Map<String, Object> record = new LinkedHashMap<>();
        // A trailing name without a value is dropped.
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            Object value = nameValuePairs[i + 1];
            // Enums are shown by their text form in every format, as the text output shows them.
            record.put(String.valueOf(nameValuePairs[i]), value instanceof Enum ? value.toString() : value);
        }
        StringBuilder ret = new StringBuilder();
        switch (outputFormat) {
            case CSV:
                int column = 0;
                for (Object value : record.values()) {
                    // a separator before every value but the first, even when the first is empty
                    if (column++ > 0) {
                        ret.append(',');
                    }
                    String text = value == null ? "" : value.toString();
                    // A value holding a comma, quote or newline is quoted with inner quotes
                    // doubled, e.g. a"b becomes "a""b".
                    if (text.contains(",") || text.contains("\"") || text.contains("\n")) {
                        text = "\"" + text.replace("\"", "\"\"") + "\"";
                    }
                    ret.append(text);
                }
                break;
            case XML:
                ret.append("<record>");
                for (Map.Entry<String, Object> entry : record.entrySet()) {
                    String text = entry.getValue() == null ? "" : entry.getValue().toString();
                    ret.append('<').append(entry.getKey()).append('>')
                            .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                            .append("</").append(entry.getKey()).append('>');
                }
                ret.append("</record>");
                break;
            default:
                ret.append(JSON.toJson(record));
        }
        printOutput(ret.toString());
    }
}
