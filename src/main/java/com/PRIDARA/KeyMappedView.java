/*
 * Base view that gets key focus through FocusableView and provides a static table turning Android
 * key codes into MIDP game-action numbers or character key codes.
 */
package com.PRIDARA;

import android.content.Context;
import android.view.KeyEvent;

public abstract class KeyMappedView extends FocusableView {

	public KeyMappedView(Context context) {
		super(context);
	}

	//-------------------------------------------------------------------------
	// maps Android key codes to MIDP game actions and key codes
	public static int mapKeyCode(int code) {
		// Any key not listed below returns 0.
		int retValue = 0;

		// The d-pad keys give 1, 6, 2, 5 and 8 for up, down, left, right and centre, the MIDP
		// Canvas values for UP, DOWN, LEFT, RIGHT and FIRE. Digit keys give the ASCII code of
		// their digit, for example KEYCODE_7 gives 55 ('7'). Star and pound give 42 and 35, the
		// codes of '*' and '#'. Both bracket keys give 48, the same value as the 0 key.
		if (code == KeyEvent.KEYCODE_DPAD_UP)
			retValue = 1;
		else if (code == KeyEvent.KEYCODE_DPAD_DOWN)
			retValue = 6;
		else if (code == KeyEvent.KEYCODE_DPAD_LEFT)
			retValue = 2;
		else if (code == KeyEvent.KEYCODE_DPAD_RIGHT)
			retValue = 5;
		else if (code == KeyEvent.KEYCODE_DPAD_CENTER)
			retValue = 8;
		else if (code == KeyEvent.KEYCODE_0)
			retValue = 48;
		else if (code == KeyEvent.KEYCODE_1)
			retValue = 49;
		else if (code == KeyEvent.KEYCODE_2)
			retValue = 50;
		else if (code == KeyEvent.KEYCODE_3)
			retValue = 51;
		else if (code == KeyEvent.KEYCODE_4)
			retValue = 52;
		else if (code == KeyEvent.KEYCODE_5)
			retValue = 53;
		else if (code == KeyEvent.KEYCODE_6)
			retValue = 54;
		else if (code == KeyEvent.KEYCODE_7)
			retValue = 55;
		else if (code == KeyEvent.KEYCODE_8)
			retValue = 56;
		else if (code == KeyEvent.KEYCODE_9)
			retValue = 57;
		else if (code == KeyEvent.KEYCODE_STAR)
			retValue = 42;
		else if (code == KeyEvent.KEYCODE_POUND)
			retValue = 35;

		else if (code == KeyEvent.KEYCODE_LEFT_BRACKET)
			retValue = 48;
		else if (code == KeyEvent.KEYCODE_RIGHT_BRACKET)
			retValue = 48;

		return retValue;
	}

}
