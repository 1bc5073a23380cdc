package com.velnevik.icolleague2.browserplugin;

public interface ICPluginBackInterface {
    /**
     * 设置是否显示回退按钮
     * @param show 是否显示
     */
    void showBack(boolean show);
}
