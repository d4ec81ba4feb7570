/*
 * Swing panel that browses the messages of either a whole topic or a single partition in a table,
 * loading them on a background loader and handing results back to the event thread. setTopic or
 * setPartition detaches the previous loader and installs a fresh DynamicDataLoader whose task
 * reads with the options from getOptions(). run() validates the offset controls, saves them,
 * clears the table and starts a loader thread, remembering its key in loaderKey. addData and
 * complete drop callbacks from a replaced loader or older key, then on the event thread append
 * rows, widen the time span and refresh buttons and status through setQueryRunning. The offset
 * combo, custom offset field and start timestamp field are mirrored into the topic's settings,
 * except while loadingOffsetSettings is set.
 */
package com.talribex.ui;

import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderListener;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.common.Environment;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.common.UserSettings;
import com.talribex.enums.OffsetRequestType;
import com.talribex.enums.StringType;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.model.TopicReader;
import com.talribex.ui.common.LongValidator;
import com.talribex.ui.common.TimestampPickerPanel;
import com.talribex.ui.common.UIUtils;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with a table showing data, either from a topic or a partition. Supports optional async retrieval
 * of data
 */
public class AsyncDataPanel extends JPanel
implements DynamicDataLoaderListener
{
	private static final Logger LOG = LoggerFactory.getLogger(AsyncDataPanel.class);
	
	/**
	 * Holds the run, filter and offset controls; rebuildToolbar empties and refills it on each
	 * switch of topic or partition.
	 */
	private JPanel toolbar;
	protected MessageDataPanel dataPanel;
	protected MessageStatusBar statusbar;
	
	//Indicate Stop button was clicked
	private boolean userCancelled = false;
	
	//Last error when running, or null
	private String lastError = null;
	
	/**
	 * Null until setTopic or setPartition is called, and replaced with a new instance on every
	 * switch rather than reused; run() does nothing while this is null.
	 */
	private DynamicDataLoader loader = null;
	/**
	 * Key returned by the last newThread call in run(); callbacks whose loader key differs from it
	 * belong to an earlier run and are ignored.
	 */
	private long loaderKey = 0L;
	
	//Either topic mode (topic set) or partition mode (partition set)
	private Topic topic;
	/**
	 * setTopic clears this and setPartition clears topic, so at most one of the two is set; both
	 * are null before either method has been called, which several actions guard against.
	 */
	private Partition partition;
	/**
	 * Collects the timestamps of loaded rows for the extra status text; cleared at each run and
	 * each switch of topic or partition.
	 */
	private final StatusTimeSpan timeSpan = new StatusTimeSpan();
	
	/**
	 * Written by complete() on the loader's thread and read on the event thread; while null the
	 * status bar shows -1 for time and 0 bytes.
	 */
	private DynamicDataLoaderStats stats;
	private UserSettings settings;
	
	private JTextField filterField;
	private MessageFilterButton messageFilterButton;
	/**
	 * True while the offset controls are being filled or changed from code, so the listeners those
	 * changes fire do not write values back into the topic's settings.
	 */
	private boolean loadingOffsetSettings;
	
	protected JButton runButton;
	protected JButton stopButton;
	protected JButton addButton;
	protected JButton findButton;
	protected JButton generateButton;
	protected JButton importButton;
	protected JButton exportButton;
	protected JButton settingsButton;
	protected JToggleButton detailButton;
	/**
	 * Accepts only long values from 0 to Long.MAX_VALUE; it is visible and used only when CUSTOM
	 * is selected in the offset combo.
	 */
	protected ValidatingField offsetEdit;
	protected JTextField startTimestampEdit;
	protected JButton startTimestampPickerButton;
	protected JPanel startTimestampPanel;
	protected JComboBox<OffsetRequestType> offsetCombo;
	/**
	 * Used as the owner of the timestamp picker dialog and, when it is a MainFrame, as the target
	 * of toolbar actions.
	 */
	protected Frame parent;
	
	/**
	 * Creates a new instance of AsyncDataPanel
	 * @param parent The parent frame
	 */
	public AsyncDataPanel(Frame parent)
	{
		this.parent = parent;
		this.settings = Environment.getEnv().getUserSettings();
		
		toolbar = new JPanel(new GridBagLayout());
		statusbar = new MessageStatusBar(false);
		dataPanel = new MessageDataPanel(this, getHideDetailPanel(), 300);
		// The popup is checked on both press and release because platforms differ in which of the
		// two mouse events reports isPopupTrigger.
		dataPanel.getDataTable().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent event)
			{
				if (event.isPopupTrigger())
				{
					showDataPopup(event);
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent event)
			{
				if (event.isPopupTrigger())
				{
					showDataPopup(event);
				}
			}
		});
		// The filter field belongs to the data panel but is placed in this panel's toolbar; its
		// width is fixed at 150 while its preferred height is kept.
		filterField = dataPanel.getFilterEditControl();
		Dimension filterDim = filterField.getPreferredSize();
		filterField.setPreferredSize(new Dimension(150, (int)filterDim.getHeight()));
		
		// Each toolbar button is styled by UIUtils and wired to a private action; which buttons
		// are enabled is decided solely in setQueryRunning.
		runButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getRun()));
		runButton.addActionListener((Event) -> run());
		runButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_runbutton_tooltip"));
		
		stopButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getStop()));
		stopButton.addActionListener((Event) -> stop());
		stopButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_stopbutton_tooltip"));
		
		addButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getAdd()));
		addButton.addActionListener((Event) -> add(addButton));
		addButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_addbutton_tooltip"));
		
		findButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getFind()));
		findButton.addActionListener((Event) -> find());
		findButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_findbutton_tooltip"));
		
		generateButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getGenerate()));
		generateButton.addActionListener((Event) -> generateData());
		generateButton.setToolTipText(I18NHelper.getUIString("mainmenu_tools_generatedata"));
		
		importButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getImportTopic()));
		importButton.addActionListener((Event) -> importMessages());
		importButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_importbutton_tooltip"));
		
		exportButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getExportTopic()));
		exportButton.addActionListener((Event) -> exportMessages(null));
		exportButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_exportbutton_tooltip"));
		
		settingsButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getSettings()));
		settingsButton.addActionListener((Event) -> showTopicSettings());
		settingsButton.setToolTipText(I18NHelper.getUIString("maintoolbar_settings_tooltip"));

		ImageIcon detailIcon = IconHelper.getToggleDetailPanel();
		detailButton = UIUtils.setQueryPanelButton(new JToggleButton(detailIcon));
		detailButton.addActionListener((Event) -> toggleDetail());
		detailButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_detailgridbutton_tooltip"));
		// Selected means the detail panel is shown, so the state is the inverse of the stored hide
		// setting.
		detailButton.setSelected(!getHideDetailPanel());
		
		messageFilterButton = new MessageFilterButton(this);
		
		offsetCombo = new JComboBox<OffsetRequestType>();
		offsetCombo.addItem(OffsetRequestType.OLDEST);
		offsetCombo.addItem(OffsetRequestType.NEWEST);
		offsetCombo.addItem(OffsetRequestType.TIMESTAMP);
		offsetCombo.addItem(OffsetRequestType.CUSTOM);
		offsetCombo.setToolTipText(I18NHelper.getUIString("asyncdatapanel_offsetcombo_tooltip"));
		DefaultListCellRenderer offsetComboRenderer = new DefaultListCellRenderer();
		// Only the TIMESTAMP entry gets a localized label; every other entry keeps the text the
		// default renderer produces for it.
		offsetCombo.setRenderer((list, value, index, isSelected, cellHasFocus) ->
			{
				JLabel label = (JLabel)offsetComboRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (OffsetRequestType.TIMESTAMP.equals(value))
				{
					label.setText(I18NHelper.getUIString("asyncdatapanel_from_timestamp"));
				}
				return label;
			});
		// This listener also fires on programmatic changes such as setSelectedItem and removeItem,
		// which is why loadingOffsetSettings exists.
		offsetCombo.addActionListener((evt) -> offsetComboChanged());
		offsetEdit = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
		// Saves on each edit in non-strict mode, so an invalid value being typed leaves the
		// previously stored offset untouched.
		offsetEdit.setListener((evt) -> saveCurrentTopicSettings(false));
		startTimestampEdit = new JTextField();
		// Saving on focus loss and on every document change keeps the topic's stored timestamp in
		// step with the field, again in non-strict mode.
		startTimestampEdit.addFocusListener
		(
			new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent e)
				{
					saveCurrentTopicSettings(false);
				}
			}
		);
		startTimestampEdit.getDocument().addDocumentListener
		(
			new DocumentListener()
			{
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					saveCurrentTopicSettings(false);
				}
				
				@Override
				public void removeUpdate(DocumentEvent e)
				{
					saveCurrentTopicSettings(false);
				}
				
				@Override
				public void changedUpdate(DocumentEvent e)
				{
					saveCurrentTopicSettings(false);
				}
			}
		);
		startTimestampPickerButton = createStartTimestampPickerButton();
		startTimestampPanel = new JPanel(new BorderLayout());
		startTimestampPanel.add(startTimestampEdit, BorderLayout.CENTER);
		startTimestampPanel.add(startTimestampPickerButton, BorderLayout.EAST);
		
		// The toolbar is filled before the panel's own layout is set and the three areas are
		// added.
		rebuildToolbar();
		
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(dataPanel, BorderLayout.CENTER);
		add(statusbar, BorderLayout.SOUTH);
		
		// No loader exists yet, so this disables stop and every action that needs a topic or
		// partition.
		setQueryRunning();
	}
	
	public void regexChanged(boolean isRegex)
	{
		dataPanel.regexChanged(isRegex);
	}
	

	private void toggleDetail()
	{
		// Passes half of the panel's current height to the data panel when toggling the detail
		// area.
		dataPanel.toggleDetailPanel(getHeight() / 2);
	}
	
	public boolean getHideDetailPanel()
	{
		return settings.getBooleanSetting("browserwindow_hide_detail_panel");
	}

	public void setHideDetailPanel(boolean val)
	{
		settings
			.getSetting("browserwindow_hide_detail_panel")
			.setNewValue(val);
	}
	
	/**
	 * Offers single or multiple message entry in a popup below the clicked button; the button's
	 * coordinates are relative to the toolbar, which sits at the top edge of this panel.
	 */
	private void add(JButton clickedButton)
	{
		JPopupMenu popMenu = new JPopupMenu();
		JMenuItem single = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_add_single_message"));
		JMenuItem multi = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_add_multiple_messages"));
		single.addActionListener((Event) -> addSingle());
		multi.addActionListener((Event) -> addMulti());
		popMenu.add(single);
		popMenu.add(multi);
		popMenu.show(this, clickedButton.getX(), clickedButton.getY() + clickedButton.getHeight());
	}
	

	private void addMulti()
	{
		// In topic mode partition is null, so only the topic identifies the target.
		getMainFrame().addMultipleMessages(getSelectedTopic(), partition);
	}
	
	private void addSingle()
	{
		getMainFrame().addSingleMessage(getSelectedTopic(), partition);
	}
	
	/**
	 * A null partition id in topic mode means the search covers the whole topic rather than one
	 * partition.
	 */
	private void find()
	{
		Topic selectedTopic = topicMode() ? topic : partition.getTopic();
		Long selectedPartitionId = topicMode() ? null : partition.getId();
		getMainFrame().find(selectedTopic, selectedPartitionId);
	}
	
	private void generateData()
	{
		Topic selectedTopic = topicMode() ? topic : partition.getTopic();
		Long selectedPartitionId = topicMode() ? null : partition.getId();
		getMainFrame().generateData(selectedTopic, selectedPartitionId);
	}
	
	private void importMessages()
	{
		getMainFrame().importData(getSelectedTopic());
	}
	
	private void showTopicSettings()
	{
		// getSelectedTopic would dereference a null partition when nothing is selected, so the
		// dialog is skipped then.
		if (topic == null && partition == null)
		{
			return;
		}
		// The display is refreshed only when the settings dialog reports true.
		if (getMainFrame().showTopicSettings(getSelectedTopic()))
		{
			//Refresh since format may have changed
			dataPanel.refreshDisplay();
		}
	}
	
	private void showDataPopup(MouseEvent event)
	{
		// rowAtPoint gives -1 outside all rows. Right-clicking an unselected row replaces the
		// selection with that row, while right-clicking an already selected row keeps a multi-row
		// selection so the actions cover all of it.
		int clickedRow = dataPanel.getDataTable().rowAtPoint(event.getPoint());
		if (clickedRow < 0)
		{
			return;
		}
		if (!dataPanel.getDataTable().isRowSelected(clickedRow))
		{
			dataPanel.getDataTable().getSelectionModel().setSelectionInterval(clickedRow, clickedRow);
		}
		
		List<DataRow> rows = dataPanel.getSelectedRows();
		
		if (rows.size() < 1)
		{
			return;
		}
		
		JPopupMenu popMenu = new JPopupMenu();
		
		// The key copy entry appears only while the key column is shown.
		if (dataPanel.isKeyShown())
		{
			JMenuItem copyKeyItem = new JMenuItem(getCopyMenuText(rows, "commonui_key", "commonui_keys"));
			copyKeyItem.addActionListener((e) -> copyKeys(rows));
			popMenu.add(copyKeyItem);
		}
		JMenuItem copyOffsetItem = new JMenuItem(getCopyMenuText(rows, "commonui_offset", "commonui_offsets"));
		JMenuItem copyValueItem = new JMenuItem(getCopyMenuText(rows, "commonui_value", "commonui_values"));
		JMenuItem copyHeadersItem = new JMenuItem(getCopyMenuText("commonui_headers"));
		JMenuItem copyTimestampItem = new JMenuItem(getCopyMenuText(rows, "commonui_timestamp", "commonui_timestamps"));
		JMenuItem reproduceItem = new JMenuItem(I18NHelper.getUIString(rows.size() == 1?
			"asyncdatapanel_reproduce_message": "asyncdatapanel_reproduce_messages"));
		JMenuItem exportSelectionItem = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_export_selection"));
		JMenuItem deleteEarlierRecordsItem = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_delete_all_earlier_records"));

		copyOffsetItem.addActionListener((e) -> copyOffsets(rows));
		copyValueItem.addActionListener((e) -> copyValues(rows));
		copyHeadersItem.addActionListener((e) -> copyHeaderValues(rows));
		copyTimestampItem.addActionListener((e) -> copyTimestamps(rows));
		reproduceItem.addActionListener((e) -> reproduceMessages(rows));
		exportSelectionItem.addActionListener((e) -> exportMessages(rows));
		// The delete action uses the first selected row; the item is added to the menu only when
		// exactly one row is selected.
		deleteEarlierRecordsItem.addActionListener((e) -> deleteAllEarlierRecords(rows.get(0)));

		popMenu.add(copyOffsetItem);
		popMenu.add(copyValueItem);
		popMenu.add(copyHeadersItem);
		popMenu.add(copyTimestampItem);
		popMenu.addSeparator();
		popMenu.add(reproduceItem);
		popMenu.add(exportSelectionItem);
		if (rows.size() == 1)
		{
			popMenu.add(deleteEarlierRecordsItem);
		}
		
		popMenu.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * When the dialog reports that records were deleted, the data panel is given its topic or
	 * partition again to refresh its display; the loader is not restarted.
	 */
	private void deleteAllEarlierRecords(DataRow row)
	{
		try
		{
			if (getMainFrame().deleteRecordsBeforeOffset(row.getPartition(), row.getOffset()))
			{
				if (topicMode())
				{
					dataPanel.setTopic(topic);
				}
				else
				{
					dataPanel.setPartition(partition);
				}
			}
		}
		catch (Exception ex)
		{
			LOG.error("Error opening delete records dialog for message " + row.getPartition() + " offset " + row.getOffset(), ex);
			MessageDialog.showExceptionDialog(this, ex, "deleterecordsdialog_error");
		}
	}
	
	/**
	 * The toolbar passes null while the table popup passes the selected rows, letting the main
	 * frame tell a whole-topic export from a selection export.
	 */
	private void exportMessages(List<DataRow> selectedMessages)
	{
		getMainFrame().export(getSelectedTopic(), selectedMessages);
	}
	
	/**
	 * Chooses the singular key for exactly one row and the plural key otherwise; the menu text is
	 * the localized copy word, a space, then the object name.
	 */
	private String getCopyMenuText(List<DataRow> rows, String singularKey, String pluralKey)
	{
		return getCopyMenuText(rows.size() == 1? singularKey: pluralKey);
	}
	
	private String getCopyMenuText(String copiedObjectKey)
	{
		return  I18NHelper.getUIString("mainmenu_edit_copy") + " " +
			I18NHelper.getUIString(copiedObjectKey);
	}
	
	/**
	 * Produces one offset per line with separators between lines and none at the end.
	 */
	private void copyOffsets(List<DataRow> rows)
	{
		StringBuilder text = new StringBuilder();
		for (DataRow row: rows)
		{
			appendLine(text, "" + row.getOffset());
		}
		copyToClipboard(text.toString());
	}
	
	private void copyKeys(List<DataRow> rows)
	{
		StringBuilder text = new StringBuilder();
		for (DataRow row: rows)
		{
			// A row without a key contributes an empty line, keeping line positions aligned with
			// the selected rows; keys are decoded with the row's partition, offset and headers.
			appendLine(text, row.getKey() == null ? null : dataPanel.getKeyDecoder().decode(row.getPartition(), row.getOffset(), row.getKey().getMessage(), row.getHeadersMap()));
		}
		copyToClipboard(text.toString());
	}
	
	private void copyValues(List<DataRow> rows)
	{
		StringBuilder text = new StringBuilder();
		for (DataRow row: rows)
		{
			appendLine(text, dataPanel.getMessageDecoder().decode(row.getPartition(), row.getOffset(), row.getMessage().getMessage(), row.getHeadersMap()));
		}
		copyToClipboard(text.toString());
	}
	
	private void copyTimestamps(List<DataRow> rows)
	{
		StringBuilder text = new StringBuilder();
		for (DataRow row: rows)
		{
			appendLine(text, formatTimestamp(row.getTimestampAsDate()));
		}
		copyToClipboard(text.toString());
	}

	/**
	 * A null date becomes an empty string; otherwise the selected topic's display settings format
	 * it.
	 */
	private String formatTimestamp(java.util.Date date)
	{
		if (date == null)
		{
			return "";
		}
		return TopicDisplaySettings.formatTimestamp(getSelectedTopic(), date);
	}
	
	
	/**
	 * Rows are separated by a blank line: for the second row the builder is non-empty, so one
	 * separator is added here and appendLine adds another before its first header. For example,
	 * headers a and b on row one and c on row two give a, b, an empty line, then c. A first row
	 * without headers adds nothing, so no leading blank line appears.
	 */
	private void copyHeaderValues(List<DataRow> rows)
	{
		StringBuilder text = new StringBuilder();
		for (DataRow row: rows)
		{
			if (text.length() > 0)
			{
				text.append(System.lineSeparator());
			}
			for (Header header: row.getHeaders())
			{	
				appendLine(text, header.key() + "=" + formatHeaderValue(row.getPartition(), header.value()));
			}
		}
		copyToClipboard(text.toString());
	}
	
	/**
	 * Null or empty values give an empty string. The header type comes from the row's partition,
	 * or from the panel's topic when the row has none; HEX values use the topic's case and spacing
	 * settings, and anything else is decoded as UTF-8.
	 */
	private String formatHeaderValue(Partition rowPartition, byte[] bytes)
	{
		if (bytes == null || bytes.length < 1)
		{
			return "";
		}
		Topic selectedTopic = rowPartition == null? topic: rowPartition.getTopic();
		StringType headerType = rowPartition == null? selectedTopic.getHeaderType(): rowPartition.getHeaderType();
		if (StringType.HEX.equals(headerType))
		{
			return HexString.bufferToHex(
				bytes,
				0, bytes.length,
				TopicDisplaySettings.isHexDetailsUpperCase(selectedTopic),
				TopicDisplaySettings.isHexDetailsShowSpaces(selectedTopic));
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
	
	/**
	 * Adds a separator before every item except the first; a null text still adds that separator,
	 * producing an empty line in its place.
	 */
	private void appendLine(StringBuilder builder, String text)
	{
		if (builder.length() > 0)
		{
			builder.append(System.lineSeparator());
		}
		if (text != null)
		{
			builder.append(text);
		}
	}
	
	/**
	 * Places the text on the system clipboard with no owner to be notified when it is replaced.
	 */
	private void copyToClipboard(String text)
	{
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	/**
	 * Writes the selected rows again, one batch per partition, and gathers the returned offsets. A
	 * single row reports its new offset from the first returned entry, while several rows report
	 * only the row count; the wait cursor is restored in every case through finally.
	 */
	private void reproduceMessages(List<DataRow> rows)
	{
		Cursor oldCursor = this.getCursor();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			List<ReproduceBatch> batches = getReproduceBatches(rows);
			List<Long> offsets = new ArrayList<>();
			for (ReproduceBatch batch: batches)
			{
				offsets.addAll(batch.addMessages());
			}
			if (rows.size() == 1)
			{
				MessageDialog.showMessageDialog(
					this,
					"asyncdatapanel_reproduce_success",
					"commonui_success",
					offsets.get(0));
			}
			else
			{
				MessageDialog.showMessageDialog(
					this,
					"asyncdatapanel_reproduce_multiple_success",
					"commonui_success",
					rows.size());
			}
		}
		catch (Exception ex)
		{
			LOG.error("Error reproducing messages", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
		finally
		{
			this.setCursor(oldCursor);
		}
	}

	/**
	 * Groups rows by partition, keeping the order in which partitions first appear and the row
	 * order within each. For rows in partitions p0, p1, p0 the result is two batches: p0 with rows
	 * one and three, then p1 with row two.
	 */
	private List<ReproduceBatch> getReproduceBatches(List<DataRow> rows)
	{
		List<ReproduceBatch> batches = new ArrayList<>();
		for (DataRow row: rows)
		{
			ReproduceBatch batch = findReproduceBatch(batches, row);
			if (batch == null)
			{
				batch = new ReproduceBatch(row);
				batches.add(batch);
			}
			batch.add(row);
		}
		return batches;
	}

	/**
	 * Linear search over existing batches, returning null when no batch has the row's partition.
	 */
	private ReproduceBatch findReproduceBatch(List<ReproduceBatch> batches, DataRow row)
	{
		for (ReproduceBatch batch: batches)
		{
			if (batch.matches(row))
			{
				return batch;
			}
		}
		return null;
	}

	/**
	 * Accumulates one partition's rows as three parallel lists of keys, values and headers, kept
	 * aligned by index so entry n of each list belongs to the same row.
	 */
	private class ReproduceBatch
	{
		private Partition partition;
		private List<byte[]> keys = new ArrayList<>();
		private List<byte[]> messages = new ArrayList<>();
		private List<List<Header>> headers = new ArrayList<>();

		private ReproduceBatch(DataRow row)
		{
			this.partition = row.getPartition();
		}

		private boolean matches(DataRow row)
		{
			// Partitions are compared with equals, so two distinct Partition objects for the same
			// partition land in one batch only if their equals says so.
			return partition.equals(row.getPartition());
		}

		private void add(DataRow row)
		{
			// Missing keys or values are stored as null entries rather than skipped, keeping the
			// three lists the same length.
			keys.add(row.getKey() == null ? null : row.getKey().getMessage());
			messages.add(row.getMessage() == null ? null : row.getMessage().getMessage());
			headers.add(copyHeaders(row.getHeaders()));
		}

		private List<Long> addMessages() throws Exception
		{
			// Sends the whole batch through the partition's topic and returns the offsets it
			// reports.
			return this.partition.getTopic().addMessagesWithHeaders(this.partition, this.keys, this.messages, this.headers);
		}
	}

	/**
	 * Builds new RecordHeader objects with cloned value arrays so the written headers do not share
	 * value arrays with the displayed rows; a null list yields an empty list.
	 */
	private List<Header> copyHeaders(List<Header> headers)
	{
		List<Header> ret = new ArrayList<>();
		if (headers != null)
		{
			for (Header header: headers)
			{
				byte[] value = header.value();
				ret.add(new RecordHeader(header.key(), value == null ? null : value.clone()));
			}
		}
		return ret;
	}

	/**
	 * The offset field is visible only for CUSTOM and the timestamp panel only for TIMESTAMP, with
	 * a default timestamp filled in first when needed. revalidate is required because visibility
	 * changes alter the toolbar layout.
	 */
	private void offsetComboChanged()
	{
		boolean customOffset = OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem());
		boolean timestampOffset = OffsetRequestType.TIMESTAMP.equals(offsetCombo.getSelectedItem());
		if (timestampOffset)
		{
			ensureStartTimestamp();
		}
		offsetEdit.setVisible(customOffset);
		startTimestampPanel.setVisible(timestampOffset);
		saveCurrentTopicSettings(false);
		revalidate();
		repaint();
	}
	
	/**
	 * Columns are numbered by incrementing i. The empty label with weightx 1 absorbs spare width,
	 * pushing the filter and offset controls to the right, and the last component's gridwidth of 0
	 * equals GridBagConstraints.REMAINDER, making it the final cell of the row.
	 */
	private void rebuildToolbar()
	{
		int i = 0;
		toolbar.removeAll();
		toolbar.add(runButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(stopButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(addButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(findButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(generateButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(importButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(exportButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(settingsButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(detailButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(new JLabel(""), new GridBagConstraints(i++, 0, 1, 1, 1, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
		toolbar.add(new JLabel(I18NHelper.getUIString("commonui_filter"), JLabel.RIGHT), new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
		toolbar.add(filterField, new GridBagConstraints(i++, 0, 1, 1, 0.09, 0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));
		toolbar.add(messageFilterButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.01, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 10), 0, 0));
		toolbar.add(new JLabel(I18NHelper.getUIString("commonui_messages"), JLabel.RIGHT), new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		toolbar.add(offsetCombo, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		toolbar.add(offsetEdit, new GridBagConstraints(i++, 0, 1, 1, 0.09, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		toolbar.add(startTimestampPanel, new GridBagConstraints(i++, 0, 0, 1, 0.09, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}
	
	/**
	 * The public query methods below forward to the data panel or the message filter button.
	 */
	public boolean keyShown()
	{
		return dataPanel.isKeyShown();
	}
	
	public boolean filterByOffset()
	{
		return messageFilterButton.filterByOffset();
	}
	
	public boolean filterByKey()
	{
		return messageFilterButton.filterByKey();
	}
	
	public boolean filterByMessage()
	{
		return messageFilterButton.filterByMessage();
	}
	
	public boolean filterByHeaderKey()
	{
		return messageFilterButton.filterByHeaderKey();
	}
	
	public boolean filterByHeaderValue()
	{
		return messageFilterButton.filterByHeaderValue();
	}
	
	/**
	 * Validate the input and start a new loader thread to do the work asynchronously
	 */
	protected synchronized void run()
	{
		// There is nothing to run until setTopic or setPartition has installed a loader.
		if (loader == null)
		{
			return;
		}
		if 
		(
			OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem())
			&& !offsetEdit.isValid()
		)
		{
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("asyncdatapanel_invalid_offset"), "commonui_error");
			return;
		}
		// Validates by parsing the field; an empty field is first filled with the default of ten
		// minutes ago.
		if (OffsetRequestType.TIMESTAMP.equals(offsetCombo.getSelectedItem()))
		{
			ensureStartTimestamp();
			try
			{
				parseStartTimestamp(startTimestampEdit.getText());
			}
			catch (Exception ex)
			{
				MessageDialog.showErrorDialog(this, I18NHelper.getUIString("finddialog_invalid_start_timestamp"), "commonui_error");
				return;
			}
		}
		// Strict save: an invalid offset or timestamp clears the stored value instead of keeping
		// the old one.
		saveCurrentTopicSettings(true);
		stats = null;
		userCancelled = false;
		lastError = null;
		timeSpan.clear();
		// The table is cleared before the new thread starts, so no rows from the previous run are
		// mixed with the new ones.
		dataPanel.clear();
		// Forces the running state explicitly, since isRunning may not report true before
		// newThread has started the loader.
		setQueryRunning(true);
		loaderKey = loader.newThread();
	}

	/**
	 * Notify other threads to stop. Will be done asyncronously.
	 */
	protected synchronized void stop()
	{
		// userCancelled is set before stopping so that the status refresh queued below picks the
		// cancelled branch.
		if (loader != null)
		{
			userCancelled = true;
			loader.forceStop();
			// The button refresh is deferred to the event thread and asks isRunning at that time
			// rather than assuming the stop has finished.
			SwingUtilities.invokeLater
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						setQueryRunning();
					}
				}
			);
		}
	}
	
	protected int getRowCount()
	{
		return dataPanel.getRowCount();
	}
	
	private boolean isRunning()
	{
		// Running means a loader exists and has not reported completion.
		return 
		(
			loader != null
			&& !loader.isComplete()
		);
	}
	
	protected void setQueryRunning()
	{
		setQueryRunning(isRunning());
	}
	
	/**
	 * Actions needing a topic or partition are enabled only when one is set and nothing is
	 * running, while the filter controls also need at least one row. The status branches are
	 * checked in order running, cancelled, error, ready; cancelled and error pass -1 as the time.
	 * Calling offsetComboChanged means every refresh also re-saves the offset settings in
	 * non-strict mode.
	 */
	protected void setQueryRunning(boolean running)
	{
		runButton.setEnabled(!running);
		detailButton.setEnabled(!running);
		stopButton.setEnabled(running);
		addButton.setEnabled(!running && (topic != null || partition != null));
		findButton.setEnabled(!running && (topic != null || partition != null));
		generateButton.setEnabled(!running && (topic != null || partition != null));
		importButton.setEnabled(!running && (topic != null || partition != null));
		exportButton.setEnabled(!running && (topic != null || partition != null));
		settingsButton.setEnabled(!running && (topic != null || partition != null));
		offsetCombo.setEnabled(!running);
		offsetEdit.setEnabled(!running);
		startTimestampEdit.setEnabled(!running);
		startTimestampPickerButton.setEnabled(!running);
		filterField.setEnabled(!running && dataPanel.getRowCount() > 0);
		messageFilterButton.setEnabled(!running && dataPanel.getRowCount() > 0);
		offsetComboChanged();
		if (running)
		{
			statusbar.setText
			(
				Color.orange.darker(),
				I18NHelper.getUIString("querypanel_status_running"),
				getRowCount(),
				stats == null?-1L: stats.getTimeMillis(),
				stats == null?0L: stats.getTotalBytes(),
				false
			);
		}
		else if (userCancelled) 
		{
			statusbar.setText
			(
				Color.red,
				I18NHelper.getUIString("querypanel_status_cancelled"),
				getRowCount(),
				-1L,
				stats == null?0L: stats.getTotalBytes(),
				true
			);
		}
		else if (lastError != null) 
		{
			statusbar.setText
			(
				Color.red,
				I18NHelper.getUIString("querypanel_status_error") + " " + lastError,
				getRowCount(),
				-1L,
				stats == null?0L: stats.getTotalBytes(),
				true
			);
		}
		else 
		{
			statusbar.setText
			(
				Color.green.darker(), 
				I18NHelper.getUIString("querypanel_status_ready"),
				getRowCount(),
				stats == null?-1L: stats.getTimeMillis(),
				stats == null?0L: stats.getTotalBytes(),
				true
			);
		}
		updateStatusExtraText();
	}

	/**
	 * Shows the span of loaded timestamps as extra status text, with a tooltip that formats
	 * timestamps through the topic's display settings.
	 */
	private void updateStatusExtraText()
	{
		statusbar.setExtraText(timeSpan.getStatusText(), null, null);
		statusbar.setExtraToolTipText(timeSpan.getToolTipText(this::formatStatusTimestamp));
	}

	private String formatStatusTimestamp(long timestamp)
	{
		return formatTimestamp(new java.util.Date(timestamp));
	}
	
	/**
	 * Reload the max rows field for the current mode (topic or partition)
	 */
	private void initMaxRowsField()
	{
		// The status bar keeps separate max-row values for topic and partition mode.
		statusbar.reloadMaxRows(topicMode());
	}
	
	/**
	 * Get the current options for loading data. 
	 * 
	 * {@link DataLoadingOptions#getStartOffset} will be the value of the offset field
	 * and {@link DataLoadingOptions#getMaxRows} will be the same value
	 * as in {@link MessageStatusBar#getMaxRows}.
	 */
	protected DataLoadingOptions getOptions()
	{
		DataLoadingOptions dataLoadingOptions = new DataLoadingOptions((OffsetRequestType)offsetCombo.getSelectedItem());
		try 
		{
			dataLoadingOptions.setStartOffset((Long)offsetEdit.getNativeValue());
		}
		catch (Exception e) 
		{
			//Already checked
		}
		try
		{
			if (OffsetRequestType.TIMESTAMP.equals(offsetCombo.getSelectedItem()))
			{
				dataLoadingOptions.setStartTimestamp(parseStartTimestamp(startTimestampEdit.getText()).getTime());
			}
		}
		catch (Exception ex)
		{
			LOG.debug("Invalid start timestamp", ex);
		}
		dataLoadingOptions.setMaxRows(statusbar.getMaxRows());
		return dataLoadingOptions;
	}
	
	
	/**
	 * Set new topic for the panel
	 * 
	 * @param topic The new topic
	 */
	public void setTopic(final Topic topic) throws Exception
	{
		//Stop old loader
		if (loader != null)
		{
			loader.removeListener(this);
			loader.forceStop();
			loader = null;
		}
		this.topic = topic;
		this.partition = null;
		initMaxRowsField();
		rebuildToolbar();
		// Topic mode offers no CUSTOM entry. Removing it can change the selection and fire
		// offsetComboChanged, so saving is suppressed meanwhile.
		if (hasOffsetComboItem(OffsetRequestType.CUSTOM))
		{
			loadingOffsetSettings = true;
			try
			{
				offsetCombo.removeItem(OffsetRequestType.CUSTOM);
			}
			finally
			{
				loadingOffsetSettings = false;
			}
		}
		DynamicDataLoader newLoader = new DynamicDataLoader();
		// The task reads the loader field when it executes rather than capturing newLoader, and
		// builds a TopicReader with options read at that moment.
		final Runnable task = () ->
		{
			TopicReader r = new TopicReader(topic, getOptions(), loader);
			r.read();
		};
		loader = newLoader;
		loader.addListener(this);
		loader.setTask(task);
		dataPanel.setTopic(topic);
		dataPanel.clear();
		timeSpan.clear();
		stats = null;
		// Offset controls are filled after the loader and data panel are set, so the saved offset
		// type and timestamp for this topic are shown.
		initOffsetEdit();
		setQueryRunning();
		if (null != topic)
		{
			topic.getPartitions(false);
		}
	}
	
	/**
	 * Set new partition for the panel
	 * 
	 * @param partition The new partition which must not be null 
	 */
	public void setPartition(Partition partition)
	{
		//Stop old loader
		if (loader != null)
		{
			loader.removeListener(this);
			loader.forceStop();
			loader = null;
		}
		this.topic = null;
		this.partition = partition;
		if (!hasOffsetComboItem(OffsetRequestType.CUSTOM))
		{
			offsetCombo.addItem(OffsetRequestType.CUSTOM);
		}
		initMaxRowsField();
		rebuildToolbar();
		
		DynamicDataLoader newLoader = new DynamicDataLoader();
		final Runnable task = () -> partition.getDataRows(loader, getOptions());
		loader = newLoader;
		loader.addListener(this);
		loader.setTask(task);
		dataPanel.setPartition(partition);
		dataPanel.clear();
		timeSpan.clear();
		stats = null;
		initOffsetEdit();
		setQueryRunning();
	}
	
	/** 
	 * Go to a specific message for a partition
	 * 
	 * @param partition The partition
	 * @param offset The message offset
	 */
	public void goToMessage(Partition partition, long offset)
	{
		if (partition == null)
		{
			return;
		}
		setPartition(partition);
		offsetCombo.setSelectedItem(OffsetRequestType.CUSTOM);
		offsetEdit.setText("" + offset);
		run();
	}

	private boolean topicMode()
	{
		return topic != null;
	}
	
	
	private Topic getSelectedTopic()
	{
		// Throws a NullPointerException when neither topic nor partition is set, so callers check
		// for that case first.
		return topicMode() ? topic : partition.getTopic();
	}

	private MainFrame getMainFrame()
	{
		// Falls back to the shared MainFrame instance when the parent frame is of another type.
		return parent instanceof MainFrame ?
			(MainFrame)parent :
			MainFrame.getInstance();
	}
	
	/**
	 * Stores the offset choices on the topic, which in partition mode is the partition's topic. A
	 * type other than CUSTOM clears the stored offset, and one other than TIMESTAMP clears the
	 * stored timestamp. With requireValidValues false an invalid value keeps the previous stored
	 * one; with true it is cleared. For example, selecting NEWEST stores NEWEST and clears both
	 * offset and timestamp.
	 */
	private void saveCurrentTopicSettings(boolean requireValidValues)
	{
		if (loadingOffsetSettings)
		{
			return;
		}
		if (topic == null && partition == null)
		{
			return;
		}
		Topic selectedTopic = getSelectedTopic();
		OffsetRequestType offsetRequestType = (OffsetRequestType)offsetCombo.getSelectedItem();
		if (offsetRequestType == null)
		{
			return;
		}
		selectedTopic.setOffsetRequestType(offsetRequestType);
		if (OffsetRequestType.CUSTOM.equals(offsetRequestType))
		{
			if (offsetEdit.isValid())
			{
				selectedTopic.setOffsetStartOffset((Long)offsetEdit.getNativeValueNoCheck());
			}
			else if (requireValidValues)
			{
				selectedTopic.setOffsetStartOffset(null);
			}
		}
		else
		{
			selectedTopic.setOffsetStartOffset(null);
		}
		if (OffsetRequestType.TIMESTAMP.equals(offsetRequestType))
		{
			try
			{
				parseStartTimestamp(startTimestampEdit.getText());
				selectedTopic.setOffsetStartTimestamp(startTimestampEdit.getText());
			}
			catch (Exception ex)
			{
				if (requireValidValues)
				{
					selectedTopic.setOffsetStartTimestamp(null);
				}
			}
		}
		else
		{
			selectedTopic.setOffsetStartTimestamp(null);
		}
	}
	
	/**
	 * Sets loadingOffsetSettings around the fill, with finally ensuring it is reset even if
	 * loading the settings throws.
	 */
	private void initOffsetEdit()
	{
		loadingOffsetSettings = true;
		try
		{
			if (topicMode())
			{
				initOffsetEditTopic();
			}
			else
			{
				initOffsetEditPartition();
			}
		}
		finally
		{
			loadingOffsetSettings = false;
		}
	}
	
	private void initOffsetEditTopic()
	{
		initTopicOffsetSettings(topic);
	}
	
	/**
	 * Uses the partition's stored start offset, or else the first offset from its offset info; any
	 * failure blanks the field and is logged. The offset type and timestamp still come from the
	 * partition's topic.
	 */
	private void initOffsetEditPartition()
	{
		try
		{
			Long offset = partition.getOffsetStartOffset();
			if (offset == null)
			{
				offset = partition.getOffsetInfo(false).getFirst();
			}
			offsetEdit.setText("" + offset);
			initTopicOffsetSettings(partition.getTopic());
		}
		catch (Exception e)
		{
			LOG.warn("Error getting offset info for partition " + partition, e);
			offsetEdit.setText("");
		}
	}

	/**
	 * The timestamp text is set before the combo selection, so the offsetComboChanged fired by
	 * setSelectedItem finds the stored timestamp instead of filling in the default.
	 */
	private void initTopicOffsetSettings(Topic selectedTopic)
	{
		String timestamp = selectedTopic.getOffsetStartTimestamp();
		OffsetRequestType offsetRequestType = selectedTopic.getOffsetRequestType();
		startTimestampEdit.setText(timestamp == null ? "" : timestamp);
		offsetCombo.setSelectedItem(getSelectableOffsetRequestType(offsetRequestType));
	}

	private OffsetRequestType getSelectableOffsetRequestType(OffsetRequestType offsetRequestType)
	{
		// A topic whose saved type is CUSTOM is shown as OLDEST while the combo lacks CUSTOM, as
		// in topic mode.
		if (OffsetRequestType.CUSTOM.equals(offsetRequestType) && !hasOffsetComboItem(OffsetRequestType.CUSTOM))
		{
			return OffsetRequestType.OLDEST;
		}
		return offsetRequestType;
	}
	
	/**
	 * Called when new data is available. Might be called several times 
	 * or from several threads. Methods of this class will deal with 
	 * synchronisation issues  
	 * 
	 * @param loader The loader
	 * @param newItems The new items being processed
	 * @param dynamicDataLoaderStats The statistics for this loader 
	 */
	@Override
	public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats)
	{
		//Check key
		if (this.loader != loader || this.loader.getKey() != loaderKey)
		{
			return;
		}
		final List<DataRow> temp = new ArrayList<DataRow>(newItems);
		SwingUtilities.invokeLater
		(
			() ->
				{
					//Check key double checked
					if (loader != this.loader || this.loader.getKey() != loaderKey)
					{
						return;
					}
					dataPanel.addData(temp);
					addTimeSpanRows(temp);
					setQueryRunning();
				}
		);
	}

	/**
	 * Called with final result. Might be called several times
	 * or from several threads. Methods of this class will deal with 
	 * synchronisation issues 
	 * 
	 * @param loader The loader
	 * @param newItems The new items being processed
	 * @param stats The statistics for this loader 
	 */
	@Override
	public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats stats)
	{
		//Check key
		if (this.loader != loader || this.loader.getKey() != loaderKey)
		{
			return;
		}
		final List<DataRow> temp = new ArrayList<DataRow>(newItems);
		this.stats = stats;
		SwingUtilities.invokeLater
		(
			() -> 
				{
					//Check key double checked
					if (loader != this.loader || this.loader.getKey() != loaderKey)
					{
						return;
					}
					dataPanel.addData(temp);
					addTimeSpanRows(temp);
					setQueryRunning();
					if (this.stats.getThrowable() != null)
					{
						showError(this.stats.getThrowable().getMessage(), "commonui_error");
					}
				}
		);
	}

	/**
	 * Only timestamps of zero or more are added to the time span.
	 */
	private void addTimeSpanRows(List<DataRow> rows)
	{
		if (rows == null)
		{
			return;
		}
		for (DataRow row: rows)
		{
			if (row.getTimestamp() >= 0)
			{
				timeSpan.addTimestamp(row.getTimestamp());
			}
		}
	}
	

	/**
	 * Show an error. Framework code only shows a popup, but can also be implemented to do something else 
	 * 
	 * @param message The message string
	 * @param titleKey The title string
	 */
	protected void showError(String message, String titleKey)
	{
		MessageDialog.showErrorDialog(this, message, titleKey);
	}
	
	/**
	 * Linear scan of the combo entries using equals.
	 */
	private boolean hasOffsetComboItem(OffsetRequestType item)
	{
		for (int i = 0; i < offsetCombo.getItemCount(); i++)
		{
			if (item.equals(offsetCombo.getItemAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A null, empty or whitespace-only field is replaced with the time ten minutes ago (10 × 60000
	 * = 600000 ms), formatted for input with the selected topic's settings.
	 */
	private void ensureStartTimestamp()
	{
		if (startTimestampEdit.getText() == null || startTimestampEdit.getText().trim().length() < 1)
		{
			startTimestampEdit.setText(formatStartTimestamp(new Date(System.currentTimeMillis() - 10 * 60000L)));
		}
	}

	/**
	 * A borderless button whose preferred size is the icon plus one pixel in each direction;
	 * without an icon the default size is kept.
	 */
	private JButton createStartTimestampPickerButton()
	{
		Icon icon = IconHelper.getCalendar();
		JButton ret = new JButton(icon);
		ret.setBorderPainted(false);
		ret.setToolTipText(I18NHelper.getUIString("finddialog_start_timestamp_picker_tooltip"));
		ret.addActionListener((evt) -> showStartTimestampPicker());
		if (icon != null)
		{
			ret.setPreferredSize(new Dimension(icon.getIconWidth() + 1, icon.getIconHeight() + 1));
		}
		return ret;
	}

	/**
	 * The picker opens at the parsed field value or the current time. On OK the chosen text is
	 * written back, which fires the document listener and saves it; cancelling leaves the field
	 * unchanged.
	 */
	private void showStartTimestampPicker()
	{
		ensureStartTimestamp();
		TimestampPickerPanel pickerPanel = new TimestampPickerPanel(getStartTimestampDateTime());
		int ret = JOptionPane.showConfirmDialog(
			parent,
			pickerPanel,
			I18NHelper.getUIString("finddialog_start_timestamp"),
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE);
		if (ret != JOptionPane.OK_OPTION)
		{
			return;
		}
		startTimestampEdit.setText(pickerPanel.getSelectedTimestamp());
	}

	/**
	 * With nothing selected a null topic is passed, letting the display settings use their
	 * defaults; the same choice is made when parsing and when picking the time zone.
	 */
	private String formatStartTimestamp(Date date)
	{
		return TopicDisplaySettings.formatTimestampInput((topic == null && partition == null) ? null : getSelectedTopic(), date);
	}

	/**
	 * An unparseable field falls back to the current time in the topic's time zone, so the picker
	 * always has a starting value.
	 */
	private LocalDateTime getStartTimestampDateTime()
	{
		try
		{
			Date date = parseStartTimestamp(startTimestampEdit.getText());
			return LocalDateTime.ofInstant(date.toInstant(), getStartTimestampZoneId());
		}
		catch (Exception ex)
		{
			LOG.debug("Unable to parse start timestamp, using current time", ex);
			return LocalDateTime.now(getStartTimestampZoneId());
		}
	}

	private Date parseStartTimestamp(String value) throws Exception
	{
		return TopicDisplaySettings.parseTimestampInput((topic == null && partition == null) ? null : getSelectedTopic(), value);
	}

	private ZoneId getStartTimestampZoneId()
	{
		return TopicDisplaySettings.getTimestampZoneId((topic == null && partition == null) ? null : getSelectedTopic());
	}
}
