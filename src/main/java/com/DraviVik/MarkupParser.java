package com.DraviVik;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The pull parser of pages and replies: the platform's parser in relaxed mode, with the entities
 * below. Event codes are XmlPull's: 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public final class MarkupParser {
    public static Hashtable entities = new Hashtable();
    private final XmlPullParser parser = Xml.newPullParser();

    static {
        entities.put("amp", "&");
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("quot", "\"");
        entities.put("apos", "'");
        entities.put("nbsp", "\u00a0");
    }

    public final void setInput(InputStream in, String encoding) throws XmlPullParserException {
        parser.setInput(in, encoding);
        prepare();
    }

    public final void setInput(Reader in) throws XmlPullParserException {
        parser.setInput(in);
        prepare();
    }

    /**
     * Entities can be defined only after setInput and without DOCTYPE processing; the relaxed
     * parser drops undefined ones such as nbsp.
     */
    private void prepare() throws XmlPullParserException {
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        for (Enumeration names = entities.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            parser.defineEntityReplacementText(name, (String) entities.get(name));
        }
    }

    public final void setFeature(String name) throws XmlPullParserException {
        parser.setFeature(name, true);
    }

    public final int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public final int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public final void require(int type, String name) throws XmlPullParserException, IOException {
        parser.require(type, null, name);
    }

    public final String getName() {
        return parser.getName();
    }

    public final String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    /**
     * Null when the current tag has no attribute of that name.
     */
    public final String getAttribute(String name) {
        return parser.getAttributeValue(null, name);
    }

    public final String getText() {
        return parser.getText();
    }

    public final String getPositionDescription() {
        return parser.getPositionDescription();
    }

    public final int getLineNumber() {
        return parser.getLineNumber();
    }

    public final int getColumnNumber() {
        return parser.getColumnNumber();
    }
}
