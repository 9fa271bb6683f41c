/*
 * Ends the TextArea activity with result code NamedValue.LEVEL_HIGH and a Cancel action; unlike
 * the confirm listener, it passes no text to TextArea.owner.
 */
package com.DraviVik;

import android.content.Intent;
import android.view.View;
import com.PRIDARA.NamedValue;

/**
 * Dialog cancel button click handler
 * 
 */
final class TextAreaCancelListener implements View.OnClickListener
{
    private TextArea activity;

    TextAreaCancelListener(TextArea activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
    	activity.setResult(NamedValue.LEVEL_HIGH, new Intent().setAction("Cancel"));    	
    	// setResult has to come before finish() for the result to reach the caller.
    	activity.finish();
    }
}
