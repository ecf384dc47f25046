/*
 * Collects the text of every TEXT event in a compiled XML resource, in document order, as a list
 * of strings.
 */
package vn.privaza.lichviet.core;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class XmlTextReader {
    public static ArrayList<String> readXmlText(Resources resources, int resourceId) {
        ArrayList<String> result = new ArrayList<String>();
        try (XmlResourceParser parser = resources.getXml(resourceId)) {
            // Moves past START_DOCUMENT before the loop reads the current event.
            parser.next();
            for (int eventType = parser.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {
                if (eventType == XmlPullParser.TEXT) {
                    result.add(parser.getText());
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }
}
