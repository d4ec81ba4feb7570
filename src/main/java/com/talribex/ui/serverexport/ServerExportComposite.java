package com.talribex.ui.serverexport;

import com.talribex.common.servergroup.ServerGroup;

import java.util.List;

/**
 * What a connection export file holds: the exported connections and the root of the group tree
 * (null when the file has no groups).
 */
public class ServerExportComposite
{
    private final List<ServerConnectionExport> exports;
    private final ServerGroup root;

    public ServerExportComposite(List<ServerConnectionExport> exports, ServerGroup root)
    {
        this.exports = exports;
        this.root = root;
    }

    public List<ServerConnectionExport> getExports()
    {
        return exports;
    }

    public ServerGroup getRoot()
    {
        return root;
    }
}
