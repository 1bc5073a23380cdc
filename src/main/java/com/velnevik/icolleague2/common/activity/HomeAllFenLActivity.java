/*
 * Shows a two-level category browser: a list of four top-level categories beside a scrolling panel
 * that holds one section per second-level category, each with a grid of third-level names. The
 * category tree is a JSON literal built by getJsonData and parsed with Gson in initData, which
 * fills four fixed list slots and then selects slot 0. reflushData is the single rendering path:
 * it marks the chosen row, clears the panel, and inflates sections from the matching top-level
 * entry of the parsed tree. Tapping a section's second text view or a grid cell opens
 * SearchValueActivity with the chosen names as extras. onCreate must bind views before it attaches
 * listeners or loads data, and listBean, items and defautIndex are the state shared between
 * initData and reflushData.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.HomeAllFlListBean;
import com.velnevik.icolleague2.bean.StringDataBean;
import com.velnevik.icolleague2.common.adapter.FenLeiGridViewAdapter;
import com.velnevik.icolleague2.common.adapter.StringCheckEdAdapter;
import com.velnevik.icolleague2.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类
 */
public class HomeAllFenLActivity extends BaseActivity {
    /**
     * Log tag, used only by the log call in initData.
     */
    private String TAG = HomeAllFenLActivity.class.getSimpleName();
    /**
     * Container inside the scroll view that gets one inflated section per second-level category;
     * reflushData empties it before each rebuild, so it only ever holds the sections of the
     * selected top-level category.
     */
    private LinearLayout mDataView;
    /**
     * Parsed category tree, null until initData runs; reflushData reads data entries 0 to 3
     * directly by index, so it needs initData to have run first and the JSON to have at least four
     * top-level entries in the order getJsonData writes them.
     */
    private HomeAllFlListBean listBean = null;
    /**
     * Model of the category list, always four slots once initData has run; a slot's position is
     * chosen by its title in initData, not by JSON order, and reflushData rewrites every slot's
     * isCheck flag on each selection. The same list object is passed to checkEdAdapter.
     */
    private List<StringDataBean> items = new ArrayList<>();
    /**
     * Adapter of mListView, built in initData over items; reflushData calls notifyDataSetChanged
     * on it after changing the check flags, so it must exist before the first reflushData call.
     */
    private StringCheckEdAdapter checkEdAdapter;
    /**
     * Category list; a row tap sends its position to reflushData, and its adapter is attached in
     * initData.
     */
    private ListView mListView;
    /**
     * Position of the category whose sections are on screen. It starts at -1, which no list
     * position can equal, so the first reflushData(0) from initData always renders; a later tap on
     * the row already shown hits the guard and rebuilds nothing.
     */
    private int defautIndex = -1;
    /**
     * Wraps mDataView; reflushData scrolls it back to the top after each rebuild.
     */
    private ScrollView mScrollView;
    /**
     * Header label that reads "返回" and closes the screen on tap.
     */
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;//中心标题

