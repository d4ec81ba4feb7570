/*
 * Displays a run's results read-only. The top shows start time, time taken and failure count;
 * below, a table shows each partition's attempted and produced counts and offset range. The
 * constructor builds both sections with a single GridBagConstraints object whose fields are
 * mutated between adds. setResults fills both sections from a GenerateDataResults and can be
 * called again for a new run.
 */
package com.talribex.generator;

import com.talribex.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class GenerateDataResultsPanel extends JPanel
{
	private final JTextField startField;
	private final JTextField timeTakenField;
	private final JTextField failuresField;
	private final DefaultTableModel partitionTableModel;

	public GenerateDataResultsPanel(JDialog parentDialog, GenerateDataSettings settings)
	{
		// Both summary rows and the two outer sections reuse this one constraints object, so field
		// changes carry over to every later add.
		JPanel summaryPanel = new JPanel(new GridBagLayout());
		JPanel partitionsPanel = new JPanel(new BorderLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		summaryPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_summary")));
		partitionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));

		// The insets, horizontal weight and fill set here stay in force for the summary fields and
		// for both outer sections.
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		// Each addField call leaves gridwidth at REMAINDER, which ends the row. The next label
		// therefore starts a new line, giving one label and field pair per row.
		startField = addField(summaryPanel, gridBagConstraints, "generatedatadialog_start_date");
		timeTakenField = addField(summaryPanel, gridBagConstraints, "generatedatadialog_time_taken");
		failuresField = addField(summaryPanel, gridBagConstraints, "generatedatadialog_failures");

		partitionTableModel = createPartitionTableModel();
		partitionsPanel.add(new JScrollPane(new JTable(partitionTableModel)), BorderLayout.CENTER);

		setLayout(new GridBagLayout());

		// REMAINDER stacks the two sections vertically. A summary weighty of .01 against the
		// table's 1.0 hands almost all spare height to the partition table.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.weighty = .01;

		add(summaryPanel, gridBagConstraints);

		gridBagConstraints.weighty = 1.0;

		add(partitionsPanel, gridBagConstraints);
	}

	/**
	 * Adds a one-cell label followed by a non-editable field that ends the row. It changes
	 * gridwidth on the caller's constraints and leaves it at REMAINDER.
	 */
	private JTextField addField
	(
		JPanel panel,
		GridBagConstraints gridBagConstraints,
		String labelKey
	)
	{
		gridBagConstraints.gridwidth = 1;
		panel.add(new JLabel(I18NHelper.getUIString(labelKey)), gridBagConstraints);

		JTextField field = new JTextField();
		field.setEditable(false);
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(field, gridBagConstraints);

		return field;
	}

	/**
	 * Starts with zero rows and overrides isCellEditable to refuse every edit, so the shown
	 * results cannot be typed over.
	 */
	private DefaultTableModel createPartitionTableModel()
	{
		return new DefaultTableModel
		(
			new Object[]
			{
				I18NHelper.getUIString("commonui_partition"),
				I18NHelper.getUIString("generatedatadialog_messages_attempted"),
				I18NHelper.getUIString("generatedatadialog_messages_produced"),
				I18NHelper.getUIString("commonui_first_offset"),
				I18NHelper.getUIString("commonui_last_offset")
			},
			0
		)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
	}

	/**
	 * The start is shown with Date's default toString format. The time taken is shown as the raw
	 * stored number with no unit conversion.
	 */
	public void setResults(GenerateDataResults results)
	{
		startField.setText(results.getStart().toString());
		timeTakenField.setText("" + results.getTimeTaken());
		failuresField.setText("" + results.getFailures());

		// Removes earlier rows so a second call replaces the table rather than appending to it.
		partitionTableModel.setRowCount(0);

		List<GenerateDataPartitionResult> partitionResults = new ArrayList<>(results.getPartitionResults());
		// Sorts a copy by ascending partition id, since the results come back in first-use order.
		partitionResults.sort(Comparator.comparing(GenerateDataPartitionResult::getPartitionId));

		for (GenerateDataPartitionResult partitionResult : partitionResults)
		{
			// A partition with no recorded offset has null first and last values, which are shown
			// as blank cells.
			partitionTableModel.addRow
			(
				new Object[]
				{
					partitionResult.getPartitionId(),
					partitionResult.getMessagesAttempted(),
					partitionResult.getMessagesProduced(),
					partitionResult.getFirstOffset() == null ? "" : partitionResult.getFirstOffset(),
					partitionResult.getLastOffset() == null ? "" : partitionResult.getLastOffset()
				}
			);
		}
	}
}
