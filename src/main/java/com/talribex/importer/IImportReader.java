/*
 * Contract for a cancellable import job that is started, polled for completion and checked for
 * failure.
 */
package com.talribex.importer;

public interface IImportReader
{
	public Exception getException();
	public void cancel();
	public void startRunning();
	public boolean done();
}
