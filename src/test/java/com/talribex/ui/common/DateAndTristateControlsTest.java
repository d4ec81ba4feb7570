package com.talribex.ui.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talribex.common.TristateState;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import raven.datetime.DatePicker;

class DateAndTristateControlsTest {

	@Test
	void datePickerWeekRowFollowsStartOnMondayAndClicksSelect() {
		DatePicker.setDefaultWeekdays(new String[] {"", "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"});
		DatePicker picker = new DatePicker();
		AtomicInteger events = new AtomicInteger();
		picker.addDateSelectionListener(e -> events.incrementAndGet());
		picker.setSelectedDate(LocalDate.of(2026, 12, 1)); // a Tuesday
		Container grid = (Container) picker.getComponent(1);
		assertEquals("Su", text(grid.getComponent(0)));
		assertEquals("1", text(grid.getComponent(7 + 2)));

		picker.setStartWeekOnMonday(true);
		assertEquals("Mo", text(grid.getComponent(0)));
		assertEquals("Su", text(grid.getComponent(6)));
		assertEquals("1", text(grid.getComponent(7 + 1)));

		((JButton) grid.getComponent(7 + 5)).doClick();
		assertEquals(LocalDate.of(2026, 12, 5), picker.getSelectedDate());
		assertEquals(2, events.get());
	}

	@Test
	void tristateClickStepsThroughAllThreeStates() {
		TristateCheckBox box = new TristateCheckBox("");
		assertEquals(TristateState.DESELECTED, box.getState());
		box.doClick();
		assertEquals(TristateState.SELECTED, box.getState());
		box.doClick();
		assertEquals(TristateState.INDETERMINATE, box.getState());
		box.doClick();
		assertEquals(TristateState.DESELECTED, box.getState());
	}

	private static String text(Component c) {
		return c instanceof JLabel ? ((JLabel) c).getText() : ((JButton) c).getText();
	}
}
