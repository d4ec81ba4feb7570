/*
 * Decides whether a data row matches key, value and header criteria, and collects highlight ranges
 * for what matched. Each of the three matchers is optional, and a null matcher skips its part. Any
 * non-null matcher that finds no range makes the whole row fail with null. Before matching, key
 * and value bytes are decoded when getDecoder picks a decoder from the matcher's decoder key, its
 * search type or the partition's configured decoder; otherwise the raw bytes are matched.
 */
package com.talribex.findmessages;

import com.talribex.common.DataRow;
import com.talribex.common.Environment;
import com.talribex.common.StringUtils;
import com.talribex.enums.FindSearchType;
import com.talribex.ui.AvroDecoder;
import com.talribex.ui.JsonSchemaDecoder;
import com.talribex.ui.MessageDecoder;
import com.talribex.ui.ProtobufDecoder;
import com.talribex.ui.common.MessageHighlight;
import com.talribex.ui.common.MessageHighlights;

import java.util.List;

/**
 * Find messages matcher. 
 * Holds information about a find operation that involves header, key and/or value matching.
 */
public class FindMessagesMatcher
{
	private final KeyValueMatcher valueMatcher;
	private final KeyValueMatcher keyMatcher;
	private final HeaderMatcher headerMatcher;

	public FindMessagesMatcher(KeyValueMatcher valueMatcher, KeyValueMatcher keyMatcher, HeaderMatcher headerMatcher)
	{
		this.valueMatcher = valueMatcher;
		this.keyMatcher = keyMatcher;
		this.headerMatcher = headerMatcher;
	}

	public boolean matches(DataRow row)
	{
		// A row matches exactly when findHighlights is non-null; with all three matchers null the
		// empty highlight set still counts as a match.
		return null != findHighlights(row);
	}
	
	public MessageHighlights findHighlights(DataRow row)
	{
		MessageHighlights ret = new MessageHighlights();
		
		// Key is checked before value and headers, and each failure returns at once, so the later
		// parts are never decoded; the last highlight argument is true for non-string matchers.
		if (keyMatcher != null)
		{
			List<MatchRange> ranges = findKeyMatches(row);
			if (ranges.isEmpty())
				return null;
			// 1 marks a key highlight
			for (MatchRange range : ranges)
				ret.add(new MessageHighlight(MessageHighlight.TARGET_KEY, null, range.getStart(), range.getEnd(), range.getText(), !keyMatcher.isString()));
		}
		
		if (valueMatcher != null)
		{
			List<MatchRange> ranges = findValueMatches(row);
			if (ranges.isEmpty())
				return null;
			// 2 marks a value highlight
			for (MatchRange range : ranges)
				ret.add(new MessageHighlight(MessageHighlight.TARGET_VALUE, null, range.getStart(), range.getEnd(), range.getText(), !valueMatcher.isString()));
		}
		
		if (headerMatcher != null)
		{
			// Header matchers return MessageHighlight objects directly, so they are added without
			// conversion.
			List<MessageHighlight> ranges = headerMatcher.findMatches(row.getHeaders());
			if (ranges.isEmpty())
				return null;
			ret.addAll(ranges);
		}
		
		return ret;
	}

	private List<MatchRange> findKeyMatches(DataRow row)
	{
		// A chosen decoder receives the partition, offset, key bytes and header map; with no
		// decoder the raw key bytes are matched.
		MessageDecoder decoder = getDecoder(keyMatcher, row.getPartition().getKeyDecoder()); 
		if (decoder != null)
			return keyMatcher.findMatches(decoder.decode(row.getPartition(), row.getOffset(), row.getKey().getMessage(), row.getHeadersMap()));
		return keyMatcher.findMatches(row.getKey().getMessage());
	}

	private List<MatchRange> findValueMatches(DataRow row)
	{
		MessageDecoder decoder = getDecoder(valueMatcher, row.getPartition().getMessageDecoder()); 
		if (decoder != null)
			return valueMatcher.findMatches(decoder.decode(row.getPartition(), row.getOffset(), row.getMessage().getMessage(), row.getHeadersMap()));
		return valueMatcher.findMatches(row.getMessage().getMessage());
	}

	/**
	 * An explicit decoder key wins, looked up first as a message decoder and then as a key
	 * decoder, and may yield null. Otherwise the search type decides: STRING reuses the configured
	 * decoder only when its key is "string"; AVRO, PROTOBUF and JSON_SCHEMA reuse a configured
	 * decoder of the same class or create a new one. Any other case returns null, meaning raw
	 * bytes.
	 */
	public static MessageDecoder getDecoder(KeyValueMatcher matcher, MessageDecoder configuredDecoder)
	{
		if (matcher == null)
			return null;
		
		// A whitespace-only decoder key counts as not set, so the search type decides instead.
		if (!StringUtils.allWhitespace(matcher.getDecoderKey()))
		{
			MessageDecoder decoder = Environment.getEnv().findDecoder(matcher.getDecoderKey());
			if (decoder == null)
				decoder = Environment.getEnv().findKeyDecoder(matcher.getDecoderKey());
			return decoder;
		}
		
		if (FindSearchType.STRING.equals(matcher.getSearchType()) && configuredDecoder != null && "string".equals(configuredDecoder.key()))
			return configuredDecoder;
		
		if (FindSearchType.AVRO.equals(matcher.getSearchType()))
		{
			if (configuredDecoder instanceof AvroDecoder)
				return configuredDecoder;
			else return new AvroDecoder();
		}

		if (FindSearchType.PROTOBUF.equals(matcher.getSearchType()))
		{
			if (configuredDecoder instanceof ProtobufDecoder)
				return configuredDecoder;
			else return new ProtobufDecoder();
		}

		if (FindSearchType.JSON_SCHEMA.equals(matcher.getSearchType()))
		{
			if (configuredDecoder instanceof JsonSchemaDecoder)
				return configuredDecoder;
			else return new JsonSchemaDecoder();
		}
		
		return null;
	}
}
