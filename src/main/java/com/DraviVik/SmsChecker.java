/*
 * Decides in a background thread whether a text message can be sent and reports the result through
 * a listener. The constructor starts a thread on this object. run then sets the shared static
 * smsAvailable and chooses which label to show from mode and confirmed.
 */
package com.DraviVik;

/**
 * 判断手机是否可以发短信，并通过监听器提示结果。
 */
public final class SmsChecker implements Runnable {
	/**
	 * 手机是否正常发短信。
	 */
	private static boolean smsAvailable;

	private int mode = 0;
	private boolean confirmed = false;
	private String number = null;
	private String content = null;
	private MessageListener listener = null;

	public SmsChecker() {
		new Thread(this).start();
	}

	public final void run() {
		String num = number;
		smsAvailable = false;
		try {
			String TEL = "sms://" + num;
			smsAvailable = true;
		} catch (SecurityException e) {
			smsAvailable = false;
		} catch (Exception ex) {
			smsAvailable = false;
		}
		// Mode 0 reports only success. Modes 1 and 2 report both outcomes when confirmed, and
		// otherwise only failure.
		if (mode == 0) {
			if ( listener != null) { 
				if (smsAvailable) {
					listener.showMessage(AppSettings.getLabel(84));
				}
			}
		} else if (mode == 1 || mode == 2) {
			if (confirmed) {
				if (listener != null) { 
					if (smsAvailable) {
						listener.showMessage(AppSettings.getLabel(64));
					} else {
						listener.showMessage(AppSettings.getLabel(65));
					}
				}
			} else {
				if (!smsAvailable && listener != null) {	
					listener.showMessage(AppSettings.getLabel(65));
				}
			}
		}
	}
}
