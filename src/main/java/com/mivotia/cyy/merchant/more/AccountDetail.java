/*
 * Shows the merchant's account entries for one of two tabs: incoming ("+") or outgoing ("-"). Each
 * fetch clears the list and starts a worker thread. The thread posts the current sign, page and
 * rows to the getAccountDetail endpoint and hands the result code, the sign and the reply to a
 * Handler. On the UI thread, the Handler ignores replies for a tab that is no longer selected. For
 * code 0 it fills the list from data.accountDetailList; for any other code it shows the reply
 * text. The first fetch runs from onCreate, so the list view and handler must already be set by
 * initControl at that point.
 */
package com.mivotia.cyy.merchant.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户详情
 */
public class AccountDetail extends BaseSubmitActivity {

    /**
     * btn_accountin_amountdetail:增加金额. <br/>
     */
    Button btn_accountin_amountdetail;
    /**
     * btn_accountout_amountdetail:减少金额. <br/>
     */
    Button btn_accountout_amountdetail;
    /**
     * Built with the no-argument constructor in initControl, so it is bound to that thread's
     * looper and handleMessage runs there rather than on the worker thread.
     */
    MyHandler handler;
    /**
     * rv:返回结果. <br/>
     */
    String rv;
    /**
     * tradeSign:交易符号. <br/>
     */
    String tradeSign = "+";
    /**
     * page:第几页. <br/>
     */
    int page = 1;
    /**
     * rows:每页最多多少条. <br/>
     */
    int rows = 999;
    /**
     * jarr:json数组. <br/>
     */
    JSONArray jarr;
    /**
     * lv_account_amountdetail:账户详情的listview. <br/>
     */
    ListView lv_account_amountdetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout and title resource to the base class.
        super.onCreate(savedInstanceState, R.layout.accountdetail,
                R.string.accountdetail);
        // The first load uses the default "+" sign, so the incoming tab is shown first.
        getAccountDetail();
    }

    private void getAccountDetail() {
        // Clearing the adapter first keeps the old tab's rows off screen while the new request
        // runs; if the request fails, the list stays empty.
        lv_account_amountdetail.setAdapter(null);
        // The sign is fixed here and sent back with the reply, so a reply that comes after the
        // other tab was picked is dropped.
        final String sign = tradeSign;
        // Each call starts a new thread and does not stop earlier ones; their replies are sorted
        // out only by the sign check in handleMessage.
        Thread tr = new Thread() {
            @Override
            public void run() {
                String url = getResources().getString(R.string.interfacebase)
                        + "getAccountDetail";
                Map<String, String> params = new HashMap<String, String>();
                params.put("tradeSign", sign);
                // Page stays 1 and rows stays 999, so one request asks for up to 999 entries, and
                // this code never asks for a second page.
                params.put("page", page + "");
                params.put("rows", rows + "");
                try {
                    // The reply goes with its message, and handleMessage keeps it in rv and parses
                    // it again.
                    String reply = RequestByHttpPost.doPost(params, url,
                            AccountDetail.this);
                    JSONObject jso = new JSONObject(reply);
                    // The response code becomes msg.what, where 0 means success. If the request or
                    // parsing throws, the generic error text is shown and the list stays empty.
                    sendMsg(jso.getInt("code"), sign, reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The -1 code falls into the default case of handleMessage, which shows this
                    // text.
                    sendMsg(-1, sign, getString(R.string.error));
                }
            }
        };
        tr.start();
    }

    private void sendMsg(int flag, String sign, String reply) {
        Message msg = new Message();
        msg.what = flag;
        // Index 0 is the sign and index 1 is the reply; handleMessage reads them in that order.
        msg.obj = new String[] { sign, reply };
        handler.sendMessage(msg);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the thread has been interrupted, or for the tab not shown
            // now, are dropped without any UI change.
            if (!Thread.currentThread().isInterrupted() && ((String[]) msg.obj)[0].equals(tradeSign)) {
                // For a non-zero server code, rv is the whole reply text, and that text is what
                // the toast shows.
                rv = ((String[]) msg.obj)[1];
                switch (msg.what) {
                case 0:
                    try {
                        // Expects a reply shaped like
                        // {"code":0,"data":{"accountDetailList":[...]}}. A missing key throws a
                        // JSONException, which is only logged, so the list stays as it was
                        // cleared.
                        JSONObject jso = new JSONObject(rv).getJSONObject("data");
                        jarr = jso.getJSONArray("accountDetailList");
                        AccountDetailListAdapter ad = new AccountDetailListAdapter(
                                AccountDetail.this, jarr);
                        lv_account_amountdetail.setAdapter(ad);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Covers -1 from a failed request as well as any non-zero code sent by the server.
                default:
                    ToastUtil.show(AccountDetail.this, rv);
                    break;
                }
                // Runs only for messages that passed the check above.
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void initControl() {
        btn_accountin_amountdetail = (Button) findViewById(R.id.btn_accountin_amountdetail);
        btn_accountout_amountdetail = (Button) findViewById(R.id.btn_accountout_amountdetail);
        lv_account_amountdetail = (ListView) findViewById(R.id.lv_account_amountdetail);
        btn_accountin_amountdetail.setOnClickListener(this);
        btn_accountout_amountdetail.setOnClickListener(this);
        // Created here, so a fetch before initControl would find handler still null.
        handler = new MyHandler();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Example: tapping the outgoing button sets the sign to "-", swaps the selected and normal
        // backgrounds and text colours, and fetches again. A "+" reply still in flight then fails
        // the sign check and is dropped.
        case R.id.btn_accountin_amountdetail:
            tradeSign = "+";
            btn_accountin_amountdetail.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.top_left_sel));
            btn_accountout_amountdetail.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.top_right_nor));
            btn_accountin_amountdetail.setTextColor(getResources().getColor(
                    R.color.white));
            btn_accountout_amountdetail.setTextColor(getResources().getColor(
                    R.color.titlebgcolormerc));
            getAccountDetail();
            break;
        case R.id.btn_accountout_amountdetail:
            tradeSign = "-";
            btn_accountin_amountdetail.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.top_left_nor));
            btn_accountout_amountdetail.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.top_right_sel));
            btn_accountin_amountdetail.setTextColor(getResources().getColor(
                    R.color.titlebgcolormerc));
            btn_accountout_amountdetail.setTextColor(getResources().getColor(
                    R.color.white));
            getAccountDetail();
            break;
        }
    }
}
