package com.DraviVik;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import com.PRIDARA.NamedValue;

// helper
final class CreateDirConfirmListener implements View.OnClickListener
{
	CreateDirConfirmListener ( JCreateDir dir )
	{
		this.dir = dir;
	}
	
	public final void onClick ( View view )
	{
		// return confirm...
		dir.setResult ( NamedValue.LEVEL_LOW, 
						new Intent ( ).setAction ( "Confirm" ) );
		// The FileOperation is built from the typed text and the current path before the activity
		// closes. The result is set first so the caller receives Confirm.
		Editable urlValue = dir.textEdit.getText ( );
		new FileOperation ( JCreateDir.owner, 2, FileOperation.getCurrentPath ( ), 
				  		   urlValue . toString ( ) );
		dir.finish ( );		
	}
	
	private JCreateDir dir;
}
