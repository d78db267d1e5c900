/*
 * The constructor does all parsing up front, in a fixed order: parseContainer finds the OPF,
 * parseOpf fills mManifest and mSpine and returns the NCX name, and parseNcx fills mNavPoints.
 * Navigation maps a URL back to a zip entry name with resourceName and looks that name up among
 * the spine hrefs, so a spine href must survive the round trip through resourceName2Url. The
 * ZipFile stays open after construction so that fetch() can stream entries from it. It is closed
 * here only when construction fails.
 */
package com.elrotec.android.zzangnovel.epub.parser;

import android.net.Uri;

import com.elrotec.android.zzangcomic.util.LogUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

/**
 * An .epub file opened from local disk: META-INF/container.xml -> OPF (manifest, spine, spine@toc)
 * -> NCX table of contents. Resources are named by their zip entry name and shown to the WebView
 * as URLs under URL_PREFIX; fetch() serves them back from the zip.
 */
public class Book implements IResourceSource {

    // Made-up host the chapters are loaded under, so relative links resolve to it and the
    // WebView client can serve every request from the zip.
    private static final String URL_PREFIX = "https://epub.local/";
    /**
     * The media type that identifies the NCX when the spine's toc attribute is missing or names no
     * item.
     */
    private static final String NCX_MEDIA_TYPE = "application/x-dtbncx+xml";

    private String mFileName;
    private ZipFile mZipFile;
    private String mOpfName;
    /**
     * Holds every item that has an href. The spine looks items up by id; fetch() looks them up by
     * entry name.
     */
    private Manifest mManifest = new Manifest();
    /**
     * Reading order: manifest items in itemref order, with unknown ids skipped.
     */
    private ArrayList<ManifestItem> mSpine = new ArrayList<>();
    /**
     * Stays empty when the book has no NCX.
     */
    private ArrayList<NavPoint> mNavPoints = new ArrayList<>();

    public Book(String epubFilePath) throws IOException {
        mFileName = epubFilePath;
        mZipFile = new ZipFile(epubFilePath);
        try {
            mOpfName = parseContainer();
            String ncxName = parseOpf(mOpfName);
            // A book without an NCX still opens, with an empty table of contents.
            if (ncxName != null) parseNcx(ncxName);
        } catch (IOException e) {
            // The zip is closed before rethrowing, so a failed open keeps no file handle. XML
            // errors are wrapped below so callers handle only IOException.
            mZipFile.close();
            throw e;
        } catch (SAXException | ParserConfigurationException e) {
            mZipFile.close();
            throw new IOException("Invalid epub " + epubFilePath, e);
        }
    }

    public String getFileName() {
        return mFileName;
    }

    @Override
    public String toString() {
        return "Book[" + mFileName + ", opf=" + mOpfName + ", spine=" + mSpine.size() + ", toc=" + mNavPoints.size() + "]";
    }

    /**
     * Zip entry name (a spine href or a NavPoint content, may end with "#fragment") to the URL the
     * WebView loads, e.g. "OEBPS/c1.xhtml#s2" -> "https://epub.local/OEBPS/c1.xhtml#s2".
     */
    public static Uri resourceName2Url(String resourceName) {
        if (resourceName == null) return null;
        // Drops one leading slash so that the prefix is not followed by a double slash.
        return Uri.parse(URL_PREFIX + (resourceName.startsWith("/") ? resourceName.substring(1) : resourceName));
    }

    public Uri firstChapter() {
        // Returns null for a book with an empty spine.
        return mSpine.isEmpty() ? null : resourceName2Url(mSpine.get(0).getHref());
    }

    public Uri nextResource(Uri resourceUri) {
        int index = getIndexResource(resourceUri);
        // Returns null at the last chapter or for a URL not in the spine. With three chapters,
        // index 1 gives the third chapter and index 2 gives null.
        return (index < 0 || index + 1 >= mSpine.size()) ? null : resourceName2Url(mSpine.get(index + 1).getHref());
    }

    public Uri previousResource(Uri resourceUri) {
        int index = getIndexResource(resourceUri);
        // Index 0 (the first chapter) and -1 (not found) both give null.
        return index <= 0 ? null : resourceName2Url(mSpine.get(index - 1).getHref());
    }

    /**
     * 0-based position of the resource in the spine, -1 for null or a resource not in the spine.
     */
    public int getIndexResource(Uri resourceUri) {
        String name = resourceUri == null ? null : resourceName(resourceUri.toString());
        for (int i = 0; name != null && i < mSpine.size(); i++) {
            // Spine hrefs are compared exactly, so this match is case-sensitive although the
            // prefix check in resourceName is not.
            if (name.equals(mSpine.get(i).getHref())) return i;
        }
        return -1;
    }

