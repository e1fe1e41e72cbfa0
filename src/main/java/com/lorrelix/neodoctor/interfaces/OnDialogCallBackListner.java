/*
 * Pair of no-argument callbacks, one positive and one negative.
 */
package com.lorrelix.neodoctor.interfaces;

public interface OnDialogCallBackListner {
	void positiveCallBack();
	void negativeCallBack();
}
