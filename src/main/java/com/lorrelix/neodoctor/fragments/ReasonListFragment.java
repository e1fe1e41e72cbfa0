/*
 * Shows the reasons held by the shared ReasonDataProvider singleton in a list with
 * pull-to-refresh, a button to add, a tap to edit and a long press to delete. onCreateView
 * registers the fragment as observer, then either renders the cached list at once or asks the
 * provider for all reasons, and dataChangedObserver fills the adapter on the UI thread. Add,
 * update and delete requests register the fragment again before calling the provider; when the
 * provider calls updateDataChangedObserver, the fragment shows the spinner and fetches the whole
 * list again. objReason is the reason the edit dialog works on, and deleteReasonObject is the one
 * waiting for delete confirmation.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.Reason;
import com.lorrelix.neodoctor.ReasonDataProvider;
import com.lorrelix.neodoctor.adapter.ReasonNameListAdapter;
import com.lorrelix.neodoctor.interfaces.OnDialogCallBackListner;
import com.lorrelix.neodoctor.utilities.CheckValidation;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is for show list of reason of patients and give functionality
 */
public class ReasonListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        ReasonDataProvider.ReasonDataObserver, OnDialogCallBackListner {

    public static String OBJ_REASON_KEY = "objReason";
    private ListView reasonListView;
    private FloatingActionButton floatingActionButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ReasonNameListAdapter reasonNameListAdapter;
    /**
     * Reason the add/edit dialog reads from and writes into: a fresh Reason when the button is
     * pressed, the tapped list item on a click. The save handler picks update or add from its id,
     * non-zero meaning update.
     */
    private Reason objReason;
    /**
     * Reason picked by a long press. It is read back in positiveCallBack once the delete is
     * confirmed, so a list refreshed meanwhile can't change it.
     */
    private Reason deleteReasonObject;
    /**
     * Holds this fragment so the long-press listener, an anonymous class in which this would mean
     * the listener itself, can hand the fragment to the confirmation dialog as its callback
     * target.
     */
    private OnDialogCallBackListner onDialogCallBackListner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_floating_button, container, false);

        // Configuring Views
        reasonListView = view.findViewById(R.id.meetingListView);
        floatingActionButton = view.findViewById(R.id.floatingActionButtonPatient);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutMeeting);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is shown before any data arrives and stays until dataChangedObserver turns
        // it off.
        swipeRefreshLayout.setRefreshing(true);
        // Set before the long-press listener is attached, so the dialog never receives a null
        // callback target.
        onDialogCallBackListner = this;

        TextView textViewEmptyListMessage = view.findViewById(R.id.textViewEmptyListMessage);
        textViewEmptyListMessage.setText(getResources().getString(R.string.no_reason_added));

        // List View Setup
        reasonNameListAdapter = new ReasonNameListAdapter(getActivity(), textViewEmptyListMessage, swipeRefreshLayout);
        reasonListView.setAdapter(reasonNameListAdapter);

        // Listeners
        ReasonDataProvider.getInstance().addObserver(this);

        // If the object has data then pass it on to the listener
        if (ReasonDataProvider.getInstance().getReasonArrayList() != null && ReasonDataProvider.getInstance().getReasonArrayList().size() > 0) {
            // A cached non-empty list is rendered straight away with no network request; this path
            // calls the observer method directly, so the fragment reuses the provider's last list.
            dataChangedObserver();
        } else {
            // A null or empty cache triggers a fetch; the result comes back through
            // dataChangedObserver, which also stops the spinner.
            ReasonDataProvider.getInstance().getAllReason(getActivity());
        }

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing the edit target here means the dialog starts empty instead of showing
                // a previously tapped reason; save takes the add path when this object's id is 0.
                objReason = new Reason();
                showDialog();
            }
        });

        reasonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // objReason is the global object which is used through out the fragment.
                Reason reason = (Reason) reasonNameListAdapter.getItem(position);
                // A null item opens no dialog and leaves objReason as it was.
                if (reason != null) {
                    objReason = reason;
                    showDialog();
                }
            }
        });

        reasonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                deleteReasonObject = (Reason) reasonNameListAdapter.getItem(position);
                //--- show dialog ---//
                DialogUtility dialogUtility = new DialogUtility(getActivity());
                // The dialog reports its buttons to this fragment through positiveCallBack and
                // negativeCallBack; the press itself deletes nothing.
                dialogUtility.createAndShowCustomAlertDialog(getResources().getString(R.string.do_you_want_to_delete_reason), onDialogCallBackListner);
                // Returning true marks the long press as consumed, so the same touch does not also
                // fire onItemClick and open the edit dialog.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from the server; the reply arrives in
        // dataChangedObserver, which hides the spinner again.
        ReasonDataProvider.getInstance().getAllReason(getActivity());
    }

    /**
     * This is call when fragment is Destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton provider from calling back into a destroyed fragment;
        // the callbacks also check getActivity() because a reply can arrive after the fragment is
        // detached.
        ReasonDataProvider.getInstance().removeObserver(this);
    }

    /**
     * This method is used to call when reason data change
     */
    @Override
    public void dataChangedObserver() {
        // The work is posted with runOnUiThread, so the views are touched on the main thread
        // whichever thread the provider calls from.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each view is null-checked before use, so the callback does nothing to a view
                    // that has not been set.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // The list is read from the singleton at this moment instead of being passed
                    // in, so the adapter always gets the provider's latest copy.
                    ArrayList<Reason> reasonArrayList = ReasonDataProvider.getInstance().getReasonArrayList();
                    if (reasonNameListAdapter != null) {
                        reasonNameListAdapter.setList(reasonArrayList);
                    }
                    if (reasonListView != null) {
                        // A new fall-down layout animation is set on each data change, so the rows
                        // animate whenever the list is replaced.
                        LayoutAnimationController controller =
                                AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                        reasonListView.setLayoutAnimation(controller);
                    }
                }
            });
        }
    }

    /**
     * This method is used to reload the reasons after one was added, updated or deleted
     */
    @Override
    public void updateDataChangedObserver() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the spinner and refetches the full list after an add, update or
                    // delete; dataChangedObserver hides the spinner once the new list is in.
                    swipeRefreshLayout.setRefreshing(true);
                    ReasonDataProvider.getInstance().getAllReason(getActivity());
                }
            });
        }
    }

    /**
     * This method is show dialog and add data and update reason
     */
    public void showDialog() {
        //--- Dialog ---//
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_edit_text_with_button);
        // With cancel disabled here and touch-outside disabled after show, the dialog closes only
        // through the cross icon or a valid save.
        dialog.setCancelable(false);

        //--- Setup Dialog ---//
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); //for Dialog Height and width trick
        // copyFrom keeps the window's other attributes; only width and height are changed to
        // WRAP_CONTENT, so the dialog sizes to its content rather than to the theme's default
        // width.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams); //end of Dialog Height and width

        // link to dialog views
        TextView textViewDialogTitle = dialog.findViewById(R.id.dialog_title);
        ImageView imageViewCancelDialog = dialog.findViewById(R.id.cancel_dialog);

        // A non-zero id means an existing reason, so the title reads update; a null target or an
        // id of 0 reads add.
        if (objReason != null && objReason.getId() != 0) {
            textViewDialogTitle.setText(getResources().getString(R.string.update_reason));
        } else {
            textViewDialogTitle.setText(getResources().getString(R.string.add_reason));
        }

        // link to dialog view
        final TextInputLayout firstTextInputLayout = dialog.findViewById(R.id.firstTIL);
        final TextInputLayout secondTextInputLayout = dialog.findViewById(R.id.secondTIL);
        TextView saveTextView = dialog.findViewById(R.id.saveTV);

        // set up views
        firstTextInputLayout.setHint(getResources().getString(R.string.reason_name));
        secondTextInputLayout.setHint(getResources().getString(R.string.nick_name));

        // Set Data
        if (objReason != null && objReason.getName() != null) {
            // Fields are prefilled only when the reason has a value, so a new reason opens with
            // both inputs empty.
            firstTextInputLayout.getEditText().setText((objReason.getName()));
        }
        if (objReason != null && objReason.getNickName() != null) {
            secondTextInputLayout.getEditText().setText((objReason.getNickName()));
        }
        //--- on click listener on saveTextView ---//
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the name and nick name must pass isStringNotNullOrEmpty. On failure each
                // input shows or clears its own error, so after one field is fixed only the other
                // keeps its message, and the dialog stays open.
                boolean isDataValid = CheckValidation.isStringNotNullOrEmpty(firstTextInputLayout.getEditText().getText().toString())
                        && CheckValidation.isStringNotNullOrEmpty(secondTextInputLayout.getEditText().getText().toString());

                if (!isDataValid) {
                    if (!CheckValidation.isStringNotNullOrEmpty(firstTextInputLayout.getEditText().getText().toString())) {
                        String msg = getResources().getString(R.string.reason_name_required);
                        firstTextInputLayout.setErrorEnabled(true);
                        firstTextInputLayout.setError(msg);
                    } else {
                        firstTextInputLayout.setErrorEnabled(false);
                    }

                    if (!CheckValidation.isStringNotNullOrEmpty(secondTextInputLayout.getEditText().getText().toString())) {
                        String msg = getResources().getString(R.string.nick_name_required);
                        secondTextInputLayout.setErrorEnabled(true);
                        secondTextInputLayout.setError(msg);
                    } else {
                        secondTextInputLayout.setErrorEnabled(false);
                    }
                } else {
                    // set data to objReason object
                    objReason.setName(firstTextInputLayout.getEditText().getText().toString());
                    objReason.setNickName(secondTextInputLayout.getEditText().getText().toString());
                    JSONObject object = new JSONObject();

                    try {
                        // If toJSON throws, the stack trace is printed and the empty JSONObject
                        // created above is sent instead.
                        object = objReason.toJSON();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // It passes the data to ReasonDataProvider to update or add the reason
                    if (objReason.getId() != 0) {
                        // The fragment registers as observer again before each request so the
                        // provider's answer reaches it; a non-zero id sends an update for that id,
                        // otherwise an add.
                        ReasonDataProvider.getInstance().addObserver(ReasonListFragment.this);
                        ReasonDataProvider.getInstance().updateReason(getActivity(), object, objReason.getId());
                    } else {
                        ReasonDataProvider.getInstance().addObserver(ReasonListFragment.this);
                        ReasonDataProvider.getInstance().addReason(getActivity(), object);
                    }
                    // The dialog is dismissed only after valid data has been handed to the
                    // provider; invalid input keeps it open with the error messages.
                    dialog.dismiss();
                }
            }
        });

        //--- dismiss dialog if click cross button ---//
        imageViewCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * It is Call when click positive button on the dialog
     * it deletes the selected reason through ReasonDataProvider
     */
    @Override
    public void positiveCallBack() {
        // Uses the reason saved by the long press. A null item sends no request.
        Reason reason = deleteReasonObject;
        if (reason != null) {
            int id = reason.getId();
            ReasonDataProvider.getInstance().addObserver(this);
            // The id of the long-pressed reason goes to the provider, and the list reloads when
            // the provider calls updateDataChangedObserver.
            ReasonDataProvider.getInstance().deleteReason(getActivity(), id);
        }
    }

    /**
     * It is Call when click negative button on the dialog
     */
    @Override
    public void negativeCallBack() {

    }

    /**
     * Callback for request errors; not handled here.
     * @param error the request error
     * @param activity activity
     */
    @Override
    public void errorObserver(VolleyError error, Activity activity) {


    }
}
