/*
 * Lists the schema registries kept in the environment's registry settings, with refresh, print,
 * create and drop actions supplied by the generic list panel. The table is filled from those
 * settings on refresh. An environment listener then adds or removes single registries as they
 * change, so no full reload is needed. Creating and dropping are delegated to the main frame, and
 * the text filter matches on name, endpoint and key.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.Environment;
import com.talribex.common.EnvironmentChangeAdapter;
import com.talribex.common.I18NHelper;
import com.talribex.common.SchemaRegistry;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public class SchemaRegistriesPanel extends GenericContentListPanel<SchemaRegistry>
{
	public SchemaRegistriesPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon,
			ImageIcon dropIcon, List<JToggleButton> additionalButtons)
	{
		super(browserPanel, refreshIcon, printIcon, createIcon, dropIcon, additionalButtons);
		
		// Keeps rows in step with registries added or removed elsewhere; the contains checks stop
		// a registry from appearing twice or an absent one from being removed.
		env.addChangeListener(new EnvironmentChangeAdapter()
		{
			@Override
			public void schemaRegistryAdded(SchemaRegistry temp)
			{
				if (table.containsObject(temp) == false)
				{
					table.addObject(temp);
				}
			}
			
			@Override
			public void schemaRegistryRemoved(SchemaRegistry temp)
			{
				if (table.containsObject(temp) == true)
				{
					table.removeObject(temp);
				}
			}
		});
		
		refreshObjects();
	}

	@Override
	public SoloTableFormat getEmptyTableFormat()
	{
		return new SchemaRegistryTableFormat();
	}
	
	@Override
	protected boolean createInt()
	{
		// The main frame's result for the create action is passed straight back as this action's
		// outcome.
		return this.browserPanel.getMainFrame().createRegistry();
	}

	@Override
	public String getRefreshTooltip()
	{
		return I18NHelper.getUIString("schemaregistriespanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip()
	{
		return I18NHelper.getUIString("schemaregistriespanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip()
	{
		return I18NHelper.getUIString("schemaregistriespanel_drop_button_tooltip");
	}

	@Override
	public String getCreateTooltip()
	{
		return I18NHelper.getUIString("schemaregistriespanel_add_cluster_button_tooltip");
	}

	@Override
	public TextFilterator getFilterator()
	{
		TextFilterator temp;
		
		temp = new TextFilterator()
		{
			@Override
			public void getFilterStrings(List baseList, Object baseObject)
			{
				SchemaRegistry temp;
				
				temp = (SchemaRegistry) baseObject;
				
				// Each registry contributes three strings, so filter text matching its name,
				// endpoint or key keeps the row visible.
				baseList.add(temp.getName());
				baseList.add(temp.getEndpoint());
				baseList.add(temp.getKey());
			}
		};
		
		return temp;
	}

	@Override
	protected boolean dropInt()
	{
		List<SchemaRegistry> selectedObjects;
		SchemaRegistry selected;
		MainFrame frame;
		
		selectedObjects = table.getSelection();
		
		// Only a single selection is dropped; with zero or several rows selected nothing is
		// deleted and false is returned.
		if (selectedObjects.size() == 1)
		{
			selected = selectedObjects.get(0);
			
			frame = MainFrame.getInstance();
			
			if (frame.deleteSchemaRegistry(selected) == true)
			{
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void refreshObjectsInt() throws Exception
	{
		refreshObjects(true);
	}

	/**
	 * Clears the table, repopulates it from the registry settings and selects the first row.
	 */
	public void refreshObjects(boolean reload) throws Exception
	{
		List<SchemaRegistry> objs;
		
		this.table.clear();

		objs = Environment.getEnv().getRegistrySettings().getSchemaRegistries();
		
		if (objs.isEmpty() == false)
		{
			// The format is installed only when at least one registry exists; with an empty list
			// the table keeps whatever format it already had.
			table.setTableFormat(new SchemaRegistryTableFormat());
		}
		
		table.clear();
		table.addAll(objs);
		table.selectFirstRow();
	}
}
