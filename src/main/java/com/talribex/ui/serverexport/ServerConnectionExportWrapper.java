/*
 * Pairs one server connection's export data with two flags that the export table edits: whether
 * the connection is written out at all, and whether its schema registry settings go with it. Rows
 * sort by connection name.
 */
package com.talribex.ui.serverexport;

import com.talribex.model.ServerConnection;

public class ServerConnectionExportWrapper extends ServerConnectionExport implements Comparable<ServerConnectionExportWrapper>
{
    private boolean export;
    private boolean registry;
    public ServerConnectionExportWrapper(ServerConnection c, boolean export, boolean registry)
    {
        super(c);
        this.export = export;
        this.registry = registry;
    }

    public boolean isExport()
    {
        return export;
    }

    public void setExport(boolean export)
    {
        this.export = export;
    }


    public boolean isRegistry()
    {
        return registry;
    }

    public void setRegistry(boolean registry)
    {
        this.registry = registry;
    }

    @Override
    public int compareTo(ServerConnectionExportWrapper other)
    {
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        return getName().compareTo(other.getName());
    }

}
