/*
 * Panel for a connection's JAAS configuration, edited as free text. setServerConnection fills the
 * text area from the connection, getConfig returns whatever is currently typed, and setControls
 * toggles editing. A sample login-module line is shown under the area only as a hint.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.ServerConnection;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BrokerJaasPanel extends JPanel  
{
	private JTextArea textArea = new JTextArea();
	
	public BrokerJaasPanel()
	{
		super();

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(new JLabel(I18NHelper.getUIString("brokerjaaspanel_description") ), BorderLayout.NORTH );
		// The sample is plain label text and is never copied into the text area.
		p1.add(new JLabel("org.apache.kafka.common.security.plain.PlainLoginModule required username=\"USERNAME\" password=\"PASSWORD\";" ), BorderLayout.CENTER );

		setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_value")));

    	setLayout(new BorderLayout());
    	add(textArea, BorderLayout.CENTER);
    	add(p1, BorderLayout.SOUTH);
	}

	public String getConfig()
	{
		return textArea.getText();
	}

	public void setControls(boolean editable) 
	{
		textArea.setEnabled(editable);
	}

	public void setServerConnection(ServerConnection serverConnection)
	{
		// A null connection throws a NullPointerException here, since no default text is supplied.
		textArea.setText(serverConnection.getJaasConfig());
	}
	
	
}
