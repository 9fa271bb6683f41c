/*
 * Click handler for the JCreateDir screen: it sets a LEVEL_HIGH result with a "Cancel" action and
 * finishes, without building a FileOperation as the confirm path does.
 */
package com.DraviVik;

import android.content.Intent;
import android.view.View;
import com.PRIDARA.NamedValue;

// helper
final class CreateDirCancelListener implements View.OnClickListener
{
	CreateDirCancelListener ( JCreateDir dir )
	{
		this.dir = dir;
	}
	
	public final void onClick ( View view )
	{
		// return cancel...
		dir.setResult ( NamedValue.LEVEL_HIGH, 
				new Intent ( ).setAction ( "Cancel" ) );
		dir.finish ( );
	}
	
	private JCreateDir dir;	
}
