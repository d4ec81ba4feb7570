/*
 * Starts the application either as a single command line run or as the Swing desktop window,
 * chosen by the talriBexCommandLine system property. main redirects logging to a file in command
 * line mode, logs environment and license details, then loads user settings and applies their root
 * log level. Command line mode then runs CommandHandler and exits with status 0 or 1. Otherwise
 * main sets up the look and feel or the macOS desktop handlers and the font size, then opens
 * MainFrame. Any Throwable escaping startup is logged, not rethrown.
 */
package com.talribex.ui;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.talribex.commandline.CommandHandler;
import com.talribex.commandline.CommandLineException;
import com.talribex.common.Constants;
import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.LicenseInfo;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.DesktopHandler;

import java.awt.Desktop;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;



/**
 * Entry point for both the Swing UI and the command line mode; the system property
 * talriBexCommandLine set to "true" (any case) selects command line mode.
 */
public class MainApp {

    private static final String COMMAND_LINE_LOG_FILE = "commandline.log";
    /**
     * Name used both to register the file appender and to detect it, so a second call to
     * configureCommandLineLogging returns without adding another.
     */
    private static final String COMMAND_LINE_LOG_APPENDER = "CommandLineFile";
    private static final String COMMAND_LINE_WORKING_DIR = "talriBexCommandLineWorkingDir";

    // Logging

    private static Logger LOG = LoggerFactory.getLogger(MainApp.class);

    /**
     * Shows the main window; main calls this last, after the look and feel, fonts and option pane
     * text are set.
     */
    public MainApp() {

        final MainFrame mainFrame = new MainFrame();
        mainFrame.setVisible(true);

    }

    public static void main(String[] args) {

        try {
            // Runs before the first log line so that in command line mode the startup lines below
            // go to the file appender instead of the console.
            if (commandLineMode()) {
                configureCommandLineLogging();
            }

            // Get some system parameters
            String authLoginConfig = System.getProperties().getProperty("java.security.auth.login.config");

            // Print some info for troubleshooting purposes at the beginning of the log file
            LOG.info("Starting application : " + Constants.APP_NAME);
            LOG.info("Version : " + Constants.VERSION_STRING);
            LOG.info("Built : Oct 11, 2026");
            LOG.info("user.home : " + System.getProperties().getProperty("user.home"));
            LOG.info("user.dir : " + System.getProperties().getProperty("user.dir"));
            LOG.info("os.name : " + System.getProperties().getProperty("os.name"));
            LOG.info("java.runtime.version : " + System.getProperties().getProperty("java.runtime.version"));
            // Integer division yields whole megabytes, e.g. 4294967296 bytes gives 4096 MB.
            LOG.info("max memory=" + Runtime.getRuntime().maxMemory()/1024/1024  + " MB");
            LOG.info("available processors=" + Runtime.getRuntime().availableProcessors());
            LOG.info("java.security.auth.login.config=" + authLoginConfig);
            LOG.info("License info: " + getLicenseInfoLogMessage());
            // Print JAAS info
            if (!StringUtils.allWhitespace(authLoginConfig)) {

                // Checked only for a non-blank property value, so a wrong JAAS path shows up in
                // the log.
                boolean exists = FileUtils.fileExists(authLoginConfig);
                LOG.info("java.security.auth.login.config exists = " + exists);

            }

            // Get environment
            Environment env = Environment.getEnv();

            // Copy user setting files
            env.copySettings();

            // Load settings
            env.loadSettings();
            String logLevel = env.getUserSettings().getStringSetting("log_level");
            // An unknown level name falls back to INFO; everything logged above was written under
            // the level in effect before settings were loaded.
            Configurator.setRootLevel(Level.toLevel(logLevel.toUpperCase(), Level.INFO));

            if (cmdLine()) {
                // Assume command line mode. We will quit when done.
                LOG.info("Command line args: " + getCommandLineArgsLogMessage(args));

                try {

                    // The handler gets the normalized copy, while the log line above shows the
                    // original arguments with secrets masked.
                    CommandHandler handler = new CommandHandler(normalizeCommandLineArgs(args));
                    handler.handle();
                    // Ending the process here means the UI setup below never runs in command line
                    // mode.
                    System.exit(0);

                } catch (Exception e) {

                    // A CommandLineException exits with status 1 without printing here; any other
                    // exception first prints its message to standard error.
                    if (!(e instanceof CommandLineException)) {
                        System.err.println(e.getMessage());
                    }

                    System.exit(1);

                }

            }

            // On macOS no look and feel is set, and the system application menu's About,
            // Preferences and Quit go to DesktopHandler, which is why MainMenuBar leaves those
            // items out there.
            if (false==env.isMAC()) {
                PlasticXPLookAndFeel.setHighContrastFocusColorsEnabled(true);
                UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
            } else {

                // Register Mac event listeners
                Desktop desktop = Desktop.getDesktop();
                DesktopHandler desktopHandler = new DesktopHandler();
                desktop.setAboutHandler(desktopHandler);
                desktop.setPreferencesHandler(desktopHandler);
                desktop.setQuitHandler(desktopHandler);

            }

            if (!env.isMAC()) { // font settings are not applied on OS X

                if (false==env.getUserSettings().getBooleanSetting("font_use_default").booleanValue()) {

                    Integer size = env.getUserSettings().getIntSetting("font_size");
                    if (null!=size) {

                        // Runs after the look and feel is installed, so it resizes that look and
                        // feel's fonts; each font keeps its name and style. A null font_size
                        // leaves every font unchanged.
                        for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {

                            Object key = keys.nextElement();
                            Object value = UIManager.get(key);

                            if (value instanceof FontUIResource) {

                                FontUIResource v = (FontUIResource) value;
                                UIManager.put (key, new FontUIResource(v.getName(), v.getStyle(), size));

                            }

                        }

                    }

                }

            }

            MessageDialog.configureOptionPaneButtonText();

            new MainApp();

        } catch (Throwable t) {

            LOG.error("Error starting main application", t);

        }

     }

