/*
 * Builds and shows a modal, title-less list dialog from a list of Data items and reports the
 * picked item through an OnListItemSelected callback. The dialog closes only through a list click
 * or the cancel icon, and a click reports the item together with its index in the caller's list.
 */
package com.lorrelix.neodoctor.models;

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
import com.lorrelix.neodoctor.adapter.DialogListAdapter;
import com.lorrelix.neodoctor.interfaces.OnListItemSelected;

import java.util.ArrayList;

public class ShowDialog {
    public void showDialog(Activity activity, String msg, int type, ArrayList<Data> list_Dialog, OnListItemSelected mInterface) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_item_view);
        // Back presses and outside touches do not close it, so the cancel icon and item clicks are
        // the only ways out.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first so values set by the theme are kept and
        // only width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        ListView listView = dialog.findViewById(R.id.dialoglist);
        TextView text = dialog.findViewById(R.id.dialog_title);
        text.setText(msg);
        ImageView cancel = dialog.findViewById(R.id.cancel_dialog);
        final DialogListAdapter dialogListAdapter = new DialogListAdapter(activity, list_Dialog);
        listView.setAdapter(dialogListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data defaultDataObj = dialogListAdapter.getItem(position);

                // Find the index of the selected item in the original list; fall back to the clicked position.
                int a=0;
                // Example: if the clicked item's id equals the id at index 2 of list_Dialog, a is
                // 2; if no id matches, the loop ends with a equal to the list size and the check
                // below replaces it with position.
                for(a=0;a<list_Dialog.size();a++)
                {
                    if(list_Dialog.get(a).getId()==defaultDataObj.getId()) {
                        break;
                    }
                }
                if (a >= list_Dialog.size())
                    a = position;

                // Only type 0 reports a selection; any other type, or a null callback, just closes
                // the dialog.
                if (type == 0 && mInterface != null)
                    mInterface.setData(type, defaultDataObj, a);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
