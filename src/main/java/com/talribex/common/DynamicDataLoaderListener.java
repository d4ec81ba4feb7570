package com.talribex.common;

import java.util.List;

/**
 * Receives the rows of a DynamicDataLoader. Both methods are called on the loading thread, and the
 * list belongs to the loader, which may reuse it once the call returns: a listener that keeps the
 * rows for later must copy them.
 */
public interface DynamicDataLoaderListener {

	/**
	 * A batch of rows while loading goes on.
	 */
	public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats);

	/**
	 * The last rows and the final statistics; a failed load carries its error in the statistics.
	 */
	public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats);
}
