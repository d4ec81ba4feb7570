/*
 * Checks ValidatingField with long, string and integer validators: which texts count as valid,
 * that getNativeValue converts only valid text, and which enable calls notify the listener.
 */
package com.talribex.ui.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ValidatingFieldTest {

	@Test
	void validatesTextAndConvertsOnlyValidValues() throws Exception {
		ValidatingField offset = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
		offset.setText("42");
		assertTrue(offset.isValid());
		assertEquals(42L, offset.getNativeValue());
		// Empty, negative, leading-blank and non-numeric texts must all be invalid, and converting
		// any of them must throw.
		for (String bad : new String[] {"", "-1", " 42", "abc"}) {
			offset.setText(bad);
			assertFalse(offset.isValid(), bad);
			assertThrows(Exception.class, offset::getNativeValue);
		}

		ValidatingField name = new ValidatingField(new StringValidator(1, 3, false));
		name.setText("abcd");
		assertFalse(name.isValid());
		// Even with no text set, this field is valid despite the minimum length of 1, and its
		// native value is "".
		ValidatingField optional = new ValidatingField(new StringValidator(1, 3, true));
		assertTrue(optional.isValid());
		assertEquals("", optional.getNativeValue());
	}

	@Test
	void listenerHearsTextChangesAndSetEnabledButNotTheQuietVariant() {
		ValidatingField rows = new ValidatingField(new IntegerValidator(1, 1000000, false));
		AtomicInteger calls = new AtomicInteger();
		rows.setListener(e -> calls.incrementAndGet());

		rows.setText("5");
		int afterText = calls.get();
		// Only "above zero" is checked, because the test does not fix how many events one setText
		// fires.
		assertTrue(afterText > 0);
		rows.setEnabled(false);
		assertEquals(afterText + 1, calls.get());
		rows.setEnabledNoChangeMsg(true);
		assertEquals(afterText + 1, calls.get());
		assertTrue(rows.isEnabled());
	}
}
