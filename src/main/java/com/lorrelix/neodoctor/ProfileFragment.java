/*
 * Shows and edits the current doctor's profile, using the doctor object held by DoctorDataProvider
 * as the single shared model. Each form field is filled from that model, and each edit is written
 * back and sent with updateDoctorProfile. The fragment registers itself as the observer for
 * several callbacks: the assistant-list fetch, the profile image download, the department and
 * status changes passed on by HomePageTabs, and the logout chain. When UserDataProvider calls
 * dataChangedObserver, the fragment asks for an anonymous user, and the token callback then opens
 * PhoneNumberActivity. The provider observers added in onCreateView, retry and dataChangedObserver
 * are removed in onDestroy.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.activities.PhoneNumberActivity;
import com.lorrelix.neodoctor.models.AppDetail;
import com.lorrelix.neodoctor.services.AnalyticsApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

/**
 * The fragment itself is the listener for every interface it implements, so each provider callback
 * and each click arrives at a method of this class.
 */
public class ProfileFragment extends Fragment implements DoctorDataProvider.AssistantDoctorDataObserver, ErrorAdapter.ErrorHandle, UserDataProvider.UserDataObserver, UserDataProvider.AppDetailObserver, NetworkInteraction.NetworkInteractionImageDataObserver, UserDataProvider.UserDataObserverGenerateToken, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Hold the last values delivered by the HomePageTabs department and status callbacks.
     */
    private String departmentName = "";
    private String profileStatus = "";
    private TextView doctorDepartment;
    private ExpandableHeightListView profileListView;
    private NewProfileListAdapter profileListAdapter;
    private CircleImageView profileCircleImageView;

    /**
     * Created only by retry, and dismissed by assistantDoctorDataChanged once the assistant list
     * arrives.
     */
    private ProgressDialog progressDialog;
    private TextView usernameTextView;
    private LinearLayout userLoggedInAsLL;
    private LinearLayout parentView;
    private ProgressBar progressBar;
    /**
     * Counts taps on userLoggedInAsLL. A drag on the root view and onResume both reset it to 0,
     * and the tenth tap switches the server flag.
     */
    private int clickCount = 0;

    /**
     * Starts the Doctor Profile View
     * Observes DoctorDataProvider instance
     * Assigns click listeners to Header, Text Fields, Logout Button
     * Assigns Adapter to the list
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getNetworkInfo returns null for a network type the device does not support, so both
        // results are null-checked before use.
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = connectivity.getNetworkInfo(connectivity.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(connectivity.TYPE_WIFI);

        View view = inflater.inflate(R.layout.profile_layout, container, false);

        // ADJUST_PAN moves the window so that the focused field stays visible above the keyboard,
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        parentView = view.findViewById(R.id.parentView);
        // The fetch runs when either network info object exists and is connected or
        // connecting. Otherwise an ErrorAdapter is raised with this fragment as its observer, and
        // retry() later repeats the same fetch.
        if (((mobileInfo != null) && mobileInfo.isConnectedOrConnecting()) || ((wifiInfo != null) && wifiInfo.isConnectedOrConnecting())) {
            DoctorDataProvider.getInstance().addObserverAssistantDoctor(this);
            DoctorDataProvider.getInstance().fetchAssistantDoctorsList(getActivity(), DoctorDataProvider.getInstance().getObjCurrentDoctor());
        } else {
            ErrorAdapter errorDialog = new ErrorAdapter(getActivity(), null);
            errorDialog.addObserver(this);
        }
        EditText firstNameEditText = view.findViewById(R.id.rpn_FirstName_EditText);
        final EditText lastNameEditText = view.findViewById(R.id.rpn_LastName_EditText);
        profileCircleImageView = view.findViewById(R.id.profileImageView);
        progressBar = view.findViewById(R.id.new_progressBar_Profile);
        // A cached bitmap is shown at once and the spinner is hidden. Otherwise the spinner stays
        // until imageHandler runs or one of the placeholder branches below runs.
        if (profileCircleImageView != null && DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap() != null) {
            profileCircleImageView.setImageBitmap(DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap());
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // The image source is chosen in this order: an image URL starts a download, a gender of
        // "Male" (in any case) gives the male placeholder, any other gender gives the female
        // placeholder, and no gender gives the male placeholder.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getImageURL() != null) {
            // A non-null interaction on the doctor means a download has already started, so no
            // second one is begun. imageHandler sets the field back to null when the download
            // finishes.
            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().objNetworkInteractionForImage == null) {
                NetworkInteraction objNetworkInteractionForImage = new NetworkInteraction();
                objNetworkInteractionForImage.idObj = DoctorDataProvider.getInstance().getObjCurrentDoctor().getId();
                DoctorDataProvider.getInstance().getObjCurrentDoctor().objNetworkInteractionForImage = objNetworkInteractionForImage;
                // The observer is registered before downloadImage is called, so the result reaches
                // imageHandler.
                objNetworkInteractionForImage.addObserverImage(ProfileFragment.this);
                objNetworkInteractionForImage.downloadImage(DoctorDataProvider.getInstance().getObjCurrentDoctor().getImageURL(), getActivity());
            }
        } else if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getGender() != null) {
            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getGender().equalsIgnoreCase("Male")) {
                profileCircleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
            } else {
                profileCircleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            profileCircleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // A known name is set with the cursor placed at its end. A null name empties the field and
        // puts the cursor at 0.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getFirstName() != null) {
            firstNameEditText.setText(DoctorDataProvider.getInstance().getObjCurrentDoctor().getFirstName());
            firstNameEditText.setSelection(firstNameEditText.getText().length());
        } else {
            firstNameEditText.setText(null);
            firstNameEditText.setSelection(0);
        }
        // The first name is saved every time the field loses focus, even if the text did not
        // change, and each save calls updateDoctorProfile.
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    DoctorDataProvider.getInstance().getObjCurrentDoctor().setFirstName(editText.getText().toString());
                    DoctorDataProvider.getInstance().updateDoctorProfile(getActivity(), DoctorDataProvider.getInstance().getObjCurrentDoctor());
                }
            }
        });
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getLastName() != null) {
            lastNameEditText.setText(DoctorDataProvider.getInstance().getObjCurrentDoctor().getLastName());
            lastNameEditText.setSelection(lastNameEditText.getText().length());
        } else {
            lastNameEditText.setText(null);
            lastNameEditText.setSelection(0);

        }
        // The last name is saved only on the keyboard's Done action, after the keyboard is hidden.
        // Returning true consumes Done. Any other action returns false and keeps its default
        // handling.
        lastNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(lastNameEditText.getWindowToken(), 0);
                    DoctorDataProvider.getInstance().getObjCurrentDoctor().setLastName(lastNameEditText.getText().toString());
                    DoctorDataProvider.getInstance().updateDoctorProfile(getActivity(), DoctorDataProvider.getInstance().getObjCurrentDoctor());
                    return true;
                }
                return false;
            }
        });
        final RadioButton radioButtonMale = view.findViewById(R.id.newradioButtonMale);
        final RadioButton radioButtonFemale = view.findViewById(R.id.newradioButtonFemale);
        RadioGroup genderRadioGroup = view.findViewById(R.id.newradioGroup);
        // The saved gender is checked before the change listener is attached, so setting up the
        // form does not send a profile update.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getGender() != null) {
            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getGender().equalsIgnoreCase("Male")) {
                radioButtonMale.setChecked(true);
            } else {
                radioButtonFemale.setChecked(true);
            }
        }
            // The stored gender is the checked button's label text. The matching placeholder is
            // shown only when there is no cached bitmap, so a downloaded photo is kept.
            genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.newradioButtonMale:
                            DoctorDataProvider.getInstance().getObjCurrentDoctor().setGender(radioButtonMale.getText().toString());
                            DoctorDataProvider.getInstance().updateDoctorProfile(getActivity(), DoctorDataProvider.getInstance().getObjCurrentDoctor());
                            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap() != null) {
                                profileCircleImageView.setImageBitmap(DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap());
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else if (profileCircleImageView != null) {
                                profileCircleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.male_doctor_profile_placeholder));
                            }
                            break;
                        case R.id.newradioButtonFemale:
                            DoctorDataProvider.getInstance().getObjCurrentDoctor().setGender(radioButtonFemale.getText().toString());
                            DoctorDataProvider.getInstance().updateDoctorProfile(getActivity(), DoctorDataProvider.getInstance().getObjCurrentDoctor());
                            if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap() != null) {
                                profileCircleImageView.setImageBitmap(DoctorDataProvider.getInstance().getObjCurrentDoctor().getBitmap());
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else if (profileCircleImageView != null) {
                                profileCircleImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.female_doctor_profile_placeholder));
                            }
                            break;
                    }
                }
            });
        doctorDepartment = view.findViewById(R.id.newrowTitleValueRightIconValueTextView);
        // With no department object, the label shows the add_department prompt instead of a name.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment() != null) {
            doctorDepartment.setText(DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment().getDepartmentName());
        } else {
            doctorDepartment.setText(getActivity().getResources().getString(R.string.add_department));
        }
        doctorDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DepartmentSelectionActivity.class);
                // Request code 2 is used for the department picker and 3 for the status picker.
                startActivityForResult(intent, 2);
            }
        });
        ((HomePageTabs) getActivity()).sendDataToFragment(new DepartmentNameChangeObserver() {
            @Override
            public void DepartmentName(String changeDepartment) {
                // The model is updated only when the doctor already has a department object,
                // like the label setup above, which handles a null department.
                departmentName = changeDepartment;
                if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment() != null) {
                    DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment().setDepartmentName(departmentName);
                }
                doctorDepartment.setText(departmentName);
            }
        });
        TextView buttonAddAssistantDoctor = view.findViewById(R.id.newAssistentRow);
        buttonAddAssistantDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a doctor whose parentId is 0 may add assistants. Anyone else gets a toast
                // instead. The office-hours row below uses the same rule.
                if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getParentId()==0) {
                    Intent intent = new Intent(getActivity(), AddAssistantDoctorActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You cannot add assistant", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView buttonAddOfficeHours = view.findViewById(R.id.newofficeRight);
            // The office-hours row is optional in the layout, so the listener is attached only
            // when the row is found.
            if(buttonAddOfficeHours!=null) {
                buttonAddOfficeHours.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getParentId() == 0) {
                            Intent intent = new Intent(getActivity(), AddOfficeHours.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "You cannot add Office Hours", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        final TextView newStatus = view.findViewById(R.id.newStatus);
        if (newStatus != null) {
            // The status text is set from the model and shown in black.
            newStatus.setText(DoctorDataProvider.getInstance().getObjCurrentDoctor().getStatus());
                newStatus.setTextColor(Color.BLACK);
        }
        newStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentStatus = new Intent(getActivity(), DoctorStatusActivity.class);
                startActivityForResult(intentStatus, 3);
            }
        });
        ((HomePageTabs) getActivity()).sendDataToFragmentStatus(new StatusChangeObseerver() {
            @Override
            public void doctorStatus(String statusChanged) {
                // The status is set on the model and on the label, but no updateDoctorProfile call
                // is made here.
                profileStatus = statusChanged;
                DoctorDataProvider.getInstance().getObjCurrentDoctor().setStatus(profileStatus);
                newStatus.setText(profileStatus);
            }
        });
        TextView logoutTextView = view.findViewById(R.id.logoutTextView);
        // The fragment registers as a UserDataObserver only when the logout row exists, because
        // only that row can start the logout chain.
        if (logoutTextView != null) {
            UserDataProvider.getInstance().addObserver(this);
            logoutTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog cannot be cancelled, so only Cancel or Logout closes it.
                    builder.setCancelable(false);
                    builder.setMessage("Log out of MedCentre ?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            UserDataProvider.getInstance().userLogOut(getActivity());
                            // The analytics logout event is sent after userLogOut has been called.
                            AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_logout), "", "Click");                        }
                    });
                    builder.show();
                }
            });
        }
        TextView buildNoTextView = view.findViewById(R.id.buildNoTextView);
        usernameTextView = view.findViewById(R.id.usernameTextView);
        userLoggedInAsLL = view.findViewById(R.id.userLoggedInAsLL);

        // If the package lookup fails, the build line shows "Build No: 0, VersionName: ".
        int verCode = 0;
        String verName = "";

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo infoPackage = null;
        try {
            infoPackage = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (infoPackage != null) {
            verCode = infoPackage.versionCode;
            verName = infoPackage.versionName;
        }

        buildNoTextView.setText("Build No: " + verCode + ", VersionName: " + verName);
        // The staff name is shown only when both staff names are non-null. Otherwise the line
        // falls back to "Dr." followed by the doctor's first and last name.
        if (DoctorDataProvider.getInstance().getStaffFirstName() != null && DoctorDataProvider.getInstance().getStaffLastName() != null) {
            usernameTextView.setText("You are logged in as " + DoctorDataProvider.getInstance().getStaffFirstName() + " " + DoctorDataProvider.getInstance().getStaffLastName());
        } else {
            usernameTextView.setText("You are logged in as Dr. " + DoctorDataProvider.getInstance().getObjCurrentDoctor().getFirstName() + " " + DoctorDataProvider.getInstance().getObjCurrentDoctor().getLastName());
        }
        profileListView = view.findViewById(R.id.newProfileListview);
        profileListView.setOnItemClickListener(ProfileFragment.this);
        profileListView.setClickable(false);
        profileListView.setDividerHeight(1);
        profileListAdapter = new NewProfileListAdapter(getActivity());
        profileListView.setAdapter(profileListAdapter);
        profileListView.setExpanded(true);
        userLoggedInAsLL.setOnClickListener(this);

        // Scrolling resets the hidden tap counter
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch event go on to the child views, so scrolling and
                // taps still work.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        clickCount = 0;
                        break;
                }
                return false;
            }
        });
        return view;
    }

    //Image download and handling
    @Override
    public void imageHandler(Activity activity, NetworkInteraction objNetworkInteraction, Bitmap bitmapImage) {
        // The model, the image view and the spinner are updated here.
        DoctorDataProvider.getInstance().getObjCurrentDoctor().setBitmap(bitmapImage);
        if (profileCircleImageView != null && bitmapImage != null) {
            profileCircleImageView.setImageBitmap(bitmapImage);
        }
        // The observer is removed from the interaction stored on the doctor, not from the
        // parameter. Setting the field to null allows a later onCreateView to start a new
        // download.
        DoctorDataProvider.getInstance().getObjCurrentDoctor().objNetworkInteractionForImage.removeObserverImage(this);
        DoctorDataProvider.getInstance().getObjCurrentDoctor().objNetworkInteractionForImage = null;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /*
     *Sign Out
     */
    @Override
    public void dataChangedObserverForAlreadyLogin() {

    }

    @Override
    public void dataChangedObserver() {
        // The token observer is registered before createAnnonymousUser is called, so the token
        // result reaches userDataChangeGenerateToken.
        UserDataProvider.getInstance().addObserverToken(this);
        UserDataProvider.getInstance().createAnnonymousUser(getActivity());
    }

    @Override
    public void dataChangedAppDetail(AppDetail objAppDetail) {

    }

    @Override
    public void userDataChangeGenerateToken(JSONObject jsonObject, Activity activity) {
        // The check skips navigation when the fragment is no longer attached. The body runs on the
        // UI thread because it starts an activity and finishes the current one.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), PhoneNumberActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so pressing Back
                    // from PhoneNumberActivity cannot return to the profile.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void errorDataObserver(Activity activity, VolleyError objVolleyError) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors != null) {
            DoctorDataProvider.getInstance().getObjCurrentDoctor().arrayListAssDoctors.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the assistant list in case the provider's data changed while another activity
        // was in front. The tap counter starts again from zero.
        profileListAdapter.notifyDataSetChanged();
        clickCount = 0;
    }

    @Override
    public void assistantDoctorDataChanged() {
        profileListAdapter.notifyDataSetChanged();
        // progressDialog exists only after retry, hence the null check.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registrations in onCreateView, retry and dataChangedObserver.
        DoctorDataProvider.getInstance().removeObserverAssistantDoctor(this);
        UserDataProvider.getInstance().removeObserver((UserDataProvider.UserDataObserver) this);
        UserDataProvider.getInstance().removeObserverToken(this);
    }

    @Override
    public void retry() {
        // Runs the same fetch as onCreateView and shows a "Fetching..." dialog until
        // assistantDoctorDataChanged dismisses it.
        DoctorDataProvider.getInstance().addObserverAssistantDoctor(this);
        DoctorDataProvider.getInstance().fetchAssistantDoctorsList(getActivity(), DoctorDataProvider.getInstance().getObjCurrentDoctor());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Fetching...");
        progressDialog.show();
    }

    /**
     * Sets the department name of the current doctor
     *
     * @param changeDepartment
     */
    public void setDepartmentName(String changeDepartment) {
        // Requires the current doctor to have a department object. The change is made only on the
        // model and is not sent with updateDoctorProfile.
        DoctorDataProvider.getInstance().getObjCurrentDoctor().getDepartment().setDepartmentName(changeDepartment);
    }

    public void setStatus(String changeStatus) {
        // Updates only the in-memory model, with no server update.
        DoctorDataProvider.getInstance().getObjCurrentDoctor().setStatus(changeStatus);
    }

    // Ten taps toggle between the dev and prod servers and exit the app
    @Override
    public void onClick(View v) {
        // Taps 1 to 9 only increase the count. On the tenth tap, the IS_ON_PROD_SERVER value in
        // the DEV_OR_PROD_KEY preferences is set to the opposite of what NetworkConstants reports.
        // Then the home screen is opened and the process ends, so the next launch starts with the
        // new value.
        clickCount = clickCount + 1;
        if (clickCount == 10) {
            SharedPreferences sharedPref = AnalyticsApplication.getContext().getSharedPreferences("DEV_OR_PROD_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("IS_ON_PROD_SERVER", !NetworkConstants.getValueFromSharedPreferences("IS_ON_PROD_SERVER"));
            editor.apply();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            System.exit(0);
        }
    }
}
