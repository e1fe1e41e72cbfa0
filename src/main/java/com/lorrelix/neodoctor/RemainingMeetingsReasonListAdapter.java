/*
 * Lists the first names of the selected Doctor's arrayListAssDoctors, one row per entry, and shows
 * no rows when that list is null. The layout for every row is picked from the list's total size:
 * up to two entries use the two-image layout, more than two the three-image layout.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class RemainingMeetingsReasonListAdapter extends  BaseAdapter
{

    private Doctor objSelectedDoctor;
    private Activity activity;

    public RemainingMeetingsReasonListAdapter(Activity activity, Doctor objSelectedDoctor) {
        this.activity=activity;
        this.objSelectedDoctor=objSelectedDoctor;
    }

    private enum ViewType {
        FIRST_ROW,
        SECOND_ROW
    }

    @Override
    public int getItemViewType(int position) {
        // Both overrides defer to BaseAdapter, which reports one view type, so any recycled row
        // may come back for any position.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        if(objSelectedDoctor.arrayListAssDoctors!=null)
        return objSelectedDoctor.arrayListAssDoctors.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a doctor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // getView is only asked for positions below getCount, which is 0 when the list is null, so
        // the list is non-null here. With 3 entries, for example, every row uses the three-image
        // layout.
        final int size=objSelectedDoctor.arrayListAssDoctors.size();

        if (convertView == null) {
            if (size <=2){
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_two_imageview, null);
            }else if (size >2){
                convertView = activity.getLayoutInflater().inflate(R.layout.single_line_three_imageview, null);
            }
        }

        if (convertView != null)
        {
            // The name is bound in both layouts.
            TextView textView = convertView.findViewById(R.id.circularImageViewTextView);
            if (objSelectedDoctor.arrayListAssDoctors != null) {
                textView.setText(objSelectedDoctor.arrayListAssDoctors.get(position).getFirstName());
            }
        }

        return convertView;
    }

}
