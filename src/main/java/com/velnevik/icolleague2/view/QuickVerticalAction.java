/*
 * Builds a popup action bar whose items are inflated into the tracks container of a horizontal or
 * vertical layout, and shows it beside an anchor view or a screen point. Text colour and gravity
 * are read as each item is added, so they must be set before addActionItem, and setRootViewId
 * replaces the content view, so it belongs before any item is added. Both show methods measure the
 * popup, open it on the side with more room, pick the background, arrow visibility and animation,
 * then place the window. mDidAction records whether an item click closed the popup, which decides
 * whether dismiss or onDismiss reports the close to the listener.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出式动作栏，类似于QuickAction，支持水平和垂直排列
 */
public class QuickVerticalAction extends PopupWindows implements PopupWindow.OnDismissListener{

	//显示方向
    public static final int HORIZONTAL = 0;
    /**
     * Any orientation other than HORIZONTAL is laid out vertically.
     */
    public static final int VERTICAL = 1;
    /**
     * Per-item sizes in dp used to estimate the popup's extent when placing it: height per item
     * for a vertical bar, width per item for a horizontal one, whose height above the anchor is
     * also taken as UnitView_WIDTH.
     */
    public static final int UnitView_Ver_HEIGHT = 44;
    public static final int UnitView_WIDTH = 52;    
    
    //动画方式
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    /**
     * A style value outside these matches no case in setAnimationStyle, so no animation is set
     * there.
     */
    public static final int ANIM_AUTO = 5;
    
    private View mRootView;
    private LayoutInflater mInflater;
    private ScrollView mScroller;
    private ViewGroup mTrack;
    private OnActionItemClickListener mItemClickListener;
    private OnDismissListener mDismissListener;
    /**
     * Kept parallel to the item views: an item's index here equals the pos its click reports,
     * which getActionItem uses to check stickiness.
     */
    private List<ActionItem> actionItems = new ArrayList<ActionItem>();
    
    /**
     * Next child index in mTrack, separators included; after three items it is 5 (item, separator,
     * item, separator, item) while childPos is 3. It starts at 0, so items go ahead of any
     * children the tracks layout already holds.
     */
    private int insertPos;
    /**
     * True only when a non-sticky item click closed the popup; each show resets it.
     */
    private boolean mDidAction;
    
    /**
     * Width cached by the first show; later shows reuse it even if items were added since.
     */
    private int rootWidth=0;
    
    private int animStyle;
    private int orientation;
    private int childPos;
    private int mTextColor;
    
    /**
     * -2 means unset; addActionItem applies the gravity only when it is zero or more.
     */
    private int textGravity=-2;
    
    /**
     * Arrow view shown only when the popup opens below its anchor; the layout may lack it, hence
     * the null checks.
     */
    private View lineView;//popwindow顶上的三角小三角形
    
    /** Constructor, uses Vertical orientation */
    public QuickVerticalAction(Context context) {
        this(context, VERTICAL);
    }

