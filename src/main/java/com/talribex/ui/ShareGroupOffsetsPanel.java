/*
 * Lists a share group's per-partition offsets and lets the user edit one offset or jump to its
 * topic or partition in the browser tree. Creating and dropping are switched off, so only refresh,
 * print, edit and the go-to actions apply. setShareGroup loads the table and remembers the group,
 * and the refresh and edit paths reload from that group through refreshObjectsInt. The
 * caller-supplied edit button is enabled only while exactly one row is selected, and every
 * selection change updates it.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.ShareGroup;
import com.talribex.model.ShareGroupOffset;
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

public class ShareGroupOffsetsPanel extends GenericContentListPanel<ShareGroupOffset> {
	private final static Logger LOG = LoggerFactory.getLogger(ShareGroupOffsetsPanel.class);
	
	private ShareGroup group;
	/**
	 * Not created here: it is the first button the caller passes in, so the buttons list must be
	 * non-empty.
	 */
	private final JButton editButton;
	
	public ShareGroupOffsetsPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, List<JButton> buttons) {
		super(browserPanel, refreshIcon, printIcon, null, null, buttons);

		editButton = buttons.get(0);
		editButton.addActionListener(e -> edit());
		editButton.setToolTipText(I18NHelper.getUIString("editsharegroupoffsetspanel_edit_button_tooltip"));
		// Called at the end of construction so the button starts disabled when nothing is
		// selected.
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

	/**
	 * Empty tooltips because dropInt and createInt below turn both actions off.
	 */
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
		return new ShareGroupOffsetTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected int getSelectionMode() {
		// Several rows can be selected, but edit and the context menu items act only when exactly
		// one row is selected.
		return ListSelectionModel.SINGLE_INTERVAL_SELECTION;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	protected void addContextMenuItems(JPopupMenu menu, List<ShareGroupOffset> selection) {
		// With zero or several rows selected, no offset-specific menu items are added.
		if (selection.size() != 1) {
			return;
		}

		final ShareGroupOffset offset = selection.get(0);

		JMenuItem item = new JMenuItem(I18NHelper.getUIString("mainmenu_edit"));
		item.addActionListener(e -> edit());
		menu.add(item);

		item = new JMenuItem(I18NHelper.getUIString("commonui_go_to_topic"));
		item.addActionListener(e -> goToTopic(offset));
		menu.add(item);

		item = new JMenuItem(I18NHelper.getUIString("commonui_go_to_partition"));
		item.addActionListener(e -> goToPartition(offset));
		menu.add(item);
	}

	@Override
	protected void selectionChanged() {
		// Calls the base class first, so its own selection handling runs before the edit button's
		// state is recomputed.
		super.selectionChanged();
		updateEditButton();
	}

	@Override 
	public TextFilterator getFilterator() {
		// Rows match the filter by topic name, partition id or any of the four numeric columns,
		// each turned into text; for example, typing "120" matches a lag of 120.
		return (baseList, offset) -> {
			ShareGroupOffset shareGroupOffset = (ShareGroupOffset)offset;
			baseList.add(shareGroupOffset.getTopic().getName());
			baseList.add("" + shareGroupOffset.getEnd());
			baseList.add("" + shareGroupOffset.getStart());
			baseList.add("" + shareGroupOffset.getOffset());
			baseList.add("" + shareGroupOffset.getLag());
			baseList.add("" + shareGroupOffset.getPartition().getId());
		};
	}

	private void edit() {
		try {
			// Reads the selection when the action fires, not when the menu was built, and does
			// nothing unless exactly one row is selected.
			final List<ShareGroupOffset> selection = getSelection();
			if (selection.size() != 1) {
				return;
			}

			final ShareGroupOffset shareGroupOffset = selection.get(0);			
			final EditShareGroupOffsetDialog dialog = new EditShareGroupOffsetDialog(browserPanel.getMainFrame(), shareGroupOffset);
			// Control returns here only after the dialog closes, and the table is reloaded only
			// when the dialog reports that everything was updated.
			dialog.setVisible(true);
			
			if (dialog.isAllUpdated()) {
				refreshObjectsInt();
			}
		} catch(Exception ex) {
			LOG.error("Error editing share group offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void goToTopic(ShareGroupOffset offset) {
		try {
			selectFavorite(offset.getTopic());
		} catch(Exception ex) {
			LOG.error("Error selecting topic from share group offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void goToPartition(ShareGroupOffset offset) {
		try {
			selectFavorite(offset.getPartition());
		} catch(Exception ex) {
			LOG.error("Error selecting partition from share group offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void selectFavorite(FavoritesDatabaseObject object) throws Exception {
		if (object == null) {
			throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
		}

		browserPanel.getTree().selectFavorite(new FavoritesNode(null, object.getType(), object.getUserObject(), object.toString()));
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		// With no group set, the table is simply left empty.
		table.clear();

		if (group != null) {
			// Refresh passes true to getOffsets, while setShareGroup passes false; beyond that the
			// two load paths are identical.
			List<ShareGroupOffset> objs = group.getOffsets(true);
			// The offset table format is set only when there are rows, so an empty result keeps
			// whatever format the table already has.
			if (!objs.isEmpty()) {
				table.setTableFormat(new ShareGroupOffsetTableFormat());
			}

			table.clear();
			table.addAll(objs);

			// Renderers are applied again after loading, for the four numeric columns.
			setRenderers();
		}
	}
	
	public void setShareGroup(ShareGroup group) throws Exception {
		table.clear();

		if (group != null) {
			List<ShareGroupOffset> objs = group.getOffsets(false);
			if (!objs.isEmpty()) {
				table.setTableFormat(new ShareGroupOffsetTableFormat());
			}
	
			table.clear();
			table.addAll(objs);
	
			setRenderers();
		}
		
		// The group is stored only after the table is filled, and a null group clears the table
		// and leaves refresh with nothing to load.
		this.group = group;
		// Selecting the first row triggers the selection handling, so the edit button is usually
		// enabled once rows are present.
		table.selectFirstRow();
		updateEditButton();
	}

	private void updateEditButton() {
		editButton.setEnabled(getSelection().size() == 1);
	}

	private void setRenderers() {
		table.setLongRenderer(ShareGroupOffsetTableFormat.START_COL);
		table.setLongRenderer(ShareGroupOffsetTableFormat.END_COL);
		table.setLongRenderer(ShareGroupOffsetTableFormat.OFFSET_COL);
		table.setLongRenderer(ShareGroupOffsetTableFormat.LAG_COL);
	}
}
