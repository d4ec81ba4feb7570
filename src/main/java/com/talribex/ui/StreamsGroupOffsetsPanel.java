/*
 * Lists a streams group's offsets per topic partition in a generic content list that offers no
 * create or drop. Users can edit a single offset through a dialog, or jump to its topic or
 * partition in the browser tree. setStreamsGroup loads rows with getOffsets(false) and stores the
 * group, and refreshObjectsInt later reloads from that stored group with getOffsets(true). The
 * edit button is enabled only while exactly one row is selected, and it is synced after each
 * selection change and each load.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.StreamsGroup;
import com.talribex.model.StreamsGroupOffset;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamsGroupOffsetsPanel extends GenericContentListPanel<StreamsGroupOffset> {
	
	private static final Logger LOG = LoggerFactory.getLogger(StreamsGroupOffsetsPanel.class);
	/**
	 * Set by setStreamsGroup. While it is null, a refresh leaves the table empty.
	 */
	private StreamsGroup group;
	private final JButton editButton;
	
	public StreamsGroupOffsetsPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, List<JButton> buttons) {
		super(browserPanel, refreshIcon, printIcon, null, null, buttons);
		// The first supplied button becomes the edit button, so the list must hold at least one
		// button.
		editButton = buttons.get(0);
		editButton.addActionListener(e->edit());
		editButton.setToolTipText(I18NHelper.getUIString("editstreamsgroupoffsetspanel_edit_button_tooltip"));
		updateEditButton();
	}
	
	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("offsetspanel_refresh_groups_button_tooltip");
	}
	
	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("offsetspanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return "";
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new StreamsGroupOffsetTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected int getSelectionMode() {
		// A range of rows may be selected, but editing and the context menu items act only when
		// exactly one row is selected.
		return ListSelectionModel.SINGLE_INTERVAL_SELECTION;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	protected void addContextMenuItems(JPopupMenu menu, List<StreamsGroupOffset> selection) {
		// With zero rows or several rows selected, this panel adds no items to the menu.
		if (selection.size() != 1) {
			return;
		}
		StreamsGroupOffset off = selection.get(0);
		JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_edit"));
		item.addActionListener(e->edit());
		menu.add(item);
		item = new JMenuItem(I18NHelper.getUIString("commonui_go_to_topic"));
		// The offset is captured when the menu is built, while edit re-reads the current
		// selection.
		item.addActionListener(e->goToTopic(off));
		menu.add(item);
		item = new JMenuItem(I18NHelper.getUIString("commonui_go_to_partition"));
		item.addActionListener(e->goToPartition(off));
		menu.add(item);
	}

	@Override
	protected void selectionChanged() {
		super.selectionChanged();
		updateEditButton();
	}

	@Override
	public TextFilterator getFilterator() {
		return (baseList, object) -> {
			// Besides the topic name, each numeric field is added as text, so typing a number can
			// match a row through any of those columns.
			StreamsGroupOffset off = (StreamsGroupOffset)object;
			baseList.add(off.getTopic().getName());
			baseList.add("" + off.getEnd());
			baseList.add("" + off.getStart());
			baseList.add("" + off.getOffset());
			baseList.add("" + off.getLag());
			baseList.add("" + off.getPartition().getId());
		};
	}
	
	private void edit() {
		try {
			List<StreamsGroupOffset> offsets = getSelection();
			if (offsets.size() != 1) {
				return;
			}
			StreamsGroupOffset offset = offsets.get(0);
			EditStreamsGroupOffsetDialog dialog = new EditStreamsGroupOffsetDialog(browserPanel.getMainFrame(), offset);
			dialog.setVisible(true);
			// The table is reloaded only when the dialog reports that every update succeeded.
			if (dialog.isAllUpdated()) {
				refreshObjectsInt();
			}

			} catch (Exception ex) {
				LOG.error("Error editing streams group offset", ex);
				MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			}
	}
	
	private void goToTopic(StreamsGroupOffset off) {
		try {
			selectFavorite(off.getTopic());
		} catch (Exception ex) {
			LOG.error("Error selecting topic from streams group offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
	
	private void goToPartition(StreamsGroupOffset off) {
		try {
			selectFavorite(off.getPartition());
		} catch (Exception ex) {
			LOG.error("Error selecting partition from streams group offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * A missing topic or partition becomes an exception with a localized message, which the
	 * callers show. Otherwise a favorites node is built from the object's type, user object and
	 * display string, and the tree is asked to select it.
	 */
	private void selectFavorite(FavoritesDatabaseObject obj) throws Exception {
		if (obj == null) {
			throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
		}
		browserPanel.getTree().selectFavorite(new FavoritesNode(null, obj.getType(), obj.getUserObject(), obj.toString()));
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		// Clearing before the null check means a missing group leaves an empty table.
		table.clear();
		if (group == null) {
			return;
		}
		// Passes true where setStreamsGroup passes false.
		List<StreamsGroupOffset> objs = group.getOffsets(true);
		// The table format is replaced only when there are rows to show.
		if (!objs.isEmpty()) {
			table.setTableFormat(new StreamsGroupOffsetTableFormat());
		}
		table.clear();
		table.addAll(objs);
		// Applies the long renderer to the start, end, offset and lag columns after every load.
		setRenderers();
	}

	public void setStreamsGroup(StreamsGroup group) throws Exception {
		table.clear();
		if (group != null) {
			List<StreamsGroupOffset> objs = group.getOffsets(false);
			if (!objs.isEmpty()) {
				table.setTableFormat(new StreamsGroupOffsetTableFormat());
			}
			table.clear();
			table.addAll(objs);
			setRenderers();
		}
		// The group is stored only after its offsets load, so if getOffsets throws, a later
		// refresh still uses the previous group.
		this.group = group;
		// The first row is selected before the edit button is updated, so the button reflects that
		// selection.
		table.selectFirstRow();
		updateEditButton();
	}

	private void updateEditButton() {
		editButton.setEnabled(getSelection().size() == 1);
	}
	
	/**
	 * Topic and partition keep their default renderer; only the four numeric columns use the long
	 * renderer.
	 */
	private void setRenderers() {
		table.setLongRenderer(StreamsGroupOffsetTableFormat.START_COL);
		table.setLongRenderer(StreamsGroupOffsetTableFormat.END_COL);
		table.setLongRenderer(StreamsGroupOffsetTableFormat.OFFSET_COL);
		table.setLongRenderer(StreamsGroupOffsetTableFormat.LAG_COL);
	}
}
