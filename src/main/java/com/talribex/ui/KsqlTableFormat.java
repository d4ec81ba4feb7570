/*
 * Maps KsqlDB instances to two columns with localized headers: the instance name and its endpoint.
 * Only indexes 0 and 1 are meaningful columns.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.common.KsqlDB;
import com.talribex.ui.common.SoloTableFormat;

class KsqlTableFormat implements SoloTableFormat {

    final static int NAME_COL = 0;
    final static int ENDPOINT_COL = 1;
    
    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
         // Any other row type gives null in both columns, and an unknown column index gives an
         // empty string.
         if (!(baseObject instanceof KsqlDB)) {
            return null;
        }

        KsqlDB temp = (KsqlDB) baseObject;

        switch (column) {
            case NAME_COL:
                return temp.getName();
            case ENDPOINT_COL:
                return temp.getEndpoint();
            default:
                return "";
        }
    }

    @Override
    public String getColumnName(int column) {
         switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case ENDPOINT_COL:
                return I18NHelper.getUIString("commonui_endpoint");
            default:
                return "";
        }
    }
}
