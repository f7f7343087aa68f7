/*
 * Lists the merchant's customer reviews under the merchant's overall score, and opens either the
 * reply detail or the reply form when a row is tapped. initControl binds the list and the rating
 * bar and creates the handler; every onResume then clears the list and fetches the reviews on a
 * worker thread. The worker leaves the raw response or an error text in rv and posts the server's
 * code. MyHandler then parses rv on its own thread and installs an AssessListAdapter and a click
 * listener over the same JSON array. Because the list reloads on resume, the list is fetched again
 * after AssessReply finishes.
 */
package com.mivotia.cyy.merchant.assess;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessList extends BaseSubmitActivity {

    ListView lv_assesslist_assesslist;
    String rv;
    /**
     * One request with page 1 and 999 rows loads up to 999 reviews at once; page never changes
     * here.
     */
    int page=1;
    int rows=999;
    /**
     * Replaced on every successful load; the click listener reads this field when a row is tapped,
     * so positions index the most recently loaded list.
     */
    JSONArray jarr;
    MyHandler handler;
    RatingBar ratingbar_assesslist;
    float merchantScore;

    /**
     * Needs the list view and handler that initControl sets, and runs again each time the screen
     * comes back to the front, so the list is refetched every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initAssessList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.assesslist,R.string.assesslist);
    }

    private void initAssessList(){
        // Dropping the adapter empties the list at once, so an old list is not shown while the new
        // request runs; the list stays empty if the request fails.
        lv_assesslist_assesslist.setAdapter(null);
        Thread tr=new Thread(){
            public void run(){
                String url = getResources().getString(R.string.interfacebase) + "merchantCommentList";
                Map<String, String> params = new HashMap<String,String>();
                params.put("page",page+"");
                params.put("rows",rows+"");

                try {
                        rv = RequestByHttpPost.doPost(params, url,AssessList.this);
                        JSONObject jso = new JSONObject(rv);
                        // The message id is the server's code, and 0 means success. A network or
                        // JSON failure shows the generic error text, and the list stays empty.
                        sendMsg(jso.getInt("code"));
                } catch (Exception e) {
                    e.printStackTrace();
                    rv = getString(R.string.error);
                    sendMsg(-1);
                }
            }
        };
        tr.start();
    }
    /**
     * Sends only a code; the payload travels through the rv field, which the worker writes before
     * sending.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }
    @Override
    public void initControl() {
        lv_assesslist_assesslist= (ListView) findViewById(R.id.lv_assesslist_assesslist);
        ratingbar_assesslist= (RatingBar) findViewById(R.id.ratingbar_assesslist);
        // It defaults to 5 when the extra is missing.
        merchantScore=getIntent().getFloatExtra("merchantScore",5);
        ratingbar_assesslist.setRating(merchantScore);
        handler=new MyHandler();
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                // Code 0 builds the list from rv. Any other code, including -1 from a failure,
                // shows rv as a toast, which is then either the error text or the response body as
                // received.
                switch (msg.what) {
                    case 0:
                        //取出data结点对象
                        try {
                            // Expects a data object holding a list array of reviews and a domain
                            // string that is put in front of each customerIcon path.
                            JSONObject jso=new JSONObject(rv).getJSONObject("data");
                            jarr=jso.getJSONArray("list");
                            final String domain=jso.getString("domain");
                            AssessListAdapter aad=new AssessListAdapter(AssessList.this,jarr,domain);
                            lv_assesslist_assesslist.setAdapter(aad);
                            //给ListView添加点击事件
                            lv_assesslist_assesslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try{
                                        // The position maps straight onto the array because the
                                        // adapter shows one row per array element, in order.
                                        JSONObject jobj_tmp=jarr.getJSONObject(i);
                                        String status= jobj_tmp.getString("status");
                                        //手机端解析
                                        float score = (float) jobj_tmp.getDouble("serviceScore");
                                        String headiconurl=domain+jobj_tmp.getString("customerIcon");
                                        //如果状态为已回复（cwostar）
                                        if(status.equals(getString(R.string.cwostar))){
                                            //手机端解析
                                                Intent it_repdetail=new Intent(AssessList.this,AssessDetail.class);
                                                it_repdetail.putExtra("commentReply", jobj_tmp.getString("commentReply"));
                                                it_repdetail.putExtra("replyTime", jobj_tmp.getString("replyTime"));
                                                it_repdetail.putExtra("customerName", jobj_tmp.getString("customerName"));
                                                it_repdetail.putExtra("serviceComment", jobj_tmp.getString("serviceComment"));
                                                it_repdetail.putExtra("commentTime", jobj_tmp.getString("commentTime"));
                                                // Put as a float, which matches getFloatExtra in the
                                                // detail and reply screens.
                                                it_repdetail.putExtra("serviceScore",score);
                                                it_repdetail.putExtra("headiconurl",headiconurl);
                                                startActivity(it_repdetail);
                                        }else{
                                            //手机端解析
                                                Intent it_reply=new Intent(AssessList.this,AssessReply.class);
                                                 // A missing key here still starts the reply screen,
                                                 // with only the extras read before it; AssessReply
                                                 // then falls back to version 0 and orderId -1.
                                                 try{
                                                     it_reply.putExtra("customerName", jobj_tmp.getString("customerName"));
                                                     it_reply.putExtra("serviceComment", jobj_tmp.getString("serviceComment"));
                                                     it_reply.putExtra("commentTime", jobj_tmp.getString("commentTime"));
                                                     it_reply.putExtra("serviceScore", score);
                                                     it_reply.putExtra("version",jobj_tmp.getInt("version"));
                                                     it_reply.putExtra("orderId",jobj_tmp.getInt("orderId"));
                                                     it_reply.putExtra("headiconurl", headiconurl);
                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                                startActivity(it_reply);
                                        }
                                    } catch (JSONException e) {
                                        // A missing key before the branch, such as status or
                                        // serviceScore, ends the tap without opening any screen.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        ToastUtil.show(AssessList.this,rv);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
