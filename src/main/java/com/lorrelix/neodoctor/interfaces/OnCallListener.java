/*
 * Callback that receives a phone number string from its caller.
 */
package com.lorrelix.neodoctor.interfaces;

public interface OnCallListener {
	void onCall(String phoneNo);
}
