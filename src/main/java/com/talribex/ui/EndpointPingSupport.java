/*
 * Builds a button that, when clicked, turns the current endpoint text into a host and port, runs a
 * PingDialog against them and reports the result in a message dialog. Blank input and unparsable
 * input both stop before any ping starts, each showing an error whose text comes from the caller's
 * key. A ping the user cancels shows nothing.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.PingDialog;

import java.awt.Component;
import java.awt.Frame;
import java.net.URI;
import java.net.UnknownHostException;

import javax.swing.JButton;

final class EndpointPingSupport {
    
    private EndpointPingSupport() {
    }
    
    static JButton createPingButton(Frame parentFrame, Component owner, final EndpointSupplier endpointSupplier, final String missingEndpointKey) {
        JButton pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        // The endpoint is read through the supplier on each click, so text edited after the button
        // was created is what gets pinged.
        pingButton.addActionListener(e -> ping(parentFrame, owner, endpointSupplier.getEndpoint(), missingEndpointKey));
        return pingButton;
    }
    
    private static void ping(Frame parentFrame, Component owner, String endpoint, String missingEndpointKey) {
        final HostAndPort hostAndPort;
        if (StringUtils.allWhitespace(endpoint)) {
            MessageDialog.showErrorDialog(owner, I18NHelper.getUIString(missingEndpointKey), "addserverconnectiondialog_fill_all_fields");
            return;
        }
        // Any parse failure, whether a bad URI or a missing host, is reported with the caller's
        // message under the ping-failed key.
        try {
            hostAndPort = parseEndpoint(endpoint);
        } catch (Exception e) {
            MessageDialog.showErrorDialog(owner, I18NHelper.getUIString(missingEndpointKey), "addserverconnectiondialog_ping_failed");
            return;
        }
        
        PingDialog d = new PingDialog(parentFrame, hostAndPort.host, hostAndPort.port);
        d.ping();
        // A cancelled ping shows no message at all. Otherwise an unknown host gets its own message
        // naming the host, any other exception shows the dialog's error text, and no exception
        // means success.
        if (!d.isUserCancel()) {
            final Exception e = d.getException();
            if (e instanceof UnknownHostException) {
                MessageDialog.showErrorDialog(owner, I18NHelper.getUIString("commonui_unknown_host", hostAndPort.host), "addserverconnectiondialog_ping_failed");
            } else if (e != null) {
                showPingError(owner, d);
            } else {
                showPingSuccess(owner, d);
            }
        }
    }
    
    private static void showPingError(Component owner, PingDialog d) {
        // When the dialog reports a resolved address worth showing, the with-copy variant is used
        // and receives that address.
        if (d.hasVisibleResolvedAddress()) {
            MessageDialog.showErrorDialogWithCopy(owner, d.getExceptionMessage(), "addserverconnectiondialog_ping_failed", d.getResolvedAddress());
        } else {
            MessageDialog.showErrorDialog(owner, d.getExceptionMessage(), "addserverconnectiondialog_ping_failed");
        }
    }
    
    private static void showPingSuccess(Component owner, PingDialog d) {
        if (d.hasVisibleResolvedAddress()) {
            MessageDialog.showInfoDialogWithCopy(owner, d.getSuccessMessage(), "commonui_success", d.getResolvedAddress());
        } else {
            MessageDialog.showInfoDialog(owner, d.getSuccessMessage(), "commonui_success");
        }
    }
    
    private static HostAndPort parseEndpoint(String endpoint) throws Exception {
        final String value = StringUtils.trim(endpoint);
        // Input without a scheme is parsed only once a scheme has been prepended, so a bare
        // host and port such as an IP address with a port is accepted.
        URI uri = new URI(value.contains("://") ? value : "http://" + value);
        final String host = uri.getHost();
        int port = uri.getPort();
        // A URI without a usable host is turned into an exception here, so ping reports it as a
        // parse failure.
        if (StringUtils.allWhitespace(host)) {
            throw new IllegalArgumentException("Missing host");
        }
        if (port < 0) {
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                port = 443;
            } else {
                port = 80;
            }
        }
        return new HostAndPort(host, port);
    }
    
    /**
     * Supplies the endpoint text at the moment the button is clicked.
     */
    interface EndpointSupplier {
        String getEndpoint();
    }
    
    private static class HostAndPort {
        private final String host;
        private final int port;
        
        private HostAndPort(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }
}
