/*
 * Plugin whose execute only calls ctx.getActivity() and always returns true.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;

public class TestPlugin extends EMMJSPlugin{
    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        ctx.getActivity();
        return true;
    }
}
