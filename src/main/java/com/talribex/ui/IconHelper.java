/*
 * Loads a fixed set of UI icons by file name through I18NHelper.getImage and hands them out
 * through static getters. The static block at the end fills every final field once, when the class
 * is initialized, so it has run before any getter can return even though it sits after them in the
 * source. The getters only return those fields, so each call yields the same shared ImageIcon
 * instance, and a change made to one returned icon is seen by every component using it.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;

import javax.swing.ImageIcon;

/**
 * Has no instance state; every field and method is static, so callers use IconHelper.getXxx()
 * without creating an object.
 */
public class IconHelper {
    /**
     * Each field below is assigned exactly once, in the static block, and is read only by the
     * getter of matching name.
     */
    private static final ImageIcon add;
    private static final ImageIcon appBig;
    private static final ImageIcon arrow;
    private static final ImageIcon bookmarksView;
    private static final ImageIcon broker;
    private static final ImageIcon browser;
    private static final ImageIcon browserHistory;
    private static final ImageIcon calendar;
    private static final ImageIcon checksum;
    private static final ImageIcon collapseAll;
    private static final ImageIcon connector;
    private static final ImageIcon consumer;
    private static final ImageIcon expandAll;
    private static final ImageIcon exportTopic;
    private static final ImageIcon extra;
    private static final ImageIcon delete;
    private static final ImageIcon edit;
    private static final ImageIcon fileOpen;
    private static final ImageIcon find;
    private static final ImageIcon friendlyView;
    private static final ImageIcon garbageCollector;
    private static final ImageIcon generate;
    private static final ImageIcon goTo;
    private static final ImageIcon help;
    private static final ImageIcon history;
    private static final ImageIcon importTopic;
    private static final ImageIcon json;
    private static final ImageIcon ksqlDB;
    private static final ImageIcon logging;
    private static final ImageIcon match;
    private static final ImageIcon mismatch;
    private static final ImageIcon missing;
    private static final ImageIcon newConnection;
    private static final ImageIcon next;
    private static final ImageIcon partition;
    private static final ImageIcon partitionDetails;
    private static final ImageIcon plugin;
    private static final ImageIcon prev;
    private static final ImageIcon print;
    private static final ImageIcon refresh;
    private static final ImageIcon restart;
    private static final ImageIcon redo;
    private static final ImageIcon run;
    private static final ImageIcon saveAs;
    private static final ImageIcon saveAsPng;
    private static final ImageIcon selectAll;
    private static final ImageIcon serverConnected;
    private static final ImageIcon serverDisconnected;
    private static final ImageIcon settings;
    private static final ImageIcon sharegroup;
    private static final ImageIcon sort;
    private static final ImageIcon stream;
    private static final ImageIcon stop;
    private static final ImageIcon streamgroup;
    private static final ImageIcon subject;
    private static final ImageIcon table;
    private static final ImageIcon toggleDetailPanel;
    private static final ImageIcon toolbarSave;
    private static final ImageIcon topic;
    private static final ImageIcon query;
    private static final ImageIcon undo;
    private static final ImageIcon visualization;
    private static final ImageIcon wrap;
    private static final ImageIcon xml;
    private static final ImageIcon zookeeperNode;

    /**
     * Getters only return the preloaded field; none of them loads, copies or caches anything
     * itself.
     */
    public static ImageIcon getAdd() {
        return add;
    }

    public static ImageIcon getAppBig() {
        return appBig;
    }

    public static ImageIcon getArrow() {
        return arrow;
    }

    public static ImageIcon getBookmarksView() {
        return bookmarksView;
    }

    public static ImageIcon getBroker() {
        return broker;
    }

    /**
     * Backed by toolbar_newbrowser.gif, whose name does not follow the getter's; change that
     * string in the static block to swap this icon.
     */
    public static ImageIcon getBrowser() {
        return browser;
    }

    public static ImageIcon getBrowserHistory() {
        return browserHistory;
    }

    public static ImageIcon getCalendar() {
        return calendar;
    }

    public static ImageIcon getChecksum() {
        return checksum;
    }

    public static ImageIcon getCollapseAll() {
        return collapseAll;
    }

    public static ImageIcon getConnector() {
        return connector;
    }

    public static ImageIcon getConsumer() {
        return consumer;
    }

    public static ImageIcon getExpandAll() {
        return expandAll;
    }

