/*
 * Shows one customer review that already has a merchant reply, read-only, from the values
 * AssessList or AssessListAdapter put into the launching Intent. initControl binds the views and
 * fills them from the extras and the stored merchant nick name. It also starts a worker thread
 * that fetches the customer's head icon. The worker stores the drawable in MyHandler and posts
 * message 0, and the handler then sets the drawable as the icon view's background on the thread
 * that created the handler. The handler must exist before the fetch starts, so it is created just
 * before getHeadIcon is called.
 */
package com.mivotia.cyy.merchant.assess;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;

public class AssessDetail extends BaseSubmitActivity {
    TextView tv_custicon_assessdetail;
    TextView tv_custname_assessdetail;
    TextView tv_comment_assessdetail;
    TextView tv_commtime_assessdetail;

    TextView tv_merchantname_assessdetail;
    TextView tv_merccomment_assessdetail;
    TextView tv_merccommtime_assessdetail;
    RatingBar ratingbar_assessdetail;
    MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.assessdetail,R.string.assessdetail);
    }

    /**
     * Posts a message with only its what code set; the handler decides what the code means, and 0
     * is the only code it acts on.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }
    /**
     * Runs the download off the calling thread; when the download returns null, the bundled
     * headsample drawable is used instead, so the handler gets a drawable either way.
     */
    private void getHeadIcon(final String iconurl){
        Thread tr = new Thread(){
            public void run(){
                Drawable dw= RequestByHttpPost.getHttpBitmap(iconurl,AssessDetail.this);
               if(dw==null){
                   dw= getResources().getDrawable(R.drawable.headsample);
               }
                // Stored before the message is sent, so it is already in place when handleMessage
                // reads it.
                handler.setDrawable(dw);
                sendMsg(0);
            }
        };
        tr.start();
    }
    @Override
    public void initControl() {
        tv_custicon_assessdetail= (TextView) findViewById(R.id.tv_custicon_assessdetail);
        tv_custname_assessdetail= (TextView) findViewById(R.id.tv_custname_assessdetail);
        tv_comment_assessdetail= (TextView) findViewById(R.id.tv_comment_assessdetail);
        tv_commtime_assessdetail= (TextView) findViewById(R.id.tv_commtime_assessdetail);

        tv_merchantname_assessdetail= (TextView) findViewById(R.id.tv_merchantname_assessdetail);
        tv_merccomment_assessdetail= (TextView) findViewById(R.id.tv_merccomment_assessdetail);
        tv_merccommtime_assessdetail= (TextView) findViewById(R.id.tv_merccommtime_assessdetail);
        ratingbar_assessdetail= (RatingBar) findViewById(R.id.ratingbar_assessdetail);

        // A missing score extra shows as a rating of 5.
        float serviceScore= getIntent().getFloatExtra("serviceScore",5);
        String serviceComment=getIntent().getStringExtra("serviceComment");
        String commentTime=getIntent().getStringExtra("commentTime");
        String customerName=getIntent().getStringExtra("customerName");

        String replyTime=getIntent().getStringExtra("replyTime");
        String commentReply=getIntent().getStringExtra("commentReply");
        final String headiconurl=getIntent().getStringExtra("headiconurl");
        handler=new MyHandler();
        getHeadIcon(headiconurl);

        tv_custname_assessdetail.setText(customerName);
        tv_comment_assessdetail.setText(serviceComment);
        tv_commtime_assessdetail.setText(commentTime);
        tv_merchantname_assessdetail.setText(PublicComm.nickName);
        tv_merccomment_assessdetail.setText(commentReply);
        tv_merccommtime_assessdetail.setText(replyTime);
        ratingbar_assessdetail.setRating(serviceScore);

    }
    /**
     * Created on the thread running initControl, so its messages, and the view change below, run
     * on that thread's looper. Messages are ignored while that thread is interrupted.
     */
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
                        tv_custicon_assessdetail.setBackgroundDrawable(dw);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

}
