package com.DraviVik;

/**
 * Receives the user id, password and nickname that JChanges confirmed.
 */
public interface ResultListener {
	public void onResult(String userId, String password, String nickName);
}
