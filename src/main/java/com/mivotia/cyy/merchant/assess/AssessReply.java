/*
 * Shows a review that has no merchant reply yet and posts the merchant's reply text for it.
 * initControl creates the handler first, fills the views from the Intent extras that AssessList or
 * AssessListAdapter supplied, and starts the head-icon download. Tapping the confirm button sends
 * orderId, the typed text and version on a worker thread. The result comes back to MyHandler as a
 * message code, with the text to show left in rv. Code 0 shows a success toast and finishes the
 * screen, 100 sets the downloaded icon, and any other code shows rv as a toast.
 */
package com.mivotia.cyy.merchant.assess;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AssessReply extends BaseSubmitActivity {
    TextView tv_custicon_assessdetail;
    TextView tv_custname_assessdetail;
    TextView tv_comment_assessdetail;
    TextView tv_commtime_assessdetail;
    RatingBar ratingbar_assessdetail;

    Button btn_confirmreply_assesssreply;
    EditText et_reply_assessreply;

    int version;
    int orderId;

    MyHandler handler;
    String rv;
    /**
     * Kept apart from 0 and -1, so the icon message does not collide with the success and failure
     * codes that the reply request posts.
     */
    private final int headIconTAG = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.assessreply,R.string.assessreply);
    }
    private void getHeadIcon(final String iconurl){
        Thread tr = new Thread(){
            public void run(){
                // A null download falls back to the bundled headsample drawable.
                Drawable dw= RequestByHttpPost.getHttpBitmap(iconurl,AssessReply.this);
                if(dw==null){
                    dw= getResources().getDrawable(R.drawable.headsample);
                }
                handler.setDrawable(dw);
                sendMsg(headIconTAG);
            }
        };
        tr.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class's onClick runs first; here only the confirm button id starts a reply.
        switch (v.getId()){
            case R.id.btn_confirmreply_assesssreply:
                orderCommentReply();
                break;
        }
    }

    private void orderCommentReply(){
        Thread tr=new Thread(){
            public void run(){
                String url=getResources().getString(R.string.interfacebase)+"orderCommentReply";
                Map<String,String> params=new HashMap<String, String>();
                params.put("orderId",orderId+"");
                // The text is read on the worker thread at the moment the request is built, after
                // the tap.
                params.put("commentReply", et_reply_assessreply.getText().toString());
                params.put("version",version+"");
                try {
                    rv= RequestByHttpPost.doPost(params,url,AssessReply.this);
                    JSONObject jso=new JSONObject(rv);
                    // For a non-zero code, rv is replaced with the server's info text, so the
                    // toast shows that message rather than the raw body.
                    if(jso.getInt("code")!=0){
                        rv=jso.getString("info");
                    }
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

    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }

    @Override
    public void initControl() {
        // Created before getHeadIcon, whose worker calls setDrawable and sendMsg on this handler.
        handler=new MyHandler();
        tv_custicon_assessdetail= (TextView) findViewById(R.id.tv_custicon_assessdetail);
        tv_custname_assessdetail= (TextView) findViewById(R.id.tv_custname_assessdetail);
        tv_comment_assessdetail= (TextView) findViewById(R.id.tv_comment_assessdetail);
        tv_commtime_assessdetail= (TextView) findViewById(R.id.tv_commtime_assessdetail);
        ratingbar_assessdetail= (RatingBar) findViewById(R.id.ratingbar_assessdetail);
        btn_confirmreply_assesssreply= (Button) findViewById(R.id.btn_confirmreply_assesssreply);
        et_reply_assessreply= (EditText) findViewById(R.id.et_reply_assessreply);
        PublicComm.setValTextET(et_reply_assessreply, 70);
        float serviceScore= getIntent().getFloatExtra("serviceScore",5);
        String serviceComment=getIntent().getStringExtra("serviceComment");
        String commentTime=getIntent().getStringExtra("commentTime");
        String customerName=getIntent().getStringExtra("customerName");
        // A missing extra falls back to version 0 and orderId -1, and these are sent as they are.
        version=getIntent().getIntExtra("version",0);
        orderId=getIntent().getIntExtra("orderId",-1);

        String headiconurl=getIntent().getStringExtra("headiconurl");
        getHeadIcon(headiconurl);


        tv_custname_assessdetail.setText(customerName);
        tv_comment_assessdetail.setText(serviceComment);
        tv_commtime_assessdetail.setText(commentTime);
        ratingbar_assessdetail.setRating(serviceScore);

        btn_confirmreply_assesssreply.setOnClickListener(this);
    }


    class MyHandler extends Handler {
        private Drawable dw;
        public void setDrawable(Drawable dw){
            this.dw=dw;
        }
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        rv=getString(R.string.hasreplysuccess);
                        ToastUtil.show(AssessReply.this,rv);
                        // Finishing returns to AssessList, whose onResume fetches the list again.
                        finish();
                        break;
                    case headIconTAG:
                        tv_custicon_assessdetail.setBackgroundDrawable(dw);
                        break;

                    default:
                        // Shows the server's info text, or the generic error text when the code is
                        // -1.
                        ToastUtil.show(AssessReply.this,rv);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
