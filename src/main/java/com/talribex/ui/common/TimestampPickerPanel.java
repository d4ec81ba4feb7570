/*
 * Lets the user pick a date in a calendar and a time on a 24-hour clock, and shows the combined
 * value as "yyyy-MM-dd HH:mm:ss" text in a read-only field. The constructor seeds both pickers
 * from the given date-time. Each picker's selection listener stores its part in a one-slot holder
 * and rebuilds the field text, so the field always shows the latest date and time chosen. Missing
 * look-and-feel colors and the localized month and weekday names are set up before either picker
 * is created. Callers read the result as text through getSelectedTimestamp.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import raven.datetime.DatePicker;
import raven.datetime.TimePicker;

public class TimestampPickerPanel extends JPanel {
	/**
	 * Seconds precision with no fractional part; this pattern alone decides what
	 * getSelectedTimestamp returns.
	 */
	private static final DateTimeFormatter START_TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Dimension WINDOWS_PANEL_SIZE = new Dimension(620, 360);
	private static final int DATE_PICKER_WIDTH = 540;
	private static final int TIME_PICKER_WIDTH = 280;
	private final JTextField selectedTimestampField;
	/**
	 * Single-slot holders for the current date and time: the listeners replace element 0 and
	 * updateSelectedTimestamp reads both.
	 */
	private final LocalDate[] selectedDate;
	private final LocalTime[] selectedTime;

	public TimestampPickerPanel(LocalDateTime initialDateTime) {
		ensureDateTimePickerDefaults();
		localizeDatePicker();

		DatePicker datePicker = new DatePicker();
		TimePicker timePicker = new TimePicker();
		GridBagConstraints constraints = new GridBagConstraints();

		setLayout(new GridBagLayout());
		selectedTimestampField = new JTextField();
		selectedDate = new LocalDate[] { initialDateTime.toLocalDate() };
		// Nanoseconds are cleared so the clock starts on a whole second, as the time listener also
		// does for later picks.
		selectedTime = new LocalTime[] { initialDateTime.toLocalTime().withNano(0) };

		datePicker.setDateFormat("yyyy-MM-dd");
		datePicker.setColor(getPickerAccentColor());
		datePicker.setStartWeekOnMonday(isDatePickerStartWeekOnMonday());
		datePicker.setSelectedDate(selectedDate[0]);
		datePicker.addDateSelectionListener(evt -> {
			LocalDate date = datePicker.getSelectedDate();
			// A cleared selection keeps the previous date; passing null on would make
			// LocalDateTime.of throw a NullPointerException.
			if (date != null) {
				selectedDate[0] = date;
				updateSelectedTimestamp();
			}
		});

		timePicker.setColor(getPickerAccentColor());
		timePicker.set24HourView(true);
		timePicker.setSelectedTime(selectedTime[0]);
		// Walks the time picker's component tree so none of its toolbars can be dragged out into a
		// floating window.
		disableFloatableToolBars(timePicker);
		// Runs after both pickers are configured because the sizes are taken from the time
		// picker's preferred height.
		setPickerPanelSize(datePicker, timePicker);
		timePicker.addTimeSelectionListener(evt -> {
			LocalTime time = timePicker.getSelectedTime();
			if (time != null) {
				selectedTime[0] = time.withNano(0);
				updateSelectedTimestamp();
			}
		});

		selectedTimestampField.setEditable(false);
		// Fills the field once here so it shows the initial value before any selection event
		// fires.
		updateSelectedTimestamp();

		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		// REMAINDER ends the row, so the field sits alone on the first row across both picker
		// columns.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(selectedTimestampField, constraints);

		// Second row: the date picker takes the first cell and the time picker ends the row;
		// weighty 1 gives extra height to this row and not to the field.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0;
		constraints.weighty = 1;
		constraints.gridwidth = 1;
		add(datePicker, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(timePicker, constraints);
	}

	private void setPickerPanelSize(DatePicker datePicker, TimePicker timePicker) {
		// On Windows only the whole panel gets the fixed 620x360 size; the pickers keep their own
		// preferred sizes.
		if (Environment.getEnv().isWindows()) {
			setPreferredSize(WINDOWS_PANEL_SIZE);
			return;
		}

		setPickerSize(datePicker, DATE_PICKER_WIDTH, timePicker.getPreferredSize().height);
		setPickerSize(timePicker, TIME_PICKER_WIDTH, timePicker.getPreferredSize().height);
		// Width is 540 + 280 + 12 = 832; height adds the field's and the time picker's preferred
		// heights plus 12.
		setPreferredSize(new Dimension(DATE_PICKER_WIDTH + TIME_PICKER_WIDTH + 12,
				selectedTimestampField.getPreferredSize().height + timePicker.getPreferredSize().height + 12));
	}

	/**
	 * Setting the minimum as well as the preferred size stops GridBagLayout from shrinking the
	 * picker below this size.
	 */
	private void setPickerSize(JPanel picker, int width, int height) {
		Dimension size = new Dimension(width, height);

		picker.setPreferredSize(size);
		picker.setMinimumSize(size);
	}

	private void disableFloatableToolBars(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JToolBar) {
				((JToolBar)component).setFloatable(false);
			}
			// A JToolBar is also a Container, so its children are searched too, at any depth.
			if (component instanceof Container) {
				disableFloatableToolBars((Container) component);
			}
		}
	}

	public String getSelectedTimestamp() {
		return selectedTimestampField.getText();
	}

	private void updateSelectedTimestamp() {
		selectedTimestampField.setText(formatStartTimestamp(selectedDate[0], selectedTime[0]));
	}

	private String formatStartTimestamp(LocalDate date, LocalTime time) {
		return START_TIMESTAMP_FORMAT.format(LocalDateTime.of(date, time.withNano(0)));
	}

	/**
	 * Only keys missing from UIManager are filled, so a look and feel that defines them keeps its
	 * own colors.
	 */
	private void ensureDateTimePickerDefaults() {
		if (UIManager.getColor("Actions.Grey") == null) {
			UIManager.put("Actions.Grey", getPickerIconColor());
		}
		if (UIManager.getColor("Component.accentColor") == null) {
			UIManager.put("Component.accentColor", getPickerAccentColor());
		}
	}

	private void localizeDatePicker() {
		String[] months = splitDatePickerNames(I18NHelper.getUIString("datepicker_months"));
		String[] weekdays = splitDatePickerNames(I18NHelper.getUIString("datepicker_weekdays"));

		// Names are installed only when the counts match exactly (12 months, 8 weekday entries);
		// otherwise DatePicker keeps its built-in names.
		if (months.length == 12) {
			DatePicker.setDefaultMonths(months);
		}
		if (weekdays.length == 8) {
			DatePicker.setDefaultWeekdays(weekdays);
		}
	}

	private String[] splitDatePickerNames(String value) {
		// Limit -1 keeps trailing empty entries, so "a,b," gives three parts and a stray comma
		// makes the count check fail.
		String[] ret = value.split(",", -1);
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ret[i].trim();
		}
		return ret;
	}

	private boolean isDatePickerStartWeekOnMonday() {
		// Any value other than "true", ignoring case and surrounding spaces, gives false.
		return "true".equalsIgnoreCase(I18NHelper.getUIString("datepicker_start_week_on_monday").trim());
	}

	private Color getPickerIconColor() {
		Color ret = UIManager.getColor("Button.foreground");
		return ret == null ? Color.GRAY : ret;
	}

	/**
	 * Tries the table selection color, then the text-field selection color, then a fixed RGB
	 * color, so the result is never null.
	 */
	private Color getPickerAccentColor() {
		Color ret = UIManager.getColor("Table.selectionBackground");
		if (ret == null) {
			ret = UIManager.getColor("TextField.selectionBackground");
		}
		if (ret == null) {
			ret = new Color(0x4f7dba);
		}
		return ret;
	}
}
