/*
 * Stores app, user and session state in two private SharedPreferences files through one
 * process-wide instance, whose Context must be supplied by init before use. Most accessors build
 * the storage key by passing a logical name through JQEncrypt.encrypt and then MD5Util.MD5. Many
 * string values are encrypted on write and decrypted on read whenever
 * AppManagerUtil.isICInitFileEncript reports true at that moment. Several getters move a value
 * found under the plain legacy name to the derived key and delete the plain entry. The class also
 * wipes the main file, cache, database and files directories, and builds a device identifier from
 * telephony, build and network data.
 */
package com.velnevik.icolleague2.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class CacheUtil {
    /**
     * Application context given to init. It stays null until init runs. Methods that check it
     * return an empty or default value without touching storage. Methods that dereference it
     * unchecked, such as setCountDown, getSpeakerPhoneOn and savePicName, throw
     * NullPointerException in that state.
     */
    protected Context context;
    /**
     * Single shared instance, created lazily by getInstance. The app-list methods also reach
     * getUserId through it, so they always read the id held by this shared object.
     */
    private static CacheUtil instance;

    /**
     * Main preferences file. clearData and cleanApplicationData empty it through the editor, and
     * cleanSharedPreference deletes its xml file, because its path does not end with the unclear
     * name.
     */
    public static final String ICOLLEAGUE2_CACHE_JQ = "iColleague2_cache.jq";

    /**
     * Second preferences file. cleanSharedPreference skips any file whose path ends with this name
     * plus ".xml", and clearData never opens it. Entries written here therefore survive both
     * cleanups: the database key, push token, device type, speaker flag, first-use flags and
     * saveAppDataUnClear values.
     */
    public static final String ICOLLEAGUE2_UNCLEAR_CACHE_JQ = "iColleague2_unclear_cache.jq";

    /**
     * Protected, so code outside the class and its subclasses cannot call it directly. getInstance
     * uses it to create the shared object.
     */
    protected CacheUtil() {
    }

    /**
     * Synchronized so that two threads making the first call together cannot each create an
     * instance. The returned object has no context until init is called on it.
     */
    public static synchronized CacheUtil getInstance() {
        if (instance == null) {
            instance = new CacheUtil();
        }
        return instance;
    }

    /**
     * Must run before any storage call. The instance is shared, so a later call replaces the
     * context for every caller. Passing null sends the checking methods back to their empty-result
     * branches.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * 保存app数据
     *
     * @param key   key
     * @param value value
     */
    public void saveAppData(String key, String value) {
        // The caller's key is encrypted and then hashed. The same name passed to getAppData or
        // getValueByKey finds this entry, because they use the same file and the same derivation.
        // If encrypting the value throws, the plain value is written instead.
        if (context != null) {
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    value = JQEncrypt.encrypt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            // commit writes to disk synchronously before returning; the success flag it returns is
            // not examined.
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 保存app数据
     *
     * @param key   key
     * @param value value
     */
    public void saveAppDataUnClear(String key, String value) {
        // Same key and value handling as saveAppData, but the entry goes to the unclear file. Only
        // getAppDataUnClear reads it back, and it survives cleanSharedPreference.
        if (context != null) {
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    value = JQEncrypt.encrypt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 保存app数据
     *
     * @param databaseKey 数据库密码
     */
    public void saveDataBaseUnClear(String databaseKey) {
        // The key is the MD5 of a fixed name without the JQEncrypt step, and the value is stored
        // exactly as given, even when file encryption is on. getDataBaseUnClear must use the same
        // derivation to find it.
        if (context != null) {
            String key = MD5Util.MD5("ic_database_key");
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, databaseKey).commit();
        }
    }

    /**
     * 获取app存储数据
     *
     * @return app存储数据
     */
    public String getDataBaseUnClear() {
        // With no context, an empty string is returned before the length rule below runs, so the
        // fallback literal is not produced in this case.
        if (context == null) {
            return "";
        }
        // Matches the derivation in saveDataBaseUnClear: MD5 only, with no JQEncrypt step, so both
        // methods address one entry.
        String key = MD5Util.MD5("ic_database_key");
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        String databaseKey = sp.getString(key, "");
        try {
            // The stored value is expected to carry 20 leading characters that are dropped here.
            // For a stored string of 26 characters, the last 6 are returned. A value of exactly 20
            // characters yields an empty string. Anything shorter, including the empty default,
            // yields "velnevik". A value saved through saveDataBaseUnClear therefore comes back
            // without its first 20 characters.
            int length = databaseKey.length();
            if (length >= 20) {
                databaseKey = databaseKey.substring(20);
            } else {
                databaseKey = "velnevik";
            }
        } catch (Exception e) {
            // Any exception from the length step leads to the same fallback literal as the
            // short-value branch.
            databaseKey = "velnevik";
            e.printStackTrace();
        }
        return databaseKey;
    }

    /**
     * 获取app数据
     *
     * @param key 数据对应的key
     * @return 获取app数据
     */
    public String getAppData(String key) {
        // Returns "" without context. Otherwise the value is read from the main file under the
        // same derived key saveAppData and setValueByKey write.
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(MD5Util.MD5(JQEncrypt.encrypt(key)), "");

        // The flag is read at call time, not at write time. If it changes between a write and a
        // read, the stored text is still passed to decrypt. When decrypt throws, the raw stored
        // text is returned unchanged.
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 获取app数据
     *
     * @param key 数据对应的key
     * @return 获取app数据
     */
    public String getAppDataUnClear(String key) {
        if (context == null) {
            return "";
        }
        // Uses the saveAppData derivation, but reads only the unclear file, so entries written by
        // getAppData's counterparts are not visible here.
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");

        // The decrypt step follows the same rule as getAppData: if it throws, the raw stored text
        // is returned.
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }

        return value;
    }

    /**
     * 存储当前用户名
     *
     * @param userName 当前登入用户名
     */
    public void setUserName(String userName) {
        // The value is encrypted before the key is computed. Because the logical name is
        // "userName", getValueByKey("userName") reads the same entry.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    userName = JQEncrypt.encrypt(userName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            String key = "userName";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            sp.edit().putString(key, userName).commit();
        }
    }

    /**
     * 获取当前登入用户名
     *
     * @return 当前登入用户名
     */
    public String getUserName() {
        if (context == null) {
            return "";
        }

        String key = "userName";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        // If the derived-key entry is missing or empty, the value under the plain legacy name is
        // copied across and the plain entry removed, in two separate commits. When neither entry
        // exists, an empty string is written under the derived key, so this branch runs again on
        // every call until a name is stored.
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("userName", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("userName").commit();
        }

        // A value brought over from the legacy name is decrypted the same way as one read from the
        // derived key.
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储PMD信息的md5值
     *
     * @param md5Data PMD信息的md5值
     */
    public void setPmdMd5Data(String md5Data) {
        // Stored without value encryption, even when the flag is on. getPmdMd5Data returns it as
        // stored, with no legacy lookup.
        if (context != null) {
            String key = "Md5Data";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, md5Data).commit();
        }
    }

    /**
     * 获取PMD信息的md5值
     */
    public String getPmdMd5Data() {
        // Returns "" when there is no context or nothing stored, so a caller comparing against a
        // fresh hash sees a mismatch on first use.
        if (context == null) {
            return "";
        }
        String key = "Md5Data";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 存储微传Banner的md5值
     *
     * @param md5Data 微传Banner的md5值
     */
    public void setWCBannerMd5Data(String md5Data) {
        // Same plain-value handling as setPmdMd5Data, under its own logical name.
        if (context != null) {
            String key = "WCBannerMd5Data";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, md5Data).commit();
        }
    }

    /**
     * 获取微传Banner的md5值
     */
    public String getWCBannerMd5Data() {
        // No decrypt and no legacy lookup; the stored text or "" is returned.
        if (context == null) {
            return "";
        }
        String key = "WCBannerMd5Data";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 存储用户中文名
     *
     * @param chineseName 用户中文名
     */
    public void setChineseName(String chineseName) {
        // Encrypted when the flag is on; if encryption throws, the plain name is stored.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    chineseName = JQEncrypt.encrypt(chineseName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "ChineseName";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, chineseName).commit();
        }
    }

    /**
     * 获取用户中文名
     *
     * @return 用户中文名
     */
    public String getChineseName() {
        if (context == null) {
            return "";
        }

        String key = "ChineseName";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");

        // Legacy move example: a store holding only the plain "ChineseName" entry gets that value
        // copied under the derived key on the first call, and the plain entry is removed. A second
        // call then finds it directly and skips this branch.
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("ChineseName", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("ChineseName").commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储session
     *
     * @param session session
     */
    public void setSession(String session) {
        // The logical name "Session" gives the same derived key as setSessionThird called with an
        // empty suffix, so those two calls write one shared entry.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    session = JQEncrypt.encrypt(session);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "Session";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, session).commit();
        }
    }

    /**
     * 获取session
     *
     * @return session
     */
    public String getSession() {
        if (context == null) {
            return "";
        }

        String key = "Session";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        // Legacy handling as in getUserName, using the plain name "Session".
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("Session", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("Session").commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储session
     *
     * @param key         key
     * @param sessionData session
     */
    public void setSessionThird(String key, String sessionData) {
        // The logical name is "Session" plus the caller's key. For example, key "A" gives
        // "SessionA", which is then encrypted and hashed. An empty key collapses to "Session", the
        // entry used by setSession and getSession.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    sessionData = JQEncrypt.encrypt(sessionData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            key = MD5Util.MD5(JQEncrypt.encrypt("Session" + key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, sessionData).commit();
        }
    }

    /**
     * 获取存储session
     *
     * @param key key
     * @return session
     */
    public String getSessionThird(String key) {
        if (context == null) {
            return "";
        }
        // Built exactly as in setSessionThird, so a read with the same suffix finds the written
        // entry.
        String spKey = MD5Util.MD5(JQEncrypt.encrypt("Session" + key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(spKey, "");

        // The legacy plain name here is also "Session" plus the key, so each suffix migrates
        // independently.
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("Session" + key, "");
            sp.edit().putString(spKey, value).commit();
            sp.edit().remove("Session" + key).commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储当前登入用户在iColleague中对应的id
     *
     * @param userId 当前登入用户在iColleague中对应的id
     */
    public void setUserId(String userId) {
        // The stored id feeds the app-list keys. setAppList and setAttentionAppList write under
        // whichever id is stored when they run.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    userId = JQEncrypt.encrypt(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "userId";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, userId).commit();
        }
    }

    /**
     * 获取当前登入用户在iColleague中对应的id
     *
     * @return 当前登入用户在iColleague中对应的id
     */
    public String getUserId() {
        if (context == null) {
            return "";
        }

        String key = "userId";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        // Legacy handling as in getUserName. The app-list methods call this getter, so they can
        // trigger the move as a side effect.
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("userId", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("userId").commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储当前登入用户的手机号
     *
     * @param phone 当前登入用户的手机号
     */
    public void setCellPhone(String phone) {
        // Encrypted when the flag is on; if encryption throws, the plain number is stored.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    phone = JQEncrypt.encrypt(phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "cellPhone";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, phone).commit();
        }
    }

    /**
     * 获取当前登入用户的手机号
     *
     * @return 当前登入用户的手机号
     */
    public String getCellPhone() {
        if (context == null) {
            return "";
        }

        String key = "cellPhone";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        String value = sp.getString(key, "");
        // Legacy handling as in getUserName, using the plain name "cellPhone".
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("cellPhone", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("cellPhone").commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储设备类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(String deviceType) {
        // Written to the unclear file. getRealDeviceID calls this on each run, so the stored type
        // follows the last PackageUtils.isPad result.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    deviceType = JQEncrypt.encrypt(deviceType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "DeviceType";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, deviceType).commit();
        }
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    public String getDeviceType() {
        if (context == null) {
            return "";
        }
        String key = "DeviceType";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        // When nothing is stored, the default "0" is returned. With the flag on, that default is
        // first passed to decrypt and comes back unchanged if decrypt throws.
        String value = sp.getString(key, "0");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储用户类型
     *
     * @param userType 用户类型
     */
    public void setUserType(String userType) {
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    userType = JQEncrypt.encrypt(userType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stored under its own logical name in the main file, so clearData removes it.
            String key = "ic_user_type";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, userType).commit();
        }
    }

    /**
     * 获取用户类型
     *
     * @return 用户类型
     */
    public String getUserType() {
        if (context == null) {
            return "";
        }
        String key = "ic_user_type";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // No legacy lookup here, unlike getUserId, so only values written through setUserType are
        // found.
        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储当前登入用户所属部门id，可以可空
     *
     * @param deptId 当前登入用户所属部门id
     */
    public void setDeptId(String deptId) {
        // Encrypted when the flag is on; an empty department id is stored as given.
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    deptId = JQEncrypt.encrypt(deptId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "deptId";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, deptId).commit();
        }
    }

    /**
     * 获取当前登入用户所属部门id，可以可空
     *
     * @return 当前登入用户所属部门id，可以可空
     */
    public String getDeptId() {
        if (context == null) {
            return "";
        }
        String key = "deptId";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        String value = sp.getString(key, "");
        // Legacy handling as in getUserName, using the plain name "deptId".
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("deptId", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("deptId").commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 设置指纹数据
     *
     * @param value 指纹数据
     */
    public void setFingerprintData(String value) {
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    value = JQEncrypt.encrypt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Kept separate from the IV entry. The two setters are independent, so a caller must
            // write both for a matching pair.
            String key = "ic_app_fingerprint_data";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 获取当前设备存储的指纹数据
     *
     * @return 指纹数据，如果当前设备没有存储指纹，返回的是1234
     */
    public String getFingerprintData() {
        // The same default literal is returned without context and when nothing is stored. In the
        // stored case, with the flag on, the default first goes through decrypt.
        if (context == null) {
            return "1234";
        }
        String key = "ic_app_fingerprint_data";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "1234");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 设置指纹加密的IV
     *
     * @param value 指纹加密的IV
     */
    public void setFingerprintIV(String value) {
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    value = JQEncrypt.encrypt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "ic_app_fingerprint_IV";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 获取指纹加密的IV
     *
     * @return 指纹加密的IV，如果当前设备没有存储指纹，返回的是1234
     */
    public String getFingerprintIV() {
        if (context == null) {
            return "1234";
        }
        String key = "ic_app_fingerprint_IV";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        // Default handling mirrors getFingerprintData, but under a separate derived key.
        String value = sp.getString(key, "1234");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储H5跳转原生页面字段
     *
     * @param value 存储H5跳转原生页面字段
     */
    public void setICH5FromActionCode(String value) {
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    value = JQEncrypt.encrypt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stored in the main file, so it is lost on clearData like the other session-scoped
            // values.
            String key = "ic_h5_from_action_code";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 获取存储的H5跳转原生页面字段
     *
     * @return 存储的H5跳转原生页面字段
     */
    public String getICH5FromActionCode() {
        if (context == null) {
            return "";
        }
        String key = "ic_h5_from_action_code";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        // Returns "" when unset. There is no legacy lookup for this name.
        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 获取当前用户的应用列表
     *
     * @return 当前用户的应用列表
     */
    public String getAppList() {
        if (context == null) {
            return "";
        }
        // The key is "applist_" plus the current user id returned by getUserId. For example, id
        // "42" gives "applist_42" before encryption and hashing, so each user has a separate list.
        // With no stored id, the name is just "applist_".
        String uId = getInstance().getUserId();
        String key = "applist_" + uId;
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储当前用户的应用列表
     *
     * @param value 当前用户的应用列表
     */
    public void setAppList(String value) {
        if (context != null) {
            //重新登录、切换用户，需要更换用户
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    value = JQEncrypt.encrypt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The id is read after the value is encrypted. The list therefore lands under
            // whichever user id is stored at this moment, so setUserId for the new user must come
            // first.
            String uId = getInstance().getUserId();
            String key = "applist_" + uId;
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 存储首页常用功能应用列表
     *
     * @param value 存储首页常用功能应用列表
     */
    public void setAttentionAppList(String value) {
        if (context != null) {
            //重新登录、切换用户，需要更换用户
            String uId = getInstance().getUserId();
            // Keyed per user like the app list, but the value is stored without encryption
            // whatever the flag says.
            String key = "attention_applist_" + uId;
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 获取首页常用功能应用列表
     *
     * @return 存储的首页常用功能应用列表
     */
    public String getAttentionAppList() {
        if (context == null) {
            return "";
        }
        String uId = getInstance().getUserId();
        String key = "attention_applist_" + uId;
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // Returned exactly as stored, with no decrypt step, matching setAttentionAppList.
        String value = sp.getString(key, "");
        return value;
    }

    /**
     * 存储密码
     *
     * @param pwd 密码
     */
    public void setPwd(String pwd) {
        // When ServerConfig.isSavePwd is false, nothing is written and any earlier stored password
        // stays in place.
        if (ServerConfig.getInstance().isSavePwd()) {
            if (context != null) {
                if (AppManagerUtil.isICInitFileEncript(context)) {
                    try {
                        pwd = JQEncrypt.encrypt(pwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String key = "password";
                key = MD5Util.MD5(JQEncrypt.encrypt(key));
                SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
                sp.edit().putString(key, pwd).commit();
            }
        }
    }

    /**
     * 获取密码
     *
     * @return 密码
     */
    public String getPwd() {
        // The outer try turns any exception, including one from ServerConfig, into an empty
        // result.
        try {
            String value = "";
            // With saving disabled, "" is returned even if a password entry exists.
            if (ServerConfig.getInstance().isSavePwd()) {
                if (context == null) {
                    return "";
                }
                String key = "password";
                key = MD5Util.MD5(JQEncrypt.encrypt(key));
                SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
                value = sp.getString(key, "");
                // Legacy handling as in getUserName, using the plain name "password".
                if (TextUtils.isEmpty(value)) {
                    value = sp.getString("password", "");
                    sp.edit().putString(key, value).commit();
                    sp.edit().remove("password").commit();
                }
                if (AppManagerUtil.isICInitFileEncript(context)) {
                    try {
                        value = JQEncrypt.decrypt(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取token
     *
     * @return token
     */
    public synchronized String getToken() {
        // Synchronized, like setToken and clearToken, so reads and writes of the token on the
        // shared instance do not interleave.
        if (context == null) {
            return "";
        }

        String key = "token";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        // Legacy handling as in getUserName, using the plain name "token".
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("token", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("token").commit();
        }

        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储token
     *
     * @param token token
     */
    public synchronized void setToken(String token) {
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    token = JQEncrypt.encrypt(token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "token";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, token).commit();
        }
    }

    /**
     * 清空token
     */
    public synchronized void clearToken() {
        // Writes an empty string rather than removing the entry. The next getToken sees it as
        // empty and runs the legacy check, and isLogin then reports false.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            String key = "token";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            sp.edit().putString(key, "").commit();
        }
    }

    /**
     * 获取push token
     *
     * @return push token
     */
    public String getPushToken() {
        if (context == null) {
            return "";
        }
        String key = "ic_push_token";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        // Read from the unclear file, so the push token outlives cleanApplicationData.
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储push token
     *
     * @param pushToken push token
     */
    public void setPushToken(String pushToken) {
        if (context != null) {
            if (AppManagerUtil.isICInitFileEncript(context)) {
                try {
                    pushToken = JQEncrypt.encrypt(pushToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String key = "ic_push_token";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            // Written to the unclear file with the same encryption rule as the other setters.
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, pushToken).commit();
        }
    }

    /**
     * 是否登入
     */
    public boolean isLogin() {
        // Login state comes only from the stored token. TextUtils.isEmpty treats null and ""
        // alike, so either gives false, while any non-empty token such as "abc" gives true.
        String token = getToken();
        boolean result = true;
        if (TextUtils.isEmpty(token)) {
            result = false;
        }
        return result;
    }

    /**
     * 网络是否可用
     */
    public boolean isNetWorkAvailable() {
        // Reads a flag last written by setNetWorkAvailable, default false. It does not query the
        // network.
        boolean result = false;
        if (context != null) {
            String key = "is_network_available";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            result = sp.getBoolean(key, false);
        }
        return result;
    }

    /**
     * 网络是否可用
     *
     * @param isAvailable 存储网络是否可用
     */
    public void setNetWorkAvailable(boolean isAvailable) {
        if (context != null) {
            String key = "is_network_available";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, isAvailable).commit();
        }
    }

    /**
     * 保存是否为倒计时
     *
     * @param isCountDown 是否为倒计时
     */
    public void setCountDown(boolean isCountDown) {
        // No context check. Calling before init throws NullPointerException.
        String key = "count_down";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, isCountDown).commit();
    }

    /**
     * 是否为倒计时
     */
    public boolean isCountDown() {
        // Returns false when nothing is stored. Like the setter, it needs init to have run.
        String key = "count_down";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));

        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        boolean isCountDown = sp.getBoolean(key, false);
        return isCountDown;
    }

    /**
     * 获取外放免提是否打开
     */
    public boolean getSpeakerPhoneOn() {
        String key = "ic_speaker_phone_on";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        // Defaults to true when unset. It sits in the unclear file, so the choice survives data
        // cleanup.
        SharedPreferences sp = this.context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }

    /**
     * 设置扬声器开关
     *
     * @param speakerPhoneOn 设置扬声器开关
     */
    public void setSpeakerPhoneOn(boolean speakerPhoneOn) {
        String key = "ic_speaker_phone_on";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, speakerPhoneOn).commit();
    }

    /**
     * 存储最新的语音消息地址
     *
     * @param videoPath 最新的语音消息地址
     */
    public void saveLastSpx(String videoPath) {
        // Stored in plain form, even when the encryption flag is on.
        String key = "spx";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putString(key, videoPath).commit();
    }

    /**
     * 获取最新的语音消息地址
     *
     * @return 最新的语音消息地址
     */
    public String getLasgSpx(){
        String key = "spx";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // Returns the stored path or "" without decrypting, matching saveLastSpx.
        return sp.getString(key, "");
    }

    /**
     * 存储图片名称
     *
     * @param picName 图片名称
     */
    public void savePicName(String picName) {
        // The context is dereferenced first. encrypt is not inside a try here, so an exception
        // from it reaches the caller and nothing is written. saveVideoFileName, by contrast,
        // stores the plain name silently.
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String picValue = picName;
        if (AppManagerUtil.isICInitFileEncript(context)) {
            picValue = JQEncrypt.encrypt(picValue);
        }
        String key = "picName";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        sp.edit().putString(key, picValue).commit();
    }

    /**
     * 获取图片名称
     */
    public String getPicName() {
        String key = "picName";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储视频名称
     *
     * @param videoFileName 视频名称
     */
    public void saveVideoFileName(String videoFileName) {
        // A failure in encrypt is swallowed without a trace, and the unencrypted name is stored.
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String secretVideo = videoFileName;
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                secretVideo = JQEncrypt.encrypt(secretVideo);
            } catch (Exception e) {
            }
        }
        String key = "video_file_name";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        sp.edit().putString(key, secretVideo).commit();
    }

    /**
     * 获取视频名称
     */
    public String getVideoFileName() {
        String key = "video_file_name";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;

    }

    /**
     * 语音是否时间太短
     */
    public boolean isVoiceTooShort() {
        // Returns false without context or when unset.
        boolean result = false;
        if (context != null) {
            String key = "is_voice_too_short";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            result = sp.getBoolean(key, false);
        }
        return result;
    }

    /**
     * 存储语音是否时间太短
     *
     * @param isVoiceTooShort 语音是否时间太短
     */
    public void setVoiceTooShort(boolean isVoiceTooShort) {
        if (context != null) {
            String key = "is_voice_too_short";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, isVoiceTooShort).commit();
        }
    }

    /**
     * 设置聊天字体大小
     *
     * @param textSize 字体大小，sp为单位
     */
    public void setTextSize(String chatId, float textSize) {
        // The font size is stored per chat: the logical name is "text_size_" plus chatId, so each
        // chat keeps its own float.
        String key = "text_size_" + chatId;
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putFloat(key, textSize).commit();
    }

    /**
     * 获取聊天字体大小
     *
     * @return 字体大小，sp为单位
     */
    public float getTextSize(String chatId) {
        String key = "text_size_" + chatId;
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // Falls back to 16.0f for a chat with no stored size.
        return sp.getFloat(key, 16.0f);
    }

    /**
     * 存储是否第一次使用
     *
     * @param isFirstUse 是否第一次使用
     */
    public void setIsFirstUse(boolean isFirstUse) {
        // The key includes the current version name, for example "is_first_use_2.1". After the
        // version name changes, lookups use a new key, and getIsFirstUse returns true until this
        // is called again.
        String key = "is_first_use_" + PackageUtils.getVersionName(context);
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, isFirstUse).commit();
    }

    /**
     * 获取是否是第一次使用
     *
     * @return 是否是第一次使用
     */
    public boolean getIsFirstUse() {
        String key = "is_first_use_" + PackageUtils.getVersionName(context);
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_UNCLEAR_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to true. The flag lives in the unclear file, so a data cleanup does not reset
        // it within one version.
        return sp.getBoolean(key, true);
    }

    /**
     * 存储消息提示声音开关
     *
     * @param value 声音开关
     */
    public void setSound(String value) {
        String key = "isOpenSound";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取消息提示声音开关
     */
    public String getSound() {
        String key = "isOpenSound";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // The default "1" means a missing entry returns "1" without a legacy lookup. The legacy
        // branch runs only when an empty string is stored, and its own default is "", so that path
        // can return "".
        String value = sp.getString(key, "1");
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("isOpenSound", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("isOpenSound").commit();
        }
        return value;
    }

    /**
     * 存储消息提示振动开关开关
     *
     * @param value 振动开关
     */
    public void setVibration(String value) {
        String key = "isOpenVibration";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取消息提示振动开关
     */
    public String getVibration() {
        String key = "isOpenVibration";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // Same default and legacy rules as getSound, using the vibration names.
        String value = sp.getString(key, "1");
        if (TextUtils.isEmpty(value)) {
            value = sp.getString("isOpenVibration", "");
            sp.edit().putString(key, value).commit();
            sp.edit().remove("isOpenVibration").commit();
        }
        return value;
    }

    /**
     * 获取应用消息聊天室红点标记
     */
    public boolean getAppMsgChatRoomRedDot() {
        String key = "app_msg_chat_room_red_dot";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        // Defaults to false. The value is a plain boolean with no encryption.
        return sp.getBoolean(key, false);
    }

    /**
     * 存储应用消息聊天室红点标记
     *
     * @param isAppMsgChatRoomRedDot 红点标记
     */
    public void setAppMsgChatRoomRedDot(boolean isAppMsgChatRoomRedDot) {
        String key = "app_msg_chat_room_red_dot";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, isAppMsgChatRoomRedDot).commit();
    }

    /**
     * 存储未读消息数
     *
     * @param value 未读消息数
     */
    public void setMessageUnReadCount(String value) {
        // Stored as a string without encryption; no parsing is done here.
        if (context != null) {
            String key = "message_unread_count";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().putString(key, value).commit();
        }
    }

    /**
     * 获取未读消息数
     *
     * @return 未读消息数
     */
    public String getMessageUnReadCount() {
        if (context == null) {
            return "";
        }
        String key = "message_unread_count";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 存储拍照图片路径
     *
     * @param value 拍照图片路径
     */
    public void setCameraPhotoPath(String value) {
        // The context is dereferenced before any check. If encryption throws, the trace is printed
        // and the plain path is stored.
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.encrypt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String key = "camera_photo_path";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取拍照图片路径
     *
     * @return 拍照图片路径
     */
    public String getCameraPhotoPath() {
        String key = "camera_photo_path";
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);

        // Decrypt follows the usual rule: if it throws, the raw stored text is returned.
        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 存储对应key的value
     */
    public void setValueByKey(String key, String value) {
       // Same file and key derivation as saveAppData, so values are interchangeable with
       // getAppData. It also reaches fixed-name entries: for example, key "userName" addresses the
       // entry setUserName writes.
       if (context != null) {
           if (AppManagerUtil.isICInitFileEncript(context)) {
               try {
                   value = JQEncrypt.encrypt(value);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
           key = MD5Util.MD5(JQEncrypt.encrypt(key));
           SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
           sp.edit().putString(key, value).commit();
       }
    }

    /**
     * 获取对应key的value
     */
    public String getValueByKey(String key) {
        if (context == null) {
            return "";
        }
        // No legacy lookup, so an entry still stored under its plain name is not found here.
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        if (AppManagerUtil.isICInitFileEncript(context)) {
            try {
                value = JQEncrypt.decrypt(value);
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * 用于存储删除聊天室列表消息时的删除时间(此值不会存储在数据库，卸载以后就丢失了)
     *
     * @param chatId 聊天室id
     * @param time   删除时间
     */
    public void setLastChatRoomOperateTime(String chatId, long time) {
       if (context != null) {
           String key = "last_delete_time_" + chatId;
           // The time is stored per chat under "last_delete_time_" plus chatId, as a long with no
           // encryption.
           key = MD5Util.MD5(JQEncrypt.encrypt(key));
           SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
           sp.edit().putLong(key, time).commit();
       }
    }

    /**
     * 获取聊天室最后一次删除时间
     *
     * @param chatId 聊天室id
     */
    public long getLastChatRoomOperateTime(String chatId) {
        if (context == null) {
            return 0;
        }
        String key = "last_delete_time_" + chatId;
        key = MD5Util.MD5(JQEncrypt.encrypt(key));
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        long value = sp.getLong(key, 0);
        // A stored 0 and a missing entry look the same, so either one triggers the legacy lookup.
        // When the legacy entry is also absent, 0 is written under the derived key and returned,
        // and the check repeats on the next call.
        if (value == 0) {
            value = sp.getLong("last_delete_time_" + chatId, 0);
            sp.edit().putLong(key, value).commit();
            sp.edit().remove("last_delete_time_" + chatId).commit();
        }
        return value;
    }

    /**
     * 存储当前app最后一次启动时间
     *
     * @param currentTime 当前时间
     */
    public void setLastLaunchTime(long currentTime) {
        if (context != null) {
            String key = "ic_last_launch_time";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            // Stored as a long without encryption; getLastLaunchTime returns 0 until the first
            // write.
            sp.edit().putLong(key, currentTime).commit();
        }
    }

    /**
     * 获取当前app最后一次启动时间
     *
     * @return 最后一次启动时间
     */
    public long getLastLaunchTime() {
        long lastLaunchTime = 0;
        if (context != null) {
            String key = "ic_last_launch_time";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            // Returns 0 when there is no context or nothing stored.
            lastLaunchTime = sp.getLong(key, 0);
        }
        return lastLaunchTime;
    }

    /**
     * 清除APP数据
     */
    public void clearData(){
        // Only the main file is emptied. Entries in the unclear file and all files on disk stay in
        // place.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            sp.edit().clear().commit();
        }
    }

    /**
     * 清除app数据
     */
    public static void cleanApplicationData(Context context) {
        // The main file is first emptied through its editor, which also clears the copy
        // SharedPreferences keeps in memory. The later shared_prefs step only deletes files on
        // disk. No null check is made, so the context must be non-null.
        SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanDatabases(context);
        cleanSharedPreference(context);
        // 清除files目录下的数据
        cleanFiles(context);
    }

    public static void cleanInternalCache(Context context) {
        // Delegates the deletion of the internal cache directory's contents to
        // FileUtil.deleteFilesByDirectory.
        FileUtil.deleteFilesByDirectory(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        // The external cache is touched only when external storage reports MEDIA_MOUNTED;
        // otherwise this step does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileUtil.deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    public static void cleanFiles(Context context) {
        // Deletes the contents of the app's files directory through the same FileUtil helper.
        FileUtil.deleteFilesByDirectory(context.getFilesDir());
    }

    public static void cleanDatabases(Context context) {
        // The path is built from the app data directory. Only the direct children are deleted, and
        // File.delete leaves any non-empty subdirectory in place.
        File dbDir = new File(context.getApplicationInfo().dataDir, "databases");
        if (dbDir != null && dbDir.exists() && dbDir.isDirectory()) {
            for (File item : dbDir.listFiles()) {
                item.delete();
            }
        }
    }

    public static void cleanSharedPreference(Context context) {
        // Works on the files on disk, not through SharedPreferences, so instances already loaded
        // in memory keep their contents.
        File dbDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        if (dbDir.exists() && dbDir.isDirectory()) {
            for (File item : dbDir.listFiles()) {
                String path = item.getAbsolutePath();
                // Every file in shared_prefs is deleted unless its absolute path ends with the
                // unclear-cache name followed by the .xml suffix.
                if(!path.endsWith(ICOLLEAGUE2_UNCLEAR_CACHE_JQ + ".xml")){
                    item.delete();
                }
            }
        }
    }

    /**
     * 是否自动重复登入
     */
    public boolean isAutoLogin() {
        // Returns false when there is no context or nothing is stored.
        boolean result = false;
        if (context != null) {
            String key = "isAutoLogin";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            result = sp.getBoolean(key, false);
        }
        return result;
    }

    /**
     * 是否自动重复登入
     *
     * @param isAutoLogin 是否自动重复登入
     */
    public void setIsAutoLogin(boolean isAutoLogin) {
        if (context != null) {
            String key = "isAutoLogin";
            key = MD5Util.MD5(JQEncrypt.encrypt(key));
            SharedPreferences sp = context.getSharedPreferences(ICOLLEAGUE2_CACHE_JQ, Context.MODE_PRIVATE);
            // Stored in the main file, so clearData resets automatic login to false.
            sp.edit().putBoolean(key, isAutoLogin).commit();
        }
    }

    /**
     * 获得设备硬件标识符 为#+包名+#+deviceId的MD5值
     *
     * @return 设备硬件标识符
     */
    public String getDeviceID(Context context) {
        // Result shape: "#", the package name, "#", then StringUtil.getMD5Str of the real id. For
        // package "com.example.app" it starts with "#com.example.app#". A change in any input of
        // getRealDeviceID changes the identifier.
        return "#" + context.getPackageName() + "#"
                + StringUtil.getMD5Str(getRealDeviceID(context));
    }

    /**
     * 获得实际deviceId
     *
     * @return 设备硬件标识符
     */
    public String getRealDeviceID(Context context) {
        String imeiSerial = "";
        // Each call overwrites the stored device type as a side effect, before any id is read.
        if (PackageUtils.isPad(context)) {
            setDeviceType("android_pad");
        } else {
            setDeviceType("android_phone");
        }
        // Without the permission, no hardware identifier is read and the composite fallback below
        // is built.
        if (context.getPackageManager().checkPermission(
                android.Manifest.permission.READ_PHONE_STATE,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) { //如果有Android.permission.READ_PHONE_STATE 权限
            if (PackageUtils.isPad(context)) {
                try {
                    // Build.SERIAL is read by reflection. Any exception leaves the id empty, which
                    // sends control to the fallback below.
                    imeiSerial = (String) Build.class.getField("SERIAL").get(
                            null);
                } catch (Exception e) {
                    // 忽略这个异常
                }
            } else {
                TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Phones take the id from TelephonyManager.getDeviceId.
                imeiSerial = telephonemanage.getDeviceId();
            }
        }

        // The composite is built when no usable id was obtained: a blank value, or one starting
        // with six zeros.
        if (StringUtil.isBlank(imeiSerial) || imeiSerial.startsWith("000000")) {
            // The prefix is "35" followed by 13 digits, each the length of a Build field modulo
            // 10, giving 15 characters. For example, BOARD "msm8996" (length 7) adds 7, and a
            // 12-character field adds 2.
            String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                    + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                    + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                    + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                    + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                    + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

            // Bluetooth Mac
            String m_szBTMAC = "";
            // API 17 and below read the adapter from BluetoothAdapter.getDefaultAdapter; later
            // levels get it through the BluetoothManager system service.
            if (Build.VERSION.SDK_INT <= 17) {
                BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
                if (bAdapt != null) {
                    m_szBTMAC = bAdapt.getAddress();
                }
            } else {
                BluetoothManager mbluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bAdapt = mbluetoothManager.getAdapter();
                if (bAdapt != null) {
                    m_szBTMAC = bAdapt.getAddress();
                }
            }
            String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String m_szWLANMAC = getWifiMacAddress(context);
            // The order is fixed: prefix, Android ID, Wi-Fi MAC, Bluetooth MAC. Java string
            // concatenation writes any null part as the text "null". Reordering the parts changes
            // the hash in getDeviceID.
            imeiSerial = m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
        }

        return imeiSerial;
    }

    /**
     * 获取wifi的mac地址
     *
     * @return mac address or empty string
     */
    protected static String getWifiMacAddress(Context context) {
        // Returns "" without a context, before any system service is requested.
        if (context == null) {
            return "";
        }
        // Below API 23, the address comes from WifiManager's connection info. From API 23 on,
        // getMacAddr scans the network interfaces instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            return macAddress;
        } else {
            return getMacAddr();
        }
    }


    /**
     * 获取mac地址
     */
    public static String getMacAddr() {
        byte[] mac;
        // Preset result, returned when no matching interface is found or when enumeration throws.
        String mac_s = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The first interface named wlan0, ignoring case, decides the result. No other
                // interface is considered.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    mac = nif.getHardwareAddress();
                    // A missing hardware address gives "" rather than the preset value.
                    if (mac == null)
                        return "";
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two uppercase hex digits and a colon. The formatter
                        // treats a negative byte as unsigned, so bytes 0x0A and 0xFF give
                        // "0A:FF:", and the trailing colon is then removed.
                        res1.append(String.format("%02X:", b));
                    }
                    // An empty address array leaves the builder empty, so nothing is removed and
                    // "" is returned.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    mac_s = res1.toString();
                    return mac_s;
                }

            }
        } catch (Exception ex) {
        }
        // Reached only when no wlan0 interface exists or an exception was swallowed.
        return mac_s;
    }

}
