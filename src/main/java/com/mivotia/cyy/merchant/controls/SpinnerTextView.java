/*
 * Acts as a picker: a click opens a dialog listing the entries of a JSON array, and choosing one
 * stores that entry's display text and value and shows the text. The array comes either from an
 * asset file named in XML, which is read again on every click, or from setSelectedJSON, which
 * replaces the click listener. One AlertDialog is created on first use and reused after that.
 */
package com.mivotia.cyy.merchant.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivotia.cyy.merchant.R;
import com.mivotia.cyy.merchant.common.PublicComm;
import com.mivotia.cyy.merchant.common.ToastUtil;
import com.mivotia.cyy.merchant.common.WeekSelecterAdapter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class SpinnerTextView extends TextView {
	String jsonfile;
	String returntext;
	String returnvalue;
	String itemCm;
	String itemNo;
	Context context;
	AlertDialog myDialog;
	JSONArray jarr;
	/**
	 * The jsonfile, itemCm and itemNo layout attributes are looked up under this namespace URI, so
	 * a layout must declare them with it or they read as null.
	 */
	private final String nameSpace="http://com.mivotia.android";
	public SpinnerTextView(Context context) {
		super(context);
		this.context=context;
	}
	public SpinnerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		jsonfile=attrs.getAttributeValue(nameSpace, "jsonfile");
		itemCm=attrs.getAttributeValue(nameSpace, "itemCm");
		itemNo=attrs.getAttributeValue(nameSpace, "itemNo");
		returntext="";
		returnvalue="";
		this.context=context;
		// A missing or empty attribute falls back to the literal key name, so entries are then
		// read with the keys "itemCm" and "itemNo".
		if (itemCm==null||itemCm.length()==0) {
			itemCm="itemCm";
		}
		if (itemNo==null||itemNo.length()==0) {
			itemNo="itemNo";
		}
		// Without a jsonfile attribute no click listener is set, and clicks do nothing until
		// setSelectedJSON is called.
		if (jsonfile!=null&&jsonfile.length()!=0) {
			setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (jsonfile.length()>0) {
						bindSpinner(jsonfile, SpinnerTextView.this.context);	
					}
				}
			});
		}
	}
	
	public void setSelectedJSON(final JSONArray jarr_tmp,String itemCm,String itemNo){
		jarr=jarr_tmp;
		this.itemCm=itemCm;
		this.itemNo=itemNo;
		setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				bindSpinnerByJson(context);	
			}
		});
	}
	
	/**
	 * The array's length is checked on each click rather than here, so nodata is shown as a toast
	 * only if the array is still empty when the view is clicked.
	 */
	public void setSelectedJSON(final JSONArray jarr_tmp,String itemCm,String itemNo,final String nodata){
		jarr=jarr_tmp;
		this.itemCm=itemCm;
		this.itemNo=itemNo;
		setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (jarr_tmp.length()==0) {
					ToastUtil.show(context, nodata);
				}else{
					bindSpinnerByJson(context);
				}					
			}
		});
	}
	
	
	private void bindSpinnerByJson(Context context) {
		if (myDialog==null) {
			myDialog=new AlertDialog.Builder(context).create();
		}		
		myDialog.show();
		// The content view is replaced after show() on every open, so the list is inflated fresh
		// each time.
		myDialog.getWindow().setContentView(R.layout.weekselecter);
		ListView lv_weekselecter = (ListView) myDialog.getWindow()
				.findViewById(R.id.lv_weekselecter);
		WeekSelecterAdapter wsa =new WeekSelecterAdapter(myDialog.getContext(), jarr,itemCm,itemNo);
		lv_weekselecter.setAdapter(wsa);
		lv_weekselecter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// The position is used directly as the index into jarr. If itemCm is read but
					// itemNo is missing, returntext is updated while returnvalue and the shown
					// text are not, and the dialog still closes.
					returntext=jarr.getJSONObject(position).getString(itemCm);
					returnvalue=jarr.getJSONObject(position).getString(itemNo);
					setText(returntext);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				myDialog.dismiss();		
			}
		});
	}	
	private void bindSpinner(String txtName,Context context) {
		if (myDialog==null) {
			myDialog=new AlertDialog.Builder(context).create();
		}		
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.weekselecter);
		ListView lv_weekselecter = (ListView) myDialog.getWindow()
				.findViewById(R.id.lv_weekselecter);
		// If the file cannot be opened or parsed, the new list gets no adapter and shows nothing,
		// while jarr keeps its earlier value.
		try {
			// load the item list from the asset file
			jarr=new JSONArray(PublicComm.streamToString(getResources().getAssets().open(txtName)));
			WeekSelecterAdapter wsa =new WeekSelecterAdapter(myDialog.getContext(), jarr,itemCm,itemNo);
			lv_weekselecter.setAdapter(wsa);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		lv_weekselecter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					returntext=jarr.getJSONObject(position).getString(itemCm);
					returnvalue=jarr.getJSONObject(position).getString(itemNo);
					setText(returntext);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				myDialog.dismiss();
				
				
			}
		});
	}

	public String getReturntext() {
		return returntext;
	}
	public void setReturntext(String returntext) {
		this.returntext = returntext;
	}
	public String getReturnvalue() {
		return returnvalue;
	}
	public void setReturnvalue(String returnvalue) {
		this.returnvalue = returnvalue;
	}

	
	
	
}
