/*
 * Loads a saved comparison project from a file, resolves its source and destination connections,
 * checks them, connects both, runs the comparator and builds a report. compare is the only entry
 * point, and it calls the private helpers in a fixed order: lookup, validation, connecting,
 * comparison, then report options and output path. When the project names an output file, the
 * report goes through generateAndWrite with the resolved path; otherwise the report is only
 * generated as text. The Result carries both names, the comparison results, the report text, the
 * resolved file or null, and the elapsed milliseconds.
 */
package com.talribex.clustercompare;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;

import java.io.File;

/**
 * Runs saved cluster configuration comparison projects.
 */
public class ClusterCompareProjectRunner
{
    /**
     * A null argument or a path that is not a regular file, such as a directory, fails before
     * anything is loaded. Timing starts after that check, so the elapsed time covers loading,
     * connecting, comparing and report generation.
     */
    public Result compare(File file) throws Exception
    {
        if (file == null || !file.isFile())
            throw I18NHelper.createException("clusterconfig_invalid_settings_file");
        long start = System.currentTimeMillis();
        ClusterCompareProjectSettings settings = ClusterCompareSettingsFile.load(file);
        ServerConnection source = findConnection(settings.sourceConnectionId, settings.sourceConnectionName);
        ServerConnection destination = findConnection(settings.destinationConnectionId, settings.destinationConnectionName);
        // Validation runs before connect, so a project with no objects fails without opening any
        // connection.
        validate(source, destination, settings);
        connect(source);
        connect(destination);
        ClusterCompareResults results = new ClusterCompareComparator().compare(source, destination, settings);
        // A fresh copy is used, so setting outputFile below does not change the loaded settings
        // object.
        ClusterCompareReportOptions reportOptions = reportOptions(settings.reportOptions);
        ClusterCompareReportGenerator generator = new ClusterCompareReportGenerator(results, source.getName(), destination.getName());
        File reportFile = outputFile(reportOptions);
        String report;
        if (reportFile == null)
            report = generator.generate(reportOptions);
        else
        {
            // The path given to the generator is the same absolute, extension-completed path that
            // the Result reports.
            reportOptions.outputFile = reportFile.getAbsolutePath();
            report = generator.generateAndWrite(reportOptions);
        }
        return new Result(source.getName(), destination.getName(), results, report, reportFile, System.currentTimeMillis() - start);
    }

    /**
     * Looks up by id first. The name is tried only if that fails and the name holds non-whitespace
     * text. The error names the connection by its name, or by the id when the name is blank: id 7
     * with a blank name reports "7", and a null id with a blank name reports "null".
     */
    private ServerConnection findConnection(Long id, String name) throws Exception
    {
        ServerConnection ret = Environment.getEnv().getServerConnectionSettings().findConnection(id);
        if (ret == null && !StringUtils.allWhitespace(name))
            ret = Environment.getEnv().getServerConnectionSettings().findConnection(name);
        if (ret == null)
            throw I18NHelper.createException("umessages", "generatedatadialog_missing_server_connection", StringUtils.allWhitespace(name) ? String.valueOf(id) : name);
        return ret;
    }

    private void validate(ServerConnection source, ServerConnection destination, ClusterCompareProjectSettings settings) throws Exception
    {
        if (source == null || destination == null)
            throw I18NHelper.createException("clusterconfig_no_cluster_selected");
        // This is an identity check, so it catches both lookups resolving to the same connection
        // object; two distinct objects with equal settings pass.
        if (source == destination)
            throw I18NHelper.createException("clusterconfig_same_cluster_selected");
        if (!hasIncludedObjects(settings))
            throw I18NHelper.createException("clusterconfig_no_objects");
    }

    /**
     * Returns true if any object setting either compares all or has a non-blank dynamic filter, or
     * if any explicit selection is marked included. Null lists and null entries are skipped, and
     * two empty lists give false.
     */
    private boolean hasIncludedObjects(ClusterCompareProjectSettings settings)
    {
        if (settings.objectSettings != null)
            for (ClusterCompareObjectSettings objectSettings : settings.objectSettings)
                if (objectSettings != null && (objectSettings.compareAll || !StringUtils.allWhitespace(objectSettings.dynamicFilterExpression)))
                    return true;
        if (settings.objects != null)
            for (ClusterCompareObjectSelection selection : settings.objects)
                if (selection != null && selection.included)
                    return true;
        return false;
    }

    private void connect(ServerConnection connection) throws Exception
    {
        // An already open connection is reused as it is.
        if (!connection.isConnected())
            connection.connect();
    }

    private ClusterCompareReportOptions reportOptions(ClusterCompareReportOptions options)
    {
        ClusterCompareReportOptions ret = new ClusterCompareReportOptions();
        if (options == null)
            return ret;
        ret.outputFile = options.outputFile;
        ret.omitMatchingItems = options.omitMatchingItems;
        ret.showSummary = options.showSummary;
        // A missing type falls back to TEXT, which lets outputFile call getExtension without a
        // null check.
        ret.reportType = options.reportType == null ? ClusterCompareReportType.TEXT : options.reportType;
        return ret;
    }

    /**
     * Returns null for a blank path. A trimmed name whose last dot is after its first character is
     * kept: "a.b" stays "a.b". Otherwise the type's extension is appended to the absolute path, so
     * "report" becomes "<absolute>/report.<ext>", and ".cfg" also gets one because its dot is at
     * index 0.
     */
    private File outputFile(ClusterCompareReportOptions options)
    {
        if (options == null || StringUtils.allWhitespace(options.outputFile))
            return null;
        File ret = new File(StringUtils.trim(options.outputFile));
        String fileName = ret.getName();
        if (fileName.lastIndexOf('.') > 0)
            return ret;
        return new File(ret.getAbsolutePath() + "." + options.reportType.getExtension());
    }

    /**
     * Immutable outcome of one compare call; only compare can create it because the constructor is
     * private.
     */
    public static class Result
    {
        private final String sourceName;
        private final String destinationName;
        private final ClusterCompareResults results;
        private final String report;
        private final File reportFile;
        private final long timeTaken;

        private Result(final String sourceName, final String destinationName, final ClusterCompareResults results, final String report, final File reportFile, final long timeTaken)
        {
            this.sourceName = sourceName;
            this.destinationName = destinationName;
            this.results = results;
            this.report = report;
            this.reportFile = reportFile;
            this.timeTaken = timeTaken;
        }

        public String getSourceName()
        {
            return this.sourceName;
        }

        public String getDestinationName()
        {
            return this.destinationName;
        }

        public ClusterCompareResults getResults()
        {
            return this.results;
        }

        public String getReport()
        {
            return this.report;
        }

        public File getReportFile()
        {
            return this.reportFile;
        }

        public long getTimeTaken()
        {
            return this.timeTaken;
        }
    }
}
