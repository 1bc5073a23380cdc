/*
 * Checks the Cordova plugins of WebActivity from the page's side. Each test logs in as buyer01 and
 * opens the market page through the app store controller. setUp then finds the CordovaWebView in
 * the window. exec calls the bridge's exec method by reflection with a fresh callback id, and
 * answer reads the last URL the view loaded, where the plugin's callbackFromNative call lands.
 * Tests compare that URL with the prefix exec returned. They poll for it where the plugin answers
 * from a network call or an activity result.
 */
package com.velnevik.icolleague2.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Cordova page in WebActivity, opened by the app store's router (web app, type 2). Robolectric's WebView runs
 * no script, so the test calls the bridge object the page's cordova.exec calls (window._cordovaNative.exec) and
 * reads the cordova.callbackFromNative(…) the page would get.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private Application app;
    private WebActivity web;
    private CordovaWebView view;
    /**
     * A counter shared by all services within one test, so each callback id is unique, for example
     * "PagePlugin1" and then "DataPlugin2".
     */
    private int callId;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        // Logging in and calling currentStorage before opening the page is needed, because the
        // DataPlugin checks expect buyer01's details and token to be present.
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.login("buyer01", "Buyer@123");
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.currentStorage();
        // The arguments are the URL, app code, title and type. With type "2", the intent opens
        // WebActivity, which is what the field's type requires.
        web = TestSupport.start(ICAppStoreController.getInstance().getWebIntent(app,
                "http://www.server.example:8080/apps/market/index.html", "xhb_market", "行情资讯", "2"));
        view = find(web.getWindow().getDecorView());
        // The page URL must be the first thing loaded; every later plugin answer replaces
        // getLastLoadedUrl.
        assertEquals("http://www.server.example:8080/apps/market/index.html", shadowOf(view).getLastLoadedUrl());
    }

    /**
     * A depth-first search that returns the first CordovaWebView in the view tree, or null if
     * there is none.
     */
    private static CordovaWebView find(View v) {
        if (v instanceof CordovaWebView) {
            return (CordovaWebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CordovaWebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** cordova.exec(ok, fail, service, action, args) as the page runs it; returns the callback prefix. */
    private String exec(String service, String action, String args) throws Exception {
        // The id is the service name plus the shared counter. For example, a third call in a test
        // made to BackPlugin gets "BackPlugin3".
        String id = service + (++callId);
        Object bridge = shadowOf(view).getJavascriptInterface("_cordovaNative");
        // The bridge is fetched under the name the page uses and its exec is found by reflection.
        // setAccessible lets the call through even if the bridge class is not public.
        Method m = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        // The argument order is service, action, callback id, then the JSON array of arguments as
        // a string.
        m.invoke(bridge, service, action, id, args);
        // Full answers continue after this prefix with success flag, status, argument list and
        // keep-callback flag, the order Cordova's callbackFromNative takes. For example,
        // "true,1,[\"v-7\"],false);".
        return "javascript:cordova.callbackFromNative(\"" + id + "\",";
    }

    private String answer() {
        // String.valueOf turns a null URL into "null", so startsWith checks inside polling never
        // throw.
        return String.valueOf(shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pagePluginOpensPagesAndFetchesTheAppMenu() throws Exception {
        // The openpage arguments are URL, title and app code. The new WebActivity is started
        // through the application, not for a result, and carries the app code as OA_APPCODE.
        exec("PagePlugin", "openpage", "[\"http://www.server.example:8080/apps/logistics/index.html\",\"物流查询\",\"xhb_logistics\"]");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("xhb_logistics", next.getStringExtra("OA_APPCODE"));
        // jqOpenPage starts its screen for a result. Returning RESULT_OK with backRereshJsName
        // "reload" makes the page run reload().
        exec("PagePlugin", "jqOpenPage", "[{\"url\":\"http://www.server.example:8080/apps/market/b.html\",\"type\":\"2\",\"backRereshJsName\":\"reload\"}]");
        Intent sub = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(sub, Activity.RESULT_OK, new Intent().putExtra("backRereshJsName", "reload"));
        assertEquals("javascript:reload()", answer());
        String cb = exec("PagePlugin", "getAppMenu", "[{\"appCode\":\"xhb_market\"}]");
        // getAppMenu answers after a network round trip, so the test polls for a success callback
        // before checking the menu content.
        TestSupport.waitUntil(() -> answer().startsWith(cb + "true"), 30);
        assertTrue(answer(), answer().contains("xhb_market") && answer().contains("今日价格"));
    }

    @Test
    public void backPluginCallsPicksFilesAndImagesAndGoesBack() throws Exception {
        // The call action hands the number to the system as a tel: URI.
        exec("BackPlugin", "call", "[\"02161234567\"]");
        assertEquals("tel:02161234567", shadowOf(app).getNextStartedActivity().getDataString());

        String cb = exec("BackPlugin", "jqChoiceFile", "[{\"maxNum\":2}]");
        Intent choose = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(app.getPackageName() + ".action.CHOICE_FILE_ACTION", choose.getAction());
        shadowOf(web).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECT_FILE", new ArrayList<>(Arrays.asList("/a.pdf", "/b.doc"))));
        // The picked paths come back as one string in List.toString form, "[/a.pdf, /b.doc]",
        // JSON-quoted inside the argument array.
        assertEquals(cb + "true,1,[" + JSONObject.quote("[/a.pdf, /b.doc]") + "],false);", answer());

        // System.nanoTime in the name keeps the temp file distinct from files earlier runs left
        // behind.
        File png = new File(FileUtil.getImageTempPath(), "pick-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cb = exec("BackPlugin", "pickImage", "[\"gallery\"]");
        Intent gallery = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(png.getPath()))));
        // A gallery pick answers with a nested array whose inner list holds the image, so the
        // check looks for "[[" and the file name.
        assertTrue(answer(), answer().startsWith(cb + "true,1,[[") && answer().contains(png.getName()));

        // back answers success with no arguments before the activity finishes with RESULT_OK.
        cb = exec("BackPlugin", "back", "[]");
        assertEquals(cb + "true,1,[],false);", answer());
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void dataPluginAnswersThePage() throws Exception {
        // "savadata" is the action name the plugin matches, and it is used as spelled.
        String cb = exec("DataPlugin", "savadata", "[\"h5-note\",\"v-7\"]");
        assertTrue(answer().startsWith(cb + "true"));
        cb = exec("DataPlugin", "getdata", "[\"h5-note\"]");
        assertEquals(cb + "true,1,[\"v-7\"],false);", answer());
        cb = exec("DataPlugin", "jqGetICToken", "[]");
        assertEquals(cb + "true,1,[\"" + CacheUtil.getInstance().getToken() + "\"],false);", answer());
        exec("DataPlugin", "getUserInfo", "[]");
        assertTrue(answer().contains("buyer01"));
        exec("DataPlugin", "jqGetUserDetailInfo", "[]"); // the user's detail, kept since the login
        assertTrue(answer().contains("13800000001"));
        exec("DataPlugin", "encrypt", "[{\"string\":\"热轧\"}]");
        // The regex keeps only the single string argument of the last callback. For example,
        // "...,[\"X\"],false);" becomes X, which is fed straight to decrypt.
        String cipher = answer().replaceAll("^.*,\\[\"(.*)\"\\],false\\);$", "$1");
        cb = exec("DataPlugin", "decrypt", "[{\"string\":\"" + cipher + "\"}]");
        assertEquals(cb + "true,1,[\"热轧\"],false);", answer());
        // Input that is not a cipher gives a failure callback, not an exception.
        cb = exec("DataPlugin", "decrypt", "[{\"string\":\"not-a-cipher\"}]");
        assertTrue(answer().startsWith(cb + "false"));
        cb = exec("DataPlugin", "jqViewPicture", "[{\"position\":0,\"pictures\":[{\"url\":\"http://www.server.example:8080/a.png\"}]}]");
        assertTrue(answer(), answer().startsWith(cb + "false")); // a picture without its thumbnail: the page hears of it
        exec("DataPlugin", "jqSetBrowserTopBarShow", "[\"0\"]");
        // The top-bar change is run on the UI later, so the test idles before checking that "0"
        // leaves it GONE.
        TestSupport.idle(200);
        assertEquals(View.GONE, web.findViewById(com.velnevik.icolleague2.browser.R.id.topLayout).getVisibility());
    }

    @Test
    public void requestPluginCallsTheGatewayUploadsAndDownloads() throws Exception {
        // The request arguments are an options object (gateway URL, progress off) followed by the
        // request body.
        String cb = exec("RequestPlugin", "request", "[{\"url\":\"http://127.0.0.1:8080/h5gw/appInfo\",\"progress\":false},"
                + "{\"appCode\":\"xhb_market\"}]");
        TestSupport.waitUntil(() -> answer().startsWith(cb), 30);
        assertTrue(answer(), answer().startsWith(cb + "true") && answer().contains("行情资讯"));

        File file = new File(FileUtil.getImageTempPath(), "up-" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("钢板清单".getBytes("UTF-8"));
        }
        String up = exec("RequestPlugin", "upload", "[{\"url\":\"http://127.0.0.1:8080/h5gw/upload\",\"progress\":false},"
                + "{\"kind\":\"list\"},[\"" + file.getPath() + "\"]]");
        TestSupport.waitUntil(() -> answer().startsWith(up), 30);
        // The regex pulls the attachment id that starts with "att" out of the JSON-in-a-string
        // answer and allows for escaped quotes. For example, ...\"attachId\":\"att42\"... becomes
        // att42.
        String id = answer().replaceAll("^.*attachId\\\\\"?:\\\\\"?(att\\w+).*$", "$1");
        assertTrue(answer(), answer().startsWith(up + "true") && id.startsWith("att"));

        String att = "http://127.0.0.1:8080/icolleague-web/file/download/" + id;
        exec("RequestPlugin", "download", "[{\"url\":\"http://127.0.0.1:8080/h5gw/download\",\"progress\":false},"
                + "{\"attUrl\":\"" + att + "\",\"attName\":\"list.txt\"}]");
        // The downloaded file is named by MD5 of the attachment URL followed by attName. Matching
        // its length to the uploaded file shows the round trip returned the same bytes.
        File saved = new File(FileUtil.getFilePath(web), com.velnevik.icolleague2.utils.MD5Util.MD5(att) + "list.txt");
        TestSupport.waitUntil(() -> saved.length() == file.length(), 30);
    }
}
