/*
 * Shows a full-screen dialog with a title, one empty text field, and confirm and cancel buttons
 * labelled from AppSettings by index, and passes clicks to listeners built around this activity.
 * The static owner is set through setOwner. Neither the class nor onCreate is final, so a subclass
 * can extend the screen.
 */
package com.DraviVik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.MelteVex.R;

public class TextArea extends Activity{

	static TextAreaTarget  owner;
	EditText textEdit;
	
	public static void setOwner(TextAreaTarget target) {
		owner = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.textarea); 
		TextView title = (TextView)this.findViewById(R.id.input_hint);
		String msg = AppSettings.getMessage(74);
		title.setText(msg, TextView.BufferType.NORMAL);
		
		this.textEdit = (EditText)this.findViewById(R.id.text_edit);
		msg = "";
		this.textEdit.setText(msg, TextView.BufferType.EDITABLE);
		
		Button confirmButton = (Button)this.findViewById(R.id.confirm);
		msg = AppSettings.getLabel(21);
		confirmButton.setText(msg, TextView.BufferType.NORMAL);
		confirmButton.setOnClickListener(confirmListener);
		
		Button cancelButton = (Button)this.findViewById(R.id.cancel);
		msg = AppSettings.getLabel(59);
		cancelButton.setText(msg, TextView.BufferType.NORMAL);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	/**
	 * These run at construction, before onCreate, so both buttons receive non-null listeners.
	 */
	private View.OnClickListener confirmListener = new TextAreaConfirmListener(this);
	private View.OnClickListener cancelListener = new TextAreaCancelListener(this);
}
