package com.DraviVik;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.MelteVex.R;

/**
 * Edits user id, password and nickname, prefilled from AppSettings. The two buttons hand off to
 * ChangesConfirmListener and ChangesCancelListener, both built with this activity.
 */
public final class JChanges extends Activity {

	private static String strUserId = "";

	static ResultListener owner;
	EditText userIdEdit;
	EditText passwordEdit;
	EditText nicknameEdit;
	
	/**
	 * owner is static, so one value serves every instance. Set it before this activity starts; a
	 * later call replaces it.
	 */
	public static void setOwner(ResultListener listener) {
		owner = listener;
	}

	private TextView titleHint, userIdHint, passwordHint, nicknameHint;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these two calls
		// come first.
		getWindow().requestFeature(1);
		getWindow().setFlags(1024, 1024);
		this.setContentView(R.layout.userinfo); 
		titleHint = (TextView)this.findViewById(R.id.input_hint);
		String msg = AppSettings.getMessage(74);
			
		this.titleHint.setText(msg, TextView.BufferType.NORMAL);
		
		this.userIdHint = (TextView)this.findViewById(R.id.input_hint_userid);
		String pass = AppSettings.getLabel(79);
		this.userIdHint.setText(pass, TextView.BufferType.NORMAL);
		this.userIdEdit = (EditText)this.findViewById(R.id.text_edit_userid);
		String str = AppSettings.userId;
		this.userIdEdit.setText(str, TextView.BufferType.EDITABLE);
		
		this.passwordHint = (TextView)this.findViewById(R.id.input_hint_password);
		pass = AppSettings.getLabel(80);
		this.passwordHint.setText(pass, TextView.BufferType.NORMAL);
		this.passwordEdit = (EditText)this.findViewById(R.id.text_edit_password);
		str = AppSettings.password;
		this.passwordEdit.setText(str, TextView.BufferType.EDITABLE);

		this.nicknameHint = (TextView)this.findViewById(R.id.input_hint_nickname);
		pass = AppSettings.getLabel(78);
		this.nicknameHint.setText(pass, TextView.BufferType.NORMAL);
		this.nicknameEdit = (EditText)this.findViewById(R.id.text_edit_nickname);
		str = AppSettings.nickName;
		this.nicknameEdit.setText(str, TextView.BufferType.EDITABLE);

		Button confirmButton = (Button)this.findViewById(R.id.confirm);
		str = AppSettings.getLabel(21);
		confirmButton.setText(str, TextView.BufferType.NORMAL);
		confirmButton.setOnClickListener(confirmListener);
		
		Button cancelButton = (Button)this.findViewById(R.id.cancel); 
		str = AppSettings.getLabel(59);
		cancelButton.setText(str, TextView.BufferType.NORMAL);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	/**
	 * Field initializers run before onCreate, so both listeners already exist when onCreate
	 * attaches them.
	 */
	private View.OnClickListener confirmListener = new ChangesConfirmListener(this);
	private View.OnClickListener cancelListener = new ChangesCancelListener(this);
	
}
