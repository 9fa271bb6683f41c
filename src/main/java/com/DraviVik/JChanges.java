/*
 * Shows a full-screen form for editing the user id, password and nickname. Each field starts with
 * the matching value held in AppSettings, and every label comes from AppSettings by index. Clicks
 * on confirm and cancel go to listener objects built around this activity. The static owner is set
 * through setOwner and is shared by every instance of the screen.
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

public final class JChanges extends Activity {

	private static String strUserId = "";

	/**
	 * Static, so it holds whichever listener setOwner received last. In the shown code only
	 * setOwner assigns it, so setOwner has to run before anything reads it.
	 */
	static ResultListener owner;
	EditText userIdEdit;
	EditText passwordEdit;
	EditText nicknameEdit;
	
	public static void setOwner(ResultListener listener) {
		owner = listener;
	}

	private TextView titleHint, userIdHint, passwordHint, nicknameHint;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this call has to stay ahead of it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.userinfo); 
		titleHint = (TextView)this.findViewById(R.id.input_hint);
		this.titleHint.setText(AppSettings.getMessage(74), TextView.BufferType.NORMAL);
		
		this.userIdHint = (TextView)this.findViewById(R.id.input_hint_userid);
		this.userIdHint.setText(AppSettings.getLabel(79), TextView.BufferType.NORMAL);
		this.userIdEdit = (EditText)this.findViewById(R.id.text_edit_userid);
		this.userIdEdit.setText(AppSettings.userId, TextView.BufferType.EDITABLE);
		
		this.passwordHint = (TextView)this.findViewById(R.id.input_hint_password);
		this.passwordHint.setText(AppSettings.getLabel(80), TextView.BufferType.NORMAL);
		this.passwordEdit = (EditText)this.findViewById(R.id.text_edit_password);
		this.passwordEdit.setText(AppSettings.password, TextView.BufferType.EDITABLE);

		this.nicknameHint = (TextView)this.findViewById(R.id.input_hint_nickname);
		this.nicknameHint.setText(AppSettings.getLabel(78), TextView.BufferType.NORMAL);
		this.nicknameEdit = (EditText)this.findViewById(R.id.text_edit_nickname);
		this.nicknameEdit.setText(AppSettings.nickName, TextView.BufferType.EDITABLE);

		Button confirmButton = (Button)this.findViewById(R.id.confirm);
		confirmButton.setText(AppSettings.getLabel(21), TextView.BufferType.NORMAL);
		confirmButton.setOnClickListener(confirmListener);
		
		Button cancelButton = (Button)this.findViewById(R.id.cancel); 
		cancelButton.setText(AppSettings.getLabel(59), TextView.BufferType.NORMAL);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	/**
	 * Instance field initialisers run when the activity is constructed, which is before onCreate.
	 * Both listeners therefore already exist when onCreate attaches them, even though they are
	 * declared below it.
	 */
	private View.OnClickListener confirmListener = new ChangesConfirmListener(this);
	private View.OnClickListener cancelListener = new ChangesCancelListener(this);
	
}
