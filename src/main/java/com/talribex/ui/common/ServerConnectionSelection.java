/*
 * Clipboard or drag payload carrying only a server connection's id as text.
 */
package com.talribex.ui.common;

import com.talribex.model.ServerConnection;

import java.awt.datatransfer.StringSelection;

public class ServerConnectionSelection extends StringSelection
{
    public ServerConnectionSelection(ServerConnection c)
    {
        super("" + c.getId());
    }

}
