/*
 * Shows a list of Data items as time choices, each row reading the item's name followed by "
 * Mins". Both list fields refer to the caller's list rather than a copy, so changes to it appear
 * after notifyDataSetChanged. Rows keep their holder as the view's tag.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Data;

import java.util.ArrayList;
import java.util.List;

public class DialogTimeListAdapter extends BaseAdapter{

    private List<Data> originalData =null ;
    private List<Data> filteredData =null;
    private LayoutInflater mInflater;
    private Activity mContext;
    public DialogTimeListAdapter(Activity activity , ArrayList<Data> arrayList) {
        this.filteredData = arrayList;
        this.originalData = arrayList;
        this.mInflater = LayoutInflater.from(activity);
        this.mContext = activity;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the list shows no rows.
        return filteredData!=null ? filteredData.size() : 0;
    }

    @Override
    public Data getItem(int position) {
        return filteredData.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position ;
    }

    public static class ViewHolder
    {

        public TextView tvItem;


        public ViewHolder(View view)
        {

            tvItem = view.findViewById(R.id.listview_item);

        }

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row's tag, so recycled rows skip the view lookup.
        DialogListAdapter.ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.time_dialog_list, parent, false);
            holder = new DialogListAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (DialogListAdapter.ViewHolder) convertView.getTag();
        }

        // A name of "15" shows as "15 Mins".
        holder.tvItem.setText(filteredData.get(position).getName() + " Mins");
        // The background is reset on every bind, so a recycled row is transparent whatever it
        // showed before.
        holder.tvItem.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

        return convertView;
    }

}
