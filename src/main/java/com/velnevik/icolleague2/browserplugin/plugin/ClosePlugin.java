/*
 * Closes the hosting ICBrowserActivity with RESULT_OK, returning its back-refresh JavaScript name
 * as an extra.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.browserplugin.activity.ICBrowserActivity;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

public class ClosePlugin extends EMMJSPlugin {
    @Override
    public boolean execute(EMMJSMethod method) {
        final Activity context = ctx.getActivity();
        if (context instanceof ICBrowserActivity) {
            Intent intent = new Intent();
            intent.putExtra("backRereshJsName",
                    ((ICBrowserActivity) context).getBackRereshJsName());
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        }
        // Returns true even when the host is not an ICBrowserActivity and nothing happens.
        return true;
    }
}
