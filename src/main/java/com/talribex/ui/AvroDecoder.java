package com.talribex.ui;

import com.talribex.common.Environment;
import com.talribex.common.I18NHelper;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.LocalSchema;
import com.talribex.model.LocalSchemaCodec;
import com.talribex.model.Partition;
import com.talribex.model.TopicSchemaBinding;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Map;

/**
 * Decodes Avro messages using a local schema binding or the schema registry.
 */
public class AvroDecoder extends MessageDecoder
{
	private final boolean keyDecoder;

	/**
	 * Default constructor. Will format message for the Value of a record.
	 */
	public AvroDecoder()
	{
		this(false);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param keyDecoder <code>true</code> if we are decoding a key schema.
	 */
	public AvroDecoder(boolean keyDecoder)
	{
		this.keyDecoder = keyDecoder;
	}

	/**
	 * Return the String version of the incoming message.
	 * 
	 * @param	partition 	Partition on which we receive the message.
	 * @param	offset 		Offset of message
	 * @param 	message 	Kafka message (could be <code>null</code>)
	 * @param 	headers   	headers for the message.
	 * 
	 * @return Presentation String of message.
	 */
	@Override
	public String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers)
	{
		// Null or empty payloads decode to an empty string without touching the schema settings.
		if (null == message || message.length < 1)
			return "";
		
        try
        {

        	/*
        	 * first we need to check to see if we have a local schema binding
        	 */
        	TopicSchemaBinding binding = keyDecoder ? partition.getTopic().getKeySchemaBinding() : partition.getTopic().getValueSchemaBinding();
        	if (binding.isLocal())
        	{
        		LocalSchema schema = Environment.getEnv().getLocalSchemaSettings().getSchema(binding);
        		if (schema != null && "AVRO".equals(schema.getSubject().getSubjectType()))
        			return LocalSchemaCodec.decode(schema, message);
        	}
        	
            // A new deserializer is built for every message, so each decode pays for its
            // construction.
            KafkaAvroDeserializer deserializer = new KafkaAvroDeserializer(partition.getTopic().getServerConnection().getSchemaRegistryClient());
            Object o = deserializer.deserialize(partition.getTopic().getName(), message);
            return String.valueOf(o);
        }
        catch (Throwable t)
        {
        	t.printStackTrace();
			return t.getMessage();
        }
	}
	
	
	/**
	 * Is this a String?
	 *
	 * @return	true
	 */
	@Override
	public boolean isString()
	{
		return true;
	}

	/**
	 * Get message entry method.
	 *
	 * @return	MessageEntryMethod.TEXT
	 */
	@Override
	public MessageEntryMethod getMessageEntryMethod()
	{
		return MessageEntryMethod.TEXT;
	}

	
	/**
	 * Unique key of this decoder.
	 * 
	 * @return "avro"
	 */
	@Override
	public String key()
	{
		return "avro";
	}
	
	/**
	 * Pretty name.
	 * 
	 * @return localized decoder name
	 */
	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_avro");
	}
}
