/*
 * Callback that hands one Notification object to its implementer.
 */
package com.lorrelix.neodoctor.interfaces;

import com.lorrelix.neodoctor.models.Notification;

public interface OnNotificationPostUrlPreviewListner {
	void onNotificationObject(Notification notification);
}
