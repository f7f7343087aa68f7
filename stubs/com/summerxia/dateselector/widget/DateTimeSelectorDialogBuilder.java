/*
 * Replacement for the date selector library (not served by any registry): shows Android's date
 * picker on today and hands the picked day on as yyyy-MM-dd.
 */
package com.summerxia.dateselector.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Opens the platform date picker at today; month + 1 turns its zero-based month into yyyy-MM-dd.
 */
public class DateTimeSelectorDialogBuilder {
	public interface OnSaveListener {
		void onSaveSelectedDate(String selectedDate);
	}

	Context context;
	OnSaveListener onSaveListener;

	DateTimeSelectorDialogBuilder(Context context) {
		this.context = context;
	}

	public static DateTimeSelectorDialogBuilder getInstance(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	public void setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
	}

	public void show() {
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (onSaveListener != null) {
					onSaveListener.onSaveSelectedDate(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}
}
