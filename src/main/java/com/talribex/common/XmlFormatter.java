package com.talribex.common;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Pretty prints XML text.
 */
public class XmlFormatter
{
    private XmlFormatter()
    {
    }

    /**
     * Parses the text with the program's safe parser settings (no external entities) and writes it
     * back indented by two spaces, without an XML declaration. Throws when the text is not
     * well-formed XML.
     */
    public static String prettyFormat(String xml) throws Exception
    {
        Document doc = XMLUtils.convertToDocument(xml);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        // Indent width has no standard OutputKeys property, so this transformer-specific key sets
        // it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        // Trimming drops whitespace the transformer writes around the output, such as a final line
        // break.
        return writer.toString().trim();
    }
}
