/*
 * Base editor that reads the user's settings for code folding, line numbers and token colors and
 * applies them to itself and, once created, to its scroll pane. Each instance registers in a
 * weakly held static set, so refreshOpenEditors can push changed settings to every editor still
 * alive without keeping discarded ones in memory. A missing or unreadable setting falls back to
 * the default held by the SyntaxTextAreaSettings passed in.
 */
package com.talribex.ui.common;

import com.talribex.common.Environment;
import com.talribex.common.UserSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.ScrollPaneConstants;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Shared RSyntaxTextArea base class that applies the application-level
 * preferences for code folding, line numbers, and syntax-highlighting colors.
 */
public abstract class ConfigurableSyntaxTextArea extends RSyntaxTextArea {

    /**
     * Weak keys let editors be garbage collected without ever being removed; the set itself is not
     * thread-safe, so every access synchronizes on it.
     */
    private static final Set<ConfigurableSyntaxTextArea> OPEN_EDITORS =
            Collections.newSetFromMap(new WeakHashMap<ConfigurableSyntaxTextArea, Boolean>());

    private final SyntaxTextAreaSettings settings;
    private RTextScrollPane scrollPane;

    protected ConfigurableSyntaxTextArea(SyntaxTextAreaSettings settings, String syntaxStyle) {
        this.settings = settings;

        UIUtils.setMonospaceFont(this);
        setAntiAliasingEnabled(true);
        setMarkOccurrences(false);
        setUseSelectedTextColor(true);
        // A null style means plain text with no highlighting.
        setSyntaxEditingStyle(syntaxStyle == null ? SyntaxConstants.SYNTAX_STYLE_NONE : syntaxStyle);

        applyUserSettings();

        // Registered only after the settings are applied, so a refresh never reaches a half-built
        // editor.
        synchronized (OPEN_EDITORS) {
            OPEN_EDITORS.add(this);
        }
    }

    /**
     * Line numbers and fold indicator are applied here because applyScrollPaneSettings does
     * nothing before the pane exists; later applyUserSettings calls update this same pane.
     */
    public RTextScrollPane createScrollPane() {
        scrollPane = new RTextScrollPane(this);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        applyScrollPaneSettings();
        return scrollPane;
    }

    /**
     * Re-reads every setting on each call, so it can run again after the user changes preferences.
     */
    public void applyUserSettings() {
        setCodeFoldingEnabled(getBooleanSetting(settings.getCodeFoldingKey(), settings.isDefaultCodeFolding()));
        applySyntaxColors();
        applyScrollPaneSettings();
        revalidate();
        repaint();
    }

    public static void refreshOpenEditors() {
        for (ConfigurableSyntaxTextArea editor : getOpenEditors()) {
            editor.applyUserSettings();
        }
    }

    protected void changeSyntaxEditingStyle(String syntaxStyle) {
        setSyntaxEditingStyle(syntaxStyle == null ? SyntaxConstants.SYNTAX_STYLE_NONE : syntaxStyle);
        // Colors are applied again so the user's colors hold for the new style.
        applySyntaxColors();
    }

    /**
     * Copies the set under the lock so refreshOpenEditors can update each editor without holding
     * it.
     */
    private static List<ConfigurableSyntaxTextArea> getOpenEditors() {
        synchronized (OPEN_EDITORS) {
            return new ArrayList<ConfigurableSyntaxTextArea>(OPEN_EDITORS);
        }
    }

    private void applyScrollPaneSettings() {
        if (scrollPane == null) {
            return;
        }

        // The fold indicator follows the same code folding setting that applyUserSettings gives
        // the text area.
        boolean codeFolding = getBooleanSetting(settings.getCodeFoldingKey(), settings.isDefaultCodeFolding());
        scrollPane.setLineNumbersEnabled(getBooleanSetting(settings.getLineNumbersKey(), settings.isDefaultLineNumbers()));
        scrollPane.setFoldIndicatorEnabled(codeFolding);
        scrollPane.revalidate();
        scrollPane.repaint();
    }

    // Token types are RSyntaxTextArea TokenTypes values
    private void applySyntaxColors() {
        // Works on a clone and installs it at the end, so the current scheme stays untouched until
        // every color is set. Each color setting goes to a group of token types, and setColor
        // skips a type that has no style in the scheme.
        SyntaxScheme scheme = (SyntaxScheme) getSyntaxScheme().clone();

        Color fieldNameColor = getColorSetting(settings.getFieldNameColorKey(), settings.getDefaultFieldNameColor());
        setColor(scheme, 17, fieldNameColor);
        setColor(scheme, 26, fieldNameColor);
        setColor(scheme, 27, fieldNameColor);

        Color stringColor = getColorSetting(settings.getStringColorKey(), settings.getDefaultStringColor());
        setColor(scheme, 13, stringColor);
        setColor(scheme, 14, stringColor);
        setColor(scheme, 15, stringColor);
        setColor(scheme, 28, stringColor);
        setColor(scheme, 34, stringColor);

        Color integerColor = getColorSetting(settings.getIntegerColorKey(), settings.getDefaultIntegerColor());
        setColor(scheme, 10, integerColor);
        setColor(scheme, 11, integerColor);
        setColor(scheme, 12, integerColor);

        Color keywordColor = getColorSetting(settings.getKeywordColorKey(), settings.getDefaultKeywordColor());
        setColor(scheme, 6, keywordColor);
        setColor(scheme, 7, keywordColor);
        setColor(scheme, 30, keywordColor);
        setColor(scheme, 31, keywordColor);

        Color commentColor = getColorSetting(settings.getCommentColorKey(), settings.getDefaultCommentColor());
        setColor(scheme, 1, commentColor);
        setColor(scheme, 2, commentColor);
        setColor(scheme, 3, commentColor);
        setColor(scheme, 29, commentColor);

        Color dataTypeColor = getColorSetting(settings.getDataTypeColorKey(), settings.getDefaultDataTypeColor());
        setColor(scheme, 16, dataTypeColor);
        setColor(scheme, 33, dataTypeColor);

        Color bracketColor = getColorSetting(settings.getBracketColorKey(), settings.getDefaultBracketColor());
        setColor(scheme, 22, bracketColor);
        setColor(scheme, 25, bracketColor);
        setColor(scheme, 32, bracketColor);

        Color booleanColor = getColorSetting(settings.getBooleanColorKey(), settings.getDefaultBooleanColor());
        setColor(scheme, 9, booleanColor);

        setSyntaxScheme(scheme);
    }

    private static void setColor(SyntaxScheme scheme, int tokenType, Color color) {
        // Only the foreground changes; the style's font and background stay as they were.
        Style style = scheme.getStyle(tokenType);
        if (style != null) {
            style.foreground = color;
        }
    }

    private static boolean getBooleanSetting(String key, boolean defaultValue) {
        try {
            UserSettings settings = Environment.getEnv().getUserSettings();
            // An unset key yields the default, so an absent line number key with a default of true
            // turns line numbers on; any exception while reading also yields the default.
            return settings.getSetting(key) == null ? defaultValue : settings.getBooleanSetting(key);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    private static Color getColorSetting(String key, Color defaultValue) {
        try {
            UserSettings settings = Environment.getEnv().getUserSettings();
            return settings.getSetting(key) == null ? defaultValue : settings.getColorSetting(key);
        } catch (Exception ex) {
            return defaultValue;
        }
    }
}
