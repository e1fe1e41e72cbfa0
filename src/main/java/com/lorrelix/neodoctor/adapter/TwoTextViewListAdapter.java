/*
 * Lists Data items as a name with an optional sub-name, highlights the item whose string id equals
 * selectedId, and narrows the list by a case-insensitive substring match on the name. The
 * constructor copies the given items into originalData, and every filter pass reads from that
 * list. filteredData is what getCount, getItem and getView index, and publishResults swaps it for
 * each filter result. Positions therefore refer to the filtered list, not to the input list.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.Data;

import java.util.ArrayList;
import java.util.List;

public class TwoTextViewListAdapter extends BaseAdapter implements Filterable {
    /**
     * Copy of the constructor's items; the source every filter pass reads.
     */
    private List<Data> originalData = null;
    /**
     * Starts as the same list object as originalData and is replaced, not modified, by each filter
     * result.
     */
    private List<Data> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;
    private ArrayList<Data> list;
    /**
     * Id of the item to highlight. It is set only in the constructor and may be null.
     */
    private String selectedId;

    public TwoTextViewListAdapter(Activity activity, ArrayList<Data> appointmentArrayList,String selectedId) {
        this.activity = activity;
        this.filteredData = new ArrayList<Data>();
        this.originalData = new ArrayList<Data>();
        this.list = new ArrayList<>();
        this.list.addAll(appointmentArrayList);
        this.selectedId=selectedId;
        this.originalData.addAll(appointmentArrayList);
        this.filteredData = originalData;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the filtered list, so positions are only valid against the current filter
        // result.
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.two_linear_text_view, parent, false);
        }
        if (convertView != null) {
            TextView nameTextView = convertView.findViewById(R.id.nameTextView);
            TextView subNameTextView = convertView.findViewById(R.id.subNameTextView);
            Data data = filteredData.get(position);
            if (nameTextView != null) {
                // A null name leaves whatever text a recycled view already held.
                if (data.getName() != null) {
                    // Shows the name as is. The same applies to the sub-name.
                    nameTextView.setText(data.getName());
                }
            }
            if (subNameTextView != null) {
                // A null sub-name hides its view. The view is made visible again when a later item
                // bound to it has one.
                if (data.getSubName() != null) {
                    subNameTextView.setVisibility(View.VISIBLE);
                    subNameTextView.setText(data.getSubName());
                } else {
                    subNameTextView.setVisibility(View.GONE);
                }
            }
            // Colours change only when selectedId is non-null. Otherwise a reused view keeps its
            // earlier colours. The views are used here without the null checks above.
            if(selectedId!=null)
            {
                // equals is called on selectedId, so an item with a null strId counts as not
                // selected.
                if(selectedId.equals(data.getStrId()))
                {
                    nameTextView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                    subNameTextView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                }else{
                    nameTextView.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
                    subNameTextView.setTextColor(activity.getResources().getColor(R.color.neo_dark_gray_color));
                }
            }
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    /**
     * Filter calls performFiltering on a worker thread and publishResults on the UI thread. Only
     * publishResults writes filteredData.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // constraint must be non-null. It and each name are lower-cased with the default
            // locale. An empty constraint matches every item with a non-null name, and items with
            // a null name never pass.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Data> list = originalData;
            int count = list.size();
            // Sized to the full list, the most items a result can hold.
            final ArrayList<Data> nlist = new ArrayList<Data>(count);
            String filterableString = null;
            for (int i = 0; i < count; i++) {
                if (list.get(i).getName() != null) {
                    filterableString = list.get(i).getName();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
            }
            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ArrayList. The list is then
            // redrawn from the new result.
            filteredData = (ArrayList<Data>) results.values;
            notifyDataSetChanged();
        }
    }
}
