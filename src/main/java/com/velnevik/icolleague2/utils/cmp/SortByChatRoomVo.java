package com.velnevik.icolleague2.utils.cmp;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SortByChatRoomVo implements Comparator<ChatRoomVo> {
    /**
     * English collation, so sortKey order follows English letter rules rather than raw char codes.
     */
    private Comparator<Object> collator = Collator.getInstance(Locale.ENGLISH);

    public SortByChatRoomVo() {
    }

    @Override
    public int compare(ChatRoomVo personalItem, ChatRoomVo personalItem2) {
        // Items whose sortKey is "Z#" always sort after all other items and collation is skipped;
        // two such items compare as equal.
        if(TextUtils.equals(personalItem2.sortKey, "Z#")){
            return TextUtils.equals(personalItem.sortKey, "Z#") ? 0 : -1;
        }
        if(TextUtils.equals(personalItem.sortKey, "Z#")){
            return 1;
        }
        return collator.compare(personalItem.sortKey, personalItem2.sortKey);
    }
}
