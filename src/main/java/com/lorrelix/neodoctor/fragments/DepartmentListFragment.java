/*
 * Lists departments from the shared DepartmentDataProvider singleton and lets the user add or
 * rename one in a single-field dialog. On creation, a cached non-empty list is shown right away;
 * otherwise the fragment registers as an observer and fetches, and swipes run the same fetch. A
 * save calls addDepartment or updateDepartment, and updateDataChangedObserver then fetches the
 * whole list again. dataChangedObserver and errorDataObserver stop the spinner on the UI thread.
 * objDepartment is shared state: the floating button or a row tap sets it just before showDialog
 * reads and edits it.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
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
import com.lorrelix.neodoctor.DepartmentDataProvider;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.adapter.DepartmentListAdapter;
import com.lorrelix.neodoctor.interfaces.OnDialogCallBackListner;
import com.lorrelix.neodoctor.models.Department;
import com.lorrelix.neodoctor.utilities.CheckValidation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DepartmentDataProvider.DepartmentDataProviderObserver, OnDialogCallBackListner {


    private DepartmentListAdapter departmentListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView departmentListView;
    private FloatingActionButton floatingActionButton;
    /**
     * positiveCallBack uses this adapter position to pick the department to delete.
     */
    private int deleteReasonObjectIndex;
    /**
     * The department that the open dialog edits. An id of 0 means a new one to add; any other id
     * means an existing one to update.
     */
    private Department objDepartment;
    private OnDialogCallBackListner onDialogCallBackListner;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.listview_floating_button, container, false);
        departmentListView = fragmentView.findViewById(R.id.meetingListView);

        floatingActionButton = fragmentView.findViewById(R.id.floatingActionButtonPatient);

        swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayoutMeeting);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts on, and either dataChangedObserver or errorDataObserver turns it off.
        swipeRefreshLayout.setRefreshing(true);

        onDialogCallBackListner = this;


        TextView emptyListTextView                   = fragmentView.findViewById(R.id.textViewEmptyListMessage);
        emptyListTextView.setText(getResources().getString(R.string.no_department_added));
        departmentListAdapter = new DepartmentListAdapter(getActivity(), emptyListTextView, swipeRefreshLayout);
        departmentListView.setAdapter(departmentListAdapter);

        // With a cached non-empty list, dataChangedObserver is called directly to fill the adapter
        // and stop the spinner. In this branch the fragment does not register as an observer and
        // nothing is fetched.
        if (DepartmentDataProvider.getOurInstance().getDepartmentArrayList() != null && DepartmentDataProvider.getOurInstance().getDepartmentArrayList().size() > 0) {

            dataChangedObserver();
        } else {
            DepartmentDataProvider.getOurInstance().addObserver(this);
            DepartmentDataProvider.getOurInstance().fetchDepartments(getActivity());
        }

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Department for the add path. showDialog uses the add title unless the id
                // is non-zero.
                objDepartment = new Department();
                showDialog();
            }
        });

        departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Department department = (Department) departmentListAdapter.getItem(position);

                if (department != null) {
                    // The adapter's own item becomes objDepartment, so setName in the save handler
                    // changes that same object.
                    objDepartment = department;
                    showDialog();
                }
            }
        });
        return fragmentView;
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        DepartmentDataProvider.getOurInstance().addObserver(this);
        DepartmentDataProvider.getOurInstance().fetchDepartments(getActivity());
    }

    @Override
    public void dataChangedObserver() {


        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    ArrayList<Department> departmentArrayList = DepartmentDataProvider.getOurInstance().getDepartmentArrayList();
                    if (departmentListAdapter != null) {
                        departmentListAdapter.setList(departmentArrayList);
                    }

                    if (departmentListView != null) {
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
                        departmentListView.setLayoutAnimation(controller);
                    }
                }
            });
        }
    }

    @Override
    public void updateDataChangedObserver() {
        // Instead of patching the list locally, this callback shows the spinner and fetches the
        // whole list again.
        swipeRefreshLayout.setRefreshing(true);
        DepartmentDataProvider.getOurInstance().addObserver(this);
        DepartmentDataProvider.getOurInstance().fetchDepartments(getActivity());

    }

    @Override
    public void errorDataObserver(VolleyError error, Activity responseActivity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }

    public void showDialog() {

        // A new dialog with fresh views is built each time it is shown.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_edit_text_with_button);
        // The dialog is not cancelable, so the back key does not close it. Only the close icon or
        // a valid save dismisses it, and setCanceledOnTouchOutside below blocks outside taps as
        // well.
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only the width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        ImageView imageViewClose = dialog.findViewById(R.id.cancel_dialog);

        // A new Department from the floating button, with id 0, gets the add title. A tapped row
        // whose id is, say, 7 gets the update title, and its name is filled in below.
        if (objDepartment != null && objDepartment.getId() != 0) {
            dialogTitle.setText(getResources().getString(R.string.update_department));
        } else {
            dialogTitle.setText(getResources().getString(R.string.add_department));
        }

        final TextInputLayout firstTextInputLayout = dialog.findViewById(R.id.firstTIL);
        final TextInputLayout secondTextInputLayout = dialog.findViewById(R.id.secondTIL);
        TextView saveTextView = dialog.findViewById(R.id.saveTV);

        firstTextInputLayout.setHint(getResources().getString(R.string.department_name));
        // The shared two-field layout is cut down to one field by hiding the second.
        secondTextInputLayout.setVisibility(View.GONE);

        if (objDepartment != null && objDepartment.getName() != null) {
            firstTextInputLayout.getEditText().setText(objDepartment.getName());

        }

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name shows an error on the field and leaves the dialog open, because
                // dismiss is reached only in the else branch.
                if (!CheckValidation.isStringNotNullOrEmpty(firstTextInputLayout.getEditText().getText().toString())) {
                    firstTextInputLayout.setError(getResources().getString(R.string.department_name_required));

                } else{
                    // The name is written into objDepartment before serialising, so the JSON
                    // carries the edited name.
                    objDepartment.setName(firstTextInputLayout.getEditText().getText().toString());

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = objDepartment.toJSON();

                    } catch (JSONException e) {
                        // If toJSON throws, the empty JSONObject created above is what gets sent.
                        e.printStackTrace();
                    }
                    // Id 0 goes to addDepartment, and any other id goes to updateDepartment with
                    // that id. The observer is added before either call so the result callback
                    // reaches this fragment.
                    if (objDepartment.getId() != 0) {
                        DepartmentDataProvider.getOurInstance().addObserver(DepartmentListFragment.this);
                        DepartmentDataProvider.getOurInstance().updateDepartment(getActivity(), jsonObject, objDepartment.getId());
                    } else {
                        DepartmentDataProvider.getOurInstance().addObserver(DepartmentListFragment.this);
                        DepartmentDataProvider.getOurInstance().addDepartment(getActivity(), jsonObject);
                    }

                    // The dialog closes as soon as the request call returns, without waiting for
                    // the server's answer.
                    dialog.dismiss();
                }
            }
        });

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void positiveCallBack() {
        // Looks up the adapter item at deleteReasonObjectIndex. If that item is null, no delete is
        // sent.
        Department department = (Department) departmentListAdapter.getItem(deleteReasonObjectIndex);

        if (department != null) {
            DepartmentDataProvider.getOurInstance().addObserver(this);
            DepartmentDataProvider.getOurInstance().deleteDepartment(getActivity(), department.getId());
        }
    }

    @Override
    public void negativeCallBack() {

    }
}
