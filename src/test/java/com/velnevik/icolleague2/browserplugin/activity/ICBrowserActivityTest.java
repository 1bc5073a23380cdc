/*
 * Tests ICBrowserActivity's URL bridge. setUp logs in as buyer01 and opens the credit page as a
 * type "4" app, then keeps the WebView. Each emm call builds an emm-services URL with a numbered
 * invokeID and the fixed callback names onOk and onErr. It passes the URL to the browser's
 * WebViewClient and returns the id the answer must name. Success answers are read from the last
 * evaluated script, error answers from the last loaded URL. The tests cover data, page, file,
 * request and link handling. Calls that start another screen are spaced by pause so a start is not
 * dropped as a double tap.
 */
package com.velnevik.icolleague2.browserplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.velnevik.icolleague2.TestSupport;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The plug-in browser as the app store's router opens a light app (type 4). Robolectric's WebView runs no
 * script, so each test loads the bridge URLs the page's script would load (emm-services…:// and jq<Name>:)
 * through the browser's WebViewClient, and reads the callback the page would get.
 */
@RunWith(RobolectricTestRunner.class)
public class ICBrowserActivityTest {

    private Application app;
    private ICBrowserActivity browser;
    private WebView web;
    /**
     * Numbers the invokeID of each emm call within one test, starting at 1.
     */
    private int invoke;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUp();
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.login("buyer01", "Buyer@123");
        com.velnevik.icolleague2.cmp.appstore.AppStoreUi.currentStorage();
        Intent open = ICAppStoreController.getInstance().getWebIntent(app,
                "http://www.server.example:8080/apps/credit/index.html", "xhb_credit", "信用查询", "4");
        browser = TestSupport.start(open);
        web = browser.findViewById(R.id.webview);
        assertEquals("http://www.server.example:8080/apps/credit/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Loads emm-services://?apiname=…&param=… as the page does; returns the id the callback names. */
    private String emm(String api, String param) throws Exception {
        String id = Integer.toString(++invoke);
        // The query carries apiname, the fixed callback names, invokeID, and last the URL-encoded
        // param. For example, a second call emm("getdata", "[\"h5-key\"]") sends
        // invokeID=2&param=%5B%22h5-key%22%5D, so '&', '=' and quotes inside param cannot break
        // the query.
        String url = "emm-services://?apiname=" + api + "&oncallback=onOk&errorcallback=onErr&invokeID=" + id
                + "&param=" + URLEncoder.encode(param, "UTF-8");
        // The client must claim every bridge URL by returning true, so the WebView never tries to
        // load it as a page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return id;
    }

    /** A user's pause: BaseActivity drops a start within 300 ms of the last one (a double tap). */
    private static void pause() {
        // 350 ms is just over the 300 ms window the comment above names.
        TestSupport.idle(350);
    }

    private ShadowWebView page() {
        return shadowOf(web);
    }

    @Test
    public void dataActionsAnswerThePage() throws Exception {
        String id = emm("savadata", "[\"h5-key\",\"v-42\"]");
        // Answers take the form onOk(invokeID, result string); a save answers with a fixed
        // message.
        assertEquals("javascript:onOk(\"" + id + "\",\"保存成功\")", page().getLastEvaluatedJavascript());
        id = emm("getdata", "[\"h5-key\"]");
        assertEquals("javascript:onOk(\"" + id + "\",\"v-42\")", page().getLastEvaluatedJavascript());
        // An empty param is passed when the action needs no input.
        emm("getUserInfo", "");
        assertTrue(page().getLastEvaluatedJavascript().contains("buyer01"));
        emm("encrypt", "[{\"string\":\"钢材\"}]");
        // The regex keeps the second quoted argument of onOk, so onOk("5","X") gives X.
        String cipher = page().getLastEvaluatedJavascript().replaceAll("^.*,\"(.*)\"\\)$", "$1");
        id = emm("decrypt", "[{\"string\":\"" + cipher + "\"}]");
        assertEquals("javascript:onOk(\"" + id + "\",\"钢材\")", page().getLastEvaluatedJavascript());
        id = emm("decrypt", "[{\"string\":\"not-a-cipher\"}]");
        // Failures show up in getLastLoadedUrl, not in the evaluated script that success answers
        // use.
        assertTrue(page().getLastLoadedUrl().startsWith("javascript:onErr(\"" + id + "\","));
        id = emm("jqIsInstalled", "{\"appCode\":\"com.example.none\"}");
        // The result is itself JSON, {"install":false}, quoted as a string, so its quotes arrive
        // escaped.
        assertEquals("javascript:onOk(\"" + id + "\",\"{\\\"install\\\":false}\")", page().getLastEvaluatedJavascript());
        // a jq<Name>: link carries no callback name
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jqGetICToken:"));
        // With no callback name, the script calls an empty function name with an empty id followed
        // by the token.
        assertEquals("javascript:(\"\",\"" + CacheUtil.getInstance().getToken() + "\")", page().getLastEvaluatedJavascript());
    }

    @Test
    public void pageActionsOpenScreens() throws Exception {
        // The fourth argument, "2", makes openpage start WebActivity, not this browser.
        emm("openpage", "[\"http://www.server.example:8080/apps/market/index.html\",\"行情资讯\",\"xhb_market\",\"2\"]");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.velnevik.icolleague2.browser.activity.WebActivity", next.getComponent().getClassName());
        assertEquals("xhb_market", next.getStringExtra("OA_APPCODE"));
        pause();
        // jqOpenPage with type "4" opens another ICBrowserActivity.
        emm("jqOpenPage", "{\"url\":\"http://www.server.example:8080/apps/credit/a.html\",\"title\":\"明细\",\"type\":\"4\"}");
        assertEquals(ICBrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        pause();
        emm("jqViewPicture", "[{\"position\":0,\"pictures\":[{\"url\":\"http://www.server.example:8080/a.png\",\"thumUrl\":\"http://www.server.example:8080/a.png\"}]}]");
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("LookPicActivity"));
        pause();
        emm("call", "[\"02161234567\"]");
        assertEquals("tel:02161234567", shadowOf(app).getNextStartedActivity().getDataString());
        // the back handler the page sets is called by the title bar's back
        emm("jqSetClickBackBtnHandle", "{\"btnBack\":\"onBack\"}");
        // Once a handler is set, the title bar's back button runs javascript:onBack() instead of
        // leaving the page.
        browser.findViewById(R.id.header_bar_tv_back).performClick();
        assertEquals("javascript:onBack()", page().getLastLoadedUrl());
        // close finishes the browser with RESULT_OK.
        emm("close", "");
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void fileActionsReturnWhatWasPickedDownloadedOrUploaded() throws Exception {
        // The pause keeps this start from falling within 300 ms of one made earlier in the test.
        pause();
        String id = emm("jqChoiceFile", "[{\"maxNum\":2}]");
        Intent choose = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(app.getPackageName() + ".action.CHOICE_FILE_ACTION", choose.getAction());
        Intent picked = new Intent().putStringArrayListExtra("SELECT_FILE", new ArrayList<>(Arrays.asList("/a.pdf", "/b.doc")));
        shadowOf(browser).receiveResult(choose, Activity.RESULT_OK, picked);
        // The picked paths come back as one JSON-quoted List.toString string, the same form
        // WebActivity's BackPlugin uses.
        assertEquals("javascript:onOk(\"" + id + "\"," + JSONObject.quote("[/a.pdf, /b.doc]") + ")", page().getLastEvaluatedJavascript());

        // The nanoTime suffix keeps the saved name fresh, so the exists check below cannot pass on
        // a file from an earlier run.
        String name = "report-" + System.nanoTime() + ".pdf";
        id = emm("fileDownload", "{\"url\":\"http://www.server.example:8080/webdocs/report.pdf\",\"fileName\":\"" + name
                + "\",\"thirdDownload\":true}");
        // A finished download answers "1". The file then appears in FileUtil.getFilePath under the
        // given fileName.
        String done = "javascript:onOk(\"" + id + "\",\"1\")";
        TestSupport.waitUntil(() -> done.equals(page().getLastEvaluatedJavascript()), 30);
        File saved = new File(FileUtil.getFilePath(browser), name);
        TestSupport.waitUntil(saved::exists, 30);

        id = emm("fileUpload", "{\"url\":\"http://www.server.example:8080/icolleague-web/file/upload-v1\",\"file\":[\""
                + saved.getAbsolutePath() + "\"]}");
        String up = "javascript:onOk(\"" + id + "\",";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(up), 30);
        assertTrue(page().getLastEvaluatedJavascript().contains("1000"));

        // requestParam carries the business JSON as "xmas-json=…". The answer is a JSON string
        // whose id starts with "att".
        id = emm("xmasFileUpload", "{\"url\":\"http://127.0.0.1:8080/h5gw/fileUpload\",\"xmas-session\":\"\",\"file\":[\""
                + saved.getAbsolutePath() + "\"],\"requestParam\":\"xmas-json={\\\"biz\\\":{}}\"}");
        String xup = "javascript:onOk(\"" + id + "\",\"{\\\"id\\\":\\\"att";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(xup), 30);
        id = emm("xmasFileUpload", "{\"url\":\"http://127.0.0.1:8080/h5gw/fileUpload\",\"xmas-session\":\"\",\"file\":[\""
                + saved.getAbsolutePath() + "\"]}"); // no business parameters: the file alone
        String alone = "javascript:onOk(\"" + id + "\",\"{\\\"id\\\":\\\"att";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(alone), 30);
        // Without an xmas-session field, the call fails through onErr.
        id = emm("xmasFileUpload", "{\"url\":\"http://127.0.0.1:8080/h5gw/fileUpload\",\"file\":[]}"); // no session field
        assertTrue(page().getLastLoadedUrl().startsWith("javascript:onErr(\"" + id + "\","));

