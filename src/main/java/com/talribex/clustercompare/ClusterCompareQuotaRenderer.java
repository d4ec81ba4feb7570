/*
 * Turns a slash-separated quota key into a label of up to three parts: user, client and IP, in
 * that order. Each part is shown through a localized label template, and parts that are blank or
 * equal to the localized default text are left out.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;
import com.talribex.common.StringUtils;

/**
 * Renders quota keys in a user-friendly form.
 */
public class ClusterCompareQuotaRenderer
{
    private ClusterCompareQuotaRenderer()
    {
    }

    public static String format(String quotaKey)
    {
        // The -1 limit keeps trailing empty parts, so "bob//" splits into "bob", "" and "". A null
        // key yields no parts and an empty label, and any parts beyond the third are ignored.
        String[] parts = quotaKey == null ? new String[0] : quotaKey.split("/", -1);
        StringBuilder ret = new StringBuilder();
        append(ret, "commonui_user", part(parts, 0));
        append(ret, "clusterconfig_quota_client", part(parts, 1));
        append(ret, "commonui_ip", part(parts, 2));
        return ret.toString();
    }

    /**
     * Maps the localized "default" word to an empty string and returns every other value, null
     * included, unchanged.
     */
    public static String displayPart(String value)
    {
        return I18NHelper.getUIString("commonui_default").equals(value) ? "" : value;
    }

    private static void append(StringBuilder builder, String labelKey, String value)
    {
        value = displayPart(value);
        if (StringUtils.allWhitespace(value))
            return;
        builder.append(I18NHelper.getUIString("clusterconfig_quota_name_component", I18NHelper.getUIString(labelKey), value));
    }

    private static String part(String[] parts, int index)
    {
        return parts.length > index ? parts[index] : "";
    }
}
