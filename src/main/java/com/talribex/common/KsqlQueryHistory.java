/*
 * Keeps one shared, process-wide list of executed ksqlDB statements, newest first, tied to a
 * server through its id, and converts it to and from XML. `add` puts a statement at the front, or
 * moves an existing copy there. `trimEntries` then cuts the list back to `MAX_SIZE` by dropping
 * from the tail, so the least recently run statements go first. The query methods return copies of
 * the list, while `fromXml` replaces its contents entirely.
 */
package com.talribex.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps track of the ksql queries that have been executed.
 * The history is not directly linked to a {@link KsqlDB}, 
 * but entries are linked to a {@link KsqlDB} when stored.
 */
public class KsqlQueryHistory {

    /**
     * Upper bound on stored entries across all servers together. With 300 entries, adding a new
     * statement briefly gives 301, and the oldest is then dropped.
     */
    private static final int MAX_SIZE = 300;

    private static final String ROOT_TAG = "ksqlQueryHistory";
    private static final String ENTRY_TAG = "query";

    private static final String KSQLDB_ID_ATTR = "ksqlDBId";
    private static final String KSQLDB_NAME_ATTR = "ksqlDBName";
    private static final String TIMES_EXECUTED_ATTR = "timesExecuted";
    private static final String LAST_EXECUTION_TIME_ATTR = "lastExecutionTime";

    /**
     * Static, so every instance and every static method works on the same list; index 0 is the
     * most recently executed statement.
     */
    private static final List<Entry> entries = new ArrayList<Entry>();

    /**
     * Adds a statement to the history. If the same statement is already present then it increments
     * the number of times executed for the original statement.
     * Only adds statements for not null ksqlDB entries.
     * @param ksqlDB add the statement to this server, can be null
     * @param statement add to history
     * @param lastExecutionTime the execution time
     */
    public synchronized static void add(KsqlDB ksqlDB, String statement, long lastExecutionTime) {
        if (ksqlDB == null || StringUtils.allWhitespace(statement)) {
            return;
        }
        // Trimming before lookup makes "select 1" and "select 1 " count as one entry; after that,
        // matching is exact and case-sensitive.
        statement = statement.trim();
        Entry existing = findEntry(ksqlDB, statement);
        if (existing != null) {
            // The entry is removed and re-inserted at index 0, so re-running a statement moves it
            // to the front instead of leaving it at its old position.
            entries.remove(existing);
            // The name is refreshed because entries match on id only, so a renamed server keeps
            // its history under the new name.
            existing.setKsqlDBName(ksqlDB.getName());
            existing.setTimesExecuted(existing.getTimesExecuted()+1);
            existing.setLastExecutionTime(lastExecutionTime);
            entries.add(0, existing);
        } else {
            entries.add(0, new Entry(ksqlDB.getId(), ksqlDB.getName(), 1, lastExecutionTime, statement));
        }
        trimEntries();
    }

    /**
     * Keeps the newest-first order of the shared list. The returned list is new, but it holds the
     * same Entry objects, so changes made through their setters are seen in the history.
     */
    public static synchronized List<Entry> getEntries(KsqlDB ksqlDB) {
        List<Entry> ret = new ArrayList<Entry>();
        if (ksqlDB == null) {
            return ret;
        }
        for (Entry entry : entries) {
            if (entry.matches(ksqlDB)) {
                ret.add(entry);
            }
        }
        return ret;
    }

    public static synchronized List<Entry> getEntries() {
        return new ArrayList<Entry>(entries);
    }

