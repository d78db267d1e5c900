/*
 * Passes XHTML events through unchanged, except that each head element gets an image-size style as
 * its last child.
 */
package com.elrotec.android.zzangnovel.epub.xmlfilter;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Passes every event on and adds, at the end of &lt;head&gt;, a &lt;style&gt; element that keeps
 * images within the page width.
 */
public class HeadStyleSheetElementAddImageSizeFilter extends XMLFilterImpl {

    /**
     * Built once and reused for every injected text event.
     */
    private static final char[] IMAGE_SIZE_STYLE = "img{max-width:100%;height:auto;}".toCharArray();

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Matched by local name regardless of case and namespace, so every head element, even a
        // second one, gets its own style.
        if ("head".equalsIgnoreCase(localName)) {
            // Same namespace and prefix as the head element, e.g. "h:style" for "h:head".
            String styleQName = qName.substring(0, qName.length() - localName.length()) + "style";
            AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute("", "type", "type", "CDATA", "text/css");
            // super sends the style straight to the next handler, before the head's own end tag;
            // an unprefixed "head" yields the qName "style".
            super.startElement(uri, "style", styleQName, attributes);
            super.characters(IMAGE_SIZE_STYLE, 0, IMAGE_SIZE_STYLE.length);
            super.endElement(uri, "style", styleQName);
        }
        super.endElement(uri, localName, qName);
    }
}
