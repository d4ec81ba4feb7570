/*
 * Shows message rows in a sortable, text-filtered Swing table above a detail panel that follows
 * the current cell selection. Rows go into eventList, then flow through sortedList, which is
 * reordered by header clicks, and filterList, which is matched against the filterEdit text. The
 * table model and the selection model both read filterList. The first batch added to an empty list
 * fixes the table format from whichever topic or partition was set beforehand, so setTopic or
 * setPartition should come before addData. Row and column selection changes both funnel into
 * selectionChanged, which resolves the anchor cell and pushes rows and columns to the detail
 * panel.
 */
package com.talribex.ui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.ListSelection;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.talribex.common.Column;
import com.talribex.common.DataRow;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.ui.common.BaseTable;
import com.talribex.ui.common.SoloSplitPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/**
 * Message grid
 *
 */
public class MessageDataPanel extends JPanel implements DecoderProvider {

	/**
	 * Base table
	 */
	protected BaseTable dataTable = null;

	/**
	 * Table model
	 */
	protected EventTableModel<DataRow> tableModel;

	/**
	 * Event list
	 */
	protected EventList<DataRow> eventList;

	/**
	 * Sorted list
	 */
	protected SortedList<DataRow> sortedList;

	/**
	 * Text filter
	 */
	protected JTextField filterEdit;

	/**
	 * Filter list
	 */
	protected FilterList<DataRow> filterList;

	/**
	 * Matcher editor
	 */
	protected TextComponentMatcherEditor<DataRow> textComponentMatcherEditor;

	/**
	 * Selection model
	 */
	protected EventSelectionModel<DataRow> dataSelectionModel;

	/**
	 * Sorter
	 */
	protected TableComparatorChooser<DataRow> tableSorter;

	/**
	 * Scroll pane
	 */
	protected JScrollPane scrollPane;

	/**
	 * Renderer
	 */
	protected CustomCellRenderer customCellRenderer = new CustomCellRenderer();

	/**
	 * Partition
	 */
	protected Partition partition;

	/**
	 * Topic
	 */
	protected Topic topic;

	/**
	 * Is the detail panel hidden ?
	 */
	protected boolean hideDetailPanel;

	/**
	 * Async data panel
	 */
	protected AsyncDataPanel asyncDataPanel;

	/**
	 * Detail panel
	 */
	protected MessageDetailPanel detailPanel;

	/**
	 * Main split panel
	 */
	protected JSplitPane verticalSplitPanel;

	/**
	 * Detail panel divider setting
	 */
	protected Integer oldDetailDividerLocation = null;

	/**
	 * Is the key shown in grid ?
	 */
	protected boolean keyShown = false;

