/*
 * Listener called with the module the user chose to delete.
 */
package com.velnevik.icolleague2.cmp.appstore.util;

import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;

public interface OnItemOperate {
    void onDelete(ModuleVo module);
}
