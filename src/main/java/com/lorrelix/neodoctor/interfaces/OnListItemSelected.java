/*
 * Callback that receives a list position, its Data item and an int named what.
 */
package com.lorrelix.neodoctor.interfaces;

import com.lorrelix.neodoctor.models.Data;

public interface OnListItemSelected {
	void setData(int position, Data item,int what);
}
