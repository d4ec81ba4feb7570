/*
 * Swing panel that shows and edits a ServerConnection's SASL settings, poller flag and schema
 * registry endpoint, basic auth and SSL store settings, in three titled groups. load copies a
 * connection into the widgets, check validates the truststore and keystore entries, and save
 * writes the widget values into a connection. The connection given to load is kept so that
 * setControls can decide whether the widgets may be edited. save does not call check, so callers
 * must run check themselves if they need validation first.
 */
package com.talribex.ui;

import com.talribex.common.FileUtils;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class BrokerAdvancedPanel extends JPanel
{
	protected JTextField saslMechanismField;
	protected JTextField saslCallbackField;
	protected JTextField saslEndpointField;
	
	protected JTextField registryField;
	protected JTextField registryBasicAuthField;
	protected JTextField registrySSLTruststoreLocationField;
	protected JPasswordField registrySSLTruststorePasswordField;
	protected JTextField registrySSLKeystoreLocationField;
	protected JPasswordField registrySSLKeystorePasswordField;
	protected JPasswordField registrySSLKeystorePrivateKeyField;

	/**
	 * Set only by load and read only by setControls. It stays null until load is called, and also
	 * after load(null).
	 */
	protected ServerConnection serverConnection;
	
	protected JCheckBox pollerCheck;
	
	/**
	 * When true, setControls enables every widget whatever the loaded connection's state.
	 */
	protected boolean addMode;
	
    public BrokerAdvancedPanel(boolean addMode)
    {
    	// general panel
		GridBagConstraints c = new GridBagConstraints();
    	JPanel generalPanel = new JPanel(new GridBagLayout());
    	generalPanel.setBorder( BorderFactory.createTitledBorder( I18NHelper.getUIString("commonui_advanced") ) );
    	generalPanel.setLayout(new GridBagLayout());
    	
    	
    	this.addMode = addMode;

		// weightx 1.0 lets cells share extra width, and fill BOTH stretches them into it. The
		// small weighty gives rows almost none of the extra height.
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2,2,2,2);
		
		c.gridwidth = 1;
		saslMechanismField = new JTextField();
		generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add( saslMechanismField, c );
		
		c.gridwidth = 1;
		saslCallbackField = new JTextField();
		generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_callback")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(saslCallbackField, c);
		
		c.gridwidth = 1;
		saslEndpointField = new JTextField();
		generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_endpoint_token")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(saslEndpointField, c);
		
		// offset panel
		JPanel offsetPanel = new JPanel(new GridBagLayout());
    	offsetPanel.setBorder( BorderFactory.createTitledBorder( I18NHelper.getUIString("commonui_offset_topic") ) );

    	pollerCheck = new JCheckBox(I18NHelper.getUIString("server_advanced_panel_enable_poller"));
		// With REMAINDER still set, the checkbox and its description label each take a whole row
		// of their own.
		c.gridwidth = GridBagConstraints.REMAINDER;
    	offsetPanel.add(pollerCheck, c);

    	offsetPanel.add(new JLabel(I18NHelper.getUIString("server_advanced_panel_enable_poller_desc")), c);
    	
		// registry panel
		JPanel registryPanel = new JPanel(new GridBagLayout());
    	registryPanel.setBorder( BorderFactory.createTitledBorder( I18NHelper.getUIString("commonui_schema_registry") ) );

		c.gridwidth = 1;
		registryField = new JTextField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("commonui_endpoint")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registryField, c);
    	
		c.gridwidth = 1;
		registryBasicAuthField = new JTextField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("commonui_schema_registry_basic_auth")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registryBasicAuthField, c);

		c.gridwidth = 1;
		registrySSLTruststoreLocationField = new JTextField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_location")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registrySSLTruststoreLocationField, c);

		c.gridwidth = 1;
		registrySSLTruststorePasswordField = new JPasswordField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_password")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registrySSLTruststorePasswordField, c);


		c.gridwidth = 1;
		registrySSLKeystoreLocationField = new JTextField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_location")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registrySSLKeystoreLocationField, c);

		c.gridwidth = 1;
		registrySSLKeystorePasswordField = new JPasswordField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_password")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registrySSLKeystorePasswordField, c);


		c.gridwidth = 1;
		registrySSLKeystorePrivateKeyField = new JPasswordField();
		registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey")), c);	
		c.gridwidth = GridBagConstraints.REMAINDER;
		registryPanel.add(registrySSLKeystorePrivateKeyField, c);

    	// c still holds gridwidth REMAINDER from the last registry row, so the three groups are
    	// stacked one per row and each fills the width.
    	setLayout( new GridBagLayout() );
    	add(generalPanel, c);
    	add(offsetPanel, c);
    	add(registryPanel, c);
    }

    public String getSaslMechanism()
    {
    	return saslMechanismField.getText();
    }

    public String getSaslCallback()
    {
    	return saslCallbackField.getText();
    }

    public String getSaslEndpoint()
    {
    	return saslEndpointField.getText();
    }
    
    /**
     * A null connection resets every text field to empty and selects the poller. This is the state
     * for a new connection. It does not call setControls, so enabled state is not refreshed here.
     */
    public void load(ServerConnection serverConnection)
    {
    	this.serverConnection = serverConnection;
        saslMechanismField.setText(serverConnection==null?"":serverConnection.getSaslMechanism());
        saslCallbackField.setText(serverConnection==null?"":serverConnection.getSaslCallback());
        saslEndpointField.setText(serverConnection==null?"":serverConnection.getSaslEndpointToken());

        // Poller defaults to on when there is no connection to read it from.
        pollerCheck.setSelected(serverConnection==null?true:serverConnection.isEnablePoller());

        registryField.setText(serverConnection==null?"":serverConnection.getSchemaRegistryEndpoint());
        registryBasicAuthField.setText(serverConnection==null?"":serverConnection.getSchemaRegistryBasicAuth());

        registrySSLTruststoreLocationField.setText(serverConnection==null?"":serverConnection.getSchemaRegistrySSLTruststoreLocation());
        registrySSLTruststorePasswordField.setText(serverConnection==null?"":serverConnection.getSchemaRegistrySSLTruststorePassword());
        
        registrySSLKeystoreLocationField.setText(serverConnection==null?"":serverConnection.getSchemaRegistrySSLKeystoreLocation());
        registrySSLKeystorePasswordField.setText(serverConnection==null?"":serverConnection.getSchemaRegistrySSLKeystorePassword());
        registrySSLKeystorePrivateKeyField.setText(serverConnection==null?"":serverConnection.getSchemaRegistrySSLKeystorePrivateKey());
    }

    public String getRegistryEndpoint()
    {
    	return registryField.getText();
    }
 
    public String getRegistryBasicAuth()
    {
    	return registryBasicAuthField.getText();
    }
     
    public String getSSLTruststoreLocation()
    {
    	return registrySSLTruststoreLocationField.getText();
    }

    /**
     * The char array from getPassword is turned into a String, and an empty field gives an empty
     * string.
     */
    public String getSSLTruststorePassword()
    {
    	return new String(registrySSLTruststorePasswordField.getPassword());
    }

    public String getSSLKeystoreLocation()
    {
    	return registrySSLKeystoreLocationField.getText();
    }

    public String getSSLKeystorePassword()
    {
    	return new String(registrySSLKeystorePasswordField.getPassword());
    }

    public String getSSLKeystorePrivateKey()
    {
    	return new String(registrySSLKeystorePrivateKeyField.getPassword());
    }
    
    /**
     * Every widget value is copied, including empty strings from blank fields, so existing values
     * in the target are overwritten. The argument is used rather than the stored serverConnection
     * field, and a null argument fails with a NullPointerException on the first setter.
     */
    public void save(ServerConnection serverConnection)
    {
    	serverConnection.setSaslMechanism(getSaslMechanism());
    	serverConnection.setSaslCallback(getSaslCallback());
    	serverConnection.setSaslEndpointToken(getSaslEndpoint());
    	
    	serverConnection.setEnablePoller(pollerCheck.isSelected());

    	serverConnection.setSchemaRegistryEndpoint(getRegistryEndpoint());
    	serverConnection.setSchemaRegistryBasicAuth(getRegistryBasicAuth());
    	serverConnection.setSchemaRegistrySSLTruststoreLocation(getSSLTruststoreLocation());
    	serverConnection.setSchemaRegistrySSLTruststorePassword(getSSLTruststorePassword());
    	serverConnection.setSchemaRegistrySSLKeystoreLocation(getSSLKeystoreLocation());
    	serverConnection.setSchemaRegistrySSLKeystorePassword(getSSLKeystorePassword());
    	serverConnection.setSchemaRegistrySSLKeystorePrivateKey(getSSLKeystorePrivateKey());
    }
    
    /**
     * Rules run in a fixed order, and the first that fails throws the exception built by
     * I18NHelper.createException for its key. For the truststore: a password without a location
     * fails, and a location must exist and open with that password. For the keystore: a password
     * or a private key without a location fails, and a location must exist and open with the
     * keystore password. Example: location blank and password "x" throws
     * broker_advanced_panel_no_truststore. Location "/tmp/ts.jks" that does not exist throws
     * broker_advanced_panel_truststore_not_present.
     */
    public void check() throws Exception
    {
    	if(StringUtils.allWhitespace(registrySSLTruststoreLocationField.getText()) && !StringUtils.allWhitespace(registrySSLTruststorePasswordField.getText()))
    	{
    		throw I18NHelper.createException("broker_advanced_panel_no_truststore");
    	}

    	if(!StringUtils.allWhitespace(registrySSLTruststoreLocationField.getText()))
    	{
        	// A malformed path string makes Paths.get throw InvalidPathException, which propagates
        	// out of check.
        	Path file = Paths.get(registrySSLTruststoreLocationField.getText());
        	
        	if(!Files.exists(file))
        	{
        		throw I18NHelper.createException("broker_advanced_panel_truststore_not_present");
        	}
        	else if(!FileUtils.canOpen(file, registrySSLTruststorePasswordField.getPassword()))
        	{
        		// The file exists but FileUtils.canOpen rejected it with the typed password.
        		throw I18NHelper.createException("broker_advanced_panel_truststore_cant_open");
        	}
    	}

    	if(StringUtils.allWhitespace(registrySSLKeystoreLocationField.getText()) && !StringUtils.allWhitespace(registrySSLKeystorePasswordField.getText()))
    	{
    		throw I18NHelper.createException("broker_advanced_panel_no_keystore");
    	}

    	// A private key with no keystore location fails with its own message key, separate from
    	// the password case above.
    	if(StringUtils.allWhitespace(registrySSLKeystoreLocationField.getText()) && !StringUtils.allWhitespace(registrySSLKeystorePrivateKeyField.getText()))
    	{
    		throw I18NHelper.createException("broker_advanced_panel_no_keystore2");
    	}


    	if(!StringUtils.allWhitespace(registrySSLKeystoreLocationField.getText()))
    	{
        	Path file = Paths.get(registrySSLKeystoreLocationField.getText());
        	
        	if(!Files.exists(file))
        	{
        		throw I18NHelper.createException("broker_advanced_panel_keystore_not_present");
        	}
        	else if(!FileUtils.canOpen(file, registrySSLKeystorePasswordField.getPassword()))
        	{
        		throw I18NHelper.createException("broker_advanced_panel_keystore_cant_open");
        	}
    	}
    }

	/**
	 * Editable only in add mode, or when a connection was loaded and reports isConnected false.
	 * Example: addMode false with load(null) leaves serverConnection null, so editable is false
	 * and every widget is disabled. Nothing in this class calls this method.
	 */
	protected void setControls() 
	{
    	boolean editable = addMode || (serverConnection!=null && !serverConnection.isConnected());

		saslMechanismField.setEnabled(editable);
		saslCallbackField.setEnabled(editable);
		saslEndpointField.setEnabled(editable);
		pollerCheck.setEnabled(editable);

		registryField.setEnabled(editable);
		registryBasicAuthField.setEnabled(editable);
		registrySSLTruststoreLocationField.setEnabled(editable);
		registrySSLTruststorePasswordField.setEnabled(editable);
		registrySSLKeystoreLocationField.setEnabled(editable);
		registrySSLKeystorePasswordField.setEnabled(editable);
		registrySSLKeystorePrivateKeyField.setEnabled(editable);
	}
   
    	
	
}