    /**
     * Backed by copy_topic.png rather than a file named for exporting, so look for that name when
     * replacing the image.
     */
    public static ImageIcon getExportTopic() {
        return exportTopic;
    }

    public static ImageIcon getExtra() {
        return extra;
    }

    public static ImageIcon getDelete() {
        return delete;
    }

    public static ImageIcon getEdit() {
        return edit;
    }

    /**
     * Backed by toolbar_open_new.png, not a file named after the getter.
     */
    public static ImageIcon getFileOpen() {
        return fileOpen;
    }

    public static ImageIcon getFind() {
        return find;
    }

    public static ImageIcon getFriendlyView() {
        return friendlyView;
    }

    public static ImageIcon getGarbageCollector() {
        return garbageCollector;
    }

    public static ImageIcon getGenerate() {
        return generate;
    }

    /**
     * The field is goTo but the file is goto.png, all lower case, which matters on case-sensitive
     * resource lookups.
     */
    public static ImageIcon getGoTo() {
        return goTo;
    }

    public static ImageIcon getHelp() {
        return help;
    }

    public static ImageIcon getHistory() {
        return history;
    }

    /**
     * Backed by import.png; the getter name adds the word Topic that the file name lacks.
     */
    public static ImageIcon getImportTopic() {
        return importTopic;
    }

    public static ImageIcon getJson() {
        return json;
    }

    public static ImageIcon getKsqlDB() {
        return ksqlDB;
    }

    public static ImageIcon getLogging() {
        return logging;
    }

    public static ImageIcon getMatch() {
        return match;
    }

    public static ImageIcon getMismatch() {
        return mismatch;
    }

    public static ImageIcon getMissing() {
        return missing;
    }

    /**
     * Backed by toolbar_newserver.gif, not a file named after the getter.
     */
    public static ImageIcon getNewConnection() {
        return newConnection;
    }

    public static ImageIcon getNext() {
        return next;
    }

    public static ImageIcon getPartition() {
        return partition;
    }

    public static ImageIcon getPartitionDetails() {
        return partitionDetails;
    }

    public static ImageIcon getPlugin() {
        return plugin;
    }

    public static ImageIcon getPrev() {
        return prev;
    }

    public static ImageIcon getPrint() {
        return print;
    }

    /**
     * Backed by refresh_small.gif, not a file named after the getter.
     */
    public static ImageIcon getRefresh() {
        return refresh;
    }

    public static ImageIcon getRestart() {
        return restart;
    }

    public static ImageIcon getRedo() {
        return redo;
    }

    public static ImageIcon getRun() {
        return run;
    }

    public static ImageIcon getSaveAs() {
        return saveAs;
    }

    public static ImageIcon getSaveAsPng() {
        return saveAsPng;
    }

    public static ImageIcon getSelectAll() {
        return selectAll;
    }

    public static ImageIcon getServerConnected() {
        return serverConnected;
    }

    public static ImageIcon getServerDisconnected() {
        return serverDisconnected;
    }

    /**
     * Backed by toolbar_settings.gif, not a file named after the getter.
     */
    public static ImageIcon getSettings() {
        return settings;
    }

    /**
     * The getter is spelled ShareGroup while the field is sharegroup and the file sharegroup.png,
     * so searches for the field need the lower-case form.
     */
    public static ImageIcon getShareGroup() {
        return sharegroup;
    }

    public static ImageIcon getSort() {
        return sort;
    }

    public static ImageIcon getStream() {
        return stream;
    }

    /**
     * Returns the field streamgroup, which is loaded from streamsgroup.png; the getter and the
     * file say streams but the field does not.
     */
    public static ImageIcon getStreamsGroup() {
        return streamgroup;
    }

    public static ImageIcon getStop() {
        return stop;
    }

    public static ImageIcon getSubject() {
        return subject;
    }

    public static ImageIcon getTable() {
        return table;
    }

    public static ImageIcon getToggleDetailPanel() {
        return toggleDetailPanel;
    }

    public static ImageIcon getToolbarSave() {
        return toolbarSave;
    }

    public static ImageIcon getTopic() {
        return topic;
    }

    public static ImageIcon getQuery() {
        return query;
    }

    public static ImageIcon getUndo() {
        return undo;
    }

    public static ImageIcon getVisualization() {
        return visualization;
    }

    public static ImageIcon getWrap() {
        return wrap;
    }

    public static ImageIcon getXml() {
        return xml;
    }

