/*
 * Command-line entry for listing the configured server connections: it registers the
 * listServerConnections flag, and process runs ListServerConnectionsProcessor with the chosen
 * output format and no connection option.
 */
package com.talribex.commandline.listserverconnections;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpecBuilder;

public class ListServerConnectionsHandler extends BaseHandler {
    protected OptionSpecBuilder listServerConnectionsOption = parser.accepts("listServerConnections");



    public ListServerConnectionsHandler(String[] args) {
        super(args);
    }



    public void process() {
        ListServerConnectionsProcessor listServerConnectionsProcessor = new ListServerConnectionsProcessor();
        listServerConnectionsProcessor.setOutputFormat(getOutputFormat());
        listServerConnectionsProcessor.listConnections();
    }

}