    /**
     * Constructor allowing orientation override
     * 
     * @param orientation
     *            Layout orientation, can be vartical or horizontal
     */
    public QuickVerticalAction(Context context, int orientation) {
        super(context);

        this.orientation = orientation;

        // Must be set before setRootViewId below, which inflates with it.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (this.orientation == HORIZONTAL) {
            setRootViewId(R.layout.base_popup_horizontal_1);
        } else {
            setRootViewId(R.layout.base_popup_vertical_1);
        }
        // ANIM_AUTO picks the grow direction from the anchor's horizontal position.
        animStyle = ANIM_AUTO;
        childPos = 0;
    }
    
    public void setTextGravity(int textGravity){
    	this.textGravity=textGravity;
    }
  
    public ActionItem getActionItem(int index) {
        return actionItems.get(index);
    }
    /**
     * Set root view.
     * 
     * @param id Layout resource id
     */
    public void setRootViewId(int id) {
        // Inflated without a parent, so the explicit WRAP_CONTENT params below supply the root's
        // size rules.
        mRootView = mInflater.inflate(id, null);
        mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
        lineView = mRootView.findViewById(R.id.top_line);
        mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
      
        setContentView(mRootView);
        
    }
    
    public void setmTextColor(int color){
    	mTextColor = color;
    }
    
    /**
	 * Animate window
	 * 
	 * @param style
	 *            Animation style, can be one of ANIM_GROW_FROM_LEFT,
	 *            ANIM_GROW_FROM_RIGHT, ANIM_GROW_FROM_CENTER, ANIM_REFLECT,
	 *            ANIM_AUTO
	 */
    
    public void setAnimStyle(int style) {
        animStyle = style;
    }

    /**
	 * Listener for item click
	 * 
	 * @param listener
	 *            OnActionItemClickListener
	 */
    
    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Add action item
     * 
     * @param action  {@link ActionItem}
     */

    public void addActionItem(final ActionItem action) {
        actionItems.add(action);

        String title = action.getTitle();
        Drawable icon = action.getIcon();

        View container ;

        if (orientation == HORIZONTAL) {
            container = mInflater.inflate(R.layout.base_action_item_horizontal, null);
        } else {
            container = mInflater.inflate(R.layout.base_action_item_vertical, null);
        }

        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }
		
		// 0 stands for no colour set, so a fully transparent colour can't be requested.
		if(mTextColor != 0){
			try{
				text.setTextColor(mTextColor);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }
        if(textGravity>-1){
        	text.setGravity(textGravity);
        }

        // Snapshot of the item's index for the listener, since childPos keeps growing.
        final int pos = childPos;
        final String actionId = action.getActionId();

        container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(
                            QuickVerticalAction.this, pos, actionId);
                }

                // Sticky items leave the popup open; otherwise the close counts as an action, so
                // dismiss rather than onDismiss informs the dismiss listener.
                if (!getActionItem(pos).isSticky()) {
                    mDidAction = true;
                    dismiss();
                }
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        // The first item gets no separator; each later one is preceded by a separator at the
        // current insert position.
        if (childPos != 0) {
            if (orientation == HORIZONTAL) {
                View separator = mInflater.inflate(R.layout.base_horiz_separator, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);

                separator.setLayoutParams(params);
                separator.setPadding(5, 0, 5, 0);

                mTrack.addView(separator, insertPos);
                insertPos++;
            } else {
                View separator = mInflater.inflate(R.layout.base_vertical_separator, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, 1);
                separator.setLayoutParams(params);

                mTrack.addView(separator, insertPos);
                insertPos++;
            }
        }

        mTrack.addView(container, insertPos);

        childPos++;
        insertPos++;
    }
    
    /**
     * Same layout as the other overload, but the caller's listener replaces the built-in one:
     * mItemClickListener isn't called, sticky flags aren't checked, the click doesn't dismiss the
     * popup, and text gravity isn't applied.
     */
    public void addActionItem(ActionItem action,View.OnClickListener ls) {
    	actionItems.add(action);

        String title = action.getTitle();
        Drawable icon = action.getIcon();

        View container ;

        if (orientation == HORIZONTAL) {
            container = mInflater.inflate(R.layout.base_action_item_horizontal, null);
        } else {
            container = mInflater.inflate(R.layout.base_action_item_vertical, null);
        }

        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);

        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }
		
		if(mTextColor != 0){
			try{
				text.setTextColor(mTextColor);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        if(ls != null)
        	container.setOnClickListener(ls);

        container.setFocusable(true);
        container.setClickable(true);

        if (childPos != 0) {
            if (orientation == HORIZONTAL) {
                View separator = mInflater.inflate(R.layout.base_horiz_separator, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);

                separator.setLayoutParams(params);
                separator.setPadding(5, 0, 5, 0);

                mTrack.addView(separator, insertPos);
                insertPos++;
            } else {
                View separator = mInflater.inflate(R.layout.base_vertical_separator, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, DisplayUtil.dip2px(mRootView.getContext(), 1));
                separator.setLayoutParams(params);
                separator.setPadding(0, 5, 0, 5);

                mTrack.addView(separator, insertPos);
                insertPos++;
            }
        }

        mTrack.addView(container, insertPos);

        childPos++;
        insertPos++;
	}


    /**
     * Show the popup menu.
     * 
     * @param anchor
     *            Anchor view
     * @param disY  popupWindow show gravity offset
     */

    public void show(View anchor,int disY) {
        preShow();
        // Reset so a close without an item click reaches the dismiss listener through onDismiss.
        mDidAction = false;
        int xPos, yPos;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, the same space showAtLocation uses below.
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                        + anchor.getHeight());
        

        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = mRootView.getMeasuredHeight();
        
        if(rootWidth==0){
        	rootWidth = mRootView.getMeasuredWidth();//第一次进入后保存下来
        	if(orientation == HORIZONTAL)//横排的情况按单元宽度计算
        		rootWidth = actionItems.size()*DisplayUtil.dip2px(mRootView.getContext(), UnitView_WIDTH);
        }
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

        // Horizontal overhang past the anchor edge; smaller when there is only one item.
        int dis = DisplayUtil.dip2px(mRootView.getContext(), 28);
        if(actionItems.size() == 1)//只有一个itemView的时候
        	dis = DisplayUtil.dip2px(mRootView.getContext(), 18);	
        int width = anchorRect.width();
        // Checks whether the popup, shifted left by dis, would pass the right edge. Example:
        // screen 1080, anchor at 900 with width 100, rootWidth 300, dis 56: 1144 > 1080, and the
        // anchor isn't wider, so xPos = 900 - 200 + 56 = 756 and the popup spans 756 to 1056.
        if (location[0]+rootWidth - dis> screenWidth) {
        	if(width > rootWidth){//锚点的宽度大于QuickVti的宽度  可以居中显示 否则根据右对齐显示
        		xPos = location[0]+(width - rootWidth)/2;
        	}
        	else{
        		xPos = (location[0]-(rootWidth - width))+dis;
        	}
        } else {
        	if(width > rootWidth){//锚点的宽度大于QuickVti的宽度  可以居中显示 否则根据左对齐显示
        		xPos = location[0]+(width - rootWidth)/2;
        	}
        	else{
        		xPos = location[0];
        		xPos = xPos - dis;
        	}
        }

        
        // Opens above when there are more pixels above the anchor's top than below its bottom; a
        // tie opens below.
        boolean onTop = anchorRect.top > (screenHeight - anchorRect.bottom) ? true: false;
        
        if (onTop) {
        	if(lineView!=null){
        		lineView.setVisibility(View.GONE);
        	}
        	// If the popup is taller than the space above, the scroller is limited to that space
        	// less one anchor height.
        	if (rootHeight > anchorRect.top) {//在上显示
        		 ViewGroup.LayoutParams l = mScroller.getLayoutParams();
                 l.height = anchorRect.top - anchor.getHeight();
                 
             }

            
        	// Estimated from item count, not measured height: 4 vertical items with dip2px(44) =
        	// 88 put the top 352 pixels above the anchor.
        	if(orientation == HORIZONTAL)
        		yPos = anchorRect.top-DisplayUtil.dip2px(mRootView.getContext(), UnitView_WIDTH);
        	else 
        		yPos = anchorRect.top-actionItems.size()*DisplayUtil.dip2px(mRootView.getContext(), UnitView_Ver_HEIGHT);
        	
        	// disY is added above and subtracted below, so a positive value pulls the popup toward
        	// the anchor on either side.
        	yPos = yPos+disY ;//popupWin显示在上边  

        	mScroller.setBackgroundResource(R.drawable.base_pupou_bg);
        } else {
        	// Starts 10dp above the anchor's bottom so the popup overlaps it slightly.
        	yPos = anchorRect.bottom-DisplayUtil.dip2px(mRootView.getContext(), 10);
        	
            if (rootHeight > screenHeight-anchorRect.bottom) {//在下显示
                ViewGroup.LayoutParams l = mScroller.getLayoutParams();
                // Limits the scroller to the space below the anchor so the popup stays on screen.
                l.height =screenHeight-anchorRect.bottom;
            }
            yPos = yPos - disY;
            if(lineView!=null){
            	lineView.setVisibility(View.VISIBLE);
            }
            
            mScroller.setBackgroundResource(R.drawable.base_pupou_bg_up);
        }

        // Uses the anchor's centre for ANIM_AUTO's direction choice.
        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        
    }
    /**
     * Show QuickVerticalAction 
     * @param anchor  popupWindow show parent View
     * @param location  popupWindow show relate location
     */
    public void show(View anchor,int[] location) {
        // location is a screen point from the caller; no anchor bounds or disY are used, and the
        // popup isn't shrunk when opening above.
        preShow();
        mDidAction = false;
        int xPos, yPos;
        
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = mRootView.getMeasuredHeight();
        
        if(rootWidth==0){
        	rootWidth = mRootView.getMeasuredWidth();//第一次进入后保存下来
        	if(orientation == HORIZONTAL)//横排的情况按单元宽度计算
        		rootWidth = actionItems.size()*DisplayUtil.dip2px(mRootView.getContext(), UnitView_WIDTH);
        }
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

        int dis = DisplayUtil.dip2px(mRootView.getContext(), 28);
        if(actionItems.size() == 1)//只有一个itemView的时候
        	dis = DisplayUtil.dip2px(mRootView.getContext(), 18);	
        // Near the right edge the popup ends at the point; otherwise it is centred on it. Example:
        // point x 1000, rootWidth 300, dis 56 on a 1080 screen: 1244 > 1080, so xPos = 700.
        if (location[0]+rootWidth - dis> screenWidth) {
        	xPos =(location[0] - rootWidth);
        } else {
        	xPos =(location[0] - rootWidth/2);
        }

        
        boolean onTop = location[1] > (screenHeight - location[1]) ? true: false;
        
        if (onTop) {
            
        	if(orientation == HORIZONTAL)
        		yPos = location[1]-DisplayUtil.dip2px(mRootView.getContext(), UnitView_WIDTH);
        	else 
        		yPos = location[1]-actionItems.size()*DisplayUtil.dip2px(mRootView.getContext(), UnitView_Ver_HEIGHT);
        	if(lineView!=null){
        		lineView.setVisibility(View.GONE);
        	}

        	mScroller.setBackgroundResource(R.drawable.base_pupou_bg);
        } else {
        	mScroller.setBackgroundResource(R.drawable.base_pupou_bg_up);
        	
        	yPos = location[1]-DisplayUtil.dip2px(mRootView.getContext(), 10);
            
            if (rootHeight > screenHeight-location[1]) {//在下显示
                ViewGroup.LayoutParams l = mScroller.getLayoutParams();
                l.height =screenHeight-location[1];
            }
            
            
            if(lineView!=null){
            	lineView.setVisibility(View.VISIBLE);
            }
        
        }

        setAnimationStyle(screenWidth, location[0], onTop);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        
    }
    
    
    
    /**
     * Set animation style
     * 
     * @param screenWidth
     *            screen width
     * @param requestedX
     *            distance from left edge
     * @param onTop
     *            flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
     *              and vice versa
     */
    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        // ANIM_AUTO splits the screen into quarters: on a 1080 screen, x ≤ 270 grows from the
        // left, 270 < x < 810 from the centre, the rest from the right.
        int arrowPos = requestedX;
        
        switch (animStyle) {
        case ANIM_GROW_FROM_LEFT:
            mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            break;

        case ANIM_GROW_FROM_RIGHT:
        	 mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
            
        case ANIM_GROW_FROM_CENTER:
        	  mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;
            
        case ANIM_REFLECT:
        	 mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
            break;
            
        case ANIM_AUTO:
            if (arrowPos <= screenWidth / 4) {
            	mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
            } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
            	mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            } else {
            	mWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            }

            break;
        }
    }

    /**
     * Set listener on window dismissed.
     * 
     * @param listener
     */
    public void setOnDismissListener(QuickVerticalAction.OnDismissListener listener) {
        // Passes this object as a PopupWindow.OnDismissListener to the inherited overload, so
        // onDismiss below can run when the window closes.
        setOnDismissListener(this);

        mDismissListener = listener;
    }

    /**
     * Listener for item click
     *
     */
    public interface OnActionItemClickListener {
        /**
         * pos is the item's index in add order; actionId comes from its ActionItem.
         */
        public abstract void onItemClick(QuickVerticalAction source, int pos, String actionId);
    }

    /**
     * Skips notification after an item click, since dismiss reports that close itself.
     */
    public void onDismiss() {
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
    
    /**
     * Reports the close only when an item click caused it; other closes are reported by onDismiss.
     */
    public void dismiss(){
    	mWindow.dismiss();
    	if(mDidAction && mDismissListener != null)
    		mDismissListener.onDismiss();
    }

    public interface OnDismissListener {
        public abstract void onDismiss();
    }
}
