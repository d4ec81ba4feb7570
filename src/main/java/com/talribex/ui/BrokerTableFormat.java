/*
 * Turns a Broker into seven table columns and supplies localized headers for them. The constants
 * fix the column order, and getColumnCount returns 7 to match. Leader and replica counts go
 * through formatLong, so a missing count shows a localized not-available text instead of a number.
 * The controller column returns a Boolean, which BrokersListPanel shows with a boolean renderer.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.Broker;
import com.talribex.ui.common.SoloTableFormat;

class BrokerTableFormat implements SoloTableFormat
{
    static final int ID_COL = 0;
    static final int HOST_COL = 1;
    static final int PORT_COL = 2;
    static final int RACK_COL = 3;
    static final int LEADER_COUNT_COL = 4;
    static final int REPLICA_COUNT_COL = 5;
    static final int CONTROLLER_COL = 6;

    public int getColumnCount()
    {
        return 7;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        // Null or non-Broker rows return null for every column. Unknown column indexes return an
        // empty string.
        if (baseObject == null || !(baseObject instanceof Broker))
        {
            return null;
        }
        Broker broker = (Broker) baseObject;

        switch(column)
        {
            case ID_COL: return broker.getId();
            case HOST_COL: return broker.getHost();
            case PORT_COL: return broker.getPort();
            case RACK_COL: return broker.getRack();
            case LEADER_COUNT_COL: return formatLong(broker.getLeaderCount());
            case REPLICA_COUNT_COL: return formatLong(broker.getReplicaCount());
            // The result is autoboxed to Boolean so the boolean renderer set on this column can
            // display it.
            case CONTROLLER_COL: return broker.isController();
            default: return "";
        }
    }

    public String getColumnName(int column)
    {
        switch(column)
        {
            case ID_COL: return I18NHelper.getUIString("commonui_id");
            case HOST_COL: return I18NHelper.getUIString("commonui_host");
            case PORT_COL: return I18NHelper.getUIString("commonui_port");
            case RACK_COL: return I18NHelper.getUIString("commonui_rack");
            case LEADER_COUNT_COL: return I18NHelper.getUIString("commonui_leader_count");
            case REPLICA_COUNT_COL: return I18NHelper.getUIString("commonui_replica_count");
            case CONTROLLER_COL: return I18NHelper.getUIString("commonui_controller");
            default: return "";
        }
    }

    /**
     * A null count returns the localized not-available string. Otherwise the value is unboxed and
     * formatted by I18NHelper, so both cases yield a String.
     */
    private String formatLong(Long value)
    {
        return value == null ? I18NHelper.getUIString("commonui_not_available")
            : I18NHelper.formatLong(value.longValue());
    }
}
