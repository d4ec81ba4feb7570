/*
 * Parses a quota command line and forwards it to QuotaCommandProcessor. Four command flags are
 * registered in a fixed order, together with the entity options user, clientId and ip and five
 * numeric limit options. process picks the first command flag present and passes every other
 * option's value, or null when absent, to the processor. None of these options is marked required
 * here, because the processor checks what each command needs.
 */
package com.talribex.commandline.quota;

import com.talribex.commandline.BaseHandler;
import com.talribex.common.I18NHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import joptsimple.OptionSet;
import joptsimple.OptionSpec;

public class QuotaCommandHandler extends BaseHandler {
    /**
     * Insertion order matters because findCommand walks this map: when several command flags are
     * given, listQuotas wins over addQuota, which wins over deleteQuota, then updateQuota.
     */
    private final Map<String, OptionSpec<String>> commands = new LinkedHashMap<>();
    private final OptionSpec<String> serverConnectionOption;
    private final OptionSpec<String> userOption;
    private final OptionSpec<String> clientIdOption;
    private final OptionSpec<String> ipOption;
    private final OptionSpec<Double> produceRateOption;
    private final OptionSpec<Double> consumeRateOption;
    private final OptionSpec<Double> requestPercentageOption;
    private final OptionSpec<Double> controllerMutationRateOption;
    private final OptionSpec<Double> connectionCreationRateOption;



    public QuotaCommandHandler(String[] args) {
        super(args);
        addCommand("listQuotas");
        addCommand("addQuota");
        addCommand("deleteQuota");
        addCommand("updateQuota");

        serverConnectionOption = parser.accepts("serverConnection").withRequiredArg().ofType(String.class);
        userOption = parser.accepts("user").withRequiredArg().ofType(String.class);
        clientIdOption = parser.accepts("clientId").withRequiredArg().ofType(String.class);
        ipOption = parser.accepts("ip").withRequiredArg().ofType(String.class);
        // The limit options are typed Double, so the processor receives parsed numbers or null.
        produceRateOption = parser.accepts("produceRate").withRequiredArg().ofType(Double.class);
        consumeRateOption = parser.accepts("consumeRate").withRequiredArg().ofType(Double.class);
        requestPercentageOption = parser.accepts("requestPercentage").withRequiredArg().ofType(Double.class);
        controllerMutationRateOption = parser.accepts("controllerMutationRate").withRequiredArg().ofType(Double.class);
        connectionCreationRateOption = parser.accepts("connectionCreationRate").withRequiredArg().ofType(Double.class);
    }



    private void addCommand(String command) {
        // Command flags accept an optional argument that process never reads, because only the
        // flag's presence selects the command.
        commands.put(command, parser.accepts(command).withOptionalArg().ofType(String.class));
    }



    public void process() {
        OptionSet options = getOptions();
        String command = findCommand(options);
        QuotaCommandProcessor processor = new QuotaCommandProcessor();
        processor.setOutputFormat(getOutputFormat());
        processor.process(command,
            value(options, serverConnectionOption), value(options, userOption), value(options, clientIdOption),
            value(options, ipOption), value(options, produceRateOption), value(options, consumeRateOption),
            value(options, requestPercentageOption), value(options, controllerMutationRateOption),
            value(options, connectionCreationRateOption));
    }



    private String findCommand(OptionSet options) {
        for(Map.Entry<String, OptionSpec<String>> entry : commands.entrySet()) {
            if(options.has(entry.getValue())) {
                return entry.getKey();
            }
        }
        // When no known command flag is present, a localized error is thrown to the caller before
        // any processor is created.
        throw new IllegalArgumentException(I18NHelper.getUIString("commandline_invalid_command"));
    }



    private <T> T value(OptionSet options, OptionSpec<T> option) {
        // Absent options become null, so the processor can tell an unset limit from an explicit 0.
        return options.has(option) ? option.value(options) : null;
    }

}
