package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.Reason;

import java.util.ArrayList;

/**
 * Shows each reason as its name followed by its getSize value in parentheses.
 */
public class ReasonItemListAdapter extends RecyclerView.Adapter<ReasonItemListAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<Reason> reasonArrayList;
    private int count;

    public ReasonItemListAdapter(Activity activity, ArrayList<Reason> reasonArrayList) {
        this.activity = activity;
        // Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
        this.reasonArrayList = reasonArrayList;
        notifyDataSetChanged();
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }



    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder).
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView list_item;

        public ViewHolder(View v) {
            super(v);

            list_item =  v.findViewById(R.id.list_item);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.single_line_text_view, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        if (viewHolder.list_item != null) {
            // The spaces pad the text on both sides, e.g. "    Checkup (3)     ".
            viewHolder.list_item.setText("    " + reasonArrayList.get(position).getName() + " (" + reasonArrayList.get(position).getSize() + ")     ");

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        return reasonArrayList.size();
    }

}
