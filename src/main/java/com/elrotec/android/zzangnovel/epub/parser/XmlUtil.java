/*
 * Runs one SAX parse of an EPUB XML resource, with an optional filter chain wired between the
 * parser and the caller's handler.
 */
package com.elrotec.android.zzangnovel.epub.parser;

import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

public class XmlUtil {

    /**
     * SAX-parses the stream with a namespace-aware parser and closes it. With lastFilter null the
     * events go straight to handler. Otherwise handler must be the first XMLFilterImpl of a chain
     * (each filter's parent set to the one before it) that ends with lastFilter.
     * External DTDs (XHTML, NCX) are never fetched: they resolve to an empty document.
     */
    public static void parseXmlResource(InputStream in, ContentHandler handler, XMLFilterImpl lastFilter)
            throws IOException, SAXException, ParserConfigurationException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness fills in uri and localName, which the filters further down match
            // on and write with.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            EntityResolver noExternalEntities = new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every DTD or external entity request gets this empty document, so nothing
                    // outside the stream is read.
                    return new InputSource(new StringReader(""));
                }
            };
            InputSource source = new InputSource(in);
            if (lastFilter == null) {
                reader.setEntityResolver(noExternalEntities);
                reader.setContentHandler(handler);
                reader.parse(source);
            } else {
                ((XMLFilterImpl) handler).setParent(reader);
                lastFilter.setEntityResolver(noExternalEntities);
                lastFilter.parse(source);
            }
        } finally {
            // The stream is closed even when parsing throws, so callers must not read it
            // afterwards.
            in.close();
        }
    }
}
