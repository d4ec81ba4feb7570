/*
 * Turns parsed command-line options into a new server connection. Each field registers one option
 * on the inherited parser, with jopt-simple defaults filling in unset values. process() reads
 * every option, turns any missing optional string option into an empty string, and passes all
 * values in a fixed order to AddServerConnectionProcessor. It then sets the output format and
 * calls addConnection. Validation and saving happen in the processor, not here.
 */
package com.talribex.commandline.addserverconnection;

import com.talribex.commandline.BaseHandler;
import com.talribex.enums.ClusterVersion;

import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

/***************************************************************************************
**
**                ======================================================
**                               OFFSET EXPLORER
**                ======================================================
**
** Handler for addServerConnection command line options
**
************************************************************************************* */
public class AddServerConnectionHandler extends BaseHandler
{
    /**
     * Flag option with no argument; the name option below uses requiredIf on it, so giving this
     * flag without name fails parsing.
     */
    protected OptionSpecBuilder addServerConnectionOption = parser.accepts("addServerConnection");
    /**
     * Only required when addServerConnection is present; process() reads it without a presence
     * check, so it relies on that rule.
     */
    protected OptionSpec<String> nameOption = parser.accepts("name").requiredIf("addServerConnection").withRequiredArg().ofType(String.class);
    /**
     * Defaults to LATEST's string form, which getClusterVersion compares without regard to case
     * against every ClusterVersion's toString.
     */
    protected OptionSpec<String> versionOption = parser.accepts("version").withRequiredArg().ofType(String.class).defaultsTo(ClusterVersion.LATEST.toString());
    protected OptionSpec<String> zookeeperHostOption = parser.accepts("zookeeperHost").withRequiredArg().ofType(String.class).defaultsTo("localhost");
    /**
     * Parsed as a Long; the processor rejects values outside 1..999999, but only when the
     * zookeeper host is non-empty.
     */
    protected OptionSpec<Long> zookeeperPortOption = parser.accepts("zookeeperPort").withRequiredArg().ofType(Long.class).defaultsTo(2181L);
    /**
     * The default "/" passes the processor's rule that chroot must start with a slash; a value
     * such as "kafka" is rejected.
     */
    protected OptionSpec<String> chrootOption = parser.accepts("chroot").withRequiredArg().ofType(String.class).defaultsTo("/");
    /**
     * Matched without regard to case against each BrokerSecurityType's config value; a value that
     * matches none makes the processor report an invalid security type.
     */
    protected OptionSpec<String> securityOption = parser.accepts("security").withRequiredArg().ofType(String.class).defaultsTo("plaintext");
    /**
     * This option and the string options after it have no default, so process() checks each with
     * hasStringOption before reading it.
     */
    protected OptionSpec<String> bootstrapServersOption = parser.accepts("bootstrapServers").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> saslMechanismOption = parser.accepts("saslMechanism").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> saslCallbackHandlerClassOption = parser.accepts("saslCallbackHandlerClass").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> saslEndpointTokenOption = parser.accepts("saslEndpointToken").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> jaasConfigOption = parser.accepts("jaasConfig").withRequiredArg().ofType(String.class);

    protected OptionSpec<String> truststoreLocationOption = parser.accepts("truststoreLocation").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> truststorePasswordOption = parser.accepts("truststorePassword").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> keystoreLocationOption = parser.accepts("keystoreLocation").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> keystorePasswordOption = parser.accepts("keystorePassword").withRequiredArg().ofType(String.class);
    protected OptionSpec<String> keystorePrivateKeyOption = parser.accepts("keystorePrivateKey").withRequiredArg().ofType(String.class);

    /**
     * Takes a required Boolean argument rather than acting as a flag, so turning it off needs an
     * explicit "false" value; the default is true.
     */
    protected OptionSpec<Boolean> validateSslEndpointHostnameOption = parser.accepts("validateSslEndpointHostname").withRequiredArg().ofType(Boolean.class).defaultsTo(true);
    protected OptionSpec<Boolean> testConnectionOption = parser.accepts("testConnection").withRequiredArg().ofType(Boolean.class).defaultsTo(true);

    /** Create handler for addserverconnection option
     * @param args the command line parameters
     */
    public AddServerConnectionHandler (String[] args)
    {
        super(args);
    }


    @Override
    public void process() throws Exception
    {
        // Name, version, host, port, chroot and security are read directly, because each either
        // has a default or is required alongside addServerConnection.
        String serverConnectionName = getString(nameOption);
        String version = getString(versionOption);
        String zookeeperHost = getString(zookeeperHostOption);
        Long zookeeperPort = getLong(zookeeperPortOption);
        String chroot = getString(chrootOption);
        String security = getString(securityOption);

        // When hasStringOption reports the option as absent, the value becomes "", because
        // checkRequirements calls isEmpty on the truststore and keystore values and treats "" as
        // "not given".
        String bootstrapServers = hasStringOption(bootstrapServersOption) ? getString(bootstrapServersOption) : "";
        String saslMechanism = hasStringOption(saslMechanismOption) ? getString(saslMechanismOption) : "";
        String saslCallbackHandlerClass = hasStringOption(saslCallbackHandlerClassOption) ? getString(saslCallbackHandlerClassOption) : "";
        String saslEndpointToken = hasStringOption(saslEndpointTokenOption) ? getString(saslEndpointTokenOption) : "";
        String jaasConfig = hasStringOption(jaasConfigOption) ? getString(jaasConfigOption) : "";

        String truststoreLocation = hasStringOption(truststoreLocationOption) ? getString(truststoreLocationOption) : "";
        String truststorePassword = hasStringOption(truststorePasswordOption) ? getString(truststorePasswordOption) : "";
        String keystoreLocation = hasStringOption(keystoreLocationOption) ? getString(keystoreLocationOption) : "";
        String keystorePassword = hasStringOption(keystorePasswordOption) ? getString(keystorePasswordOption) : "";
        String keystorePrivateKey = hasStringOption(keystorePrivateKeyOption) ? getString(keystorePrivateKeyOption) : "";

        // Both values come from options with a default of true, so they are set even when the user
        // leaves them out.
        boolean validateSslEndpointHostname = getBoolean(validateSslEndpointHostnameOption);
        boolean test = getBoolean(testConnectionOption);

        // Arguments must follow the constructor's parameter order exactly; most of them are
        // Strings, so swapping two of them still compiles but stores values in the wrong fields.
        AddServerConnectionProcessor addServerConnectionProcessor = new AddServerConnectionProcessor(serverConnectionName,
                    version, zookeeperHost, zookeeperPort, chroot, security, bootstrapServers, saslMechanism,
                   saslCallbackHandlerClass, saslEndpointToken, jaasConfig,
                    truststoreLocation,truststorePassword, keystoreLocation, keystorePassword, keystorePrivateKey,
                    validateSslEndpointHostname,test);

        // Set before addConnection so that its success and error messages use the format chosen on
        // the command line.
        addServerConnectionProcessor.setOutputFormat(getOutputFormat());
        // addConnection catches its own exceptions and prints them, so validation or connection
        // failures are reported there and do not propagate out of process().
        addServerConnectionProcessor.addConnection();
    }

}
