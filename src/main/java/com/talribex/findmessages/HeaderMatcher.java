/*
 * Finds value matches inside Kafka record headers. A comma-separated name list given at
 * construction limits which headers are searched, and an empty list means all of them. Each
 * searched header value goes to a KeyValueMatcher, and every match range becomes a header
 * highlight keyed by the header name.
 */
package com.talribex.findmessages;

import com.talribex.ui.common.MessageHighlight;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.kafka.common.header.Header;

/**
 * Matches a message header list against configured header names and value matcher.
 */
public class HeaderMatcher {
	private final Set<String> headerNames;
	private final KeyValueMatcher valueMatcher;

	public HeaderMatcher(String headerNames, KeyValueMatcher valueMatcher) {
		this.headerNames = parseHeaderNames(headerNames);
		this.valueMatcher = valueMatcher;
	}

	public boolean matches(List<Header> headers) {
		return !findMatches(headers).isEmpty();
	}

	public List<MessageHighlight> findMatches(List<Header> headers) {
		List<MessageHighlight> ret = new ArrayList<MessageHighlight>();
		if (null != headers && !headers.isEmpty()) {
			for (Header header : headers) {
				// A header is skipped only when a name filter exists and its key is not in it; the
				// key comparison is exact and case-sensitive.
				if (!headerNames.isEmpty() && !headerNames.contains(header.key())) {
					continue;
				}
				
				for (MatchRange range : valueMatcher.findMatches(header.value())) {
					// The last argument is true when the value matcher is not in string mode.
					ret.add(new MessageHighlight(MessageHighlight.TARGET_HEADER, header.key(), range.getStart(), range.getEnd(), range.getText(), !valueMatcher.isString()));
				}
			}
		}
		return ret;
	}

	private static Set<String> parseHeaderNames(String headerNames) {
		Set<String> ret = new HashSet<String>();
		if (null == headerNames) {
			return ret;
		}
		
		// Example: " a, b,," yields {a, b}; blank pieces are dropped and repeated names collapse.
		for (String headerName : headerNames.split(",")) {
			String temp = headerName.trim();
			if (temp.length() > 0) {
				ret.add(temp);
			}
		}
		return ret;
	}

	public List<String> getHeaderNames() {
		// Returns a copy in HashSet iteration order, which need not match the input order.
		return new ArrayList<String>(headerNames);
	}

	public KeyValueMatcher getValueMatcher() {
		return valueMatcher;
	}
}
