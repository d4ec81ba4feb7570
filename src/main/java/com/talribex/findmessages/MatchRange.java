package com.talribex.findmessages;

/**
 * One hit in a searched text: start (inclusive) and end (exclusive) character positions and the
 * matched text.
 */
public class MatchRange {
	/**
	 * End is exclusive, so the length is end - start. For example, start 4 and end 9 cover 5
	 * characters.
	 */
	private final int start;
	private final int end;
	private final String text;

	public MatchRange(int start, int end, String text) {
		this.start = start;
		this.end = end;
		this.text = text;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getText() {
		return text;
	}
}
