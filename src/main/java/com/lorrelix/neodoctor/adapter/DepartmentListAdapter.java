/*
 * Shows departments as a list whose rows hold a name and a three-dot popup menu offering update or
 * delete. Update opens a dialog that edits the name and sends it through the
 * DepartmentDataProvider singleton; delete asks for confirmation through DialogUtility, with this
 * adapter as the callback listener, and positiveCallBack sends the delete. Before each request the
 * adapter registers itself as the provider's observer, so dataChangedObserver later reloads the
 * provider's list on the UI thread, stops the refresh spinner and calls setList.
 * notifyDataSetChanged also toggles an empty-state text view, and updateDataChangedObserver starts
 * a fresh fetch with the spinner showing.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.lorrelix.neodoctor.DepartmentDataProvider;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.interfaces.OnDialogCallBackListner;
import com.lorrelix.neodoctor.models.Department;
import com.lorrelix.neodoctor.utilities.CheckValidation;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListAdapter extends BaseAdapter implements DepartmentDataProvider.DepartmentDataProviderObserver, OnDialogCallBackListner {
    private Activity activity;
    private List<Department> departmentList;
    private TextView emptyTextView;
    /**
     * Department picked for deletion. It is held here until the confirm dialog calls
     * positiveCallBack, which gets no item of its own, so a refreshed list can't change it.
     */
    private Department deleteDepartmentObject;
    /**
     * Set to this adapter in the constructor, because inside the anonymous menu listener "this" is
     * the listener, so the adapter is handed to the confirm dialog through this field.
     */
    private OnDialogCallBackListner onDialogCallBackListner;

    /**
     * Turned on by updateDataChangedObserver and off by dataChangedObserver once the provider
     * reports new data.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    public DepartmentListAdapter(Activity activity, TextView emptyTextView, SwipeRefreshLayout swipeRefreshLayout) {
        this.activity = activity;
        this.emptyTextView = emptyTextView;
        // The adapter owns its own list, and setList copies into it, so a caller changing its list
        // does not change the rows until setList is called again.
        departmentList = new ArrayList<Department>();
        this.swipeRefreshLayout = swipeRefreshLayout;
        onDialogCallBackListner = this;
    }

    /**
     * Replaces the whole contents, e.g. a provider list of 3 departments leaves exactly those 3
     * rows, then redraws and updates the empty text.
     */
    public void setList(List<Department> alist) {
        departmentList.clear();
        departmentList.addAll(alist);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The list view is told to redraw first; the empty text is then shown only when the list
        // has 0 departments.
        super.notifyDataSetChanged();
        if (departmentList.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return departmentList.size();
    }

    /**
     * Returns null for -1, for an index past the end, or for an empty list.
     */
    @Override
    public Object getItem(int i) {
        if (departmentList != null && departmentList.size() > 0) {
            if (i != -1) {
                return i < departmentList.size() ? departmentList.get(i) : null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled one; attachToRoot is false because
        // the list view attaches the row itself.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.single_text_view_with_three_dots_image, parent, false);
        }

        if (convertView != null) {
            TextView tv = convertView.findViewById(R.id.singleNameTextView);
            final ImageView imageView = convertView.findViewById(R.id.threeDotsIV);
            // Final so the click listeners below act on the department bound to this row at bind
            // time.
            final Department department = departmentList.get(position);
            if (tv != null) {
                tv.setText(department.getName());
                tv.setTextColor(this.activity.getResources().getColor(R.color.neo_black_color_common));
            }


            // A new listener is set on every bind, replacing the one on a recycled row, so a
            // reused view never opens the menu for its previous department.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(activity, imageView);


                    // Force the popup menu to show item icons
                    try {
                        // Looks up PopupMenu's private field named mPopup and calls
                        // setForceShowIcon(true) on the object it holds; if no such field exists
                        // the loop ends with no change, and any reflection error lands in the
                        // catch while the menu still opens.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                // Class.forName on the object's own class name yields its runtime
                                // class, on which the public method is then looked up.
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MenuInflater menuInflater = popup.getMenuInflater();

                    menuInflater.inflate(R.menu.list_action_popup_menu, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Any item other than update or delete does nothing, yet the click is
                            // still reported as handled by returning true.
                            int id = menuItem.getItemId();
                            if (id == R.id.ic_action_update) {
                                showDialog(department);
                            } else if (id == R.id.ic_action_delete) {
                                // The popup closes before the user confirms, so the department
                                // is stored for positiveCallBack.
                                deleteDepartmentObject = department;
                                DialogUtility dialogUtility = new DialogUtility(activity);
                                dialogUtility.createAndShowCustomAlertDialog(activity.getResources().getString(R.string.do_you_want_to_delete_department), onDialogCallBackListner);
                            }

                            return true;
                        }
                    });


                    popup.show();
                }
            });
        }
        return convertView;
    }

    /**
     * The dialog cannot be cancelled by back press or by touching outside; it closes only through
     * the cancel icon or a save that passes validation.
     */
    public void showDialog(final Department objDepartment) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.two_edit_text_with_button);

        dialog.setCancelable(false);
        // Copies the window's current attributes, then sets both sizes to WRAP_CONTENT so the
        // dialog sizes to its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        ImageView cancel_dialog = dialog.findViewById(R.id.cancel_dialog);

        // A department with id 0 keeps the title the layout already has.
        if (objDepartment != null && objDepartment.getId() != 0) {
            dialog_title.setText(activity.getResources().getString(R.string.update_department));
        }


        final TextInputLayout firstTextInputLayout = dialog.findViewById(R.id.firstTIL);
        final TextInputLayout secondTextInputLayout = dialog.findViewById(R.id.secondTIL);
        TextView saveTextView = dialog.findViewById(R.id.saveTV);
        firstTextInputLayout.setHint(activity.getResources().getString(R.string.department_name));
        // The layout has two input fields; only the first is used, for the department name.
        secondTextInputLayout.setVisibility(View.GONE);
        if (objDepartment != null && objDepartment.getName() != null) {
            firstTextInputLayout.getEditText().setText(objDepartment.getName());
        }

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name puts an error on the field and leaves the dialog open for another
                // try.
                if (!CheckValidation.isStringNotNullOrEmpty(firstTextInputLayout.getEditText().getText().toString())) {
                    firstTextInputLayout.setError(activity.getResources().getString(R.string.department_name_required));
                } else {
                    // The department object held in departmentList is edited in place before any
                    // request is sent.
                    objDepartment.setName(firstTextInputLayout.getEditText().getText().toString());
                    JSONObject objJSON = new JSONObject();
                    try {
                        // If toJSON throws, objJSON stays the empty object created just above.
                        objJSON = objDepartment.toJSON();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (objDepartment.getId() != 0) {
                        // Registering before the request lets the provider's later data-changed
                        // call reach dataChangedObserver and reload the rows.
                        DepartmentDataProvider.getOurInstance().addObserver(DepartmentListAdapter.this);
                        DepartmentDataProvider.getOurInstance().updateDepartment(activity, objJSON, objDepartment.getId());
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
    public void dataChangedObserver() {
        if (activity != null) {
            // runOnUiThread runs the code at once when already on the main thread, and otherwise
            // posts it there, so the spinner and list are always touched on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // setList copies this list, so later changes inside the provider show only
                    // after the next callback.
                    ArrayList<Department> departmentArrayList = DepartmentDataProvider.getOurInstance().getDepartmentArrayList();

                    setList(departmentArrayList);
                }
            });
        }
    }

    @Override
    public void errorDataObserver(VolleyError volleyError, Activity activity) {

    }

    @Override
    public void updateDataChangedObserver() {
        // The spinner stays on until the fetch result arrives through dataChangedObserver.
        swipeRefreshLayout.setRefreshing(true);
        DepartmentDataProvider.getOurInstance().addObserver(this);
        DepartmentDataProvider.getOurInstance().fetchDepartments(activity);
    }

    @Override
    public void positiveCallBack() {

        // Reads the department stored by the delete menu item; it is null if no delete has been
        // chosen since the adapter was built.
        Department objDepartment = deleteDepartmentObject;

        if (objDepartment != null) {
            // Registering first lets the provider's change notice after the delete reload the list
            // through dataChangedObserver.
            DepartmentDataProvider.getOurInstance().addObserver(this);
            DepartmentDataProvider.getOurInstance().deleteDepartment(activity, objDepartment.getId());
        }

    }

    @Override
    public void negativeCallBack() {

    }
}
