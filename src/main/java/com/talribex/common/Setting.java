package com.talribex.common;

/**
 * One user setting. The value is what the program uses now; the new value is what the settings
 * dialogs edit and what gets saved. For a dynamic setting the two are always changed together,
 * otherwise the new value takes effect only after the next start.
 * Data types: 1=integer, 2=long, 3=double, 4=string, 5=boolean, 6=color (see UserSettings.getValue).
 */
public class Setting
{
    private final String key;
    /**
     * Package visible, so this package can change the current value without touching newValue.
     */
    Object value;
    private Object newValue;
    private final boolean dynamic;
    private final int dataType;
    private final boolean persisted;

    public Setting(String key, Object value, boolean dynamic, int dataType, boolean persisted)
    {
        this.key = key;
        this.value = value;
        // Both start equal, so a setting nobody edits is saved with its loaded value.
        this.newValue = value;
        this.dynamic = dynamic;
        this.dataType = dataType;
        this.persisted = persisted;
    }

    public String getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    public void setNewValue(Object newValue)
    {
        this.newValue = newValue;
        if (dynamic)
            this.value = newValue;
    }

    public boolean isDynamic()
    {
        return dynamic;
    }

    public int getDataType()
    {
        return dataType;
    }

    public boolean isPersisted()
    {
        return persisted;
    }
}
