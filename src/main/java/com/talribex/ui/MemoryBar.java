/*
 * Shows JVM heap usage in a toolbar holding a 0–100 progress bar and a button that requests
 * garbage collection. The constructor lays out both components and starts a background thread that
 * calls updateBar in an endless loop. Each call samples the runtime, hands the new value and text
 * to the Swing event thread, then sleeps half a second. On Mac the used/total text goes to the
 * tooltip instead of being painted on the bar.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class MemoryBar extends JToolBar {

	private JProgressBar progress;
	/**
	 * Chooses whether updateBar writes the used/total text onto the bar or into its tooltip.
	 */
	private boolean showText = true;
	
	public MemoryBar() {
		// The memory text is only painted when not on Mac
		showText = ! Environment.getEnv().isMAC();

		// Garbage collector button
		ImageIcon icon = IconHelper.getGarbageCollector();
		
		JButton collectButton = new JButton(icon);
		// Sizing the button to its icon keeps it from growing taller than the bar beside it.
		collectButton.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		collectButton.setBorderPainted(false);
		collectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.gc();
			}
		});
		collectButton.setToolTipText(I18NHelper.getUIString("memorybar_garbage_collector_tooltip"));

		// Progress bar
		progress = new JProgressBar(0, 100);
		progress.setBorderPainted(false);
		progress.setStringPainted(true);
		// Width is fixed at 80 pixels, and the height matches the icon so the bar and button line
		// up.
		progress.setPreferredSize(new Dimension(80, icon.getIconHeight()));
		if (showText) {
			progress.setToolTipText(I18NHelper.getUIString("memorybar_progress_tooltip"));
		} else {
			progress.setStringPainted(false);
		}

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 0.1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 2, 2, 2);
		
		setFloatable(false);
		setLayout(new GridBagLayout());
		constraints.fill = GridBagConstraints.VERTICAL;
		add(progress, constraints);
		constraints.fill = GridBagConstraints.NONE;
		add(collectButton, constraints);
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					updateBar();
				}
			}
		}, "Memory Indicator");
		thread.start();
	}
	
	void updateBar() {
	
		try {
			double free = Runtime.getRuntime().freeMemory();
			double total = Runtime.getRuntime().totalMemory();
			double used = total - free;
			// Example: 30 MB used of 120 MB total gives 25.0, which the int cast turns into 25 on
			// the bar.
			double percent = used / total * 100.0d;
			
			final int num = (int) percent;
			// Megabyte figures are truncated when the text is built, so 30.7 shows as 30M.
			final double usedM = used / (1024 * 1024);
			final double totalM = total / (1024 * 1024);

			// Component changes are queued onto the event dispatch thread because this code runs
			// on the background thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					String txt = (int) usedM + "M / " + (int) totalM + "M";
					progress.setValue(num);
					if (showText) {
						progress.setString(txt);
					} else {
						progress.setToolTipText(txt);
					}
				}
			});
			// The sleep paces the loop, and without it the thread would sample and queue updates
			// nonstop. An interrupt or other exception is swallowed, and the loop simply calls
			// again.
			Thread.sleep(500);
		} catch (Exception e) {
			// Silently continue
		}
	}
	
}
