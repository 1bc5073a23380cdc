/*
 * Binds a list of chat members to rows of chat_member_list_item and draws each row according to an
 * integer mode set through setManageMode. getView compares the row member's level with the viewing
 * member's level (thisMemberVo) to decide which badge, delete button and checkbox appear. Its
 * listeners pass the row position and a ManageChatMemberType to the hosting MemberManagerActivity.
 * checkStatus marks admin positions as true; setData rebuilds it, and getView rebuilds it in modes
 * 0, 1 and 3. In mode 3 a checkbox tap opens a confirmation dialog that sends a transfer request
 * through NetWork and closes the activity.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.activity.MemberManagerActivity;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.TransferChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ManageerMemberListAdapter extends BaseAdapter{

	/**
	 * Selects how getView draws rows. Values other than 0 to 3 leave the delete button and
	 * checkbox as the recycled row had them.
	 */
	private int manageMode = 0;
	
	/**
	 * Held by reference, not copied, so removeItem changes the caller's list. It must be non-null
	 * when passed to the constructor or setData, because both call size().
	 */
	private List<MemberListVo> list;
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Maps position to true exactly for ADMIN members as of the last initCheck. Mode 2 sets each
	 * checkbox from it.
	 */
	private SparseBooleanArray checkStatus;
	/**
	 * The member viewing the list. Its id and level decide which delete buttons and transfer
	 * checkboxes appear.
	 */
	private MemberListVo thisMemberVo;
	/**
	 * Chat id put into the transfer request built by showTransferDialog.
	 */
	private String chatId;
	
	public ManageerMemberListAdapter(Context context,List<MemberListVo> list,String chatId,MemberListVo thisMemberVo){
		this.chatId = chatId;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.thisMemberVo = thisMemberVo;
		checkStatus = new SparseBooleanArray(list.size());
		initCheck();
	}
	/**
	 * Writes one entry per current list index. Example: levels [OWNER, ADMIN, LEAGUER] give
	 * {0:false, 1:true, 2:false}.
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
	 * A fresh checkStatus keeps flags from the old list's positions out of the new one before the
	 * redraw.
	 */
	public void setData(List<MemberListVo> list){
		this.list = list;
		checkStatus = new SparseBooleanArray(list.size());
		initCheck();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public MemberListVo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are removed.
		return position;
	}
	
	/**
	 * Positions after index shift down by one. checkStatus is not rebuilt here; getView rebuilds
	 * it in modes 0, 1 and 3.
	 */
	public void removeItem(int index){
		list.remove(index);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Rows are recycled. A row's child views are looked up once when it is inflated and then
		// reused through the tag, so the properties below are set again on each bind to replace
		// the previous member's values.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.chat_member_list_item,null,false);
			vh = ViewHolder.create(convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		//设置底部隔线
		if(position == getCount() - 1){
			vh.lineView.setVisibility(View.GONE);
		}else {
			vh.lineView.setVisibility(View.VISIBLE);
		}
		
		
		// getItem returns null only for a null list, and then getCount gives zero rows, so item is
		// non-null here.
		final MemberListVo item = getItem(position);
		final MemberLevel level=item.getLevel();

		if (!TextUtils.isEmpty(item.getMemberDept())){
			vh.memberListDept.setText(item.getMemberDept());
			vh.memberListDept.setVisibility(View.VISIBLE);
		}else{
			vh.memberListDept.setVisibility(View.GONE);
		}
		
		vh.memberListName.setText(item.getMemberName());
		// The same default drawable covers loading, an empty url and failure. A reused row
		// therefore shows the default rather than the previous member's head while the new image
		// loads.
		int defaultHeadImg = R.drawable.list_img_selfish;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultHeadImg)
				.showImageForEmptyUri(defaultHeadImg)
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(defaultHeadImg).build();
		// The head image url is derived from the member id alone.
		String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getMemberId());
		ImageLoader.getInstance().displayImage(url,vh.memberListHeadimg, options);
		
		
		// In mode 3 this call attaches no contact-detail listener to the row.
		if(manageMode == 3){ //转让群模式
			vh.memberRootView.setFocusable(false);
		}else{
			vh.memberRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Without a contacts controller the tap does nothing. context must be an
				    // Activity for the cast.
				    if(ICContext.getInstance().getMyContactsController() != null){
					   ICContext.getInstance().getMyContactsController().openContactDetailActivity((Activity)context,item.getMemberId());
				    }
				}
			});
		}
		
		// The badge starts hidden on each bind; the mode branches and setMemberLevel below show it
		// again for owners and admins.
		vh.memberLevel.setVisibility(View.GONE);	//管理员权限标识
		
		// The delete button depends on both levels. Example: a viewer who is OWNER, on another
		// member's ADMIN row, gets the button. An ADMIN viewer on any ADMIN row does not, OWNER
		// rows never do, and any other level does.
		if(manageMode == 1){	//删除成员模式
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.VISIBLE);	//删除按钮
			vh.choiceMember.setVisibility(View.GONE);		//复选框
			vh.choiceMember.setEnabled(false);
			// Switching on a null enum throws, so in this mode every member needs a level.
			switch (level) {
			case OWNER:
				vh.memberLevel.setVisibility(View.VISIBLE);	//群主标识
				vh.deleteMemberBtn.setVisibility(View.GONE);
				break;
			case ADMIN:
				vh.memberLevel.setVisibility(View.VISIBLE);
				vh.deleteMemberBtn.setVisibility(View.GONE);
				if(item.getMemberId().equals(thisMemberVo.getMemberId())){   //管理员自己 可删除他人不可删除自己
					vh.deleteMemberBtn.setVisibility(View.GONE);
				}else{
					vh.deleteMemberBtn.setVisibility(View.GONE);
					if(thisMemberVo.getLevel() == MemberLevel.OWNER){ //群主可以删除管理员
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
			// Mode 2 is the one branch that does not rerun initCheck, so the box shows checkStatus
			// as last built.
			vh.choiceMember.setChecked(checkStatus.get(position));
			//设置群主不可选择
			if(level == MemberLevel.OWNER) {
				vh.memberLevel.setVisibility(View.VISIBLE);
				vh.choiceMember.setVisibility(View.GONE);
			}
		}else if(manageMode == 0){ //普通模式
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(false);
		}else if(manageMode == 3){ //转让群
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.GONE);
			//群主不显示CheckBox
			if(thisMemberVo.getLevel().toString().equals(level.toString())) {
				// Reached when the row's level name equals the viewer's. Example: an OWNER viewer
				// sees no box on owner rows but one on admin and member rows.
				vh.choiceMember.setVisibility(View.GONE);
			}else{
				vh.choiceMember.setVisibility(View.VISIBLE);
			}
			vh.choiceMember.setEnabled(true);
		}
		
		// Runs after the mode branch and can override it: ADMIN and OWNER rows end with the badge
		// visible and LEAGUER rows with it hidden.
		setMemberLevel(vh,level);
		
		// Listeners are replaced on each bind so that they capture this call's position and
		// holder.
		setListener(position,vh);
		return convertView;
	}
	
	/**
	 * Both listeners cast context to MemberManagerActivity, so the adapter must be hosted there. A
	 * CheckBox click listener runs after the tap has toggled the box. Outside mode 3, a box that
	 * becomes checked therefore sends SetAdmin, and one that becomes unchecked sends CancelAdmin.
	 */
	private void setListener(final int position,final ViewHolder vh){
		vh.choiceMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberListVo memberListVo = list.get(position);
				 if(manageMode == 3){ //转让群模式
					 String memberId = memberListVo.getMemberId();
					 // The name comes from the row's TextView, which getView filled from this
					 // member.
					 String memberName = vh.memberListName.getText().toString();
					 showTransferDialog(memberId,memberName);
				 }else{
					//普通模式
					 if (vh.choiceMember.isChecked()){
						 ManageChatMemberType setAdmin = ManageChatMemberType.SetAdmin;
						 ((MemberManagerActivity)context).sendMemberRequest(position,setAdmin);
					 }else{
						 ManageChatMemberType cancelAdmin = ManageChatMemberType.CancelAdmin;
						 ((MemberManagerActivity)context).sendMemberRequest(position,cancelAdmin);
					 }
				 }
				 
			}
		});
		vh.deleteMemberBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ManageChatMemberType kickMember = ManageChatMemberType.KickMember;
				((MemberManagerActivity)context).sendMemberRequest(position,kickMember);
			}
		});
	}
	
	/**
	 * Sets the badge text and background for admins and owners and hides it for LEAGUER. Other
	 * levels keep the badge as it was.
	 */
	private void setMemberLevel(ViewHolder vh,MemberLevel level){
		if(level == MemberLevel.ADMIN){
			vh.memberLevel.setVisibility(View.VISIBLE);
			vh.memberLevel.setBackgroundResource(R.drawable.shape_chat_admin_bg);
			vh.memberLevel.setText(R.string.message_label_admin);
		}
		if(level == MemberLevel.OWNER){
			vh.memberLevel.setVisibility(View.VISIBLE);
			vh.memberLevel.setBackgroundResource(R.drawable.shape_chat_ower_bg);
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
	 * Returns the live array. setData replaces it, so a caller holding the old array will not see
	 * later rebuilds.
	 */
	public SparseBooleanArray getCheckStatus() {
		return checkStatus;
	}

	
	/**
	 * Caches a row's child views so that findViewById runs only when the row is inflated.
	 */
	public static class ViewHolder {
		public final RoundedImageView memberListHeadimg;
		public final TextView memberListName;
		public final TextView memberListDept;
		public final TextView memberLevel;
		public final ImageButton deleteMemberBtn;
		public final CheckBox choiceMember;
		public final LinearLayout memberRootView;
		public final View lineView;
		
		private ViewHolder(RoundedImageView memberListHeadimg2,
				TextView memberListName2, TextView memberListDept2,
				TextView memberLevel2, ImageButton deleteMemberBtn2,
				CheckBox choiceMember2, LinearLayout memberRootView2,View lineView2) {
			super();
			memberListHeadimg = memberListHeadimg2;
			memberListName = memberListName2;
			memberListDept = memberListDept2;
			memberLevel = memberLevel2;
			deleteMemberBtn = deleteMemberBtn2;
			choiceMember = choiceMember2;
			memberRootView = memberRootView2;
			lineView = lineView2;
		}

		public static ViewHolder create(View rootView){
			LinearLayout memberRootView = (LinearLayout) rootView.findViewById(R.id.member_list_rootview);
			RoundedImageView memberListHeadimg = (RoundedImageView) rootView.findViewById(R.id.member_list_headimg);
			TextView memberListName = (TextView) rootView.findViewById(R.id.member_list_name);
			TextView memberListDept = (TextView) rootView.findViewById(R.id.member_list_dept);
			TextView memberLevel = (TextView) rootView.findViewById(R.id.member_level);
			ImageButton deleteMemberBtn = (ImageButton) rootView.findViewById(R.id.delete_member_btn);
			CheckBox choiceMember = (CheckBox) rootView.findViewById(R.id.choice_member);
			View lineView = rootView.findViewById(R.id.line);
			return new ViewHolder(memberListHeadimg, memberListName, memberListDept, memberLevel, deleteMemberBtn, choiceMember, memberRootView, lineView);
		}
	}
	
	/**
	 * 展示转让群
	 * @param userId
	 * @param userName
	 */
	private void showTransferDialog(final String userId,final String userName){
		// Cancel dismisses the dialog and also finishes the activity. Sure builds a transfer
		// request for chatId and the chosen member and sends it. It then shows a long toast with
		// the member's name and finishes the activity right after the send call returns.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		customBuilder.setTitle(R.string.message_label_transfer_group)
				.setMessage(context.getString(R.string.message_label_sure_transfer,userName))
				.setNegativeButton(R.string.base_label_cancel,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                	((Activity)context).finish();
	                }
	            })
	        .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	            	 IcolleagueProtocol.Message message = TransferChatRequestTool.buildTransferChatRequest(chatId, userId);
	            	 NetWork.getInstance().sendMessage(message);
	            	 dialog.dismiss();
	            	 Toast.makeText(context,context.getString(R.string.message_label_waiting_for_transfer,userName), Toast.LENGTH_LONG).show();
	            	 ((Activity)context).finish();
	             }
	        });
		 
		CustomDialog dialog = customBuilder.create();
		dialog.show();    
	}
	
}
