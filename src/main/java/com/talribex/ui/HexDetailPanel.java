/*
 * Shows a byte array as three monospaced text columns: hex offsets at the start of each 30-byte
 * row, the bytes as hex pairs (optionally space-separated, case per topic settings), and printable
 * ASCII with dots for other bytes. Caret listeners turn a character selection in the hex or ASCII
 * area into a byte range and mirror it into the other area, using the syncingSelection flag to
 * stop the echo from re-entering. Find, go-to and hash commands read the byte range from the hex
 * area's selection, and move the selection through selectByteRange. Offset-column visibility and
 * scroll syncing are stored as user settings, while the split divider ratio lives in a static
 * field shared by every panel.
 */
package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.FileUtils;
import com.talribex.common.HexString;
import com.talribex.common.I18NHelper;
import com.talribex.common.UserSettings;
import com.talribex.model.Topic;
import com.talribex.ui.common.MessageHighlight;
import com.talribex.ui.common.MessageHighlightUtils;
import com.talribex.ui.common.SoloSplitPane;
import com.talribex.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.CRC32;

import javax.swing.AbstractAction;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

public class HexDetailPanel extends JPanel
{
	/**
	 * Name of the only card in the content CardLayout.
	 */
	private static final String TYPE_HEX = "Hex";

	/**
	 * Every position conversion below assumes this row width and the text layout built by
	 * formatHexString and formatAsciiString, where each full row ends with exactly one '\n'.
	 */
	private static final int BYTES_PER_LINE = 30;
	/**
	 * Static fields initialise in text order, so this mask must stay above the SHORTCUT_
	 * constants; getMenuShortcutText reads it, and if it were declared later it would still be 0
	 * there and every label would say "Ctrl".
	 */
	private static final int MENU_SHORTCUT_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	private static final String SHORTCUT_FIND = getMenuShortcutText(KeyEvent.VK_F);
	private static final String SHORTCUT_FIND_NEXT = KeyEvent.getKeyText(KeyEvent.VK_F3);
	private static final String SHORTCUT_GO_TO = getMenuShortcutText(KeyEvent.VK_G);
	/**
	 * Static, so a divider position dragged in one panel becomes the starting ratio for panels
	 * created later; the listener keeps it between 0.1 and 0.9.
	 */
	private static double dividerRatio = 0.7;

	protected CardLayout card;

	/**
	 * True while this class writes a selection itself, so the caret events that the write fires in
	 * either area return at once instead of mapping the selection back again.
	 */
	private boolean syncingSelection;

	/**
	 * originalBytes keeps the caller's reference, possibly null, for "save binary"; bytes is the
	 * working copy of the reference and is replaced by an empty array when the input is null.
	 */
	private final byte[] originalBytes, bytes;
	private final boolean showSpaces, upperCase;
	private final String hexString;

	private JScrollPane offsetScroll, hexScroll, asciiScroll;
	/**
	 * activeCaretPanel decides which area the caret and selection status describe; a mouse press,
	 * a caret sync or selectByteRange changes it.
	 */
	private JTextArea offsetPanel, hexPanel, asciiPanel, activeCaretPanel;
	private JLabel dataTypeLabel, caretStatusLabel, selectionStatusLabel;
	private JButton saveBinaryButton, saveCurrentViewButton, findButton, goToOffsetButton, hashButton;
	private Runnable selectionChangedListener;
	/**
	 * Inputs remembered between dialog openings so each dialog starts with the previous values; F3
	 * repeats the search in lastFindText.
	 */
	private String lastFindText = "", lastOffsetText = "", lastLineText = "";
	private boolean lastGoToLine = true, lastFindMatchCase, lastFindWholeWords, offsetColumnVisible = true, syncVerticalScrolling = true;

	public HexDetailPanel(byte[] bytes)
	{
		this(bytes, null);
	}

	public HexDetailPanel(byte[] bytes, List<MessageHighlight> highlightRanges)
	{
		this(null, bytes, highlightRanges);
	}

	public HexDetailPanel(Topic topic, byte[] bytes, List<MessageHighlight> highlightRanges)
	{
		this(topic, bytes, highlightRanges, true);
	}

