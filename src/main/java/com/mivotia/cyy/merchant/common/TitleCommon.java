/*
 * Switches a window's title bar to one of several layouts. It shows the container whose id matches
 * showllid and hides every other container listed in lls. The shown container's child views are
 * stored in the shared static th, so callers can reach them through its getters.
 */
package com.mivotia.cyy.merchant.common;

import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;

public class TitleCommon {

	/**
	 * Created on first use and reused afterwards, so views bound for an earlier window or layout
	 * stay in it until they are overwritten.
	 */
	public static TitleHolder th;
	public static  TextView tv_nowmainctrltv;
	/**
	 * The title-bar containers that titleExChange toggles; an id not in this list hides every
	 * container and binds nothing.
	 */
	static int[] lls = new int[]{
		R.id.ll_editsearch,
		R.id.ll_normal,
		R.id.ll_submit,
		R.id.ll_add,
		R.id.rl_account,
		R.id.ll_submit_main};
	
	public static void titleExChange(Window window,int showllid){
		if(th==null){
			th = new TitleHolder();
		}
		for(int tmp : lls){

			if (tmp == showllid) {
				switch (showllid) {
				case R.id.ll_editsearch:
					th.setEt_search((EditText) window.findViewById(R.id.et_search));
					th.setTv_search_left((TextView) window.findViewById(R.id.tv_search_left));
					th.setTv_search_right((TextView) window.findViewById(R.id.tv_search_right));
					break;
				case R.id.ll_normal:
					th.setTv_title((TextView) window.findViewById(R.id.tv_title));
					break;
				case R.id.ll_submit_main:
					th.setTv_back_main((TextView) window.findViewById(R.id.tv_back_main));
					th.setTv_next_text_main((TextView) window.findViewById(R.id.tv_next_text_main));
					th.setTv_back_title_main((TextView) window.findViewById(R.id.tv_back_title_main));
					break;
				case R.id.ll_submit:
					th.setTv_back((TextView) window.findViewById(R.id.tv_back));
					th.setTv_next_text((TextView) window.findViewById(R.id.tv_next_text));
					th.setTv_back_title((TextView) window.findViewById(R.id.tv_back_title));
					break;
				case R.id.ll_add:
					th.setEt_add((EditText)window.findViewById(R.id.et_add));
					th.setTv_next_text_add((TextView) window.findViewById(R.id.tv_next_text_add));
					break;
				case R.id.rl_account:
					th.setTv_account_center((TextView) window.findViewById(R.id.tv_account_center));
					th.setTv_account_right((TextView) window.findViewById(R.id.tv_account_right));
					th.setTv_account_left((TextView) window.findViewById(R.id.tv_account_left));
					break;
				}
				// Each container is looked up in the window, so every id in lls must exist in its
				// layout or findViewById returns null here.
				window.findViewById(tmp).setVisibility(View.VISIBLE);
			} else {
				window.findViewById(tmp).setVisibility(View.GONE);
			}
		}
	}
}