	/**
	 * Data panel
	 *
	 * @param asyncDataPanel
	 * @param hideDetailPanel
	 * @param detailPanelDividerLocation
	 */
	public MessageDataPanel(AsyncDataPanel asyncDataPanel, boolean hideDetailPanel,
							int detailPanelDividerLocation) {

		// Supplies the text each row is matched against, chosen by the async panel's filter
		// options. Message and key bytes pass through the current decoders, so the filter sees the
		// same text the grid shows.
		TextFilterator<DataRow> tableFilterator =
			new TextFilterator<DataRow>() {

				public void getFilterStrings(List<String> baseList, DataRow row) {
					if (asyncDataPanel.filterByOffset()) {
						// The offset is matched as decimal text, e.g. offset 42 becomes "42".
						baseList.add(row.getOffset() + "");
					}
					if (asyncDataPanel.filterByMessage()) {
						baseList.add(getMessageDecoder().decode(row.getPartition(), row.getOffset(), row.getMessage().getMessage(), row.getHeadersMap()));
					}
					// keyShown is set by getTableFormat, so the key is only searchable once a key
					// column has been chosen for the grid.
					if (keyShown && asyncDataPanel.filterByKey()) {
						baseList.add(getKeyDecoder().decode(row.getPartition(), row.getOffset(), row.getKey().getMessage(), row.getHeadersMap()));
					}
					if (asyncDataPanel.filterByHeaderKey()) {
						baseList.addAll(row.getHeadersMap().keySet());
					}
					if (asyncDataPanel.filterByHeaderValue()) {
						for (byte[] value : row.getHeadersMap().values()) {
							// new String(byte[]) decodes header values with the platform default
							// charset.
							baseList.add(new String(value));
						}
					}
				}
			};

		this.hideDetailPanel = hideDetailPanel;
		this.asyncDataPanel = asyncDataPanel;

		eventList = new BasicEventList<>();
		// A null comparator keeps insertion order until the user clicks a column header.
		sortedList = new SortedList<>(eventList, null);

		filterEdit = new JTextField();
		// The matcher editor listens to filterEdit and re-filters filterList as the text changes.
		textComponentMatcherEditor = new SafeRegexTextComponentMatcherEditor<>(filterEdit, tableFilterator);
		filterList = new FilterList<>(sortedList, textComponentMatcherEditor);

		// EmptyTableFormat is a placeholder until the first rows arrive and addDataInt installs
		// the real format.
		tableModel = new EventTableModel<>(filterList, new EmptyTableFormat());
		dataTable = new BaseTable(tableModel);

		// The selection model wraps filterList, so selected indices are positions in the visible
		// filtered rows.
		dataSelectionModel = new EventSelectionModel<>(filterList);
		dataTable.setSelectionModel(dataSelectionModel);
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableSorter = new TableComparatorChooser<>(dataTable, sortedList, false);
		// Combined with cell selection below, this lets the user select a block spanning several
		// rows and several columns.
		dataSelectionModel.setSelectionMode(ListSelection.MULTIPLE_INTERVAL_SELECTION_DEFENSIVE);
		dataTable.setCellSelectionEnabled(true);

		// A column-only selection change, such as moving left or right within one row, does not
		// fire the row listener, so it is caught here.
		dataTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnSelectionChanged(ListSelectionEvent e) {
				selectionChanged();
			}

			public void columnRemoved(TableColumnModelEvent e) {
			}

			public void columnMoved(TableColumnModelEvent e) {
			}

			public void columnMarginChanged(ChangeEvent e) {
			}

			public void columnAdded(TableColumnModelEvent e) {
			}
		});

		dataTable.getSelectionModel().addListSelectionListener(event -> {
			// Intermediate events during a drag are skipped, so the detail panel is rebuilt once
			// per finished selection.
			if (!event.getValueIsAdjusting()) {
				selectionChanged();
			}
		});

		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// On Mac the table keeps its default font; elsewhere it uses the font from getGridFont.
		if (!Environment.getEnv().isMAC()) {
			dataTable.setFont(getGridFont());
		}

		scrollPane = new JScrollPane(dataTable);

		JPanel upperPanel = new JPanel(new BorderLayout());
		upperPanel.add(scrollPane, BorderLayout.CENTER);

		detailPanel = new MessageDetailPanel();

		verticalSplitPanel = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT);
		// In a vertical split the left component is placed at the top and the right component at
		// the bottom.
		verticalSplitPanel.setLeftComponent(upperPanel);
		verticalSplitPanel.setRightComponent(detailPanel);
		verticalSplitPanel.setDividerSize(3);
		verticalSplitPanel.setOneTouchExpandable(false);

		setLayout(new BorderLayout());
		add(verticalSplitPanel, BorderLayout.CENTER);

		// Applies the initial hidden or shown state and the divider position passed in.
		handleDetailPanel(detailPanelDividerLocation);
	}

	/**
	 * Get new grid Font
	 *
	 * @return
	 */
	protected Font getGridFont() {
		return new Font("Dialog", Font.PLAIN, 12);
	}

	/**
	 * Switch the filter between regex and plain text matching
	 *
	 * @param isRegex
	 */
	public void regexChanged(boolean isRegex) {
		// The text is cleared first, so an old pattern is not reinterpreted under the new mode;
		// for example, "a.b" means something different as a regex than as contained text.
		filterEdit.setText("");
		if (isRegex) {
			textComponentMatcherEditor.setMode(TextComponentMatcherEditor.REGULAR_EXPRESSION);
		} else {
			textComponentMatcherEditor.setMode(TextComponentMatcherEditor.CONTAINS);
		}
	}

	/**
	 * Return count of rows
	 *
	 * @return
	 */
	public int getRowCount() {
		// Counts all rows held, including those hidden by the filter.
		return eventList.size();
	}

	/**
	 * Clear table
	 */
	public void clear() {
		lockTable();
		// Resetting to EmptyTableFormat lets the next addData pick the format again, for instance
		// after a switch between topic and partition.
		tableModel.setTableFormat(new EmptyTableFormat());
		eventList.clear();
		sortedList.clear();
		filterList.clear();
		unlockTable();
	}

	/**
	 * Get filter edit
	 *
	 * @return
	 */
	public JTextField getFilterEditControl() {
		return filterEdit;
	}

	/**
	 * Lock table
	 */
	private void lockTable() {
		// Derived Glazed Lists share their source's read-write lock, so this single lock also
		// guards sortedList and filterList.
		eventList.getReadWriteLock().writeLock().lock();
	}

	/**
	 * Unlock table
	 */
	private void unlockTable() {
		eventList.getReadWriteLock().writeLock().unlock();
	}

	/**
	 * Add data to the data table
	 *
	 * @param newItems
	 */
	public void addData(List<DataRow> newItems) {
		try {
			lockTable();
			// Exceptions are swallowed, but the finally block still releases the write lock.
			addDataInt(newItems);
		} catch (Exception e) {
			// Ignore
		} finally {
			unlockTable();
		}
	}

	/**
	 * Show counter ?
	 *
	 * @return
	 */
	private boolean showCounter() {
		// Returns false, so every branch that reserves column 0 for a row counter is skipped.
		return false;
	}

	/**
	 * Add data to the data table
	 *
	 * @param newItems
	 */
	public void addDataInt(List<DataRow> newItems) {
		// addData wraps this method in the write lock; a direct call does not take that lock.
		boolean firstRows = false;
		boolean showCounter = showCounter();
		//Add the table data
		if (eventList.size() < 1 && newItems.size() > 0) {
			TableFormat<DataRow> tableFormat = getTableFormat(newItems);
			int colCount = tableFormat.getColumnCount();
			tableModel.setTableFormat(tableFormat);
			if (showCounter) {
				dataTable.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer(dataTable));
			}

			if (showCounter) {
				colCount = colCount + 1;
			}

			// Every data column gets the shared renderer. With the counter on, column 0 keeps its
			// row header renderer and colCount grows by one to cover it.
			for (int i = 0; i < colCount; i++) {
				TableColumn tableColumn = dataTable.getColumnModel().getColumn(i);
				if (i > 0 || !showCounter) {
					tableColumn.setCellRenderer(customCellRenderer);
				}
			}
			firstRows = true;
		}

		eventList.addAll(newItems);

		if (firstRows) {
			// Selecting the first cell makes selectionChanged show the first message in the detail
			// panel; with a counter, the first data column is index 1.
			dataTable.getSelectionModel().setSelectionInterval(0, 0);
			if (showCounter) {
				dataTable.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
			} else {
				dataTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
			}

			if (eventList.size() > 0) {
				setColumnWidths(showCounter, scrollPane.getWidth());
			}
		}
	}

	/**
	 * Compute the usable table width without the vertical scroll bar; column widths are not changed
	 *
	 * @param showRowHeader
	 * @param width
	 */
	private void setColumnWidths(boolean showRowHeader, int width) {
		if (sortedList.size() >= 1) {
			if (width > 0) {
				if (scrollPane.getVerticalScrollBar() != null) {
					JScrollBar bar = scrollPane.getVerticalScrollBar();
					if (bar.isVisible()) {
						width = width - bar.getWidth();
					}
				}
				return;
			}
		}
	}

	/**
	 * Is the key shown in grid ?
	 *
	 * @return
	 */
	public boolean isKeyShown() {
		return keyShown;
	}

	/**
	 * Get the table format
	 *
	 * @param rows
	 * @return
	 */
	protected TableFormat<DataRow> getTableFormat(List<DataRow> rows) {
		// Sets keyShown as a side effect, and the filterator, selectionChanged and
		// getSelectedColumns all read it.
		keyShown = showKeyColumn();
		boolean showHeaders = showHeadersInGrid();

		// In topic mode the partition formats are used; selectionChanged treats view column 0 as
		// the partition column in that mode.
		if (topicMode()) {
			if (keyShown) {
				return new KeyDataTableFormatPartition(showCounter(), this, showHeaders);
			} else {
				return new DataTableFormatPartition(showCounter(), this, showHeaders);
			}
		} else {
			if (keyShown) {
				return new KeyDataTableFormat(showCounter(), this, showHeaders);
			} else {
				return new DataTableFormat(showCounter(), this, showHeaders);
			}
		}
	}

	/**
	 * In topic mode or partition mode?
	 * 
	 * @return
	 */
	protected boolean topicMode() {
		return topic != null;
	}

	/**
	 * Set the assigned partition
	 *
	 * @param partition
	 */
	public void setPartition(Partition partition) {
		// Topic and partition are mutually exclusive. The grid format is not rebuilt here but only
		// in addDataInt or refreshDisplay.
		this.partition = partition;
		this.topic = null;
	}

	/**
	 * Show the key column ?
	 *
	 * @return
	 */
	private boolean showKeyColumn() {
		if (topicMode()) {
			return topic.hasKey();
		} else if (null != partition) {
			return partition.getTopic().hasKey();
		}
		return false;
	}

	/**
	 * Show the headers in the grid ?
	 *
	 * @return
	 */
	private boolean showHeadersInGrid() {
		if (topicMode()) {
			return TopicDisplaySettings.isShowHeadersInGrid(topic);
		} else if (null != partition) {
			return TopicDisplaySettings.isShowHeadersInGrid(partition.getTopic());
		}
		return false;
	}

	/**
	 * Set the Topic
	 *
	 * @param topic
	 */
	public void setTopic(Topic topic) {
		this.topic = topic;
		this.partition = null;
	}

	/**
	 * Key decoder of the topic or partition; byte array decoder if neither is set.
	 *
	 * @return
	 */
	public MessageDecoder getKeyDecoder() {
		// The topic wins over the partition. A new ByteArrayDecoder is created on each call when
		// neither is set.
		if (null != topic) {
			return topic.getKeyDecoder();
		}
		if (null == partition) {
			return new ByteArrayDecoder();
		}
		return partition.getKeyDecoder();
	}

	/**
	 * Message decoder of the topic or partition; byte array decoder if neither is set.
	 *
	 * @return
	 */
	public MessageDecoder getMessageDecoder() {
		if (null != topic) {
			return topic.getValueDecoder();
		}
		if (null == partition) {
			return new ByteArrayDecoder();
		}
		return partition.getMessageDecoder();
	}

	/**
	 * Toggle the detail panel
	 *
	 * @param dividerLocation
	 */
	public void toggleDetailPanel(int dividerLocation) {
		hideDetailPanel = !hideDetailPanel;
		handleDetailPanel(dividerLocation);
		// Reports the new state back to asyncDataPanel.
		asyncDataPanel.setHideDetailPanel(hideDetailPanel);
	}

	/**
	 * Show or not the detail panel
	 *
	 * @param dividerLocation
	 */
	private void handleDetailPanel(int dividerLocation) {
		if (hideDetailPanel) {
			verticalSplitPanel.remove(detailPanel);
			// The divider location is saved so that showing the panel again can restore it.
			oldDetailDividerLocation = verticalSplitPanel.getDividerLocation();
		} else {
			verticalSplitPanel.setRightComponent(detailPanel);
			// A saved location above 1 takes precedence. Otherwise a non-positive argument falls
			// back to a 0.7 proportion, i.e. 70% of the height for the table.
			if (null != oldDetailDividerLocation && oldDetailDividerLocation > 1) {
				verticalSplitPanel.setDividerLocation(oldDetailDividerLocation);
			} else if (dividerLocation <= 0) {
				verticalSplitPanel.setDividerLocation(.7);
			} else {
				verticalSplitPanel.setDividerLocation(dividerLocation);
			}
		}
	}

	/**
	 * Selection has changed.
	 */
	private void selectionChanged() {

		EventList<DataRow> selection = dataSelectionModel.getEventList();
		Column selectedColumn = null;
		// Anchor indices are the most recently clicked row and view column; each is -1 when
		// nothing has been selected.
		int rowIndex = dataTable.getSelectionModel().getAnchorSelectionIndex();
		int vColIndex = dataTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();

		// Row indices are checked against filterList because the table shows the filtered view.
		if (rowIndex >= 0 && vColIndex >= 0 && rowIndex < filterList.size()) {
			DataRow selectedRow = filterList.get(rowIndex);
			if (selectedRow != null) {
				// The column list follows the same key choice that getTableFormat made for the
				// grid.
				List<Column> showRowColumns = keyShown ? selectedRow.getAllColumns(showHeadersInGrid()) : selectedRow.getColumns(showHeadersInGrid());
				if (showCounter()) {
					vColIndex = vColIndex - 1;
				}
				if (topicMode()) {
					if (vColIndex == 0) {
						selectedColumn = new Column(I18NHelper.getUIString("commonui_partition"));
					} else {
						// Data columns sit one to the right of the partition column; for example,
						// view column 3 maps to showRowColumns index 2.
						selectedColumn = vColIndex - 1 < showRowColumns.size() ? showRowColumns.get(vColIndex - 1) : null;
					}
					if (selectedColumn != null) {
						List<Column> selectedColumns = getSelectedColumns();
						// Several selected columns or rows switch the detail panel to the summary
						// card; a single cell shows that row with the matching tab selected.
						if (selectedColumns.size() > 1 || selection.size() > 1) {
							detailPanel.setDataRows(selection, selectedColumns);
						} else {
							detailPanel.setDataRow(topicMode(), selectedRow, selectedColumn, false, showRowColumns);
						}
						return;
					}
				} else {
					if (vColIndex < showRowColumns.size()) {
						selectedColumn = showRowColumns.get(vColIndex);
					}
					if (selectedColumn != null) {
						List<Column> selectedColumns = getSelectedColumns();
						if (selectedColumns.size() > 1 || selection.size() > 1) {
							detailPanel.setDataRows(selection, selectedColumns);
						} else {
							detailPanel.setDataRow(topicMode(), selectedRow, selectedColumn, false, showRowColumns);
						}
						return;
					}
				}
			}
		}

		// Reached when the anchor cell cannot be resolved: shows the first selected row with no
		// tab chosen, or an empty detail panel.
		if (selection.size() > 0) {
			detailPanel.setDataRow(topicMode(), selection.get(0),
				null, false, null);
		} else {
			detailPanel.setDataRow(topicMode(), null, null, false, null);
		}
	}

	/**
	 * Build a column from the header of the table column at the given index.
	 *
	 * @param index
	 * @return
	 */
	private Column getSelectedColumn(int index) {
		TableColumn c = dataTable.getColumnModel().getColumn(index);
		// Concatenation turns a null header value into the text "null" instead of throwing.
		String header = c.getHeaderValue() + "";
		return new Column(header);
	}

	/**
	 * Get the selected columns
	 *
	 * @return
	 */
	public List<Column> getSelectedColumns() {
		ListSelectionModel colSelModel = dataTable.getColumnModel().getSelectionModel();
		// Both indices are -1 when no column is selected, and then the loop adds nothing.
		int colIndexStart = dataTable.getSelectedColumn();
		int colIndexEnd = colSelModel.getMaxSelectionIndex();
		List<Column> ret = new ArrayList<>();

		if (filterList.size() < 1) {
			return ret;
		}

		// Column definitions are taken from the first row in sort order rather than from the
		// selected row.
		DataRow row = sortedList.get(0);
		for (int i = colIndexStart; i <= colIndexEnd; i++) {
			if (colSelModel.isSelectedIndex(i)) {
				int index = i;
				if (showCounter()) {
					index = index - 1;
				}
				if (topicMode()) {
					// View indices are shifted left past the counter and partition columns; for
					// example, in topic mode view column 2 becomes data column index 1.
					index = index - 1;
				}
				if (index >= 0) {
					// As in selectionChanged, getAllColumns is used when the key is shown.
					List<Column> c = keyShown ? row.getAllColumns(showHeadersInGrid()) : row.getColumns(showHeadersInGrid());
					Column col = index < c.size() ? c.get(index) : null;
					if (null != col) {
						ret.add(col);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Get the selected rows
	 *
	 * @return
	 */
	public List<DataRow> getSelectedRows() {
		// Returns a copy, so later selection changes do not alter the returned list.
		return new ArrayList<>(dataSelectionModel.getEventList());
	}

	/**
	 * Return the main DataTable
	 *
	 * @return
	 */
	public BaseTable getDataTable() {
		return dataTable;
	}

	/**
	 * Refresh the table after the underlying data has been changed.
	 */
	public void refreshDisplay() {
		if (eventList.size() > 0) {
			// Rebuilds the format from the current topic or partition settings, such as changed
			// key or header display, and reapplies the renderer to every column.
			tableModel.setTableFormat(getTableFormat(new ArrayList<>(eventList)));
			for (int i = 0; i < dataTable.getColumnModel().getColumnCount(); i++) {
				dataTable.getColumnModel().getColumn(i).setCellRenderer(customCellRenderer);
			}
		} else {
			tableModel.fireTableDataChanged();
		}
		// Resyncs the detail panel with the rebuilt grid.
		selectionChanged();
	}
}
