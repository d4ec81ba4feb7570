/*
 * Implements a Swing panel for editing, running and reviewing ksqlDB statements against the KsqlDB
 * connection given to setKsqlDB. When a statement is run, the panel picks the statement under the
 * caret or in the selection, records it in the query history and hands it to a SwingWorker. The
 * worker streams headers and rows back to the event thread as StreamUpdate batches, and then
 * settles the final result or error in done(). Shared fields (worker, historyIndex, userCancelled,
 * lastError and the timing values) carry state between these steps. updateButtons reads that state
 * after every change to set which controls are enabled and what the status bar shows.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.common.KsqlQueryHistory;
import com.talribex.common.StringUtils;
import com.talribex.model.KsqlQueryHeader;
import com.talribex.model.KsqlQueryResultListener;
import com.talribex.model.KsqlQueryRow;
import com.talribex.model.KsqlSqlResult;
import com.talribex.model.KsqlStream;
import com.talribex.model.KsqlTable;
import com.talribex.model.KsqlTopic;
import com.talribex.ui.common.SoloTable;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KsqlSqlPanel extends JPanel {

  /**
   * LOG_SUCCESS_COLOR and LOG_ERROR_COLOR are the dark green and dark red that updateButtons uses
   * for finished and failed or cancelled runs.
   */
  private static final Logger LOG = LoggerFactory.getLogger(KsqlSqlPanel.class);
  /**
   * Name that getFirstStreamName, getFirstTableName and getFirstTopicName skip, in any letter
   * case, when they pick names for the sample menu.
   */
  private static final String KSQL_PROCESSING_LOG = "KSQL_PROCESSING_LOG";
  private static final Color LOG_SUCCESS_COLOR = new Color(0, 100, 0);
  private static final Color LOG_ERROR_COLOR = new Color(150, 0, 0);

  protected KsqlDB ksqlDB;
  protected JTextArea queryArea;
  protected SoloTable<KsqlQueryRow> resultTable;
  protected JPanel resultToolbar;
  protected JTextField resultFilterField;
  protected JTabbedPane resultTabs;
  protected KsqlLogArea logArea;
  protected JPanel toolbar;
  protected KsqlStatusBar statusbar;
  protected JButton previousButton;
  protected JButton nextButton;
  protected JButton undoButton;
  protected JButton redoButton;
  protected JButton historyButton;
  protected JButton settingsButton;
  protected JButton sampleQueryButton;
  protected JButton executeButton;
  protected JButton stopButton;
  /**
   * Null when idle. When it is non-null and not done, every can* check and updateButtons treat the
   * panel as running.
   */
  protected SwingWorker<KsqlSqlResult, ?> worker;
  protected List<KsqlQueryHistory.Entry> historyEntries = new ArrayList<>();
  /**
   * Position in historyEntries of the statement now shown in the editor, or -1 when the text does
   * not come from history navigation. The previous/next buttons step it from there.
   */
  protected int historyIndex = -1;
  /**
   * Set only while history text is written into the editor, so queryTextChanged does not reset
   * historyIndex because of that write.
   */
  protected boolean loadingHistoryStatement;
  /**
   * Set by stop() and cleared only by execute(), so the cancelled status stays shown until the
   * next run.
   */
  protected boolean userCancelled;
  protected String lastError;
  protected long queryStartTime;
  /**
   * A value of -1 means unknown. Both times are reset at the start of each run and filled in by
   * SqlWorker.done.
   */
  protected long lastExecTime = -1;
  protected long lastFetchTime = -1;
  protected UndoManager queryUndoManager;

  public KsqlSqlPanel() {
    init();
  }

  /**
   * Order matters here. The undo manager must exist before initQueryAreaActions registers the
   * listener that feeds it, and every button, the status bar and the result filter must exist
   * before the final updateButtons call reads them.
   */
  protected void init() {
    queryArea = new JTextArea();
    UIUtils.setMonospaceFont(queryArea);

    // The table starts with zero columns. The filterator makes every non-null cell searchable, and
    // the comparator ranks all rows as equal.
    resultTable = new SoloTable<>(
        new KsqlResultTableFormat(new ArrayList<KsqlQueryHeader>()),
        true, getResultFilterator(), getInitialResultComparator());
    KsqlTableSelection.apply(resultTable);
    resultFilterField = resultTable.getFilterEditControl();
    Dimension resultFilterDim = resultFilterField.getPreferredSize();
    // Pins the filter field to 150 pixels wide and keeps the height the look and feel prefers.
    resultFilterField.setPreferredSize(new Dimension(150, (int)resultFilterDim.getHeight()));

    logArea = new KsqlLogArea();
    statusbar = new KsqlStatusBar();
    toolbar = new JPanel(new GridBagLayout());
    queryUndoManager = new UndoManager();
    // Keeps at most 500 edits. Older edits are dropped once this limit is passed.
    queryUndoManager.setLimit(500);

    previousButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getPrev()));
    previousButton.addActionListener((e) -> showPreviousHistory());
    previousButton.setToolTipText(getTooltip(
        I18NHelper.getUIString("ksqldbsqlpanel_previous_query"),
        getMenuShortcutText(KeyEvent.VK_UP)));

    nextButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getNext()));
    nextButton.addActionListener((e) -> showNextHistory());
    nextButton.setToolTipText(getTooltip(
        I18NHelper.getUIString("ksqldbsqlpanel_next_query"),
        getMenuShortcutText(KeyEvent.VK_DOWN)));

    undoButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getUndo()));
    undoButton.addActionListener((e) -> undoQueryEdit());
    undoButton.setToolTipText(getTooltip(I18NHelper.getUIString("commonui_undo"),
        getMenuShortcutText(KeyEvent.VK_Z)));

    redoButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getRedo()));
    redoButton.addActionListener((e) -> redoQueryEdit());
    redoButton.setToolTipText(getTooltip(I18NHelper.getUIString("commonui_redo"),
        getMenuShortcutText(KeyEvent.VK_Y)));

    historyButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getHistory()));
    historyButton.addActionListener((e) -> showQueryHistoryDialog());
    historyButton.setToolTipText(getTooltip(
        I18NHelper.getUIString("ksqldbsqlpanel_query_history"),
        getMenuShortcutText(KeyEvent.VK_PAGE_UP)));

    settingsButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getSettings()));
    settingsButton.addActionListener((e) -> showSettingsDialog());
    settingsButton.setToolTipText(I18NHelper.getUIString("settingsdialog_title"));

    sampleQueryButton = new JButton(IconHelper.getAdd());
    sampleQueryButton.setBorderPainted(false);
    sampleQueryButton.addActionListener((e) -> showSampleQueryPopup());
    sampleQueryButton.setToolTipText(I18NHelper.getUIString("ksqldbsqlpanel_insert_sample_query"));

    executeButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getRun()));
    executeButton.addActionListener((e) -> execute());
    executeButton.setToolTipText(
        getTooltip(I18NHelper.getUIString("commonui_execute"),
        getMenuShortcutText(KeyEvent.VK_ENTER)));

    stopButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getStop()));
    stopButton.addActionListener((e) -> stop());
    stopButton.setToolTipText(
        getTooltip(I18NHelper.getUIString("commonui_stop"), "Esc"));

    // Runs after all the toolbar buttons are created, because rebuildToolbar lays them out by
    // reference.
    rebuildToolbar();
    initQueryAreaActions();

    JPanel queryPanel = new JPanel(new BorderLayout());
    JPanel queryEditorPanel = new JPanel(new BorderLayout());
    JPanel queryButtonPanel = new JPanel(new GridBagLayout());
    GridBagConstraints sampleButtonConstraints = new GridBagConstraints();

    queryPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("ksqldbsqlpanel_query")));
    sampleButtonConstraints.gridx = 0;
    sampleButtonConstraints.gridy = 0;
    sampleButtonConstraints.insets = new Insets(0, 2, 2, 0);
    sampleButtonConstraints.anchor = GridBagConstraints.NORTH;
    queryButtonPanel.add(sampleQueryButton, sampleButtonConstraints);
    queryEditorPanel.add(new JScrollPane(queryArea), BorderLayout.CENTER);
    queryEditorPanel.add(queryButtonPanel, BorderLayout.EAST);
    queryPanel.add(queryEditorPanel, BorderLayout.CENTER);

    JPanel resultPanel = new JPanel(new BorderLayout());
    resultToolbar = createResultToolbar();
    resultPanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);
    resultPanel.add(resultToolbar, BorderLayout.NORTH);
    // The filter bar stays hidden until a result with at least one row arrives.
    resultToolbar.setVisible(false);

    resultTabs = new JTabbedPane();
    resultTabs.addTab(I18NHelper.getUIString("exportdialog_title_results"), resultPanel);
    // Tab index 0 is results and 1 is the log. showResult, processStreamUpdates, done and
    // appendErrorLog switch tabs by these indices.
    resultTabs.addTab(I18NHelper.getUIString("ksqldbsqlpanel_log"), new JScrollPane(logArea));

    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queryPanel, resultTabs);
    // Gives 45% of any extra height to the query editor and the rest to the result tabs.
    splitPane.setResizeWeight(0.45);
    splitPane.setDividerSize(5);

    setLayout(new BorderLayout());
    add(toolbar, BorderLayout.NORTH);
    add(splitPane, BorderLayout.CENTER);
    add(statusbar, BorderLayout.SOUTH);
    updateButtons();
  }

  /**
   * Clears the toolbar first so it can be called again without adding the buttons twice. The
   * buttons take grid columns 0 to 6. A blank label with weight 1.0 in column 7 takes all spare
   * width, which pushes the settings button in column 8 to the right edge.
   */
  protected void rebuildToolbar() {
    int i = 0;
    toolbar.removeAll();
    toolbar.add(executeButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(stopButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(undoButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(redoButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(previousButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(nextButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(historyButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
    toolbar.add(new JLabel(""), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    toolbar.add(settingsButton, new GridBagConstraints(i, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
  }

  @SuppressWarnings("serial")
  protected void initQueryAreaActions() {
    // Every insert or removal in the editor document is recorded for undo, and the undo/redo
    // buttons are refreshed right away.
    queryArea.getDocument().addUndoableEditListener(e -> {
      queryUndoManager.addEdit(e.getEdit());
      updateButtons();
    });
    // Any text change, including a user edit, an undo or a sample insert, goes through
    // queryTextChanged and leaves history navigation. History loads are the exception, because of
    // the loadingHistoryStatement guard.
    queryArea.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        queryTextChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        queryTextChanged();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        queryTextChanged();
      }
    });

    // These bindings use the WHEN_FOCUSED map, so the shortcuts act only while the query editor
    // has keyboard focus. Redo answers to both Shortcut+Y and Shift+Shortcut+Z.
    bindQueryAreaAction("ksqlExecute",
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, getMenuShortcutMask()), e -> execute());
    bindQueryAreaAction("ksqlStop",
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), e -> stop());
    bindQueryAreaAction("ksqlPreviousHistory",
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, getMenuShortcutMask()), e -> showPreviousHistory());
    bindQueryAreaAction("ksqlNextHistory",
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, getMenuShortcutMask()), e -> showNextHistory());
    bindQueryAreaAction("ksqlShowHistory",
        KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, getMenuShortcutMask()), e -> showQueryHistoryDialog());
    bindQueryAreaAction("ksqlUndo",
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, getMenuShortcutMask()), e -> undoQueryEdit());
    bindQueryAreaAction("ksqlRedo",
        KeyStroke.getKeyStroke(KeyEvent.VK_Y, getMenuShortcutMask()), e -> redoQueryEdit());
    bindQueryAreaAction("ksqlRedoShift",
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, getMenuShortcutMask() | KeyEvent.SHIFT_MASK), e -> redoQueryEdit());
  }

  @SuppressWarnings("serial")
  protected void bindQueryAreaAction(String key, KeyStroke keyStroke, ActionListener actionListener) {
    // Maps the keystroke to the action name and the name to an action that forwards to the
    // listener. Binding the same name again replaces the earlier action.
    InputMap inputMap = queryArea.getInputMap(JComponent.WHEN_FOCUSED);
    inputMap.put(keyStroke, key);
    queryArea.getActionMap().put(key, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionListener.actionPerformed(e);
      }
    });
  }

  protected int getMenuShortcutMask() {
    return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  }

  /**
   * Shows "Cmd" when the platform shortcut mask includes the meta key and "Ctrl" otherwise,
   * followed by the key's text, for example Ctrl+Up for VK_UP.
   */
  protected String getMenuShortcutText(int keyCode) {
    String modifier = (getMenuShortcutMask() & KeyEvent.META_MASK) != 0 ? "Cmd" : "Ctrl";
    return modifier + "+" + KeyEvent.getKeyText(keyCode);
  }

  /**
   * Does nothing when there is nothing to undo. A CannotUndoException is only logged at debug
   * level, and the buttons are still refreshed.
   */
  protected void undoQueryEdit() {
    if (!queryUndoManager.canUndo()) {
      return;
    }
    try {
      queryUndoManager.undo();
    } catch (CannotUndoException ex) {
      LOG.debug("Unable to undo query edit", ex);
    }
    updateButtons();
  }

  /**
   * Works the same way as undoQueryEdit, in the redo direction.
   */
  protected void redoQueryEdit() {
    if (!queryUndoManager.canRedo()) {
      return;
    }
    try {
      queryUndoManager.redo();
    } catch (CannotRedoException ex) {
      LOG.debug("Unable to redo query edit", ex);
    }
    updateButtons();
  }

  @SuppressWarnings("serial")
  protected void showSampleQueryPopup() {
    JPopupMenu popupMenu = new JPopupMenu();
    // Names are looked up from the connection each time the popup opens, so the samples follow the
    // current streams, tables and topics.
    QuerySampleNames names = getQuerySampleNames();

    addSampleMenu(popupMenu, "SELECT", getSelectSamples(names));
    addSampleMenu(popupMenu, "INSERT", getInsertSamples(names));
    addSampleMenu(popupMenu, "CREATE", getCreateSamples(names));
    addSampleMenu(popupMenu, "SHOW", getShowSamples());
    addSampleMenu(popupMenu, "DESCRIBE", getDescribeSamples(names));
    addSampleMenu(popupMenu, "DROP", getDropSamples(names));
    addSampleMenu(popupMenu, "EXPLAIN", getExplainSamples(names));
    addSampleMenu(popupMenu, "PAUSE", getPauseSamples());
    addSampleMenu(popupMenu, "RESUME", getResumeSamples());
    addSampleMenu(popupMenu, "TERMINATE", getTerminateSamples());
    addSampleMenu(popupMenu, "PRINT", getPrintSamples(names));

    // Shows the popup in the button parent's coordinates, with its right edge at the button's left
    // edge and its top at the button's bottom, so it opens down and to the left.
    popupMenu.show(sampleQueryButton.getParent(),
        sampleQueryButton.getX() - popupMenu.getPreferredSize().width,
        sampleQueryButton.getY() + sampleQueryButton.getHeight());
  }

  @SuppressWarnings("serial")
  protected void addSampleMenu(JPopupMenu popupMenu, String category, List<String> samples) {
    JMenu menu = new JMenu(category);
    for (String sample : samples) {
      JMenuItem item = new JMenuItem(sample);
      // Each item captures its own sample text, so picking it inserts exactly that string.
      item.addActionListener(e -> insertSampleQuery(sample));
      menu.add(item);
    }
    popupMenu.add(menu);
  }

  /**
   * A caret outside 0..length is moved to the end of the text before inserting. After the insert,
   * the caret sits just past the new text and the editor takes focus so typing can continue.
   */
  protected void insertSampleQuery(String sample) {
    int position = queryArea.getCaretPosition();
    if (position < 0 || position > queryArea.getText().length()) {
      position = queryArea.getText().length();
    }
    queryArea.insert(sample, position);
    queryArea.setCaretPosition(position + sample.length());
    queryArea.requestFocusInWindow();
  }

  protected QuerySampleNames getQuerySampleNames() {
    QuerySampleNames ret = new QuerySampleNames();
    String stream = getFirstStreamName();
    String table = getFirstTableName();
    // A failed or empty stream lookup returns the "<stream>" placeholder. This check turns that
    // case into a fall back to the table name for the source.
    boolean hasStream = !"<stream>".equals(stream);

    ret.stream = quoteIdentifier(stream);
    ret.table = quoteIdentifier(table);
    // For example, with no usable streams and a table named ORDERS, source becomes `ORDERS` and
    // sourceType becomes TABLE, so the DROP samples name the right object kind.
    ret.source = quoteIdentifier(hasStream ? stream : table);
    ret.sourceType = hasStream ? "STREAM" : "TABLE";
    // The topic is a single-quoted string literal, not a backquoted identifier. The "<topic>"
    // placeholder is quoted as well, because quoteString has no placeholder check.
    ret.topic = quoteString(getFirstTopicName());

    return ret;
  }

  /**
   * Returns the first non-null stream that is not the processing log. Any exception is logged at
   * info level and gives the "<stream>" placeholder, as does having no connection.
   */
  protected String getFirstStreamName() {
    try {
      if (ksqlDB != null && ksqlDB.isConnected()) {
        List<KsqlStream> streams = ksqlDB.getStreams(false);
        if (streams != null) {
          for (KsqlStream stream : streams) {
            if (stream != null && !isProcessingLogName(stream.getName())) {
              return stream.getName();
            }
          }
        }
      }
    } catch (Exception ex) {
      LOG.info("Error loading ksqlDB streams for sample query menu", ex);
    }
    return "<stream>";
  }

  /**
   * Follows the same steps as getFirstStreamName for tables, with "<table>" as the fallback.
   */
  protected String getFirstTableName() {
    try {
      if (ksqlDB != null && ksqlDB.isConnected()) {
        List<KsqlTable> tables = ksqlDB.getTables(false);
        if (tables != null) {
          for (KsqlTable table : tables) {
            if (table != null && !isProcessingLogName(table.getName())) {
              return table.getName();
            }
          }
        }
      }
    } catch (Exception ex) {
      LOG.info("Error loading ksqlDB tables for sample query menu", ex);
    }
    return "<table>";
  }

  /**
   * Follows the same steps for topics, with "<topic>" as the fallback.
   */
  protected String getFirstTopicName() {
    try {
      if (ksqlDB != null && ksqlDB.isConnected()) {
        List<KsqlTopic> topics = ksqlDB.getTopics(false);
        if (topics != null) {
          for (KsqlTopic topic : topics) {
            if (topic != null && !isProcessingLogName(topic.getName())) {
              return topic.getName();
            }
          }
        }
      }
    } catch (Exception ex) {
      LOG.info("Error loading ksqlDB topics for sample query menu", ex);
    }
    return "<topic>";
  }

  protected boolean isProcessingLogName(String name) {
    return name != null && KSQL_PROCESSING_LOG.equalsIgnoreCase(name);
  }

  /**
   * Placeholders written as <...> are returned unquoted so they stay visible for the user to
   * replace. Any other name is wrapped in backticks with inner backticks doubled, so a`b becomes
   * `a``b`. Null gives an empty string.
   */
  protected String quoteIdentifier(String identifier) {
    if (identifier == null) {
      return "";
    }
    if (identifier.startsWith("<") && identifier.endsWith(">")) {
      return identifier;
    }
    return "`" + identifier.replace("`", "``") + "`";
  }

  /**
   * Doubles inner single quotes and wraps the value in single quotes, so it's becomes 'it''s'.
   * Null gives two single quotes, an empty literal.
   */
  protected String quoteString(String value) {
    if (value == null) {
      return "''";
    }
    return "'" + value.replace("'", "''") + "'";
  }

  protected List<String> getSelectSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    ret.add("SELECT * FROM " + names.source + " EMIT CHANGES;");
    ret.add("SELECT * FROM " + names.source + " LIMIT 10;");
    ret.add("SELECT COUNT(*) FROM " + names.source + " EMIT CHANGES;");
    ret.add("SELECT ROWKEY, * FROM " + names.source + " EMIT CHANGES;");
    return ret;
  }

  protected List<String> getInsertSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    // These samples always use the stream name. When no stream is found, they show the "<stream>"
    // placeholder even if the source fell back to a table.
    ret.add("INSERT INTO " + names.stream + " (id, value) VALUES ('id-1', 'value-1');");
    ret.add("INSERT INTO " + names.stream + " SELECT * FROM " + names.stream + " EMIT CHANGES;");
    ret.add("INSERT INTO " + names.stream + " (id) VALUES ('id-1');");
    return ret;
  }

  protected List<String> getCreateSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    // Mixes fixed placeholders for the new object's name with the looked-up topic and source, so
    // only the name the user must choose is left open.
    ret.add("CREATE STREAM <stream> (id STRING KEY, value STRING) WITH (KAFKA_TOPIC=" + names.topic + ", VALUE_FORMAT='JSON');");
    ret.add("CREATE TABLE <table>_latest AS SELECT id, LATEST_BY_OFFSET(value) AS value FROM " + names.source + " GROUP BY id EMIT CHANGES;");
    ret.add("CREATE STREAM <stream>_copy AS SELECT * FROM " + names.source + " EMIT CHANGES;");
    return ret;
  }

  protected List<String> getShowSamples() {
    List<String> ret = new ArrayList<>();
    ret.add("SHOW STREAMS;");
    ret.add("SHOW TABLES;");
    ret.add("SHOW TOPICS;");
    ret.add("SHOW QUERIES;");
    ret.add("SHOW FUNCTIONS;");
    ret.add("SHOW PROPERTIES;");
    ret.add("SHOW CONNECTORS;");
    return ret;
  }

  protected List<String> getDescribeSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    ret.add("DESCRIBE " + names.source + ";");
    ret.add("DESCRIBE " + names.source + " EXTENDED;");
    ret.add("DESCRIBE FUNCTION <function>;");
    ret.add("DESCRIBE CONNECTOR <connector>;");
    return ret;
  }

  protected List<String> getDropSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    // Uses sourceType so the DROP keyword matches the kind of object that source names.
    ret.add("DROP " + names.sourceType + " " + names.source + ";");
    ret.add("DROP " + names.sourceType + " " + names.source + " DELETE TOPIC;");
    ret.add("DROP CONNECTOR <connector>;");
    return ret;
  }

  protected List<String> getExplainSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    ret.add("EXPLAIN SELECT * FROM " + names.source + ";");
    ret.add("EXPLAIN <query_id>;");
    return ret;
  }

  protected List<String> getPauseSamples() {
    List<String> ret = new ArrayList<>();
    ret.add("PAUSE <query_id>;");
    ret.add("PAUSE ALL;");
    ret.add("PAUSE CONNECTOR <connector>;");
    return ret;
  }

  protected List<String> getResumeSamples() {
    List<String> ret = new ArrayList<>();
    ret.add("RESUME <query_id>;");
    ret.add("RESUME ALL;");
    ret.add("RESUME CONNECTOR <connector>;");
    return ret;
  }

  protected List<String> getTerminateSamples() {
    List<String> ret = new ArrayList<>();
    ret.add("TERMINATE <query_id>;");
    ret.add("TERMINATE ALL;");
    ret.add("TERMINATE CLUSTER;");
    return ret;
  }

  protected List<String> getPrintSamples(QuerySampleNames names) {
    List<String> ret = new ArrayList<>();
    ret.add("PRINT " + names.topic + ";");
    ret.add("PRINT " + names.topic + " FROM BEGINNING;");
    ret.add("PRINT " + names.topic + " LIMIT 10;");
    return ret;
  }

  protected JPanel createResultToolbar() {
    JPanel ret = new JPanel(new GridBagLayout());
    int i = 0;

    // A blank label with weight 1.0 takes the spare width, so the filter label and field sit at
    // the right end of the result bar.
    ret.add(new JLabel(""), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    ret.add(new JLabel(I18NHelper.getUIString("commonui_filter") + " :"),
        new GridBagConstraints(i++, 0, 1, 1, 0.05, 0.3,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    ret.add(resultFilterField, new GridBagConstraints(i, 0, 1, 1, 0.05, 0.3,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    return ret;
  }

  @SuppressWarnings("serial")
  protected TextFilterator<KsqlQueryRow> getResultFilterator() {
    return new TextFilterator<KsqlQueryRow>() {
      @Override
      public void getFilterStrings(List<String> baseList, KsqlQueryRow row) {
        for (Object value : row.getValues()) {
          if (value != null) {
            baseList.add(value.toString());
          }
        }
      }
    };
  }

  /**
   * Returns 0 for every pair, so no row is ever ranked above another.
   */
  protected Comparator<KsqlQueryRow> getInitialResultComparator() {
    return new Comparator<KsqlQueryRow>() {
      @Override
      public int compare(KsqlQueryRow r1, KsqlQueryRow r2) {
        return 0;
      }
    };
  }

  /**
   * Switching connections reloads that connection's history and resets historyIndex to -1, then
   * refreshes button and status state for the new connection.
   */
  public void setKsqlDB(KsqlDB ksqlDB) {
    this.ksqlDB = ksqlDB;
    statusbar.setKsqlDB(ksqlDB);
    refreshHistory();
    updateButtons();
  }

  /**
   * Without a live connection the method returns without any message. An empty or whitespace-only
   * statement shows an error dialog and starts nothing.
   */
  protected void execute() {
    if (ksqlDB == null || !ksqlDB.isConnected()) {
      return;
    }
    String sql = getStatementAtCursor();
    if (StringUtils.allWhitespace(sql)) {
      MessageDialog.showErrorDialog(this,
          I18NHelper.getUIString("ksqldbsqlpanel_no_query"),
          "commonui_error");
      return;
    }
    int maxRows = statusbar.getMaxRows();
    // Clears the outcome of the previous run so the status bar does not show a stale cancel or
    // error while this one runs.
    userCancelled = false;
    lastError = null;
    queryStartTime = System.currentTimeMillis();
    lastExecTime = -1;
    lastFetchTime = -1;
    // History is written before the worker starts, so a statement that later fails or is cancelled
    // is still recorded.
    addQueryToHistory(sql, queryStartTime);
    clearResults();

    // The worker is assigned before updateButtons runs, so that call already sees a running worker
    // and enables Stop.
    worker = new SqlWorker(sql, maxRows);
    updateButtons();
    worker.execute();
  }

  /**
   * A non-blank selection wins, and only its first statement is run. Otherwise the statement whose
   * range holds the caret is used. An empty string comes back when the caret lies in whitespace
   * that no range covers, and execute then reports that there is no query.
   */
  protected String getStatementAtCursor() {
    String text = queryArea.getText();
    String selectedText = queryArea.getSelectedText();
    int cursor = getQueryCursorPosition(text);

    if (!StringUtils.allWhitespace(selectedText)) {
      return getFirstStatement(selectedText);
    }
    if (StringUtils.allWhitespace(text)) {
      return text;
    }
    // Ranges are checked in text order and the first match wins. This matters at a boundary, where
    // a caret just after a semicolon can match both neighbours.
    for (SqlStatementRange range : getSqlStatementRanges(text)) {
      if (range.contains(cursor)) {
        return addStatementTerminator(range.getStatement(text));
      }
    }
    return "";
  }

  /**
   * A selection holding several statements yields only the first one, trimmed and ending in a
   * semicolon. The whole text is used when splitting finds no range.
   */
  protected String getFirstStatement(String text) {
    if (StringUtils.allWhitespace(text)) {
      return text;
    }
    List<SqlStatementRange> ranges = getSqlStatementRanges(text);
    if (ranges.isEmpty()) {
      return addStatementTerminator(text);
    }
    return addStatementTerminator(ranges.get(0).getStatement(text));
  }

  /**
   * For example, "SHOW TABLES" becomes "SHOW TABLES;". Text that already ends in a semicolon, or
   * that is blank, comes back trimmed and otherwise unchanged.
   */
  protected String addStatementTerminator(String sql) {
    String trimmed = sql == null ? "" : sql.trim();
    if (StringUtils.allWhitespace(trimmed) || trimmed.endsWith(";")) {
      return trimmed;
    }
    return trimmed + ";";
  }

  /**
   * A caret outside 0..length is reset to 0 in the editor itself, so the first statement is
   * chosen.
   */
  protected int getQueryCursorPosition(String text) {
    int cursor = queryArea.getCaretPosition();
    if (cursor >= 0 && cursor <= text.length()) {
      return cursor;
    }
    queryArea.setCaretPosition(0);
    return 0;
  }

  // Splits the text at semicolons that are outside of quotes and comments.
  @SuppressWarnings("java:S3776")
  protected List<SqlStatementRange> getSqlStatementRanges(String text) {
    // The scanner tracks one mode at a time: a line comment, a block comment, a quoted span whose
    // opening character is stored in quote, or plain text. For a;'b;c';d the quoted semicolon is
    // skipped and three ranges result: a; then 'b;c'; then d.
    List<SqlStatementRange> ranges = new ArrayList<>();
    int statementStart = 0;
    char quote = 0;
    boolean lineComment = false;
    boolean blockComment = false;

    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      // A zero character stands in for "past the end", so a two-character check on the last
      // character simply fails.
      char next = i + 1 < text.length() ? text.charAt(i + 1) : (char)0;

      if (lineComment) {
        if (ch == '\n' || ch == '\r') {
          lineComment = false;
        }
        continue;
      }
      if (blockComment) {
        if (ch == '*' && next == '/') {
          blockComment = false;
          i++;
        }
        continue;
      }
      if (quote != 0) {
        if (ch == quote) {
          // A doubled quote character inside a quoted span is an escaped quote. Both characters
          // are consumed and the span stays open, so 'it''s; x' hides the semicolon.
          if (next == quote) {
            i++;
          } else {
            quote = 0;
          }
        }
        continue;
      }
      if (ch == '-' && next == '-') {
        lineComment = true;
        i++;
        continue;
      }
      if (ch == '/' && next == '*') {
        blockComment = true;
        i++;
        continue;
      }
      if (ch == '\'' || ch == '"' || ch == '`') {
        quote = ch;
        continue;
      }
      // The semicolon belongs to the statement it ends, and the next statement starts right after
      // it.
      if (ch == ';') {
        addSqlStatementRange(ranges, text, statementStart, i + 1);
        statementStart = i + 1;
      }
    }
    // Adds the text after the last semicolon. An unterminated final statement, or an unclosed
    // quote or comment, still becomes a range.
    addSqlStatementRange(ranges, text, statementStart, text.length());
    return ranges;
  }

  /**
   * Keeps the raw bounds for caret matching and the trimmed bounds for the statement text.
   * Segments that are empty or only whitespace add no range. For example, "a;  " yields just the
   * range for "a;".
   */
  protected void addSqlStatementRange(List<SqlStatementRange> ranges, String text, int start, int end) {
    int trimmedStart = start;
    int trimmedEnd = end;
    while (trimmedStart < trimmedEnd && Character.isWhitespace(text.charAt(trimmedStart))) {
      trimmedStart++;
    }
    while (trimmedEnd > trimmedStart && Character.isWhitespace(text.charAt(trimmedEnd - 1))) {
      trimmedEnd--;
    }
    if (trimmedStart < trimmedEnd) {
      ranges.add(new SqlStatementRange(start, end, trimmedStart, trimmedEnd));
    }
  }

  /**
   * Cancels with interruption. SqlWorker.done then skips the result, and because userCancelled is
   * set, its final updateButtons shows the cancelled status. Without a worker, the method only
   * refreshes the buttons.
   */
  protected void stop() {
    if (worker != null) {
      userCancelled = true;
      worker.cancel(true);
    }
    updateButtons();
  }

  /**
   * Stores the entry, saves history settings and reloads the list, which resets historyIndex to
   * -1. It then points historyIndex at the new statement. A failure here is logged and does not
   * stop the run.
   */
  protected void addQueryToHistory(String sql, long executionTime) {
    try {
      KsqlQueryHistory.add(ksqlDB, sql, executionTime);
      Environment.getEnv().saveKsqlQueryHistorySettings();
      refreshHistory();
      historyIndex = findHistoryIndex(sql);
    } catch (Exception ex) {
      LOG.error("Error saving ksqlDB query history", ex);
    }
  }

  protected void refreshHistory() {
    historyEntries = KsqlQueryHistory.getEntries(ksqlDB);
    historyIndex = -1;
  }

  /**
   * Compares the trimmed statement for an exact match and returns the first matching index, or -1
   * when none matches.
   */
  protected int findHistoryIndex(String sql) {
    String statement = sql == null ? "" : sql.trim();
    for (int i = 0; i < historyEntries.size(); i++) {
      if (historyEntries.get(i).getStatement().equals(statement)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Moves to higher indices. The first step from -1 lands on 0, and canShowPreviousHistory stops
   * the walk at size-1. With three entries the walk is -1, 0, 1, 2.
   */
  protected void showPreviousHistory() {
    if (!canShowPreviousHistory()) {
      return;
    }
    historyIndex = historyIndex < 0 ? 0 : historyIndex + 1;
    showHistoryEntry();
  }

  /**
   * Moves back toward index 0 and stops there. canShowNextHistory is false at 0, so the walk never
   * returns to -1.
   */
  protected void showNextHistory() {
    if (!canShowNextHistory()) {
      return;
    }
    historyIndex--;
    showHistoryEntry();
  }

  protected void showQueryHistoryDialog() {
    if (!canShowQueryHistoryDialog()) {
      return;
    }
    KsqlQueryHistoryDialog dialog = new KsqlQueryHistoryDialog(getParentFrame(), true);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    // Applies the choice only when the dialog returns a non-blank statement, so closing it without
    // a choice leaves the editor as it was.
    if (!StringUtils.allWhitespace(dialog.getSelectedStatement())) {
      loadingHistoryStatement = true;
      try {
        queryArea.setText(dialog.getSelectedStatement());
        queryArea.setCaretPosition(0);
        // historyIndex is set inside the guarded block, after setText. Otherwise the document
        // events from setText would reset it to -1 through queryTextChanged.
        historyIndex = findHistoryIndex(dialog.getSelectedStatement());
      } finally {
        loadingHistoryStatement = false;
      }
      updateButtons();
    }
  }

  protected void showSettingsDialog() {
    if (!canShowSettingsDialog()) {
      return;
    }
    KsqlSettingsDialog dialog = new KsqlSettingsDialog(getParentFrame(), ksqlDB);
    dialog.setVisible(true);
  }

  /**
   * Returns null when the panel is not inside a Frame, and the dialogs are then created with no
   * owner frame.
   */
  protected Frame getParentFrame() {
    Window window = SwingUtilities.getWindowAncestor(this);
    return window instanceof Frame ? (Frame)window : null;
  }

  /**
   * Ignores an index outside the list. The guard flag keeps the editor's change events from
   * resetting historyIndex while the entry is loaded.
   */
  protected void showHistoryEntry() {
    if (historyIndex < 0 || historyIndex >= historyEntries.size()) {
      return;
    }
    loadingHistoryStatement = true;
    try {
      queryArea.setText(historyEntries.get(historyIndex).getStatement());
      queryArea.setCaretPosition(0);
    } finally {
      loadingHistoryStatement = false;
    }
    updateButtons();
  }

  /**
   * History navigation needs a live connection and no running worker.
   */
  protected boolean canShowPreviousHistory() {
    boolean running = worker != null && !worker.isDone();
    boolean connected = ksqlDB != null && ksqlDB.isConnected();
    return connected && !running && historyIndex < historyEntries.size() - 1;
  }

  protected boolean canShowNextHistory() {
    boolean running = worker != null && !worker.isDone();
    boolean connected = ksqlDB != null && ksqlDB.isConnected();
    return connected && !running && historyIndex > 0;
  }

  protected boolean canShowQueryHistoryDialog() {
    boolean running = worker != null && !worker.isDone();
    return !running;
  }

  /**
   * Unlike the history checks, this one needs a KsqlDB object but not a live connection.
   */
  protected boolean canShowSettingsDialog() {
    boolean running = worker != null && !worker.isDone();
    return ksqlDB != null && !running;
  }

  /**
   * Any real user edit means the text no longer matches a history entry, so navigation starts
   * again from -1.
   */
  protected void queryTextChanged() {
    if (loadingHistoryStatement) {
      return;
    }
    historyIndex = -1;
    updateButtons();
  }

  protected String getTooltip(String text, String keyBinding) {
    return text + " (" + keyBinding + ")";
  }

  /**
   * Resets the table to zero columns, clears the filter text and hides the filter bar. This keeps
   * rows and headers from one run apart from the next.
   */
  protected void clearResults() {
    resultTable.clear();
    resultTable.setTableFormat(new KsqlResultTableFormat(new ArrayList<KsqlQueryHeader>()));
    resultFilterField.setText("");
    resultToolbar.setVisible(false);
  }

  protected void showResult(KsqlSqlResult result) {
    clearResults();
    setResultColumns(result.getColumns());
    if (result.getRows() != null) {
      resultTable.addAll(result.getRows());
    }
    // Switches to the results tab when there are rows and to the log tab otherwise, for example
    // after a DDL statement that returns none.
    resultToolbar.setVisible(resultTable.itemCount() > 0);
    resultTabs.setSelectedIndex(resultTable.itemCount() > 0 ? 0 : 1);
  }

  /**
   * Runs on the event thread with batches that SwingWorker may combine. Headers replace the column
   * set, and rows are appended as they arrive. The tab switch and the button refresh happen once
   * per batch, and only if a row was added.
   */
  protected void processStreamUpdates(List<StreamUpdate> updates) {
    boolean rowsAdded = false;
    for (StreamUpdate update : updates) {
      if (update.getHeaders() != null) {
        setResultColumns(update.getHeaders());
      }
      if (update.getRow() != null) {
        ensureResultColumns(update.getRow());
        resultTable.addObject(update.getRow());
        rowsAdded = true;
      }
    }
    if (rowsAdded) {
      resultToolbar.setVisible(resultTable.itemCount() > 0);
      resultTabs.setSelectedIndex(0);
      updateButtons();
    }
  }

  /**
   * Stores a copy of the list, or an empty list for null, so later changes to the caller's list do
   * not alter the table's columns.
   */
  protected void setResultColumns(List<KsqlQueryHeader> columns) {
    resultTable.setTableFormat(new KsqlResultTableFormat(
        columns == null ? new ArrayList<KsqlQueryHeader>() : new ArrayList<>(columns)));
  }

  /**
   * Used when a row arrives before any headers. It makes generic names sized to that row, so a row
   * of 3 values gets Column 1, Column 2 and Column 3. Tables that already have columns are left
   * alone.
   */
  protected void ensureResultColumns(KsqlQueryRow row) {
    if (resultTable.getColumnCount() > 0 || row == null) {
      return;
    }
    List<KsqlQueryHeader> columns = new ArrayList<>();
    for (int i = 0; i < row.getValues().size(); i++) {
      columns.add(new KsqlQueryHeader("Column " + (i + 1), ""));
    }
    setResultColumns(columns);
  }

  protected void appendSuccessLog(String sql, KsqlSqlResult result) {
    StringBuilder status = new StringBuilder();
    // Prefers the time the result reports and falls back to lastExecTime, which done() sets just
    // before calling this method.
    long executionTime = result.getExecutionTimeMillis() >= 0
        ? result.getExecutionTimeMillis()
        : lastExecTime;
    status.append(I18NHelper.getUIString("ksqldbsqlpanel_statement_success", executionTime));
    // The rows-retrieved part is added only when the result carries both a retrieval time and a
    // row list.
    if (result.getRowRetrievalTimeMillis() >= 0 && result.getRows() != null) {
      long retrievalTime = result.getRowRetrievalTimeMillis() >= 0
          ? result.getRowRetrievalTimeMillis()
          : lastExecTime;
      if (status.length() > 0) {
        status.append(' ');
      }
      status.append(I18NHelper.getUIString("ksqldbsqlpanel_rows_retrieved",
          result.getRows().size(), retrievalTime));
    }
    logArea.appendSuccess(sql, status.toString());
  }

  /**
   * Logs the exception message after the localized error label and brings the log tab forward so
   * the failure is visible.
   */
  protected void appendErrorLog(String sql, Exception ex) {
    logArea.appendError(sql, I18NHelper.getUIString("querypanel_status_error") + " " + ex.getMessage());
    resultTabs.setSelectedIndex(1);
  }

  /**
   * Enabled states come from three inputs: connection, a running worker and undo availability. The
   * editor itself is disabled while disconnected.
   */
  protected void updateButtons() {
    boolean running = worker != null && !worker.isDone();
    boolean connected = ksqlDB != null && ksqlDB.isConnected();
    executeButton.setEnabled(connected && !running);
    stopButton.setEnabled(running);
    undoButton.setEnabled(connected && queryUndoManager.canUndo());
    redoButton.setEnabled(connected && queryUndoManager.canRedo());
    sampleQueryButton.setEnabled(connected && !running);
    previousButton.setEnabled(canShowPreviousHistory());
    nextButton.setEnabled(canShowNextHistory());
    historyButton.setEnabled(canShowQueryHistoryDialog());
    settingsButton.setEnabled(canShowSettingsDialog());
    queryArea.setEnabled(connected);

    // The status shown is decided in priority order: not connected, running, cancelled by the
    // user, the last error, then success. A cancel therefore hides any stale error.
    if (!connected) {
      statusbar.setText(Color.red, I18NHelper.getUIString("commonui_not_connected"),
          resultTable.itemCount(), -1L, 0L, true);
    } else if (running) {
      statusbar.setText(Color.orange.darker(), I18NHelper.getUIString("querypanel_status_running"),
          resultTable.itemCount(), -1L, 0L, false);
    } else if (userCancelled) {
      statusbar.setText(LOG_ERROR_COLOR, I18NHelper.getUIString("querypanel_status_cancelled"),
          resultTable.itemCount(), lastExecTime, lastFetchTime, 0L, true);
    } else if (lastError != null) {
      statusbar.setText(LOG_ERROR_COLOR, I18NHelper.getUIString("querypanel_status_error"),
          resultTable.itemCount(), lastExecTime, lastFetchTime, 0L, true);
    } else {
      statusbar.setText(LOG_SUCCESS_COLOR, I18NHelper.getUIString("commonui_success"),
          resultTable.itemCount(), lastExecTime, lastFetchTime, 0L, true);
    }
    // Filtering is offered only for a finished run on a live connection that has at least one row.
    resultFilterField.setEnabled(connected && !running && resultTable.itemCount() > 0);
  }

  /**
   * Runs one statement off the event thread. Streamed headers and rows go to process() as they
   * arrive, and the final result or failure is applied in done() on the event thread.
   */
  protected class SqlWorker extends SwingWorker<KsqlSqlResult, StreamUpdate> {

    private final String sql;
    private final int maxRows;
    /**
     * Written by the listener on the worker thread and read in done() on the event thread. It is
     * volatile so done() sees that rows were already streamed.
     */
    private volatile boolean rowsPublished;

    protected SqlWorker(String sql, int maxRows) {
      this.sql = sql;
      this.maxRows = maxRows;
    }

    @Override
    protected KsqlSqlResult doInBackground() throws Exception {
      // The listener callbacks run during executeSql. publish queues each update for process() on
      // the event thread, so the table is never touched from the worker thread.
      return ksqlDB.executeSql(sql, maxRows, new KsqlQueryResultListener() {
        @Override
        public void headersReceived(List<KsqlQueryHeader> headers) {
          publish(StreamUpdate.headers(headers));
        }
        @Override
        public void rowReceived(KsqlQueryRow row) {
          rowsPublished = true;
          publish(StreamUpdate.row(row));
        }
      });
    }

    @Override
    protected void process(List<StreamUpdate> updates) {
      processStreamUpdates(updates);
    }

    @Override
    protected void done() {
      try {
        // On cancel, nothing from the result is shown. The return still runs the finally block,
        // which clears worker and refreshes the status.
        if (isCancelled()) {
          return;
        }
        KsqlSqlResult result = get();
        // Uses the result's own execution time when it has one. Otherwise it uses the wall-clock
        // time since execute() started.
        lastExecTime = result.getExecutionTimeMillis() >= 0
            ? result.getExecutionTimeMillis()
            : System.currentTimeMillis() - queryStartTime;
        lastFetchTime = result.getRowRetrievalTimeMillis();
        // Streamed rows are already in the table, so only the final column set is applied. Calling
        // showResult here would clear the streamed rows and add only the result's row list.
        if (rowsPublished) {
          setResultColumns(result.getColumns());
          resultToolbar.setVisible(resultTable.itemCount() > 0);
          resultTabs.setSelectedIndex(resultTable.itemCount() > 0 ? 0 : 1);
        } else {
          showResult(result);
        }
        appendSuccessLog(sql, result);
      } catch (Exception ex) {
        lastExecTime = System.currentTimeMillis() - queryStartTime;
        lastFetchTime = -1;
        lastError = ex.getMessage();
        appendErrorLog(sql, ex);
        LOG.error("Error executing ksqlDB SQL", ex);
        MessageDialog.showExceptionDialog(KsqlSqlPanel.this, ex, "commonui_error");
      } finally {
        // Cleared before updateButtons so the panel shows as idle and Execute is enabled again.
        worker = null;
        updateButtons();
      }
    }
  }

  /**
   * Carries one item from the worker to the event thread. The factories set exactly one of headers
   * or row and leave the other null, and processStreamUpdates checks each for null on that basis.
   */
  private static class StreamUpdate {

    private final List<KsqlQueryHeader> headers;
    private final KsqlQueryRow row;

    private StreamUpdate(List<KsqlQueryHeader> headers, KsqlQueryRow row) {
      this.headers = headers;
      this.row = row;
    }

    private static StreamUpdate headers(List<KsqlQueryHeader> headers) {
      return new StreamUpdate(headers, null);
    }

    private static StreamUpdate row(KsqlQueryRow row) {
      return new StreamUpdate(null, row);
    }

    private List<KsqlQueryHeader> getHeaders() {
      return headers;
    }

    private KsqlQueryRow getRow() {
      return row;
    }
  }

  /**
   * start and end are the raw bounds of a segment, including surrounding whitespace and its
   * semicolon. trimmedStart and trimmedEnd hold the statement text without that whitespace.
   */
  protected static class SqlStatementRange {

    private final int start;
    private final int end;
    private final int trimmedStart;
    private final int trimmedEnd;

    protected SqlStatementRange(int start, int end, int trimmedStart, int trimmedEnd) {
      this.start = start;
      this.end = end;
      this.trimmedStart = trimmedStart;
      this.trimmedEnd = trimmedEnd;
    }

    protected boolean contains(int cursor) {
      // The trimmedEnd case lets a caret right after the last character count as inside. In "A;
      // B", a caret at 2 matches the range of A; through cursor == trimmedEnd, even though that
      // range's end is exclusive.
      return (cursor >= start && cursor < end) || cursor == trimmedEnd;
    }

    protected String getStatement(String text) {
      return text.substring(trimmedStart, trimmedEnd);
    }
  }

  /**
   * Holds the names for one popup. stream, table and source are backquoted identifiers or <...>
   * placeholders, sourceType is STREAM or TABLE, and topic is a single-quoted literal.
   */
  protected static class QuerySampleNames {

    protected String source;
    protected String sourceType;
    protected String stream;
    protected String table;
    protected String topic;
  }

  /**
   * Serves the result columns from a fixed header list. Column count and names come only from the
   * headers, not from the rows.
   */
  private static class KsqlResultTableFormat implements TableFormat<KsqlQueryRow> {

    private final List<KsqlQueryHeader> columns;

    private KsqlResultTableFormat(List<KsqlQueryHeader> columns) {
      this.columns = columns;
    }

    @Override
    public int getColumnCount() {
      return columns.size();
    }

    @Override
    public String getColumnName(int column) {
      return columns.get(column).getColumnName();
    }

    @Override
    public Object getColumnValue(KsqlQueryRow row, int column) {
      // A row shorter than the header list shows null in its missing columns, and values beyond
      // the header count are never shown.
      return column < row.getValues().size() ? row.getValues().get(column) : null;
    }
  }
}
