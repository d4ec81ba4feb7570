/*
 * Maps a Subject onto five table columns with localized headers: name, type, mode, compatibility
 * level and latest version.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Subject;
import com.talribex.ui.common.SoloTableFormat;

class SubjetTableFormat implements SoloTableFormat {

  /**
   * Column indices shared by getColumnValue and getColumnName. The count of 5 in getColumnCount
   * has to match them.
   */
  static final int SUBJECT_COL = 0;
  static final int TYPE_COL = 1;
  static final int MODE_COL = 2;
  static final int COMPATIBILITY_COL = 3;
  static final int VERSION_COL = 4;

  @Override
  public int getColumnCount() {
    return 5;
  }

  public Object getColumnValue(Object baseObject, int column) {
    // A row that is not a Subject yields null in every column, while an unknown column index on a
    // Subject yields an empty string.
    if (!(baseObject instanceof Subject)) return null;
    Subject temp = (Subject) baseObject;
    switch (column) {
      case SUBJECT_COL:
        return temp.getSubject();
      case TYPE_COL:
        return temp.getSubjectType();
      case MODE_COL:
        return temp.getMode();
      case COMPATIBILITY_COL:
        return temp.getCompatibilityLevel();
      case VERSION_COL:
        return temp.getLatestVersion();
      default:
        return "";
    }
  }

  /**
   * Unknown indices get an empty header.
   */
  public String getColumnName(int column) {
    switch (column) {
      case SUBJECT_COL:
        return I18NHelper.getUIString("commonui_subject");
      case TYPE_COL:
        return I18NHelper.getUIString("commonui_type");
      case MODE_COL:
        return I18NHelper.getUIString("commonui_mode");
      case COMPATIBILITY_COL:
        return I18NHelper.getUIString("commonui_compatibility");
      case VERSION_COL:
        return I18NHelper.getUIString("commonui_latest_version");
      default:
        return "";
    }
  }

}
