/*
 * Handles a click by giving the TextArea a LEVEL_LOW result with a "Confirm" intent, passing the
 * edited text to the static TextArea.owner when one is set, and then finishing the TextArea; the
 * text is read before finish() runs.
 */
package com.DraviVik;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import com.PRIDARA.NamedValue;

final class TextAreaConfirmListener
implements View.OnClickListener
{
    private TextArea textArea;

    TextAreaConfirmListener( TextArea textArea )
    {
        this.textArea = textArea;
    }

    @Override
    public final void onClick( View view )
    {
        textArea.setResult( NamedValue.LEVEL_LOW,
                            new Intent().setAction( "Confirm" ) );

        Editable editable = textArea.textEdit.getText();

        if ( TextArea.owner != null )
            TextArea.owner.onTextConfirmed( editable.toString() );

        textArea.finish();
    }
}
