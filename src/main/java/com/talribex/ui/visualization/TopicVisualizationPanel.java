package com.talribex.ui.visualization;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talribex.common.DataLoadingOptions;
import com.talribex.common.DataRow;
import com.talribex.common.DynamicDataLoader;
import com.talribex.common.DynamicDataLoaderListener;
import com.talribex.common.DynamicDataLoaderStats;
import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.enums.OffsetRequestType;
import com.talribex.model.Partition;
import com.talribex.model.Topic;
import com.talribex.model.TopicReader;
import com.talribex.model.TopicVisualizationSettings;
import com.talribex.ui.IconHelper;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.MessageDialog;
import com.talribex.ui.MessageStatusBar;
import com.talribex.ui.TopicDisplaySettings;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.kafka.common.header.Header;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Topic visualization panel.
 * Provides a toolbar and chart area for topic data visualization.
 */
public class TopicVisualizationPanel extends JPanel implements DynamicDataLoaderListener {

	private static final Logger LOG = LoggerFactory.getLogger(TopicVisualizationPanel.class);
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final int MAX_SERIES_COUNT = 50;
	private static final int PARTITION_LABEL_THRESHOLD = 10;
	private static final int VALUE_PREVIEW_LENGTH = 300;
	private static final double AGGREGATION_TOOLTIP_RADIUS_SQUARED = 100d;
	
	
	private Topic topic;
	private final Frame parent;
	
	private DynamicDataLoader loader;
	private long loaderKey;
		
	private VisualizationSettings settings = new VisualizationSettings();
	private VisualizationLoadState loadState = new VisualizationLoadState();
	private boolean userCancelled;
	private String lastError;
	private DynamicDataLoaderStats stats;
	private SimpleDateFormat tooltipTimestampFormat = new SimpleDateFormat(settings.timestampFormat);
	private VisualizationMessageNavigator messageNavigator;
	
	private final JPanel toolbar;
	private final JButton runButton;
	private final JButton stopButton;
	private final JButton settingsButton;
	private final JButton saveAsPngButton;
	private final JComboBox<OffsetRequestType> offsetCombo;
	private final JComboBox<PartitionOption> partitionCombo;
	private final ValidatingField offsetEdit;
	private final JTextField startTimestampEdit;
	private final JButton startTimestampPickerButton;
	private final JPanel startTimestampPanel;
	private final MessageStatusBar statusbar;
	private final XYSeriesCollection dataset;
	private final Map<String, XYSeries> seriesMap;
	private final Map<AggregationBucketKey, VisualizationBucket> aggregationBuckets;
	private final Set<String> aggregationSeriesLabels;
	private final Map<String, Integer> aggregatePointCounts;
	private final Set<Comparable> hiddenSeriesKeys;
	private final DateAxis dateAxis;
	private final JFreeChart chart;
	private final ChartPanel chartPanel;
	
