package com.velnenor.trackidcommon.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects element text in one buffer and hands it to the two-argument hooks. The buffer and
 * parser are per instance, so one instance must not run several parses at once.
 */
public abstract class XmlHandler extends DefaultHandler {
    private final StringBuffer data = new StringBuffer();
    private SAXParser parser = null;

    /**
     * For internal use, this is the default implementation of characters
     * and will collect all data within the element and call the endElement
     * with all the collected data.
     * @param ch The array of characters.
     * @param start The position in the array.
     * @param length The length to read from the array.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        data.append(ch, start, length);
    }

    /**
     * For internal use, do not modify!
     * @param uri The Namespace URI, or the empty string if the
     * element has no Namespace URI or if Namespace
     * processing is not being performed.
     * @param localName The local name (without prefix), or the
     * empty string if Namespace processing is not being
     * performed.
     * @param qName The qualified name (with prefix), or the
     * empty string if qualified names are not available.
     * @throws SAXException Thrown if something goes wrong.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // The default SAXParserFactory is not namespace-aware, so localName is usually empty and
        // the qualified name, prefix included, is passed on.
        if (localName != null && localName.length() > 0) {
            // The text is only what arrived since the last start or end tag. For
            // <a>x<b>y</b>z</a>, subclasses get ("b","y") and then ("a","z"); the "x" before the
            // child is dropped.
            endElement(localName, data.toString());
        } else {
            endElement(qName, data.toString());
        }
        data.setLength(0);
    }

    /**
     * Called on each element ending.
     * @param element The element name.
     * @param data The string data collected within that element.
     */
    protected abstract void endElement(String element, String data);

    protected SAXParser getParser() {
        // Built once and reused. If creation failed it stays null, and parse then ends in its
        // catch instead of throwing.
        if (parser == null) {
            try {
                parser = SAXParserFactory.newInstance().newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            }
        }
        return parser;
    }

    /**
     * External entities are never loaded, they resolve to empty content.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // This also applies to an external DTD, which the parser then reads as empty.
        return new InputSource(new StringReader(""));
    }

    public void parse(InputStream xmlStream) {
        try {
            // Never throws: every failure, including a null parser, is only printed, and the
            // stream is closed in all cases. A failed parse looks the same to callers as an empty
            // document.
            getParser().parse(xmlStream, this);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                xmlStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For internal use, this is the default implementation of startElement
     * and will clear the current data and create new data collectors.
     * @param uri The Namespace URI, or the empty string if the
     * element has no Namespace URI or if Namespace
     * processing is not being performed.
     * @param localName The local name (without prefix), or the
     * empty string if Namespace processing is not being
     * performed.
     * @param qName The qualified name (with prefix), or the
     * empty string if qualified names are not available.
     * @param attributes The attributes attached to the element. If
     * there are no attributes, it shall be an empty
     * Attributes object.
     * @throws SAXException Thrown if something goes wrong.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        data.setLength(0);
        if (localName != null && localName.length() > 0) {
            startElement(localName, attributes);
        } else {
            startElement(qName, attributes);
        }
    }

    /**
     * Called on each child element when parent element starts.
     * @param element The element name.
     * @param attributes The attribute data.
     */
    protected abstract void startElement(String element, Attributes attributes);

}
