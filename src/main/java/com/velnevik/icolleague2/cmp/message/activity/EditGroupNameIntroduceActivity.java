/*
 * Lets the user edit a chat's name or introduction in one text field capped at 40 characters; the
 * MODEL extra picks which one, and chatType picks the title. Saving trims the text, puts it in the
 * result intent and builds a ModifyChat request. During group creation the activity just finishes;
 * otherwise it sends the request through NetWork and shows a progress dialog. The activity
 * registers with MessageSubject for ModifyChat_Response, and receive passes each response to
 * MyHandler, which closes the screen on success or shows the server's error. onDestroy unregisters
 * and clears mHandler, so later responses are dropped.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;

import java.lang.ref.WeakReference;

/**
 * 修改群名称，群简介
 */

public class EditGroupNameIntroduceActivity extends BaseActivity implements IMessageObserver {

    /**
     * The model values double as result codes in onComplete. EDIT_GROUP_NAME_MODEL is also the
     * fallback when the intent has no MODEL extra, so a missing extra opens the name editor.
     */
    public static final int EDIT_GROUP_NAME_MODEL = 0;

    public static final int EDIT_GROUP_INTRODUCE_MODEL = 1;

    public static final String MODEL = "MODEL_TYPE";

    /**
     * Read from the MODEL extra in onCreate; initHeaderBar and onComplete branch on it, and a
     * value other than the two models matches neither branch.
     */
    private int currentModel = EDIT_GROUP_NAME_MODEL;

    private EditText groupNameEt;
    private TextView mTextLength;

    /**
     * Built in onComplete from the trimmed text, and sent only when no group is being created.
     */
    private IcolleagueProtocol.ModifyChat modifyChat;

    private Button saveGroupNameBtn;
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private MyHandler mHandler;

