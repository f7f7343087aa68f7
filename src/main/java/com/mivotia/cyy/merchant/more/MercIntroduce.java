/*
 * Lets the merchant edit their description text. initControl reads the current description and a
 * version number from the launching intent, fills the text field and passes 260 to
 * PublicComm.setValTextET for it. A click on the submit button starts mercEdit, which posts the
 * text and the version to updateMerchant on a worker thread. The server's code then reaches the
 * Handler: 0 shows a success toast and closes the screen, and -1 shows the error text kept in rv.
 */
package com.mivotia.cyy.merchant.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.BaseSubmitActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商家介绍类
 */
public class MercIntroduce extends BaseSubmitActivity {

    /**
     * merchantDesc:商家介绍.
     */
    String merchantDesc;
    /**
     * et_mercintro_mercintroduce:商家介绍内容. <br/>
     */
    EditText et_mercintro_mercintroduce;
    /**
     * btn_mercintro_mercintroduce:提交信息. <br/>
     */
    Button btn_mercintro_mercintroduce;
    /**
     * Created last in initControl and bound to that thread's looper; sendMsg needs it to be set
     * first.
     */
    MyHandler handler;
    /**
     * rv:后台返回结果. <br/>
     */
    String rv;
    /**
     * Taken from the intent, or -1 when the extra is absent, and sent to the server as given.
     */
    int version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.mercintroduce,
                R.string.mercintro);
    }

    private void mercEdit() {
        Thread tr = new Thread() {
            @Override
            public void run() {
                String url = getResources().getString(R.string.interfacebase)
                        + "updateMerchant";
                Map<String, String> params = new HashMap<String, String>();
                params.put("merchantDesc",
                        et_mercintro_mercintroduce.getText().toString());
                params.put("version", version + "");
                try {
                    // rv is written here on the worker thread and read by handleMessage only in
                    // the -1 case.
                    rv = RequestByHttpPost.doPost(params, url,
                            MercIntroduce.this);
                    JSONObject jso = new JSONObject(rv);
                    // The server's code becomes msg.what, so a non-zero code other than -1 matches
                    // neither case below and shows nothing.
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

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                case 0:
                    ToastUtil.show(MercIntroduce.this,
                            getString(R.string.updatesuc));
                    // Success closes the screen, and the user returns to whatever opened it.
                    MercIntroduce.this.finish();
                    break;
                case -1:
                    ToastUtil.show(MercIntroduce.this, rv);
                    break;
                }
            }
            // Unlike the UI work above, this call runs whether or not the thread is interrupted.
            super.handleMessage(msg);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.btn_mercintro_mercintroduce:
            mercEdit();
            break;
        }
    }

    @Override
    public void initControl() {
        et_mercintro_mercintroduce = (EditText) findViewById(R.id.et_mercintro_mercintroduce);
        PublicComm.setValTextET(et_mercintro_mercintroduce, 260);
        btn_mercintro_mercintroduce = (Button) findViewById(R.id.btn_mercintro_mercintroduce);
        merchantDesc = getIntent().getStringExtra("merchantDesc");
        version = getIntent().getIntExtra("version", -1);
        btn_mercintro_mercintroduce.setOnClickListener(this);
        // An empty description leaves the field as the layout defines it.
        if (merchantDesc.length() > 0) {
            et_mercintro_mercintroduce.setText(merchantDesc);
        }
        handler = new MyHandler();
    }
}
