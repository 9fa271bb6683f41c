/*
 * Click handler for the JChanges screen: it sets a NamedValue.LEVEL_HIGH result whose Intent
 * action is "Cancel", then finishes the activity without storing any field values.
 */
package com.DraviVik;

import android.content.Intent;
import android.view.View;
import com.PRIDARA.NamedValue;

// helper class
final class ChangesCancelListener implements View.OnClickListener
{
	ChangesCancelListener ( JChanges changes )
	{
		this.changes = changes;
	}
	
	public final void onClick ( View view )
	{
		// return cancel...
		changes.setResult ( NamedValue.LEVEL_HIGH, 
							new Intent ( ).setAction ( "Cancel" ) );
		changes.finish ( );

	}
	
	private JChanges changes;	
}