    private int chatType;
    /**
     * Starting text from the CONTENT extra; initHeaderBar shows it and cuts it to 40 characters.
     */
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_name);
        mHandler = new MyHandler(this);

        // Registered before any request can be sent, so the ModifyChat response reaches receive;
        // onDestroy removes it again.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);

        currentModel = getIntent().getIntExtra(MODEL, EDIT_GROUP_NAME_MODEL);
        chatType = getIntent().getIntExtra("chatType", 0);
        content = getIntent().getStringExtra("CONTENT");
        // Order matters: initListener attaches the TextWatcher before initHeaderBar calls setText,
        // so the prefilled text already updates the counter.
        findViews();
        initListener();
        initHeaderBar();
    }

    private void findViews(){
        groupNameEt = (EditText) findViewById(R.id.group_name_et);
        mTextLength = (TextView)findViewById(R.id.textLenth);
        saveGroupNameBtn = (Button) findViewById(R.id.save_group_name_btn);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
    }

    private void initHeaderBar(){
        headerBarLeftTv.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.header_ibtn_back);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        headerBarLeftTv.setCompoundDrawables(drawable, null, null, null);

        if (currentModel == EDIT_GROUP_NAME_MODEL) {
            if (chatType == ChatType.COLLEAGUE.getVlaue()) {
                headerBarTvTitle.setText(R.string.message_title_group);
            } else {
                headerBarTvTitle.setText(R.string.message_title_discuss);
            }
            groupNameEt.setText(content);
            groupNameEt.setHint(R.string.message_hint_input_name);
        }
        if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
            if (chatType == ChatType.COLLEAGUE.getVlaue()) {
                headerBarTvTitle.setText(R.string.message_title_group_introduce);
            } else {
                headerBarTvTitle.setText(R.string.message_title_discuss_introduce);
            }
            groupNameEt.setText(content);
            groupNameEt.setHint(R.string.message_hint_input_instruction);
        }

        // The truncating branch does not set the counter itself, because setText fires the
        // TextWatcher, which writes it. For a 45-character name, content becomes 40 characters and
        // the watcher shows 40/40; a 12-character name shows 12/40 here.
        if(content.length()>40){
            content= content.substring(0,40);
            groupNameEt.setText(content);
        }else{
            mTextLength.setText(content.length()+"/40");
        }
        if(!TextUtils.isEmpty(content)){
            // Puts the cursor after the prefilled text; the catch keeps a failed selection from
            // stopping the rest of setup.
            try{groupNameEt.setSelection(content.length());}catch(Exception e){e.printStackTrace();}
        }


        // Delayed by 100 ms so the field is laid out and focusable before the soft keyboard is
        // requested.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                groupNameEt.setFocusable(true);
                groupNameEt.setFocusableInTouchMode(true);
                groupNameEt.requestFocus();
                groupNameEt.findFocus();
                InputMethodManager inputManager = (InputMethodManager) EditGroupNameIntroduceActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(groupNameEt, 0);
            }
        }, 100);
    }

    private void initListener(){
        saveGroupNameBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onComplete();
            }
        });

        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        groupNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onComplete();
                }
                // Returning false lets the editor still apply its default handling for the action
                // after onComplete has run.
                return false;
            }
        });

        groupNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, so after setText below this method runs again
                // with the cut text. Pasting 50 characters: the first call cuts the text to 40 and
                // calls setText, the nested call takes the else branch and shows 40/40, and then
                // the cursor moves to the end.
                String content = groupNameEt.getText().toString();
                if (content.length() > 40) {
                    content = content.substring(0, 40);
                    groupNameEt.setText(content);
                    groupNameEt.setSelection(content.length());
                } else {
                    mTextLength.setText(content.length() + "/40");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });


    }

    private void onComplete() {
        // Trimmed, so text made only of spaces counts as empty and shows the model's hint as a
        // toast instead of saving.
        String name = groupNameEt.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            Intent intent = new Intent();
            if (currentModel == EDIT_GROUP_NAME_MODEL) {
                intent.putExtra("GROUP_NAME", name);
                setResult(EDIT_GROUP_NAME_MODEL, intent);
                // Only the last setResult call stays, so the caller receives RESULT_OK with the
                // GROUP_NAME extra.
                setResult(Activity.RESULT_OK, intent);
                modifyChat = ChatRoomDetailRequestTool.titleBuilder(name);
            }
            if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
                intent.putExtra("GROUP_INTRODUCE", name);
                setResult(EDIT_GROUP_INTRODUCE_MODEL, intent);
                // As above, the caller receives RESULT_OK, here with the GROUP_INTRODUCE extra.
                setResult(Activity.RESULT_OK, intent);
                modifyChat = ChatRoomDetailRequestTool.descBuilder(name);
            }

            // When CreateGroupChatActivity.IS_CREATE is set, no request is sent and the result
            // intent alone carries the value back. Otherwise the request targets
            // GroupChatInfoActivity.chatId, and the screen stays open until MyHandler sees the
            // response.
            if (CreateGroupChatActivity.IS_CREATE) {
                finish();
            } else {
                IcolleagueProtocol.Message message = ChatRoomDetailRequestTool
                        .buildModifyReqMessage(GroupChatInfoActivity.chatId, modifyChat);
                NetWork.getInstance().sendMessage(message);
                DialogUtil.getInstance().showProgressDialog(this);
            }
        } else {
            if (currentModel == EDIT_GROUP_NAME_MODEL) {
                Toast.makeText(this, getString(R.string.message_hint_input_name), Toast.LENGTH_SHORT).show();
            }
            if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
                Toast.makeText(this, R.string.message_hint_input_instruction, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still shown if the screen closes before the response
        // arrives.
        DialogUtil.getInstance().cancelProgressDialog();
        // Unregistering here stops MessageSubject from calling receive on a destroyed activity.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        mTextLength=null;
        content = null;
        modifyChat = null;
        // With mHandler null, receive drops any message that still arrives.
        mHandler = null;
        headerBarTvTitle =null;
        headerBarLeftTv =null;
        saveGroupNameBtn =null;
        groupNameEt =null;
        super.onDestroy();
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Hands the message to the handler created in onCreate, so handleMessage and its UI calls
        // run on that handler's looper thread rather than the caller's.
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    public static class MyHandler extends Handler {

        /**
         * Weak reference so a queued message does not keep a finished activity in memory.
         */
        private final WeakReference<EditGroupNameIntroduceActivity> mActivity;

        public MyHandler(EditGroupNameIntroduceActivity activityty) {
            this.mActivity = new WeakReference<>(activityty);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                // Only type number 22 is handled, and other types are ignored. A successful
                // response finishes the activity and a failed one shows the server's error text
                // centred; either way the progress dialog from onComplete is closed.
                switch (message.getType().getNumber()) {
                    // modify chat response
                    case 22:
                        IcolleagueProtocol.Response response = message.getResponse();
                        if (response.getResultFlag()) {
                            mActivity.get().finish();
                        } else {
                            String errorDescription = response.getErrorDescription();
                            DialogUtil.showCustomToast(mActivity.get(), errorDescription, Gravity.CENTER);
                        }
                        DialogUtil.getInstance().cancelProgressDialog();
                        break;

                }
            }catch (Exception e){
                // Any exception, such as a non-protocol object in msg.obj, is printed and the
                // message is dropped.
                e.printStackTrace();
            }
        }
    }
}
