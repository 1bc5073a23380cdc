/*
 * Binds chat members to rows of member_list_item for GroupMemberActivity and draws each row by an
 * integer mode set through setManageMode. getView combines the row's level with the viewer's level
 * (thisMemberVo) to choose the badge, delete button and checkbox. Its listeners hand the row
 * position and a ManageChatMemberType to the activity's sendMemberRequest. checkStatus marks admin
 * positions as true; setData rebuilds it, getView rebuilds it in modes 0, 1 and 3, and mode 2
 * reads it to check boxes. In mode 3 rows show no checkbox and are made unclickable.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.activity.GroupMemberActivity;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MemberListAdapter extends BaseAdapter{

	/**
	 * Modes 0 to 3 each have a branch in getView. Other values leave the delete button, checkbox
	 * and badge as the recycled row had them.
	 */
	private int manageMode = 0;
	
	/**
	 * Held by reference, so removeItem edits the caller's list. The constructor and setData call
	 * size(), so the list must be non-null there.
	 */
	private List<MemberListVo> list;
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Maps position to an admin flag filled by initCheck; mode 2 sets checkboxes from it.
	 */
	private SparseBooleanArray checkStatus;
	/**
	 * Viewing member. In mode 1 its id and level decide whether an admin row gets a delete button.
	 */
	private MemberListVo thisMemberVo;
	private String chatId;

	
	public MemberListAdapter(Context context,List<MemberListVo> list,String chatId, MemberListVo thisMemberVo){
		this.chatId = chatId;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.thisMemberVo = thisMemberVo;
		checkStatus = new SparseBooleanArray(list.size());
		initCheck();
	}
	/**
	 * Example: levels [ADMIN, LEAGUER, OWNER] give {0:true, 1:false, 2:false}.
	 */
	private void initCheck(){
		for(int i = 0;i < list.size();i++){
			MemberListVo memberListVo = list.get(i);
			MemberLevel level = memberListVo.getLevel();
			if(level == MemberLevel.ADMIN) {
				checkStatus.put(i, true);
			}else{
				checkStatus.put(i, false);
			}
		}
		
	}
	
	/**
	 * A new checkStatus keeps flags from the old list's positions out of the new one.
	 */
	public void setData(List<MemberListVo> list){
		this.list = list;
		checkStatus = new SparseBooleanArray(list.size());
		initCheck();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public MemberListVo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Positions after index shift down by one. checkStatus is rebuilt only later, by getView in
	 * modes 0, 1 and 3.
	 */
	public void removeItem(int index){
		list.remove(index);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Recycled rows reuse the holder stored in the tag, so the properties below are set again
		// on each bind.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.member_list_item,null,false);
			vh = ViewHolder.create(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		final MemberListVo item = getItem(position);
		final MemberLevel level=item.getLevel();
		
		vh.memberListDept.setText(item.getMemberDept());
		vh.memberListName.setText(item.getMemberName());
		// One default drawable covers loading, an empty url and failure, so a reused row does not
		// keep the previous member's head while the new image loads.
		int defaultHeadImg = R.drawable.list_img_selfish;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultHeadImg)
				.showImageForEmptyUri(defaultHeadImg)
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(defaultHeadImg).build();
		String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getMemberId());
		ImageLoader.getInstance().displayImage(url,vh.memberListHeadimg, options);
		
		
		// The listener and clickability are cleared explicitly, so a recycled row that carried the
		// contact listener stops opening the contact page.
		if(manageMode == 3){ //转让群模式
			vh.memberRootView.setFocusable(false);
			vh.memberRootView.setOnClickListener(null);
			vh.memberRootView.setClickable(false);
		}else{
			vh.memberRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Without a contacts controller the tap does nothing. The controller supplies
				    // the intent, and the member id goes in as the "userid" extra.
				    if(ICContext.getInstance().getMyContactsController() != null){
					   Intent intent = ICContext.getInstance().getMyContactsController().getContactActivity((Activity) context);
			           intent.putExtra("userid", item.getMemberId());
			           context.startActivity(intent);
				    }
				}
			});
		}
		
		// Example: an OWNER viewer on another member's ADMIN row sees the delete button with the
		// badge hidden. An ADMIN viewer on any ADMIN row sees the badge and no button. OWNER rows
		// show the badge and no button, and other levels show the button with no badge.
		if(manageMode == 1){	//删除成员模式
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.VISIBLE);	//删除按钮
			vh.memberLevel.setVisibility(View.GONE);	//管理员权限标识
			vh.choiceMember.setVisibility(View.GONE);		//复选框
			vh.choiceMember.setEnabled(false);
			// Switching on a null enum throws, so in this mode every member needs a level.
			switch (level) {
			case OWNER:
				setMemberLevel(vh,level);	//群主标识
				vh.deleteMemberBtn.setVisibility(View.GONE);
				break;
			case ADMIN:
				setMemberLevel(vh,level);
				vh.deleteMemberBtn.setVisibility(View.GONE);
				if(item.getMemberId().equals(thisMemberVo.getMemberId())){   //管理员自己 可删除他人不可删除自己
					vh.memberLevel.setVisibility(View.VISIBLE);
					vh.deleteMemberBtn.setVisibility(View.GONE);
				}else{
					vh.memberLevel.setVisibility(View.VISIBLE);
					vh.deleteMemberBtn.setVisibility(View.GONE);
					if(thisMemberVo.getLevel() == MemberLevel.OWNER){ //群主可以删除管理员
						vh.memberLevel.setVisibility(View.GONE);
						vh.deleteMemberBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				vh.memberLevel.setVisibility(View.GONE);
				vh.deleteMemberBtn.setVisibility(View.VISIBLE);
				break;
			}
		}else if(manageMode == 2){ //编辑管理员模式
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(true);
			vh.choiceMember.setVisibility(View.VISIBLE);
			// This branch does not rerun initCheck, so the box reflects checkStatus as last built.
			vh.choiceMember.setChecked(checkStatus.get(position));
			//设置群主不可选择
			if(level == MemberLevel.OWNER) {
				// Owner rows show the badge and no box, so the owner cannot be toggled.
				vh.memberLevel.setVisibility(View.VISIBLE);
				vh.choiceMember.setVisibility(View.GONE);
			}
			// Runs last in this branch, so it decides the badge's final look.
			setMemberLevel(vh,level);
		}else if(manageMode == 0){ //普通模式
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(false);
			setMemberLevel(vh,level);
		}else if(manageMode == 3){ //转让群
			// Neither the checkbox nor the delete button is shown, so rows in this mode start no
			// member request.
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(false);
			setMemberLevel(vh,level);
		}
		// Listeners are replaced on each bind so they capture this call's position and holder.
		setListener(position,vh);
		return convertView;
	}
	
	/**
	 * Both listeners cast context to GroupMemberActivity, so the adapter must be hosted there. The
	 * checkbox listener runs after the tap toggles the box: newly checked sends SetAdmin, newly
	 * unchecked sends CancelAdmin.
	 */
	private void setListener(final int position,final ViewHolder vh){
		vh.choiceMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (vh.choiceMember.isChecked()){
					 ManageChatMemberType setAdmin = ManageChatMemberType.SetAdmin;
					 ((GroupMemberActivity)context).sendMemberRequest(position,setAdmin);
				 }else{
					 ManageChatMemberType cancelAdmin = ManageChatMemberType.CancelAdmin;
					 ((GroupMemberActivity)context).sendMemberRequest(position,cancelAdmin);
				 }
			}
		});
		vh.deleteMemberBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ManageChatMemberType kickMember = ManageChatMemberType.KickMember;
				((GroupMemberActivity)context).sendMemberRequest(position,kickMember);
			}
		});
	}
	
	/**
	 * Modes 0, 2 and 3 call this. In mode 1 the switch above calls it for owner and admin rows.
	 * Levels other than these three leave the badge as it was.
	 */
	private void setMemberLevel(ViewHolder vh,MemberLevel level){
		if(level == MemberLevel.ADMIN){
			vh.memberLevel.setVisibility(View.VISIBLE);
			vh.memberLevel.setBackgroundResource(R.drawable.group_admin);
			vh.memberLevel.setText(R.string.message_label_admin);
		}
		if(level == MemberLevel.OWNER){
			vh.memberLevel.setVisibility(View.VISIBLE);
			vh.memberLevel.setBackgroundResource(R.drawable.group_owner);
			vh.memberLevel.setText(R.string.message_label_creater);
		}
		if(level == MemberLevel.LEAGUER){
			vh.memberLevel.setVisibility(View.GONE);
		}
	}

	public int getManageMode() {
		return manageMode;
	}

	public void setManageMode(int manageMode) {
		this.manageMode = manageMode;
		// Redraws all rows so the new mode takes effect.
		notifyDataSetChanged();
	}

	/**
	 * Returns the live array; setData replaces it, so a held reference goes stale after that.
	 */
	public SparseBooleanArray getCheckStatus() {
		return checkStatus;
	}

	
	/**
	 * Caches a row's child views so that findViewById runs only when the row is inflated.
	 */
	public static class ViewHolder {
		public final ImageView memberListHeadimg;
		public final TextView memberListName;
		public final TextView memberListDept;
		public final TextView memberLevel;
		public final ImageButton deleteMemberBtn;
		public final CheckBox choiceMember;
		public final LinearLayout memberRootView;
		
		private ViewHolder(ImageView memberListHeadimg, TextView memberListName,
				TextView memberListDept, TextView memberLevel,
				ImageButton deleteMemberBtn, CheckBox choiceMember,LinearLayout memberRootView) {
			super();
			this.memberListHeadimg = memberListHeadimg;
			this.memberListName = memberListName;
			this.memberListDept = memberListDept;
			this.memberLevel = memberLevel;
			this.deleteMemberBtn = deleteMemberBtn;
			this.choiceMember = choiceMember;
			this.memberRootView = memberRootView;
		}

		public static ViewHolder create(View rootView){
			LinearLayout memberRootView = (LinearLayout) rootView.findViewById(R.id.member_list_rootview);
			ImageView memberListHeadimg = (ImageView) rootView.findViewById(R.id.member_list_headimg);
			TextView memberListName = (TextView) rootView.findViewById(R.id.member_list_name);
			TextView memberListDept = (TextView) rootView.findViewById(R.id.member_list_dept);
			TextView memberLevel = (TextView) rootView.findViewById(R.id.member_level);
			ImageButton deleteMemberBtn = (ImageButton) rootView.findViewById(R.id.delete_member_btn);
			CheckBox choiceMember = (CheckBox) rootView.findViewById(R.id.choice_member);
			return new ViewHolder(memberListHeadimg, memberListName, memberListDept, memberLevel, deleteMemberBtn, choiceMember, memberRootView);
		}
	}
	
}
