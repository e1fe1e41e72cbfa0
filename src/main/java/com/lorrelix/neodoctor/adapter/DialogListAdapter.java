/*
 * Fills a ListView with the names of a list of Data, inflating each row from time_dialog_list and
 * keeping a ViewHolder in the row's tag so recycled rows skip the view lookup.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Data;

import java.util.ArrayList;

/**
 * Plain list of Data items, each shown by its name.
 */
public class DialogListAdapter extends BaseAdapter {

    private ArrayList<Data> dataList;
    private Activity mContext;

    public DialogListAdapter(Activity activity, ArrayList<Data> arrayList) {
        this.dataList = arrayList;
        this.mContext = activity;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows rather than failing here.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Data getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items move or are removed.
        return position;
    }

    public static class ViewHolder {
        public TextView tvItem;

        public ViewHolder(View view) {
            tvItem = view.findViewById(R.id.listview_item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a row not handed back for reuse is inflated; its holder is stored as the tag for
        // later reuse.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.time_dialog_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row was made by this method, so its tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvItem.setText(dataList.get(position).getName());
        return convertView;
    }
}
