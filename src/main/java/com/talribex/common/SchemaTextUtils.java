package com.talribex.common;

/**
 * Simple utility to format schema text.
 */
public final class SchemaTextUtils {
    
    // Avoid outside instantiation
    private SchemaTextUtils(){ }
    
    public static String formatSchema(String subjectType, String text) {
        // Only the exact type "PROTOBUF" is left as is. Everything else, including null, is
        // formatted as JSON.
        if ("PROTOBUF".equals(subjectType))
            return text;

        return StringUtils.formatJson(text);
    }
   
}
