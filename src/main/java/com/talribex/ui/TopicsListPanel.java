/*
 * Lists the topics of the current server connection in a table, with create, delete, print and
 * refresh actions supplied by the generic list panel. setServerConnection loads topics when the
 * connection instance changes, and refreshObjectsInt reloads them. An environment listener adds or
 * removes rows as topics are created or deleted elsewhere. Several rows can be selected, but
 * delete and delete-records act only on a single selection.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;
import com.talribex.script.ScriptGeneratorContext;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class TopicsListPanel extends GenericContentListPanel<Topic> {

	private ServerConnection conn;
	
	public TopicsListPanel(BrowserPanel browserPanel,
			ImageIcon refreshIcon,
			ImageIcon printIcon,
			ImageIcon createIcon,
			ImageIcon deleteIcon) {
		super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);
		
		env.addChangeListener(new EnvironmentChangeAdapter() {
			@Override
			public void topicAdded(Topic temp) {
				// Only topics of the shown connection are added, and only once; when conn is null,
				// equals returns false, so nothing is added.
				if(temp.getServerConnection().equals(conn)) {
					if(!table.containsObject(temp)) {
						table.addObject(temp);
					}
				}
			}

			@Override
			public void topicDeleted(Topic temp) {
				// Deletions are not filtered by connection; a topic that is not in the table is
				// ignored.
				if(table.containsObject(temp)) {
					table.removeObject(temp);
				}
			}
		});
	}
	
	@Override
	protected int getSelectionMode() {
		return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}
	
	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("topicspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("topicspanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return I18NHelper.getUIString("topicspanel_delete_topic_button_tooltip");
	}

	@Override
	public String getCreateTooltip() {
		return I18NHelper.getUIString("topicspanel_add_topic_button_tooltip");
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new TopicTableFormat();
	}
	
	public SoloTableFormat getTableFormat() throws Exception {
		if(null != conn) {
			List objs = conn.getTopics(false);
			if(objs.size() > 0)
				new TopicTableFormat();
		}
		return new TopicTableFormat();
	}
	
	@Override
	protected boolean createInt() {
		return browserPanel.getMainFrame().createTopic(conn);
	}

	@Override
	protected boolean dropInt() {
		List<Topic> selection = table.getSelection();
		// Zero or several selected topics return false without deleting; the method returns true
		// only when MainFrame confirms the deletion, after which the first row is selected.
		if(selection.size() == 1) {
			Topic topic = selection.get(0);
			if(MainFrame.getInstance().deleteTopic(topic)) {
				table.selectFirstRow();
				return true;
			}
		}
		return false;
	}

	@Override
	public TextFilterator getFilterator() {
		return new TextFilterator<Topic>() {
			@Override
			public void getFilterStrings(List<String> baseList, Topic temp) {
				baseList.add(temp.getName());
			}
		};
	}
	
	@Override
	public void refreshObjectsInt() throws Exception {
		table.clear();
		if(conn != null) {
			List<Topic> objs = conn.getTopics(true);
			// The table format is replaced only when topics exist; an empty result leaves the
			// current format and an empty table.
			if(objs.size() > 0)
				table.setTableFormat(new TopicTableFormat());
			table.clear();	
			table.addAll(objs);
		}
	}

	public void setServerConnection(ServerConnection conn) throws Exception {
		// The check compares identity: passing the same instance again skips reloading and keeps
		// the current selection, while an equal but distinct instance reloads.
		if(this.conn == conn) {
			return;
		}
		
		this.conn = conn;
		table.clear();
		if(conn != null) {
			List<Topic> objs = conn.getTopics(false);
			if(objs.size() > 0)
				table.setTableFormat(new TopicTableFormat());
			table.clear();
			table.addAll(objs);
		}
		
		table.selectFirstRow();
	}
	
	@Override
	protected void selectionChanged() {
		super.selectionChanged();
	}

	@Override
	protected void addContextMenuItems(JPopupMenu menu, final List<Topic> selection) {
		if(selection.isEmpty())
			return;
		JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
		JMenuItem deleteRecordsItem = new JMenuItem(I18NHelper.getUIString("deleterecordsdialog_delete_button"));
		JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_tools_kafka_cli_scripts"));
		// Delete and delete-records need exactly one topic, so they are disabled otherwise; the
		// script item works on the whole selection.
		boolean singleSelection = selection.size() == 1;
		deleteItem.setEnabled(singleSelection);
		deleteRecordsItem.setEnabled(singleSelection);

		deleteItem.addActionListener(
				Event->{
					// The lambda uses the selection captured when the menu was built; after a
					// confirmed delete it selects the first row and reloads from the connection.
					if(MainFrame.getInstance().deleteTopic(selection.get(0))) {
						table.selectFirstRow();
						refreshObjects();
					}
				}
				);

		deleteRecordsItem.addActionListener(
				Event->browserPanel.getMainFrame().deleteRecords(selection.get(0))
				);
		item.addActionListener(
				Event->browserPanel.getMainFrame().generateScriptGenerators(ScriptGeneratorContext.forTopics(selection))
				);

		menu.add(deleteItem);
		menu.add(deleteRecordsItem);
		menu.add(item);
	}
}
