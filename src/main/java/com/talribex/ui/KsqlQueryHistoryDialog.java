/*
 * Lets the user pick a previously run ksqlDB statement from the stored history. The table lists
 * KsqlQueryHistory entries with a filter field above it. Each selection change shows the full
 * statement in a read-only area below and enables Select only when exactly one row is selected.
 * Select, Enter through the default button, or a double-click stores that statement and closes the
 * dialog; Close, Escape and the window close box only close it. Every close saves the dialog
 * settings under DIALOG_KEY before disposing. Callers then read getSelectedStatement, which stays
 * null if nothing was chosen.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlQueryHistory;
import com.talribex.common.StringUtils;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Dialog for selection of query from the history
 */
public class KsqlQueryHistoryDialog extends JDialog
{
	/**
	 * Key under which the dialog's saved settings are loaded when it opens and stored when it
	 * closes.
	 */
	private static final String DIALOG_KEY = "ksql_query_history";
	
	protected KsqlQueryHistoryTable historyTable;
	protected JTextArea statementArea;
	protected JButton selectButton;
	
	protected String selectedStatement;
	
	
	public KsqlQueryHistoryDialog(Frame parent,boolean modal)
	{
		super(parent, I18NHelper.getUIString("ksqlqueryhistorydialog_title"), modal);
		
		init();
		
		// pack runs first so the components have their preferred sizes before the saved dialog
		// settings are applied.
		pack();
		
		Environment.getEnv().getUserSettings().loadDialog(
				this, DIALOG_KEY, 0.5d, parent);

		// Closing through the window decoration is routed to close() instead of a default dispose,
		// so the settings are saved on this path too.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
		    public void windowClosing(WindowEvent e)
		    {
				close();
		    }
		});
	}
	
	protected void init()
	{
		// The anonymous subclass forwards the table's selection callback to the dialog, keeping
		// the statement area and Select button in step with the selected row.
		historyTable = new KsqlQueryHistoryTable(KsqlQueryHistory.getEntries())
		{
			@Override
			public void selectionChanged()
			{
				KsqlQueryHistoryDialog.this.selectionChanged();
			}
		};
		historyTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double-click acts like the Select button.
				if(e.getClickCount() == 2)
					select();
			}
		});
		
		statementArea = new JTextArea();
		statementArea.setEditable(false);
		UIUtils.setMonospaceFont(statementArea);
		statementArea.setLineWrap(false);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(createToolbar(), BorderLayout.NORTH);
		tablePanel.add(new JScrollPane(historyTable), BorderLayout.CENTER);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				tablePanel, new JScrollPane(statementArea));
		splitPane.setDividerLocation(0.3);
		splitPane.setDividerSize(2);
		splitPane.setPreferredSize(new Dimension(850, 500));
		
		// buttons
		selectButton = new JButton(I18NHelper.getUIString("commonui_select"));
		selectButton.addActionListener((e) -> select());
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		closeButton.addActionListener((e) -> close());
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		buttonPanel.add(selectButton);
		buttonPanel.add(closeButton);
		
		// Enter in the dialog triggers Select.
		getRootPane().setDefaultButton(selectButton);
		// close on ESC key
		getRootPane().registerKeyboardAction((e) -> close(),
			      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
			      JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		// With the first row preselected, the explicit selectionChanged call fills the statement
		// area and sets the Select button before the dialog is shown; with an empty history the
		// area stays blank and Select stays disabled.
		historyTable.selectFirstRow();
		selectionChanged();
	}
	
	protected JPanel createToolbar()
	{
		JPanel ret = new JPanel(new GridBagLayout());
		
		// The filter field comes from the table itself, so typing in it narrows the rows through
		// the table's filterator.
		JTextField filterField = historyTable.getFilterEditControl();
		Dimension filterDim = filterField.getPreferredSize();
		// This empty label has weight 1.0 and takes up all spare width, which pushes the filter
		// label and field to the right edge.
		ret.add(new JLabel(""), new GridBagConstraints(0, 0, 1, 1, 1.0, .3,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// The field gets a fixed width of 150 but keeps its own preferred height.
		filterField.setPreferredSize(new Dimension(150, (int)filterDim.getHeight()));
		ret.add(new JLabel(I18NHelper.getUIString("commonui_filter")+" :"), new GridBagConstraints(1, 0, 1, 1, 0.05, .3,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		ret.add(filterField, new GridBagConstraints(2, 0, 1, 1, 0.05, .3,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		return ret;
	}

	protected void selectionChanged()
	{
		//Set table entry query statement to text area
		KsqlQueryHistory.Entry entry = getSelectedEntry();
		statementArea.setText(entry == null ? "" : entry.getStatement());
		// Moving the caret to the start keeps long statements scrolled to their beginning, not
		// their end.
		statementArea.setCaretPosition(0);
		// enable the Select button if some item is selected
		selectButton.setEnabled(entry != null);
	}
		
	protected KsqlQueryHistory.Entry getSelectedEntry()
	{
		List<KsqlQueryHistory.Entry> selection = historyTable.getSelection();
		// No selection and several selected rows both give null, so Select acts only on a single
		// row.
		return selection.size() == 1 ? selection.get(0) : null;
	}
	
	protected void select()
	{
		KsqlQueryHistory.Entry entry = getSelectedEntry();
		if(entry == null)
			return;
		
		// The statement is stored before closing so the caller can still read it after the dialog
		// is disposed.
		selectedStatement = entry.getStatement();
		close();
	}
	
	protected void close()
	{
		if(!StringUtils.allWhitespace(DIALOG_KEY))
			Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);

		dispose();
	}
	
	
	public String getSelectedStatement()
	{
		return selectedStatement;
	}
}
