/*
 * Opens a modal dialog that lists the given Data through DialogTimeListAdapter, under a title
 * message and beside a cancel icon. Both ways out dismiss the dialog before notifying the
 * listener. The type argument passes through unchanged, so one OnListItemSelected can tell which
 * picker answered.
 */
package com.lorrelix.neodoctor.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.DialogTimeListAdapter;
import com.lorrelix.neodoctor.interfaces.OnListItemSelected;
import com.lorrelix.neodoctor.models.Data;

import java.util.ArrayList;

/**
 * Minutes picker dialog, built like ShowDialog. A pick reports (type, item, index); the cancel
 * icon reports (type, null, -1).
 */
public class ShowDialogTime {
    /**
     * A void method that shares the class name, not a constructor, so callers create an instance
     * and then call it. A null mInterface is allowed; a pick then only closes the dialog.
     */
    public void ShowDialogTime(Activity activity, String msg, final int type, final ArrayList<Data> list_Dialog, final OnListItemSelected mInterface) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_item_view);
        // Back presses and outside taps cannot close it, so the row and icon listeners below are
        // the only exits, and each one reports to mInterface.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied so that only the size changes and the theme's
        // other window settings survive.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        ListView listView = dialog.findViewById(R.id.dialoglist);
        TextView text = dialog.findViewById(R.id.dialog_title);
        text.setText(msg);
        ImageView cancel = dialog.findViewById(R.id.cancel_dialog);
        // The list is passed as is; the item reported on a tap is read back from this adapter by
        // position.
        final DialogTimeListAdapter dialogTimeListAdapter = new DialogTimeListAdapter(activity, list_Dialog);
        listView.setAdapter(dialogTimeListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed first, so the dialog is already closing when the listener runs.
                dialog.dismiss();
                if (mInterface != null)
                    mInterface.setData(type, dialogTimeListAdapter.getItem(position), position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // -1 stands for no row, so listeners must accept a null item here.
                if (mInterface != null)
                    mInterface.setData(type, null, -1);
            }
        });
        dialog.show();
    }
}
