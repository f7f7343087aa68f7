/*
 * Holds one row of the "more" list: a title, a flag for whether the row leads to a further level,
 * and an int id for its icon, all given to the constructor and changeable through the setters.
 */
package com.mivotia.cyy.merchant.entity;

/**
 * "更多"的列表摘要数据Bean
 */
public class MoreEntity {
	/** 标题 */
	String moreTitle;
	/** 是否还有下一层 */
	boolean isNext;
	/** 图标 */
	int drawableId;

	/**
	 * No argument is checked, so a null title is stored as given.
	 */
	public MoreEntity(String moreTitle, boolean isNext, int drawableId) {
		this.moreTitle = moreTitle;
		this.isNext = isNext;
		this.drawableId = drawableId;
	}

	/**
	 * 获取标题
	 */
	public String getMoreTitle() {
		return moreTitle;
	}

	/**
	 * 设置标题
	 * 
	 * @param moreTitle
	 *            标题
	 */
	public void setMoreTitle(String moreTitle) {
		this.moreTitle = moreTitle;
	}

	/**
	 * 获取是否有下一层
	 */
	public boolean isNext() {
		return isNext;
	}

	/**
	 * 设置是否有下一层
	 */
	public void setisNext(boolean isNext) {
		this.isNext = isNext;
	}

	/**
	 * 获取图片id
	 */
	public int getDrawableId() {
		return drawableId;
	}

	/**
	 * 设置图片id
	 */
	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

}
