/*
 * Lists departments for picking in a dialog, sorted by name and filterable by a case-insensitive
 * substring, with the selected department's name drawn in a highlight colour. The constructor
 * copies and sorts the given departments into originalData, which filteredData first points to.
 * Each query in ItemFilter builds a new list from originalData, and publishResults swaps it into
 * filteredData and redraws, so filtering never changes originalData. The selected row is found by
 * comparing department ids.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Department;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DepartmentListDialogAdapter extends BaseAdapter implements Filterable {

    /**
     * Sorted copy made in the constructor and not changed afterwards; every filter query starts
     * from it.
     */
    private List<Department> originalData ;
    /**
     * The list that getCount, getItem and getView read; it is first the same list object as
     * originalData, then replaced by each filter result.
     */
    private List<Department> filteredData ;
    private ItemFilter mFilter = new ItemFilter() ;
    private LayoutInflater mInflater;
    private Activity mContext;
    private Department selectedDepartment;

    public DepartmentListDialogAdapter(Activity activity, ArrayList<Department> filteredData, Department selectedDepartment) {
        this.filteredData = new ArrayList<>();
        this.originalData= new ArrayList<>();
        this.mInflater = LayoutInflater.from(activity);
        this.mContext = activity;
        this.selectedDepartment = selectedDepartment;
        // Copying into a new list means sorting below does not reorder the caller's list.
        this.originalData.addAll(filteredData);
        if(originalData!=null && originalData.size()>0){
            Collections.sort(originalData, new Comparator<Department>() {
                @Override
                public int compare(Department autoCompleteSearch, Department t1) {
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                    // uppercase letters come first in UTF-16 order.
                    return autoCompleteSearch.getName().compareTo(t1.getName());
                }
            });
        }

        this.filteredData = originalData ;
    }

    public int getCount() {
        return filteredData.size() ;
    }

    public Department getItem(int position) {
        return filteredData.get(position) ;
    }

    public long getItemId(int position) {
        // The id is the position in the current filtered list, so the same department can get a
        // different id after a new query.
        return position ;
    }

    public static class ViewHolder{

        public CheckBox checkBox;
        public TextView tvHeaderItem;


        public ViewHolder(View view){
            tvHeaderItem = view.findViewById(R.id.rowSingleLineTextTextView);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_single_line_text, parent, false);

            // The holder is made once per inflated row and kept as its tag, so recycled rows skip
            // the view lookup.
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvHeaderItem.setText(filteredData.get(position).getName());

        // Highlight the currently selected department
        if(selectedDepartment!=null){
            // Every branch sets a colour, because a recycled row may still carry the highlight
            // from the item it showed before.
            if(selectedDepartment.getId() == filteredData.get(position).getId()){
                holder.tvHeaderItem.setTextColor(mContext.getResources().getColor(R.color.neo_vasundhara_primary));
            }
            else{
                holder.tvHeaderItem.setTextColor(mContext.getResources().getColor(R.color.neo_black_color_common));
            }
        }
        else{
            holder.tvHeaderItem.setTextColor(mContext.getResources().getColor(R.color.neo_black_color_common));
        }

        return convertView ;
    }

    public Filter getFilter() {
        return mFilter ;
    }

    private class ItemFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each name are lowercased before the contains test, e.g. "car"
            // matches "Cardiology" and "Pediatric Care"; an empty query matches every department.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Department> list = originalData;

            int count = list.size();
            // Sized to the full list, the most that a query can match.
            final ArrayList<Department> nlist = new ArrayList<Department>(count);

            String filterableString ;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }


            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so the rows switch to the new list only here, in one assignment.
            filteredData = (ArrayList<Department>) results.values ;
            notifyDataSetChanged() ;
        }

    }
}
