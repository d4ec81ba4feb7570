/*
 * Lists the ACL bindings of one server connection in a multi-row table and connects the base
 * panel's refresh, create and drop actions to that connection. setServerConnection stores the
 * connection and loads ACLs with getACLs(false), but only when the connection reports it is
 * connected. refreshObjectsInt reloads them with getACLs(true) whenever a connection is set. Both
 * paths install an ACLTableFormat only when at least one ACL comes back. Creation, deletion and
 * the context-menu script item all use whichever connection was set last.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.model.AclBindingWrapper;
import com.talribex.model.ServerConnection;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

/**
 * Panel for listing of Kafka ACLs
 */
public class ACLListPanel extends GenericContentListPanel<AclBindingWrapper>
{
  /**
   * Connection passed to the last setServerConnection call, or null until then; the refresh and
   * context-menu paths check it for null before use.
   */
  private ServerConnection conn;

  public ACLListPanel(BrowserPanel browserPanel,
                             ImageIcon refreshIcon,
                             ImageIcon printIcon,
                             ImageIcon createIcon,
                             ImageIcon deleteIcon)
  {
    super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);
  }

  @Override
  protected int getSelectionMode()
  {
    // Several rows can be selected at once; the context menu passes the whole selection on, while
    // dropInt acts only on a single row.
    return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
  }

  @Override
  public String getRefreshTooltip()
  {
    return I18NHelper.getUIString("aclspanel_refresh_groups_button_tooltip");
  }

  @Override
  public String getPrintTooltip()
  {
    return I18NHelper.getUIString("aclspanel_print_groups_button_tooltip");
  }

  @Override
  public String getDropTooltip()
  {
    return I18NHelper.getUIString("aclspanel_delete_groups_button_tooltip");
  }

  @Override
  public String getCreateTooltip()
  {
    return I18NHelper.getUIString("aclspanel_add_acl_button_tooltip");
  }

  @Override
  public SoloTableFormat getEmptyTableFormat()
  {
    return new ACLTableFormat();
  }

  @Override
  public TextFilterator getFilterator()
  {
    // Each ACL adds seven strings to the table's text filter, so a search can hit any of these
    // attributes and not only the resource name.
    return new TextFilterator<AclBindingWrapper>()
    {
      @Override
      public void getFilterStrings(List<String> baseList, AclBindingWrapper temp)
      {
        baseList.add(temp.getResourceName());
        baseList.add(temp.getResourceType());
        baseList.add(temp.getPatternType());
        baseList.add(temp.getHost());
        baseList.add(temp.getPermissionType());
        baseList.add(temp.getPrincipal());
        baseList.add(temp.getOperation());
      }
    };
  }

  protected boolean createInt()
  {
    // The boolean from the main frame's ACL creation is handed back unchanged to the base panel.
    return (browserPanel.getMainFrame().createACL(conn));
  }

  protected boolean dropInt()
  {
    List selection = table.getSelection();

    // Nothing is deleted unless exactly one row is selected; with none or several selected, false
    // is returned.
    if (selection.size() == 1)
    {
      AclBindingWrapper acl = (AclBindingWrapper) selection.get(0);

      if (MainFrame.getInstance().deleteACL(conn, acl))
      {
        // After a successful delete, the selection moves to the first row.
        table.selectFirstRow();
        return (true);
      }
    }

    return (false);
  }

  public void refreshObjectsInt() throws Exception
  {
    // The table is emptied first, so a null connection leaves the panel empty.
    table.clear();

    if (conn != null)
    {
      // Passes true here, whereas setServerConnection passes false.
      List<AclBindingWrapper> objs = conn.getACLs(true);

      // The format is replaced only when at least one ACL came back; an empty result keeps the
      // current format.
      if (objs.size() > 0)
      {
        table.setTableFormat(new ACLTableFormat());
      }
      table.clear();
      table.addAll(objs);
    }
  }

  public void setServerConnection(ServerConnection conn) throws Exception
  {
    this.conn = conn;

    table.clear();

    // The field is updated even when the connection is null or not connected; in that case the
    // table is simply left empty.
    if ((conn != null) && conn.isConnected())
    {
      List<AclBindingWrapper> objs = conn.getACLs(false);

      if (objs.size() > 0)
      {
        table.setTableFormat(new ACLTableFormat());
      }
      table.clear();
      table.addAll(objs);
    }
  }

  @Override
  protected void addContextMenuItems(JPopupMenu menu, final List<AclBindingWrapper> selection)
  {
    // The script item appears only with a connection and a non-empty selection; the lambda
    // captures the selection list given when the menu was built.
    if ((conn != null) && !selection.isEmpty())
    {
      JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));

      item.addActionListener(event -> browserPanel.getMainFrame().generateScriptGenerators(ScriptGeneratorContext.forAcls(conn, selection)));
      menu.add(item);
    }
  }
}
