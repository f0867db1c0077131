package app.content;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Turns an XML document into JSON: an element becomes an object of its attributes and children
 * under their tag names, repeated tags become an array, and an element holding only text becomes
 * that text (its text is kept under "content" when it also has attributes or children).
 */
public abstract class XmlToJsonConverter {

    public static JSONObject convert(String xml) throws XmlConvertException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            JSONObject root = new JSONObject();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    put(root, parser.getName(), readElement(parser));
                }
                event = parser.next();
            }
            return root;
        } catch (XmlPullParserException | IOException | JSONException e) {
            throw new XmlConvertException(e);
        }
    }

    /**
     * Reads from the element's start tag to its end tag.
     */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                put(element, parser.getName(), readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (element.length() == 0) {
            return content;
        }
        if (!content.isEmpty()) {
            element.put("content", content);
        }
        return element;
    }

    private static void put(JSONObject parent, String name, Object value) throws JSONException {
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            parent.put(name, new JSONArray().put(existing).put(value));
        }
    }
}
