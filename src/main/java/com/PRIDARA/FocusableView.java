package com.PRIDARA;

import android.content.Context;
import android.view.View;

/**
 * Every subclass is focusable from construction, in touch mode too.
 */
public abstract class FocusableView extends View {

	public FocusableView(Context context) {
		super(context);

		// IMPORTANT!!!
		// must be set for the view to handle key events
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

}
