/*
 * Matches a search term against message content, returning the range and text of each hit. In
 * string mode bytes are decoded as text; otherwise they are rendered by HexString.bufferToHex and
 * lowercased. For case-insensitive searches that are not regex, the term and the content are both
 * lowercased up front, so plain String comparisons do the matching. With a JSONPath, values are
 * read from the content and matched one by one, and each matched text is then located throughout
 * the whole content, so the ranges index into the original text.
 */
package com.talribex.findmessages;

import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.talribex.common.HexString;
import com.talribex.common.StringUtils;
import com.talribex.enums.FindMatchType;
import com.talribex.enums.FindSearchType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches findable text against string/binary values using optional JSONPath, regex, contains, starts-with, ends-with or equals search.
 */
public class KeyValueMatcher {
	private String term;
	private boolean string;
	private boolean caseSensitive;
	private FindMatchType matchType;
	private FindSearchType searchType;
	private String decoderKey;
	private Pattern pattern;
	private String jsonPath;
	private JsonPath compiledJsonPath;

	public KeyValueMatcher(String term, boolean caseSensitive, boolean string, FindMatchType matchType) {
		// Shorter constructors default to no JSONPath, a search type taken from the string flag,
		// and no decoder key.
		this(term, caseSensitive, string, matchType, null);
	}

	public KeyValueMatcher(String term, boolean caseSensitive, boolean string, FindMatchType matchType, String jsonPath) {
		this(term, caseSensitive, string, matchType, jsonPath, string ? FindSearchType.STRING : FindSearchType.BINARY);
	}

	public KeyValueMatcher(String term, boolean caseSensitive, boolean string, FindMatchType matchType, String jsonPath, FindSearchType searchType) {
		this(term, caseSensitive, string, matchType, jsonPath, searchType, null);
	}

