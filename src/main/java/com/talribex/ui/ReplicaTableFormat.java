/*
 * Column layout for Replica rows: id, node name from getName, and the in-sync flag. A null or
 * non-Replica row gives null, and an unknown column gives an empty string.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Replica;
import com.talribex.ui.common.SoloTableFormat;

class ReplicaTableFormat implements SoloTableFormat {
    final static int ID_COL = 0;
    final static int NODE_COL = 1;
    /**
     * PartitionReplicaPanel passes this index to setBooleanRenderer, so it must stay the column
     * that returns isSync.
     */
    final static int SYNC_COL = 2;

    public int getColumnCount() {
        return 3;
    }

    public Object getColumnValue(Object baseObject, int column) {
        if ((baseObject != null) && (baseObject instanceof Replica)) {
            Replica temp = (Replica)baseObject;
            switch (column) {
                case ID_COL:
                    return temp.getId();
                case NODE_COL:
                    return temp.getName();
                case SYNC_COL:
                    // Returned as the raw boolean rather than text, so the boolean renderer
                    // attached to this column can draw it.
                    return temp.isSync();
                default:
                    return "";
            }
        }
        return null;
    }

    public String getColumnName(int column) {
        switch (column) {
            case ID_COL:
                return I18NHelper.getUIString("commonui_id");
            case NODE_COL:
                return I18NHelper.getUIString("commonui_node");
            case SYNC_COL:
                return I18NHelper.getUIString("commonui_in_sync");
            default:
                return "";
        }
    }
}
