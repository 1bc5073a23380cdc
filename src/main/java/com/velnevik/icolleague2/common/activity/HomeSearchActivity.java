/*
 * Search entry screen. The user can type a keyword, tap a hot keyword from a fixed grid, or tap a
 * past search, and each path opens SearchValueActivity with the keyword and a pair of source
 * labels. Typed searches are also pushed into a history list, which is held in memory in label,
 * saved through SharedPrefsStrListUtil under TAG and drawn by LabelsView. onCreate builds views,
 * then listeners, then data; onResume redraws the history, and the clear-all button asks for
 * confirmation before emptying both the stored and the shown history.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.common.adapter.TextViewGridViewAdapter;
import com.velnevik.icolleague2.common.view.LabelsView;
import com.velnevik.icolleague2.util.SharedPrefsStrListUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeSearchActivity extends BaseActivity {
    /**
     * Also serves as the preferences key for the search history, so renaming the class changes the
     * key and earlier saved history is no longer read back.
     */
    private final static String TAG = HomeSearchActivity.class.getSimpleName();

    private TextView headerBarLeftTv;
    private TextView headerBarRightTv;
    private EditText searEt;
    private ImageView cleanIv;
    private ImageView cleanAll;
    private CustomGridView reMenGridView;
    private LabelsView labelsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search_view);

        initView();
        initListener();
        initData();
    }

    private SharedPrefsStrListUtil dataSave;
    /**
     * The single in-memory copy of the history, loaded in initData; insertLabels and the clear-all
     * dialog change it and then write the whole list back.
     */
    private List<String> label;
    /**
     * Hot keywords shown in the grid; the grid click handler indexes this array by position, so
     * the adapter must show them in the same order.
     */
    private String[] remenSum = {"酸洗废次材", "冷轧废次材", "热轧尾卷", "热镀锌废次材", "管切头", "废铝压块", "电气设备"};

    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_search);
        reMenGridView = (CustomGridView) findViewById(R.id.view_listview);
        searEt = (EditText) findViewById(R.id.search_et);
        cleanIv = (ImageView) findViewById(R.id.search_clear_iv);
        cleanAll = (ImageView) findViewById(R.id.search_clear_all);
        labelsView = (LabelsView) findViewById(R.id.labels);
        labelsView.setSelectType(LabelsView.SelectType.MULTI);

    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast and stays on this screen; anything else, including text
                // of only spaces since isEmpty checks length alone, is recorded in history before
                // navigating.
                if (TextUtils.isEmpty(searEt.getText().toString())) {
                    DialogUtil.showToast(HomeSearchActivity.this, "搜索关键字不能为空");
                } else {
                    insertLabels(searEt.getText().toString());
                    SoftInputUtil.hideSoftInputMode(HomeSearchActivity.this, searEt);
                    Intent intent = new Intent(HomeSearchActivity.this, SearchValueActivity.class);

                    intent.putExtra("keword", searEt.getText().toString());
                    // key1 and key2 carry the source labels for a typed search; the grid and
                    // history handlers send different pairs for the same extra names.
                    intent.putExtra("key1", "公告表单搜索");
                    intent.putExtra("key2", "预告表单搜索");
                    startActivity(intent);
                }

            }
        });
        searEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs the same flow as the search button when the keyboard's search action fires;
                // other editor actions do nothing. Both branches return false, leaving the event
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searEt.getText().toString())) {

                        DialogUtil.showToast(HomeSearchActivity.this, "搜索关键字不能为空");
                    } else {
                        insertLabels(searEt.getText().toString());
                        SoftInputUtil.hideSoftInputMode(HomeSearchActivity.this, searEt);
                        Intent intent = new Intent(HomeSearchActivity.this, SearchValueActivity.class);

                        intent.putExtra("keword", searEt.getText().toString());
                        intent.putExtra("key1", "公告表单搜索");
                        intent.putExtra("key2", "预告表单搜索");
                        startActivity(intent);
                    }


                    return false;
                }
                return false;
            }
        });
        searEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text; tapping cleanIv empties the
                // field, which runs this again and hides the icon.
                if (searEt.getText().toString().length() > 0) {
                    cleanIv.setVisibility(View.VISIBLE);
                } else {
                    cleanIv.setVisibility(View.GONE);
                }
            }
        });
        cleanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searEt.setText("");
            }
        });
        reMenGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hot keywords skip insertLabels, so picking one from the grid does not add it to
                // history.
                SoftInputUtil.hideSoftInputMode(HomeSearchActivity.this, searEt);
                Intent intent = new Intent(HomeSearchActivity.this, SearchValueActivity.class);
                intent.putExtra("keword",remenSum[position]);
                intent.putExtra("key1", "公告关键词搜索");
                intent.putExtra("key2", "预告关键词搜索");
                startActivity(intent);
            }
        });

        labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Clears the selection the tap just made, so the label acts as a one-shot button
                // and a later tap on it still fires a change; the label's data object becomes the
                // keyword.
                labelsView.clearAllSelect();
                SoftInputUtil.hideSoftInputMode(HomeSearchActivity.this, searEt);
                Intent intent = new Intent(HomeSearchActivity.this, SearchValueActivity.class);
                intent.putExtra("keword",data.toString());
                intent.putExtra("key1", "公告历史搜索");
                intent.putExtra("key2", "预告历史搜索");
                startActivity(intent);

            }
        });
        cleanAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTxDialog();
            }
        });
    }


    private void initData() {
        TextViewGridViewAdapter adapter = new TextViewGridViewAdapter(this, remenSum);
        reMenGridView.setAdapter(adapter);
        dataSave = new SharedPrefsStrListUtil(this);
        // History is read back under TAG; a null or empty result is replaced by a fresh ArrayList
        // so insertLabels can always add to it.
        label = dataSave.getDataList(TAG);
        if (label == null || label.size() == 0) {
            label = new ArrayList<String>();
        }
    }

    private void initLabels() {
        // Called from onResume, which runs after onCreate, so label is already loaded here; this
        // redraws the history each time the screen returns from a search.
        labelsView.setLabels(label);
    }

    /**
     * Adds a search term to the front of the history and saves it. A term already in the list
     * moves to the front and is not duplicated. Once the list holds 20 entries, a new term
     * replaces the oldest one.
     */
    private void insertLabels(String str) {
        // Trims only when a new term arrives at 20 or more entries: with 20 entries a to t and the
        // term "x", the last entry t is dropped to leave 19, then "x" is added at index 0 for 20
        // again. A term already present drops nothing, since it only moves.
        while (label.size() >= 20 && !label.contains(str)) {
            label.remove(label.size() - 1);
        }
        if (label.size() < 20 || label.contains(str)) {
            boolean isContinue = true;
            if (label.size() != 0) {
                for (String bean : label
                        ) {
                    // On a match the old copy is removed and the term is re-added at index 0, so
                    // [b, a, c] with "a" becomes [a, b, c]; the break right after the change stops
                    // the for-each from walking the altered list.
                    if (TextUtils.equals(bean, str)) {
                        label.remove(bean);
                        label.add(0, str);
                        isContinue = false;
                        break;
                    }
                }
                if (isContinue) {
                    label.add(0, str);
                }
            } else {
                // Empty history: the term becomes the only entry.
                label.add(str);
            }

            // Saves the whole list, then redraws the labels so the change shows without waiting
            // for onResume.
            dataSave.setDataList(TAG, label);
            labelsView.setLabels(label);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        initLabels();
    }

    /**
     * Confirmation dialog for clearing history; kept in a field so repeated taps reuse one
     * instance, and set back to null by either button so the next call builds it anew.
     */
    private Dialog progressDialog = null;

    private void showTxDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(HomeSearchActivity.this, R.style.Dialog);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // show() runs before the window attributes and content are set; the width is then 80% of
        // the screen, so a 1080 px wide screen gives 864 px.
        progressDialog.show();
        Window w = progressDialog.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        lp.width = (int) (DisplayUtil.getWidthPixel(this) * 0.8);  //宽度为屏幕0.8
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        // Content is inflated again on each call and replaces any earlier view along with its
        // listeners.
        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog, null);
        progressDialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        title.setText("提示");
        content.setText("确认删除全部历史搜索？");
        view.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                progressDialog = null;
                // Empties the in-memory list, writes the empty list to preferences, then redraws
                // so the labels disappear.
                label.clear();
                dataSave.setDataList(TAG, label);
                initLabels();
            }
        });
        //取消事件
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

}
