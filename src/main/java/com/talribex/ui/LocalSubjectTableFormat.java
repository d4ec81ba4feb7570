package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.LocalSubject;
import com.talribex.ui.common.SoloTableFormat;

/**
 * Class providing information about format of columns displaying local schema
 * information in the table.
 */

class LocalSubjectTableFormat implements SoloTableFormat {

    /** Id of column displaying subject name. */

    static final int SUBJECT_COL = 0;

    /** Id of column displaying subject type. */

    static final int TYPE_COL = 1;

    /** Id of column displaying latest version of subject. */

    static final int VERSION_COL = 2;

    /**
     * Returns number of columns displayed in the table.
     */

    @Override
    public int getColumnCount() {
        // Must match the number of column ids below (0 to 2).
        return 3;
    }

    /**
     * Returns value to be displayed for object and column id.
     */

    public Object getColumnValue( Object baseObject, int column) {
        // Non-subject rows show empty cells instead of failing on the cast.
        if( ! ( baseObject instanceof LocalSubject)) {
            return null;
        }

        LocalSubject temp = ( LocalSubject) baseObject;
        switch( column) {
        case SUBJECT_COL:
            return temp.getSubject();
        case TYPE_COL:
            return temp.getSubjectType();
        case VERSION_COL:
            // Shows the latest version number, not the number of versions.
            return temp.getLatestVersion();
        default:
            // Unknown column ids yield an empty string, not null.
            return "";
        }
    }

    /**
     * Returns user-friendly name of the column.
     */

    public String getColumnName( int column) {
        switch( column) {
        case SUBJECT_COL:
            return I18NHelper.getUIString( "commonui_subject");
        case TYPE_COL:
            return I18NHelper.getUIString( "commonui_type");
        case VERSION_COL:
            return I18NHelper.getUIString( "commonui_latest_version");
        default:
            return "";
        }
    }

}
