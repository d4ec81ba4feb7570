/*
 * Editing and connecting panel for one KafkaConnect definition, with a Properties tab (name,
 * endpoint, key and secret fields plus Test, Reconnect, Connect and Update buttons) and Connectors
 * and Plugins tabs. setConnect copies a connection into the fields, and updateButtons works out
 * which controls are enabled from whether it is bound and connected, then passes it to both
 * sub-panels. A listener on the shared Environment runs updateButtons again and reloads the
 * selected tab when this panel's connection connects or disconnects. Field edits reach the bound
 * model only through updateConnect, while test works on a separate copy built by getConnect.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.SoloTabbedPane;
import com.talribex.ui.common.StringValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConnectContentPanel
    extends JPanel
{
    private static final Logger LOG = LoggerFactory.getLogger(KafkaConnectContentPanel.class);
    /**
     * Connection shown in the panel; null when none is bound, and then connect, reconnect and
     * isUpdated return early.
     */
    private KafkaConnect kafkaConnect = null;

    protected Frame parentFrame;

    protected SoloTabbedPane tabbedPane;

    protected ValidatingField nameField;
    protected ValidatingField endpointField;
    protected ValidatingField keyField;
    protected JPasswordField secretField;
    
    protected JButton endpointPingButton;

    protected KafkaConnectPluginsContentPanel pluginsPanel;

    protected KafkaConnectConnectorsContentPanel connectorsPanel;

    private final BrowserPanel browserPanel;

    protected javax.swing.JButton updateButton;
    protected javax.swing.JButton reconnectButton;
    protected javax.swing.JButton connectButton;
    protected javax.swing.JButton testButton;

    /**
     * The tab titles are localized strings, and selectPanel compares a requested panel name with
     * them ignoring case, so callers must pass the localized title.
     */
    public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");

    public static final String PLUGINS = I18NHelper.getUIString("commonui_plugins");

    public static final String CONNECTORS = I18NHelper.getUIString("commonui_connectors");

    public KafkaConnectContentPanel(final Frame parent, final BrowserPanel browserPanel)
    {
        this.parentFrame = parent;
        this.browserPanel = browserPanel;

        try
        {
            Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter()
            {
                @Override
                public void kafkaConnectConnected(final KafkaConnect temp)
                {
                    // Events for other connections are skipped by comparing instances, not names.
                    if (temp == KafkaConnectContentPanel.this.kafkaConnect)
                    {
                        KafkaConnectContentPanel.this.updateButtons();
                        // The tab reload is posted with invokeLater, so the selected sub-panel
                        // loads later on the Swing event thread rather than inside the listener
                        // callback.
                        KafkaConnectContentPanel.this.delayedTabChanged();
                    }
                }

                @Override
                public void kafkaConnectDisconnected(final KafkaConnect temp)
                {
                    if (temp == KafkaConnectContentPanel.this.kafkaConnect)
                    {
                        KafkaConnectContentPanel.this.updateButtons();
                        KafkaConnectContentPanel.this.delayedTabChanged();
                    }
                }
            });

            init();
        } catch (final Exception ex)
        {
            // An exception from listener registration or from init is only logged, so the
            // constructor never throws.
            LOG.warn("Error initializing Kafka Connect content panel", ex);
        }
    }

    protected void init()
    {
        final GridBagConstraints constraints = new GridBagConstraints();

        final JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        // Name and endpoint accept 1 to 255 characters; check adds a separate test for
        // all-whitespace text.
        nameField = new ValidatingField(new StringValidator(1, 255, false));
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_name_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);
        nameField.setToolTipText(I18NHelper.getUIString("addkafkaconnectdialog_name_field_tooltip"));

        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_endpoint_field")), constraints);
        endpointField = new ValidatingField(new StringValidator(1, 255, false));
        generalPanel.add(endpointField, constraints);

        // The supplier reads the endpoint text at click time, so the ping uses whatever is typed,
        // even if it has not been saved with Update.
        endpointPingButton = EndpointPingSupport.createPingButton(parentFrame, this, () -> endpointField.getText(),
                "addkafkaconnectdialog_missing_endpoint");
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The ping button stretches only vertically and has a small horizontal weight, so the
        // endpoint field takes the width of the row; the next lines restore the weight, fill and
        // insets used by the rows below.
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.01;
        constraints.insets = new Insets(1, 0, 4, 0);
        generalPanel.add(endpointPingButton, constraints);

        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_key_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        keyField = new ValidatingField(new StringValidator(1, 255, true));
        generalPanel.add(keyField, constraints);

        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addkafkaconnectdialog_secret_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        secretField = new JPasswordField();
        generalPanel.add(secretField, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        // An empty label with weighty 1.0 takes the spare vertical space and keeps the field rows
        // at the top of the panel.
        generalPanel.add(new JLabel(" "), constraints);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
        reconnectButton = new JButton(I18NHelper.getUIString("servercontentpanel_reconnectbutton"));
        connectButton = new JButton(I18NHelper.getUIString("servercontentpanel_connectbutton"));
        updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));

        buttonPanel.add(testButton);
        buttonPanel.add(reconnectButton);
        buttonPanel.add(connectButton);
        buttonPanel.add(updateButton);

        testButton.addActionListener(e -> test());
        // The Update button asks for a success message; connect calls updateConnect with false so
        // that its own flow is not interrupted by that message.
        updateButton.addActionListener(e -> updateConnect(true));
        connectButton.addActionListener(e -> connect());
        reconnectButton.addActionListener(e -> reconnect());

        final JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.CENTER);
        propertiesPanel.add(buttonPanel, BorderLayout.SOUTH);

        tabbedPane = new SoloTabbedPane();
        tabbedPane.add(KafkaConnectContentPanel.PROPERTIES, propertiesPanel);

        connectorsPanel = new KafkaConnectConnectorsContentPanel(browserPanel);
        tabbedPane.add(KafkaConnectContentPanel.CONNECTORS, connectorsPanel);

        pluginsPanel = new KafkaConnectPluginsContentPanel(browserPanel);
        tabbedPane.add(KafkaConnectContentPanel.PLUGINS, pluginsPanel);

        // Every tab switch runs tabChanged, which loads the connectors or plugins panel when one
        // of them becomes selected.
        tabbedPane.addChangeListener(e -> tabChanged());

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    private void delayedTabChanged()
    {
        SwingUtilities.invokeLater(this::tabChanged);
    }

    public void reconnect()
    {
        // With no bound connection there is nothing to reconnect.
        if (null == kafkaConnect)
        {
            return;
        }

        try
        {
            // After the disconnect, connect takes its not-connected path, so it may ask about
            // unsaved edits and then opens the connection dialog; an exception from disconnect
            // itself is shown here.
            kafkaConnect.disconnect();
            connect();
        } catch (final Exception ex)
        {
            MessageDialog.showExceptionDialog(KafkaConnectContentPanel.this, ex,
                    "serverscontentpanel_error_connecting");
        }
    }

    /**
     * Compares each field with the model using null-safe equality and stops at the first
     * difference; returns false when no connection is bound.
     */
    private boolean isUpdated()
    {
        if (null == kafkaConnect)
        {
            return false;
        }

        if (!StringUtils.safeEquals(nameField.getText(), kafkaConnect.getName()))
        {
            return true;
        }
        if (!StringUtils.safeEquals(endpointField.getText(), kafkaConnect.getEndpoint()))
        {
            return true;
        }
        if (!StringUtils.safeEquals(keyField.getText(), kafkaConnect.getKey()))
        {
            return true;
        }
        return !StringUtils.safeEquals(secretField.getText(), kafkaConnect.getSecret());
    }

    public void connect()
    {
        if (null == kafkaConnect)
        {
            return;
        }

        // The question is asked only when about to connect, not when disconnecting, and only if
        // the fields differ from the model. YES saves through updateConnect and stops if
        // validation fails; NO connects with the stored values; closing the dialog gives neither
        // CANCEL_OPTION nor YES_OPTION, so it goes on like NO.
        if (!kafkaConnect.isConnected() && isUpdated())
        {
            final int iSelection = JOptionPane.showConfirmDialog(KafkaConnectContentPanel.this,
                    I18NHelper.getUIString("kafkaconnectcontentpanel_updated_question"),
                    I18NHelper.getUIString("serverscontentpanel_updated_question_title"), JOptionPane.YES_NO_CANCEL_OPTION);

            if (iSelection == JOptionPane.CANCEL_OPTION)
            {
                return;
            } else if (iSelection == JOptionPane.YES_OPTION)
            {
                if (!updateConnect(false))
                {
                    return;
                }
            }
        }

        try
        {
            // Connect toggles: a connected connection is disconnected under a wait cursor,
            // otherwise the asynchronous dialog connects it.
            if (kafkaConnect.isConnected())
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                kafkaConnect.disconnect();
            } else
            {
                final AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
                dialog.show(kafkaConnect);

                if (dialog.getException() != null)
                {
                    // The dialog keeps any connection failure instead of throwing it, so it is
                    // rethrown here to reach the same error dialog as a disconnect failure.
                    throw dialog.getException();
                }
            }
        } catch (final Exception ex)
        {
            MessageDialog.showExceptionDialog(KafkaConnectContentPanel.this, ex, "serverscontentpanel_error_connecting");
        } finally
        {
            // The cursor is reset on every path, including after an error.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Validates the fields, then copies all four into the bound model; on a validation failure it
     * shows the message, returns false and leaves the model unchanged. A bound connection is
     * needed here: the Update button is enabled only while editable, which requires one, and
     * connect returns early on null.
     */
    public boolean updateConnect(final boolean showSuccessMessage)
    {
        try
        {
            check();
        } catch (final Exception e)
        {
            MessageDialog.showErrorDialog(KafkaConnectContentPanel.this, e.getMessage(),
                    "addkafkaconnectdialog_error_updating_connection");
            return false;
        }

        kafkaConnect.setName(nameField.getText());
        kafkaConnect.setEndpoint(endpointField.getText());
        kafkaConnect.setKey(keyField.getText());
        kafkaConnect.setSecret(secretField.getText());

        if (showSuccessMessage)
        {
            MessageDialog.showMessageDialog(KafkaConnectContentPanel.this, "kafkaconnectcontentpanel_server_updated",
                    "kafkaconnectcontentpanel_server_updated_title");
        }
        return true;
    }

    protected void test()
    {
        try
        {
            // Testing uses a fresh KafkaConnect built from the fields, so it never changes the
            // bound model; a validation error from check is shown in the error dialog.
            ConnectionTestSupport.test(KafkaConnectContentPanel.this, parentFrame, getConnect());
        } catch (final Exception ex)
        {
            MessageDialog.showExceptionDialog(KafkaConnectContentPanel.this, ex, "commonui_error");
        }
    }

    /**
     * Validates, then builds a separate KafkaConnect from the current field texts.
     */
    protected KafkaConnect getConnect()
        throws Exception
    {
        check();

        final KafkaConnect ret = new KafkaConnect();
        ret.setName(nameField.getText());
        ret.setEndpoint(endpointField.getText());
        ret.setKey(keyField.getText());
        ret.setSecret(secretField.getText());
        return ret;
    }

    /**
     * Name is checked before endpoint, so if both are bad only the name message is thrown; key and
     * secret are not checked. A field fails if it is all whitespace or its validator rejects it.
     */
    protected void check()
        throws Exception
    {
        final String name = nameField.getText();
        final String endpoint = endpointField.getText();

        if (StringUtils.allWhitespace(name) || !nameField.isValid())
        {
            throw I18NHelper.createException("addkafkaconnectdialog_missing_name");
        }
        if (StringUtils.allWhitespace(endpoint) || !endpointField.isValid())
        {
            throw I18NHelper.createException("addkafkaconnectdialog_missing_endpoint");
        }
    }

    /**
     * Connection fields and the ping button follow one flag, so they can be edited only while the
     * connection is bound and disconnected.
     */
    private void updateFields(final boolean editable)
    {
        nameField.setEditable(editable);
        endpointField.setEditable(editable);
        endpointPingButton.setEnabled(editable);
        keyField.setEditable(editable);
        secretField.setEditable(editable);
    }

    protected void updateButtons()
    {
        // Editable means bound and disconnected; Reconnect needs a live connection, Connect works
        // whenever a connection is bound, and Test and Update only while editable.
        final boolean editable = kafkaConnect != null && !kafkaConnect.isConnected();

        reconnectButton.setEnabled(kafkaConnect != null && kafkaConnect.isConnected());
        connectButton.setEnabled(kafkaConnect != null);
        testButton.setEnabled(editable);
        updateButton.setEnabled(editable);

        updateFields(editable);

        // Both sub-panels get the same connection, null included, each time the buttons are
        // updated.
        if (pluginsPanel != null)
        {
            pluginsPanel.setKafkaConnect(kafkaConnect);
        }

        if (connectorsPanel != null)
        {
            connectorsPanel.setKafkaConnect(kafkaConnect);
        }

        if (kafkaConnect != null)
        {
            // The button label switches between connect and disconnect; with no connection it
            // keeps its previous text.
            if (!kafkaConnect.isConnected())
            {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
            } else
            {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
            }
        }
    }

    public void setConnect(final KafkaConnect kafkaConnect)
    {
        setConnect(kafkaConnect, null);
    }

    public void setConnect(final KafkaConnect kafkaConnect, final String panel)
    {
        // Editability comes from the new argument before the field is replaced, and updateButtons
        // below sets it again from the same state.
        final boolean editable = kafkaConnect != null && !kafkaConnect.isConnected();
        this.kafkaConnect = kafkaConnect;

        updateFields(editable);

        // A null connection clears all four fields to empty text.
        nameField.setText(kafkaConnect == null ? "" : kafkaConnect.getName());
        endpointField.setText(kafkaConnect == null ? "" : kafkaConnect.getEndpoint());
        keyField.setText(kafkaConnect == null ? "" : kafkaConnect.getKey());
        secretField.setText(kafkaConnect == null ? "" : kafkaConnect.getSecret());

        updateButtons();

        // The tab is changed only when a panel name is given; otherwise the current tab stays
        // selected.
        if (panel != null)
        {
            selectPanel(panel);
        }

        revalidate();
        repaint();
    }

    private void selectPanel(final String panel)
    {
        if (KafkaConnectContentPanel.CONNECTORS.equalsIgnoreCase(panel))
        {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(KafkaConnectContentPanel.CONNECTORS));
        } else if (KafkaConnectContentPanel.PLUGINS.equalsIgnoreCase(panel))
        {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(KafkaConnectContentPanel.PLUGINS));
        } else
        {
            // Any name other than the connectors or plugins title, in any case, falls back to the
            // Properties tab.
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(KafkaConnectContentPanel.PROPERTIES));
        }
    }

    /**
     * Loads only the plugins or connectors tab when it is the selected one; the Properties tab
     * needs no loading. A load error is shown in a dialog, and the finally block resets the cursor
     * even after the early return.
     */
    protected void tabChanged()
    {
        final Component panel = tabbedPane.getSelectedComponent();

        try
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (panel == pluginsPanel)
            {
                pluginsPanel.load();
            }

            if (panel == connectorsPanel)
            {
                connectorsPanel.load();
            }
        } catch (final Exception ex)
        {
            MessageDialog.showExceptionDialog(KafkaConnectContentPanel.this, ex, "commonui_error");
            return;
        } finally
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
