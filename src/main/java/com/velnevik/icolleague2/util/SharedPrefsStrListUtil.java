package com.velnevik.icolleague2.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings (the search history) kept in SharedPreferences as JSON, one list per key.
 */
public class SharedPrefsStrListUtil {
	private static final String PREFS_NAME = "ic_str_list_data";
	private final SharedPreferences preferences;

	public SharedPrefsStrListUtil(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Saves the list under the key; null or empty removes it.
	 */
	public void setDataList(String key, List<String> dataList) {
		SharedPreferences.Editor editor = preferences.edit();
		if (dataList == null || dataList.size() == 0) {
			editor.remove(key);
		} else {
			editor.putString(key, new Gson().toJson(dataList));
		}
		editor.apply();
	}

	/**
	 * The saved list, or an empty list.
	 */
	public List<String> getDataList(String key) {
		String json = preferences.getString(key, null);
		if (json == null) {
			return new ArrayList<String>();
		}
		List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
		}.getType());
		return list == null ? new ArrayList<String>() : list;
	}
}
