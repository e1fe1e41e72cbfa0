/*
 * Extends ArrayAdapter over Reason items. The constructor passes the row layout, the text view id
 * and the backing list straight to ArrayAdapter, and getView returns the recycled row it is given
 * without binding any Reason to it.
 */
package com.lorrelix.neodoctor;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReasonListViewAdapter extends ArrayAdapter<Reason> {


    private View view;
    private ArrayList<Reason> reasons=new ArrayList<>();

    public ReasonListViewAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull List<Reason> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return convertView;
    }
}