	/**
	 * Builds the text areas first, then the scroll panes, then the status labels, then the layout;
	 * each step needs objects made by the earlier ones.
	 */
	public HexDetailPanel(Topic topic, byte[] bytes, List<MessageHighlight> highlightRanges, boolean showButtons)
	{
		originalBytes = bytes;
		this.bytes = (bytes == null ? new byte[0] : bytes);
		upperCase = TopicDisplaySettings.isHexDetailsUpperCase(topic);
		showSpaces = TopicDisplaySettings.isHexDetailsShowSpaces(topic);
		// Contiguous hex with two characters per byte; spaces and line breaks are added later by
		// formatHexString.
		hexString = (bytes == null ? "" : HexString.bufferToHex(bytes, 0, bytes.length, upperCase));

		int len = this.bytes.length;
		hexPanel = new JTextArea(formatHexString(hexString, showSpaces));
		activeCaretPanel = hexPanel;
		hexPanel.setEditable(false);

		// Highlight ranges go only to the hex area, and the helper receives the unformatted hex
		// and the spacing flag along with the area.
		MessageHighlightUtils.applyFormattedHexRanges(hexPanel, hexString, highlightRanges, showSpaces);

		UIUtils.setMonospaceFont(hexPanel);

		// One offset line per 30-byte row, so its line count matches the hex area.
		offsetPanel = new JTextArea(formatOffsetString(len));
		offsetPanel.setEditable(false);
		// Not focusable, so keyboard focus and the shortcuts move only between the hex and ASCII
		// areas.
		offsetPanel.setFocusable(false);
		UIUtils.setMonospaceFont(offsetPanel);

		asciiPanel = new JTextArea(formatAsciiString(this.bytes));
		asciiPanel.setEditable(false);
		UIUtils.setMonospaceFont(asciiPanel);

		// The byte count is captured once here because the data shown never changes after
		// construction.
		addSelectionSync(hexPanel, asciiPanel, showSpaces, len);
		installKeyboardActions(hexPanel);
		installKeyboardActions(asciiPanel);

		hexScroll = new JScrollPane(hexPanel);
		offsetScroll = new JScrollPane(offsetPanel);
		asciiScroll = new JScrollPane(asciiPanel);
		offsetScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		offsetScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The offset pane has no scroll bars but shares the hex pane's vertical model, so its rows
		// move with the hex rows.
		offsetScroll.getVerticalScrollBar().setModel(hexScroll.getVerticalScrollBar().getModel());
		// These calls pass save=false so the values just read are not written back, and they must
		// come after all three scroll panes exist because both setters use them.
		setOffsetColumnVisible(settings().getBooleanSetting("hex_details_show_offset_column").booleanValue(), false);
		setSyncVerticalScrolling(settings().getBooleanSetting("hex_details_sync_vertical_scrolling").booleanValue(), false);

		JPanel hexWithOffsetsPanel = new JPanel(new BorderLayout());
		hexWithOffsetsPanel.add(offsetScroll, BorderLayout.WEST);
		hexWithOffsetsPanel.add(hexScroll, BorderLayout.CENTER);

		// Applies the stored ratio once, at the first layout with a real width, since a location
		// computed from width 0 would put the divider at 0; with width 1000 and ratio 0.7 the
		// divider goes to 700.
		JSplitPane splitPane = new SoloSplitPane(JSplitPane.HORIZONTAL_SPLIT, hexWithOffsetsPanel, asciiScroll)
		{
			private boolean initialized;

			@Override
			public void doLayout()
			{
				if( !initialized && getWidth() > 0 )
				{
					initialized = true;
					setDividerLocation((int) (getWidth() * dividerRatio));
				}
				super.doLayout();
			}
		};
		// On later resizes 70% of any gained or lost width goes to the hex side.
		splitPane.setResizeWeight(0.7);
		splitPane.setDividerSize(2);
		// Records each divider move as a ratio; a divider at 50 in a width of 1000 gives 0.05 and
		// is stored as 0.1, and events while width or location is 0 are ignored.
		splitPane.addPropertyChangeListener("dividerLocation", evt ->
		{
			int width = splitPane.getWidth();
			int dividerLocation = splitPane.getDividerLocation();
			if( width > 0 && dividerLocation > 0 )
			{
				dividerRatio = Math.max(0.1, Math.min(0.9, (double) dividerLocation / width));
			}
		});

		selectionStatusLabel = new JLabel();
		caretStatusLabel = new JLabel();
		// The length never changes, so the label's own text is its widest prototype.
		dataTypeLabel = new JLabel(getLengthStatus());
		configureStatusLabel(dataTypeLabel, dataTypeLabel.getText());
		// The prototype uses the largest numbers the caret status can reach; Math.max(1, ...)
		// keeps at least one digit when the data is empty.
		configureStatusLabel(caretStatusLabel, I18NHelper.getUIString("textviewerpanel_caret_status",
				Integer.toString(getMaxLine()), Integer.toString(Math.max(1, len + 1)), Integer.toString(Math.max(1, len + 1))));
		configureStatusLabel(selectionStatusLabel, I18NHelper.getUIString("textviewerpanel_selection_status",
				Integer.toString(Math.max(1, len + 1)), Integer.toString(Math.max(1, len + 1)), Integer.toString(Math.max(1, len + 1))));
		// Sets the real initial texts; hashButton is still null here because the header is built
		// later, which is why updateStatus checks it for null.
		updateStatus(0, 0);

		card = new CardLayout(0, 0);
		JPanel contentPanel = new JPanel(card);
		contentPanel.add(splitPane, TYPE_HEX);

		setLayout(new BorderLayout());

		// Without buttons the header, status row and popup are left out, so the buttons stay null;
		// the keyboard shortcuts are still installed.
		if( showButtons )
		{
			add(createHeaderPanel(), BorderLayout.NORTH);
			add(createStatusPanel(), BorderLayout.SOUTH);
			installContextMenu(this::createContextMenu);
		}

		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns the hex area text with its spaces and line breaks, which is what "save current view"
	 * writes.
	 */
	public String getCurrentViewText()
	{
		return hexPanel.getText();
	}

	/**
	 * Each call sets a new popup on all three areas, replacing the one installed before.
	 */
	public void installContextMenu(Supplier<JPopupMenu> popupSupplier)
	{
		// Every text view gets a popup built from the same supplier.
		installContextMenu(offsetPanel, popupSupplier);
		installContextMenu(hexPanel, popupSupplier);
		installContextMenu(asciiPanel, popupSupplier);
	}

	public void setSelectionChangedListener(Runnable selectionChangedListener)
	{
		this.selectionChangedListener = selectionChangedListener;
	}

	/**
	 * Compares byte positions derived from the hex area only; a bare caret maps start and end to
	 * the same byte.
	 */
	public boolean hasSelection()
	{
		return getSelectedByteEnd() > getSelectedByteStart();
	}

	public int[] getCaretLocation()
	{
		JTextArea textArea = (activeCaretPanel == null ? hexPanel : activeCaretPanel);
		// The caret position is capped at the text length before the scan.
		int position = Math.min(textArea.getCaretPosition(), textArea.getText().length());
		int line = 1, column = 1;
		String text = textArea.getText();
		for( int i = 0; i < position; i++ )
		{
			if( text.charAt(i) == '\n' )
			{
				line++;
				column = 1;
			}
			else
			{
				column++;
			}
		}
		return new int[] {line, column, position + 1};
	}

	/**
	 * Reports characters in the active area, not bytes: a selection from 3 to 9 gives {4, 9, 6},
	 * that is 1-based start, inclusive end and length; null when nothing is selected.
	 */
	public int[] getSelectionLocation()
	{
		JTextArea textArea = (activeCaretPanel == null ? hexPanel : activeCaretPanel);
		int start = Math.min(textArea.getSelectionStart(), textArea.getSelectionEnd());
		int end = Math.max(textArea.getSelectionStart(), textArea.getSelectionEnd());
		if( start == end )
			return null;

		return new int[] {start + 1, end, end - start};
	}

	public boolean isOffsetColumnVisible()
	{
		return offsetColumnVisible;
	}

	public void setOffsetColumnVisible(boolean visible)
	{
		setOffsetColumnVisible(visible, true);
	}

	/**
	 * Only the public setter persists the choice; the constructor passes false.
	 */
	private void setOffsetColumnVisible(boolean visible, boolean save)
	{
		offsetColumnVisible = visible;
		offsetScroll.setVisible(visible);
		if( save )
		{
			settings().getSetting("hex_details_show_offset_column").setNewValue(visible);
		}
		revalidate();
		repaint();
	}

	public boolean isSyncVerticalScrolling()
	{
		return syncVerticalScrolling;
	}

	public void setSyncVerticalScrolling(boolean sync)
	{
		setSyncVerticalScrolling(sync, true);
	}

	/**
	 * Same pattern as the offset column: the flag is stored, optionally persisted, then applied to
	 * the scroll bar model.
	 */
	private void setSyncVerticalScrolling(boolean sync, boolean save)
	{
		syncVerticalScrolling = sync;
		if( save )
		{
			settings().getSetting("hex_details_sync_vertical_scrolling").setNewValue(sync);
		}

		if( sync )
		{
			// Sharing the bounded-range model keeps both panes scrolled together.
			asciiScroll.getVerticalScrollBar().setModel(hexScroll.getVerticalScrollBar().getModel());
		}
		else
		{
			// The ASCII pane keeps its independent position but copies the current range/size.
			BoundedRangeModel model = asciiScroll.getVerticalScrollBar().getModel();
			asciiScroll.getVerticalScrollBar().setModel(new DefaultBoundedRangeModel(
					model.getValue(), model.getExtent(), model.getMinimum(), model.getMaximum()));
		}
		revalidate();
		repaint();
	}

	/**
	 * Read through the global environment on every call rather than cached.
	 */
	private UserSettings settings()
	{
		return Environment.getEnv().getUserSettings();
	}

	/**
	 * Each area gets its own popup whose contents are rebuilt from the supplier every time it
	 * opens.
	 */
	private void installContextMenu(JComponent component, Supplier<JPopupMenu> popupSupplier)
	{
		// Build at the last possible moment so dynamic enabled and selected states are always current.
		component.setComponentPopupMenu(new JPopupMenu()
		{
			@Override
			public void show(Component invoker, int x, int y)
			{
				// Clears the items from the last showing so they do not pile up.
				removeAll();
				JPopupMenu popup = popupSupplier.get();
				// getComponents returns an array copy, so moving each item into this popup, which
				// removes it from the supplier's popup, does not disturb the loop.
				for( Component c : popup.getComponents() )
				{
					add(c);
				}
				// A supplier that returns an empty menu means nothing is shown.
				if( getComponentCount() > 0 )
				{
					super.show(invoker, x, y);
				}
			}
		});
	}

	/**
	 * Buttons sit in one GridBag row, and the trailing empty label with weight 1.0 takes the spare
	 * width so the buttons stay left-aligned.
	 */
	private JPanel createHeaderPanel()
	{
		JPanel labelPanel = new JPanel(new GridBagLayout());
		int i = 0;

		saveBinaryButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getToolbarSave()));
		saveCurrentViewButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getSaveAs()));
		findButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getFind()));
		goToOffsetButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getGoTo()));
		hashButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getChecksum()));
		saveBinaryButton.setToolTipText(I18NHelper.getUIString("textviewerpanel_save_undecorated_binary_tooltip"));
		// Saves the caller's original reference, which may be null, not the empty substitute.
		saveBinaryButton.addActionListener(e -> MainFrame.getInstance().saveBinary(originalBytes));
		saveCurrentViewButton.setToolTipText(I18NHelper.getUIString("textviewerpanel_save_current_view_tooltip"));
		saveCurrentViewButton.addActionListener(e -> saveCurrentView());
		findButton.setToolTipText(getTooltip("hexviewerpanel_find_bytes_tooltip", SHORTCUT_FIND));
		findButton.addActionListener(e -> showFindBytesDialog());
		goToOffsetButton.setToolTipText(getTooltip("hexviewerpanel_go_to_offset_tooltip", SHORTCUT_GO_TO));
		goToOffsetButton.addActionListener(e -> showGoToOffsetDialog());
		hashButton.setToolTipText(I18NHelper.getUIString("hexviewerpanel_hashes_tooltip"));
		// Starts disabled; updateStatus enables it only while a non-empty byte range is selected.
		hashButton.setEnabled(false);
		hashButton.addActionListener(e -> showHashes());

		labelPanel.add(saveBinaryButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		labelPanel.add(saveCurrentViewButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		labelPanel.add(findButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		// The wider right inset sets the hash button apart from the navigation buttons.
		labelPanel.add(goToOffsetButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 8), 0, 0));
		labelPanel.add(hashButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 8), 0, 0));
		labelPanel.add(new JLabel("") ,
				new GridBagConstraints(i, 0, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		return labelPanel;
	}

	/**
	 * The leading empty label with weight 1.0 pushes the three status labels to the right edge.
	 */
	private JPanel createStatusPanel()
	{
		JPanel statusPanel = new JPanel(new GridBagLayout());
		int i = 0;

		statusPanel.add(new JLabel("") ,
				new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		statusPanel.add(dataTypeLabel,
				new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));
		statusPanel.add(caretStatusLabel,
				new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));
		statusPanel.add(selectionStatusLabel,
				new GridBagConstraints(i, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 8, 2, 2), 0, 0));

		return statusPanel;
	}

	private void configureStatusLabel(JLabel label, String prototypeText)
	{
		// The current text is kept so it can be restored after measuring with the prototype.
		String text = label.getText();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setText(prototypeText);
		// Use the widest expected status text so changing captions does not shift the layout.
		Dimension size = label.getPreferredSize();
		label.setMinimumSize(size);
		label.setPreferredSize(size);
		label.setText(text);
	}

	private String getLengthStatus()
	{
		return I18NHelper.getUIString("textviewerpanel_length_bytes_status", I18NHelper.formatLong(bytes.length));
	}

	/**
	 * A null file means the chooser was cancelled; the formatted hex is written as UTF-8, and any
	 * failure is reported in an error dialog.
	 */
	private void saveCurrentView()
	{
		try
		{
			File file = MainFrame.getSaveFile(this, new FileNameExtensionFilter(I18NHelper.getUIString("textviewerpanel_current_view_file_description"), "txt"),
					null, "message_detail_save_dir");
			if( file == null )
				return;

			FileUtils.writeTextFile(getCurrentViewText(), file, StandardCharsets.UTF_8.name());
			MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved", "mainframe_file_successfully_saved_title");
		}
		catch( Exception e )
		{
			MessageDialog.showExceptionDialog(this, e, "mainframe_error_saving_file");
		}
	}

	/**
	 * Rebuilt each time the popup opens, so "find next" is enabled only while a search string is
	 * remembered, hash only while the hash button is enabled, and the check boxes show current
	 * state.
	 */
	private JPopupMenu createContextMenu()
	{
		JPopupMenu popup = new JPopupMenu();
		popup.add(createMenuItem("textviewerpanel_save_undecorated_binary_tooltip", IconHelper.getToolbarSave(),
				null, true, () -> saveBinaryButton.doClick()));
		popup.add(createMenuItem("textviewerpanel_save_current_view_tooltip", IconHelper.getSaveAs(),
				null, true, () -> saveCurrentViewButton.doClick()));
		popup.addSeparator();
		popup.add(createMenuItem("hexviewerpanel_find_bytes_tooltip", IconHelper.getFind(),
				SHORTCUT_FIND, true, () -> findButton.doClick()));
		popup.add(createMenuItem("textviewerpanel_find_next_tooltip", IconHelper.getFind(),
				SHORTCUT_FIND_NEXT, hasLastFindText(), () -> findNextBytes()));
		popup.add(createMenuItem("hexviewerpanel_go_to_offset_tooltip", IconHelper.getGoTo(),
				SHORTCUT_GO_TO, true, () -> goToOffsetButton.doClick()));
		popup.addSeparator();
		popup.add(createCheckBoxMenuItem("hexviewerpanel_toggle_offset_column", null,
				offsetColumnVisible, true, () -> setOffsetColumnVisible(!offsetColumnVisible)));
		popup.add(createCheckBoxMenuItem("hexviewerpanel_toggle_sync_vertical_scrolling", null,
				syncVerticalScrolling, true, () -> setSyncVerticalScrolling(!syncVerticalScrolling)));
		popup.add(createMenuItem("hexviewerpanel_hashes_tooltip", IconHelper.getChecksum(),
				null, hashButton.isEnabled(), () -> hashButton.doClick()));
		return popup;
	}

	/**
	 * True once a non-empty search text has been remembered from the find dialog.
	 */
	private boolean hasLastFindText()
	{
		return (lastFindText != null && lastFindText.length() > 0);
	}

	private JMenuItem createMenuItem(String labelKey, ImageIcon icon, String shortcut, boolean enabled, Runnable action)
	{
		JMenuItem item = new JMenuItem(getMenuLabel(labelKey, shortcut), icon);
		item.addActionListener(e -> action.run());
		item.setEnabled(enabled);
		return item;
	}

	private JMenuItem createCheckBoxMenuItem(String labelKey, ImageIcon icon, boolean selected, boolean enabled, Runnable action)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(I18NHelper.getUIString(labelKey), icon, selected);
		item.addActionListener(e -> action.run());
		item.setEnabled(enabled);
		return item;
	}

	/**
	 * Appends the shortcut in parentheses, so label "X" with shortcut "Ctrl-F" becomes "X
	 * (Ctrl-F)"; without a shortcut the label is returned as is.
	 */
	private String getMenuLabel(String labelKey, String shortcut)
	{
		String label = I18NHelper.getUIString(labelKey);
		if( shortcut == null )
			return label;

		return label + " (" + shortcut + ")";
	}

	/**
	 * Unlike getMenuLabel, this always appends the shortcut, so a null shortcut would show as
	 * "(null)"; every caller passes one.
	 */
	private String getTooltip(String key, String shortcut)
	{
		return I18NHelper.getUIString(key) + " (" + shortcut + ")";
	}

	/**
	 * Uses "Cmd" when the platform shortcut mask includes the meta key and "Ctrl" otherwise, so on
	 * a Ctrl platform VK_G gives "Ctrl-G".
	 */
	private static String getMenuShortcutText(int keyCode)
	{
		String modifier = ((MENU_SHORTCUT_MASK & InputEvent.META_MASK) != 0 ? "Cmd" : "Ctrl");
		return modifier + "-" + KeyEvent.getKeyText(keyCode);
	}

	/**
	 * Binds shortcut-F, F3 and shortcut-G while the given area has focus; the constructor installs
	 * them on the hex and ASCII areas.
	 */
	private void installKeyboardActions(JComponent component)
	{
		component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, MENU_SHORTCUT_MASK), "findBytes");
		component.getActionMap().put("findBytes", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showFindBytesDialog();
			}
		});
		component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "findNextBytes");
		component.getActionMap().put("findNextBytes", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				findNextBytes();
			}
		});
		component.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_G, MENU_SHORTCUT_MASK), "goToOffset");
		component.getActionMap().put("goToOffset", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showGoToOffsetDialog();
			}
		});
	}

	/**
	 * Each listener passes a flag saying which way to convert, so one method handles both
	 * directions.
	 */
	private void addSelectionSync(JTextArea hexPanel, JTextArea asciiPanel, boolean showSpaces, int byteCount)
	{
		hexPanel.addCaretListener(e -> syncSelection(e, hexPanel, asciiPanel, true, showSpaces, byteCount));
		asciiPanel.addCaretListener(e -> syncSelection(e, asciiPanel, hexPanel, false, showSpaces, byteCount));
		installMouseSelectionVisibility(hexPanel, asciiPanel);
		installMouseSelectionVisibility(asciiPanel, hexPanel);
	}

	/**
	 * A press makes the pressed area the one whose caret the status reports.
	 */
	private void installMouseSelectionVisibility(JTextArea source, JTextArea target)
	{
		source.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				activeCaretPanel = source;
				source.getCaret().setSelectionVisible(true);
			}
		});
		source.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseDragged(MouseEvent e)
			{
				// Sets each area's highlight now from whether it has a selection, then again after
				// events already queued by the drag have been handled.
				showSelection(source, target);
				SwingUtilities.invokeLater(() -> showSelection(source, target));
			}
		});
	}

	/**
	 * Turns the caret's dot and mark into a byte range, rounding the start down and the end up to
	 * whole bytes, then maps it into the other area; with spaces, hex characters 4 to 7 give bytes
	 * 1 to 3 and ASCII characters 1 to 3.
	 */
	private void syncSelection(CaretEvent e, JTextArea source, JTextArea target, boolean sourceIsHex, boolean showSpaces, int byteCount)
	{
		// Returns for caret events caused by this class's own selection writes, and for empty
		// data, where no mapping is possible.
		if( syncingSelection || byteCount < 1 )
			return;

		activeCaretPanel = source;
		int start = Math.min(e.getDot(), e.getMark());
		int end = Math.max(e.getDot(), e.getMark());
		int byteStart = (sourceIsHex ? hexPositionToByteIndex(start, showSpaces, byteCount, false) : asciiPositionToByteIndex(start, byteCount, false));
		// A bare caret keeps end equal to start, so the other area also gets a bare caret at the
		// same byte.
		int byteEnd = (start == end ? byteStart : (sourceIsHex ? hexPositionToByteIndex(end, showSpaces, byteCount, true) : asciiPositionToByteIndex(end, byteCount, true)));
		int targetStart = (sourceIsHex ? byteIndexToAsciiPosition(byteStart, byteCount) : byteIndexToHexPosition(byteStart, showSpaces, byteCount));
		int targetEnd = (sourceIsHex ? byteIndexToAsciiPosition(byteEnd, byteCount) : byteIndexToHexPosition(byteEnd, showSpaces, byteCount));

		// Set before target.select, because that call fires the target's caret listener, which
		// must return early; finally clears the flag even if a step throws.
		syncingSelection = true;
		try
		{
			target.select(targetStart, targetEnd);
			source.getCaret().setSelectionVisible(start != end);
			target.getCaret().setSelectionVisible(targetStart != targetEnd);
			if( start != end )
			{
				// Reapplied after pending events so a highlight changed meanwhile is set again.
				SwingUtilities.invokeLater(() -> showSelection(source, target));
			}
			updateStatus(byteStart, byteEnd);
		}
		finally
		{
			syncingSelection = false;
		}
	}

	private void showSelection(JTextArea source, JTextArea target)
	{
		source.getCaret().setSelectionVisible(source.getSelectionStart() != source.getSelectionEnd());
		target.getCaret().setSelectionVisible(target.getSelectionStart() != target.getSelectionEnd());
	}

	/**
	 * Case-sensitive search without whole-word matching.
	 */
	public boolean findBytes(String value)
	{
		return findBytes(value, true, false);
	}

	/**
	 * Searches from the end of the current selection, so repeated calls step forward, then wraps
	 * to the start once; with a 2-byte match selected at 40, the search starts at 42, and if
	 * nothing follows it the rescan from 0 can find 40 again.
	 */
	public boolean findBytes(String value, boolean matchCase, boolean wholeWords)
	{
		SearchBytes pattern = parseSearchBytes(value);
		// An empty pattern, including a null or blank input, or empty data finds nothing.
		if( pattern.getBytes().length < 1 || bytes.length < 1 )
			return false;

		int start = getSelectedByteEnd();
		if( start >= bytes.length )
		{
			start = 0;
		}

		int index = indexOf(bytes, pattern, start, matchCase, wholeWords);
		// The second pass covers the whole array again, including the part the first pass already
		// scanned.
		if( index < 0 && start > 0 )
		{
			index = indexOf(bytes, pattern, 0, matchCase, wholeWords);
		}
		if( index < 0 )
			return false;

		selectByteRange(index, index + pattern.getBytes().length);
		return true;
	}

	/**
	 * The dialog's callback runs a search each time it is triggered while the dialog is open; the
	 * inputs are remembered only when showDialog returns options, not on cancel.
	 */
	public void showFindBytesDialog()
	{
		TextFindDialog dialog = new TextFindDialog(this, I18NHelper.getUIString("hexviewerpanel_find_bytes_prompt"),
				lastFindText, lastFindMatchCase, lastFindWholeWords, options ->
				{
					boolean found = findBytes(options.getText(), options.isMatchCase(), options.isWholeWords());
					if( !found )
					{
						MessageDialog.showMessageDialog(this, "textviewerpanel_no_match", "commonui_search");
					}
					return found;
				});
		TextFindDialog.Options options = dialog.showDialog();
		if( options == null )
			return;

		lastFindText = options.getText();
		lastFindMatchCase = options.isMatchCase();
		lastFindWholeWords = options.isWholeWords();
	}

	/**
	 * Repeats the last search with its stored options and shows "no match" when it fails.
	 */
	private void findNextBytes()
	{
		if( lastFindText == null || lastFindText.length() < 1 )
			return;

		if( !findBytes(lastFindText, lastFindMatchCase, lastFindWholeWords) )
		{
			MessageDialog.showMessageDialog(this, "textviewerpanel_no_match", "commonui_search");
		}
	}

	/**
	 * Input is read as hex when, with all whitespace removed, it is a non-empty, even-length run
	 * of hex digits: "de ad" becomes two bytes, while "abc" (odd length) is searched as three
	 * UTF-8 bytes, and a word such as "cafe" is searched as two bytes.
	 */
	private SearchBytes parseSearchBytes(String value)
	{
		if( value == null )
			return new SearchBytes(new byte[0], true);

		String trimmed = value.trim();
		String compactHex = trimmed.replaceAll("\\s", "");
		if( compactHex.length() > 0 && compactHex.length() % 2 == 0 && compactHex.matches("[0-9a-fA-F]+") )
		{
			try
			{
				return new SearchBytes(HexString.hexToBuffer(compactHex), true);
			}
			catch( Exception e )
			{
				// Fall back to the supplied text if it looks like hex but cannot be decoded.
			}
		}

		// The text fallback keeps the inner spaces, since only leading and trailing whitespace was
		// trimmed.
		return new SearchBytes(trimmed.getBytes(StandardCharsets.UTF_8), false);
	}

	/**
	 * Simple forward scan for the first match at or after start; when the pattern is longer than
	 * the content the loop never runs and -1 is returned.
	 */
	private int indexOf(byte[] content, SearchBytes pattern, int start, boolean matchCase, boolean wholeWords)
	{
		byte[] patternBytes = pattern.getBytes();
		for( int i = Math.max(0, start); i <= content.length - patternBytes.length; i++ )
		{
			boolean match = true;
			for( int j = 0; j < patternBytes.length; j++ )
			{
				// Hex patterns always compare bytes exactly, whatever matchCase says.
				if( !bytesEqual(content[i + j], patternBytes[j], matchCase || pattern.isHex()) )
				{
					match = false;
					break;
				}
			}
			// Whole-word checks apply only to text patterns.
			if( match && (!wholeWords || pattern.isHex() || isWholeWord(content, i, i + patternBytes.length)) )
				return i;
		}
		return -1;
	}

	/**
	 * Without matchCase, only ASCII A-Z are folded; other bytes, such as parts of multi-byte UTF-8
	 * characters, must match exactly.
	 */
	private boolean bytesEqual(byte left, byte right, boolean matchCase)
	{
		if( matchCase )
			return left == right;

		return toLowerAscii(left) == toLowerAscii(right);
	}

	private byte toLowerAscii(byte value)
	{
		return (value >= 'A' && value <= 'Z' ? (byte) (value + ('a' - 'A')) : value);
	}

	/**
	 * The edges of the array count as word boundaries, so a match at offset 0 or at the end passes
	 * on that side.
	 */
	private boolean isWholeWord(byte[] content, int start, int end)
	{
		return (start <= 0 || !isWordByte(content[start - 1]))
				&& (end >= content.length || !isWordByte(content[end]));
	}

	/**
	 * Word bytes are ASCII letters, digits and underscore; the unsigned value makes every byte
	 * from 0x80 up a non-word byte.
	 */
	private boolean isWordByte(byte value)
	{
		int unsigned = value & 0xff;
		return (unsigned >= 'A' && unsigned <= 'Z')
				|| (unsigned >= 'a' && unsigned <= 'z')
				|| (unsigned >= '0' && unsigned <= '9')
				|| unsigned == '_';
	}

	public void showGoToOffsetDialog()
	{
		showGoToDialog();
	}

	/**
	 * The dialog works in line or offset mode; the label provider supplies each mode's texts, the
	 * callback dispatches to goToLine or goToOffset, and the last mode and the last value of each
	 * mode are kept separately.
	 */
	private void showGoToDialog()
	{
		GoToDialog dialog = new GoToDialog(this, I18NHelper.getUIString("hexviewerpanel_offset"),
				lastGoToLine, lastLineText, lastOffsetText, new GoToDialog.LabelProvider()
		{
			@Override
			public String getCurrentLabel(boolean line)
			{
				return I18NHelper.getUIString(line ? "hexviewerpanel_current_line" : "hexviewerpanel_current_position");
			}

			@Override
			public String getCurrentValue(boolean line)
			{
				// Line mode shows the 1-based row of the selection start; offset mode shows the
				// 0-based byte index.
				return I18NHelper.formatLong(line ? getCurrentLine() : getSelectedByteStart());
			}

			@Override
			public String getTargetLabel(boolean line)
			{
				return I18NHelper.getUIString(line ? "hexviewerpanel_go_to_line" : "hexviewerpanel_go_to_position");
			}

			@Override
			public String getMaxLabel(boolean line)
			{
				return I18NHelper.getUIString(line ? "hexviewerpanel_max_line" : "hexviewerpanel_max_position");
			}

			@Override
			public String getMaxValue(boolean line)
			{
				return I18NHelper.formatLong(line ? getMaxLine() : getMaxOffset());
			}
		}, target -> target.isLine() ? goToLine(target.getValue()) : goToOffset(target.getValue()));
		GoToDialog.Options options = dialog.showDialog();
		if( options == null )
			return;

		lastGoToLine = options.isLine();
		if( options.isLine() )
		{
			lastLineText = options.getValue();
		}
		else
		{
			lastOffsetText = options.getValue();
		}
	}

	/**
	 * 1-based row of the selection's first byte, for example byte 65 is on row 65 / 30 + 1 = 3; 0
	 * for empty data.
	 */
	private int getCurrentLine()
	{
		if( bytes.length < 1 )
			return 0;

		return (getSelectedByteStart() / BYTES_PER_LINE) + 1;
	}

	/**
	 * Ceiling division: 61 bytes give (61 + 29) / 30 = 3 rows.
	 */
	private int getMaxLine()
	{
		if( bytes.length < 1 )
			return 0;

		return ((bytes.length + BYTES_PER_LINE - 1) / BYTES_PER_LINE);
	}

	/**
	 * Last valid 0-based index, or 0 when there is no data.
	 */
	private int getMaxOffset()
	{
		return Math.max(0, bytes.length - 1);
	}

	/**
	 * Accepts rows 1 to getMaxLine and selects the row's first byte, so row 3 selects byte 60
	 * only; a bad number, an out-of-range row or a null value all end in the error dialog and
	 * false.
	 */
	private boolean goToLine(String value)
	{
		try
		{
			int line = Integer.parseInt(value.trim());
			if( line < 1 || line > getMaxLine() )
				throw new NumberFormatException();

			int offset = (line - 1) * BYTES_PER_LINE;
			selectByteRange(offset, Math.min(bytes.length, offset + 1));
			return true;
		}
		catch( Exception e )
		{
			MessageDialog.showMessageDialog(this, "hexviewerpanel_invalid_line", "commonui_error");
		}
		return false;
	}

	/**
	 * Accepts indexes 0 to length - 1 in decimal or with a 0x prefix, so "0x1F" selects byte 31;
	 * every failure shows the error dialog and returns false.
	 */
	private boolean goToOffset(String value)
	{
		try
		{
			int offset = parseOffset(value);
			if( offset < 0 || offset >= bytes.length )
				throw new NumberFormatException();

			selectByteRange(offset, Math.min(bytes.length, offset + 1));
			return true;
		}
		catch( Exception e )
		{
			MessageDialog.showMessageDialog(this, "hexviewerpanel_invalid_offset", "commonui_error");
		}
		return false;
	}

	/**
	 * Only a leading 0x or 0X switches to base 16; a negative number parses here and is rejected
	 * by the caller.
	 */
	private int parseOffset(String value)
	{
		String text = (value == null ? "" : value.trim());
		if( text.startsWith("0x") || text.startsWith("0X") )
		{
			return Integer.parseInt(text.substring(2), 16);
		}
		return Integer.parseInt(text);
	}

	/**
	 * Selects bytes [start, end) in both areas with the echo guard set, gives the hex area focus
	 * and makes it the active one.
	 */
	private void selectByteRange(int start, int end)
	{
		int hexStart = byteIndexToHexPosition(start, showSpaces, bytes.length);
		int hexEnd = byteIndexToHexPosition(end, showSpaces, bytes.length);
		int asciiStart = byteIndexToAsciiPosition(start, bytes.length);
		int asciiEnd = byteIndexToAsciiPosition(end, bytes.length);

		syncingSelection = true;
		try
		{
			activeCaretPanel = hexPanel;
			hexPanel.requestFocusInWindow();
			hexPanel.select(hexStart, hexEnd);
			asciiPanel.select(asciiStart, asciiEnd);
			// Leaves the mark at the start and the dot at the end, so the caret sits after the
			// selected range.
			hexPanel.setCaretPosition(hexStart);
			hexPanel.moveCaretPosition(hexEnd);
			preserveSelectionVisibility();
			updateStatus(start, end);
		}
		finally
		{
			syncingSelection = false;
		}
	}

	/**
	 * Start byte rounded down from the hex selection; both this and getSelectedByteEnd read the
	 * hex area whichever area is active.
	 */
	private int getSelectedByteStart()
	{
		return hexPositionToByteIndex(Math.min(hexPanel.getSelectionStart(), hexPanel.getSelectionEnd()), showSpaces, bytes.length, false);
	}

	/**
	 * A bare caret returns the same byte as the start, giving an empty range; otherwise the end is
	 * rounded up to a whole byte.
	 */
	private int getSelectedByteEnd()
	{
		int start = Math.min(hexPanel.getSelectionStart(), hexPanel.getSelectionEnd());
		int end = Math.max(hexPanel.getSelectionStart(), hexPanel.getSelectionEnd());
		if( start == end )
		{
			return hexPositionToByteIndex(start, showSpaces, bytes.length, false);
		}

		return hexPositionToByteIndex(end, showSpaces, bytes.length, true);
	}

	/**
	 * The byte range only controls the hash button and the highlight; the caret and selection
	 * labels come from the active area's character positions, and the listener is called last.
	 */
	private void updateStatus(int byteStart, int byteEnd)
	{
		int length = Math.max(0, byteEnd - byteStart);
		int[] selection = getSelectionLocation();
		dataTypeLabel.setText(getLengthStatus());
		int[] location = getCaretLocation();
		caretStatusLabel.setText(I18NHelper.getUIString("textviewerpanel_caret_status",
				Integer.toString(location[0]), Integer.toString(location[1]), Integer.toString(location[2])));
		if( selection == null )
		{
			selectionStatusLabel.setText("");
		}
		else
		{
			selectionStatusLabel.setText(I18NHelper.getUIString("textviewerpanel_selection_status",
					Integer.toString(selection[0]), Integer.toString(selection[1]), Integer.toString(selection[2])));
		}
		if( hashButton != null )
		{
			hashButton.setEnabled(length > 0);
		}
		if( length > 0 )
		{
			preserveSelectionVisibility();
		}
		if( selectionChangedListener != null )
		{
			selectionChangedListener.run();
		}
	}

	/**
	 * Forces both highlights on whenever the hex selection covers at least one byte.
	 */
	private void preserveSelectionVisibility()
	{
		if( getSelectedByteEnd() <= getSelectedByteStart() )
			return;

		hexPanel.getCaret().setSelectionVisible(true);
		asciiPanel.getCaret().setSelectionVisible(true);
	}

	/**
	 * Hashes bytes [start, end) and reports the range with an inclusive end, so bytes 10 to 20
	 * appear as 10, 19 and length 10; CRC32 comes from Long.toHexString, so leading zeros are
	 * dropped.
	 */
	public void showHashes()
	{
		try
		{
			int start = getSelectedByteStart();
			int end = getSelectedByteEnd();
			if( start == end )
				return;

			byte[] data = Arrays.copyOfRange(bytes, start, end);
			CRC32 crc32 = new CRC32();
			StringBuilder ret = new StringBuilder();

			crc32.update(data);
			ret.append(I18NHelper.getUIString("hexviewerpanel_hash_range", Integer.toString(start), Integer.toString(Math.max(start, end - 1)), Integer.toString(data.length)));
			ret.append("\n\nCRC32: ").append(Long.toHexString(crc32.getValue()).toUpperCase());
			ret.append("\nMD5: ").append(digest(data, "MD5"));
			ret.append("\nSHA-1: ").append(digest(data, "SHA-1"));
			ret.append("\nSHA-256: ").append(digest(data, "SHA-256"));
			// The highlight is restored before the dialog, after queued events, and again once the
			// modal dialog has closed.
			preserveSelectionVisibility();
			SwingUtilities.invokeLater(this::preserveSelectionVisibility);
			showHashesDialog(ret.toString());
			preserveSelectionVisibility();
		}
		catch( Exception e )
		{
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}

	/**
	 * The fixed 8 by 82 text area gives the hash lines enough width without wrapping.
	 */
	private void showHashesDialog(String text)
	{
		JTextArea textArea = new JTextArea(text, 8, 82);
		textArea.setEditable(false);
		textArea.setLineWrap(false);
		UIUtils.setMonospaceFont(textArea);

		JOptionPane.showMessageDialog(this, new JScrollPane(textArea), I18NHelper.getUIString("hexviewerpanel_hashes_title"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Any exception from MessageDigest.getInstance, such as an unknown algorithm name, reaches
	 * showHashes and is shown there.
	 */
	private String digest(byte[] data, String algorithm) throws Exception
	{
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		StringBuilder ret = new StringBuilder();
		for( byte b : digest.digest(data) )
		{
			HexString.appendHexPair(b, ret, true);
		}
		return ret.toString();
	}

	/**
	 * Formats with spaces between byte pairs.
	 */
	public static String formatHexString(String str)
	{
		return formatHexString(str, true);
	}

	/**
	 * After every second character adds a space if showSpaces, and after every 60 characters (30
	 * bytes) a newline, so a spaced full row is 90 characters plus '\n', which matches the
	 * 91-character row length used by the converters.
	 */
	public static String formatHexString(String str, boolean showSpaces)
	{
		StringBuilder buf = new StringBuilder();
		int len = str.length();
		for( int i = 1; i <= len; i++ )
		{
			buf.append(str.charAt(i - 1));
			if( showSpaces && i % 2 == 0 )
				buf.append(" ");
			if( i % (BYTES_PER_LINE * 2) == 0 )
				buf.append("\n");
		}

		return buf.toString();
	}

	/**
	 * Bytes 32 to 126 appear as themselves and all others as '.'; a newline follows every 30th
	 * byte, giving 31-character rows.
	 */
	private static String formatAsciiString(byte[] bytes)
	{
		StringBuilder buf = new StringBuilder();
		if( bytes == null )
			return "";

		for( int i = 0; i < bytes.length; i++ )
		{
			int value = bytes[i] & 0xFF;
			buf.append(value >= 32 && value <= 126 ? (char) value : '.');
			if( (i + 1) % BYTES_PER_LINE == 0 )
				buf.append("\n");
		}

		return buf.toString();
	}

	/**
	 * One 8-digit uppercase hex offset per row with no trailing newline: 61 bytes give
	 * "00000000\n0000001E\n0000003C", and 0 bytes give an empty string.
	 */
	private static String formatOffsetString(int byteCount)
	{
		StringBuilder buf = new StringBuilder();
		for( int i = 0; i < byteCount; i += BYTES_PER_LINE )
		{
			if( i > 0 )
				buf.append("\n");
			buf.append(String.format("%08X", Integer.valueOf(i)));
		}

		return buf.toString();
	}

	/**
	 * Splits a character position into row and column; with spaces, position 95 is row 1, column
	 * 4, giving byte 31 as a start or byte 32 as an end because the end rounds up; the newline at
	 * column 90 maps to the next row's first byte.
	 */
	private static int hexPositionToByteIndex(int position, boolean showSpaces, int byteCount, boolean endPosition)
	{
		int charsPerByte = (showSpaces ? 3 : 2);
		int lineChars = BYTES_PER_LINE * charsPerByte;
		int lineLength = lineChars + 1;
		int line = position / lineLength;
		int column = position % lineLength;
		if( column > lineChars )
		{
			column = lineChars;
		}
		int byteInLine = (endPosition ? (column + charsPerByte - 1) / charsPerByte : column / charsPerByte);
		// Clamped so positions past the data map to byteCount, which serves as an exclusive end.
		return clampByteIndex((line * BYTES_PER_LINE) + byteInLine, byteCount);
	}

	/**
	 * One character per byte, so endPosition makes no difference; position 33 is row 1, column 2,
	 * which is byte 32.
	 */
	private static int asciiPositionToByteIndex(int position, int byteCount, boolean endPosition)
	{
		int lineLength = BYTES_PER_LINE + 1;
		int line = position / lineLength;
		int column = position % lineLength;
		if( column > BYTES_PER_LINE )
		{
			column = BYTES_PER_LINE;
		}
		return clampByteIndex((line * BYTES_PER_LINE) + column, byteCount);
	}

	/**
	 * Inverse of hexPositionToByteIndex: with spaces, byte 32 becomes 91 + 2 * 3 = 97; for exactly
	 * 30 bytes, index 30 becomes 91, the end of the text.
	 */
	private static int byteIndexToHexPosition(int byteIndex, boolean showSpaces, int byteCount)
	{
		byteIndex = clampByteIndex(byteIndex, byteCount);
		int line = byteIndex / BYTES_PER_LINE;
		int column = byteIndex % BYTES_PER_LINE;
		int charsPerByte = (showSpaces ? 3 : 2);
		return line * ((BYTES_PER_LINE * charsPerByte) + 1) + column * charsPerByte;
	}

	/**
	 * Byte 32 becomes 31 + 2 = 33 in the ASCII area.
	 */
	private static int byteIndexToAsciiPosition(int byteIndex, int byteCount)
	{
		byteIndex = clampByteIndex(byteIndex, byteCount);
		int line = byteIndex / BYTES_PER_LINE;
		int column = byteIndex % BYTES_PER_LINE;
		return line * (BYTES_PER_LINE + 1) + column;
	}

	/**
	 * Allows byteCount itself so a range can end just after the last byte.
	 */
	private static int clampByteIndex(int byteIndex, int byteCount)
	{
		return Math.max(0, Math.min(byteIndex, byteCount));
	}

	/**
	 * A search pattern plus whether it came from hex input; hex patterns are compared exactly and
	 * skip the whole-word test.
	 */
	private static class SearchBytes
	{
		private final byte[] bytes;
		private final boolean hex;

		SearchBytes(byte[] bytes, boolean hex)
		{
			this.bytes = bytes;
			this.hex = hex;
		}

		byte[] getBytes()
		{
			return bytes;
		}

		boolean isHex()
		{
			return hex;
		}
	}
}
