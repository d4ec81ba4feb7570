package com.talribex.model;

/**
 * A connector to be created: its name and its config as JSON text (parsed by the mapper).
 */
public class AddConnectorBean
{
    private String name;
    /**
     * Kept as plain text, so this class does not parse or check the JSON.
     */
    private String config;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getConfig()
    {
        return config;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }
}
