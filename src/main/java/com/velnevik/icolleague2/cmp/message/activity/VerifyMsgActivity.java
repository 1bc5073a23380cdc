/*
 * Lets the user write a verification message of up to 60 characters and send it as a request to
 * join the group whose id arrives in the "CHAT_ID" extra. findViews sets the header labels and a
 * "0/60" counter. initListener wires up three things: the send button, a text watcher and the back
 * button. The send button builds the request with AddGroupRequstTool, sends it through
 * IColleagueClient, shows a toast and closes without waiting for a reply. The text watcher
 * enforces the limit and updates the counter.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.request.AddGroupRequstTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;

/**
 * 群验证消息
 */
public class VerifyMsgActivity extends BaseActivity {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView headerBarRightTv;

    private TextView numTv;
    private EditText editText;

    private String chatId;//群ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_msg);
        // Read before the listeners are set, so the send click uses the group id captured here; it
        // is null if the extra is absent.
        chatId = getIntent().getStringExtra("CHAT_ID");
        findViews();
        initListener();
    }

    private void initListener() {
        headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent with whatever is in the field, including empty text.
                IcolleagueProtocol.Message searhGroupMessage = AddGroupRequstTool.addGroup(chatId, editText.getText().toString());//添加到群
                IColleagueClient.getInstance().sendMessage(searhGroupMessage);
                DialogUtil.showToast(VerifyMsgActivity.this, getString(R.string.message_toast_has_send_request));//已发送请求
                finish();
            }
        });
        //监控editText

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String val = editText.getText().toString();
                // Example: pasting 65 characters gives val a length of 65, so the text is cut to
                // its first 60, the cursor moves to the end and a limit toast appears. setText
                // fires onTextChanged again; that time the length is 60, nothing is cut, and the
                // counter reads "60/60".
                if (val.length() > 60) {
                    editText.setText(val.substring(0, 60));
                    editText.setSelection(60);
                    Toast.makeText(
                            VerifyMsgActivity.this,
                            getString(R.string.base_toast_over_max_count_num, "", 60), Toast.LENGTH_SHORT)//上限
                            .show();
                }
                // Uses the field's current length, after any cut made above.
                numTv.setText(editText.getText().length() +"/"+ 60);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_more);

        numTv = (TextView) findViewById(R.id.numTv);
        editText = (EditText) findViewById(R.id.verify_et);

        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightTv.setVisibility(View.VISIBLE);
        headerBarRightTv.setText(R.string.base_label_send);
        headerBarTvTitle.setText(R.string.message_title_verify_message);//验证消息
        // Starts the counter at zero to match the empty field.
        numTv.setText("0" +"/"+ 60);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        headerBarRightTv = null;
        editText = null;
        chatId = null;
    }
}
