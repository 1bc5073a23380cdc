package com.velnevik.icolleague2.cmp.mycontacts.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactChoiceActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactTargetActivity;
import com.velnevik.icolleague2.utils.cmp.mycontacts.IMyContactsController;

/**
 * The contacts module that ICContext hands out (registered by MyContactsBroadcastReceiver and
 * ICApplication.initICContext): the colleague chooser, the forward/search target chooser and the
 * contact detail. This program has no friend list, so the friend intents are null (their callers
 * check for null or catch) and refreshContactNum has nothing to refresh; nor a phone-book picker, so
 * the card's contacts (名片: name and cellphone, returned as "NAME_LIST") come from the colleague chooser.
 */
public class ICMyContactsController implements IMyContactsController {

    private static ICMyContactsController instance;

    private ICMyContactsController() {
    }

    public static synchronized ICMyContactsController getInstance() {
        if (instance == null) {
            instance = new ICMyContactsController();
        }
        return instance;
    }

    @Override
    public Intent getTransmitActivity(Activity activity) {
        return new Intent(activity, ContactTargetActivity.class);
    }

    @Override
    public Intent getChoiceContactsActivity(Activity activity) {
        return new Intent(activity, ContactChoiceActivity.class);
    }

    @Override
    public Intent getSearchActivityIntent(Activity activity) {
        Intent intent = new Intent(activity, ContactTargetActivity.class);
        intent.putExtra("Mode", ContactTargetActivity.MODE_SEARCH);
        return intent;
    }

    @Override
    public Intent getLocalContactsIntent(Context context) {
        return new Intent(context, ContactChoiceActivity.class);
    }

    @Override
    public Intent getAddFriendActivity(Activity activity) {
        return null;
    }

    /**
     * The caller puts the user id in the "userid" extra.
     */
    @Override
    public Intent getContactActivity(Activity activity) {
        return new Intent(activity, ContactDetailActivity.class);
    }

    @Override
    public Intent getFriendVerifyIntent(Context context) {
        return null;
    }

    @Override
    public void openContactDetailActivity(Activity activity, String userId) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(ContactDetailActivity.EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }

    @Override
    public void refreshContactNum() {
    }
}
