// Stand-in for org.apache.cordova.Config (Apache Cordova Android, customised 3.x build; not served by any registry).
// Reads res/xml/config.xml: each <feature name="Service"> with <param name="android-package" value="class"/> maps a
// service name the page calls to the plug-in class that answers it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class Config {
    private static final String TAG = "Config";
    private static Map<String, String> sPlugins;

    private Config() {
    }

    public static void init(Activity action) {
        load(action);
    }

    /** Reads config.xml once; later calls keep the map already read. */
    static synchronized Map<String, String> load(Context context) {
        if (sPlugins != null) {
            return sPlugins;
        }
        Map<String, String> plugins = new LinkedHashMap<String, String>();
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.i(TAG, "res/xml/config.xml is missing; no plug-ins");
            sPlugins = plugins;
            return sPlugins;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(name) || "service".equals(name)) {
                            plugins.put(service, xml.getAttributeValue(null, "value"));
                        }
                    } else if ("plugin".equals(tag)) {
                        // old form: <plugin name="Service" value="class"/>
                        plugins.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
                event = xml.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading config.xml", e);
        } finally {
            xml.close();
        }
        sPlugins = plugins;
        return sPlugins;
    }
}
