/*
 * Click handler that confirms the JChanges form: it sets a LEVEL_LOW "Confirm" result, copies the
 * user id, password and nickname fields into the static AppSettings, tells JChanges.owner if one
 * is set, then finishes the activity.
 */
package com.DraviVik;

import android.content.Intent;
import android.view.View;
import com.PRIDARA.NamedValue;

// helper class...
final class ChangesConfirmListener implements View.OnClickListener
{
	ChangesConfirmListener ( JChanges changes )
	{
		this.changes = changes;
	}
	
	public final void onClick ( View view )
	{
		// return confirm...
		changes.setResult ( NamedValue.LEVEL_LOW, 
							new Intent ( ).setAction ( "Confirm" ) );
		AppSettings.userId = changes.userIdEdit.getText ( ).toString ( );
		AppSettings.password = changes.passwordEdit.getText ( ).toString ( );
		AppSettings.nickName = changes.nicknameEdit.getText ( ).toString ( );
		// owner is a static field and may be unset; the settings are stored either way.
		if ( JChanges.owner != null ) {
			JChanges.owner.onResult ( AppSettings.userId, 
											AppSettings.password,
											AppSettings.nickName );
		}
		changes.finish ( );	
	}
	
	private JChanges changes;
}