	/**
	 * Creates visualization panel.
	 * @param parent The parent frame
	 */
	@SuppressWarnings("unchecked")
	public TopicVisualizationPanel(Frame parent) {		
		this.parent = parent;
		toolbar = new JPanel(new GridBagLayout());
		dataset = new XYSeriesCollection();
		seriesMap = new LinkedHashMap<>();
		aggregationBuckets = new LinkedHashMap<>();
		aggregationSeriesLabels = new HashSet<>();
		aggregatePointCounts = new LinkedHashMap<>();
		statusbar = new MessageStatusBar(true);
		hiddenSeriesKeys = new HashSet<>();
		dateAxis = new DateAxis("");

		runButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getRun()));
		runButton.setToolTipText(I18NHelper.getUIString("visualization_runbutton_tooltip"));
		runButton.addActionListener(evt -> run());
		
		stopButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getStop()));
		stopButton.setToolTipText(I18NHelper.getUIString("visualization_stopbutton_tooltip"));
		stopButton.addActionListener(evt -> stop());
		
		settingsButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getSettings()));
		settingsButton.setToolTipText(I18NHelper.getUIString("visualization_settings_tooltip"));
		settingsButton.addActionListener(evt -> showSettings());

		saveAsPngButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getSaveAsPng()));
		saveAsPngButton.setToolTipText(I18NHelper.getUIString("visualization_export_png"));
		saveAsPngButton.addActionListener(evt -> exportPng());
		
		offsetCombo = new JComboBox<>();
		offsetCombo.addItem(OffsetRequestType.NEWEST);
		offsetCombo.addItem(OffsetRequestType.OLDEST);
		offsetCombo.addItem(OffsetRequestType.TIMESTAMP);
		offsetCombo.addItem(OffsetRequestType.CUSTOM);
		offsetCombo.setToolTipText(I18NHelper.getUIString("asyncdatapanel_offsetcombo_tooltip"));
		offsetCombo.addActionListener(evt -> offsetComboChanged());
		offsetCombo.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
			JLabel label = (JLabel)(new DefaultListCellRenderer().getListCellRendererComponent(list, value, index, isSelected, cellHasFocus));
			
			if (OffsetRequestType.TIMESTAMP.equals(value)) {
				label.setText(I18NHelper.getUIString("asyncdatapanel_from_timestamp"));
			}
			
			return label;
		});

		partitionCombo = new JComboBox<>();
		partitionCombo.addActionListener(evt -> partitionChanged());
		
		offsetEdit = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
		startTimestampEdit = new JTextField();
		startTimestampPickerButton = createStartTimestampPickerButton();
		startTimestampPanel = new JPanel(new BorderLayout());
		startTimestampPanel.add(startTimestampEdit, BorderLayout.CENTER);
		startTimestampPanel.add(startTimestampPickerButton, BorderLayout.EAST);

		rebuildToolbar();
		
		chart = ChartFactory.createXYLineChart("", "", "", dataset);
		
		XYPlot plot = chart.getXYPlot();
		dateAxis.setDateFormatOverride(new SimpleDateFormat(settings.timestampFormat));
		plot.setDomainAxis(dateAxis);
		((NumberAxis)plot.getRangeAxis()).setAutoRangeIncludesZero(false);
		
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
		renderer.setDefaultToolTipGenerator(createTooltipGenerator());
		renderer.setDrawSeriesLineAsPath(true);
		plot.setRenderer(renderer);
		updateChartBackground();
		updateSeriesColors();
		
		chartPanel = new ChartPanel(chart) {
			@Override
			public String getToolTipText(MouseEvent event) {
				String ret = super.getToolTipText(event);
				
				if (ret == null && settings.aggregationMode != VisualizationAggregationMode.RAW) {
					ret = getNearestAggregationTooltip(this, event);
				}
				
				return ret;
			}
		};
		
		chartPanel.setPopupMenu(null);
		chartPanel.addChartMouseListener(new ChartMouseListener() {
			@Override
			public void chartMouseClicked(ChartMouseEvent event) {
				handleChartClick(event);
			}
			
			@Override
			public void chartMouseMoved(ChartMouseEvent event) {
				chartPanel.setCursor(isInteractiveEntity(event.getEntity()) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
			}
		});
		chartPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				showChartPopupIfNeeded(event);
			}
			
			@Override
			public void mouseReleased(MouseEvent event) {
				showChartPopupIfNeeded(event);
			}
		});
		
		setLayout(new BorderLayout());
		add(toolbar, BorderLayout.NORTH);
		add(chartPanel, BorderLayout.CENTER);
		add(statusbar, BorderLayout.SOUTH);
		setQueryRunning(false);
	}

	/**
	 * Sets message navigator callback.
	 * @param messageNavigator The message navigator
	 */
	public void setMessageNavigator(VisualizationMessageNavigator messageNavigator) {
		this.messageNavigator = messageNavigator;
	}

	/**
	 * Sets the topic.
	 * @param topic The topic
	 * @throws Exception thrown on error
	 */
	public void setTopic(Topic topic) throws Exception {
		stopCurrentLoader();
		
		this.topic = topic;
		// Settings are replaced before the chart background is updated and the partition list is
		// rebuilt, because both read the new settings.
		settings = getInitialSettings(topic);
		updateChartBackground();
		dataset.removeAllSeries();
		seriesMap.clear();
		aggregationBuckets.clear();
		aggregationSeriesLabels.clear();
		aggregatePointCounts.clear();
		hiddenSeriesKeys.clear();
		loadState = new VisualizationLoadState();
		rebuildPartitions();
		statusbar.reloadMaxRows(true);
		setQueryRunning(false);

		if (topic != null) {
			topic.getPartitions(false);
		}
	}

	/**
	 * Loads stored visualization settings for the topic, or global defaults if topic settings are missing.
	 * @param topic The topic
	 * @return The visualization settings
	 */
	private VisualizationSettings getInitialSettings(Topic topic) {
		if (topic == null) {
			return DefaultVisualizationSettings.load(Environment.getEnv().getUserSettings());
		}

		TopicVisualizationSettings topicSettings = topic.getVisualizationSettings();
		if (topicSettings == null) {
			VisualizationSettings defaultSettings = DefaultVisualizationSettings.load(Environment.getEnv().getUserSettings());

			// On a topic's first visualization, the global defaults are copied onto the topic so
			// that later changes stay with that topic.
			topic.setVisualizationSettings(defaultSettings.toTopicSettings());
			return defaultSettings;
		}
		
		return VisualizationSettings.fromTopicSettings(topicSettings);
	}

	/**
	 * Rebuilds topic visualization toolbar.
	 */
	private void rebuildToolbar() {
		int i = 0;
		
		toolbar.removeAll();
		toolbar.add(runButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(stopButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(saveAsPngButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(settingsButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
		toolbar.add(new JLabel(""), new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
		toolbar.add(new JLabel(I18NHelper.getUIString("commonui_messages"), SwingConstants.RIGHT), new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
		toolbar.add(offsetCombo, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
		toolbar.add(offsetEdit, new GridBagConstraints(i++, 0, 1, 1, 0.09, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		toolbar.add(startTimestampPanel, new GridBagConstraints(i++, 0, 1, 1, 0.09, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 10), 0, 0));
		toolbar.add(new JLabel(I18NHelper.getUIString("commonui_partition"), SwingConstants.RIGHT), new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 2), 0, 0));
		toolbar.add(partitionCombo, new GridBagConstraints(i, 0, GridBagConstraints.REMAINDER, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		offsetComboChanged();
	}

	/**
	 * Rebuilds partition selector.
	 */
	private void rebuildPartitions() {
		partitionCombo.removeAllItems();
		partitionCombo.addItem(new PartitionOption(null));
		
		if (topic == null) {
			return;
		}
		
		try {
			for (Partition partition : topic.getPartitions(false)) {
				partitionCombo.addItem(new PartitionOption(partition));
			}
		} catch (Exception ex) {
			LOG.error("Error loading partitions for visualization", ex);
			MessageDialog.showExceptionDialog(this, ex, "topiccontentpanel_error_loading_partitions");
		}
	}

	/**
	 * Handles partition changed event.
	 */
	private void partitionChanged() {
		// A custom offset needs a single partition. Choosing "all partitions" falls back to NEWEST
		// so that validateRequest does not reject the next run.
		if ((selectedPartition() == null) && OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem())) {
			offsetCombo.setSelectedItem(OffsetRequestType.NEWEST);
		}
		offsetComboChanged();
	}

	/**
	 * Handles offset and timestamp combo changes.
	 */
	private void offsetComboChanged() {
		boolean customOffset = OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem());
		boolean timestampOffset = OffsetRequestType.TIMESTAMP.equals(offsetCombo.getSelectedItem());
		
		if (timestampOffset) {
			ensureStartTimestamp();
		}
		offsetEdit.setVisible(customOffset);
		startTimestampPanel.setVisible(timestampOffset);
		revalidate();
		repaint();
	}
	/**
	 * Runs visualization.
	 */
	private synchronized void run() {
		if (topic == null) {
			return;
		}
		if (!validateRequest()) {
			return;
		}
		
		// The old loader is detached before state is reset. Otherwise its callbacks could add rows
		// to the new, empty maps.
		stopCurrentLoader();
		
		dataset.removeAllSeries();
		seriesMap.clear();
		aggregationBuckets.clear();
		aggregationSeriesLabels.clear();
		aggregatePointCounts.clear();
		loadState = new VisualizationLoadState();
		// The number of sample rows kept for the warnings dialog is capped by the error dialog
		// limit setting.
		loadState.maxInvalidRowSamples = settings.errorDialogLimit;
		stats = null;
		userCancelled = false;
		lastError = null;
		setQueryRunning(true);
		
		DynamicDataLoader newLoader = new DynamicDataLoader();
		newLoader.addListener(this);
		newLoader.setTask(createLoadTask(newLoader));
		loader = newLoader;
		loaderKey = loader.newThread();
	}

	/**
	 * Creates a data loader task.
	 * @param currentLoader The current data loader
	 * @return The data loader task
	 */
	private Runnable createLoadTask(DynamicDataLoader currentLoader) {
		return () -> {
			Partition partition = selectedPartition();
			DataLoadingOptions options = getOptions();

			if (partition == null) {
				TopicReader reader = new TopicReader(topic, options, currentLoader);
				
				reader.read();
			} else {
				partition.getDataRows(currentLoader, options);
			}
		};
	}

	/**
	 * Gets data loading options.
	 * @return The data loading options
	 */
	private DataLoadingOptions getOptions() {
		DataLoadingOptions ret = new DataLoadingOptions((OffsetRequestType)offsetCombo.getSelectedItem());
		
		ret.setMaxRows(statusbar.getMaxRows());
		if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem())) {
			// Custom offsets are read without checking. validateRequest has already rejected
			// invalid input before the task is created.
			ret.setStartOffset((Long)offsetEdit.getNativeValueNoCheck());
		}
		if (OffsetRequestType.TIMESTAMP.equals(offsetCombo.getSelectedItem())) {
			try {
				// A timestamp that fails to parse here leaves the start unset instead of failing.
				// validateRequest parses the same text first, so the two normally agree.
				ret.setStartTimestamp(parseStartTimestamp(startTimestampEdit.getText()).getTime());
			} catch (Exception ex) {
				LOG.debug("Invalid visualization start timestamp", ex);
			}
		}
		return ret;
	}

	/**
	 * Validates visualization request.
	 * @return true if valid
	 */
	private boolean validateRequest() {
		if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem()) && (selectedPartition() == null)) {
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("visualization_offset_requires_partition"), "commonui_error");
			return false;
		}
		if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem()) && !offsetEdit.isValid()) {
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("asyncdatapanel_invalid_offset"), "commonui_error");
			return false;
		}
		if (OffsetRequestType.TIMESTAMP.equals(offsetCombo.getSelectedItem())) {
			ensureStartTimestamp();
			try {
				parseStartTimestamp(startTimestampEdit.getText());
			} catch (Exception ex) {
				MessageDialog.showErrorDialog(this, I18NHelper.getUIString("finddialog_invalid_start_timestamp"), "commonui_error");
				return false;
			}
		}
		
		try {
			if (!MessageLimitValidator.paidFeaturesAvailable()) {
				MessageLimitValidator.validateFreeMessageLimit(statusbar.getMaxRows());
			}
			settings.validate(statusbar.getMaxRows());
			return true;
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
			return false;
		}
	}

	/**
	 * Stops visualization.
	 */
	private synchronized void stop() {
		userCancelled = true;
		stopCurrentLoader();
		setQueryRunning(false);
	}

	/**
	 * Stops current data loader.
	 */
	private void stopCurrentLoader() {
		if (loader != null) {
			// The listener is removed before forceStop, so that any callback from the stopped
			// loader is not delivered here.
			loader.removeListener(this);
			loader.forceStop();
			loader = null;
		}
	}

	/**
	 * Checks if loader is running.
	 * @return true if running
	 */
	private boolean isRunning() {
		return (loader != null) && !loader.isComplete();
	}

	/**
	 * Sets query running state.
	 * @param running True if running
	 */
	private void setQueryRunning(boolean running) {
		runButton.setEnabled(!running && (topic != null));
		stopButton.setEnabled(running);
		settingsButton.setEnabled(!running && (topic != null));
		saveAsPngButton.setEnabled(!running && (dataset.getSeriesCount() > 0));
		offsetCombo.setEnabled(!running && (topic != null));
		partitionCombo.setEnabled(!running && (topic != null));
		offsetEdit.setEnabled(!running && (topic != null));
		startTimestampEdit.setEnabled(!running && (topic != null));
		startTimestampPickerButton.setEnabled(!running && (topic != null));
		updateStatusExtraText();
		
		if (running) {
			statusbar.setText(Color.orange.darker(), I18NHelper.getUIString("querypanel_status_running"), loadState.scannedRows, stats == null ? -1 : stats.getTimeMillis(), stats == null ? 0L : stats.getTotalBytes(), false);			
		} else if (userCancelled) {
			statusbar.setText(Color.red, I18NHelper.getUIString("querypanel_status_cancelled"), loadState.scannedRows, -1, stats == null ? 0L : stats.getTotalBytes(), true);			
		} else if (lastError != null) {
			statusbar.setText(Color.red, I18NHelper.getUIString("querypanel_status_error") + " " + lastError, loadState.scannedRows, -1, stats == null ? 0L : stats.getTotalBytes(), true);			
		} else {
			statusbar.setText(Color.green.darker(), I18NHelper.getUIString("querypanel_status_ready"), loadState.scannedRows, stats == null ? -1 : stats.getTimeMillis(), stats == null ? 0L : stats.getTotalBytes(), true);			
		}
	}

	/**
	 * Gets status bar invalid rows text.
	 * @return The invalid rows text
	 */
	private String getStatusErrorsText() {
		if (loadState.invalidRows < 1) {
			return "";
		}
		
		return "[" + I18NHelper.getUIString("visualization_errors") + " " + I18NHelper.formatLong(loadState.invalidRows) + "]";
	}

	/**
	 * Gets status bar loaded x-axis time-span text.
	 * @return The time-span text
	 */
	private String getStatusTimeSpanText() {
		return loadState.xAxisTimeSpan.getStatusText();
	}

	/**
	 * Gets status bar loaded x-axis time-span tooltip text.
	 * @return The time-span tooltip text
	 */
	private String getStatusTimeSpanToolTipText() {
		return loadState.xAxisTimeSpan.getToolTipText(this::formatStatusTimestamp);
	}

	/**
	 * Gets status bar extra text.
	 * @return The status text
	 */
	private String getStatusExtraText() {
		String errorsText = getStatusErrorsText();
		String timeSpanText = getStatusTimeSpanText();
		
		if (errorsText.length() < 1) {
			return timeSpanText;
		}
		if (timeSpanText.length() < 1) {
			return errorsText;
		}
		return errorsText + " " + timeSpanText;
	}

	/**
	 * Formats timestamp used in status bar time-span text.
	 * @param timestamp The timestamp
	 * @return Formatted timestamp
	 */
	private String formatStatusTimestamp(long timestamp) {
		return tooltipTimestampFormat.format(new Date(timestamp));
	}

	/**
	 * Updates status bar extra text, dialog link and tooltip.
	 */
	private void updateStatusExtraText() {
		String extraText = getStatusExtraText();
		
		if (extraText.length() < 1) {
			statusbar.setExtraText("", null, null);
			statusbar.setExtraToolTipText(null);
			return;
		}
		
		statusbar.setExtraText(
				extraText,
				loadState.invalidRows < 1 ? null : Color.red,
				loadState.invalidRows < 1 ? null : () -> showLoadWarningsDialog());
		statusbar.setExtraToolTipText(getStatusTimeSpanToolTipText());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		// Ignores callbacks from a loader that was replaced or stopped. stopCurrentLoader nulls
		// the field and run installs a new loader with a new key, so rows from an earlier run
		// never reach the current chart. Both the instance and the key must match.
		if ((this.loader != loader) || (this.loader.getKey() != loaderKey)) {
			return;
		}
		
		processRows(newItems);
		stats = dynamicDataLoaderStats;
		// Chart and button state are changed only on the Swing event thread. processRows runs on
		// the loader thread and only touches in-memory maps.
		SwingUtilities.invokeLater(() -> setQueryRunning(isRunning()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		// Same check as addData. A late completion from an old loader must not finish aggregation
		// or reset the buttons for the current run.
		if ((this.loader != loader) || (this.loader.getKey() != loaderKey)) {
			return;
		}
		
		processRows(newItems);
		stats = dynamicDataLoaderStats;
		if ((dynamicDataLoaderStats != null) && (dynamicDataLoaderStats.getThrowable() != null)) {
			lastError = dynamicDataLoaderStats.getThrowable().getMessage();
		}
		
		// Aggregation is turned into series, and the chart is refreshed, only once on the event
		// thread after loading ends. While loading, addData only updates the status bar, so
		// aggregated charts stay empty until completion.
		SwingUtilities.invokeLater(() -> {
			finishAggregation();
			refreshChart();
			setQueryRunning(false);
			showLoadWarnings();
		});
	}

	/**
	 * Processes loaded rows.
	 * @param rows The rows
	 */
	private synchronized void processRows(List<DataRow> rows) {
		if (rows == null) {
			return;
		}
		
		for (DataRow row : rows) {
			// Once the error limit is reached, the rest of the batch is skipped without counting
			// rows as scanned. stopIfTooManyErrors has already asked the loader to stop, but rows
			// already delivered can still arrive.
			if (loadState.invalidRows >= settings.stopLoadingAfterErrors) {
				return;
			}
			
			// scannedRows is counted before the point is built. addRawPoint uses it for sampling,
			// so the first row (scannedRows == 1) is always kept.
			loadState.scannedRows++;

			try {
				if (settings.aggregationMode == VisualizationAggregationMode.RAW) {
					addRawPoint(row);
				} else {
					addAggregationPoint(row);
				}
			} catch (VisualizationRowException ex) {
				loadState.invalidRows++;
				if (loadState.firstError == null) {
					loadState.firstError = ex;
				}
				loadState.addInvalidRowSample(ex.invalidRow);
				
				stopIfTooManyErrors();
			} catch (VisualizationException ex) {
				addInvalidRow(row, "", "", "", null, ex);
			} catch (Exception ex) {
				addInvalidRow(row, "", "", "", null, new VisualizationException("visualization_error_unable_to_process_value", ex.getMessage()));
			}
		}
	}

	/**
	 * Adds a raw point to charting data.
	 * @param row The row
	 * @throws Exception thrown on error
	 */
	private void addRawPoint(DataRow row) throws Exception {
		// Keeps every sampleInterval-th scanned row, starting with the first. For example, with an
		// interval of 3, scanned rows 1, 4, 7 are plotted. Invalid rows still advance the counter,
		// so the spacing is by scanned rows, not by plotted points.
		if ((settings.sampleInterval > 1) && ((loadState.scannedRows - 1) % settings.sampleInterval != 0)) {
			return;
		}
		
		VisualizationPoint point = createPoint(row);
		XYSeries series = getOrCreateSeries(point.seriesLabel, row);
		
		// A null series means the series limit was hit and the row was already counted as invalid.
		if (series == null) {
			return;
		}
		
		// The partition, offset and timestamp are kept on each item so that clicks, the popup and
		// CSV export can find the source message.
		series.add(new VisualizationDataItem(point.x, point.y, new VisualizationPointSource(row.getPartition(), row.getOffset(), row.getTimestamp())));
		loadState.xAxisTimeSpan.addTimestamp(point.x);
		loadState.validRows++;
	}

	/**
	 * Adds a point for aggregation.
	 * @param row The row
	 * @throws Exception thrown on error
	 */
	private void addAggregationPoint(DataRow row) throws Exception {
		// The series label is resolved before the Y value, so a row in an excess series is
		// rejected without parsing its value.
		long x = getXValue(row);
		long bucketStart = getBucketStart(x);
		String seriesLabel = getSeriesLabel(row);
		double y = 0d;
		
		if (!aggregationSeriesLabels.contains(seriesLabel)) {
			// The limit applies to distinct labels seen during loading, not to the series created
			// later in finishAggregation. Once 50 labels exist, rows with any new label become
			// invalid rows.
			if (aggregationSeriesLabels.size() >= MAX_SERIES_COUNT) {
				VisualizationException ex = new VisualizationException("visualization_error_too_many_series", "" + MAX_SERIES_COUNT);
				addInvalidRow(row, I18NHelper.getUIString("visualization_series"), getSeriesDataSourceLabel(), getSeriesFieldDescription(), null, ex);
				return;
			}
			aggregationSeriesLabels.add(seriesLabel);
		}
		// COUNT buckets only count rows, so the Y source is never read. Rows with a missing or
		// non-numeric Y value still count.
		if (settings.aggregationMode != VisualizationAggregationMode.COUNT) {
			y = getYValue(row);
		}
		
		AggregationBucketKey key = new AggregationBucketKey(seriesLabel, bucketStart);
		VisualizationBucket bucket = aggregationBuckets.get(key);
		
		if (bucket == null) {
			bucket = new VisualizationBucket(bucketStart, seriesLabel, settings.aggregationMode);
			aggregationBuckets.put(key, bucket);
		}
		bucket.add(y);
		loadState.xAxisTimeSpan.addTimestamp(x);
	}

	/**
	 * Gets or creates an XY series.
	 * @param seriesLabel The series label
	 * @param row The row
	 * @return The series, or null when there are too many series
	 */
	private XYSeries getOrCreateSeries(String seriesLabel, DataRow row) {
		XYSeries ret = seriesMap.get(seriesLabel);
		
		if (ret != null) {
			return ret;
		}
		if (seriesMap.size() >= MAX_SERIES_COUNT) {
			VisualizationException ex = new VisualizationException("visualization_error_too_many_series", "" + MAX_SERIES_COUNT);
			addInvalidRow(row, I18NHelper.getUIString("visualization_series"), getSeriesDataSourceLabel(), getSeriesFieldDescription(), null, ex);
			return null;
		}
		
		ret = new XYSeries(seriesLabel, true, true);
		seriesMap.put(seriesLabel, ret);
		return ret;
	}

	/**
	 * Gets aggregation bucket start timestamp.
	 * @param timestamp The timestamp
	 * @return The bucket start timestamp
	 */
	private long getBucketStart(long timestamp) {
		// The bucket size in milliseconds is derived from seconds. floorDiv rounds negative
		// timestamps down too. For example, with 60-second buckets, x = 125000 gives start 120000
		// and x = -1 gives start -60000.
		long bucketMillis = settings.aggregationBucketSeconds * 1000l;
		
		return Math.floorDiv(timestamp, bucketMillis) * bucketMillis;
	}

	/**
	 * Finalizes aggregation into XY series.
	 */
	private void finishAggregation() {
		if (settings.aggregationMode == VisualizationAggregationMode.RAW) {
			return;
		}
		
		// In aggregated mode, seriesMap is rebuilt here from the buckets. It was not filled while
		// loading. aggregatePointCounts is rebuilt alongside so that tooltips and CSV can look up
		// bucket sizes.
		seriesMap.clear();
		aggregatePointCounts.clear();
		
		for (String seriesLabel : aggregationSeriesLabels) {
			XYSeries series = new XYSeries(seriesLabel, true, true);
			int bucketIndex = 0;
			
			for (VisualizationBucket bucket : getSeriesBuckets(seriesLabel)) {
				// Sampling in aggregated mode skips whole buckets by their position in time order.
				// It does not skip rows. For example, an interval of 2 keeps buckets 0, 2, 4.
				if ((settings.sampleInterval > 1) && (bucketIndex++ % settings.sampleInterval != 0)) {
					continue;
				}
				
				series.add(bucket.getBucketStart(), bucket.getValue());
				// Keyed by label and bucket start, because XYSeries items hold no row count.
				// Lookups elsewhere rebuild the key from the plotted X value.
				aggregatePointCounts.put(aggregatePointKey(seriesLabel, bucket.getBucketStart()), bucket.getCount());
				// In aggregated mode, validRows counts plotted buckets, not message rows.
				loadState.validRows++;
			}
			// Series whose buckets were all skipped by sampling are left out of the chart.
			if (series.getItemCount() > 0) {
				seriesMap.put(seriesLabel, series);
			}
		}
	}

	/**
	 * Gets aggregation buckets for series.
	 * @param seriesLabel The series label
	 * @return The ordered buckets
	 */
	private List<VisualizationBucket> getSeriesBuckets(String seriesLabel) {
		List<VisualizationBucket> ret = new ArrayList<>();
		
		// This scans every bucket once per series, so the cost grows with the number of series
		// times the number of buckets. Sorting is needed because buckets sit in insertion order,
		// not time order.
		for (VisualizationBucket bucket : aggregationBuckets.values()) {
			if (bucket.getSeriesLabel().equals(seriesLabel)) {
				ret.add(bucket);
			}
		}
		
		ret.sort((bucket1, bucket2) -> Long.compare(bucket1.getBucketStart(), bucket2.getBucketStart()));
		return ret;
	}

	/**
	 * Adds an invalid row.
	 * @param row The row
	 * @param source The invalid source
	 * @param dataSource The data source label
	 * @param field The field or header name
	 * @param valuePreview The value preview
	 * @param ex The error
	 */
	private void addInvalidRow(DataRow row, String source, String dataSource, String field, String valuePreview, Exception ex) {
		loadState.invalidRows++;
		if (loadState.firstError == null) {
			loadState.firstError = ex;
		}
		
		loadState.addInvalidRowSample(createInvalidRow(row, source, dataSource, field, valuePreview, ex));
		stopIfTooManyErrors();
	}

	/**
	 * Stops loading when the maximum number of errors is reached.
	 */
	private void stopIfTooManyErrors() {
		// Only stops the loader. Rows already queued are dropped by the check at the top of the
		// processRows loop.
		if (loadState.invalidRows >= settings.stopLoadingAfterErrors) {
			if (loader != null) {
				loader.forceStop();
			}
		}
	}

	/**
	 * Creates invalid row details.
	 * @param row The row
	 * @param source The invalid source
	 * @param dataSource The data source label
	 * @param field The field or header name
	 * @param valuePreview The value preview
	 * @param ex The error
	 * @return Invalid row details
	 */
	private VisualizationInvalidRow createInvalidRow(DataRow row, String source, String dataSource, String field, String valuePreview, Exception ex) {
		return new VisualizationInvalidRow(
				formatPartition(row),
				row.getOffset(),
				row.getTimestampAsDate() == null ? "" : TopicDisplaySettings.formatTimestamp(topic, row.getTimestampAsDate()),
				source,
				dataSource,
				field,
				exceptionMessage(ex),
				abbreviate(valuePreview));
	}

	/**
	 * Formats row partition.
	 * @param row The row
	 * @return Partition string
	 */
	private String formatPartition(DataRow row) {
		return row.getPartition() == null ? "" : "" + row.getPartition().getId();
	}

	/**
	 * Returns a human readable exception message.
	 * @param ex The error
	 * @return The message
	 */
	private String exceptionMessage(Exception ex) {
		if (ex == null) {
			return "";
		}
		
		String ret = ex.getMessage();
		
		return (ret == null) || (ret.trim().length() < 1) ? ex.getClass().getName() : ret;
	}

	/**
	 * Returns an abbreviated value preview.
	 * @param value The value
	 * @return The preview
	 */
	private String abbreviate(String value) {
		if (value == null) {
			return "";
		}
		
		String ret = value.replace('\r', ' ').replace('\n', ' ');
		
		if (ret.length() <= VALUE_PREVIEW_LENGTH) {
			return ret;
		}
		
		return ret.substring(0, VALUE_PREVIEW_LENGTH) + "...";
	}

	/**
	 * Creates a visualization row exception.
	 * @param row The row
	 * @param source The invalid source
	 * @param dataSource The data source
	 * @param format The data source format
	 * @param field The field
	 * @param headerName The header name
	 * @param valuePreview The value preview
	 * @param ex The error
	 * @return Visualization row exception
	 */
	private VisualizationRowException visualizationRowException(DataRow row, String source, VisualizationDataSource dataSource, VisualizationDataSourceFormat format, String field, String headerName, String valuePreview, Exception ex) {
		return new VisualizationRowException(createInvalidRow(row, source, getDataSourceLabel(dataSource), getFieldDescription(dataSource, format, field, headerName), valuePreview, ex));
	}

	/**
	 * Gets a display label for data source.
	 * @param source The data source
	 * @return Data source label
	 */
	private String getDataSourceLabel(VisualizationDataSource source) {
		if (source == VisualizationDataSource.TIMESTAMP) {
			return I18NHelper.getUIString("visualization_message_timestamp");
		}
		if (source == VisualizationDataSource.KEY) {
			return I18NHelper.getUIString("visualization_message_key");
		}
		if (source == VisualizationDataSource.VALUE) {
			return I18NHelper.getUIString("visualization_message_value");
		}
		if (source == VisualizationDataSource.HEADER) {
			return I18NHelper.getUIString("commonui_header");
		}
		
		return "";
	}

	/**
	 * Gets field description for data source and JSON field.
	 * @param source The data source
	 * @param format The data source format
	 * @param field The field
	 * @param headerName The header name
	 * @return Field description
	 */
	private String getFieldDescription(VisualizationDataSource source, VisualizationDataSourceFormat format, String field, String headerName) {
		StringBuilder ret = new StringBuilder();
		
		if ((source == VisualizationDataSource.HEADER) && (headerName != null) && (headerName.trim().length() > 0)) {
			ret.append(headerName);
		}
		if (format == VisualizationDataSourceFormat.JSON_STRING) {
			if ((field != null) && (field.trim().length() > 0)) {
				if (ret.length() > 0) {
					ret.append(" / ");
				}
				ret.append(field);
			}
		}
		
		return ret.toString();
	}

	/**
	 * Gets series data source label.
	 * @return Series data source label
	 */
	private String getSeriesDataSourceLabel() {
		if (settings.seriesType == VisualizationSeriesType.PARTITION) {
			return I18NHelper.getUIString("commonui_partition");
		}
		if (settings.seriesType == VisualizationSeriesType.KEY) {
			return I18NHelper.getUIString("visualization_message_key");
		}
		if (settings.seriesType == VisualizationSeriesType.VALUE) {
			return I18NHelper.getUIString("visualization_message_value");
		}
		if (settings.seriesType == VisualizationSeriesType.HEADER) {
			return I18NHelper.getUIString("commonui_header");
		}
		
		return I18NHelper.getUIString("visualization_single_series");
	}

	/**
	 * Gets series field description.
	 * @return Series field description
	 */
	private String getSeriesFieldDescription() {
		if (settings.seriesType == VisualizationSeriesType.HEADER) {
			return getFieldDescription(VisualizationDataSource.HEADER, settings.seriesDataSourceFormat, settings.seriesField, settings.seriesHeaderName);
		}
		if (settings.seriesType == VisualizationSeriesType.KEY) {
			return getFieldDescription(VisualizationDataSource.KEY, settings.seriesDataSourceFormat, settings.seriesField, null);
		}
		if (settings.seriesType == VisualizationSeriesType.VALUE) {
			return getFieldDescription(VisualizationDataSource.VALUE, settings.seriesDataSourceFormat, settings.seriesField, null);
		}
		
		return "";
	}

	/**
	 * Refreshes chart dataset.
	 */
	private void refreshChart() {
		updateDateAxisFormat();
		updateLegend();
		dataset.removeAllSeries();
		for (XYSeries series : getOrderedSeries()) {
			dataset.addSeries(series);
		}
		updateSeriesColors();
		updateSeriesVisibility();
	}

	/**
	 * Gets series in display order.
	 * @return Ordered XY series
	 */
	private List<XYSeries> getOrderedSeries() {
		List<XYSeries> ret = new ArrayList<>(seriesMap.values());
		
		ret.sort((series1, series2) -> VisualizationSeriesComparator.compare(series1, series2, settings.seriesType));
		return ret;
	}

	/**
	 * Updates chart legend visibility.
	 */
	@SuppressWarnings("deprecation")
	private void updateLegend() {
		if (chart.getLegend() != null) {
			chart.getLegend().setVisible(seriesMap.size() > 1);
		}
	}

	/**
	 * Updates chart background and grid lines.
	 */
	private void updateChartBackground() {
		XYPlot plot = chart.getXYPlot();
		
		plot.setBackgroundPaint(settings.backgroundColor);
		plot.setDomainGridlinesVisible(settings.showVerticalLines);
		plot.setRangeGridlinesVisible(settings.showHorizontalLines);
	}

	/**
	 * Updates series colors.
	 */
	private void updateSeriesColors() {
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)chart.getXYPlot().getRenderer();
		
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			// Hidden series are greyed in the legend as well as having their lines turned off in
			// updateSeriesVisibility. Colors are assigned by dataset index. Indices past the
			// configured palette get null, so the renderer picks its own color.
			if (hiddenSeriesKeys.contains(dataset.getSeriesKey(i))) {
				renderer.setSeriesPaint(i, Color.lightGray);
			} else if (i < settings.seriesColors.length) {
				renderer.setSeriesPaint(i, settings.seriesColors[i]);
			} else {
				renderer.setSeriesPaint(i, null);
			}
		}
	}

	/**
	 * Toggles visibility for a clicked legend item.
	 * @param entity Chart entity clicked in the chart
	 */
	private void toggleSeriesVisibility(ChartEntity entity) {
		if (!isLegendItem(entity)) {
			return;
		}
		
		LegendItemEntity legendItem = (LegendItemEntity)entity;
		Comparable seriesKey = legendItem.getSeriesKey();
		
		// Only legend entries for this panel's dataset toggle visibility. The key must match
		// dataset.getSeriesKey, which is the series label.
		if (legendItem.getDataset() != dataset || seriesKey == null) {
			return;
		}
		if (hiddenSeriesKeys.contains(seriesKey)) {
			hiddenSeriesKeys.remove(seriesKey);
		} else {
			hiddenSeriesKeys.add(seriesKey);
		}
		updateSeriesColors();
		updateSeriesVisibility();
	}

	/**
	 * Handles clicks on the chart: legend items toggle series, left clicks on points open the message.
	 * @param event Chart mouse event
	 */
	private void handleChartClick(ChartMouseEvent event) {
		MouseEvent trigger = event.getTrigger();
		
		// Popup-trigger clicks are left to the mouse listener that shows the context menu, so a
		// right click does not also navigate.
		if (trigger != null && trigger.isPopupTrigger()) {
			return;
		}
		if (isLegendItem(event.getEntity())) {
			toggleSeriesVisibility(event.getEntity());
			return;
		}
		if (trigger != null && SwingUtilities.isLeftMouseButton(trigger)) {
			goToMessage(getPointSource(event.getEntity()));
		}
	}

	/**
	 * Checks if chart entity can be clicked.
	 * @param entity Chart entity
	 * @return true if interactive
	 */
	private boolean isInteractiveEntity(ChartEntity entity) {
		return isLegendItem(entity) || getPointSource(entity) != null;
	}

	/**
	 * Checks if chart entity is a legend item.
	 * @param entity Chart entity
	 * @return true if legend item
	 */
	private boolean isLegendItem(ChartEntity entity) {
		return entity instanceof LegendItemEntity;
	}

	/**
	 * Gets message source from clicked chart entity.
	 * @param entity Chart entity
	 * @return Message source or null
	 */
	private VisualizationPointSource getPointSource(ChartEntity entity) {
		if (!(entity instanceof XYItemEntity)) {
			return null;
		}
		
		XYItemEntity itemEntity = (XYItemEntity)entity;
		
		if (itemEntity.getDataset() != dataset) {
			return null;
		}
		
		return getPointSource(itemEntity.getSeriesIndex(), itemEntity.getItem());
	}

	/**
	 * Gets message source from dataset item.
	 * @param series Series index
	 * @param item Item index
	 * @return Message source or null
	 */
	private VisualizationPointSource getPointSource(int series, int item) {
		// Indices come from chart entities and can be stale after the dataset has been rebuilt, so
		// they are checked against the current dataset.
		if ((series < 0) || (item < 0) || (series >= dataset.getSeriesCount()) || (item >= dataset.getItemCount(series))) {
			return null;
		}
		
		XYDataItem dataItem = dataset.getSeries(series).getDataItem(item);
		
		// Only raw points carry a message source. Aggregated buckets are plain XYDataItems and
		// yield null, so they are neither clickable nor navigable.
		if (dataItem instanceof VisualizationDataItem) {
			return ((VisualizationDataItem)dataItem).getSource();
		}
		
		return null;
	}

	/**
	 * Navigates to message in message view.
	 * @param source Message source
	 */
	private void goToMessage(VisualizationPointSource source) {
		if ((source == null) || (source.partition == null) || (messageNavigator == null)) {
			return;
		}
		
		messageNavigator.goToMessage(source.partition, source.offset);
	}

	/**
	 * Shows right-click chart actions.
	 * @param event Mouse event
	 */
	private void showChartPopupIfNeeded(MouseEvent event) {
		if (!event.isPopupTrigger()) {
			return;
		}
		
		ChartEntity entity = chartPanel.getEntityForPoint(event.getX(), event.getY());
		JPopupMenu popup = createChartPopup(entity);
		
		popup.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * Creates chart popup actions.
	 * @param entity Chart entity under pointer
	 * @return Popup menu
	 */
	private JPopupMenu createChartPopup(ChartEntity entity) {
		JPopupMenu popup = new JPopupMenu();
		VisualizationPointSource source = getPointSource(entity);
		
		if ((source != null) && (messageNavigator != null)) {
			JMenuItem goToMessageItem = new JMenuItem(I18NHelper.getUIString("visualization_go_to_message"));
			
			goToMessageItem.addActionListener(event -> goToMessage(source));
			popup.add(goToMessageItem);
			popup.addSeparator();
		}
		
		JMenuItem resetZoomItem = new JMenuItem(I18NHelper.getUIString("visualization_reset_zoom"));
		JMenuItem exportPngItem = new JMenuItem(I18NHelper.getUIString("visualization_export_png"), IconHelper.getSaveAsPng());
		JMenuItem exportCsvItem = new JMenuItem(I18NHelper.getUIString("visualization_export_csv"));
		JMenuItem copyVisibleDataItem = new JMenuItem(I18NHelper.getUIString("visualization_copy_visible_data"));
		boolean hasVisibleData = hasVisibleData();
		
		resetZoomItem.addActionListener(event -> chartPanel.restoreAutoBounds());
		exportPngItem.addActionListener(event -> exportPng());
		exportCsvItem.addActionListener(event -> exportCsv());
		copyVisibleDataItem.addActionListener(event -> copyVisibleData());
		
		resetZoomItem.setEnabled(isZoomed());
		exportPngItem.setEnabled(dataset.getSeriesCount() > 0);
		exportCsvItem.setEnabled(hasVisibleData);
		copyVisibleDataItem.setEnabled(hasVisibleData);
		
		popup.add(resetZoomItem);
		popup.addSeparator();
		popup.add(exportPngItem);
		popup.add(exportCsvItem);
		popup.add(copyVisibleDataItem);
		return popup;
	}

	/**
	 * Checks if chart is zoomed.
	 * @return true if zoomed
	 */
	private boolean isZoomed() {
		XYPlot plot = chart.getXYPlot();
		
		// A manual zoom turns off auto range on either axis. restoreAutoBounds turns it back on.
		return !plot.getDomainAxis().isAutoRange() || !plot.getRangeAxis().isAutoRange();
	}

	/**
	 * Checks if chart has visible data.
	 * @return true if data is visible
	 */
	private boolean hasVisibleData() {
		for (int series = 0; series < dataset.getSeriesCount(); series++) {
			if (hiddenSeriesKeys.contains(dataset.getSeriesKey(series))) {
				continue;
			}
			
			for (int item = 0; item < dataset.getItemCount(series); item++) {
				if (isVisiblePoint(dataset.getXValue(series, item), dataset.getYValue(series, item))) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Exports chart image to PNG.
	 */
	private void exportPng() {
		JFileChooser chooser = createSaveChooser("visualization_png_file_description", "png");
		
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		try {
			File file = appendExtension(chooser.getSelectedFile(), "png");
			
			if (!confirmOverwrite(file)) {
				return;
			}
			saveExportDirectory(file);
			// Sized to the panel so the file matches what is shown. Math.max keeps a panel that is
			// not yet laid out from producing zero dimensions.
			ChartUtils.saveChartAsPNG(file, chart, Math.max(1, chartPanel.getWidth()), Math.max(1, chartPanel.getHeight()));
		} catch (Exception ex) {
			LOG.error("Error exporting visualization PNG", ex);
			MessageDialog.showExceptionDialog(this, ex, "visualization_export_error");
		}
	}

	/**
	 * Exports visible chart data to CSV.
	 */
	private void exportCsv() {
		JFileChooser chooser = createSaveChooser("visualization_csv_file_description", "csv");
		
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		try {
			File file = appendExtension(chooser.getSelectedFile(), "csv");
			
			if (!confirmOverwrite(file)) {
				return;
			}
			saveExportDirectory(file);
			Files.write(file.toPath(), buildVisibleCsv().getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			LOG.error("Error exporting visualization CSV", ex);
			MessageDialog.showExceptionDialog(this, ex, "visualization_export_error");
		}
	}

	/**
	 * Copies visible chart data to clipboard as CSV.
	 */
	private void copyVisibleData() {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(buildVisibleCsv()), null);
	}

	/**
	 * Creates file chooser for visualization export.
	 * @param descriptionKey Description key
	 * @param extension File extension
	 * @return File chooser
	 */
	private JFileChooser createSaveChooser(String descriptionKey, String extension) {
		File directory = Environment.getEnv().getUserSettings().getFile("visualization_export_dir");
		JFileChooser chooser = (directory == null || !directory.isDirectory()) ? new JFileChooser() : new JFileChooser(directory);
		
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));
		chooser.setFileFilter(new FileNameExtensionFilter(I18NHelper.getUIString(descriptionKey), extension));
		return chooser;
	}

	/**
	 * Confirms overwrite for existing export target.
	 * @param file File to save
	 * @return true if overwrite is allowed
	 */
	private boolean confirmOverwrite(File file) {
		if ((file == null) || !file.exists()) {
			return true;
		}
		
		int ret = MessageDialog.showConfirmDialog(this, "exportdialog_file_exists_want_to_overwrite", "exportdialog_file_exists", JOptionPane.YES_NO_OPTION);
		return ret == JOptionPane.YES_OPTION;
	}

	/**
	 * Saves export directory setting.
	 * @param file Selected file
	 */
	private void saveExportDirectory(File file) {
		if ((file == null) || (file.getParentFile() == null)) {
			return;
		}
		
		Environment.getEnv().getUserSettings().setFile("visualization_export_dir", file.getParentFile());
	}

	/**
	 * Appends missing file extension.
	 * @param file File
	 * @param extension Extension without dot
	 * @return File with extension
	 */
	private File appendExtension(File file, String extension) {
		// The extension check ignores case. For example, "chart.PNG" is kept as it is, but "chart"
		// becomes "chart.png".
		if (file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			return file;
		}
		
		return new File(file.getParentFile(), file.getName() + "." + extension);
	}

	/**
	 * Builds CSV from visible chart data.
	 * @return CSV text
	 */
	private String buildVisibleCsv() {
		StringBuilder ret = new StringBuilder();

		if (settings.aggregationMode == VisualizationAggregationMode.RAW) {
			// Aggregated rows have no single source message, so the partition and offset columns
			// are dropped from the header. appendCsvRow must write the same columns in the same
			// order.
			ret.append("series,partition,offset,timestamp,x,y,count").append(System.lineSeparator());
		} else {
			ret.append("series,timestamp,x,y,count").append(System.lineSeparator());
		}

		for (int series = 0; series < dataset.getSeriesCount(); series++) {
			Comparable seriesKey = dataset.getSeriesKey(series);
			
			if (hiddenSeriesKeys.contains(seriesKey)) {
				continue;
			}
			
			for (int item = 0; item < dataset.getItemCount(series); item++) {
				double x = dataset.getXValue(series, item);
				double y = dataset.getYValue(series, item);
				
				// Only points inside the current zoom window on both axes, and in series that are
				// not hidden, are exported.
				if (isVisiblePoint(x, y)) {
					appendCsvRow(ret, series, item, x, y);
				}
			}
		}
		
		return ret.toString();
	}

	/**
	 * Checks if point is visible in current zoom.
	 * @param x X value
	 * @param y Y value
	 * @return true if visible
	 */
	private boolean isVisiblePoint(double x, double y) {
		XYPlot plot = chart.getXYPlot();
		Range domainRange = plot.getDomainAxis().getRange();
		Range range = plot.getRangeAxis().getRange();
		
		return domainRange.contains(x) && range.contains(y);
	}

	/**
	 * Appends one data point as CSV row.
	 * @param ret Target string builder
	 * @param series Series index
	 * @param item Item index
	 * @param x X value
	 * @param y Y value
	 */
	private void appendCsvRow(StringBuilder ret, int series, int item, double x, double y) {
		String seriesLabel = dataset.getSeriesKey(series).toString();
		VisualizationPointSource source = getPointSource(series, item);
		String partition = source != null && source.partition != null ? "" + source.partition.getId() : "";
		String offset = source == null ? "" : "" + source.offset;
		// Aggregated points have no source, so the bucket start (the X value) is formatted
		// instead. Raw points use the topic's own timestamp display settings.
		String timestamp = source == null ? tooltipTimestampFormat.format(new Date((long)x)) : formatSourceTimestamp(source);
		String count = "1";
		
		if (settings.aggregationMode != VisualizationAggregationMode.RAW) {
			// X is a double in the dataset, so it is cast back to the bucket start to rebuild the
			// key that finishAggregation stored.
			Integer aggregateCount = aggregatePointCounts.get(aggregatePointKey(seriesLabel, (long)x));
			count = aggregateCount == null ? "" : "" + aggregateCount;
		}
		appendCsvValue(ret, seriesLabel);
		ret.append(',');
		if (settings.aggregationMode == VisualizationAggregationMode.RAW) {
			appendCsvValue(ret, partition);
			ret.append(',');
			appendCsvValue(ret, offset);
			ret.append(',');
		}
		appendCsvValue(ret, timestamp);
		ret.append(',');
		ret.append(x);
		ret.append(',');
		ret.append(y);
		ret.append(',');
		appendCsvValue(ret, count);
		ret.append(System.lineSeparator());
	}

	/**
	 * Formats raw source message timestamp.
	 * @param source Message source
	 * @return Formatted timestamp
	 */
	private String formatSourceTimestamp(VisualizationPointSource source) {
		// A negative timestamp in the source means the message timestamp is unknown, and it is
		// written as an empty cell.
		if (source.timestamp < 0l) {
			return "";
		}
		
		return TopicDisplaySettings.formatTimestamp(topic, new Date(source.timestamp));
	}

	/**
	 * Appends value to CSV row escaping when needed.
	 * @param ret Target string builder
	 * @param value Value
	 */
	private void appendCsvValue(StringBuilder ret, String value) {
		if (value == null) {
			value = "";
		}
		// Quoting follows the usual CSV rule. Values containing a comma, a quote or a line break
		// are wrapped in quotes, and inner quotes are doubled. For example, a"b becomes "a""b".
		boolean quote = (value.indexOf(',') >= 0) || (value.indexOf('"') >= 0) || (value.indexOf('\n') >= 0) || (value.indexOf('\r') >= 0);
		
		if (!quote) {
			ret.append(value);
			return;
		}
		
		ret.append('"');
		ret.append(value.replace("\"", "\"\""));
		ret.append('"');
	}

	/**
	 * Updates series visibility from hidden state.
	 */
	private void updateSeriesVisibility() {
		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)chart.getXYPlot().getRenderer();
		
		renderer.setDefaultShapesVisible(false);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			boolean visible = !hiddenSeriesKeys.contains(dataset.getSeriesKey(i));
			
			renderer.setSeriesLinesVisible(i, visible);
			renderer.setSeriesShapesVisible(i, false);
		}
	}

	/**
	 * Updates date axis format.
	 */
	private void updateDateAxisFormat() {
		String displayTimestampFormat = getDisplayTimestampFormat();

		tooltipTimestampFormat = new SimpleDateFormat(displayTimestampFormat);
		dateAxis.setDateFormatOverride(new SimpleDateFormat(displayTimestampFormat));
	}

	/**
	 * Creates tooltip generator.
	 * @return Tooltip generator
	 */
	private XYToolTipGenerator createTooltipGenerator() {
		return (source, series, item) -> {
			if (settings.aggregationMode != VisualizationAggregationMode.RAW) {
				return formatAggregationTooltip(source, series, item);
			}
			
			return VisualizationTooltipFormatter.format(tooltipTimestampFormat, source, series, item);
		};
	}

	/**
	 * Creates aggregation bucket tooltip.
	 * @param source XY dataset
	 * @param series Series index
	 * @param item Item index
	 * @return Tooltip text
	 */
	private String formatAggregationTooltip(XYDataset source, int series, int item) {
		long bucketStart = source.getX(series, item).longValue();
		// The end of the range is inclusive, one millisecond before the next bucket starts. For
		// example, 60-second buckets starting at 0 show 0 to 59999.
		long bucketEnd = bucketStart + settings.aggregationBucketSeconds * 1000L - 1L;
		String seriesLabel = source.getSeriesKey(series).toString();
		Integer count = aggregatePointCounts.get(aggregatePointKey(seriesLabel, bucketStart));
		String value = source.getY(series, item).toString();
		String range = VisualizationTooltipFormatter.formatRange(tooltipTimestampFormat, bucketStart, bucketEnd);
		String aggregateLabel = getAggregationLabel(settings.aggregationMode);
		String countLabel = I18NHelper.getUIString("visualization_bucket_count");
		
		// With a single series the label adds nothing, so it is left out of the tooltip.
		if (source.getSeriesCount() == 1) {
			return "<html>" + range + "<br>" + aggregateLabel + ": " + value + "<br>" + countLabel + ": " + count + "</html>";
		}
		
		return "<html>" + seriesLabel + "<br>" + range + "<br>" + aggregateLabel + ": " + value + "<br>" + countLabel + ": " + count + "</html>";
	}

	/**
	 * Gets tooltip from nearest aggregation point when direct entity lookup fails.
	 * @param chartPanel Chart panel
	 * @param event Mouse event
	 * @return Tooltip or null
	 */
	private String getNearestAggregationTooltip(ChartPanel chartPanel, MouseEvent event) {
		XYPlot plot = chart.getXYPlot();
		Rectangle2D dataArea = chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
		Point2D point = chartPanel.translateScreenToJava2D(event.getPoint());
		int nearestSeries = -1;
		int nearestItem = -1;
		// Only points within 10 pixels of the pointer are candidates, since 10 squared is 100. The
		// comparison is <=, so on a tie the last point in series order wins.
		double nearestDistance = AGGREGATION_TOOLTIP_RADIUS_SQUARED;
		
		// Pointer and point positions are both compared in Java2D coordinates, which take the
		// panel's scaling into account. Pointers outside the plot area never show a tooltip.
		if (dataArea == null || !dataArea.contains(point)) {
			return null;
		}
		for (int series = 0; series < dataset.getSeriesCount(); series++) {
			if (hiddenSeriesKeys.contains(dataset.getSeriesKey(series))) {
				continue;
			}
			
			for (int item = 0; item < dataset.getItemCount(series); item++) {
				double itemX = plot.getDomainAxis().valueToJava2D(dataset.getXValue(series, item), dataArea, plot.getDomainAxisEdge());
				double itemY = plot.getRangeAxis().valueToJava2D(dataset.getYValue(series, item), dataArea, plot.getRangeAxisEdge());
				double distance = point.distanceSq(itemX, itemY);
				
				if (distance <= nearestDistance) {
					nearestDistance = distance;
					nearestSeries = series;
					nearestItem = item;
				}
			}
		}
		
		if (nearestSeries < 0) {
			return null;
		}
		
		return formatAggregationTooltip(dataset, nearestSeries, nearestItem);
	}

	/**
	 * Gets aggregation label.
	 * @param mode Aggregation mode
	 * @return Label
	 */
	private String getAggregationLabel(VisualizationAggregationMode mode) {
		if (mode == VisualizationAggregationMode.AVERAGE) {
			return I18NHelper.getUIString("visualization_aggregation_average");
		}
		if (mode == VisualizationAggregationMode.MIN) {
			return I18NHelper.getUIString("visualization_aggregation_min");
		}
		if (mode == VisualizationAggregationMode.MAX) {
			return I18NHelper.getUIString("visualization_aggregation_max");
		}
		if (mode == VisualizationAggregationMode.SUM) {
			return I18NHelper.getUIString("visualization_aggregation_sum");
		}
		if (mode == VisualizationAggregationMode.COUNT) {
			return I18NHelper.getUIString("visualization_aggregation_count");
		}
		if (mode == VisualizationAggregationMode.P95) {
			return I18NHelper.getUIString("visualization_aggregation_p95");
		}
		
		return I18NHelper.getUIString("visualization_aggregation_raw");
	}

	/**
	 * Gets aggregate point map key.
	 * @param seriesLabel Series label
	 * @param bucketStart Bucket start
	 * @return Map key
	 */
	private String aggregatePointKey(String seriesLabel, long bucketStart) {
		return seriesLabel + "\n" + bucketStart;
	}

	/**
	 * Gets timestamp format used for chart display.
	 * @return Timestamp format
	 */
	private String getDisplayTimestampFormat() {
		return allDataPointsAreToday() ? settings.todayTimestampFormat : settings.timestampFormat;
	}

	/**
	 * Checks if all loaded data points are from today.
	 * @return true if all data points are from today
	 */
	private boolean allDataPointsAreToday() {
		// The short "today" format is used only when every point falls on the current local date
		// and at least one row is valid. An empty chart keeps the full format.
		if (seriesMap.isEmpty()) {
			return false;
		}
		
		ZoneId zoneId = ZoneId.systemDefault();
		LocalDate today = LocalDate.now(zoneId);
		for (XYSeries series : seriesMap.values()) {
			if (series.getItemCount() < 1) {
				continue;
			}
			for (int i = 0; i < (series.getItemCount()); i++) {
				long timestamp = series.getX(i).longValue();
				LocalDateTime date = LocalDateTime.ofInstant(new Date(timestamp).toInstant(), zoneId);
				if (!date.toLocalDate().equals(today)) {
					return false;
				}
			}
		}

		// validRows guards against series that exist but hold only points that were filtered out.
		return loadState.validRows > 0;
	}

	/**
	 * Shows load warnings when configured.
	 */
	private void showLoadWarnings() {
		// Warnings are shown automatically only after a configured number of invalid rows. The
		// status bar link still opens the dialog for any count from 1 upward.
		if (loadState.invalidRows < settings.showErrorDialogAfterErrors) {
			return;
		}

		showLoadWarningsDialog();
	}

	/**
	 * Shows load warnings dialog when invalid rows exist.
	 */
	private void showLoadWarningsDialog() {
		if (loadState.invalidRows < 1) {
			return;
		}

		VisualizationLoadWarningsDialog dialog = new VisualizationLoadWarningsDialog(parent, loadState);
		
		dialog.setVisible(true);
	}

	/**
	 * Translates data row to chart point.
	 * @param row The data row
	 * @return The point
	 * @throws Exception thrown on error
	 */
	private VisualizationPoint createPoint(DataRow row) throws Exception {
		long x = getXValue(row);
		double y = getYValue(row);
		String seriesLabel = getSeriesLabel(row);

		return new VisualizationPoint(x, y, seriesLabel);
	}

	/**
	 * Gets x-axis value.
	 * @param row The data row
	 * @return Timestamp in milliseconds
	 * @throws VisualizationRowException thrown on error
	 */
	private long getXValue(DataRow row) throws VisualizationRowException {
		if (settings.xDataSource == VisualizationDataSource.TIMESTAMP) {
			// The message's own timestamp is used as X directly. No decoding or JSON lookup
			// happens, so it never produces a row error.
			return row.getTimestamp();
		}
		
		String value = null;
		
		try {
			value = getStringValue(row, settings.xDataSource, settings.xDataSourceFormat, settings.xField, settings.xHeaderName, topic.getKeyDecoder(), topic.getValueDecoder());
			return parseTimestamp(value, settings.xFieldDataType, settings.xFieldFormat);
		} catch (Exception ex) {
			throw visualizationRowException(row, I18NHelper.getUIString("visualization_x_axis"), settings.xDataSource, settings.xDataSourceFormat, settings.xField, settings.xHeaderName, value, ex);
		}
	}

	/**
	 * Gets y-axis value.
	 * @param row The data row
	 * @return The value
	 * @throws VisualizationRowException thrown on error
	 */
	private double getYValue(DataRow row) throws VisualizationRowException {
		String value = null;
		
		try {
			value = getStringValue(row, settings.yDataSource, settings.yDataSourceFormat, settings.yField, settings.yHeaderName, topic.getKeyDecoder(), topic.getValueDecoder());
			return parseDouble(value);
		} catch (Exception ex) {
			throw visualizationRowException(row, I18NHelper.getUIString("visualization_y_axis"), settings.yDataSource, settings.yDataSourceFormat, settings.yField, settings.yHeaderName, value, ex);
		}
	}

	/**
	 * Gets series label for row.
	 * @param row The data row
	 * @return The series label
	 * @throws Exception thrown on error
	 */
	private String getSeriesLabel(DataRow row) throws Exception {
		if (settings.seriesType == VisualizationSeriesType.PARTITION) {
			return getPartitionSeriesLabel(row.getPartition());
		}
		if (settings.seriesType == VisualizationSeriesType.KEY) {
			return getSeriesLabel(row, VisualizationDataSource.KEY, null);
		}
		if (settings.seriesType == VisualizationSeriesType.VALUE) {
			return getSeriesLabel(row, VisualizationDataSource.VALUE, null);
		}
		if (settings.seriesType == VisualizationSeriesType.HEADER) {
			return getSeriesLabel(row, VisualizationDataSource.HEADER, settings.seriesHeaderName);
		}
		
		return I18NHelper.getUIString("visualization_single_series");
	}

	/**
	 * Gets series label from configured field.
	 * @param row The data row
	 * @param dataSource The data source
	 * @param headerName The header name
	 * @return The series label
	 * @throws VisualizationRowException thrown on error
	 */
	private String getSeriesLabel(DataRow row, VisualizationDataSource dataSource, String headerName) throws VisualizationRowException {
		String value = null;
		
		try {
			value = getStringValue(row, dataSource, settings.seriesDataSourceFormat, settings.seriesField, headerName, topic.getKeyDecoder(), topic.getValueDecoder());
			
			return value;
		} catch (Exception ex) {
			throw visualizationRowException(row, I18NHelper.getUIString("visualization_series"), dataSource, settings.seriesDataSourceFormat, settings.seriesField, headerName, value, ex);
		}
	}

	/**
	 * Gets partition series label.
	 * @param partition The partition
	 * @return Partition series label
	 */
	private String getPartitionSeriesLabel(Partition partition) {
		String partitionId = "" + partition.getId();
		
		// Topics with few partitions get a prefixed label; larger ones use the bare id to keep labels short.
		if ((partitionCombo.getItemCount() - 1) <= PARTITION_LABEL_THRESHOLD) {
			return I18NHelper.getUIString("commonui_partition") + " " + partitionId;
		}
		
		return partitionId;
	}

	/**
	 * Gets string value from selected source.
	 * @param row The data row
	 * @param source The data source
	 * @param format The data source format
	 * @param field The JSON field
	 * @param headerName The header name
	 * @param keyDecoder The key decoder
	 * @param valueDecoder The value decoder
	 * @return The string value
	 * @throws Exception thrown on error
	 */
	private String getStringValue(DataRow row, VisualizationDataSource source, VisualizationDataSourceFormat format, String field, String headerName, MessageDecoder keyDecoder, MessageDecoder valueDecoder) throws Exception {
		byte[] bytes = getBytes(row, source, headerName);
		
		// Null and zero-length sources are both treated as an empty value and count as invalid
		// rows. Without this, decoding or parsing would see an empty string.
		if ((bytes == null) || (bytes.length < 1)) {
			throw new VisualizationException("visualization_error_empty_value");
		}
		
		String ret;
		
		if (source == VisualizationDataSource.KEY) {
			ret = decodeStringValue(row, bytes, keyDecoder);
		} else if (source == VisualizationDataSource.VALUE) {
			ret = decodeStringValue(row, bytes, valueDecoder);
		} else {
			// Header values are read as UTF-8 text and never go through the topic decoders.
			ret = new String(bytes, StandardCharsets.UTF_8);
		}
		
		if (format == VisualizationDataSourceFormat.JSON_STRING) {
			ret = findJsonField(ret, field);
		}
		
		return ret;
	}

	/**
	 * Decodes bytes to string.
	 * @param row The data row
	 * @param bytes The bytes
	 * @param decoder The decoder
	 * @return The decoded value
	 */
	private String decodeStringValue(DataRow row, byte[] bytes, MessageDecoder decoder) {
		// Byte-array decoders are bypassed and the raw bytes are read as UTF-8 text, so numbers
		// stored as plain text can be plotted.
		if ((decoder != null) && "byte_array".equals(decoder.key())) {
			return new String(bytes, StandardCharsets.UTF_8);
		}
		
		return decoder.decode(row.getPartition(), row.getOffset(), bytes, row.getHeadersMap());
	}

	/**
	 * Gets message source bytes.
	 * @param row The data row
	 * @param source The data source
	 * @param headerName The header name
	 * @return The bytes
	 * @throws Exception thrown on error
	 */
	private byte[] getBytes(DataRow row, VisualizationDataSource source, String headerName) throws Exception {
		if (source == VisualizationDataSource.KEY) {
			return row.getKey() == null ? null : row.getKey().getMessage();
		}
		if (source == VisualizationDataSource.VALUE) {
			return row.getMessage() == null ? null : row.getMessage().getMessage();
		}

		// The first header whose key matches exactly is used. Header names are case-sensitive.
		for (Header header : row.getHeaders()) {
			if (header.key().equals(headerName)) {
				return header.value();
			}
		}
		
		throw new VisualizationException("visualization_error_header_not_found", headerName);
	}

	/**
	 * Finds JSON field value.
	 * @param value The JSON object or array string
	 * @param fieldName The field name
	 * @return The field value
	 * @throws Exception thrown on error
	 */
	private String findJsonField(String value, String fieldName) throws Exception {
		JsonNode node;
		
		try {
			node = JSON.readTree(value);
		} catch (Exception ex) {
			throw new VisualizationException("visualization_error_invalid_json");
		}
		
		String ret = VisualizationJsonFieldExtractor.extract(node, fieldName);
		
		// Fields that are missing or contain only whitespace are rejected, so an empty string
		// never reaches the number or timestamp parsers.
		if ((ret == null) || (ret.trim().length() < 1)) {
			throw new VisualizationException("visualization_error_empty_field_value");
		}
		
		return ret;
	}

	/**
	 * Parses x-axis timestamp.
	 * @param value The value
	 * @param dataType The data type
	 * @param format The format
	 * @return Timestamp in milliseconds
	 * @throws Exception thrown on error
	 */
	private long parseTimestamp(String value, VisualizationDataType dataType, String format) throws Exception {
		return VisualizationTimestampParser.parse(value, dataType, format);
	}

	/**
	 * Parses y-axis value.
	 * @param value The value
	 * @return The value
	 * @throws Exception thrown on error
	 */
	private double parseDouble(String value) throws Exception {
		try{
			return Double.parseDouble(value);
		} catch (NumberFormatException ex) {
			throw new VisualizationException("visualization_error_value_not_number", value);
		}
	}

	/**
	 * Gets selected partition.
	 * @return The partition, or null for all partitions
	 */
	private Partition selectedPartition() {
		PartitionOption option = (PartitionOption)partitionCombo.getSelectedItem();

		return option == null ? null : option.partition;
	}

	/**
	 * Creates start timestamp picker button.
	 * @return Picker button
	 */
	private JButton createStartTimestampPickerButton() {
		JButton ret = new JButton(IconHelper.getCalendar());
		
		ret.setBorderPainted(false);
		ret.setToolTipText(I18NHelper.getUIString("finddialog_start_timestamp_picker_tooltip"));
		ret.addActionListener(evt -> showStartTimestampPicker());
		if (ret.getIcon() != null) {
			ret.setPreferredSize(new Dimension(ret.getIcon().getIconWidth() + 1, ret.getIcon().getIconHeight() + 1));
		}

		return ret;
	}

	/**
	 * Shows start timestamp picker.
	 */
	private void showStartTimestampPicker() {
		ensureStartTimestamp();
		TimestampPickerPanel pickerPanel = new TimestampPickerPanel(getStartTimestampDateTime());
		int ret = JOptionPane.showConfirmDialog(parent, pickerPanel, I18NHelper.getUIString("finddialog_start_timestamp"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		
		if (ret != JOptionPane.OK_OPTION) {
			return;
		}
		
		startTimestampEdit.setText(pickerPanel.getSelectedTimestamp());
	}

	/**
	 * Ensures start timestamp has a value.
	 */
	private void ensureStartTimestamp() {
		if ((startTimestampEdit.getText() == null) || (startTimestampEdit.getText().trim().length() < 1)) {
			// A blank start field defaults to ten minutes ago, since 600000 ms is 10 minutes,
			// formatted with the topic's input settings.
			startTimestampEdit.setText(TopicDisplaySettings.formatTimestampInput(topic, new Date(System.currentTimeMillis() - 600000L)));
		}
	}

	/**
	 * Gets start timestamp as date-time.
	 * @return Local date-time
	 */
	private LocalDateTime getStartTimestampDateTime() {
		try {
			Date date = parseStartTimestamp(startTimestampEdit.getText());
			
			return LocalDateTime.ofInstant(date.toInstant(), TopicDisplaySettings.getTimestampZoneId(topic));
		} catch (Exception ex) {
			LOG.debug("Unable to parse visualization start timestamp, using current time", ex);
			return LocalDateTime.now(TopicDisplaySettings.getTimestampZoneId(topic));
		}
	}

	/**
	 * Parses start timestamp.
	 * @param value Timestamp value
	 * @return Date
	 * @throws Exception Parse error
	 */
	private Date parseStartTimestamp(String value) throws Exception {
		return TopicDisplaySettings.parseTimestampInput(topic, value);
	}

	/**
	 * Shows visualization settings dialog.
	 */
	private void showSettings() {
		VisualizationSettingsDialog dialog = new VisualizationSettingsDialog(parent, settings);
		
		dialog.setVisible(true);
		if (dialog.saved) {
			settings = dialog.getSettings();
			updateChartBackground();
			updateSeriesColors();
			
			if (topic != null) {
				try {
					topic.setVisualizationSettings(settings.toTopicSettings());
					Environment.getEnv().saveServerConnectionSettings();
				} catch (Exception ex) {
					LOG.error("Error saving visualization settings", ex);
					MessageDialog.showExceptionDialog(this, ex, "settingsdialog_error_saving");
					return;
				}
			}
			// Saving settings reloads the chart, because aggregation, sampling and sources all
			// take effect only while loading.
			run();
		}
	}

	/**
	 * Visualization row exception.
	 */
	private static class VisualizationRowException extends Exception {
		
		/** Invalid row */
		private final VisualizationInvalidRow invalidRow;

		/**
		 * Creates exception.
		 * @param invalidRow Invalid row details
		 */
		private VisualizationRowException(VisualizationInvalidRow invalidRow) {
			super(invalidRow.reason);
			this.invalidRow = invalidRow;
		}
	}

	/**
	 * Bucket key.
	 */
	private static class AggregationBucketKey {
		
		/** Series label */
		private final String seriesLabel;
		/** Bucket start */
		private final long bucketStart;

		/**
		 * Creates bucket key.
		 * @param seriesLabel Series label
		 * @param bucketStart Bucket start
		 */
		private AggregationBucketKey(String seriesLabel, long bucketStart) {
			this.seriesLabel = seriesLabel;
			this.bucketStart = bucketStart;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof AggregationBucketKey)) {
				return false;
			}
			
			AggregationBucketKey otherKey = (AggregationBucketKey)other;
			
			// Keys are equal when both the label and the bucket start match. hashCode uses the
			// same two fields, following the pattern of Long.hashCode.
			return (bucketStart == otherKey.bucketStart) && seriesLabel.equals(otherKey.seriesLabel);
		}

		@Override
		public int hashCode() {
			int ret = seriesLabel.hashCode();
			
			ret = 31 * ret + (int)(bucketStart ^ (bucketStart >>> 32));
			return ret;
		}
	}
}
