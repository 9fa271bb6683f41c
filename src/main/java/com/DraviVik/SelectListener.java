package com.DraviVik;

import com.PRIDARA.NamedValue;

// callback invoked by widgets when they are selected...
public interface SelectListener
{
	/**
	 * LinkItem passes its task as callbackInfo and itself as source.
	 */
	public void onSelected ( NamedValue callbackInfo, Widget source );
}
