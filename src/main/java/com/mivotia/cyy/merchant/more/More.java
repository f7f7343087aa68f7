/*
 * Drives the merchant's "more" screen, where three short menu lists open order history, reviews,
 * shop introduction, technician management and password change, check for an app update, or log
 * out. Every network call runs on a throwaway thread that stores the raw response in rv and posts
 * an integer code through sendMsg to MyHandler, which updates the views. Because rv is shared, it
 * only means something for the message just posted. Merchant details are fetched again on every
 * onResume and cached for the screens opened from the menus. An update download runs in down_file,
 * can resume from a .tmp file, reports through messages 1001 to 1003 and ends in installUpdate.
 */
package com.mivotia.cyy.merchant.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.mivotia.cyy.merchant.Login;
import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.assess.AssessList;
import com.mivotia.cyy.merchant.common.BaseActivity;
import com.mivotia.cyy.merchant.common.Config;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.RequestByHttpPost;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.mivotia.cyy.merchant.controls.NoScrollListView;
import com.mivotia.cyy.merchant.employee.EmployeeList;
import com.mivotia.cyy.merchant.entity.MoreEntity;
import com.mivotia.cyy.merchant.order.OrderHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class More extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by the merchantDetail reply (message 100) and forwarded to MercIntroduce; still null
	 * if the menu is tapped before that reply arrives, which is why it is replaced by an empty
	 * string before sending.
	 */
	String merchantDesc;
	float merchantScore;
	/**
	 * Record version from merchantDetail, passed on to MercIntroduce and UpdatePassword; stays 0
	 * until the first reply is handled.
	 */
	int version;
	/**
	 * The order of entries in each array must match the position cases in the item listener of the
	 * list it is bound to.
	 */
	private MoreEntity[] arrayMore = new MoreEntity[] {
			new MoreEntity("历史订单", true, R.drawable.more_previousorder),
			new MoreEntity("评论", true, R.drawable.more_comment), };
	private MoreEntity[] arrayAbout = new MoreEntity[] {
			new MoreEntity("店铺介绍", true, R.drawable.more_introduce),
			new MoreEntity("技师管理", true, R.drawable.more_employee),
			new MoreEntity("修改密码", true, R.drawable.more_password) };
	private MoreEntity[] arrayVersion = new MoreEntity[] {
			new MoreEntity("版本检测", false, R.drawable.more_version),
			new MoreEntity("退出登录", false, R.drawable.more_exit) };

	MoreAdapter adapterMore, adapterAbout, adapterVersion;
	RelativeLayout pop_layout_more;
	NoScrollListView more_list_more, more_list_more1, more_list_more2;
	MyHandler handler;

	TextView tv_amount, tv_progressdownload;// 账户余额
	/**
	 * Either the last raw server reply or the text to toast; worker threads write it just before
	 * posting a code, and MyHandler reads it for that code.
	 */
	String rv;

	/**
	 * Total expected bytes of the download, including any part already on disk; message 1001 uses
	 * it as the progress scale.
	 */
	private int fileSize;// 文件大小
	private int downLoadFileSize;// 下载文件大小
	/**
	 * Set from the server's appVersion field when an update is offered, and used as the name of
	 * the downloaded file.
	 */
	private String filename;// 下载文件名
	TextView tv_more_oldversion, tv_more_newversion, tv_more_download;
	LinearLayout rl_progressdownload;
	private String path = Config.SOFT_PATH; // 软件存储位置，目录
	/**
	 * down_file polls this before or after every chunk and stops with message 1003 as soon as it
	 * is false.
	 */
	boolean flag_isdownloading = false;
	int downloadTAG = 100;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back, so balance, score and description reflect edits
		// made in the child screens.
		getMerchantDetail();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.more);
	}

	/**
	 * Posts 100 when the server code is 0, so the reply is not mistaken for the version check's
	 * code 0; any other code posts -1 with the server's info text in rv.
	 */
	private void getMerchantDetail() {
		Thread tr = new Thread() {
			@Override
			public void run() {
				String url = getResources().getString(R.string.interfacebase)
						+ "merchantDetail";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("merchantId", "" + PublicComm.appUserId);
				try {
					rv = RequestByHttpPost.doPost(params, url, More.this);
					JSONObject jso = new JSONObject(rv);
					if (jso.getInt("code") != 0) {
						rv = jso.getString("info");
						sendMsg(-1);
					} else
						sendMsg(jso.getInt("code") + 100);
				} catch (Exception e) {
					e.printStackTrace();
					// Network or JSON failures fall back to the generic error text, so the default
					// handler branch has something to show.
					rv = getString(R.string.error);
					sendMsg(-1);
				}
			}
		};
		tr.start();
	}

	/**
	 * handler is created in initControl, so that must have run before any request posts a message.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the update overlay and clears the flag, which stops a running
		// down_file at its next chunk and leaves the .tmp file for a later resume.
		if (pop_layout_more.getVisibility() == View.VISIBLE) {
			pop_layout_more.setVisibility(View.GONE);
			flag_isdownloading = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initControl() {
		handler = new MyHandler();
		adapterMore = new MoreAdapter(this, arrayMore);
		adapterAbout = new MoreAdapter(this, arrayAbout);
		adapterVersion = new MoreAdapter(this, arrayVersion);
		pop_layout_more = (RelativeLayout) findViewById(R.id.pop_layout_more);
		rl_progressdownload = (LinearLayout) findViewById(R.id.rl_progressdownload);

		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_amount.setOnClickListener(this);
		tv_progressdownload = (TextView) findViewById(R.id.tv_progressdownload);

		tv_more_oldversion = (TextView) findViewById(R.id.tv_more_oldversion);
		tv_more_newversion = (TextView) findViewById(R.id.tv_more_newversion);
		tv_more_download = (TextView) findViewById(R.id.tv_more_download);

		more_list_more = (NoScrollListView) findViewById(R.id.more_list_more);
		more_list_more.setAdapter(adapterMore);

		more_list_more1 = (NoScrollListView) findViewById(R.id.more_list_more1);
		more_list_more1.setAdapter(adapterAbout);

		more_list_more2 = (NoScrollListView) findViewById(R.id.more_list_more2);
		more_list_more2.setAdapter(adapterVersion);

		more_list_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // 历史记录
					Intent it_orderhistory = new Intent(More.this,
							OrderHistory.class);
					startActivity(it_orderhistory);
					break;
				case 1:// 查看评论
					Intent it_assesslist = new Intent(More.this,
							AssessList.class);
					it_assesslist.putExtra("merchantScore", merchantScore);
					startActivity(it_assesslist);
					break;
				case 2:// 版本检测
					Thread tr = new Thread() {
						@Override
						public void run() {
							String url = getResources().getString(
									R.string.interfacebase)
									+ "version";
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("version",
									PublicComm.getVersion(More.this));
							try {
								rv = RequestByHttpPost.doPost(params, url,
										More.this);
								JSONObject jso = new JSONObject(rv);
								sendMsg(jso.getInt("code"));
							} catch (Exception e) {
								e.printStackTrace();
								rv = getString(R.string.error);
								sendMsg(-1);
							}
						}
					};
					tr.start();
					break;
				}
			}
		});

		more_list_more1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // 店铺介绍
					Intent it_mintro = new Intent(More.this,
							MercIntroduce.class);
					if (merchantDesc == null)
						merchantDesc = "";
					it_mintro.putExtra("merchantDesc", merchantDesc);
					it_mintro.putExtra("version", version);
					startActivity(it_mintro);
					break;
				case 1:// 技师管理
					Intent it_emplist = new Intent(More.this,
							EmployeeList.class);
					startActivity(it_emplist);
					break;
				case 2:// 修改密码
					Intent it_uppwd = new Intent(More.this,
							UpdatePassword.class);
					it_uppwd.putExtra("version", version);
					startActivity(it_uppwd);
					break;
				}
			}
		});

		more_list_more2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // 版本检测
					Thread tr = new Thread() {
						@Override
						public void run() {
							String url = getResources().getString(
									R.string.interfacebase)
									+ "version";
							HashMap<String, String> params = new HashMap<String, String>();
							// A reply code of 0 reaches MyHandler case 0, which reads the offered
							// build and shows the update dialog.
							params.put("appVersion",
									PublicComm.getVersion(More.this));
							try {
								rv = RequestByHttpPost.doPost(params, url,
										More.this);
								JSONObject jobj_tmp = new JSONObject(rv);
								// Non-zero codes replace rv with the server's info text; the
								// handler's default branch then hides the overlay and toasts it.
								if (jobj_tmp.getInt("code") != 0) {
									rv = jobj_tmp.getString("info");
								}
								sendMsg(jobj_tmp.getInt("code"));
							} catch (Exception e) {
								e.printStackTrace();
								rv = getString(R.string.error);
								sendMsg(-1);
							}
						}
					};
					tr.start();
					break;
				case 1:// 退出登录
					// Logging out finishes every activity listed in PublicComm.la, clears the
					// stored user info, the push alias and the push tags, opens Login and resets
					// both database path fields to null.
					for (Activity a : PublicComm.la)
						a.finish();
					PublicComm.updateUserInfo("");
					JPushInterface.setAliasAndTags(getApplicationContext(), "",
							null, null);
					Set<String> tagSet = new LinkedHashSet<String>();
					JPushInterface.setAliasAndTags(getApplicationContext(),
							null, tagSet, null);
					Intent it_quit = new Intent(More.this, Login.class);
					startActivity(it_quit);
					Config.DATABASE_PATH=null;
					Config.DATABASE_FULL_NAME=null;
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_amount:
			Intent it_amountdetail = new Intent(this, AccountDetail.class);
			startActivity(it_amountdetail);
			break;
		}
	}

	/**
	 * Handles messages on the looper of the thread that created it in initControl, turning the
	 * codes posted by sendMsg into view updates.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:// 更新信息，成功后，弹出提示
					try {
						JSONObject jso = new JSONObject(rv)
								.getJSONObject("data");
						// The data object of the version reply supplies appVersion as the download
						// file name, url as the source, and version as the text shown for the new
						// build.
						String serverversion = jso.getString("appVersion");
						filename = serverversion;
						final String s_url = jso.getString("url");
						tv_more_oldversion.setText(getString(R.string.upnowversion)
								+ "："
								+ PublicComm.getVersion(More.this));
						tv_more_newversion.setText(getString(R.string.upnewversion)
								+ "："
								+ jso.getString("version"));
						AlertDialog.Builder builder = new AlertDialog.Builder(More.this);
						builder.setMessage(getString(R.string.checkdata_foundnewversion));
						builder.setTitle(getString(R.string.tips));
						builder.setPositiveButton(getString(R.string.confirm),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Must be set before the thread starts; otherwise
										// down_file would find it false at its first check and
										// cancel at once.
										flag_isdownloading = true;
										pop_layout_more
												.setVisibility(View.VISIBLE);
										// An empty listener makes the overlay clickable, so taps
										// are consumed instead of reaching the lists underneath.
										pop_layout_more
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
													}
												});

										Thread tr = new Thread() {
											@Override
											public void run() {
												try {
													down_file(s_url);
												} catch (ClientProtocolException e) {
													e.printStackTrace();
												} catch (IOException e) {
													rv = getString(R.string.checkdata_cannotgetfilesize);
													sendMsg(-1);
													e.printStackTrace();
												}
											}
										};
										tr.start();
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 100:// 更新账户余额信息
					try {
						JSONObject jso_balance = new JSONObject(rv)
								.getJSONObject("data");
						// If a key is missing, JSONException stops the updates part way, so the
						// values set before it keep their new contents and the rest keep their old
						// ones.
						double balance = jso_balance.getDouble("balance");
						tv_amount.setText(PublicComm.getCompleteMoneyString(
								balance, More.this));
						merchantScore = (float) jso_balance.getDouble("merchantScore");
						merchantDesc = jso_balance.getString("merchantDesc");
						version = jso_balance.getInt("version");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1001:
					// Weights are counted in KB: the container's weight sum is the total, and the
					// bar's weight is the downloaded amount with a floor of one tenth so it is
					// visible from the start. For a 5,120,000-byte file the sum is 5000; at
					// 204,800 bytes the bar still uses 500, and at 1,024,000 bytes it uses 1000.
					if (rl_progressdownload.getWeightSum() != fileSize / 1024f) {
						rl_progressdownload.setWeightSum(fileSize / 1024f);
						flag_isdownloading = true;
					}
					float dlfs = downLoadFileSize / 1024f;
					tv_progressdownload
							.setLayoutParams(new LinearLayout.LayoutParams(
									0,
									LinearLayout.LayoutParams.MATCH_PARENT,
									dlfs < fileSize / 1024f / 10f ? fileSize / 1024f / 10f
											: dlfs));
					tv_more_download.setText(downLoadFileSize / 1024 + " KB/"
							+ fileSize / 1024 + " KB");
					break;
				case 1002:
					// Only the toast text depends on a .zip name; installUpdate runs either way.
					if (filename.endsWith(".zip"))
						ToastUtil
								.show(More.this,
										getResources()
												.getString(
														R.string.checkdata_upgradedone));
					else
						ToastUtil
								.show(More.this,
										getResources()
												.getString(R.string.checkdata_downloaddone));
					installUpdate();
					pop_layout_more.setVisibility(View.GONE);
					flag_isdownloading = false;
					break;
				case 1003:
					pop_layout_more.setVisibility(View.GONE);
					flag_isdownloading = false;
					break;
				// Any other code, including -1 failures and non-zero server codes, hides the
				// overlay and shows rv.
				default:
					pop_layout_more.setVisibility(View.GONE);
					ToastUtil.show(More.this, rv);
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	private void installUpdate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Asks the system to open the finished file with the Android package-archive type, which
		// starts the installer flow.
		intent.setDataAndType(Uri.fromFile(new File(path, filename)),
				"application/vnd.android.package-archive");// 打开的文件类型，
		startActivity(intent);
	}

	/**
	 * Accepts a single non-empty name segment only, with no ".", "..", slash, backslash or NUL, so
	 * the server-supplied name stays a direct entry of path.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	/**
	 * Runs on a worker thread. If the server accepts a range request, it resumes from the bytes
	 * already in the .tmp file. It posts 1001 after every chunk of up to 1024 bytes, renames the
	 * temp file to the final name and posts 1002. A cleared flag_isdownloading ends the download
	 * with 1003 and keeps the temp file.
	 */
	public void down_file(String url) throws IOException {
		if (!isPlainFileName(filename)) {
			throw new IOException("invalid file name");
		}
		// 临时文件
		File tmpfile = new File(path + filename + ".tmp");
		// Bytes left on disk by an earlier interrupted download; 0 means a fresh download.
		int localFileSize = 0;
		if (tmpfile.exists()) {
			localFileSize = (int) tmpfile.length();
		}

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		if (localFileSize > 0) {
			// 设置断点续传
			conn.setRequestProperty("RANGE", "bytes=" + localFileSize + "-");
		}
		InputStream is = conn.getInputStream();
		// Any reply other than 206 Partial Content means the range was ignored and the body is the
		// whole file, so it is written from the start instead of appended.
		if (localFileSize > 0 && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			localFileSize = 0;
		}
		RandomAccessFile oSavedFile = null;
		FileOutputStream fos = null;
		if (localFileSize > 0) {
			// On a resume the content length covers only the remaining bytes; for example, 300,000
			// bytes on disk plus 700,000 remaining gives a fileSize of 1,000,000.
			fileSize = localFileSize + conn.getContentLength();
			if (fileSize <= 0)
				throw new IOException(
						getResources()
								.getString(R.string.checkdata_cannotgetfilesize));
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			oSavedFile = new RandomAccessFile(path + filename + ".tmp", "rw");
			long nPos = localFileSize;
			oSavedFile.seek(nPos);

			byte[] b1 = new byte[1024];
			int nRead;
			// Progress starts at the resumed offset, so the bar does not drop back to zero.
			downLoadFileSize = localFileSize;
			while ((nRead = is.read(b1, 0, 1024)) > 0) {
				if (!flag_isdownloading) {
					oSavedFile.close();
					is.close();
					sendMsg(1003);
					return;
				}
				oSavedFile.write(b1, 0, nRead);
				downLoadFileSize += nRead;
				sendMsg(1001);
			}
			oSavedFile.close();
		} else {
			// A missing length header yields -1, which the next check rejects because progress
			// needs a total.
			fileSize = conn.getContentLength();
			if (fileSize <= 0)
				throw new IOException(
						getResources()
								.getString(R.string.checkdata_cannotgetfilesize));
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// Opening the stream this way truncates any stale temp file, which matters when a
			// resume was refused.
			fos = new FileOutputStream(path + filename + ".tmp");
			byte[] buf = new byte[1024];
			// 写到本地,临时文件
			downLoadFileSize = 0;
			while (true) {
				// The flag is checked before each read, so at most one more chunk is written after
				// back is pressed.
				if (!flag_isdownloading) {
					fos.close();
					is.close();
					sendMsg(1003);
					return;
				}
				int numread = is.read(buf);
				if (numread == -1) {
					break;
				}

				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				sendMsg(1001);
			}
			fos.close();

		}
		try {
			// 下载完毕后，重命名目标文件名
			File oldfile = new File(path + filename);
			// Any existing file with the final name is deleted before the temp file is renamed
			// onto it.
			if (oldfile.exists()) {
				oldfile.delete();
			}
			tmpfile.renameTo(oldfile);
		} catch (Exception e) {
			throw new RuntimeException("file err");
		}
		sendMsg(1002); // 下载和更名都完成了，让更新属性，顺便装载
		try {
			is.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

}
