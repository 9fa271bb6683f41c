/*
 * Abstract Android View that also implements InputListener, holding an enabled flag and a depth
 * value behind final accessors and leaving update, reset, release, naming, layer, readiness, setup
 * and target lookup to subclasses.
 */
package com.DraviVik;

import android.content.Context;
import android.view.View;

abstract public class DisplayElement extends View implements InputListener {

	/**
	 * Starts false, since no constructor sets it.
	 */
	protected boolean enabled;
	protected int kind;
	protected int depth;

	protected abstract void onUpdate();
	protected abstract void onReset();
	protected abstract void onRelease();
	protected abstract String getName();
	protected abstract ScrollPanel getLayer();
	protected abstract boolean isReady();
	protected abstract void setup();
	
	public abstract PageLoader getTarget();
	
	public DisplayElement(Context context) {
	    super(context);
	}
	
	public final boolean isElementEnabled() {
		return this.enabled;
	}
	
	public final void setElementEnabled(boolean value) {
		this.enabled = value;
	}
	
	public final int getDepth() {
		return this.depth;
	}
	
	public final void setDepth(int depth) {
		this.depth = depth;
	}
}
