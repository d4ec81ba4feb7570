/*
 * Wraps a JTable around a Glazed Lists chain: items live in eventList, may pass through a
 * SortedList and then a TextFilterList driven by filterEdit, and the last list in that chain feeds
 * both the table model and the selection model. Writes go to eventList and flow down the chain,
 * while row lookups and selection use the displayed list from getUsedList, since sorting and
 * filtering change row order and count. addAll, clear and addObjectLock hold the list's write
 * lock; subclasses react to selection through selectionChanged.
 */
package com.talribex.ui.common;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.migrationkit.swing.TextFilterList;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Boilerplate for setting up a sortable, filterable JTable from an EventListModel
 *
 *
 */
public class SoloTable<T> extends BaseTable
{
  /** Control for editing the filter text */
  private JTextField filterEdit = null;
  /** List given to the list model, from which ListModel is managed */
  private EventList eventList;
  /** Sorted by list */
  private SortedList sortedList = null;
  /** Our table model */
  private EventTableModel tableModel;
  /** Our selection model - controls pick/selection state in our table */
  private EventSelectionModel selModel;
  /**
   * Only set when sorted; clicks on column headers then choose the sort order of sortedList.
   */
  private TableComparatorChooser tableSorter = null;
  private TextFilterList filterList = null;

  /**
   * When non-null, a filter text field and a TextFilterList are added to the chain; subclasses can
   * also supply one by overriding getFilterator.
   */
  private TextFilterator objectFilterator = null;

  public SoloTable(TableFormat format)
  {
    this(format, 0, false, null, null);
  }

  public SoloTable(TableFormat format, boolean sorted)
  {
    this(format, 0, sorted, null, null);
  }

  public SoloTable(TableFormat format, boolean sorted, TextFilterator objectFilterator, Comparator<? extends Object> comp)
  {
    this(format, 0, sorted, objectFilterator, comp);
  }

