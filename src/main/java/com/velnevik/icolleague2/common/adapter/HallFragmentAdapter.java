/*
 * Renders a list of bidding groups; each row has a header and one child row per pplist entry, and
 * the children are inflated fresh into the row's container on every bind. setJjms supplies the
 * display mode and the list, then triggers a redraw; jjms "2" switches the price column to the
 * user's own price. Each child's jjzt picks its status text and may start a TimeTextView countdown
 * measured from XhbHallFragment.webGetDate, and when it finishes it calls onHomeReflush on the
 * registered HallAdapterOperate. Button clicks go to that callback when one is set, and tapping a
 * child opens HallPPlistActivity with extras taken from the same entry.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.common.activity.HallPPlistActivity;
import com.velnevik.icolleague2.fragment.XhbHallFragment;
import com.velnevik.icolleague2.util.TimeTextView;
import com.velnevik.icolleague2.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HallFragmentAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<HallJjListBean.Data> items;
    private Context context;

    /**
     * Display mode set through setJjms; the empty default matches no branch, so the current price
     * is shown unless the mode is "2".
     */
    private String jjms = "";
    
    /**
     * Receives all row actions. Every call site checks it for null, so clicks and countdown ends
     * do nothing until setAdapterOperate is called.
     */
    private HallAdapterOperate adapterOperate = null;
    
    public HallFragmentAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // Reports zero rows before setJjms has supplied a list, so the list view requests no rows
        // yet.
        return items == null ? 0 : items.size();
    }
    
    @Override
    public HallJjListBean.Data getItem(int i) {
        return items.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        // Uses the position itself as the id, so ids do not stay tied to an item when the data
        // changes.
        return i;
    }
    
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates the row and caches its four header views in a ViewHolder stored as the tag; a
        // recycled view reuses the cached holder instead of searching the view tree again.
        if (view == null) {
            view = inflater.inflate(R.layout.hall_info_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mListView = (LinearLayout)view.findViewById(R.id.hallinfo_list_item_listView_layout);
            viewHolder.ggmc = (TextView) view.findViewById(R.id.hallinfo_list_item_ggmc);
            viewHolder.seller = (TextView) view.findViewById(R.id.hallinfo_list_item_seller);
            viewHolder.tccc = (TextView) view.findViewById(R.id.hallinfo_list_item_tccc);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        final HallJjListBean.Data item = items.get(position);
        // Both header fields start with the full ggmc, then are filled from its parts when it
        // splits into at least three space-separated parts.
        viewHolder.ggmc.setText(""+item.ggmc);
        viewHolder.seller.setText(""+item.ggmc);
        if (!TextUtils.isEmpty(item.ggmc)) {
            String[] strings = item.ggmc.split(" ");
            // For example "A B C D" shows "A B" as ggmc and "C" as seller, and the fourth part is
            // not shown; with fewer than three parts both fields keep the full text.
            if (strings.length >= 3) {
                viewHolder.ggmc.setText(strings[0] + " " + strings[1]);
                viewHolder.seller.setText("" + strings[2]);
            }
        }
        // Re-enables and recolors the group button on every bind, because a recycled row may still
        // carry the gray disabled state set for another group.
        viewHolder.tccc.setClickable(true);
        viewHolder.tccc.setBackgroundResource(R.drawable.shape_bule_btn);
        viewHolder.tccc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapterOperate != null){
                    // Passes the group's id and ggid, read from the item captured for this
                    // position.
                    adapterOperate.onQuitWt(item.id, item.ggid);
                }
            }
        });
        // A recycled row still holds the previous group's child views; clearing them keeps
        // children from piling up across binds.
        if (viewHolder.mListView.getChildCount() > 0) {
            viewHolder.mListView.removeAllViews();
        }
        
        for (int i = 0; i < item.pplist.size() ; i++) {
            final HallJjListBean.Pplist pplist = item.pplist.get(i);
            // Disables the group button when any child has a myprice at or above its dqj, e.g.
            // myprice "105" against dqj "100"; once disabled, later children in the loop do not
            // re-enable it.
            if (!TextUtils.isEmpty(pplist.myprice)
                    && !TextUtils.isEmpty(pplist.dqj)
                    && Double.parseDouble(pplist.myprice) >= Double.parseDouble(pplist.dqj)) {
                viewHolder.tccc.setClickable(false);
                viewHolder.tccc.setBackgroundResource(R.drawable.shape_gray_btn);
            }
            View mView = inflater.inflate(R.layout.hall_info_list_item_zilei, null);
            viewHolder.mListView.addView(mView);

            TextView ppidTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_ppid);
            TextView pmTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_pm);
            TextView zlTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_zl);
            final TextView stateTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_jjstate);
            TextView qpjTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_qpj);
            TextView qpjDwTV = (TextView)mView.findViewById(R.id.hallinfo_list_item_qpj_danwei);
            TextView dqj_tvTV = (TextView)mView.findViewById(R.id.hallinfo_list_item_dqj_tv);
            TextView dqjTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_dqj);
            TextView dqjDwTV = (TextView)mView.findViewById(R.id.hallinfo_list_item_dqj_danwei);
            LinearLayout stateWtPriceLayout = (LinearLayout)mView.findViewById(R.id.hallinfo_list_item_wtprice_layout);
            // Freshly inflated children start with the entrusted-price block hidden and the lx
            // badge invisible; later branches only reveal them.
            stateWtPriceLayout.setVisibility(View.GONE);
            TextView stateWtPriceTV = (TextView)mView.findViewById(R.id.hallinfo_list_item_wtprice);
            TextView stateWtPriceDwTV = (TextView)mView.findViewById(R.id.hallinfo_list_item_wtprice_danwei);
            final TimeTextView datetv = (TimeTextView)mView.findViewById(R.id.hallinfo_list_item_date);
            TextView cjTv = (TextView)mView.findViewById(R.id.hallinfo_list_item_cj);
            final TextView lx = (TextView)mView.findViewById(R.id.hallinfo_list_item_lx);
            lx.setVisibility(View.INVISIBLE);

            LinearLayout itemLayout = (LinearLayout)mView.findViewById(R.id.hallinfo_list_item_ppitem);

            ppidTv.setText(""+pplist.ppid);
            pmTv.setText(""+pplist.pm);
            // zzl and jjdw are joined directly, with no separator.
            zlTv.setText(pplist.zzl + pplist.jjdw);
            qpjTv.setText(""+pplist.qpj);
            // An empty or "0" current price is shown as "--".
            if (!TextUtils.isEmpty(pplist.dqj) && !TextUtils.equals("0", pplist.dqj)) {
                dqjTv.setText(""+pplist.dqj);
            } else {
                dqjTv.setText("--");
            }
            dqj_tvTV.setText("当前价：");

            datetv.setText(pplist.jssj + "结束");

            // bpfs "1" builds a per-unit price suffix from jjdw and "2" a total-price suffix; any
            // other value leaves the three unit views as inflated.
            switch (pplist.bpfs) {
                case "1": {
                    qpjDwTV.setText("元/" + pplist.jjdw);
                    dqjDwTV.setText("元/" + pplist.jjdw);
                    stateWtPriceDwTV.setText("元/" + pplist.jjdw);
                }break;
                case "2": {
                    qpjDwTV.setText("元");
                    dqjDwTV.setText("元");
                    stateWtPriceDwTV.setText("元");
                }break;
            }

            // Sets the default color and visibility before jjzt decides; each case overrides only
            // what its status needs.
            stateTv.setTextColor(ContextCompat.getColor(context, R.color.text_color_0066ff));
            boolean isCjMarket = false;
            cjTv.setVisibility(View.VISIBLE);
            stateTv.setVisibility(View.VISIBLE);
            // jjzt "2" is before start: it hides cjTv and counts down to kssj. "3" is running: it
            // hides the status text, marks the entry biddable and counts down to jssj. "4" is
            // finished and starts no timer, and other values keep the defaults.
            switch (pplist.jjzt) {
                case "2": {
                    stateTv.setText("待竞价");
                    cjTv.setVisibility(View.GONE);
                    initTimerDKS(item.jjrStr, pplist.kssj, pplist.jssj, datetv, stateTv, cjTv);
                }break;
                case "3": {
                    stateTv.setText("竞价中");
                    stateTv.setVisibility(View.GONE);
                    stateTv.setTextColor(ContextCompat.getColor(context, R.color.text_color_ff3333));
                    isCjMarket = true;
                    // The badge is shown only once a current price exists; its text and background
                    // depend on whether bjjt equals the leading label.
                    if (TextUtils.isEmpty(pplist.dqj)) {
                        lx.setVisibility(View.INVISIBLE);
                    } else {
                        lx.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.equals("领先", pplist.bjjt)) {
                        lx.setText("领先");
                        lx.setBackgroundResource(R.drawable.shape_red_btn);
                    } else {
                        lx.setText("落后");
                        lx.setBackgroundResource(R.drawable.shape_gray_btn);
                    }
                    initTimerJJZ(item.jjrStr, pplist.jssj, datetv, stateTv, cjTv);
                }break;
                case "4": {
                    stateTv.setText("已结束");
                    stateTv.setTextColor(ContextCompat.getColor(context, R.color.text_color_666666));
                    cjTv.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(pplist.dqj)) {
                        lx.setVisibility(View.INVISIBLE);
                    } else {
                        lx.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.equals("领先", pplist.bjjt)) {
                        lx.setText("领先");
                        lx.setBackgroundResource(R.drawable.shape_red_btn);
                    } else {
                        lx.setText("落后");
                        lx.setBackgroundResource(R.drawable.shape_gray_btn);
                    }
                }break;
            }

            // in mode "2" the price column shows the user's own price
            if (TextUtils.equals(jjms, "2")) {
                dqj_tvTV.setText("我的价格：");
                if (TextUtils.isEmpty(pplist.myprice)) {
                    dqjTv.setText("--");
                } else {
                    dqjTv.setText(pplist.myprice);
                }
                lx.setVisibility(View.INVISIBLE);
            }

            // Read after the switch, so it includes any text set by initTimerDKS. That method runs
            // synchronously and has already replaced the pending label if the start time has
            // passed.
            final String stateStr = stateTv.getText().toString();
            // Start and end labels join jjrStr with kssj or jssj and pass an input and an output
            // pattern to DateUtil.stringToString. These patterns have no seconds, unlike the timer
            // parsers.
            final String dateStrKs = "开始时间：" + DateUtil.stringToString(item.jjrStr + " " + pplist.kssj, "yyyy-MM-dd HH:mm", "MM月dd日 HH:mm");;
            final String dateStrJs = "结束时间：" + DateUtil.stringToString(item.jjrStr + " " + pplist.jssj, "yyyy-MM-dd HH:mm", "MM月dd日 HH:mm");;
            // An entry whose wtprice is non-empty and not "0" and which is leading shows that
            // price, and cjTv becomes a cancel action calling onQuitWeituo. Such an entry that is
            // not leading gets no cjTv listener. Without a wtprice, only running entries get an
            // onCjPrice listener.
            if (!TextUtils.isEmpty(pplist.wtprice) && !TextUtils.equals("0", pplist.wtprice)) {
                if (TextUtils.equals("领先", pplist.bjjt)) {
                    stateWtPriceLayout.setVisibility(View.VISIBLE);
                    stateWtPriceTV.setText(pplist.wtprice);
                    cjTv.setText("取消委托");
                    cjTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adapterOperate!= null){
                                adapterOperate.onQuitWeituo(pplist.wtprice, pplist.fullPpid);
                            }
                        }
                    });
                }
            }else {
                if (isCjMarket){
                    cjTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adapterOperate != null) {
                                // flag1 is passed as text; stateStr and both date labels are the
                                // values captured when this row was bound.
                                adapterOperate.onCjPrice("" + item.flag1, pplist, stateStr, dateStrKs, dateStrJs);
                            }
                        }
                    });
                }
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // jjtypeStr first takes the captured status text, then is overwritten by the
                    // fixed label for jjzt 2, 3 or 4, so only other codes keep stateStr.
                    Intent intent = new Intent(context, HallPPlistActivity.class);
                    intent.putExtra("ppid",""+pplist.fullPpid);
                    intent.putExtra("jjtypeStr", stateStr);
                    switch (pplist.jjzt){
                        case "2": intent.putExtra("jjtypeStr", "待竞价");break;
                        case "3": intent.putExtra("jjtypeStr", "竞价中");break;
                        case "4": intent.putExtra("jjtypeStr", "已结束");break;
                    }
                    // The start-time label is sent unless the captured status text is the finished
                    // label, in which case the end-time label replaces it.
                    intent.putExtra("datetvStr", dateStrKs);
                    if (TextUtils.equals("已结束", stateStr)) {
                        intent.putExtra("datetvStr", dateStrJs);
                    }
                    // Defaults to the no-mode text; bpfs "1" and "2" replace it with the matching
                    // pricing-mode label.
                    intent.putExtra("ppfsStr", "无");
                    switch (pplist.bpfs){
                        case "2": intent.putExtra("ppfsStr", "总价报盘");break;
                        case "1": intent.putExtra("ppfsStr", "单价报盘");break;
                    }
                    // isJiaQ is added, as true, only when flag1 is "4"; otherwise the extra is
                    // absent.
                    if (TextUtils.equals(""+item.flag1, "4")) {
                        intent.putExtra("isJiaQ", true);
                    }
                    context.startActivity(intent);
                }
            });

        }
        return view;
    }
    
    /**
     * Caches only a row's header views; the children of mListView are not cached and are rebuilt
     * on each bind.
     */
    class ViewHolder{
        public LinearLayout mListView;
        public TextView ggmc;
        public TextView seller;    //卖方
        public TextView tccc;    //退出撤销
    }

    /**
     * Counts down to the start: parses jjrStr plus kssj with a seconds pattern, falls back to the
     * current time if parsing fails, and subtracts webGetDate. If the start has already passed, it
     * sets the status text instead of starting a timer. For a start of 10:00:00 with webGetDate at
     * 09:58:00, the countdown is 120000 ms, ticking every 1000 ms.
     */
    private void initTimerDKS(final String jjrStr, String kssj, final String jssj, final TimeTextView tv, final TextView state, final TextView cj) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long dates = System.currentTimeMillis();
        try {
            Date d = time.parse(jjrStr + " " + kssj);
            dates = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv.setShowTv(false);
        if (dates - XhbHallFragment.webGetDate < 0) {
            state.setText("响应人数不足");
        }else {
            tv.setTimes(dates - XhbHallFragment.webGetDate, 1000);

            tv.setOnFinishListenerListener(new TimeTextView.OnFinishListener() {

                @Override
                public void onFinish() {
                    // When the start is reached, the status text is hidden, the bid view is shown,
                    // the end time is displayed and the registered callback is asked to refresh.
                    state.setVisibility(View.GONE);
                    cj.setVisibility(View.VISIBLE);
                    tv.setText(jssj + "结束");
                    if (adapterOperate != null) {
                        adapterOperate.onHomeReflush();
                    }
                }
            });
        }
    }

    /**
     * Counts down to the end the same way as initTimerDKS, but passes the difference to setTimes
     * with no check for an end already past.
     */
    private void  initTimerJJZ(String jjrStr, final String jssj, final TimeTextView tv, final TextView state, final TextView cj) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long date = System.currentTimeMillis();
        try {
            Date d = time.parse(jjrStr + " " + jssj);
            date = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv.setShowTv(true);
        tv.setTimes(date - XhbHallFragment.webGetDate, 1000);

        tv.setOnFinishListenerListener(new TimeTextView.OnFinishListener() {
            @Override
            public void onFinish() {
                // On expiry the row switches to the finished look in place, with both status and
                // date in the gray color, before the callback refreshes.
                state.setVisibility(View.VISIBLE);
                cj.setVisibility(View.GONE);
                state.setText("已结束");
                int color = ContextCompat.getColor(context, R.color.text_color_666666);
                state.setTextColor(color);
                tv.setText(jssj + "结束");
                tv.setTextColor(color);
                if (adapterOperate!= null){
                    adapterOperate.onHomeReflush();
                }
            }
        });
    }

    /**
     * Can be set or replaced at any time; listeners read this field when clicked, so rows already
     * bound use the newest receiver.
     */
    public void setAdapterOperate(HallAdapterOperate adapterOperate) {
        this.adapterOperate = adapterOperate;
    }

    /**
     * Stores the mode and the list reference, then redraws; the adapter reads this list directly
     * on each bind.
     */
    public void setJjms(String jjms, List<HallJjListBean.Data> items) {
        this.jjms = jjms;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Callbacks through which the adapter hands row actions and timer expiries to its host.
     */
    public interface HallAdapterOperate {
        /**
         * Called whenever a countdown started by initTimerDKS or initTimerJJZ finishes.
         */
        void onHomeReflush();

        /**
         * Receives the group's id (its wtid) and ggid.
         */
        void onQuitWt(String wtid, String ggid);

        /**
         * Called with the entry's wtprice and fullPpid from the cancel action of a leading
         * entrusted entry.
         */
        void onQuitWeituo(String price, String ppid);

        /**
         * Called from a running entry's bid view with flag1 as text, the entry, and the status and
         * date labels captured at bind time.
         */
        void onCjPrice(String flag,HallJjListBean.Pplist pplist, String stateStr, String DateStrKs, String DateStrJs);
    }
    
}