    /**
     * Returns the live list, so a caller's changes alter navigation.
     */
    public ArrayList<ManifestItem> getmSpine() {
        return mSpine;
    }

    public ArrayList<NavPoint> getIndexData() {
        return mNavPoints;
    }

    /**
     * Table-of-contents label of the resource: the entry with the same fragment first, else the
     * first entry of that file, else "".
     */
    public String getCurrentCharterName(String uriString) {
        String name = resourceName(uriString);
        if (name == null) return "";
        // The fragment keeps its "#", for example "#s2", so name + fragment rebuilds a NavPoint
        // content such as "OEBPS/c1.xhtml#s2".
        String fragment = uriString.indexOf('#') < 0 ? "" : uriString.substring(uriString.indexOf('#'));
        String label = null;
        for (NavPoint navPoint : mNavPoints) {
            // An exact fragment match returns at once, while a file-level match is only
            // remembered, so a later exact match still wins. With entries c1.xhtml#s1 and
            // c1.xhtml#s2, fragment "#s2" gives the second label and no fragment gives the first.
            if (!fragment.isEmpty() && navPoint.getContent().equals(name + fragment)) return navPoint.getNavLabel();
            if (label == null && navPoint.getContent().split("#", 2)[0].equals(name)) label = navPoint.getNavLabel();
        }
        return label == null ? "" : label;
    }

    @Override
    public ResourceResponse fetch(Uri resourceUri) {
        String name = resourceUri == null ? null : resourceName(resourceUri.toString());
        // Only entries listed in the manifest are served; a zip entry outside it gives null, just
        // like a missing one.
        ManifestItem item = name == null ? null : mManifest.findByResourceName(name);
        ZipEntry entry = item == null ? null : mZipFile.getEntry(item.getHref());
        if (entry == null) return null;
        try {
            // The media type comes from the manifest item, not from the file extension.
            ResourceResponse response = new ResourceResponse(item.getMediaType(), mZipFile.getInputStream(entry));
            // ZipEntry.getSize is -1 when the zip does not record the uncompressed size.
            response.setSize(entry.getSize());
            return response;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    // Reverse of resourceName2Url: the zip entry name of a URL, without query and fragment and
    // with %xx decoded; null for a URL outside the book.
    private static String resourceName(String url) {
        if (url == null || !url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length())) return null;
        // split with limit 2 keeps everything before the first "?" or "#", so
        // "OEBPS/c%201.xhtml?x#y" becomes "OEBPS/c 1.xhtml".
        String path = decode(url.substring(URL_PREFIX.length()).split("[?#]", 2)[0]);
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    private static String decode(String path) {
        try {
            // A plus sign is escaped first because URLDecoder turns "+" into a space, while in a
            // path it is a literal plus; "a+b%20c" decodes to "a+b c".
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // A "%" that starts no escape: the name is taken as it is.
            return path;
        }
    }

    // An href of the OPF or NCX (relative to that file, %-encoded, maybe with "#fragment") to the
    // zip entry name, keeping the fragment.
    private static String resolveHref(HrefResolver resolver, String href) {
        int hash = href.indexOf('#');
        String path = hash < 0 ? href : href.substring(0, hash);
        // Only the path part is decoded and resolved. The fragment is appended as written, so
        // "#p3" stays "#p3".
        return resolver.ToAbsolute(decode(path)) + (hash < 0 ? "" : href.substring(hash));
    }

    private InputStream openEntry(String name) throws IOException {
        ZipEntry entry = mZipFile.getEntry(name);
        // A missing required entry surfaces as FileNotFoundException, an IOException, so the
        // constructor closes the zip and rethrows it.
        if (entry == null) throw new FileNotFoundException(name + " not found in " + mFileName);
        return mZipFile.getInputStream(entry);
    }

    // META-INF/container.xml: the OPF named by the first rootfile.
    private String parseContainer() throws IOException, SAXException, ParserConfigurationException {
        // A one-element array is used because the anonymous handler cannot assign to a local
        // variable.
        final String[] opfName = new String[1];
        XmlUtil.parseXmlResource(openEntry("META-INF/container.xml"), new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Later rootfile elements are ignored.
                if (opfName[0] == null && "rootfile".equals(localName)) opfName[0] = attributes.getValue("full-path");
            }
        }, null);
        if (opfName[0] == null) throw new IOException("No rootfile in container.xml of " + mFileName);
        // full-path is relative to the container root, so it is resolved against an empty base.
        return new HrefResolver("").ToAbsolute(opfName[0]);
    }

