/*
 * Lists reasons, each row showing the name and a circle with the nick name in a randomly picked
 * colour, with an edit/delete overflow menu on every screen except ReasonListActivity. Edit opens
 * a two-field dialog that writes the name and nick name back into the row's Reason and sends an
 * update through ReasonDataProvider. Delete stores the row's Reason and asks for confirmation, and
 * positiveCallBack sends the delete. Before either request the adapter registers itself with the
 * provider: updateDataChangedObserver then starts a full refetch with the spinner on, and
 * dataChangedObserver stops the spinner and loads the provider's list. Every notify also shows or
 * hides the empty-state text.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.activities.ReasonListActivity;
import com.lorrelix.neodoctor.interfaces.OnDialogCallBackListner;
import com.lorrelix.neodoctor.utilities.CheckValidation;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonNameListAdapter extends BaseAdapter implements ReasonDataProvider.ReasonDataObserver,OnDialogCallBackListner {
    private Activity activity;
    private List<Reason> reasonList;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds this adapter itself, so the confirmation dialog reports back to positiveCallBack or
     * negativeCallBack below.
     */
    private OnDialogCallBackListner onDialogCallBackListner;
    /**
     * Reason chosen for deletion. It is set when Delete is picked and read back in
     * positiveCallBack once the user confirms, so a list refreshed meanwhile can't change it.
     */
    private Reason deleteReasonObject;

    /**
     * The list starts empty and emptyTextView must be non-null, because every notifyDataSetChanged
     * sets its visibility without a check.
     */
    public ReasonNameListAdapter(Activity activity, TextView emptyTextView, SwipeRefreshLayout swipeRefreshLayout) {
        this.activity = activity;
        this.reasonList = new ArrayList<>();
        this.emptyTextView = emptyTextView;
        onDialogCallBackListner = this;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list stay
     * hidden until the next setList; passing null just empties the rows.
     */
    public void setList(List<Reason> reasonList) {
        this.reasonList.clear();
        if (reasonList != null)
        this.reasonList.addAll(reasonList);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (reasonList.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return reasonList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for -1 or any index past the end, e.g. index 3 after the list shrank to 2
        // rows.
        if ((reasonList != null) && (reasonList.size() > 0) && position!=-1 && position<reasonList.size())
            return reasonList.get(position);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list view has no stable ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled row views are rebound in full below, so nothing from the row shown before may
        // leak through.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.text_view_with_rounded_text_view, parent, false);
        }
        if (convertView != null) {

            final TextView shortNameTextView = convertView.findViewById(R.id.shortNameTV);
            TextView nameTextView = convertView.findViewById(R.id.nameTextView);
            ImageView threeDotsImageView = convertView.findViewById(R.id.threeDotsIV);

            // The overflow menu is hidden on ReasonListActivity, so edit and delete are only
            // reachable from other screens.
            if (activity instanceof ReasonListActivity) {
                threeDotsImageView.setVisibility(View.GONE);
            } else {
                threeDotsImageView.setVisibility(View.VISIBLE);
            }

            // Captured as final so the menu acts on the Reason bound to this row now, not on
            // whatever the recycled view shows later.
            final Reason reason = reasonList.get(position);
            if (nameTextView != null) {
                nameTextView.setText(reason.getName());
                nameTextView.setTextColor(activity.getResources().getColor(R.color.neo_black_color_common));
            }
            // A new colour is drawn on every bind, so the same reason's circle can change colour
            // when it scrolls back into view or the list redraws.
            int[] androidColors = activity.getResources().getIntArray(R.array.androidcolors);
            Random randomAndroid = new Random();
            int randomAndroidColor = androidColors[randomAndroid.nextInt(androidColors.length)];
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(randomAndroidColor);
            if (shortNameTextView != null) {
                shortNameTextView.setText(reason.getNickName());
                shortNameTextView.setBackground(shape);
            }

            threeDotsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu menu = new PopupMenu(activity, threeDotsImageView);
                    // Force icons to show in the popup menu via its hidden helper
                    try {
                        // Looks up the popup's mPopup field by name and calls setForceShowIcon on
                        // it; any failure, such as the field or method not existing, is caught and
                        // logged, and the menu still inflates and shows without forced icons.
                        Field[] fields = menu.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(menu);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Inflated after the reflection step, so the forced-icon setting is already in
                    // place when the items are added.
                    menu.getMenuInflater().inflate(R.menu.list_action_popup_menu, menu.getMenu());
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int id = menuItem.getItemId();
                            if (id == R.id.ic_action_update) {
                                showDialog(reason);
                            } else if (id == R.id.ic_action_delete) {
                                // The row's reason is kept until the user confirms.
                                deleteReasonObject = reason;
                                DialogUtility dialogUtility = new DialogUtility(activity);
                                // The listener passed is this adapter, so a confirmed dialog ends
                                // in positiveCallBack, which reads deleteReasonObject.
                                dialogUtility.createAndShowCustomAlertDialog(activity.getResources().getString(R.string.do_you_want_to_delete_reason), onDialogCallBackListner);
                            }
                            // True marks every item click as handled, including items that match
                            // neither id.
                            return true;
                        }
                    });
                    menu.show();
                }
            });
        }
        return convertView;

    }

    /**
     * Opens a dialog that only the save text or the cancel icon can close, since back and outside
     * touches are disabled. The fields are filled from the Reason where its values are non-null.
     */
    public void showDialog(final Reason objReason) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_edit_text_with_button);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        ImageView cancel_dialog = dialog.findViewById(R.id.cancel_dialog);
        // A Reason with id 0 keeps the layout's default title; only a stored reason gets the
        // update title.
        if (objReason != null && objReason.getId() != 0)
            dialog_title.setText(activity.getResources().getString(R.string.update_reason));

        final TextInputLayout firstTextInputLayout = dialog.findViewById(R.id.firstTIL);
        final TextInputLayout secondTextInputLayout = dialog.findViewById(R.id.secondTIL);
        TextView saveTextView = dialog.findViewById(R.id.saveTV);
        firstTextInputLayout.setHint(activity.getResources().getString(R.string.reason_name));
        secondTextInputLayout.setHint(activity.getResources().getString(R.string.nick_name));

        if (objReason != null && objReason.getName() != null)
            firstTextInputLayout.getEditText().setText(objReason.getName());
        if (objReason != null && objReason.getNickName() != null)
            secondTextInputLayout.getEditText().setText(objReason.getNickName());

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must pass CheckValidation. On failure each field gets its own error
                // or has it cleared; e.g. a filled name with a blank nick name clears the name
                // error, shows the nick name error and leaves the dialog open.
                boolean validation = (CheckValidation.isStringNotNullOrEmpty(firstTextInputLayout.getEditText().getText().toString())
                        && CheckValidation.isStringNotNullOrEmpty(secondTextInputLayout.getEditText().getText().toString()));
                if (!validation) {
                    if (!CheckValidation.isStringNotNullOrEmpty(firstTextInputLayout.getEditText().getText().toString())) {
                        firstTextInputLayout.setErrorEnabled(true);
                        firstTextInputLayout.setError(activity.getResources().getString(R.string.reason_name_required));
                    } else firstTextInputLayout.setErrorEnabled(false);

                    if (!CheckValidation.isStringNotNullOrEmpty(secondTextInputLayout.getEditText().getText().toString())) {
                        secondTextInputLayout.setErrorEnabled(true);
                        secondTextInputLayout.setError(activity.getResources().getString(R.string.nick_name_required));
                    } else secondTextInputLayout.setErrorEnabled(false);
                } else {
                    // The Reason is changed in place before any request, and it is the same object
                    // the row holds, so the row shows the new text on its next bind whatever the
                    // server answers.
                    objReason.setName(firstTextInputLayout.getEditText().getText().toString());
                    objReason.setNickName(secondTextInputLayout.getEditText().getText().toString());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = objReason.toJSON();
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    // Only a reason with a non-zero id is sent, after registering this adapter so
                    // the provider's callbacks reach it; the dialog closes in both cases.
                    if (objReason != null && objReason.getId() != 0) {
                        ReasonDataProvider.getInstance().addObserver(ReasonNameListAdapter.this);
                        ReasonDataProvider.getInstance().updateReason(activity, jsonObject, objReason.getId());
                    }
                    dialog.dismiss();
                }
            }
        });
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void errorObserver(VolleyError error, Activity activity) {

    }

    @Override
    public void dataChangedObserver() {
        if (activity != null) {
            // The work runs on the main thread, where adapter and view changes belong: the spinner
            // stops if present, and the provider's current list replaces the rows.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(ReasonNameListAdapter.this.swipeRefreshLayout!=null){
                        ReasonNameListAdapter.this.swipeRefreshLayout.setRefreshing(false);
                    }
                    ArrayList<Reason> reasonArrayList = ReasonDataProvider.getInstance().getReasonArrayList();
                    ReasonNameListAdapter.this.setList(reasonArrayList);
                }
            });
        }
    }

    @Override
    public void updateDataChangedObserver() {
        if (activity != null) {
            // Turns the spinner on and starts a fetch of all reasons, whose list
            // dataChangedObserver loads; swipeRefreshLayout must be non-null here, since unlike
            // dataChangedObserver this path does not check it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReasonNameListAdapter.this.swipeRefreshLayout.setRefreshing(true);
                    ReasonDataProvider.getInstance().getAllReason(ReasonNameListAdapter.this.activity);
                }
            });
        }
    }

    @Override
    public void positiveCallBack() {
        // Reads the Reason stored when Delete was picked; if Delete was never picked it is null
        // and nothing is sent.
        Reason objReasonToDelete = deleteReasonObject;
        if(objReasonToDelete!=null){
            int objReasonToDeleteId = objReasonToDelete.getId();
            ReasonDataProvider.getInstance().addObserver(this);
            ReasonDataProvider.getInstance().deleteReason(ReasonNameListAdapter.this.activity, objReasonToDeleteId);
        }
    }

    @Override
    public void negativeCallBack() {

    }
}
