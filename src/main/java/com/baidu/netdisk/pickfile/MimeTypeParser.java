package com.baidu.netdisk.pickfile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the MIME type table of res/xml/mimetypes.xml: a MimeTypes element with one
 * {@code <type extension=".txt" mimetype="text/plain"/>} element per extension.
 */
public class MimeTypeParser {

    public static final String TAG_MIMETYPES = "MimeTypes";

    public static final String TAG_TYPE = "type";

    public static final String ATTR_EXTENSION = "extension";

    public static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypeParser() {
    }

    /**
     * @param parser positioned at the start of the document
     * @return the table of every type element
     */
    public MimeTypeMap2 parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        MimeTypeMap2 mimeTypes = new MimeTypeMap2();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(parser.getName())) {
                String extension = parser.getAttributeValue(null, ATTR_EXTENSION);
                String mimeType = parser.getAttributeValue(null, ATTR_MIMETYPE);
                mimeTypes.put(extension, mimeType);
            }
            eventType = parser.next();
        }
        return mimeTypes;
    }
}