    public static ImageIcon getZookeeperNode() {
        return zookeeperNode;
    }

    static {
        // Every assignment passes only a file name; how it is located and loaded is left to
        // I18NHelper.getImage, so renaming or moving a resource means changing the matching string
        // here. The block mixes GIF and PNG files, both formats ImageIcon can show. If any call
        // throws, class initialization fails: the first use of IconHelper gets
        // ExceptionInInitializerError and later uses get NoClassDefFoundError, so no icon at all
        // is available.
        add = I18NHelper.getImage("add.gif");
        appBig = I18NHelper.getImage("app_128_128.png");
        arrow = I18NHelper.getImage("arrow.png");
        bookmarksView = I18NHelper.getImage("bookmarks_view.png");
        broker = I18NHelper.getImage("broker.gif");
        browser = I18NHelper.getImage("toolbar_newbrowser.gif");
        browserHistory = I18NHelper.getImage("browser_history.gif");
        calendar = I18NHelper.getImage("calendar.png");
        checksum = I18NHelper.getImage("checksum.png");
        collapseAll = I18NHelper.getImage("collapseall.gif");
        connector = I18NHelper.getImage("connector.png");
        consumer = I18NHelper.getImage("consumer.png");
        expandAll = I18NHelper.getImage("expandall.gif");
        exportTopic = I18NHelper.getImage("copy_topic.png");
        extra = I18NHelper.getImage("extra.png");
        delete = I18NHelper.getImage("delete.gif");
        edit = I18NHelper.getImage("edit.gif");
        fileOpen = I18NHelper.getImage("toolbar_open_new.png");
        find = I18NHelper.getImage("find.png");
        friendlyView = I18NHelper.getImage("friendly_view.png");
        garbageCollector = I18NHelper.getImage("garbage_collector.gif");
        generate = I18NHelper.getImage("generate.png");
        goTo = I18NHelper.getImage("goto.png");
        help = I18NHelper.getImage("help.gif");
        history = I18NHelper.getImage("history.png");
        importTopic = I18NHelper.getImage("import.png");
        json = I18NHelper.getImage("json.png");
        ksqlDB = I18NHelper.getImage("ksqldb.png");
        logging = I18NHelper.getImage("logging.gif");
        match = I18NHelper.getImage("match.png");
        mismatch = I18NHelper.getImage("mismatch.png");
        missing = I18NHelper.getImage("missing.png");
        newConnection = I18NHelper.getImage("toolbar_newserver.gif");
        next = I18NHelper.getImage("next.png");
        partition = I18NHelper.getImage("partition.gif");
        partitionDetails = I18NHelper.getImage("partition_details.gif");
        plugin = I18NHelper.getImage("plugin.png");
        prev = I18NHelper.getImage("prev.png");
        print = I18NHelper.getImage("print.gif");
        refresh = I18NHelper.getImage("refresh_small.gif");
        restart = I18NHelper.getImage("restart.png");
        redo = I18NHelper.getImage("redo.png");
        run = I18NHelper.getImage("run.gif");
        saveAs = I18NHelper.getImage("save_as.png");
        saveAsPng = I18NHelper.getImage("save_as_png.png");
        selectAll = I18NHelper.getImage("select_all.gif");
        serverConnected = I18NHelper.getImage("server_connected.png");
        serverDisconnected = I18NHelper.getImage("server_disconnected.png");
        settings = I18NHelper.getImage("toolbar_settings.gif");
        sharegroup = I18NHelper.getImage("sharegroup.png");
        sort = I18NHelper.getImage("sort.png");
        stream = I18NHelper.getImage("stream.png");
        stop = I18NHelper.getImage("stop.gif");
        streamgroup = I18NHelper.getImage("streamsgroup.png");
        subject = I18NHelper.getImage("subject.gif");
        table = I18NHelper.getImage("table.gif");
        toggleDetailPanel = I18NHelper.getImage("toggle_detail_panel.gif");
        toolbarSave = I18NHelper.getImage("toolbar_save.gif");
        topic = I18NHelper.getImage("topic.gif");
        query = I18NHelper.getImage("query.png");
        undo = I18NHelper.getImage("undo.png");
        visualization = I18NHelper.getImage("visualization.png");
        wrap = I18NHelper.getImage("wrap.png");
        xml = I18NHelper.getImage("xml.png");
        zookeeperNode = I18NHelper.getImage("zookeeper_node.gif");
    }
}