    /**
     * The order of the three calls matters: findViews fills the view fields that initListener
     * attaches listeners to, and initData ends in reflushData, which needs mListView, mDataView
     * and mScrollView to be bound already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because findViewById searches the content view
        // and returns null when none has been set.
        setContentView(R.layout.activity_home_allfenlei);
        findViews();
        initListener();
        // Runs last, so the first category is rendered with every listener already in place.
        initData();
    }

    /**
     * Attaches the two screen-level listeners. The per-section listeners are created later, inside
     * reflushData, because those views only exist after a rebuild.
     */
    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends this activity, so the user returns to the screen below it in the task.
                finish();
            }
        });
        // The list position goes straight to reflushData; positions 0 to 3 match the four slots of
        // items, so a row and its rendered sections always refer to the same slot.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calling this again for the row already shown does nothing, because of the guard
                // in reflushData.
                reflushData(position);
            }
        });
    }

    /**
     * Binds the header and content views and sets the fixed header texts. The casts assume the
     * layout declares these ids with these widget types; a mismatch throws ClassCastException at
     * startup.
     */
    private void findViews() {
        headerBarLeftTv = (TextView) this.findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        // The back label is made visible here, which suggests the shared header layout can leave
        // it hidden; its text is set on the next line.
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarLeftTv.setText("返回");
        headerBarTvTitle.setText("全部分类");

        // The three content views that reflushData rebuilds, scrolls and marks.
        mDataView = (LinearLayout) findViewById(R.id.home_all_fenlei_dataview);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mListView = (ListView) findViewById(R.id.home_all_fenlei_listview);
    }

    /**
     * Builds the category list model from the JSON and selects the first slot. Steps: load and log
     * the JSON, reserve four empty slots, parse with Gson, drop each top-level category into its
     * fixed slot by title, attach the adapter, then render slot 0 through reflushData.
     */
    private void initData() {
        // The tree comes from a local string literal with no network or file access, so this runs
        // synchronously on the main thread during onCreate.
        String responseString = getJsonData();
        // Logs the whitespace-stripped JSON at error level under the class tag; the empty-string
        // prefix turns a null into the text "null" instead of passing null to Log.
        Log.e(TAG, "" + responseString);
        // Four placeholder beans come first so that items.set(index, bean) below has a slot to
        // replace; set on a shorter list would throw IndexOutOfBoundsException. A slot that no
        // JSON entry fills keeps its placeholder bean.
        items.add(new StringDataBean());
        items.add(new StringDataBean());
        items.add(new StringDataBean());
        items.add(new StringDataBean());

        // Gson fills the bean fields whose names match the JSON keys (data, topcategory,
        // allsecondcate, secondcategory, allthirdcategory, thirdcategory); the result is kept in
        // listBean for reflushData.
        listBean = new Gson().fromJson(responseString, HomeAllFlListBean.class);

        // Walks the top-level entries in JSON order; each one gets a fresh list bean, so no bean
        // is shared between slots.
        for (int i = 0; i < listBean.data.size(); i++) {
            StringDataBean bean = new StringDataBean();
            // Every slot starts unchecked; the check mark is set only by reflushData, which
            // initData calls at the end.
            bean.isCheck = false;
            // The top-level name "钢材正品" is shown as "其他钢材"; the parsed tree keeps the original
            // name, and from here on the list, the switch below and the search extras all use the
            // new title.
            if (TextUtils.equals(listBean.data.get(i).topcategory, "钢材正品")) {
                bean.title = "其他钢材";
            } else {
                bean.title = listBean.data.get(i).topcategory;
            }
            // Places each bean in a slot fixed by its title, whatever its JSON position. With the
            // JSON as written, data[0] 闲废设备 goes to slot 2, data[1] 钢材正品 (now 其他钢材) to slot 3,
            // data[2] 废旧资材 to slot 1, and data[3] 钢材废次材 to slot 0. A title matching no case is
            // dropped, and if two entries map to the same slot the later one overwrites the
            // earlier.
            switch (bean.title) {
                case "钢材废次材":
                    items.set(0, bean);
                    break;
                case "废旧资材":
                    items.set(1, bean);
                    break;
                case "闲废设备":
                    items.set(2, bean);
                    break;
                case "其他钢材":
                    items.set(3, bean);
                    break;
            }
        }

        // The adapter is built only after all four slots are settled, so the list first appears in
        // its final order.
        checkEdAdapter = new StringCheckEdAdapter(this, items);
        mListView.setAdapter(checkEdAdapter);
        // Renders slot 0, which holds 钢材废次材 with the JSON as written; defautIndex is still -1
        // here, so the guard in reflushData lets this call through.
        reflushData(0);
    }

    /**
     * Renders the sections for the category at a list position: it moves the check mark to that
     * row, clears the panel, picks the second-level list from listBean by the row's title, then
     * inflates one section per second-level entry with its own click handlers, and finally scrolls
     * to the top. It relies on initData having set items, listBean and checkEdAdapter.
     */
    private void reflushData(int position) {
        // Skips all work when the position is already on screen, so tapping the selected row again
        // keeps the current views and scroll position.
        if (position != defautIndex) {
            defautIndex = position;
            // Final so the click listeners built below can capture it; the same title is used for
            // the check marks, for choosing the data entry, and as the key5 extra.
            final String title = items.get(position).title;

            // Marks rows by title equality rather than by position, so any slot whose title equals
            // the selected one is checked and every other slot is cleared; TextUtils.equals treats
            // two nulls as equal and a null against a non-null as different.
            for (StringDataBean bean : items) {
                if (TextUtils.equals(bean.title, title)) {
                    bean.isCheck = true;
                } else {
                    bean.isCheck = false;
                }
            }
            // Redraws the list rows so the new isCheck flags show; without it the old check mark
            // would stay on screen until the rows were redrawn.
            checkEdAdapter.notifyDataSetChanged();

            // Removes the previous category's sections; without this the new sections would be
            // appended below the old ones on each selection.
            if (mDataView.getChildCount() > 0) {
                mDataView.removeAllViews();
            }

            // Starts from data[0]; this default is kept only when the title matches none of the
            // four cases below.
            List<HomeAllFlListBean.Allsecondcate> viewData = listBean.data.get(0).allsecondcate;
            // Maps each list title to a fixed index in listBean.data, and these indexes match the
            // order of the top-level entries in getJsonData: 钢材废次材 is data[3], 废旧资材 data[2], 闲废设备
            // data[0], and 其他钢材 data[1], the entry parsed as 钢材正品. Reordering the JSON without
            // changing these indexes would show another category's sections under the selected
            // title.
            switch (title) {
                case ("钢材废次材"):
                    viewData = listBean.data.get(3).allsecondcate;
                    break;
                case ("废旧资材"):
                    viewData = listBean.data.get(2).allsecondcate;
                    break;
                case ("闲废设备"):
                    viewData = listBean.data.get(0).allsecondcate;
                    break;
                case ("其他钢材"):
                    viewData = listBean.data.get(1).allsecondcate;
                    break;
            }

            // One section per second-level entry, in JSON order; the loop variable is final so
            // both click listeners can capture it. An entry whose third-level array is empty still
            // gets a section, just with an empty grid.
            for (final HomeAllFlListBean.Allsecondcate bean : viewData) {
                // Each pass inflates a new section view and adds it to the container at once, so
                // the sections stack in the same order as the second-level entries.
                View view = LayoutInflater.from(this).inflate(R.layout.activity_home_allfenlei_itemview, null);
                mDataView.addView(view);
                // Both text views are looked up inside the newly inflated section, not in the
                // activity, so every section gets its own title and its own tap target.
                TextView tv = (TextView) view.findViewById(R.id.view_listview_title);
                TextView more = (TextView) view.findViewById(R.id.view_listview_more);
                // Concatenating with the empty string turns a null second-level name into the text
                // "null" instead of passing null to setText.
                tv.setText("" + bean.secondcategory);
                // A tap here searches on the whole second-level category: the second-level name is
                // sent as keword, key3 and key4, together with the selected top-level title as
                // key5.
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explicit intent opens SearchValueActivity inside this app; all
                        // search parameters go through the extras set below.
                        Intent intent = new Intent(HomeAllFenLActivity.this, SearchValueActivity.class);
                        intent.putExtra("keword", bean.secondcategory);
                        // key1 and key2 carry fixed labels that are the same for the section tap
                        // and the grid tap; only keword, key3 and key4 differ between the two.
                        intent.putExtra("key1", "公告分类搜索");
                        intent.putExtra("key2", "预告分类搜索");
                        intent.putExtra("key3", bean.secondcategory);
                        intent.putExtra("key4", bean.secondcategory);
                        // key5 is the list title, so for the renamed entry it is "其他钢材", not the
                        // "钢材正品" stored in the parsed tree.
                        intent.putExtra("key5", title);
                        // The boolean isFenlei extra is set to true on both kinds of tap from this
                        // screen.
                        intent.putExtra("isFenlei", true);
                        startActivity(intent);
                    }
                });

                // Each section has its own grid, adapter and listener; the adapter gets the full
                // third-level list, filler entries included, so filler cells are drawn like real
                // ones.
                CustomGridView mGridView = (CustomGridView) view.findViewById(R.id.view_listview);
                FenLeiGridViewAdapter adapter = new FenLeiGridViewAdapter(this, bean.allthirdcategory);
                mGridView.setAdapter(adapter);
                // Grid positions index straight into allthirdcategory, so the adapter has to show
                // the items in list order with no extra or skipped cells.
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Filler entries named "占位格子" are drawn but ignored on tap. The JSON pads
                        // some lists with them: 渣泥类 has 7 real names plus 2 fillers for 9 cells,
                        // so a tap on position 7 or 8 does nothing.
                        if (!TextUtils.equals(bean.allthirdcategory.get(position).thirdcategory, "占位格子")) {
                            Intent intent = new Intent(HomeAllFenLActivity.this, SearchValueActivity.class);
                            // A real cell searches on its third-level name: keword and key3 carry
                            // that name, key4 the section's second-level name, key5 the selected
                            // top-level title; the section tap instead puts the second-level name
                            // in key3 and key4.
                            intent.putExtra("keword", bean.allthirdcategory.get(position).thirdcategory);
                            intent.putExtra("key1", "公告分类搜索");
                            intent.putExtra("key2", "预告分类搜索");
                            intent.putExtra("key3", bean.allthirdcategory.get(position).thirdcategory);
                            intent.putExtra("key4", bean.secondcategory);
                            intent.putExtra("key5", title);
                            intent.putExtra("isFenlei", true);
                            startActivity(intent);
                        }
                    }
                });

            }
            // New sections would otherwise appear at the scroll offset left by the previous
            // category; scrolling to the origin shows the first section of the new category.
            mScrollView.scrollTo(0, 0);
        }

    }

    /**
     * Returns the category tree as a compact JSON string: a top-level array data of four entries,
     * each with a topcategory name and an allsecondcate array whose items hold a secondcategory
     * name and an allthirdcategory array of thirdcategory names.
     */
    private String getJsonData() {
        // The top-level order is 闲废设备, 钢材正品, 废旧资材, 钢材废次材, and the fixed indexes in reflushData
        // depend on it. Many second-level entries have an empty third-level array; the inline
        // fragments of "占位格子" objects add filler cells after the real names, and the grid tap
        // handler skips them.
        String json = "{\n" +
                "    \"data\": [\n" +
                "        {\n" +
                "            \"topcategory\": \"闲废设备\",\n" +
                "            \"allsecondcate\": [\n" +
                "                {\n" +
                "                    \"secondcategory\": \"办公设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"电脑\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"显示器\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"打印机\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"办公家具\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"办公电子设备\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他办公设备\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"空调设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"家用空调\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"工业空调\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"机加设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"车床\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镗床\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"磨床\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"铣床\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"刨床\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"冲床\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"剪板机\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他机加设备\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"整体产线\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"运输设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"液压设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"焊机设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"工程机械\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"动力设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"电气设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"起重设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"其他设备\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"topcategory\": \"钢材正品\",\n" +
                "            \"allsecondcate\": [\n" +
                "                {\n" +
                "                    \"secondcategory\": \"冷轧\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"热轧\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"热镀锌\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"电镀锌\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"彩涂\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"其他涂镀\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀铬\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀铝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀铝锌\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀锡\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀锡锌\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀铅\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"电工钢\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"型钢\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"线材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"钢坯\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"钢管\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"不锈钢\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"棒钢\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"中厚板\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"复合板\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"轧硬\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"钢筋\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"酸洗\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"特殊钢\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"topcategory\": \"废旧资材\",\n" +
                "            \"allsecondcate\": [\n" +
                "                {\n" +
                "                    \"secondcategory\": \"渣泥类\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"OG泥\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"尾渣\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"包口渣铁块\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"锌渣\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"铝渣\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"铝锌渣\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他渣泥类\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"有色金属\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"铜\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"铝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"锌\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"钛\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他有色金属\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"橡塑\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"皮带\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"橡胶辊\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"轮胎\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"塑料制品\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"橡胶制品\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他橡塑类\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"稀有金属\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"碳化钨制品\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"钨制品\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"钛合金\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他稀有金属\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"生产废料\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"除尘灰\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"废渣\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"炉底灰\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"氧化锌\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"杂煤大块\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"渣铁粉\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他生产废料\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"黑色金属\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"铁皮\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"车皮\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"废钢\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"钢丝绳\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"废工具\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"氧化铁粉\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"氧化铁皮\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"渣铁大块\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他黑色金属\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"轧辊\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"合金钢类\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"耐材类\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"其他资材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"废纸\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"电极\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"木制品\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"钻头\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"刨花\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"轴承\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"topcategory\": \"钢材废次材\",\n" +
                "            \"allsecondcate\": [\n" +
                "                {\n" +
                "                    \"secondcategory\": \"冷轧废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品冷轧板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"冷轧边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"冷轧工艺废料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"冷轧切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"冷轧头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他冷轧废次材\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"热轧废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品热轧板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他热轧废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"热轧边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                        \"thirdcategory\": \"热轧切边余料\"},{\"thirdcategory\": \"热轧头尾板卷\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"酸洗废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品酸洗板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他酸洗废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"酸洗边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"酸洗切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"酸洗头尾板卷\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"热镀锌废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品热镀锌板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"热镀锌彩涂板\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"热镀锌工艺废料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"热镀锌切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他热镀锌废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"热镀锌头尾板卷\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"电镀锌废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品电镀锌板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"电镀锌切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"电镀锌头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他电镀锌废次材\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"镀铝锌废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品镀铝锌板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀铝锌切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他镀铝锌废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀铝锌头尾板卷\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"彩涂废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他彩涂废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品彩涂板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"彩涂切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"彩涂头尾板卷\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"其他涂镀废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"镀锡废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀锡废次材（彩）\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀锡废次材(光）\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"镀锡头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品电镀锡板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他镀锡废次材\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"不锈钢废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"300系不锈钢边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"300系不锈钢工艺废料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"300系不锈钢切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"300系不锈钢头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"300系次品不锈钢板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"400系不锈钢边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"400系不锈钢工艺废料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"400系不锈钢切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"400系不锈钢头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"400系次品不锈钢板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他不锈钢边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他不锈钢工艺废料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他不锈钢切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他不锈钢头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他次品不锈钢板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他不锈钢废次材\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"电工钢废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品取向电工钢板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"次品无取向电工钢板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"电工钢边丝\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"电工钢切边余料\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他电工钢废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"取向电工钢头尾板卷\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"无取向电工钢头尾板卷\"\n" +
                "                        }\n" +
                ",{\"thirdcategory\": \"占位格子\"},{\"thirdcategory\": \"占位格子\"}" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"线材废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"特殊钢废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"钢坯废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"型钢废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"中厚板废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"复合板废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"钢管废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"二级管废次材\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"管切头\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"thirdcategory\": \"其他钢管废次材\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"包装资材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"其他废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"secondcategory\": \"棒材废次材\",\n" +
                "                    \"allthirdcategory\": [\n" +
                "                        \n" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // Removes every ASCII space and every newline from the literal, including any space inside
        // a name; the names here contain no ASCII spaces, so only the layout whitespace goes. The
        // first call's pattern is a plain space, and the second's pattern "\\n" is the regex
        // escape that matches a newline character.
        return json.replaceAll(" ", "").replaceAll("\\n", "");
    }
}