    /**
     * Always gives the license status name; name, company, version, support expiration and number
     * follow only for a valid license, so an invalid one logs just its status.
     */
    private static String getLicenseInfoLogMessage() {

        LicenseInfo info = Environment.getEnv().getLicense();
        StringBuilder ret = new StringBuilder();

        ret.append("status=").append(info.getLicenseInfoType().name());

        if (info.isValid()) {

            ret.append(", name=").append(info.getName());
            ret.append(", company=").append(info.getCompany());
            ret.append(", version=").append(info.getVersion());
            ret.append(", supportExpiration=").append(formatLicenseDate(info.getSupportExpiration()));
            ret.append(", number=").append(info.getNumber());

        }

        return ret.toString();

    }

    private static String formatLicenseDate(Date date) {

        if (date==null) {
            return "";
        }

        return new SimpleDateFormat("yyyy-MM-dd").format(date);

    }

    /**
     * Logs the raw value, null when unset, and is true only for "true" in any case, e.g. TRUE but
     * not yes.
     */
    public static boolean cmdLine() {
        // Just use the property talriBexCommandLine
        String cmdLine = System.getProperty("talriBexCommandLine");
        LOG.info("talriBexCommandLine=" + cmdLine);
        return "true".equalsIgnoreCase(cmdLine);
    }

    /**
     * Same test as cmdLine without logging, for use before logging is redirected.
     */
    private static boolean commandLineMode() {
        return "true".equalsIgnoreCase(System.getProperty("talriBexCommandLine"));
    }

