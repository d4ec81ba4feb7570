/*
 * Holds, immutably, one set of preference key names for a syntax text area together with the
 * default values that go with them: two switches for line numbers and code folding, and eight
 * colours for token kinds. Each key is paired by position with a default, so the constructor's
 * twenty arguments must come in the same order as the fields: ten keys, then two booleans, then
 * eight colours, as SchemaTextArea passes them.
 */
package com.talribex.ui.common;

import java.awt.Color;

class SyntaxTextAreaSettings
{
  /**
   * These ten fields hold setting names, not values.
   */
  private final String lineNumbersKey;
  private final String codeFoldingKey;
  private final String stringColorKey;
  private final String fieldNameColorKey;
  private final String integerColorKey;
  private final String booleanColorKey;
  private final String keywordColorKey;
  private final String commentColorKey;
  private final String dataTypeColorKey;
  private final String bracketColorKey;
  /**
   * Defaults paired with lineNumbersKey and codeFoldingKey.
   */
  private final boolean defaultLineNumbers;
  private final boolean defaultCodeFolding;
  /**
   * Colour defaults in the same order as the colour keys above, from stringColorKey with
   * defaultStringColor through bracketColorKey with defaultBracketColor.
   */
  private final Color defaultStringColor;
  private final Color defaultFieldNameColor;
  private final Color defaultIntegerColor;
  private final Color defaultBooleanColor;
  private final Color defaultKeywordColor;
  private final Color defaultCommentColor;
  private final Color defaultDataTypeColor;
  private final Color defaultBracketColor;

  /**
   * Package-private, so only classes in this package can build a settings set; nothing is checked,
   * so null keys or colours are stored as given.
   */
  SyntaxTextAreaSettings(String lineNumbersKey,
                         String codeFoldingKey,
                         String stringColorKey,
                         String fieldNameColorKey,
                         String integerColorKey,
                         String booleanColorKey,
                         String keywordColorKey,
                         String commentColorKey,
                         String dataTypeColorKey,
                         String bracketColorKey,
                         boolean defaultLineNumbers,
                         boolean defaultCodeFolding,
                         Color defaultStringColor,
                         Color defaultFieldNameColor,
                         Color defaultIntegerColor,
                         Color defaultBooleanColor,
                         Color defaultKeywordColor,
                         Color defaultCommentColor,
                         Color defaultDataTypeColor,
                         Color defaultBracketColor)
  {
    this.lineNumbersKey = lineNumbersKey;
    this.codeFoldingKey = codeFoldingKey;
    this.stringColorKey = stringColorKey;
    this.fieldNameColorKey = fieldNameColorKey;
    this.integerColorKey = integerColorKey;
    this.booleanColorKey = booleanColorKey;
    this.keywordColorKey = keywordColorKey;
    this.commentColorKey = commentColorKey;
    this.dataTypeColorKey = dataTypeColorKey;
    this.bracketColorKey = bracketColorKey;
    this.defaultLineNumbers = defaultLineNumbers;
    this.defaultCodeFolding = defaultCodeFolding;
    this.defaultStringColor = defaultStringColor;
    this.defaultFieldNameColor = defaultFieldNameColor;
    this.defaultIntegerColor = defaultIntegerColor;
    this.defaultBooleanColor = defaultBooleanColor;
    this.defaultKeywordColor = defaultKeywordColor;
    this.defaultCommentColor = defaultCommentColor;
    this.defaultDataTypeColor = defaultDataTypeColor;
    this.defaultBracketColor = defaultBracketColor;
  }

  /**
   * The getters return the stored references directly, with no fallback.
   */
  String getLineNumbersKey()
  {
    return lineNumbersKey;
  }

  String getCodeFoldingKey()
  {
    return codeFoldingKey;
  }

  String getStringColorKey()
  {
    return stringColorKey;
  }

  String getFieldNameColorKey()
  {
    return fieldNameColorKey;
  }

  String getIntegerColorKey()
  {
    return integerColorKey;
  }

  String getBooleanColorKey()
  {
    return booleanColorKey;
  }

  String getKeywordColorKey()
  {
    return keywordColorKey;
  }

  String getCommentColorKey()
  {
    return commentColorKey;
  }

  String getDataTypeColorKey()
  {
    return dataTypeColorKey;
  }

  String getBracketColorKey()
  {
    return bracketColorKey;
  }

  /**
   * Switch defaults, read alongside getLineNumbersKey and getCodeFoldingKey.
   */
  boolean isDefaultLineNumbers()
  {
    return defaultLineNumbers;
  }

  boolean isDefaultCodeFolding()
  {
    return defaultCodeFolding;
  }

  /**
   * Colour defaults follow; each matches the key getter with the same token name, such as
   * getStringColorKey.
   */
  Color getDefaultStringColor()
  {
    return defaultStringColor;
  }

  Color getDefaultFieldNameColor()
  {
    return defaultFieldNameColor;
  }

  Color getDefaultIntegerColor()
  {
    return defaultIntegerColor;
  }

  Color getDefaultBooleanColor()
  {
    return defaultBooleanColor;
  }

  Color getDefaultKeywordColor()
  {
    return defaultKeywordColor;
  }

  Color getDefaultCommentColor()
  {
    return defaultCommentColor;
  }

  Color getDefaultDataTypeColor()
  {
    return defaultDataTypeColor;
  }

  Color getDefaultBracketColor()
  {
    // The last of the eight colour defaults, paired with getBracketColorKey.
    return defaultBracketColor;
  }
}
