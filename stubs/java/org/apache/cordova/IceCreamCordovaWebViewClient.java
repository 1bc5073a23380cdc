// Stand-in for org.apache.cordova.IceCreamCordovaWebViewClient (Apache Cordova Android, customised 3.x build; not
// served by any registry). The web view client for Android 4.0 and later; same behaviour as CordovaWebViewClient.
package org.apache.cordova;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {
    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
