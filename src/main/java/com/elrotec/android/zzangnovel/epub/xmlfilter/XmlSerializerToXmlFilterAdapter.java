/*
 * Turns the SAX events that reach the end of a filter chain into XmlSerializer calls, one per
 * event, and wraps each serializer IOException in SAXException so that it stops the parse. Events
 * not overridden here, such as processingInstruction, are not written when no handler follows this
 * filter, as in the shown use.
 */
package com.elrotec.android.zzangnovel.epub.xmlfilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Last filter of a SAX chain: writes the (namespace-aware) events to an XmlSerializer.
 */
public class XmlSerializerToXmlFilterAdapter extends XMLFilterImpl {

    private XmlSerializer mSerializer;

    public XmlSerializerToXmlFilterAdapter(XmlSerializer serializer) {
        mSerializer = serializer;
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            // Writes a UTF-8 declaration with no standalone attribute.
            mSerializer.startDocument("UTF-8", null);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            mSerializer.endDocument();
            // Flushing makes sure the writer holds the whole document before the caller reads it.
            mSerializer.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        try {
            // SAX reports a mapping before its element's startElement, which is the order the
            // serializer needs for the prefix to apply to the next tag.
            mSerializer.setPrefix(prefix, uri);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        try {
            // localName is empty only when the parser is not namespace-aware, and then the qName
            // is used as the tag name.
            mSerializer.startTag(uri, localName.isEmpty() ? qName : localName);
            for (int i = 0; i < atts.getLength(); i++) {
                // Namespace declarations arrive through startPrefixMapping, not as attributes, so
                // only ordinary attributes are copied here.
                String name = atts.getLocalName(i).isEmpty() ? atts.getQName(i) : atts.getLocalName(i);
                mSerializer.attribute(atts.getURI(i), name, atts.getValue(i));
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            mSerializer.endTag(uri, localName.isEmpty() ? qName : localName);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            // The serializer escapes markup characters such as "<" and "&" in the text.
            mSerializer.text(ch, start, length);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