	public KeyValueMatcher(String term, boolean caseSensitive, boolean string, FindMatchType matchType, String jsonPath, FindSearchType searchType, String decoderKey) {
		this.string = string;
		this.matchType = matchType;
		this.caseSensitive = caseSensitive;
		this.searchType = searchType;
		// A blank decoder key is stored as null.
		this.decoderKey = StringUtils.allWhitespace(decoderKey) ? null : decoderKey;
		this.jsonPath = normalizeJsonPath(jsonPath);
		// The path is compiled only in string mode and only when non-blank; an invalid path throws
		// InvalidPathException here, and callers can test it first with validJsonPath.
		if (string && this.jsonPath.length() > 0) {
			compiledJsonPath = JsonPath.compile(this.jsonPath);
		}
		
		if (FindMatchType.REGEX.equals(matchType) && string) {
			this.term = term;
			// The regex term is kept as typed; case-insensitivity comes from the pattern flags,
			// which with UNICODE_CASE also cover non-ASCII letters.
			pattern = Pattern.compile(term, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		}
		else if (caseSensitive && string) {
			this.term = term;
		}
		else {
			// The term is lowercased whenever the content will be lowercased too: in binary mode
			// and for case-insensitive string searches. Example: "ERROR" without case sensitivity
			// becomes "error" and matches "Error" in the content.
			this.term = term.toLowerCase();
		}
	}

	private String convert(byte[] bytes) {
		if (null == bytes || bytes.length < 1) return "";
		
		String ret;
		if (string) {
			if (!caseSensitive && !FindMatchType.REGEX.equals(matchType)) {
				// new String(bytes) decodes with the platform default charset.
				ret = new String(bytes).toLowerCase();
			}
			else {
				ret = new String(bytes);
			}
		}
		else {
			// Lowercased so that it compares consistently with the term, which the constructor
			// lowercases in binary mode.
			ret = HexString.bufferToHex(bytes).toLowerCase();
		}
		
		return ret;
	}

	/**
	 * Checks whether the value matches.
	 * 
	 * @param bytes The bytes to check
	 * @return True if the value matches
	 */
	public boolean matches(byte[] bytes) {
		return !findMatches(bytes).isEmpty();
	}

	/**
	 * Finds all matching hit ranges in the value.
	 * 
	 * @param bytes The bytes to search
	 * @return The match ranges
	 */
	public List<MatchRange> findMatches(byte[] bytes) {
		// Both branches convert the bytes the same way; with a JSONPath the converted text is then
		// parsed as JSON.
		if (compiledJsonPath != null) {
			String val = convert(bytes);
			return findJsonPathMatches(val);
		}
		else {
			String val = convert(bytes);
			return findConvertedMatches(val);
		}
	}

	/**
	 * Checks whether the value matches.
	 * 
	 * @param value The value to check
	 * @return True if the value matches
	 */
	public boolean matches(String value) {
		return !findMatches(value).isEmpty();
	}

	/**
	 * Finds all matching hit ranges in the value.
	 * 
	 * @param value The value to search
	 * @return The match ranges
	 */
	public List<MatchRange> findMatches(String value) {
		// String input is never hex-rendered; outside case-insensitive string mode it is passed
		// through unchanged.
		String val = convert(value);
		if (compiledJsonPath != null) {
			return findJsonPathMatches(val);
		}
		else {
			return findConvertedMatches(val);
		}
	}

	private List<MatchRange> findJsonPathMatches(String val) {
		List<MatchRange> ret = new ArrayList<MatchRange>();
		for (String jsonPathValue : getJsonPathValues(val)) {
			List<MatchRange> jsonPathMatches = findConvertedMatches(jsonPathValue);
			for (MatchRange match : jsonPathMatches) {
				// Example: content {"a":"foo","b":"food"}, path $.a, CONTAINS "fo": the value
				// "foo" yields the hit "fo", and both places "fo" occurs in the full text are
				// returned, including the one inside "food".
				ret.addAll(findTextRanges(val, match.getText()));
			}
		}
		return ret;
	}

	private List<MatchRange> findConvertedMatches(String val) {
		List<MatchRange> ret = new ArrayList<MatchRange>();
		// The null check keeps the code from using a pattern that was never compiled.
		if (FindMatchType.REGEX.equals(matchType) && null != pattern) {
			Matcher matcher = pattern.matcher(val);
			while (matcher.find()) {
				ret.add(new MatchRange(matcher.start(), matcher.end(), val.substring(matcher.start(), matcher.end())));
			}
			return ret;
		}
		else if (FindMatchType.CONTAINS.equals(matchType)) {
			return findTextRanges(val, term);
		}
		else if (FindMatchType.STARTS_WITH.equals(matchType)) {
			if (val.startsWith(term)) {
				// Example: term "ab", value "abc" gives the range [0,2) with text "ab".
				ret.add(new MatchRange(0, term.length(), val.substring(0, term.length())));
			}
			return ret;
		}
		else if (FindMatchType.ENDS_WITH.equals(matchType)) {
			if (val.endsWith(term)) {
				ret.add(new MatchRange(val.length() - term.length(), val.length(), val.substring(val.length() - term.length())));
			}
			return ret;
		}
		else {
			// EQUALS and any other match type require the whole value to equal the term.
			if (val.equals(term)) {
				ret.add(new MatchRange(0, val.length(), val));
			}
			return ret;
		}
	}

	private List<MatchRange> findTextRanges(String val, String search) {
		List<MatchRange> ret = new ArrayList<MatchRange>();
		int index = 0;
		if (search == null || search.length() < 1) return ret;
		
		// Hits do not overlap, because the search resumes at the end of each hit. Example: "aaaa"
		// searched for "aa" gives [0,2) and [2,4). The loop ends when indexOf returns -1.
		while (index >= 0 && index < val.length()) {
			index = val.indexOf(search, index);
			if (index >= 0) {
				ret.add(new MatchRange(index, index + search.length(), val.substring(index, index + search.length())));
				index += Math.max(1, search.length());
			}
		}
		return ret;
	}

	private String convert(String value) {
		if (null == value || value.length() < 1) {
			return "";
		}
		else {
			// Same lowercasing rule as for byte input, so the term and the content stay in the
			// same case.
			if (!caseSensitive && string && !FindMatchType.REGEX.equals(matchType)) {
				return value.toLowerCase();
			}
			else {
				return value;
			}
		}
	}

	private List<String> getJsonPathValues(String json) {
		List<String> ret = new ArrayList<String>();
		try {
			// If the path is not found or the text does not parse as JSON, the result is no
			// values, so no match is reported and no error is raised.
			Object jsonValue = compiledJsonPath.read(json);
			addJsonPathValue(ret, jsonValue);
		}
		catch (PathNotFoundException ex) {
		}
		catch (Exception ex) {
		}
		return ret;
	}

	private void addJsonPathValue(List<String> values, Object jsonValue) {
		if (jsonValue == null) {
			return;
		}
		
		// Arrays are flattened recursively; any other value, including a JSON object, contributes
		// its toString text.
		if (jsonValue instanceof Iterable<?>) {
			for (Object item : (Iterable<?>) jsonValue) {
				addJsonPathValue(values, item);
			}
		}
		else {
			String temp = jsonValue.toString();
			// Lowercased under the same rule as the content, so the match against the term stays
			// consistent.
			if (!caseSensitive && string && !FindMatchType.REGEX.equals(matchType)) {
				temp = temp.toLowerCase();
			}
			values.add(temp);
		}
	}

	private static String normalizeJsonPath(String jsonPath) {
		return jsonPath == null ? "" : jsonPath.trim();
	}

	/**
	 * A blank path counts as valid because it means no JSONPath is applied.
	 */
	public static boolean validJsonPath(String jsonPath) {
		try {
			String temp = normalizeJsonPath(jsonPath);
			if (temp.length() < 1) return true;
			JsonPath.compile(temp);
			return true;
		}
		catch (InvalidPathException ex) {
			return false;
		}
	}

	public String getTerm() {
		return term;
	}

	public boolean isString() {
		return string;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public FindMatchType getMatchType() {
		return matchType;
	}

	public String getJsonPath() {
		return jsonPath;
	}

	public FindSearchType getSearchType() {
		return searchType;
	}

	public String getDecoderKey() {
		return decoderKey;
	}
}
