package com.DraviVik;

/**
 * Receives the text that SmsChecker reports.
 */
public interface MessageListener {
	void showMessage(String message);
}
