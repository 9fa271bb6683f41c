/*
 * Activity base class that only forwards onCreate; AComic2 extends it.
 */
package com.PRIDARA;

import android.app.Activity;
import android.os.Bundle;

public abstract class MIDlet extends Activity
{
	@Override
	public void onCreate(Bundle bundle)
  {
	  super.onCreate(bundle);	  
	}
}