    /**
     * Returns a copy, leaving the caller's array unchanged, with the single- and double-dash forms
     * of the dotted offset reset option rewritten to -autoOffsetReset; null stays null.
     */
    private static String[] normalizeCommandLineArgs(String[] args) {

        if (args==null) {
            return null;
        }

        String[] ret = args.clone();
        for (int i = 0; i < ret.length; i++) {

            if ("-auto.offset.reset".equals(ret[i]) || "--auto.offset.reset".equals(ret[i])) {
                ret[i] = "-autoOffsetReset";
            }

        }

        return ret;

    }

    /**
     * Masks values of sensitive options in both styles: -keystorePassword abc -topic=t --secret=s
     * is logged as -keystorePassword ******** -topic=t --secret=********. Null or empty input
     * gives an empty string.
     */
    private static String getCommandLineArgsLogMessage(String[] args) {

        if (args==null || args.length==0) {

            return "";

        }

        StringBuilder ret = new StringBuilder();
        boolean maskNext = false;

        for (int i = 0; i < args.length; i++) {

            if (i>0) {
                ret.append(" ");
            }

            if (maskNext) {
                ret.append("********");
                maskNext = false;
            } else {

                String arg = args[i];
                int equalsIndex = arg.indexOf('=');

                // An argument starting with '=' is not split and is tested as a whole option name.
                if (equalsIndex > 0 && isSensitiveCommandLineOption(arg.substring(0, equalsIndex))) {

                    ret.append(arg, 0, equalsIndex + 1).append("********");

                } else {

                    ret.append(arg);
                    // A bare sensitive option hides the next argument; when it is the last
                    // argument there is nothing to hide.
                    maskNext = isSensitiveCommandLineOption(arg);

                }

            }

        }

        return ret.toString();

    }

    private static boolean isSensitiveCommandLineOption(String arg) {

        if (arg==null) {
            return false;
        }

        String name = arg;
        // Strips any number of leading dashes, so -key, --key and key all match, ignoring case.
        while (name.startsWith("-")) {
            name = name.substring(1);
        }

        return "jaasConfig".equalsIgnoreCase(name)
                || "truststorePassword".equalsIgnoreCase(name)
                || "keystorePassword".equalsIgnoreCase(name)
                || "keystorePrivateKey".equalsIgnoreCase(name)
                || "secret".equalsIgnoreCase(name)
                || "key".equalsIgnoreCase(name);

    }

    /**
     * Adds an appending file appender to the current Log4j configuration and makes it the root
     * logger's output in place of the appender named Console.
     */
    private static void configureCommandLineLogging() {

        LoggerContext context = (LoggerContext)LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        if (config.getAppender(COMMAND_LINE_LOG_APPENDER)!=null) {
            return;
        }

        PatternLayout layout = PatternLayout.newBuilder()
                .withConfiguration(config)
                .withPattern("%d{HH:mm:ss.SSS} [%t] %-5level %logger{36} - %msg%n")
                .build();

        FileAppender appender = FileAppender.newBuilder()
                .setName(COMMAND_LINE_LOG_APPENDER)
                .withFileName(getCommandLineLogFile())
                .withAppend(true)
                .setConfiguration(config)
                .setLayout(layout)
                .build();
        appender.start();
        config.addAppender(appender);

        LoggerConfig rootLogger = config.getRootLogger();
        rootLogger.removeAppender("Console");
        rootLogger.addAppender(appender, null, null);
        // Without this the existing loggers keep the old configuration and still write to the
        // console.
        context.updateLoggers();

    }

    /**
     * Uses talriBexCommandLineWorkingDir when it is set and not blank, otherwise the process
     * working directory.
     */
    private static String getCommandLineLogFile() {

        // e.g. a property value of /tmp/run gives /tmp/run/commandline.log.
        String workingDir = System.getProperty(COMMAND_LINE_WORKING_DIR);
        if (StringUtils.allWhitespace(workingDir)) {
            workingDir = System.getProperty("user.dir");
        }

        return Paths.get(workingDir, COMMAND_LINE_LOG_FILE).toString();

    }


}