        pause();
        // sourceType 0 with maxNum 1 starts a gallery pick for a result. The chosen path returns
        // under "select_result".
        id = emm("getPicture", "{\"sourceType\":0,\"maxNum\":1}");
        Intent gallery = shadowOf(browser).getNextStartedActivityForResult().intent;
        File png = new File(FileUtil.getImageTempPath(), "pic-" + System.nanoTime() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(browser).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(png.getPath()))));
        String pic = "javascript:onOk(\"" + id + "\",";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(pic)
                && page().getLastEvaluatedJavascript().contains(png.getName()), 30);

        // a jqdownloadfile: link downloads the file and opens it
        pause();
        // The jqdownloadfile: prefix is followed directly by the file URL. The download runs off
        // the test thread, so the test peeks without consuming until an ACTION_VIEW start appears.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jqdownloadfile:http://www.server.example:8080/webdocs/guide.pdf");
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()), 30);
        // getNextStartedActivity consumes the view intent peeked above and checks that it points
        // at the downloaded file.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("guide.pdf"));
    }

    @Test
    public void requestPluginCallsTheGatewayUploadsAndDownloads() throws Exception {
        String id = emm("request", "[{\"url\":\"http://127.0.0.1:8080/h5gw/appInfo\",\"progress\":false},{\"appCode\":\"xhb_credit\"}]");
        String ok = "javascript:onOk(\"" + id + "\",";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(ok), 30);
        assertTrue(page().getLastEvaluatedJavascript().contains("信用查询"));
        id = emm("request", "[{\"url\":\"http://127.0.0.1:8080/h5gw/noSuchMethod\",\"progress\":false},{}]");
        String err = "javascript:onErr(\"" + id + "\",";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastLoadedUrl()).startsWith(err), 30);

        File file = new File(FileUtil.getImageTempPath(), "up-" + System.nanoTime() + ".txt");
        java.nio.file.Files.write(file.toPath(), "钢卷清单".getBytes("UTF-8"));
        id = emm("upload", "[{\"url\":\"http://127.0.0.1:8080/h5gw/upload\",\"progress\":false},{\"kind\":\"list\"},[\""
                + file.getPath() + "\"]]");
        String up = "javascript:onOk(\"" + id + "\",";
        TestSupport.waitUntil(() -> String.valueOf(page().getLastEvaluatedJavascript()).startsWith(up), 30);
        String att = "http://127.0.0.1:8080/icolleague-web/file/download/"
                + page().getLastEvaluatedJavascript().replaceAll("^.*attachId\\\\\"?:\\\\\"?(att\\w+).*$", "$1");
        emm("download", "[{\"url\":\"http://127.0.0.1:8080/h5gw/download\",\"progress\":false},{\"attUrl\":\"" + att
                + "\",\"attName\":\"list.txt\"}]");
        File saved = new File(FileUtil.getFilePath(browser), com.velnevik.icolleague2.utils.MD5Util.MD5(att) + "list.txt");
        TestSupport.waitUntil(() -> saved.length() == file.length(), 30);
    }

    @Test
    public void bridgeParsesLinksAndQuotesCallbacks() throws Exception {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // parameters are URL-decoded; quotes and line separators in results are escaped for the script
        String id = emm("savadata", "[\"k&=\",\"say \\\"hi\\\"\u2028\"]");
        id = emm("getdata", "[\"k&=\"]");
        assertEquals("javascript:onOk(\"" + id + "\",\"say \\\"hi\\\"\\u2028\")", page().getLastEvaluatedJavascript());
        // an unknown api is swallowed without an answer
        emm("noSuchApi", "{}");
        // The evaluated script is still the getdata answer, which shows no callback was made for
        // the unknown API.
        assertEquals("javascript:onOk(\"" + id + "\",\"say \\\"hi\\\"\\u2028\")", page().getLastEvaluatedJavascript());
        // phone, mail and pay links go to the system; intent: and file: links are dropped; pages load in the view
        pause();
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:021123"));
        // The tel: link starts an ACTION_VIEW intent, and the check consumes it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // With that start consumed, before is whatever remains queued; assertSame then proves the
        // next two links add nothing.
        Intent before = shadowOf(app).peekNextStartedActivity();
        // file: and intent: links are still claimed (true), so the WebView does not load them
        // either.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///etc/hosts"));
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://x#Intent;end"));
        org.junit.Assert.assertSame(before, shadowOf(app).peekNextStartedActivity());
        // An ordinary http page returns false, so the WebView loads it itself.
        org.junit.Assert.assertFalse(client.shouldOverrideUrlLoading(web, "http://www.server.example:8080/apps/credit/b.html"));
    }
}
