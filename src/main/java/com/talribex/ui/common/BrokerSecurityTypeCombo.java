/*
 * Drop-down offering the four broker security types in a fixed order, with a typed getter for the
 * current choice.
 */
package com.talribex.ui.common;

import com.talribex.enums.BrokerSecurityType;

public class BrokerSecurityTypeCombo extends SoloComboBox<BrokerSecurityType>
{
    public BrokerSecurityTypeCombo()
    {
        super.addItem(BrokerSecurityType.PLAINTEXT);
        super.addItem(BrokerSecurityType.SSL);
        super.addItem(BrokerSecurityType.SASL_PLAINTEXT);
        super.addItem(BrokerSecurityType.SASL_SSL);
    }

    public BrokerSecurityType getSelectedValue()
    {
        // Returns null when nothing is selected.
        return (BrokerSecurityType) this.getSelectedItem();
    }
}