  /**
   * selectionMode is passed to setSelectionMode, so the 0 from the shorter constructors means
   * single selection; comp only matters when sorted is true.
   */
  public SoloTable(TableFormat format, int selectionMode, boolean sorted, TextFilterator objectFilterator, Comparator<? extends Object> comp)
  {
    this.objectFilterator = objectFilterator;
    eventList = new BasicEventList();

    EventList temp = eventList;
    if (sorted)
    {
      if(null != comp)
      {
        sortedList = new SortedList(eventList,comp);
      }
      else
      {
        sortedList = new SortedList(eventList,null);
      }
      temp = sortedList;
    }

    // getFilterator is called here during construction, so an override runs before the subclass's
    // own fields are set.
    if(null != getFilterator())
    {
      filterEdit = new JTextField();
      filterList = new TextFilterList(temp, getFilterator(), filterEdit);
      tableModel = new EventTableModel(filterList, format);
      selModel = new EventSelectionModel(filterList);
    }
    else
    {
      tableModel = new EventTableModel(temp, format);
      selModel = new EventSelectionModel(temp);
    }

    // connect it to our selection model
    setSelectionModel(selModel);
    this.setSelectionMode(selectionMode);

    getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent event)
      {
        // Adjusting events are skipped, so selectionChanged runs once per finished change, not on
        // every drag step.
        if (!event.getValueIsAdjusting())
        {
          selectionChanged();
        }
      }
    });
    setModel(tableModel);
    if(sorted)
    {
      // sort it by our formatter
      tableSorter = new TableComparatorChooser(this, (SortedList)temp, false);
    }
  }

  public void reloadData()
  {
    // Copying, clearing and re-adding pushes every item through sorting and filtering again, so
    // changed sort keys or filter text take effect.
    java.util.List temp = new ArrayList(eventList);
    eventList.clear();
    addAll(temp);
  }

  public boolean isEmpty()
  {
    return eventList.isEmpty();
  }

  public JTextField getFilterEditControl()
  {
    return filterEdit;
  }

  protected TextFilterator getFilterator()
  {
    return objectFilterator;
  }

  /**
   * row is a displayed row, so it is looked up in the filtered list, else the sorted list, else
   * the raw list.
   */
  public Object getObject(int row)
  {
    if(null != filterList)
    {
      return filterList.get(row);
    }
    else if(null != sortedList)
    {
      return sortedList.get(row);
    }
    else
    {
      return eventList.get(row);
    }
  }

  public int itemCount()
  {
    // Counts all items, including those the filter hides, so it can exceed getRowCount.
    return eventList.size();
  }

  public boolean containsObject(Object o)
  {
    return eventList.contains(o);
  }

  /**
   * Empty hook for subclasses; it is called when a selection settles and when selectRow gets a row
   * outside the displayed list.
   */
  public void selectionChanged()
  {
  }

  public java.util.List<T> getSelection()
  {
    return selModel.getEventList();
  }

  private void lockTable()
  {
    eventList.getReadWriteLock().writeLock().lock();
  }

  private void unlockTable()
  {
    eventList.getReadWriteLock().writeLock().unlock();
  }

  /**
   * Picks the last list in the chain, which matches the rows the table shows.
   */
  private java.util.List<T> getUsedList()
  {
    java.util.List list = filterList;
    if(null == list)
      list = sortedList;
    if(null == list)
      list = eventList;
    return list;
  }

  public T getObjectOnRow(int row)
  {
    java.util.List list = getUsedList();
    // Out-of-range rows, including -1, give null instead of throwing.
    if(row >= 0 && row < list.size())
    {
      return (T)list.get(row);
    }
    return null;
  }

  public void changeObject(T o)
  {
    // Setting the found element at its own index fires an update down the chain; indexOf matches
    // by equals, so o may be a new instance equal to the stored one.
    int i = eventList.indexOf(o);
    if (i >= 0)
    {
      eventList.set(i, o);
    }
  }

  public void addObject(T o)
  {
    try
    {
      eventList.add(o);
    }
    catch (Exception e)
    {
      // Errors are printed and swallowed, so callers get no sign that the add failed.
      e.printStackTrace();
    }
  }

  public void removeObject(T o)
  {
    try
    {
      eventList.remove(o);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void addObjectLock(T o)
  {
    try
    {
      //lock the list while making changes
      lockTable();

      eventList.add(o);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      //and unlock it to show changes
      unlockTable();
    }
  }

  public void selectFirstRow()
  {
    selectRow(0);
  }

  public void selectLastRow()
  {
    selectRow(eventList.size() - 1);
  }

  public void selectObject(T o, boolean scrollToVisible)
  {
    if (null == o)
      return;
    // indexOf gives -1 when o is not shown, which selectRow turns into a selectionChanged call
    // instead of a selection.
    int i = getUsedList().indexOf(o);
    selectRow(i);
    if(scrollToVisible)
    {
      scrollToRow(i);
    }
  }

  public void selectRow(int num)
  {
    // Rows are checked against the displayed list; an out-of-range row leaves the selection as it
    // was.
    if (num >= 0  && getUsedList().size()> num)
    {
      getSelectionModel().setSelectionInterval(num, num);
      if(getCellSelectionEnabled())
      {
        // With cell selection on, every column of the row is selected too, so the whole row looks
        // selected.
        getColumnModel().getSelectionModel().setSelectionInterval(0, getColumnModel().getColumnCount() - 1);
      }
    }
    else
    {
      selectionChanged();
    }
  }

  public void addAll(java.util.Collection<T> c)
  {
    try
    {
      //lock the list while making changes
      lockTable();
      eventList.addAll(c);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      //and unlock it to show changes
      unlockTable();
    }
  }

  private void scrollToRow(int selectedRow)
  {
    // Assumes equal row heights: row 4 with 16-pixel rows gives a rectangle starting at y 64.
    scrollRectToVisible(new Rectangle(0, getRowHeight() * selectedRow, 10, this.getRowHeight()));
  }

  public int listSize()
  {
    return eventList.size();
  }

  public void clear()
  {
    try
    {
      //lock the list while making changes
      lockTable();
      eventList.clear();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      //and unlock it to show changes
      unlockTable();
    }
  }

  public java.util.List<T> getList()
  {
    return eventList;
  }

  public void setTableFormat(TableFormat tf)
  {
    this.tableModel.setTableFormat(tf);
  }

  public void refreshData()
  {
    if (eventList.size() > 0)
    {
      // Replacing the first item with itself fires a change event down the chain without altering
      // the data; an empty list is left alone.
      eventList.set(0, eventList.get(0));
    }
  }

  public void refreshSelectedRow()
  {
    java.util.List sel = getSelection();
    if (sel.size() == 1)
    {
      Object obj = sel.get(0);
      int i = eventList.indexOf(obj);
      if (i >= 0)
      {
        // The same update step as changeObject, applied to the single selected item so sorting and
        // filtering evaluate it again.
        eventList.set(i, obj);
      }
      // This index is in the displayed list, so it matches the row shown after sorting and
      // filtering.
      int si = getUsedList().indexOf(obj);
      selModel.setSelectionInterval(si, si);
    }
  }

  public void setColumnWidth(int colIndex, int width)
  {
    getColumnModel().getColumn(colIndex).setPreferredWidth(width);
  }

  public void setComboEditor(int colIndex, JComboBox combo)
  {
    // Column indexes past the model's column count are ignored instead of throwing.
    if (tableModel.getColumnCount() > colIndex)
    {
      DefaultCellEditor cellEditor = new DefaultCellEditor(combo);
      getColumnModel().getColumn(colIndex).setCellEditor(cellEditor);
    }
  }

  public void setRenderer(int colIndex, TableCellRenderer r)
  {
    if (tableModel.getColumnCount() > colIndex)
    {
      getColumnModel().getColumn(colIndex).setCellRenderer(r);
    }
  }

  public void setBooleanRenderer(int colIndex)
  {
    getColumnModel().getColumn(colIndex).setCellEditor(getDefaultEditor(Boolean.class));
    getColumnModel().getColumn(colIndex).setCellRenderer(getDefaultRenderer(Boolean.class));
  }

  public void setLongRenderer(int colIndex)
  {
    getColumnModel().getColumn(colIndex).setCellRenderer(new LongRenderer());
  }

  public void setTristateRenderer(int colIndex)
  {
    getColumnModel().getColumn(colIndex).setCellEditor(new TristateEditor());
    getColumnModel().getColumn(colIndex).setCellRenderer(new TristateRenderer());
  }

  public void setPercentRenderer(int colIndex)
  {
    getColumnModel().getColumn(colIndex).setCellRenderer(new PercentRenderer());
  }
}
