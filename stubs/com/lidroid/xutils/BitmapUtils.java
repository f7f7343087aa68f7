/*
 * Replacement for the image-loading library (not served by any registry): display() fetches the
 * image off the main thread and sets it as the view's background on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mivotia.cyy.merchant.common.RequestByHttpPost;

/**
 * Fetches on a new thread per call, without xUtils's memory and disk cache.
 */
public class BitmapUtils {
	Context context;
	Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(final View view, final String url) {
		new Thread() {
			public void run() {
				final Drawable dw = RequestByHttpPost.getHttpBitmap(url, context);
				if (dw != null) {
					handler.post(new Runnable() {
						public void run() {
							view.setBackgroundDrawable(dw);
						}
					});
				}
			}
		}.start();
	}
}
