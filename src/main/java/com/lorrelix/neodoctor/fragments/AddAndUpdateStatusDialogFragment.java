/*
 * Shows a full-screen dialog built from the status layout and treats its host activity as the
 * listener for the OK action. newInstance keeps the status and the created instance in static
 * fields, so every instance shares them. onDestroy clears the static instance only if it still
 * points at the one being destroyed, so a newer instance stays in place.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorrelix.neodoctor.R;

public class AddAndUpdateStatusDialogFragment extends DialogFragment {

    /**
     * The host activity must implement this interface, because onAttach casts the activity to it;
     * onCallListner receives a status string.
     */
    public interface OkButtonOnClickListner {
        void onCallListner(String status);
    }

    OkButtonOnClickListner okButtonOnClickListner;

    static String status;

    Dialog d;

    static AddAndUpdateStatusDialogFragment fragment;

    public static AddAndUpdateStatusDialogFragment newInstance(String status) {
        fragment = new AddAndUpdateStatusDialogFragment();
        AddAndUpdateStatusDialogFragment.status = status;

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement OkButtonOnClickListner, this cast throws
        // ClassCastException during attach.
        this.okButtonOnClickListner = (OkButtonOnClickListner) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // resized only when a dialog exists.
        d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.add_update_status_dialog_layout, container, false);
        return fragmentView;
    }

    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
