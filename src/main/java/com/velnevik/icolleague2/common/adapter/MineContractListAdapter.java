/*
 * Binds a list of contract records to rows of a ListView and reuses recycled rows through a
 * ViewHolder kept in each row's tag. getView fills each row from its record. jsfs picks the
 * quantity line, mjdjs picks the rate suffix and okStr picks the status text; further fields
 * decide whether the dhqr and pjjy buttons appear. Each row has three click handlers, all
 * forwarding to the one listener set through setOnItemClickClickListener. They pass the position,
 * whether each button is visible at click time, the pjjy text and whether a button or the whole
 * row was tapped. Clicks made before a listener is set are dropped.
 */
package com.velnevik.icolleague2.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.MineContractListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MineContractListAdapter extends BaseAdapter {
	private Context context;
	private List<MineContractListBean.Data> items;
	private LayoutInflater inflater;
	private onItemClickListener mOnItemClickListener;

	public MineContractListAdapter(Context context,
			List<MineContractListBean.Data> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty list, so getCount, getItem and getView never see null. A
		// non-null list is kept by reference, so caller changes show once notifyDataSetChanged
		// runs.
		if (items == null) {
			this.items = new ArrayList<MineContractListBean.Data>();
		} else {
			this.items = items;
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MineContractListBean.Data getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position; it does not identify a record.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// The row is inflated and its views looked up only when nothing is recycled. Recycled rows
		// reuse the cached holder, so every field below must be set again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mine_contract_list_item,
					null);

			holder = new ViewHolder();

			holder.hth = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_hth);
			holder.pm = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_pm);
			holder.mj = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_mj);
			holder.zlorsl = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_zl);
			holder.htje = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_htje);
			holder.fl = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_fl);
			holder.state = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_state);
			holder.dhqr = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_dhqr);
			holder.pjjy = (TextView) convertView
					.findViewById(R.id.mine_contract_listitem_pjjy);
			holder.click = (LinearLayout) convertView
					.findViewById(R.id.mine_contract_listitem_click);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MineContractListBean.Data item = items.get(position);

		// A final copy of the holder is what the anonymous handlers capture. They read button
		// visibility when clicked, so they see the state set by the latest bind of this row.
		final ViewHolder finalHolder = holder;
        // A dhqr tap passes an empty startString and isButton true. The pjjy tap below passes
        // pjjy's current text instead, and the whole-row tap passes isButton false.
        holder.dhqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(position,finalHolder.dhqr.getVisibility() ==View.VISIBLE, finalHolder.pjjy.getVisibility() ==View.VISIBLE,"",true,item.onlinePayment);
                }
            }
        });
        holder.pjjy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(position,finalHolder.dhqr.getVisibility()==View.VISIBLE,finalHolder.pjjy.getVisibility() ==View.VISIBLE,finalHolder.pjjy.getText().toString(),true,item.onlinePayment);
                }
            }
        });
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(position,finalHolder.dhqr.getVisibility()==View.VISIBLE,finalHolder.pjjy.getVisibility() ==View.VISIBLE,finalHolder.pjjy.getText().toString(),false,item.onlinePayment);
                }
            }
        });
		holder.hth.setText("合同号："+item.fphm);
		holder.pm.setText(""+item.pm);
		holder.mj.setText("卖家："+item.hzmc);
		// "###,##0.00" groups thousands with two decimals, so 1234.5 becomes "1,234.50". "#,##0"
		// rounds to a whole number, so 12345.6 becomes "12,346".
		DecimalFormat decimalFormatzl=new DecimalFormat("###,##0.00");
		DecimalFormat decimalFormatsl=new DecimalFormat("#,##0");
		// jsfs must be non-null, because a switch on a null String throws. For "0", sl2 must parse
		// as a double and is shown as weight in tons. For "1", sl1 must parse and is shown with
		// the jjdw unit.
		switch (item.jsfs) {
		case "0":
			holder.zlorsl.setText("重量："+decimalFormatzl.format(Double.parseDouble(item.sl2))+"吨");
			break;
		case "1":
			holder.zlorsl.setText("数量："+decimalFormatsl.format(Double.parseDouble(item.sl1))+item.jjdw);
			break;
		default:
			holder.zlorsl.setText("无");
			break;
		}
		// Visibility is reset to VISIBLE because a recycled row may have hidden this view on an
		// earlier bind.
		holder.fl.setText("费率："+item.rate);
		holder.fl.setVisibility(View.VISIBLE);
		// When mjdjs is "3" the rate gets a per-ton suffix; otherwise it gets a percent sign. It
		// is hidden only when rate is exactly the text "0.0"; values such as "0" or "0.00" stay
		// visible. INVISIBLE keeps the view's space in the layout.
		if(TextUtils.equals("3", item.mjdjs))
		{
			holder.fl.setText("费率："+item.rate+"元/吨");
		}
		else
		{
			if(TextUtils.equals(item.rate, "0.0"))
			{
				holder.fl.setVisibility(View.INVISIBLE);
			}
			holder.fl.setText("费率："+item.rate+"%");
		}

		if(!TextUtils.isEmpty(item.jsje))
		{
			holder.htje.setText(""+decimalFormatzl.format(Double.parseDouble(item.jsje)));
		}
		else
		{
			// An empty or null jsje shows "0.000" with three decimals, while parsed amounts show
			// two.
			holder.htje.setText("0.000");
		}
		// State and pjjy are reset before the switch so recycled rows drop old values. okStr must
		// be non-null. pjjy appears only for "6": gray when mjScore is "1", blue otherwise.
		holder.state.setText("无");
		holder.pjjy.setVisibility(View.GONE);
		switch (item.okStr) {
		case "1":
			holder.state.setText("待付款");
			break;
		case "2":
			holder.state.setText("待提货");
			break;
		case "3":
			holder.state.setText("待退差");
			break;
		case "6":
			holder.state.setText("已完成");
			if(TextUtils.equals("1", item.mjScore))
			{
				holder.pjjy.setText("已评价");
				holder.pjjy.setVisibility(View.VISIBLE);
				holder.pjjy.setBackgroundResource(R.drawable.shape_gray_btn);
			}
			else
			{
				holder.pjjy.setText("立即评价");
				holder.pjjy.setVisibility(View.VISIBLE);
				holder.pjjy.setBackgroundResource(R.drawable.shape_bule_btn);
			}
			break;
		default:
			break;
		}
		// dhqr appears only when dhqr is "0" and ok (not okStr) is "2" or "3". onlinePayment must
		// also not be "1", or be "1" together with dkqr "3". For example, dhqr "0", ok "2",
		// onlinePayment "1" and dkqr "2" hide it.
		if(TextUtils.equals("0", item.dhqr)
				&&(TextUtils.equals("2", item.ok)||TextUtils.equals("3", item.ok))
				&&(!TextUtils.equals("1",item.onlinePayment)))
		{

			holder.dhqr.setVisibility(View.VISIBLE);
			holder.dhqr.setText("到货确认");
		}
		else if(TextUtils.equals("0", item.dhqr)
				&&(TextUtils.equals("2", item.ok)||TextUtils.equals("3", item.ok))
				&&(TextUtils.equals("1",item.onlinePayment))&&TextUtils.equals("3",item.dkqr)
				)
		{
			holder.dhqr.setVisibility(View.VISIBLE);
			holder.dhqr.setText("到货确认");
		}
		else {
			holder.dhqr.setVisibility(View.GONE);
		}

		return convertView;
	}
    public void setOnItemClickClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    /**
     * isConfirm and isWritten report whether dhqr and pjjy were visible, startString is the pjjy
     * text (empty for dhqr taps), and onlineType is the record's onlinePayment.
     */
    public interface onItemClickListener {
        void onClick(int position,boolean isConfirm, boolean isWritten, String startString, boolean isButton,String onlineType);
    }
	class ViewHolder {
		public TextView hth;
		public TextView pm;
		public TextView mj;
		public TextView zlorsl;
		public TextView htje;
		public TextView fl;
		public TextView state;
		public TextView dhqr;
		public LinearLayout click;
		public TextView pjjy;
	}
}
