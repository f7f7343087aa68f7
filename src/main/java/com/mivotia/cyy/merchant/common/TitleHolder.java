/*
 * Holds references to title-bar views so other code can read and set them after
 * TitleCommon.titleExChange has found them in a window. Each field is filled only when its
 * container is the one shown, so any getter can return null or a view from an earlier layout.
 */
package com.mivotia.cyy.merchant.common;

import android.widget.EditText;
import android.widget.TextView;

public class TitleHolder {
	/**
	 * Bound only when ll_normal is shown.
	 */
	private TextView tv_title;//一级主标题
	private TextView tv_back_title;//一级二级标题同用
	private TextView tv_back_title_main;//一二级带标签用
	/**
	 * tv_back, tv_next_text and tv_back_title are bound together when ll_submit is shown.
	 */
	private TextView tv_back;
	/**
	 * tv_back_main, tv_next_text_main and tv_back_title_main are bound together when
	 * ll_submit_main is shown.
	 */
	private TextView tv_back_main;
	private TextView tv_next_text;
	/**
	 * Bound together with et_add when ll_add is shown.
	 */
	private TextView tv_next_text_add;
	private TextView tv_next_text_main;
	/**
	 * The three account views are bound together when rl_account is shown.
	 */
	private TextView tv_account_left;
	private TextView tv_account_center;
	private TextView tv_account_right;
	
	/**
	 * The search side views are bound together with et_search when ll_editsearch is shown.
	 */
	private TextView tv_search_left;
	private TextView tv_search_right;
	
	private EditText et_search;
	private EditText et_add;
	
	/**
	 * Getters and setters only store and return the reference; they never look up or create views.
	 */
	public TextView getTv_back_main() {
		return tv_back_main;
	}
	public void setTv_back_main(TextView tv_back_main) {
		this.tv_back_main = tv_back_main;
	}
	public TextView getTv_next_text_main() {
		return tv_next_text_main;
	}
	public void setTv_next_text_main(TextView tv_next_text_main) {
		this.tv_next_text_main = tv_next_text_main;
	}
	public TextView getTv_back_title_main() {
		return tv_back_title_main;
	}
	public void setTv_back_title_main(TextView tv_back_title_main) {
		this.tv_back_title_main = tv_back_title_main;
	}
	public TextView getTv_search_right() {
		return tv_search_right;
	}
	public void setTv_search_right(TextView tv_search_right) {
		this.tv_search_right = tv_search_right;
	}
	public TextView getTv_search_left() {
		return tv_search_left;
	}
	public void setTv_search_left(TextView tv_search_left) {
		this.tv_search_left = tv_search_left;
	}
	public TextView getTv_account_left() {
		return tv_account_left;
	}
	public void setTv_account_left(TextView tv_account_left) {
		this.tv_account_left = tv_account_left;
	}
	public TextView getTv_account_center() {
		return tv_account_center;
	}
	public void setTv_account_center(TextView tv_account_center) {
		this.tv_account_center = tv_account_center;
	}
	public TextView getTv_account_right() {
		return tv_account_right;
	}
	public void setTv_account_right(TextView tv_account_right) {
		this.tv_account_right = tv_account_right;
	}
	
	public EditText getEt_search() {
		return et_search;
	}
	public void setEt_search(EditText et_search) {
		this.et_search = et_search;
	}
	public TextView getTv_back() {
		return tv_back;
	}
	public void setTv_back(TextView tv_back) {
		this.tv_back = tv_back;
	}
	public TextView getTv_next_text() {
		return tv_next_text;
	}
	public void setTv_next_text(TextView tv_next_text) {
		this.tv_next_text = tv_next_text;
	}
	public TextView getTv_back_title() {
		return tv_back_title;
	}
	public void setTv_back_title(TextView tv_back_title) {
		this.tv_back_title = tv_back_title;
	}
	public TextView getTv_title() {
		return tv_title;
	}
	public void setTv_title(TextView tv_title) {
		this.tv_title = tv_title;
	}
	public EditText getEt_add() {
		return et_add;
	}
	public void setEt_add(EditText et_add) {
		this.et_add = et_add;
	}
	public TextView getTv_next_text_add() {
		return tv_next_text_add;
	}
	public void setTv_next_text_add(TextView tv_next_text_add) {
		this.tv_next_text_add = tv_next_text_add;
	}
	
	
}
