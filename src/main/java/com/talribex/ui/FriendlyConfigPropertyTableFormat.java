/*
 * Turns configuration properties into four table columns: name, a readable value, config source
 * and read-only flag. The value column goes through getFriendlyValue, which tries a fixed order of
 * cases: a null value, boolean text, sentinel numbers read against the property's documentation,
 * then rescaling to a whole unit chosen from name or documentation hints. If no case applies, the
 * raw value is shown. The helpers are static and keep no state, so getFriendlyValue can be called
 * without a table instance.
 */
package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.model.BaseProperty;
import com.talribex.ui.common.SoloTableFormat;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendlyConfigPropertyTableFormat implements SoloTableFormat {

    public static final int NAME_COL = 0;
    public static final int VALUE_COL = 1;
    public static final int CONFIG_SOURCE_COL = 2;
    public static final int READ_ONLY_COL = 3;

    public FriendlyConfigPropertyTableFormat() {
    }

    @Override
    public int getColumnCount() {
        // Must match the four column constants; any other index gets "" from both getColumnValue
        // and getColumnName.
        return 4;
    }

    @Override
    public Object getColumnValue(Object baseObject, int column) {
        // A row that is not a BaseProperty yields null, while an unknown column on a valid row
        // yields "".
        if (!(baseObject instanceof  BaseProperty))
            return null;

        BaseProperty temp = (BaseProperty)baseObject;
        switch (column) {
            case NAME_COL: return temp.getName();
            case VALUE_COL: return getFriendlyValue(temp);
            case CONFIG_SOURCE_COL: return temp.getConfigSource();
            case READ_ONLY_COL: return temp.isReadOnly();
        }
        return "";
    }

    @Override
    public String getColumnName(int column) {
            switch (column) {
            case NAME_COL: return I18NHelper.getUIString("commonui_name");
            case VALUE_COL: return I18NHelper.getUIString("commonui_value");
            case CONFIG_SOURCE_COL: return I18NHelper.getUIString("commonui_config_source");
            case READ_ONLY_COL: return I18NHelper.getUIString("commonui_read_only");
        }
        return "";
    }

    /**
     * The result is either a Boolean (for "true"/"false" text in any case, e.g. " TRUE " gives
     * Boolean.TRUE) or a String. A null value shows a sensitive label instead of "not available"
     * when the property is sensitive.
     */
    public static Object getFriendlyValue(BaseProperty property) {
        if (null == property)
            return "";

        String value = property.getValue();
        if (null == value)
            return property.isSensitive() ? I18NHelper.getUIString("commonui_sensitive") : I18NHelper.getUIString("commonui_not_available");

        String trimmedValue = value.trim();
        if ("true".equalsIgnoreCase(trimmedValue) || "false".equalsIgnoreCase(trimmedValue))
            return Boolean.valueOf(trimmedValue);

        String specialValue = getSpecialValue(property, trimmedValue);
        if (null != specialValue)
            return specialValue;

        String unitValue = getUnitValue(property, trimmedValue);
        // Falls back to the original, untrimmed value rather than trimmedValue.
        return null == unitValue ? value : unitValue;
    }

    private static String getPlainDocumentation(BaseProperty property) {
        if (null == property || null == property.getDocumentation())
            return "";
        // Tags become spaces rather than being deleted so adjacent words stay apart, e.g. "a<br>b"
        // becomes "a b" after whitespace is collapsed.
        String temp = property.getDocumentation().replaceAll("<[^>]*>", " ");
        return temp.replaceAll("\\s+", " ").trim();
    }

    private static String getSpecialValue(BaseProperty property, String value) {
        long numericValue;
        try {
            numericValue = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return null;
        }

        // The English locale keeps keyword matching independent of the default locale's case
        // rules.
        String documentation = getPlainDocumentation(property).toLowerCase(Locale.ENGLISH);
        // Long.MAX_VALUE and Integer.MAX_VALUE count as infinite whatever the documentation says.
        if (Long.MAX_VALUE == numericValue || 2147483647L == numericValue)
            return I18NHelper.getUIString("commonui_infinite");

        // -2 gets a label only when the documentation contains e.g. "represents foo.bar value",
        // giving a label naming foo.bar; otherwise it falls through and, being non-positive, also
        // gets no unit.
        if (-2 == numericValue) {
            String representedConfig = getRepresentedConfig(documentation);
            if (null != representedConfig)
                return I18NHelper.getUIString("commonui_uses_config", representedConfig);
        }

        if (-1 == numericValue) {
            // Limit wording is checked before infinity wording, so documentation mentioning both
            // gets the no-limit label.
            if (documentation.contains("no limit") || documentation.contains("unlimited"))
                return I18NHelper.getUIString("commonui_no_limit");
            if (documentation.contains("infinite") || documentation.contains("indefinitely") || documentation.contains("forever"))
                return I18NHelper.getUIString("commonui_infinite");
        }

        if (0 == numericValue && (documentation.contains("disable") || documentation.contains("disabled")))
            return I18NHelper.getUIString("commonui_disabled");

        return null;
    }

    private static String getUnitValue(BaseProperty property, String value) {
        long numericValue;
        try {
            numericValue = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return null;
        }

        // Zero and negative numbers never get a unit.
        if (0 >= numericValue)
            return null;

        String name = null == property.getName() ? "" : property.getName().toLowerCase(Locale.ENGLISH);
        String documentation = getPlainDocumentation(property).toLowerCase(Locale.ENGLISH);

        // Milliseconds are checked before seconds because documentation saying "milliseconds "
        // would also match the seconds test. Bytes are checked last.
        if (isMillisecondValue(name, documentation))
            return formatWholeUnit(numericValue, new long[] { 1000, 60, 60, 24 }, new String[] { "sec", "min", "h", "d" });

        if (isSecondValue(name, documentation))
            return formatWholeUnit(numericValue, new long[] { 60, 60, 24 }, new String[] { "min", "h", "d" });

        if (isByteValue(name, documentation))
            return formatWholeUnit(numericValue, new long[] { 1024, 1024, 1024, 1024, 1024 }, new String[] { "KB", "MB", "GB", "TB", "PB" });

        return null;
    }

    private static boolean isByteValue(String name, String documentation) {
        return name.endsWith(".bytes") || name.endsWith("-bytes") || name.endsWith("_bytes")
                || name.contains(".bytes.") || name.contains("-bytes-") || name.contains("_bytes_")
                || documentation.contains(" bytes") || documentation.contains("bytes ");
    }

    private static boolean isSecondValue(String name, String documentation) {
        return name.endsWith(".seconds") || name.endsWith("-seconds") || name.endsWith("_seconds")
                || name.contains(".seconds.") || name.contains("-seconds-") || name.contains("_seconds_")
                || documentation.contains(" seconds") || documentation.contains("seconds ");
    }

    private static boolean isMillisecondValue(String name, String documentation) {
        return name.endsWith(".ms") || name.endsWith("-ms") || name.endsWith("_ms")
                || name.contains(".ms.") || name.contains("-ms-") || name.contains("_ms_")
                || name.contains("millisecond") || documentation.contains("millisecond");
    }

    /**
     * Divides by each base in turn while the value divides evenly, and keeps the last unit
     * reached. For milliseconds, 90000 gives 90 sec (90 % 60 stops it), and 3600000 gives 1 h.
     * 1500 fails the first base and returns null, so the raw value is shown. bases and units are
     * paired by index.
     */
    private static String formatWholeUnit(long value, long[] bases, String[] units) {
        long convertedValue = value;
        String convertedUnit = null;
        for (int i = 0; i < units.length; i++) {
            long base = bases[i];
            if (convertedValue % base != 0)
                break;
            convertedValue /= base;
            convertedUnit = units[i];
        }

        if (null == convertedUnit)
            return null;
        return I18NHelper.formatLong(convertedValue) + " " + convertedUnit;
    }

    private static String getRepresentedConfig(String documentation) {
        // The documentation is already lowercased, so the lowercase character class covers it; the
        // first match wins.
        Matcher matcher = Pattern.compile("represents\\s+([a-z0-9._-]+)\\s+value").matcher(documentation);
        return matcher.find() ? matcher.group(1) : null;
    }
}
