/*
 * Shows a group's members, each row with an avatar, a name, an optional department and a role
 * badge. getView binds a row through ViewHolder.create and loads the avatar from the contact head
 * URL. It first sets the badge's visibility in a switch on the member's level, comparing ADMIN
 * rows with the viewer's own entry thisMemberVo, then calls setMemberLevel to style the badge. The
 * list is held by reference and may be null, in which case no rows are shown.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 群成员适配器类
 *
 */
public class GroupMemberListAdapter extends BaseAdapter {

    /**
     * Held by reference, may be null, and changed in place by removeItem.
     */
    private List<MemberListVo> list;

    private LayoutInflater inflater;

    /**
     * The viewing member's own entry, consulted only for ADMIN rows, so it must be non-null
     * whenever such a row is bound.
     */
    private MemberListVo thisMemberVo;

    public GroupMemberListAdapter(Context context,
                                  List<MemberListVo> list,
                                  MemberListVo thisMemberVo) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.thisMemberVo = thisMemberVo;
    }

    public void setData(List<MemberListVo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (this.list != null) ? this.list.size() : 0;
    }

    @Override
    public MemberListVo getItem(int position) {
        // Returns null instead of throwing when no list is set.
        return (this.list != null) ? this.list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes from the caller's list directly, so it needs a non-null list and a valid position,
     * or the list call throws.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.chat_group_member_list_item, null, false);
            vh = ViewHolder.create(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MemberListVo memberListVo = getItem(position);

        MemberLevel level = memberListVo.getLevel();

        // An empty department hides its view so the row collapses to the name alone.
        if (!TextUtils.isEmpty(memberListVo.getMemberDept())) {
            vh.memberListDept.setText(memberListVo.getMemberDept());
            vh.memberListDept.setVisibility(View.VISIBLE);
        } else {
            vh.memberListDept.setVisibility(View.GONE);
        }


        vh.memberListName.setText(memberListVo.getMemberName());

        int defaultHeadImg = R.drawable.list_img_selfish;//默认头像
        // Built again on each bind; list_img_selfish stands in while loading, for an empty URL and
        // on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()//
                .showImageOnLoading(defaultHeadImg)//
                .showImageForEmptyUri(defaultHeadImg)//
                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .showImageOnFail(defaultHeadImg).build();

        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(memberListVo.getMemberId());
        ImageLoader.getInstance().displayImage(url, vh.memberListHeadimg, options);

        // Only the last row hides its divider; the others reset it to visible because rows are
        // recycled.
        if (position == getCount() - 1) {
            vh.lineView.setVisibility(View.GONE);
        } else {
            vh.lineView.setVisibility(View.VISIBLE);
        }
        // 管理员级别
        vh.memberLevel.setVisibility(View.GONE);
        // The badge starts hidden. OWNER shows it, and ADMIN shows it except when the row belongs
        // to someone else and the viewer is OWNER.
        switch (level) {
            case OWNER:
                vh.memberLevel.setVisibility(View.VISIBLE);
                break;
            case ADMIN:/*如果属于是群管理员*/
                vh.memberLevel.setVisibility(View.VISIBLE);
                if (memberListVo.getMemberId().equals(thisMemberVo.getMemberId())) {/*当前人属于群管理员时*/
                    vh.memberLevel.setVisibility(View.VISIBLE);
                } else {
                    vh.memberLevel.setVisibility(View.VISIBLE);
                    if (thisMemberVo.getLevel() == MemberLevel.OWNER) {//超管
                        vh.memberLevel.setVisibility(View.GONE);
                    }
                }

                break;
            default:
                vh.memberLevel.setVisibility(View.GONE);
                break;
        }

        // Runs after the switch, so its visibility settings win: ADMIN and OWNER rows end visible
        // with their background and text, LEAGUER rows end hidden, and other levels keep what the
        // switch set.
        setMemberLevel(vh, level);

        return convertView;
    }

    private void setMemberLevel(ViewHolder vh, MemberLevel level) {
        if (level == MemberLevel.ADMIN) {
            vh.memberLevel.setVisibility(View.VISIBLE);
            vh.memberLevel.setBackgroundResource(R.drawable.shape_chat_admin_bg);
            vh.memberLevel.setText(R.string.message_label_admin);
        }

        if (level == MemberLevel.OWNER) {
            vh.memberLevel.setVisibility(View.VISIBLE);
            vh.memberLevel.setBackgroundResource(R.drawable.shape_chat_ower_bg);
            vh.memberLevel.setText(R.string.message_label_creater);
        }
        if(level == MemberLevel.LEAGUER){
            vh.memberLevel.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder {

        public final RoundedImageView memberListHeadimg;

        public final TextView memberListName;

        public final TextView memberListDept;

        public final TextView memberLevel;

        public final View lineView;

        private ViewHolder(RoundedImageView memberListHeadimg,
                           TextView memberListName,
                           TextView memberListDept,
                           TextView memberLevel, View lineView) {
            this.memberListHeadimg = memberListHeadimg;
            this.memberListName = memberListName;
            this.memberListDept = memberListDept;
            this.memberLevel = memberLevel;
            this.lineView = lineView;
        }

        /**
         * Looks up each child view once for a newly inflated row; the result is stored in the
         * row's tag for reuse.
         */
        public static ViewHolder create(View rootView) {
            LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.member_list_rootview);
            RoundedImageView memberListHeadimg = (RoundedImageView) rootView.findViewById(R.id.member_list_headimg);
            TextView memberListName = (TextView) rootView.findViewById(R.id.member_list_name);
            TextView memberListDept = (TextView) rootView.findViewById(R.id.member_list_dept);
            TextView memberLevel = (TextView) rootView.findViewById(R.id.member_level);

            View lineView = rootView.findViewById(R.id.line);

            return new ViewHolder(memberListHeadimg, memberListName,memberListDept
                    , memberLevel, lineView);
        }
    }
}
