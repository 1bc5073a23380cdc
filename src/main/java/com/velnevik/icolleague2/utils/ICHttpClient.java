/*
 * Holds one shared OkHttp setup for the app. getInstance hands out a lazily created shared object.
 * getClient builds an OkHttpClient with 40-second connect, write and read timeouts, an optional
 * SSL socket factory and an in-memory cookie jar. Callers register in-flight Calls under a string
 * tag so they can later be cancelled or dropped one by one or all at once. The cookie map outlives
 * each built client, so cookies saved through one client are sent by the next until clearCookie
 * runs, and setSSLSocketFactory only takes effect on the next getClient call.
 */
package com.velnevik.icolleague2.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class ICHttpClient {

    private static ICHttpClient         instance;

    private OkHttpClient okHttpClient;

    private SSLSocketFactory sslSocketFactory;

    private static final long           SOCKET_OPERATION_TIMEOUT               = 40;

    /**
     * Keyed by the exact HttpUrl, so cookies are only replayed for a request whose URL equals the
     * one that set them; a LinkedHashMap keeps insertion order, and every access locks on this
     * map.
     */
    private HashMap<HttpUrl, List<Cookie>> cookieStore = new LinkedHashMap<>();

    /**
     * Maps a caller-chosen tag to its Call; the methods below touch it only while holding the
     * instance lock.
     */
    public HashMap<String, Call> mOkHttpCallMap;

    /**
     * Synchronized so two threads can't each create a separate instance on first use.
     */
    public synchronized static ICHttpClient getInstance() {
        if (instance == null) {
            instance = new ICHttpClient();
        }
        return instance;
    }

    public void clearCookie() {
        if (cookieStore != null) {
            synchronized (cookieStore) {
                cookieStore.clear();
            }
        }
    }

    public ICHttpClient() {

        mOkHttpCallMap = new HashMap<>();

    }


    /**
     *
     * Description:设置支持HTTPS的SSL链接工厂，为空时使用默认配置<br>
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Errors while building are swallowed, leaving okHttpClient at its previous value, which is
     * null before the first success.
     */
    public void init(){
        try {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            if( null != sslSocketFactory){
                builder.sslSocketFactory(sslSocketFactory);
            }

            builder.connectTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);

            builder.cookieJar(new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    synchronized (cookieStore) {
                        // Replaces, rather than merges, the whole list stored for this URL.
                        cookieStore.put(url, cookies);
                    }

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    synchronized (cookieStore) {
                        List<Cookie> cookies = cookieStore.get(url);
                        // Returns a fresh empty list rather than null when nothing is stored.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                }
            });

            okHttpClient = builder.build();
        } catch (Exception e) {

        }
    }

    public OkHttpClient getClient() {
        // Rebuilds the client on every call, so each caller gets a new OkHttpClient that shares
        // the same cookie store.
        init();
        return okHttpClient;
    }

    public synchronized void addOkHttpCall(String reqTag,Call call) {
        if(null == mOkHttpCallMap){
            mOkHttpCallMap = new HashMap<>();
        }
        // A second call under the same tag replaces the earlier Call without cancelling it.
        mOkHttpCallMap.put(reqTag,call);
    }

    public synchronized void cancelRequestByUrl(String url){
        try {
            if(null != mOkHttpCallMap) {
                // Removes before cancelling, so the tag is freed even if cancel throws.
                Call call = mOkHttpCallMap.remove(url);
                if (null != call) {
                    if (!call.isCanceled()) {
                        call.cancel();
                    }
                }
            }
        }catch (Exception e){

        }
    }

    public synchronized void removeRequestByUrl(String url){
        try {
            if(null != mOkHttpCallMap) {
                // Forgets the Call without cancelling it.
                mOkHttpCallMap.remove(url);
            }
        }catch (Exception e){

        }
    }

    public synchronized void cancelAllRequest(){
        try {
            if(null != mOkHttpCallMap){
                Set<String> keys = mOkHttpCallMap.keySet();
                for(String key : keys) {
                    Call call = mOkHttpCallMap.get(key);
                    if (null != call) {
                        if (!call.isCanceled()) {
                            call.cancel();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Clearing sits outside the try, so the map is emptied even if a cancel throws.
        if(null != mOkHttpCallMap){
            mOkHttpCallMap.clear();
        }
    }

}
