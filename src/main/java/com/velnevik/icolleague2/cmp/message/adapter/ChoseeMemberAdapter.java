/*
 * Shows contacts as member rows with a head image loaded from the contact id and the contact name.
 * Data arrives either as a ContactVo list, which replaces the current one, or as protocol chat
 * members, which are turned into ContactVo entries and appended. getView then binds rows through a
 * holder cached in each view's tag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChoseeMemberAdapter extends BaseAdapter {
    private List<IcolleagueProtocol.ChatMember> member;   
	private ArrayList<ContactVo> contactVos = new ArrayList<>();
 	private final LayoutInflater inflater;

	public ChoseeMemberAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	 
	/**
	 * Keeps the caller's list by reference; passing null leaves the adapter empty.
	 */
	public void setData(ArrayList<ContactVo> contactVos) {
		this.contactVos = contactVos; 
		notifyDataSetChanged();
	}
	/**
	 * Appends rather than replaces, so calling this twice with the same two members gives four
	 * rows. Each entry copies only the user id and name. A null argument changes nothing and skips
	 * the refresh.
	 */
	public void setData(List<IcolleagueProtocol.ChatMember> chatMember) {
		if (null != chatMember) {			
			for (IcolleagueProtocol.ChatMember chatMemberItem:chatMember) {
				String userId = chatMemberItem.getUserId();
				String userName = chatMemberItem.getUserName();	
				ContactVo contactVo = new ContactVo();
				contactVo.setContactId(userId);
				contactVo.setContactName(userName);
				contactVos.add(contactVo);
			}
			notifyDataSetChanged();	
		}
	}
	

	@Override
	public int getCount() {
		return contactVos != null ? contactVos.size() : 0;
	}

	@Override
	public ContactVo getItem(int position) {
		return contactVos != null ? contactVos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Passing parent with false applies its layout params without attaching; the XML root
			// must be a LinearLayout for the cast.
			View view = inflater.inflate(R.layout.chat_room_member_item, parent, false);
			vh = ViewHolder.create((LinearLayout) view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		} 
		ContactVo item = getItem(position);
		String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getContactId());
		ImageLoader.getInstance().displayImage(headUrl, vh.memberImg);
		vh.memberTv.setText(item.getContactName());
		return vh.rootView;
	}

	private static class ViewHolder {
		public final LinearLayout rootView;
		public final ImageView memberImg;
		public final TextView memberTv;

		private ViewHolder(LinearLayout rootView, ImageView memberImg, TextView memberTv) {
			this.rootView = rootView;
			this.memberImg = memberImg;
			this.memberTv = memberTv;
		}

		public static ViewHolder create(LinearLayout rootView) {
			ImageView memberImg = (ImageView) rootView.findViewById(R.id.member_img);
			TextView memberTv = rootView.findViewById(R.id.member_tv);
			return new ViewHolder(rootView, memberImg, memberTv);
		}

	}
}
