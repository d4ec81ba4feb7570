package com.talribex.ui.common;

import com.talribex.model.Topic;

import java.awt.datatransfer.StringSelection;

/**
 * A cut, copy, paste selection transfer object
 */
public class TopicSelection extends StringSelection
{
  public TopicSelection(Topic t)
  {
    // Concatenating with "" turns a null name into the text "null" instead of throwing.
    super("" + t.getName());
  }
}
