/*
 * Shows a full-screen dialog with a title, one empty text field, and confirm and cancel buttons,
 * all labelled from AppSettings by index. Clicks go to listener objects built around this
 * activity. The static owner, a FileBrowser, is set through setOwner and shared by every instance.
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

public final class JCreateDir extends Activity {

	static FileBrowser owner;
	
	EditText textEdit;
	
	public static void setOwner(FileBrowser browser) {
		owner = browser;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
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
	 * These initialisers run at construction, before onCreate, so the buttons receive non-null
	 * listeners.
	 */
	private View.OnClickListener confirmListener = new CreateDirConfirmListener(this);
	private View.OnClickListener cancelListener = new CreateDirCancelListener(this);
}
