/*
 * Turns a JSON array of account entries into ListView rows. Each row shows tradeType, tradeAmt
 * formatted by PublicComm.getCompleteMoneyString, and tradeTime. A row view is inflated only when
 * none is offered for reuse, and its ViewHolder is kept in the view's tag so later rows skip the
 * findViewById lookups.
 */
package com.mivotia.cyy.merchant.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.PublicComm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户详情显示数据适配器
 */
public class AccountDetailListAdapter extends BaseAdapter {

    /**
     * context:上下文. <br/>
     */
    Context context;
    /**
     * jarr:数据集合. <br/>
     */
    JSONArray jarr;
    /**
     * Made once in the constructor from the given context and used for every new row.
     */
    LayoutInflater inflater;

    public AccountDetailListAdapter(Context context, JSONArray jarr) {
        this.context = context;
        this.jarr = jarr;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The array must not be null; its length is the row count the ListView asks for.
        return jarr.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject obj = null;
        try {
            // If the element at this position is not a JSON object, the exception is only logged
            // and null is returned.
            obj = jarr.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow the array order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.accountdetaillistitem, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_tradetype_orderlistitem = (TextView) convertView
                    .findViewById(R.id.tv_tradetype_orderlistitem);
            viewHolder.tv_accountmoney_orderlistitem = (TextView) convertView
                    .findViewById(R.id.tv_accountmoney_orderlistitem);
            viewHolder.tv_datetime_orderlistitem = (TextView) convertView
                    .findViewById(R.id.tv_datetime_orderlistitem);
        } else {
            // A reused view already carries the holder that was stored at the end of an earlier
            // getView call.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Fields are set in order. If a key is missing, the fields after it keep their earlier
        // text, which for a reused row is the previous row's values.
        try {
            // 交易
            viewHolder.tv_tradetype_orderlistitem.setText(jarr
                    .getJSONObject(position).getString("tradeType"));
            // 交易金额
            double money = jarr.getJSONObject(position).getDouble("tradeAmt");
            viewHolder.tv_accountmoney_orderlistitem.setText(PublicComm
                    .getCompleteMoneyString(money, context));
            // 时间
            viewHolder.tv_datetime_orderlistitem.setText(jarr
                    .getJSONObject(position).getString("tradeTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag is set on both paths, so every view handed back can later be reused through
        // getTag.
        convertView.setTag(viewHolder);
        return convertView;
    }

    public class ViewHolder {
        /**
         * tv_tradetype_orderlistitem:交易方式. <br/>
         */
        TextView tv_tradetype_orderlistitem;
        /**
         * tv_accountmoney_orderlistitem:账户改变的金额. <br/>
         */
        TextView tv_accountmoney_orderlistitem;
        /**
         * tv_datetime_orderlistitem:交易时间. <br/>
         */
        TextView tv_datetime_orderlistitem;
    }

}
