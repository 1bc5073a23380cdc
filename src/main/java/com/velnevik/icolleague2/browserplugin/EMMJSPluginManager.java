/*
 * Routes URLs intercepted from the web page to native plugin handlers. The constructor fills a
 * table that maps each service name to a plugin entry. Two parsers recognise their own URL form,
 * extract an API name and its arguments, and wrap them in an EMMJSMethod. That method is passed to
 * execute on the entry's plugin, which is created on first use with the stored browser context and
 * web view. Each parser returns true when it claims a URL, so the caller can stop the web view
 * from loading it.
 */
package com.velnevik.icolleague2.browserplugin;

import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.plugin.ClosePlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMBackPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMDataPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.EMMJSPluginEntry;
import com.velnevik.icolleague2.browserplugin.plugin.FileDownloadPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.GetPicturePlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ICFileUploadPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ICJQMethodPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ICRequestPlugin;
import com.velnevik.icolleague2.browserplugin.plugin.ViewPicturePlugin;
import com.velnevik.icolleague2.browserplugin.plugin.XmasFileUploadPlugin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class EMMJSPluginManager {

    /// Members

    private EMMBrowserInterface ctx;
    private EMMWebView mWebView;
    /**
     * Keyed by service name. addService stores the same entry under each of its names, so those
     * names share one lazily created plugin instance. Registering a name again replaces the
     * earlier mapping.
     */
    private final HashMap<String, EMMJSPluginEntry> entries = new HashMap<String, EMMJSPluginEntry>();

    /// Member Methods

    protected boolean conversionLink(String url) {
        // Any URL with this prefix is claimed and returns true, even when parsing or dispatch
        // throws, so the web view never loads it.
        if (url.startsWith("emm-services")) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                int separator = url.indexOf("://?");
                String rawParams = url.substring(separator + 4, url.length());
                String[] params = rawParams.split("&");
                for (String param : params) {
                    // Splitting on "=" with no limit keeps only the text between the first and
                    // second '=' as the value. A raw '=' inside a value therefore cuts it short.
                    String[] keyAndValue = param.split("=");
                    // Both "a" and "a=" produce one element, because split drops trailing empty
                    // strings, so the key maps to the empty string.
                    if (keyAndValue.length == 1) {
                        map.put(keyAndValue[0], "");
                    } else {
                        // Values are URL-decoded as UTF-8, so "%7B%7D" becomes "{}" and '+'
                        // becomes a space. A malformed escape throws and is handled by the catch
                        // block below.
                        String value = keyAndValue[1] == null ? "" : URLDecoder.decode(keyAndValue[1], "UTF-8");
                        map.put(keyAndValue[0], value);
                    }
                }
                // Keys are matched exactly and are case-sensitive; note the capital "ID" in
                // "invokeID". A missing key yields null.
                String apiname = map.get("apiname");
                String oncallback = map.get("oncallback");
                String errorcallback = map.get("errorcallback");
                String invokeId = map.get("invokeID");
                String param = map.get("param");
                EMMJSMethod method = new EMMJSMethod(apiname, oncallback, errorcallback, param, invokeId);
                // An unknown or absent apiname finds no entry, and the URL is consumed without any
                // callback.
                EMMJSPluginEntry entry = entries.get(apiname);
                if (entry != null) {
                    // The execute call below reads entry.plugin, so it depends on createPlugin
                    // leaving the new instance in that field.
                    if (entry.plugin == null) {
                        entry.createPlugin(ctx,mWebView);
                    }
                    entry.plugin.execute(method);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are reported through loadError on the plugin for the parsed apiname,
                // using whatever parameters were collected before the exception. getPlugin creates
                // that plugin if needed. If the failure came before "apiname" was stored, the
                // lookup finds nothing and no error callback runs.
                EMMJSPlugin plugin = getPlugin(map.get("apiname"));
                if (plugin != null) {
                    plugin.loadError(new EMMJSMethod(map.get("apiname"), map.get("oncallback"), map.get("errorcallback"),
                            map.get("param"), map.get("invokeID")), e.getMessage());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 解析协议url
     * @param url 需要解析的URL
     * @return 如果URL以jq *****(指定的，jq开头并碰到：就停止解析)开头，则解析，其余不解析
     * 将参数转成json字符串，最后接到方法名后面
     * 格式：[方法名]:json字符串
     */
    protected boolean conversionICLink(String url) {
        // Handles the form "apiname:param". Everything before the first colon is the API name, and
        // everything after it is passed on unparsed. For example "jqOpenPage:{...}" gives apiname
        // "jqOpenPage" and param "{...}". Callbacks and invoke id are empty strings.
        if (url.startsWith("jq")) {
            try {
                // With no colon, indexOf returns -1 and substring(0, -1) throws. The exception is
                // caught with nothing done, and the URL is still claimed.
                int separator = url.indexOf(":");
                String apiname = url.substring(0, separator);
                String oncallback = "";
                String errorcallback = "";
                String invokeId = "";
                String param = url.substring(url.indexOf(":") + 1);
                EMMJSMethod method = new EMMJSMethod(apiname, oncallback, errorcallback, param, invokeId);
                EMMJSPluginEntry entry = entries.get(apiname);
                if (entry != null) {
                    if (entry.plugin == null) {
                        entry.createPlugin(ctx , mWebView);
                    }
                    entry.plugin.execute(method);
                }
            }catch (Exception e){

            }
            return true;
        }
        return false;
    }

    /**
     * The entry's service array must be non-null; each name in it becomes a key pointing at this
     * one entry.
     */
    public void addService(EMMJSPluginEntry entry) {
        for (String service : entry.service) {
            entries.put(service, entry);
        }
    }

    /**
     * Stores the cookie in the web view's EMM settings; does nothing when no web view was given.
     */
    public void setCookie(String cookie) {
        if (mWebView != null) {
            mWebView.getEMMSettings().setCookie(cookie);
        }
    }

    /**
     * Returns null for an unregistered service. Otherwise it returns the cached plugin, or the one
     * createPlugin returns when none exists yet.
     */
    public EMMJSPlugin getPlugin(String service) {
        EMMJSPluginEntry entry = entries.get(service);
        if (entry == null) {
            return null;
        }
        EMMJSPlugin plugin = entry.plugin;
        if (plugin == null) {
            plugin = entry.createPlugin(ctx,mWebView);
        }
        return plugin;
    }

    public EMMBrowserInterface getCtx() {
        return ctx;
    }

    /**
     * All plugins are registered here, before the manager can receive any URL.
     */
    public EMMJSPluginManager(EMMBrowserInterface ctx, EMMWebView webView) {
        this.ctx = ctx;
        mWebView = webView;
        loadPlugin();
    }

    /// Private Methods
    private void loadPlugin(){
        //具体业务实现类
        addService(new EMMJSPluginEntry(new String[] { "viewPicture", "jqViewPicture" }, ViewPicturePlugin.class.getName()));
        // These names share one entry, so a single GetPicturePlugin serves all of them once it is
        // created.
        addService(new EMMJSPluginEntry(new String[] { "getPicture", "jqChoiceFile", "jqImageChoiceUpload","jqChoiceContacts","jqVideoChoiceUpload" }, GetPicturePlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] { "fileDownload","voiceDownload", "jqOpenFile" }, FileDownloadPlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] { "fileUpload" }, ICFileUploadPlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] { "xmasFileUpload" }, XmasFileUploadPlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] { "jqdownloadfile" , "jqenterofficilaccount"}, ICJQMethodPlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] { "close" }, ClosePlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] { "request" ,"download","upload"}, ICRequestPlugin.class.getName()));
        addService(new EMMJSPluginEntry(new String[] {"back","sharedToChat","jqSetClickBackBtnHandle"},EMMBackPlugin.class.getName()));


        // Lookups are exact, so similar names such as "jqInstalled" and "jqIsInstalled" are
        // separate keys, both routed to EMMDataPlugin.
        addService(new EMMJSPluginEntry(new String[] {"jqSetNavSearchContent","jqSetNavBar","jqLaunchApp","jqGetNetworkType","jqIsInstalled","jqGetLocalAppInfo","jqGetWidth" , "jqAlertView" , "getDeviceInfo" ,
                "getUserInfo" , "jqGetActionCode", "jqAddActionLog", "jqGetUserInfo", "jqGetEncryptUserInfo" ,
                "jqGetICToken", "getXmasSession", "jqSetBrowserTopBarCloseShow", "jqSetBrowserTopBarShow", "jqSetBrowserTopBarBackShow",
                "stopPlayVoice" , "playVoice" , "stopVoice", "camera","pickImage","startVoice","jqSetBrowserForbidZoomControls","openpage","jqOpenPage",
                "jqOpenContactDetail","getSSO","getdata","savadata","encrypt","decrypt","jqHasFingerprint","jqOpenFingerprint","jqOpenChat","call","jqDecrypt","jqGetUserDetailInfo","jqGetScannerResult","jqInstalled","jqSetWebHeight"},EMMDataPlugin.class.getName()));
    }

}
