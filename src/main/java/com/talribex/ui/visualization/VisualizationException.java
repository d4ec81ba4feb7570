package com.talribex.ui.visualization;

import com.talribex.common.I18NHelper;

/**
 * Exception raised while preparing the visualization data.
 */
class VisualizationException extends Exception {
  /**
   * The key is a UI string key; value fills its placeholder.
   */
  VisualizationException(String key, String value) {
    super(I18NHelper.getUIString(key, value));
  }

  VisualizationException(String key) {
    super(I18NHelper.getUIString(key));
  }
}
