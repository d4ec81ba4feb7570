/*
 * Checks KeyValueMatcher for each FindMatchType and for a JSON-path form, through the ranges
 * findMatches reports and through matches on raw bytes.
 */
package com.talribex.findmessages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talribex.enums.FindMatchType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class KeyValueMatcherTest {

	/**
	 * Renders each MatchRange as start-end:text with an exclusive end, so STARTS_WITH "key" on
	 * "key-1" gives 0-3:key.
	 */
	private static List<String> ranges(KeyValueMatcher matcher, String value) {
		List<String> ret = new ArrayList<>();
		for (MatchRange range : matcher.findMatches(value)) {
			ret.add(range.getStart() + "-" + range.getEnd() + ":" + range.getText());
		}
		return ret;
	}

	@Test
	void matchTypesGiveHitRanges() {
		// Contains: non-overlapping, case-insensitive hits report the lowercased text.
		assertEquals(List.of("0-2:aa", "2-4:aa"), ranges(new KeyValueMatcher("AA", false, true, FindMatchType.CONTAINS), "aAaa"));
		assertEquals(List.of("0-3:key"), ranges(new KeyValueMatcher("key", true, true, FindMatchType.STARTS_WITH), "key-1"));
		assertEquals(List.of("4-5:1"), ranges(new KeyValueMatcher("1", true, true, FindMatchType.ENDS_WITH), "key-1"));
		// EXACT with the case flag true finds nothing when only the case differs.
		assertTrue(ranges(new KeyValueMatcher("Key", true, true, FindMatchType.EXACT), "key").isEmpty());
		// REGEX reports every match: "12" at 1-3 and "7" at 5-6.
		assertEquals(List.of("1-3:12", "5-6:7"), ranges(new KeyValueMatcher("\\d+", true, true, FindMatchType.REGEX), "a12bc7"));
		// Binary search runs on lowercase hex: 0xAB 0xCD is "abcd".
		assertTrue(new KeyValueMatcher("CD", false, false, FindMatchType.CONTAINS).matches(new byte[] {(byte) 0xab, (byte) 0xcd}));
	}

	@Test
	void jsonPathHitsMapBackToEveryOccurrenceInTheDocument() {
		KeyValueMatcher matcher = new KeyValueMatcher("bob", true, true, FindMatchType.EXACT, "$.name");
		// $.name selects "bob", and the hit is reported at each place "bob" occurs in the text:
		// 9-12 inside name and 22-25 inside boss.
		assertEquals(List.of("9-12:bob", "22-25:bob"), ranges(matcher, "{\"name\":\"bob\",\"boss\":\"bob\"}"));
		// Without a name field there is no hit, even though "bob" appears; text that is not JSON
		// also gives none rather than an error.
		assertTrue(ranges(matcher, "{\"boss\":\"bob\"}").isEmpty());
		assertTrue(ranges(matcher, "not json").isEmpty());
	}
}
