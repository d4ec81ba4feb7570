/*
 * A small stand-in for the DatePicker of io.github.dj-raven:swing-datetime-picker, written from this
 * program's callers (ui/common/TimestampPickerPanel). The program was built against a patched copy
 * of that library whose DatePicker also has setStartWeekOnMonday, setDefaultMonths and
 * setDefaultWeekdays; no served version has them, so this class shadows the library's DatePicker
 * (project classes come first on the class path). It is a plain calendar panel: a month/year header
 * with back and forward buttons, a weekday row and a grid of day buttons. The library's TimePicker
 * does not use DatePicker and keeps working beside it. Weekday names are laid out as
 * java.text.DateFormatSymbols.getShortWeekdays() gives them (the library's default): 8 entries, the
 * first unused, then Sunday to Saturday.
 */
package raven.datetime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import raven.datetime.event.DateSelectionEvent;
import raven.datetime.event.DateSelectionListener;

public class DatePicker extends JPanel {

	private static String[] defaultMonths = Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12);
	private static String[] defaultWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();

	private final List<DateSelectionListener> listeners = new ArrayList<>();
	private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	private final JPanel dayPanel = new JPanel(new GridLayout(0, 7, 2, 2));
	private YearMonth shownMonth = YearMonth.now();
	private LocalDate selectedDate;
	private DateTimeFormatter format = DateTimeFormatter.ISO_LOCAL_DATE;
	private Color color;
	private boolean startWeekOnMonday;

	public DatePicker() {
		super(new BorderLayout(0, 4));
		JButton back = new JButton("<");
		JButton forward = new JButton(">");
		back.addActionListener(e -> showMonth(shownMonth.minusMonths(1)));
		forward.addActionListener(e -> showMonth(shownMonth.plusMonths(1)));

		JPanel header = new JPanel(new BorderLayout());
		header.add(back, BorderLayout.WEST);
		header.add(monthLabel, BorderLayout.CENTER);
		header.add(forward, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(dayPanel, BorderLayout.CENTER);
		rebuild();
	}

	/** Twelve month names, January first; read by pickers built afterwards. */
	public static void setDefaultMonths(String[] months) {
		defaultMonths = months.clone();
	}

	/** Eight entries as DateFormatSymbols.getShortWeekdays(): index 0 unused, 1 Sunday to 7 Saturday. */
	public static void setDefaultWeekdays(String[] weekdays) {
		defaultWeekdays = weekdays.clone();
	}

	/** Pattern of the selected date in the day buttons' tooltips. */
	public void setDateFormat(String pattern) {
		// Only the day tooltips use this pattern here; the library's DatePicker formats the text
		// of its attached editor with it.
		format = DateTimeFormatter.ofPattern(pattern);
		rebuild();
	}

	/** Background of the selected day's button. */
	public void setColor(Color color) {
		this.color = color;
		rebuild();
	}

	public void setStartWeekOnMonday(boolean startWeekOnMonday) {
		this.startWeekOnMonday = startWeekOnMonday;
		rebuild();
	}

	public LocalDate getSelectedDate() {
		return selectedDate;
	}

	/** Selects the date, shows its month and tells the listeners, as a click on its day does. */
	public void setSelectedDate(LocalDate date) {
		selectedDate = date;
		if (date != null) {
			shownMonth = YearMonth.from(date);
		}
		rebuild();
		DateSelectionEvent event = new DateSelectionEvent(this);
		for (DateSelectionListener listener : new ArrayList<>(listeners)) {
			listener.dateSelected(event);
		}
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		listeners.add(listener);
	}

	private void showMonth(YearMonth month) {
		shownMonth = month;
		rebuild();
	}

	/**
	 * The weekday row, then six rows of seven cells starting on the week day that holds the 1st;
	 * cells outside the shown month stay empty.
	 */
	private void rebuild() {
		monthLabel.setText(defaultMonths[shownMonth.getMonthValue() - 1] + " " + shownMonth.getYear());
		dayPanel.removeAll();

		DayOfWeek firstDay = startWeekOnMonday ? DayOfWeek.MONDAY : DayOfWeek.SUNDAY;
		for (int i = 0; i < 7; i++) {
			// DayOfWeek counts Monday 1 to Sunday 7, the names Sunday 1 to Saturday 7.
			dayPanel.add(new JLabel(defaultWeekdays[firstDay.plus(i).getValue() % 7 + 1], SwingConstants.CENTER));
		}

		LocalDate first = shownMonth.atDay(1);
		LocalDate day = first.minusDays((first.getDayOfWeek().getValue() - firstDay.getValue() + 7) % 7);
		for (int i = 0; i < 42; i++, day = day.plusDays(1)) {
			if (!YearMonth.from(day).equals(shownMonth)) {
				dayPanel.add(new JLabel());
				continue;
			}
			final LocalDate date = day;
			JButton button = new JButton(String.valueOf(day.getDayOfMonth()));
			button.setMargin(new Insets(1, 1, 1, 1));
			button.setToolTipText(format.format(day));
			if (day.equals(selectedDate) && color != null) {
				button.setBackground(color);
			}
			button.addActionListener(e -> setSelectedDate(date));
			dayPanel.add(button);
		}
		dayPanel.revalidate();
		dayPanel.repaint();
	}
}
