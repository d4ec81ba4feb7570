/*
 * Reads and writes typed attributes on DOM nodes, copies user settings into and out of a settings
 * element, converts between XML text and documents, and escapes names into XML-safe tokens.
 * Getters that check presence return "", null or a parsed value. The boolean and long getters need
 * the attribute to exist. getStringAttribute applies unescapeName, so values stored with
 * escapeName read back in their plain form. settingsFromXml reads back what settingsToXml writes,
 * and document building and serialization use the factory and transformer obtained from
 * Environment.
 */
package com.talribex.common;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLUtils
{
  
  protected static String CONNNAME = "connname";
  protected static String CONNID = "connid";
  protected static String NAME = "name";
  protected static String DATABASE = "database";
  protected static String SCHEMA = "schema";
  
  public static String TABLE_TAG = "table";
  /**
   * Element name that settingsToXml wraps the written settings in.
   */
  public static String SETTINGS_TAG = "settings";
  public static String TABLECONTAINER_TAG = "tablecontainer";
  

  public static boolean hasAttribute(Node temp, String attrName)
  {
    // False for a null node and for non-element nodes, whose DOM attribute map is null.
    return null != temp
        && null != temp.getAttributes()
        && null != temp.getAttributes().getNamedItem(attrName);
  }
  
  public static String getStringAttribute(Node temp, String attrName)
  {
    // A missing attribute yields "" rather than null; a present value passes through unescapeName.
    if (hasAttribute(temp, attrName))
    {
      String s = temp.getAttributes().getNamedItem(attrName).getNodeValue();
      return unescapeName(s);
    }
    return "";
  }
  
  public static Date getDateAttribute(Node temp, String attrName)
  {
    if (hasAttribute(temp, attrName))
    {
      // The attribute holds epoch milliseconds parsed as a long; a missing attribute gives null.
      Long val = getLongAttribute(temp, attrName);
      return new Date(val);
    }
    return null;
  }
  
  public static Color getColorAttribute(Node temp, String attrName)
      throws Exception
  {
    // A missing attribute yields null; otherwise the raw text is converted by
    // UserSettings.getValue.
    if (hasAttribute(temp, attrName))
    {
      // 6 is the color data type
      return (Color)UserSettings.getValue(temp.getAttributes().getNamedItem(attrName).getNodeValue(), 
          6); 
    }
    return null;
  }

  public static boolean getBooleanAttribute(Node temp, String attrName)
  {
    // No presence check, so the attribute must exist; Boolean.parseBoolean gives true only for
    // "true" in any case and false for all other text.
    return Boolean.parseBoolean(temp.getAttributes().getNamedItem(attrName)
        .getNodeValue());
  }

  public static void setBooleanAttribute(Element temp, String attrName,
      boolean value)
  {
    temp.setAttribute(attrName, Boolean.toString(value));
  }
  
  public static BigDecimal getBigDecimalAttribute(Node temp, String attrName)
  {
    if (hasAttribute(temp, attrName))
      return new BigDecimal(temp.getAttributes().getNamedItem(attrName).getNodeValue());
    return null;
  }
  
  public static Integer getIntegerAttribute(Node temp, String attrName)
  {
    Node node = temp.getAttributes().getNamedItem(attrName); 
    String val = null == node ? null : node.getNodeValue();
    // A missing or blank attribute yields null; other text goes to Integer.parseInt, which throws
    // on non-numeric values.
    if( StringUtils.allWhitespace(val) )
    {
      return null;
    }
    return Integer.parseInt(val);
  }

  public static Long getLongAttribute(Node temp, String attrName)
  {
    // No presence check, so the attribute must exist and hold a long.
    return Long.parseLong(temp.getAttributes().getNamedItem(attrName)
        .getNodeValue());
  }
  
  public static void setLongAttribute(Element temp, String attrName,
      Long value)
  {
    temp.setAttribute(attrName, Long.toString(value));
  }
 

  public static void settingsToXml(List<String> settingKeys,
      Element mainNode)
  {
    // Appends one settings element under mainNode with a child per key, named after the key and
    // holding the value in a value attribute; keys must be valid element names and known to the
    // user settings.
    UserSettings settings = Environment.getEnv().getUserSettings();
    Element settingsNode = mainNode.getOwnerDocument().createElement(
        SETTINGS_TAG);
    for (String settingKey : settingKeys)
    {
      Setting setting = settings.getSetting(settingKey);
      Element temp = mainNode.getOwnerDocument().createElement(settingKey);
      // Colors of data type 6 are written with UserSettings.getColorStr so they can be converted
      // back on read; every other value uses toString.
      if (setting.getDataType() == 6
          && setting.getNewValue() instanceof Color)
      {
        temp.setAttribute("value", UserSettings.getColorStr(
            (Color) setting.getNewValue()));
      }
      else
      {
        temp.setAttribute("value", setting.getNewValue().toString());
      }
      settingsNode.appendChild(temp);
    }
    mainNode.appendChild(settingsNode);
  }

  /**
   * Updates all the user settings based on the child node (which contains all
   * the settings).
   * 
   * @param child
   *          The node containing all of the setting values.
   */
  public static void settingsFromXml(Node child)
      throws Exception
  {
    // Each child's node name is the setting key; its trimmed value attribute is converted by that
    // setting's data type and stored as the new value. Every child must be an element with a value
    // attribute, which whitespace text nodes, stripped by convertToDocument, lack.
    NodeList settingNodes = child.getChildNodes();
    UserSettings settings = Environment.getEnv().getUserSettings();
    int settingCount = settingNodes.getLength();
    for (int j = 0; j < settingCount; j++)
    {
      
      Node settingNode = settingNodes.item(j);
      Setting setting = settings.getSetting(settingNode.getNodeName());
      NamedNodeMap generalAttrs = settingNode.getAttributes();
      String stringValue = generalAttrs.getNamedItem("value")
          .getNodeValue().trim();
      Object realValue = UserSettings
          .getValue(stringValue, setting.getDataType());
      setting.setNewValue(realValue);
      
    }
  }
  
  /**
   * Prettified printing of the doc
   */
  public static String convertToText(Document xmlDoc)
      throws Exception
  {
    return convertToText(xmlDoc, true);
  }

  /**
   * Printing of the doc, optionally indented
   */
  public static String convertToText(Document xmlDoc, boolean indent)
      throws Exception
  {
    Transformer transformer = Environment.getTransformer();
    StringWriter writer = new StringWriter();

    // Indentation is requested only when indent is true; otherwise the transformer's own output
    // settings apply.
    if (indent)
    {
      transformer.setOutputProperty("indent", "yes");
    }
    transformer
        .transform(new DOMSource(xmlDoc), new StreamResult(writer));

    return writer.toString();
  }
  
  public static Document convertToDocument(String xml)
      throws Exception
  {
    DocumentBuilderFactory factory = Environment
        .getDocumentBuilderFactory();
    // This flag only drops whitespace a DTD marks as ignorable, so removeWhitespaceNodes below
    // clears the rest.
    factory.setIgnoringElementContentWhitespace(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Never load external entities or DTDs
    builder.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        // Every external entity or DTD reference resolves to empty input, so parsing reads only
        // the given string.
        return new InputSource(new StringReader(""));
      }
    });
    
    // The string is parsed as characters, so no byte decoding or declared encoding applies.
    Document ret = builder.parse(new InputSource(new StringReader(xml)));
    
    // Leaves child lists free of whitespace text, so code walking children sees only content
    // nodes.
    removeWhitespaceNodes(ret);
    
    return ret;
  }
  
  /**
   * Recursively strips whitespace-only text nodes from the given node.
   */
  public static void removeWhitespaceNodes(Node e)
  {
      NodeList children = e.getChildNodes();
      // Walks backward because the child list is live: removing the node at i shifts later nodes
      // down, which a forward loop would skip.
      for (int i = children.getLength() - 1; i >= 0; i--)
      {
          Node child = children.item(i);
          if (child instanceof Text && ((Text) child).getData().trim().length() == 0)
          {
              e.removeChild(child);
          }
          else if (child instanceof Element)
          {
              removeWhitespaceNodes((Element) child);
          }
      }
  }
  
  public static Document createDocument()
      throws Exception
  {
    DocumentBuilderFactory factory = Environment.getDocumentBuilderFactory();
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Returns an empty document with no root element; the caller adds one.
    return builder.newDocument();
  }
  
  public static String escapeXML(String data)
  {
    if (null == data)
    {
      return "";
    }
    // Ampersands are replaced first so the entities added by later lines are not escaped again:
    // "<" becomes "&lt;", not "&amp;lt;".
    data = data.replace("&", "&amp;");
    data = data.replace("\"", "&quot;");
    data = data.replace("'", "&apos;");
    data = data.replace("<", "&lt;");
    data = data.replace(">", "&gt;");
    return data;
  }

  public static String escapeName(String data)
  {
    return escapeName(data, true);
  }
  
  public static String escapeNewlines(String data)
  {
    if (null != data)
    {
      // CR and LF become _X000D_ and _X000A_ tokens, which unescapeNewlines turns back.
      data = data.replaceAll("\\r", "_X000D_");
      data = data.replaceAll("\\n", "_X000A_");
    }
    return data;
  }
  
  public static String unescapeNewlines(String data)
  {
    // Unlike escapeNewlines, null is not passed through; data is assumed non-null.
    data = data.replaceAll("_X000D_", "\r");
    data = data.replaceAll("_X000A_", "\n");
    return data;
  }

  public static String escapeName(String data, boolean wantSpace)
  {
    if (null == data)
    {
      return "";
    }
    // Each character becomes _x plus its four-digit hex code and _, e.g. "a.b c" gives
    // "a_x002E_b_x0020_c". Metacharacters are backslash-escaped because replaceAll takes a regex.
    // The #, @ and $ codes use an uppercase X, and unescapeName matches that case exactly. Spaces
    // stay as they are when wantSpace is false.
    data = data.replaceAll("#", "_X0023_");
    data = data.replaceAll("@", "_X0040_");
    data = data.replaceAll("\\$", "_X0024_");
    if (wantSpace)
    {
      data = data.replaceAll(" ", "_x0020_");
    }
    data = data.replaceAll("\\%", "_x0025_");
    data = data.replaceAll("\\^", "_x005E_");
    data = data.replaceAll("\\&", "_x0026_");
    data = data.replaceAll("\\*", "_x002A_");
    data = data.replaceAll("\\.", "_x002E_");
    data = data.replaceAll("\\/", "_x002F_");
    data = data.replaceAll("\\(", "_x0028_");
    data = data.replaceAll("\\)", "_x0029_");
    data = data.replaceAll("\\+", "_x002B_");
    data = data.replaceAll("\\{", "_x007B_");
    data = data.replaceAll("\\}", "_x007D_");
    data = data.replaceAll("\\|", "_x007C_");
    data = data.replaceAll("\\'", "_x0027_");
    data = data.replaceAll("\\<", "_x003C_");
    data = data.replaceAll("\\=", "_x003D_");
    data = data.replaceAll("\\>", "_x003E_");
    data = data.replaceAll("\\,", "_x002C_");
    data = data.replaceAll("\\;", "_x003B_");
    data = data.replaceAll("\u00d1", "_x00D1_");
    return data;
  }

  public static String unescapeName(String data)
  {
    // The $ in the replacement is escaped because replaceAll treats $ there as a group reference.
    // Unlike escapeName, null is not mapped to "", so data is assumed non-null.
    data = data.replaceAll("_X0024_", "\\$");
    data = data.replaceAll("_X0023_", "#");
    data = data.replaceAll("_X0040_", "@");
    data = data.replaceAll("_x0020_", " ");
    data = data.replaceAll("_x0025_", "%");
    data = data.replaceAll("_x005E_", "^");
    data = data.replaceAll("_x0026_", "&");
    data = data.replaceAll("_x002A_", "*");
    data = data.replaceAll("_x002E_", ".");
    data = data.replaceAll("_x002F_", "/");
    data = data.replaceAll("_x0028_", "(");
    data = data.replaceAll("_x0029_", ")");
    data = data.replaceAll("_x002B_", "+");
    data = data.replaceAll("_x007B_", "{");
    data = data.replaceAll("_x007D_", "}");
    data = data.replaceAll("_x007C_", "|");
    data = data.replaceAll("_x0027_", "'");
    data = data.replaceAll("_x003C_", "<");
    data = data.replaceAll("_x003D_", "=");
    data = data.replaceAll("_x003E_", ">");
    data = data.replaceAll("_x002C_", ",");
    data = data.replaceAll("_x003B_", ";");
    data = data.replaceAll("_x00D1_", "\u00d1");
    return data;
  }
}
