/*
 * Presents an external decorator plugin, written against either of two plugin interfaces, as a
 * MessageDecoder that returns text. Each constructor sets only one of the two fields, and key,
 * toString and decode all prefer the second interface when it is set. decode checks once whether
 * paid features are available and returns a localized notice when they are not. Otherwise it
 * passes the leader's connection name, the topic name, the partition id, the offset and the bytes
 * to the plugin.
 */
package com.talribex.common;

import com.talribex.enums.MessageEntryMethod;
import com.talribex.external.ICustomMessageDecorator;
import com.talribex.external.ICustomMessageDecorator2;
import com.talribex.model.Broker;
import com.talribex.model.Partition;
import com.talribex.ui.MessageDecoder;

import java.util.HashMap;
import java.util.Map;

public class DecoderAdapter extends MessageDecoder
{

    private static final Map<String,String> empty = new HashMap<>();
    
    private ICustomMessageDecorator implementor;
    private ICustomMessageDecorator2 implementor2;
    /**
     * Null until init runs; decode calls init only while this is null, so the environment's answer
     * is cached after the first decode.
     */
    private Boolean featureAvailable = null;
    
    public DecoderAdapter(ICustomMessageDecorator implementor)
    {
        this.implementor = implementor;
    }

    public DecoderAdapter(ICustomMessageDecorator2 implementor2)
    {
        this.implementor2 = implementor2;
    }

    /**
     * Calling init directly re-reads availability from the environment and replaces the cached
     * value.
     */
    public void init()
    {
        Environment env = Environment.getEnv();
        this.featureAvailable = env.paidFeaturesAvailable();
    }
    
    @Override
    public String decode(Partition partition, long offset, byte[] message, Map<String,byte[]> headers) 
    {
        if (null == this.featureAvailable)
        {
            init();
        }
        if (!this.featureAvailable)
        {
            return I18NHelper.getUIString("commonui_feature_only_licensed");
        }
        try
        {
            // A missing leader or connection throws here and is caught below, so the user sees it
            // as error text.
            Broker broker = partition.getLeader();
            if (null != implementor2)
            {
                // Only the second interface receives the headers; both get an empty, shared
                // extra-parameter map. The key is not known here, so it is passed as null.
                return implementor2.decorate(broker.getServerConnection().getName(), partition.getTopic().getName(), null, partition.getId(), offset, message, headers, empty);        
            }
            else
            {
                return implementor.decorate(broker.getServerConnection().getName(), partition.getTopic().getName(), null, partition.getId(), offset, message, empty);        
            }
        }
        catch (Throwable t)
        {
            // Plugin code is external, so any failure is reported as the decoded text
            return "Error decoding: " + t.getClass() + ": " + t.getMessage();
        }
    }

    @Override
    public String key() 
    {
        if (null != implementor2)
        {
            // The plugin's class name serves as the key, so two adapters around the same class
            // share a key.
            return this.implementor2.getClass().getCanonicalName();
        }
        return this.implementor.getClass().getCanonicalName();
    }

    @Override
    public MessageEntryMethod getMessageEntryMethod() 
    {
        // Plugin output is always entered and shown as plain text.
        return MessageEntryMethod.TEXT;
    }

    @Override
    public boolean isString() 
    {
        return true;
    }
    
    @Override
    public boolean isPluginDecoder()
    {
        return true;
    }
    
    @Override
    public String toString()
    {
        if (null != implementor2)
        {
            return this.implementor2.getDisplayName();
        }
        return this.implementor.getDisplayName();
    }

    
    
}