    // OPF: fills the manifest and the spine and returns the NCX entry name (spine@toc, else the
    // first NCX item), or null.
    private String parseOpf(String opfName) throws IOException, SAXException, ParserConfigurationException {
        // OPF hrefs are relative to the OPF's own location, so the resolver is built from its
        // entry name.
        final HrefResolver resolver = new HrefResolver(opfName);
        final ArrayList<String> idrefs = new ArrayList<>();
        final String[] tocId = new String[1];
        XmlUtil.parseXmlResource(openEntry(opfName), new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Items without an href are left out of the manifest entirely.
                if ("item".equals(localName) && attributes.getValue("href") != null) {
                    mManifest.add(new ManifestItem(attributes.getValue("id"),
                            resolveHref(resolver, attributes.getValue("href")), attributes.getValue("media-type")));
                } else if ("spine".equals(localName)) {
                    tocId[0] = attributes.getValue("toc");
                } else if ("itemref".equals(localName) && attributes.getValue("idref") != null) {
                    // idrefs are only collected here and matched after parsing, once every
                    // manifest item has been added.
                    idrefs.add(attributes.getValue("idref"));
                }
            }
        }, null);
        for (String idref : idrefs) {
            // An idref with no manifest item is dropped; a repeated idref adds the same item
            // twice.
            if (mManifest.findById(idref) != null) mSpine.add(mManifest.findById(idref));
        }
        ManifestItem ncx = tocId[0] == null ? null : mManifest.findById(tocId[0]);
        // The loop runs only while ncx is still null, so it takes the first item with the NCX
        // media type, and only when spine@toc is absent or names no item.
        for (int i = 0; ncx == null && i < mManifest.getItems().size(); i++) {
            if (NCX_MEDIA_TYPE.equals(mManifest.getItems().get(i).getMediaType())) ncx = mManifest.getItems().get(i);
        }
        return ncx == null ? null : ncx.getHref();
    }

    // NCX navMap: every navPoint with a content@src, nested ones flattened in document order
    // (a parent before its children).
    private void parseNcx(String ncxName) throws IOException, SAXException, ParserConfigurationException {
        // NCX src paths are relative to the NCX file, so they are resolved against its name.
        final HrefResolver resolver = new HrefResolver(ncxName);
        XmlUtil.parseXmlResource(openEntry(ncxName), new DefaultHandler() {
            // One entry per open navPoint: its place in mNavPoints, its label and its content.
            private ArrayList<Integer> positions = new ArrayList<>();
            private ArrayList<StringBuilder> labels = new ArrayList<>();
            private ArrayList<String> contents = new ArrayList<>();
            private boolean inNavLabel = false;
            private boolean inLabelText = false;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Read before a new navPoint is pushed. The other branches use it to reach the
                // innermost open navPoint; it is -1 outside any navPoint.
                int last = positions.size() - 1;
                if ("navPoint".equals(localName)) {
                    // Reserves the insert index as the list size when the navPoint opens. Its
                    // children close first and are appended, then the parent is inserted at the
                    // saved index ahead of them. For parent P with children A and B: A goes in at
                    // 0, B at 1, then P at 0, giving P, A, B.
                    positions.add(mNavPoints.size());
                    labels.add(new StringBuilder());
                    contents.add(null);
                } else if ("navLabel".equals(localName)) {
                    // Only a navLabel inside an open navPoint collects text, so text elements
                    // elsewhere, such as a docTitle's, are ignored.
                    inNavLabel = last >= 0;
                } else if ("text".equals(localName)) {
                    inLabelText = inNavLabel;
                } else if ("content".equals(localName) && last >= 0 && contents.get(last) == null
                        && attributes.getValue("src") != null) {
                    // Only the first content element of the innermost open navPoint is kept.
                    contents.set(last, resolveHref(resolver, attributes.getValue("src")));
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // SAX may deliver a label in several chunks, so each chunk is appended to the
                // innermost label.
                if (inLabelText) labels.get(labels.size() - 1).append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if ("navLabel".equals(localName)) {
                    inNavLabel = false;
                } else if ("text".equals(localName)) {
                    inLabelText = false;
                } else if ("navPoint".equals(localName) && !positions.isEmpty()) {
                    int last = positions.size() - 1;
                    int position = positions.remove(last);
                    // Runs of whitespace, line breaks included, collapse to one space, so "
                    // Chapter\n  One " becomes "Chapter One".
                    String label = labels.remove(last).toString().replaceAll("\\s+", " ").trim();
                    String content = contents.remove(last);
                    // A navPoint without content is dropped, but its children stay in place and
                    // move up to its level.
                    if (content != null) mNavPoints.add(position, new NavPoint(label, content));
                }
            }
        }, null);
    }
}