    public void fromXml(String xml) throws Exception {
        // The list is emptied before parsing, so if the XML has no root or two roots, the method
        // throws and the history is left empty.
        entries.clear();
        Document xmlDoc = XMLUtils.convertToDocument(xml);
        NodeList rootsList = xmlDoc.getElementsByTagName(ROOT_TAG);
        if (rootsList.getLength() > 1) {
            throw new Exception("More than one root object found");
        }
        if (rootsList.getLength() < 1) {
            throw new Exception("No root object found");
        }
        Node rootNode = rootsList.item(0);
        NodeList children = rootNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only child nodes named `query` are read; text nodes and other elements between them
            // are skipped.
            if (ENTRY_TAG.equals(child.getNodeName())) {
                Entry entry = new Entry(XMLUtils.getLongAttribute(child, KSQLDB_ID_ATTR),
                        XMLUtils.getStringAttribute(child, KSQLDB_NAME_ATTR),
                        XMLUtils.getLongAttribute(child, TIMES_EXECUTED_ATTR),
                        XMLUtils.getLongAttribute(child, LAST_EXECUTION_TIME_ATTR),
                        child.getTextContent());
                // Entries whose statement text is blank are dropped; the kept text is not trimmed
                // here.
                if (!StringUtils.allWhitespace(entry.getStatement())) {
                    entries.add(entry);
                }
            }
        }
        // Needed because a loaded file may hold more than `MAX_SIZE` entries; entries beyond the
        // first 300 in document order are discarded.
        trimEntries();
    }

    public synchronized static String toXml() throws Exception {
        Document xmlDoc = XMLUtils.createDocument();
        Element main = xmlDoc.createElement(ROOT_TAG);
        for (Entry entry : entries) {
            Element node = xmlDoc.createElement(ENTRY_TAG);
            XMLUtils.setLongAttribute(node, KSQLDB_ID_ATTR, entry.getKsqlDBId());
            // Escape the name
            node.setAttribute(KSQLDB_NAME_ATTR, XMLUtils.escapeName(entry.getKsqlDBName()));
            XMLUtils.setLongAttribute(node, TIMES_EXECUTED_ATTR, entry.getTimesExecuted());
            XMLUtils.setLongAttribute(node, LAST_EXECUTION_TIME_ATTR, entry.getLastExecutionTime());
            // Entries are written in list order, newest first, so `fromXml` restores that same
            // order.
            node.appendChild(xmlDoc.createTextNode(entry.getStatement()));
            main.appendChild(node);
        }
        xmlDoc.appendChild(main);
        return XMLUtils.convertToText(xmlDoc);
    }

    private static Entry findEntry(KsqlDB ksqlDB, String statement) {
        for (Entry entry : entries) {
            if (entry.matches(ksqlDB) && entry.getStatement().equals(statement)) {
                return entry;
            }
        }
        return null;
    }

    private static void trimEntries() {
        while (entries.size() > MAX_SIZE) {
            entries.remove(entries.size()-1);
        }
    }

    public static class Entry {

        private final long ksqlDBId;
        private String ksqlDBName;
        private long timesExecuted;
        private long lastExecutionTime;
        private final String statement;

        public Entry(long ksqlDBId, String ksqlDBName, long timesExecuted, long lastExecutionTime, String statement) {
            this.ksqlDBId = ksqlDBId;
            this.ksqlDBName = ksqlDBName;
            this.timesExecuted = timesExecuted;
            this.lastExecutionTime = lastExecutionTime;
            this.statement = statement;
        }

        /**
         * Compares only the id, so the stored name does not need to match the server's current
         * name.
         */
        public boolean matches(KsqlDB ksqlDB) {
            return ksqlDB != null && ksqlDBId == ksqlDB.getId();
        }

        public long getKsqlDBId() {
            return ksqlDBId;
        }

        public String getKsqlDBName() {
            return ksqlDBName;
        }

        public void setKsqlDBName(String ksqlDBName) {
            this.ksqlDBName = ksqlDBName;
        }

        public long getTimesExecuted() {
            return timesExecuted;
        }

        public void setTimesExecuted(long timesExecuted) {
            this.timesExecuted = timesExecuted;
        }

        public long getLastExecutionTime() {
            return lastExecutionTime;
        }

        public void setLastExecutionTime(long lastExecutionTime) {
            this.lastExecutionTime = lastExecutionTime;
        }

        public String getStatement() {
            return statement;
        }

    }

}
