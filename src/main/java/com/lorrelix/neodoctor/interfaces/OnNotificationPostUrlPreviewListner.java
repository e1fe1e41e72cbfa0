package com.lorrelix.neodoctor.interfaces;

import com.lorrelix.neodoctor.models.Notification;

public interface OnNotificationPostUrlPreviewListner {
	/**
	 * Despite the get prefix, this receives a Notification and returns nothing.
	 */
	void getNotificationObject(Notification notification);
}
