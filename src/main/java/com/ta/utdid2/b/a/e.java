/*
 * Converts between a key-value map and UTF-8 XML. Reading walks the parse events and takes each
 * element just below the root as one entry. Writing emits a map element with one typed child per
 * entry, so String, Long and null values round-trip.
 */
package com.ta.utdid2.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and writes a store's file: a root element with one child per entry, named by the
 * value's type (string, long or null), the key in its name attribute.
 */
final class e {

    private e() {
    }

    static Map<String, Object> a(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = new KXmlParser();
        parser.setInput(in, "UTF-8");
        Map<String, Object> map = new HashMap<String, Object>();
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            // Depth 2 is a direct child of the root, so the root itself is skipped whatever its
            // tag.
            if (type != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                continue;
            }
            String key = parser.getAttributeValue(null, "name");
            String tag = parser.getName();
            if ("null".equals(tag)) {
                map.put(key, null);
            } else if ("long".equals(tag)) {
                // nextText reads the element's text; text that is not a number makes Long.valueOf
                // throw NumberFormatException.
                map.put(key, Long.valueOf(parser.nextText()));
            } else {
                map.put(key, parser.nextText());
            }
        }
        return map;
    }

    static void a(Map<?, ?> map, OutputStream out) throws IOException {
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", Boolean.TRUE);
        serializer.startTag(null, "map");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object v = entry.getValue();
            // Any other value type is written as string text and reads back as a String.
            String tag = v == null ? "null" : v instanceof Long ? "long" : "string";
            serializer.startTag(null, tag);
            serializer.attribute(null, "name", (String) entry.getKey());
            // A null value leaves the element empty; its tag alone records the null.
            if (v != null) {
                serializer.text(v.toString());
            }
            serializer.endTag(null, tag);
        }
        serializer.endTag(null, "map");
        serializer.endDocument();
    }
}
