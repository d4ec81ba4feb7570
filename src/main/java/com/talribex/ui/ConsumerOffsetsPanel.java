/*
 * Lists one consumer's offsets per topic partition in a table with refresh, print and an edit
 * button, and with create and drop turned off. setConsumer loads the offsets with
 * getOffsets(false), while the refresh action reloads them with getOffsets(true). Edit opens a
 * dialog for the single selected row and reloads the list only when the dialog reports
 * isAllUpdated. The context menu adds edit plus jumps to the offset's topic or partition in the
 * browser tree.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.favorites.FavoritesDatabaseObject;
import com.talribex.favorites.FavoritesNode;
import com.talribex.model.Consumer;
import com.talribex.model.ConsumerOffset;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerOffsetsPanel extends GenericContentListPanel<ConsumerOffset> {
	private static final Logger LOG = LoggerFactory.getLogger(ConsumerOffsetsPanel.class);

	/**
	 * Null until setConsumer stores a consumer; while it is null refreshObjectsInt only clears the
	 * table.
	 */
	protected Consumer consumer;

	public ConsumerOffsetsPanel(BrowserPanel browserPanel, ImageIcon refresh, ImageIcon print,
			List<JButton> extraButtons) {
		super(browserPanel, refresh, print, null, null, extraButtons);
		// The first extra button becomes the edit button, so callers must pass at least one,
		// otherwise get(0) throws IndexOutOfBoundsException.
		JButton editButton = extraButtons.get(0);
		editButton.addActionListener(e -> edit());
		editButton.setToolTipText(I18NHelper.getUIString("editconsumeroffsetspanel_edit_button_tooltip"));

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
		return new ConsumerOffsetTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected int getSelectionMode() {
		return 1;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	protected void addContextMenuItems(JPopupMenu menu, List<ConsumerOffset> selection) {
		// Menu items are added only when exactly one row is selected; with none or several the
		// menu gets nothing from here.
		if (selection.size() != 1) {
			return;
		}

		final var offset = selection.get(0);
		final var edit = new JMenuItem(I18NHelper.getUIString("mainmenu_edit"));
		edit.addActionListener(event -> edit());
		menu.add(edit);

		final var gotoTopic = new JMenuItem(I18NHelper.getUIString("commonui_go_to_topic"));
		gotoTopic.addActionListener(e -> goToTopic(offset));
		menu.add(gotoTopic);

		final var gotoPartition = new JMenuItem(I18NHelper.getUIString("commonui_go_to_partition"));
		gotoPartition.addActionListener(e -> goToPartition(offset));
		menu.add(gotoPartition);
	}

	@Override
	public TextFilterator getFilterator() {
		// Filtering matches the topic name or any numeric field as decimal text, so a lag of 42 is
		// found by typing "42".
		return new TextFilterator<ConsumerOffset>() {
			@Override
			public void getFilterStrings(List<String> base, ConsumerOffset temp) {
				base.add(temp.getTopic().getName());
				base.add(temp.getEnd() + "");
				base.add(temp.getStart() + "");
				base.add(temp.getOffset() + "");
				base.add(temp.getLag() + "");
				base.add(temp.getPartition().getId() + "");
			}
		};
	}

	/**
	 * Edit the consumer offset.
	 */
	protected void edit() {
		try {
			final var selection = getSelection();
			// Nothing happens unless exactly one row is selected; any failure opening the dialog
			// or reloading lands in the error dialog below.
			if (selection.size() == 1) {
				ConsumerOffset consumerOffset = selection.get(0);
				EditConsumerOffsetDialog dlg = new EditConsumerOffsetDialog(
						browserPanel.getMainFrame(), consumerOffset);
				dlg.setVisible(true);
				// The list is reloaded from the server only when the dialog reports that every
				// update succeeded.
				if (dlg.isAllUpdated()) {
					refreshObjectsInt();
				}
			}
		} catch (Exception ex) {
			LOG.error("Error editing consumer offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void goToTopic(ConsumerOffset consumerOffset) {
		try {
			selectFavorite(consumerOffset.getTopic());
		} catch (Exception ex) {
			LOG.error("Error selecting topic from consumer offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void goToPartition(ConsumerOffset consumerOffset) {
		try {
			selectFavorite(consumerOffset.getPartition());
		} catch (Exception ex) {
			LOG.error("Error selecting partition from consumer offset", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	private void selectFavorite(FavoritesDatabaseObject obj) throws Exception {
		if (obj == null) {
			throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
		}
		browserPanel.getTree().selectFavorite(new FavoritesNode(null, obj.getType(), obj.getUserObject(), obj.toString()));
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		// Clearing first leaves the table empty when no consumer is set.
		table.clear();

		if (consumer != null) {
			// The refresh path passes true where setConsumer passes false.
			List<ConsumerOffset> objs = consumer.getOffsets(true);
			if (!objs.isEmpty()) {
				// The format is replaced only when offsets exist; with an empty list the current
				// format stays.
				table.setTableFormat(new ConsumerOffsetTableFormat());
			}
			table.clear();
			table.addAll(objs);

			// The long renderers are applied again on every load, after any format change.
			setRenderers();
		}
	}

	/**
	 * Set consumer to be displayed.
	 *
	 * @param consumer
	 * @throws Exception
	 */
	public void setConsumer(Consumer consumer) throws Exception {
		table.clear();

		if (consumer != null) {
			List<ConsumerOffset> objs = consumer.getOffsets(false);
			if (!objs.isEmpty()) {
				table.setTableFormat(new ConsumerOffsetTableFormat());
			}
			table.clear();
			table.addAll(objs);

			setRenderers();
		}
		// The consumer is stored only after loading, so if getOffsets throws, the table is left
		// cleared and the previous consumer is kept for later refreshes.
		this.consumer = consumer;
		// Runs even when the consumer is null, when the table is empty.
		table.selectFirstRow();
	}

	private void setRenderers() {
		table.setLongRenderer(ConsumerOffsetTableFormat.START_COL);
		table.setLongRenderer(ConsumerOffsetTableFormat.END_COL);
		table.setLongRenderer(ConsumerOffsetTableFormat.OFFSET_COL);
		table.setLongRenderer(ConsumerOffsetTableFormat.LAG_COL);
	}

}
