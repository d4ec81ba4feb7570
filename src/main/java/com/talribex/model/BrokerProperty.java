/*
 * A name/value broker configuration entry ordered by name; compareTo gives 0 whenever this name,
 * the other entry or its name is null.
 */
package com.talribex.model;

public class BrokerProperty extends BaseProperty implements Comparable<BrokerProperty>
{
    public BrokerProperty(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
    
    @Override
    public int compareTo(BrokerProperty o)
    {
        if (null != name && null != o && null != o.name)
        {
            return name.compareTo(o.name);
        }
        else
        {
            return 0;
        }
    }
}
