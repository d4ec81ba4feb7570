/*
 * Offers static string helpers for null-tolerant trimming, comparison, whitespace and case checks,
 * padding and decimal truncation, plus Gson-based JSON pretty-printing. The main path is
 * formatJsonLikeCompatibilityIssue. It tries a plain parse, then the text wrapped in braces, then
 * a hand-written scanner for loosely quoted objects. Whichever succeeds is pretty-printed after
 * string values that hold JSON are expanded. The scanner methods share one index convention: each
 * takes a start position and returns a ParseResult whose nextIndex points just past what it
 * consumed. No state is kept between calls.
 */
package com.talribex.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StringUtils
{
  
  public static final String NEWLINE = "\n";
  
  /**
   * Returns s unchanged when it is blank or shorter than len. Otherwise it keeps len - 1 chars and
   * appends suffix, so "abcdef" with len 4 and "…" gives "abc…". A null s counts as blank and is
   * returned as null.
   */
  public static String substring(String s, int len, String suffix)
  {
    // allWhitespace treats null as blank, so the s.length() call is never reached for null.
    if ((allWhitespace(s)) || (s.length() < len))
    {
      return s;
    }
    else
    {
      // Keeping len - 1 chars makes the result exactly len chars long when the suffix is a single
      // character.
      return s.substring(0, len - 1) + suffix;
    }
  }

  /**
   * Null becomes "" here, unlike trim(String), which hands null back; any other object is trimmed
   * through its toString().
   */
  public static String trim(Object obj)
  {
    if (null != obj)
    {
      return trim(obj.toString());
    }
    else
    {
      return "";
    }
  }

  public static String trim(String val)
  {
    // Null and empty input are returned as they are, so a null caller value stays null.
    if ((null == val) || (val.length() < 1))
    {
      return val;
    }
    else
    {
      return val.trim();
    }
  }

  public static boolean safeEquals(String s1,
      String s2)
  {
    return safeEquals(s1, s2, true);
  }

  public static boolean safeEquals(String s1,
      String s2, boolean caseSensitive)
  {
    // Reference equality covers both-null and the same instance; past the two mismatch checks both
    // strings are known to be non-null.
    if (s1 == s2)
    {
      return true;
    }
    else if ((s1 == null) && (s2 != null))
    {
      return false;
    }
    else if ((s1 != null) && (s2 == null))
    {
      return false;
    }
    else if (caseSensitive)
    {
      return s1.equals(s2);
    }
    else
    {
      return s1.equalsIgnoreCase(s2);
    }
  }

  /**
   * Pretty-prints with nulls kept and HTML characters left unescaped; any parse failure returns
   * the input untouched, so arbitrary text can be passed in.
   */
  public static String formatJson(String s)
  {
    try
    {
      GsonBuilder builder = new GsonBuilder().serializeNulls()
          .disableHtmlEscaping().setPrettyPrinting();
      Gson gson = builder.create();
      JsonParser jp = new JsonParser();
      JsonElement je = jp.parse(s);
      return gson.toJson(je);
    }
    catch (Exception e)
    {
      return s;
    }
  }

  /**
   * Tries three stages in turn, e.g. the text "a":1 fails as is but parses once wrapped as
   * {"a":1}. A top-level object holding an oldSchema key yields "" in both parsed branches, and
   * when no stage parses, the original text comes back.
   */
  public static String formatJsonLikeCompatibilityIssue(String s)
  {
    Gson gson = new GsonBuilder().serializeNulls()
        .disableHtmlEscaping().setPrettyPrinting().create();
    JsonElement jsonElement = parseJsonElement(s);
    if (jsonElement == null)
    {
      jsonElement = parseJsonElement("{" + trim(s) + "}");
    }
    if (jsonElement != null)
    {
      if (hasTopLevelOldSchema(jsonElement))
      {
        return "";
      }
      return gson.toJson(formatEmbeddedJsonStrings(jsonElement));
    }

    // Reached only when neither the raw nor the braced text parsed; the scanner turns {'a':'x', b:
    // 2} into {"a":"x","b":"2"}, so every value becomes a JSON string.
    String normalizedJson = normalizeSingleQuotedJsonObject(s);
    if (normalizedJson != null)
    {
      try
      {
        JsonElement normalizedElement = parseJsonElement(normalizedJson);
        if (hasTopLevelOldSchema(normalizedElement))
        {
          return "";
        }
        return gson.toJson(formatEmbeddedJsonStrings(normalizedElement));
      }
      catch (Exception ignored)
      {
        return s;
      }
    }

    return s;
  }

  /**
   * Only an object at the root counts; an oldSchema key nested deeper does not trigger the empty
   * result.
   */
  private static boolean hasTopLevelOldSchema(JsonElement element)
  {
    return (element != null) && element.isJsonObject()
        && element.getAsJsonObject().has("oldSchema");
  }

  /**
   * Callers test for null instead of catching; null means the text did not parse.
   */
  private static JsonElement parseJsonElement(String s)
  {
    try
    {
      return new JsonParser().parse(s);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Rebuilds the tree rather than editing it, recursing through objects and arrays. A string value
   * that is itself JSON is replaced by its parsed and likewise expanded form, so {"p":"{\"q\":1}"}
   * prints with p as a nested object. Numbers, booleans and other strings pass through as they
   * are.
   */
  private static JsonElement formatEmbeddedJsonStrings(
      JsonElement element)
  {
    if ((element == null) || element.isJsonNull())
    {
      return element;
    }

    if (element.isJsonObject())
    {
      JsonObject ret = new JsonObject();
      for (Map.Entry<String, JsonElement> entry : element
          .getAsJsonObject().entrySet())
      {
        ret.add(entry.getKey(),
            formatEmbeddedJsonStrings(entry.getValue()));
      }
      return ret;
    }

    if (element.isJsonArray())
    {
      JsonArray ret = new JsonArray();
      for (JsonElement child : element.getAsJsonArray())
      {
        ret.add(formatEmbeddedJsonStrings(child));
      }
      return ret;
    }

    if (element.isJsonPrimitive()
        && element.getAsJsonPrimitive().isString())
    {
      String value = element.getAsString();
      JsonElement embedded = parseEmbeddedJson(value);
      if (embedded != null)
      {
        return formatEmbeddedJsonStrings(embedded);
      }
    }

    return element;
  }

  /**
   * Only text that starts and ends with matching braces or brackets is tried. If parsing fails and
   * the text holds backslash-quote pairs, they become plain quotes and it is parsed again, so
   * {\"a\":1} still becomes an object.
   */
  private static JsonElement parseEmbeddedJson(String value)
  {
    String trimmed = trim(value);
    if (!looksLikeJson(trimmed))
    {
      return null;
    }
    JsonElement ret = parseJsonElement(trimmed);
    if ((ret == null) && trimmed.contains("\\\""))
    {
      ret = parseJsonElement(trimmed.replace("\\\"", "\""));
    }
    return ret;
  }

  private static boolean looksLikeJson(String s)
  {
    return ((s.startsWith("{") && s.endsWith("}"))
        || (s.startsWith("[") && s.endsWith("]")));
  }

  /**
   * Pairs a scanned token with the index just past it, from which the caller resumes.
   */
  private static class ParseResult
  {
    private final String value;
    private final int nextIndex;

    private ParseResult(String value, int nextIndex)
    {
      this.value = value;
      this.nextIndex = nextIndex;
    }
  }

  /**
   * Returns null when the text is not brace-delimited with a colon, or when any pair is malformed.
   * A LinkedHashMap keeps keys in input order; a repeated key keeps its first position but takes
   * its last value.
   */
  private static String normalizeSingleQuotedJsonObject(String s)
  {
    if (s == null)
    {
      return null;
    }
    String trimmed = s.trim();
    if (!trimmed.startsWith("{") || !trimmed.endsWith("}")
        || !trimmed.contains(":"))
    {
      return null;
    }

    Map<String, String> values = new LinkedHashMap<String, String>();
    // Index 1 skips the opening brace, and the loop bound stops before the closing one.
    int index = 1;
    while (index < trimmed.length() - 1)
    {
      index = skipWhitespace(trimmed, index);
      if ((index < trimmed.length() - 1)
          && (trimmed.charAt(index) == ','))
      {
        index = skipWhitespace(trimmed, index + 1);
      }
      if (index >= trimmed.length() - 1)
      {
        break;
      }

      ParseResult key = parseJsonLikeKey(trimmed, index);
      if (key == null)
      {
        return null;
      }
      index = skipWhitespace(trimmed, key.nextIndex);
      if ((index >= trimmed.length())
          || (trimmed.charAt(index) != ':'))
      {
        return null;
      }
      index = skipWhitespace(trimmed, index + 1);

      ParseResult value = parseJsonLikeValue(trimmed, index);
      if (value == null)
      {
        return null;
      }
      values.put(key.value, value.value);
      index = skipWhitespace(trimmed, value.nextIndex);

      // After each value only a comma or the final brace may follow; anything else rejects the
      // whole text.
      if ((index < trimmed.length() - 1)
          && (trimmed.charAt(index) != ','))
      {
        return null;
      }
    }
    return new Gson().toJson(values);
  }

  /**
   * A quoted key is read like a quoted value; a bare key runs up to the first colon or whitespace,
   * so b: 2 yields key "b". An empty bare key gives null.
   */
  private static ParseResult parseJsonLikeKey(String s, int index)
  {
    if (index >= s.length())
    {
      return null;
    }
    char start = s.charAt(index);
    if ((start == '\'') || (start == '"'))
    {
      return parseQuotedJsonLikeValue(s, index, start);
    }
    int end = index;
    while (end < s.length())
    {
      if ((s.charAt(end) == ':')
          || Character.isWhitespace(s.charAt(end)))
      {
        break;
      }
      end++;
    }
    if (end == index)
    {
      return null;
    }
    return new ParseResult(s.substring(index, end), end);
  }

  /**
   * A bare value runs to the next comma or closing brace and is trimmed, so b: 2 } yields "2"; a
   * comma therefore always ends a bare value.
   */
  private static ParseResult parseJsonLikeValue(String s, int index)
  {
    if (index >= s.length())
    {
      return null;
    }
    char start = s.charAt(index);
    if ((start == '\'') || (start == '"'))
    {
      return parseQuotedJsonLikeValue(s, index, start);
    }
    int end = index;
    while (end < s.length())
    {
      if ((s.charAt(end) == ',') || (s.charAt(end) == '}'))
      {
        break;
      }
      end++;
    }
    if (end == index)
    {
      return null;
    }
    return new ParseResult(s.substring(index, end).trim(), end);
  }

  /**
   * Backslash pairs are copied verbatim, both characters, and never close the string. Returns null
   * when no quote is accepted as closing before the end.
   */
  private static ParseResult parseQuotedJsonLikeValue(String s,
      int index, char quote)
  {
    StringBuilder value = new StringBuilder();
    for (int i = index + 1; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if ((c == '\\') && (i + 1 < s.length()))
      {
        value.append(c).append(s.charAt(i + 1));
        i++;
        continue;
      }
      // A matching quote ends the value only when what follows fits the end of a pair, so in
      // {'a':'it's', 'b':1} the quote after "it" stays as text because "s" follows it.
      if ((c == quote) && isJsonLikeClosingQuote(s, i))
      {
        return new ParseResult(value.toString(), i + 1);
      }
      value.append(c);
    }
    return null;
  }

  /**
   * A quote closes when followed, after whitespace, by the end of the text, a closing brace, or a
   * comma leading to a key and a colon.
   */
  private static boolean isJsonLikeClosingQuote(String s,
      int quoteIndex)
  {
    int index = skipWhitespace(s, quoteIndex + 1);
    if (index >= s.length())
    {
      return true;
    }
    if (s.charAt(index) == '}')
    {
      return true;
    }
    if (s.charAt(index) != ',')
    {
      return false;
    }
    index = skipWhitespace(s, index + 1);
    ParseResult key = parseJsonLikeKey(s, index);
    if (key == null)
    {
      return false;
    }
    index = skipWhitespace(s, key.nextIndex);
    return (index < s.length()) && (s.charAt(index) == ':');
  }

  private static int skipWhitespace(String s, int index)
  {
    while ((index < s.length()) && Character.isWhitespace(s.charAt(index)))
    {
      index++;
    }
    return index;
  }

  /**
   * Serializes the object with default Gson settings, then pretty-prints it; null yields "" and a
   * serialization failure falls back to toString().
   */
  public static String formatJson(Object o)
  {
    if (o == null)
    {
      return "";
    }
    try
    {
      return formatJson(new Gson().toJson(o));
    }
    catch (Exception e)
    {
      return o.toString();
    }
  }
  
  public static boolean allWhitespace(StringBuilder str)
  {
    return allWhitespace(str.toString());
  }
  
  /**
   * A null array counts as blank here.
   */
  public static boolean allWhitespace(char[] ca)
  {
    // This is to be on the safe side:
    return (null == ca) || allWhitespace(new String(ca));
  }
  
  /**
   * Returns null if the given string is all whitespace.  Otherwise it returns
   * the characters of the string.  This is useful during password
   * processing.
   * 
   * @param password
   *          The candidate password.
   * 
   * @return Null if the password was null, or if it was all whitespace.
   *         Otherwise, it returns the characters of the password.
   */
  public static char[] toPasswordChars(String password)
  {
    if (allWhitespace(password))
    {
      return null;
    }
    else
    {
      return password.toCharArray();
    }
  }
  
  /**
   * @param str
   *          The string to test
   * 
   * @return True if the given string is empty (including null) or if it is
   *         populated exclusively by whitespace.
   */
  public static boolean allWhitespace(String str)
  {
    // A null string gets length 0, so the loop is skipped and null counts as blank, as "" does.
    int len = (str == null ? 0 : str.length());

    for (int i = 0; i < len; i++)
    {
      if (!Character.isWhitespace(str.charAt(i)))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Tests if all chars in this string are lowercase chars. False if any upper
   * 
   * @return True if all lower, false otherwise.
   */
  public static boolean isLowercase(String str)
  {
    // Compares against the default-locale conversion, so text without letters, such as "123",
    // counts as lowercase and also as uppercase.
    return str.equals(str.toLowerCase());
  }
  
  /**
   * Tests if all chars in this string are uppercase chars. False if any lower
   * 
   * @return True if all upper, false otherwise.
   */
  public static boolean isUppercase(String str)
  {
    return (str.equals(str.toUpperCase()));
  }
  
  /**
   * Checks if the entire string is either upper or lower but not mixed.
   * 
   * @return True if the string is entirely upper case or entirely lower case.
   */
  public static boolean isSamecase(String str)
  {
    // Because caseless text passes both tests, "123" is same-case too.
    return isUppercase(str) || isLowercase(str);
  }

  
  /**
   * Builds a new list of trimmed copies; each element must be non-null for String.trim.
   */
  public static List<String> trim(List<String> l)
  {
    List<String> ret = new ArrayList<String>();
    for (String s : l)
    {
      ret.add(s.trim());
    }
    return ret;
  }
  
  /**
   * Matches lookFor literally, not as a regex, and replaces only the first occurrence: "a.b.c"
   * with "." to "-" gives "a-b.c".
   */
  public static String replaceFirst(String str, String lookFor, 
      String replacement)
  {
    int index = str.indexOf(lookFor);
    if (index < 0)
    {
      return str;
    }
    else
    {
      return str.substring(0, index) + replacement 
          + str.substring(index + lookFor.length());
    }
  }
  
  /**
   * Zero-pads the decimal form of num, e.g. 42 with 5 digits gives "00042"; numbers longer than
   * digits are not cut.
   */
  public static String makeNDigitString(long num, int digits)
  {
    return leftPadString('0', digits, "" + num);
  }
  
  // Left-pads str with the pad char up to a total length of len.
  public static String leftPadString(char pad, int len, String str)
  {
    String ret = "";
    // Runs len - str.length() times, and not at all when str already has len or more chars.
    for (int i = 0; i < len - str.length(); i++)
    {
      ret += pad;
    }
    return ret + str;
  }
  
  public static BigDecimal makeTwoDecimalNumber(double num)
  {
    // BigDecimal.valueOf goes through the double's shortest decimal string, so 1.239 becomes 1.23
    // after scaling; DOWN truncates toward zero, so -1.239 becomes -1.23.
    BigDecimal temp = BigDecimal.valueOf(num);
    temp = temp.setScale(2, RoundingMode.DOWN);
    return temp;
  }

  public static BigDecimal makeOneDecimalNumber(double num)
  {
    // Same truncation to one place: 2.99 becomes 2.9.
    BigDecimal temp = BigDecimal.valueOf(num);
    temp = temp.setScale(1, RoundingMode.DOWN);
    return temp;
    
  }
  
  public static boolean endsInComment(String src)
  {
    if (null == src || src.length() < 2 )
    {
      return false;
    }
    
    return src.charAt(src.length() - 2) == '*' &&
           src.charAt(src.length() - 1) == '/';
  }
  
  public static String nullToBlank(String s)
  {
    if (s == null)
    {
      return "";
    }
    else
    {
      return s;
    }
  }
}
