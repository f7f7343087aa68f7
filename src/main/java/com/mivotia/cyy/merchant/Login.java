/*
 * Signs a merchant in and hands off to Main. A button click checks that both fields are filled. A
 * background thread then posts the username and hashed password and stores the reply in fields.
 * sendMsg lets MyHandler act on those fields on its looper: -1 toasts rv, while 0 saves userinfo,
 * registers the push alias and tag, and opens Main with this screen's extras. initControl takes
 * the same success path at once when saved user info is present.
 */
package com.mivotia.cyy.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.mivotia.cyy.merchant.common.BaseActivity;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener
{
	Button btn_login_login;
	EditText mUserName,mPwd;
	MyHandler handler;
	String rv,userinfo,aliasname;
	Bundle bdl;
	/**
	 * Push tag given to every device that signs in here.
	 */
	String[] tags = {"merchant"};

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.login,true);
	}
	/**
	 * MyHandler reads rv, userinfo and aliasname, so callers set them before sending -1 or 0.
	 */
	private void sendMsg(int flag) { 
		Message msg = new Message(); 
		msg.what = flag; 
		handler.sendMessage(msg); 
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn_login_login:
			// An empty field shows a warning and breaks out of the switch before any request is
			// made.
			if (mUserName.getText().toString().length()==0) {
				rv=getString(R.string.warningtel);
				sendMsg(-1);
				break;
			}
			if (mPwd.getText().toString().length()==0) {
				rv=getString(R.string.warningpwd);
				sendMsg(-1);
				break;
			}
			final Thread tr =new Thread(){
				public void run(){
					String url = getResources().getString(R.string.interfacebase) + "mercLogin";
					Map<String, String> params = new HashMap<String, String>();
					// Only the lowercase MD5 hex of the password is sent, never the typed text.
					params.put("password", PublicComm.stringToMD5(mPwd.getText().toString()).toLowerCase());
					params.put("userName", mUserName.getText().toString());
					try {
						rv = RequestByHttpPost.doPost(params, url,Login.this);
						if(rv != null && rv.length()!=0 ){
							JSONObject jso;
							jso=new JSONObject(rv);
							// A nonzero code is a rejection, and its info text becomes the toast.
							if(jso.getInt("code")!=0)
							{
								rv=jso.getString("info");
								sendMsg(-1);
							}
							else
							{
								// The whole data object is kept as a string for updateUserInfo,
								// and its merchantId and name go into shared PublicComm state.
								userinfo=jso.getString("data");
								PublicComm.appUserId=jso.getJSONObject("data").getInt("merchantId");
								PublicComm.nickName=jso.getJSONObject("data").getString("name");
								aliasname=mUserName.getText().toString();
								sendMsg(0);
							}
						}else{
							rv=getResources().getString(R.string.networkerror);
							sendMsg(-1);
						}
					} catch (Exception e) {
						// Malformed JSON or a missing key also ends here and is shown as a network
						// error.
						e.printStackTrace();
						rv=getString(R.string.networkerror);
						sendMsg(-1);
					}
				}
			};
			tr.start();
			break;
		}
	}

	@Override
	public void initControl()
	{
		btn_login_login=(Button) findViewById(R.id.btn_login_login);
		mUserName=(EditText) findViewById(R.id.et_username_login);
		mPwd=(EditText) findViewById(R.id.et_pwd_login);
		bdl=getIntent().getExtras();
		btn_login_login.setOnClickListener(this);
		handler=new MyHandler();
		userinfo=PublicComm.getUserInfo();
		// Saved user info skips the form; unreadable JSON shows an error and leaves the form in
		// place.
		if(userinfo.length()>0){
			try {
				JSONObject jobj=new JSONObject(userinfo);
				PublicComm.appUserId=jobj.getInt("merchantId");
				PublicComm.nickName=jobj.getString("name");
				aliasname=jobj.getString("userName");
				sendMsg(0);
			} catch (JSONException e) {
				e.printStackTrace();
				rv=getString(R.string.error);
				sendMsg(-1);
			}
		}
	}

	class MyHandler extends  Handler
	{
		@Override 
		public void handleMessage (Message msg) 
		{ 

			Thread tr=Thread.currentThread();
			if(!tr.isInterrupted())
			{
				switch(msg.what)
				{
				case -1:
					ToastUtil.show(Login.this, rv);
					break;
				case 0:
					Intent it1=new Intent(Login.this,Main.class);
					if(bdl!=null)
					{
						it1.putExtras(bdl);
					}
					PublicComm.updateUserInfo(userinfo);

					Set<String> tagSet = new LinkedHashSet<String>();
					for (String sTagItme : tags) {
						tagSet.add(sTagItme);
					}
					// Alias and tags are set in two calls, each passing null for the part it does
					// not set; username 13800000000 gives alias merchant_13800000000.
					JPushInterface.setAliasAndTags(getApplicationContext(), "merchant_"+aliasname, null, null);
					JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, null);
					startActivity(it1);
					// Finishing drops the login screen from the back stack.
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg); 
			}
		}
	}
}
