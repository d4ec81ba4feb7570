/*
 * Counts searched messages and accepted matches against a fixed cap; every method is synchronized
 * so concurrent callers see consistent counts, and acceptMatch refuses matches once the cap is
 * reached.
 */
package com.talribex.findmessages;

/**
 * Limits a message search
 */
public class FindMessagesLimit
{
	private final long maxMatches;
	
	private long matches;
	private long searched;
	
	public FindMessagesLimit(long maxMatches)
	{
		this.maxMatches = maxMatches;
	}
	
	public synchronized boolean acceptMatch()
	{
		if (reached())
			return false;
		matches++;
		return true;
	}
	
	public synchronized void searchedMessage()
	{
		searched++;
	}
	
	public synchronized boolean reached() 
	{
		// A cap of 0 or less is reached at once.
		return matches >= maxMatches;
	}
	
	public synchronized long getMatches()
	{
		return matches;
	}
	
	public synchronized long getSearched()
	{
		return searched;
	}
}
