/*
 * Single no-argument callback that returns nothing; all of its work is left to the implementer.
 */
package com.lorrelix.neodoctor.interfaces;

public interface OnMakePreviewUrlListner {
	void makePreviewView();
}
