/*
 * Read-only table panel listing the plugins of one Kafka Connect connection, built on
 * GenericContentListPanel with create and drop turned off and empty tooltips for both.
 * setKafkaConnect fills the table with reload false, while the refresh action calls refreshObjects
 * with reload true; the flag is passed straight to getPlugins. The filterator makes class name,
 * plugin type and version searchable.
 */
package com.talribex.ui;

import ca.odell.glazedlists.TextFilterator;

import com.talribex.common.I18NHelper;
import com.talribex.common.KafkaConnect;
import com.talribex.model.KafkaConnectPlugin;
import com.talribex.ui.common.GenericContentListPanel;
import com.talribex.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class KafkaConnectPluginsListPanel extends GenericContentListPanel<KafkaConnectPlugin> {

	private KafkaConnect kafkaConnect;
	
	public KafkaConnectPluginsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {

		super(browserPanel, refreshIcon, printIcon, null, null);
	}

	public void setKafkaConnect(KafkaConnect kafkaConnect) throws Exception {
		// Compared by reference: passing the same instance again skips the fetch, so repeated
		// calls from the content panel's load do not call getPlugins each time.
		if (this.kafkaConnect == kafkaConnect) {
			return;
		}
		
		this.kafkaConnect = kafkaConnect;
		
		try {
			refreshObjects(false);
		} catch (Exception e) {
			// Clearing the field on failure means a later call with the same instance is not
			// skipped by the identity check and tries the fetch again.
			this.kafkaConnect = null;
			throw e;
		}
		
	}
	
	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		
		this.refreshObjects(true);
	}
	
	private void refreshObjects(boolean reload) throws Exception {
		
		// Cleared first, so a null or disconnected connection leaves an empty table rather than
		// the previous connection's plugins.
		table.clear();
		if (null != kafkaConnect && kafkaConnect.isConnected()) {
			
			List<KafkaConnectPlugin> objs = kafkaConnect.getPlugins(reload);
			// The column format is set only for a non-empty result; an empty list leaves the
			// table's current format in place.
			if (!objs.isEmpty()) {
				table.setTableFormat(new KafkaConnectPluginTableFormat());
			}
			table.clear();
			table.addAll(objs);
		}
	}
	
	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("kafkaconnectpluginspanel_refresh_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("kafkaconnectpluginspanel_print_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return "";
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public TextFilterator getFilterator() {
		// Each plugin adds three strings to the filter text, so a filter matches on its class
		// name, type or version.
		return (baseList, element) -> {

			KafkaConnectPlugin temp = (KafkaConnectPlugin) element;
			baseList.add(temp.getClassName());
			baseList.add(temp.getPluginType());
			baseList.add(temp.getVersion());
		};
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new KafkaConnectPluginTableFormat();
	}
}
