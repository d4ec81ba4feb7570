/*
 * Modal dialog that moves one consumer's offset on a single topic partition. init builds read-only
 * fields for the consumer, topic, partition and the partition's start and end, plus three radio
 * choices: start, end, or a typed offset. save applies the chosen option through the
 * ConsumerOffset, shows a success message and closes; on failure it shows the error and leaves the
 * dialog open. Location and size are loaded from the user settings on open and saved again by
 * wantToExit. After the modal show returns, a caller reads isAllUpdated to learn whether anything
 * changed.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;
import com.talribex.model.ConsumerOffset;
import com.talribex.ui.common.LongValidator;
import com.talribex.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class EditConsumerOffsetDialog extends JDialog 
{
	/**
	 * Key under which the dialog's location and size are loaded and saved in the user settings.
	 */
	private static final String dialogKey = "edit_consumer_offset";
	
	/**
	 * The offset being edited; its values fill the fields, and save writes the new position
	 * through it.
	 */
	private ConsumerOffset consumerOffset;
	/**
	 * Validated input for the new offset; enabled only while offsetButton is selected.
	 */
	private ValidatingField offsetField;
	private JRadioButton startButton;
	private JRadioButton endButton;
	private JRadioButton offsetButton;

	/**
	 * Set by every successful update, so the caller can tell a refresh is needed.
	 */
	private boolean allUpdated = false;
	
	
	public EditConsumerOffsetDialog(Frame parent, ConsumerOffset consumerOffset)
	{
		// The true argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is disposed.
		super(parent, I18NHelper.getUIString("editconsumeroffsetspanel_title"), true);
		
		try
		{
			this.consumerOffset = consumerOffset;
			init();
			
	        // This needs to be after init
	        pack();
	        
	        // Load the dialog location and size from the user settings
			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.5, parent);
			
	        // Closing from the window frame goes through wantToExit, so the geometry is saved just
	        // as it is on Cancel.
	        addWindowListener(new WindowAdapter() 
	        {
	            @Override public void windowClosing(WindowEvent ev) 
	            {
	            	wantToExit();
	            }
	        });        
		}
		catch (Exception ex)
		{
			// Any exception from building the dialog is printed and not rethrown, so the
			// constructor still returns.
			ex.printStackTrace();
		}
	}
	

	/**
	 * Shared exit for Cancel, the close box and a successful save; the geometry is saved before
	 * dispose.
	 */
	private void wantToExit()
	{
		// Save the location and size to the user settings
		if (!StringUtils.allWhitespace(dialogKey))
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		
		dispose();	
	}
	

	protected void init() 
	{
		JTextField field;
		
		JPanel topicPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		topicPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_properties")));

		// Consumer Name
		field = new JTextField();
		// One GridBagConstraints object is reused for every row, so each row resets every setting
		// it relies on; the label takes one cell, and the field that follows, with REMAINDER, ends
		// the row.
		constraints.weightx = 1.0;
		// A small weighty keeps the rows at their natural height, so the spring below takes the
		// spare vertical space.
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		topicPanel.add(new JLabel(I18NHelper.getUIString("commonui_consumer")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		topicPanel.add(field, constraints);
		field.setText(consumerOffset.getConsumer().getName());
		field.setEditable(false);
				
		// Topic Name
		field = new JTextField();
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		topicPanel.add(new JLabel(I18NHelper.getUIString("commonui_topic")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		topicPanel.add(field, constraints);
		field.setText(consumerOffset.getTopic().getName());
		field.setEditable(false);
				
		// And a spring
		constraints.weighty = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// This label with weighty 1.0 absorbs extra height and keeps the rows pinned to the top of
		// the panel.
		topicPanel.add(new JLabel("  "), constraints);

		JPanel offsetPanel = new JPanel(new GridBagLayout());
		offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offset")));

		// The topic name is passed as an argument into the localized start and end labels.
		startButton = new JRadioButton(I18NHelper.getUIString("editconsumeroffsetspanel_set_to_start", consumerOffset.getTopic().getName()));
		endButton = new JRadioButton(I18NHelper.getUIString("editconsumeroffsetspanel_set_to_end", consumerOffset.getTopic().getName()));
		offsetButton = new JRadioButton(I18NHelper.getUIString("editconsumeroffsetspanel_set_to_offset"));
		
		// Grouping makes the three choices mutually exclusive; save checks them in the order
		// offset, start, end.
		ButtonGroup sourceGroup = new ButtonGroup();
		sourceGroup.add(startButton);
		sourceGroup.add(endButton);
		sourceGroup.add(offsetButton);
		
		// weighty must be reset here because the spring above left it at 1.0; anchor, fill and
		// insets carry over from the topic rows.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		offsetPanel.add(startButton, constraints);
		offsetPanel.add(endButton, constraints);
		offsetPanel.add(offsetButton, constraints);
		
		// Typed offset is the default choice, so the offset field starts out enabled.
		offsetButton.setSelected(true);
		
		// Partition Number
		field = new JTextField();
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_partition")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetPanel.add(field, constraints);
		// Partition, start and end are shown read-only as context for choosing the new offset.
		field.setText(consumerOffset.getPartition().getId() + "");
		field.setEditable(false);

		// Start
		field = new JTextField();
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_start")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetPanel.add(field, constraints);
		field.setText(consumerOffset.getStart() + "");
		field.setEditable(false);

		// End
		field = new JTextField();
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_end")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetPanel.add(field, constraints);
		field.setText(consumerOffset.getEnd() + "");
		field.setEditable(false);

		// Offset
		offsetField = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(2,2,2,2);
		constraints.gridwidth = 1;
		offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_offset")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetPanel.add(offsetField, constraints);
		offsetField.setText(consumerOffset.getOffset() + "");
	
		// And a spring
		constraints.weighty = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetPanel.add(new JLabel("  "), constraints);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3)); 
		
		// The Update button runs save, which closes the dialog only on success.
		JButton okButton = new JButton(I18NHelper.getUIString("commonui_update"));
		JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		// Associate the actions with the buttons
		okButton.addActionListener((e) -> save());
		
		// Cancel exits through wantToExit and saves the geometry; the Escape binding below calls
		// dispose directly, so that path does not save it.
		cancelButton.addActionListener((e) -> wantToExit());
		
		// Register an action for the Escape key, which closes the dialog
		getRootPane().registerKeyboardAction((e) -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// BorderLayout is the default layout of a JDialog content pane, so these three panels fill
		// the top, middle and bottom.
		add(topicPanel, BorderLayout.NORTH);
		add(offsetPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		startButton.addActionListener((e) -> radioChanged());
		endButton.addActionListener((e) -> radioChanged());
		offsetButton.addActionListener((e) -> radioChanged());
		
		// Called once so that the offset field's enabled state matches the initial selection
		// before any click.
		radioChanged();
	}

	protected void radioChanged()
	{
		// Typing is possible only while the typed-offset choice is active; the start and end
		// options ignore the field.
		offsetField.setEnabled(offsetButton.isSelected());
	}
	

	protected void save()
	{
		try
		{
			// The branches are exclusive because of the button group; each one sets allUpdated
			// only after its update call returns without throwing.
			if (offsetButton.isSelected())
			{
				// An invalid entry is turned into an exception so it takes the catch path: the
				// error dialog appears and the dialog stays open for correction.
				if (!offsetField.isValid())
					throw new Exception(I18NHelper.getUIString("editconsumeroffsetspanel_invalid_offset"));
					
				// The text is trimmed before parsing; a NumberFormatException would also reach the
				// catch below.
				Long val = Long.parseLong(offsetField.getText().trim());
				consumerOffset.update(val);
				allUpdated = true;
			}
			else if (startButton.isSelected())
			{
				consumerOffset.resetTopic(true);
				allUpdated = true;
			}
			else if (endButton.isSelected())
			{
				consumerOffset.resetTopic(false);	// false means to the end
				allUpdated = true;
			}
			
			// Reached after any branch; the success message is shown before the dialog closes.
			MessageDialog.showMessageDialog(this, "editconsumeroffsetspanel_success", "commonui_success");
			wantToExit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure the dialog stays open, so the user can retry or cancel.
			MessageDialog.showExceptionDialog(this, e, "editconsumeroffsetspanel_error");
		}
	}
	

	/**
	 * True only after an update has succeeded.
	 */
	public boolean isAllUpdated()
	{
		return allUpdated;
	}
}
