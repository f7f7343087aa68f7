/*
 * Rejects edits that break a regex. beforeTextChanged saves the old text, and onTextChanged
 * restores it when the changed tail fails the pattern.
 */
package com.mivotia.cyy.merchant.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MyTextWatcher implements TextWatcher {
	private String tmp;
	EditText et;
	String regex;
	
	public MyTextWatcher(EditText et,String regex){
		this.et=et;
		this.regex=regex;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only text from start onward is tested, e.g. typing "#" after "abc" tests just "#".
		String text=s.toString().substring(start);
		if(text.length()>0&&!PublicComm.isValRegex(text, regex)){
			et.setText(tmp);
			et.setSelection(et.length());
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		tmp=s.toString();
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
