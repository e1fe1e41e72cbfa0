/*
 * Draws the provider's department list as single-line text rows for a ListView. getCount and
 * getView read the shared list on every call, so that list must be non-null whenever this adapter
 * is attached. A click is resolved by its position in that same list.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.models.Department;

public class DepartmentSelectionAdapter extends BaseAdapter{

    private Activity activity;
    private Department objDepartment;

    public DepartmentSelectionAdapter(Activity activity){
        this.activity=activity;
        objDepartment = DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment();
    }

    @Override
    public int getCount() {
        return DepartmentDataProvider.getOurInstance().getDepartmentArrayList().size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return placeholder values; clicks are resolved by position against
        // the provider's list instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        View row = view;
        // A recycled row is reused as given and only a missing row is inflated; inflating with a
        // null parent drops the layout parameters of the XML root.
        if(row==null){
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.row_single_line_text,null);
        }
        if(row!=null){
        TextView textViewDepartmentName = row.findViewById(R.id.rowSingleLineTextTextView);
        if(textViewDepartmentName!=null) {
            textViewDepartmentName.setText(DepartmentDataProvider.getOurInstance().getDepartmentArrayList().get(i).getDepartmentName());
        }
        }
        return  row;
    }
}
