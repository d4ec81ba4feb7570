/*
 * Reads the compareClusters value as the path of a settings file and passes it to
 * ClusterCompareProcessor, which runs the comparison and prints it in the chosen output format.
 */
package com.talribex.commandline.clustercompare;

import com.talribex.commandline.BaseHandler;

import joptsimple.OptionSpec;

public class ClusterCompareHandler extends BaseHandler {
	protected OptionSpec<String> compareClustersOption;

	public ClusterCompareHandler(String[] args) {
		super(args);
		compareClustersOption = parser.accepts("compareClusters").withRequiredArg().ofType(String.class);
	}

	public void process() {
		ClusterCompareProcessor p = new ClusterCompareProcessor(getString(compareClustersOption));
		p.setOutputFormat(getOutputFormat());
		p.compare();
	}
}
