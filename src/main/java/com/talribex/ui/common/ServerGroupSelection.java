/*
 * Clipboard or drag payload carrying only a server group's id as text.
 */
package com.talribex.ui.common;

import com.talribex.common.servergroup.ServerGroup;

import java.awt.datatransfer.StringSelection;

public class ServerGroupSelection extends StringSelection
{

    public ServerGroupSelection(ServerGroup g)
    {
        super("" + g.getId());
    }

}
