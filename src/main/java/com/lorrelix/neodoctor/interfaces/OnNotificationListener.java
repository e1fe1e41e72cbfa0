/*
 * Callback that receives a title, a message and an int notification id.
 */
package com.lorrelix.neodoctor.interfaces;

public interface OnNotificationListener {
	void setDataFromNotification(String title,
			String message, int idNotification);
}
