/*
 * Runs a cluster comparison described by a settings file and prints the outcome. No server
 * connection is needed, so the base class gets null. When a report file was written, text output
 * prints summary lines and other formats print one record. Otherwise the report text itself is
 * printed.
 */
package com.talribex.commandline.clustercompare;

import com.talribex.clustercompare.ClusterCompareProjectRunner;
import com.talribex.clustercompare.ClusterCompareResults;
import com.talribex.commandline.BaseProcessor;

import java.io.File;

class ClusterCompareProcessor extends BaseProcessor {
	private final String settingsFile;

	ClusterCompareProcessor(String settingsFile) {
		super(null);
		this.settingsFile = settingsFile;
	}

	void compare() {
		try {
			ClusterCompareProjectRunner.Result result = new ClusterCompareProjectRunner().compare(new File(settingsFile));
			printResults(result);
		} catch(Exception e) {
			printError(e.getMessage());
		}
	}

	private void printResults(ClusterCompareProjectRunner.Result result) {
		File reportFile = result.getReportFile();
		// With no report file, the report contents go straight to standard output, whatever the
		// output format.
		if(reportFile==null) {
			System.out.print(result.getReport());
			return;
		}
		if(outputFormat.isText()) {
			printOutputKey("commandline_cluster_compare_completed",result.getSourceName(),result.getDestinationName());
			printOutputKey("commandline_time_taken",result.getTimeTaken());
			printOutputKey("commandline_cluster_compare_report_generated",reportFile.getAbsolutePath());
		} else {
			ClusterCompareResults results = result.getResults();
			// The entry count falls back to 0 when either the results or their entry list is null.
			int entries = results==null || results.getEntries()==null? 0:results.getEntries().size();
			printRecord("sourceCluster",result.getSourceName(),"destinationCluster",result.getDestinationName(),"timeTaken",result.getTimeTaken(),"entries",entries,"reportFile",reportFile.getAbsolutePath());
		}
	}
}
