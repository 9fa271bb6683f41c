package com.DraviVik;

/**
 * Receives the text that SmsChecker reports.
 */
public interface KeyHandler {
	void showMessage(String message);
}
