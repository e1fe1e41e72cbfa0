/*
 * Lets the user write a message for patients and send it as an app notification or, with the
 * switch turned off, also as SMS. Recipient counts come from the MarketingRelatedDataProvider
 * singleton, which calls back through dataChanged; a send through sendNotification reports back
 * through messageDataChanged or errorObserver. A person picker activity returns an updated
 * Notification and optional doctor id, which trigger a new count fetch. The first URL in the
 * message drives a link preview through ImageUtilities, and the image field is a fallback image
 * downloaded through NetworkInteraction. The notification field is shared state: the text watcher,
 * preview callbacks and picker result all read, change or replace it.
 */
package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.NotificationSendPersonList;
import com.lorrelix.neodoctor.data_providers.MarketingRelatedDataProvider;
import com.lorrelix.neodoctor.interfaces.OnListItemSelected;
import com.lorrelix.neodoctor.interfaces.OnMakePreviewUrlListner;
import com.lorrelix.neodoctor.interfaces.OnNotificationPostUrlPreviewListner;
import com.lorrelix.neodoctor.models.Data;
import com.lorrelix.neodoctor.models.Doctor;
import com.lorrelix.neodoctor.models.Marketing;
import com.lorrelix.neodoctor.models.Notification;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.DialogUtility;
import com.lorrelix.neodoctor.utilities.ImageUtilities;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each implemented interface is one inbound path: count snapshots (dataChanged), send results
 * (messageDataChanged, errorObserver), a doctor picked from a list (setData), link preview results
 * (onNotificationObject, makePreviewView) and downloaded bitmaps (imageHandler). The host context
 * must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class SendNotificationFragment extends Fragment implements MarketingRelatedDataProvider.MarketingsDataObserver,MarketingRelatedDataProvider.MarketingsMessageDataObserver, OnListItemSelected,OnNotificationPostUrlPreviewListner,OnMakePreviewUrlListner, NetworkInteraction.NetworkInteractionImageDataObserver {



    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why each refresh of the send item checks
     * it first.
     */
    private Menu menu;
    /**
     * Used as the request code for the picker. onActivityResult also compares the returned result
     * code against this value.
     */
    public int TEXT_VIEW_VALUE_REQUEST_CODE = 101;

    private EditText editTextMessage;
    private TextView tv_count;
    private TextView sendPersonTextView;
    private TextView doneTv;
    private Switch appUserSwitchButton;
    /**
     * Dismissed by every provider callback. onOptionsItemSelected replaces it with a "Sending..."
     * dialog that is then passed to sendNotification.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout totalPersonRL;
    private RelativeLayout sendPersonRL;
    private LinearLayout sendPersonLL;
    private RelativeLayout appPersonRL;
    private RelativeLayout smsPersonRL;
    private RelativeLayout progressBarRL;
    private TextView notificationCountValueTextView;
    private TextView smsCountValueTextView;
    private TextView totalCountValueTextView;
    private TextView headerOneTextView;
    private TextView deliveredHeaderTextView;
    private ArrayList<Data> localDoctorList;
    private ArrayList<Doctor> activeDoctorList = new ArrayList<Doctor>();
    /**
     * Null means counts and sends cover every patient. It is set from the picker result or from
     * setData, and passed to both fetchTotalPatientCount and sendNotification.
     */
    private String doctorId;
    private int totalPatient = 0;
    private boolean isStaffOnly = false;
    private boolean textMessage = false;
    /**
     * Copied from the latest snapshot in dataChanged and shown in the send confirmation text. It
     * stays 0 until the first count arrives.
     */
    private int appPatient = 0;
    /**
     * Character budget shown by the counter: 225 in notification mode and 160 in SMS mode.
     */
    private int maxLength = 0;
    private RelativeLayout previewImageRL;
    private EditText editTextImageUrl;
    private ImageView previewImage;
    private TextView titleTV, descriptionTV;
    private CardView previewImageCardView;
    private View viewLine1;
    private View viewLine2;
    private View viewLine3;
    private ProgressBar progressBarPreviewImage;
    /**
     * One list reused by extractUrls. Each call clears it, so a list returned earlier changes on
     * the next call.
     */
    private ArrayList<String> containedUrls;
    private Notification notification;
    /**
     * Holds the first snapshot after each reset to null. It gates SMS sends when nobody can
     * receive them and is replayed when the switch changes.
     */
    private Marketing marketingObj;
    private OnNotificationPostUrlPreviewListner onNotificationPostUrlPreviewListner;

    public static SendNotificationFragment newInstance(String strId, String strName) {
        SendNotificationFragment fragment = new SendNotificationFragment();
        return fragment;
    }

    public SendNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu never runs and the send action never appears.
        setHasOptionsMenu(true);
        // Resizes the layout above the keyboard and opens the keyboard when the screen shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        editTextMessage = view.findViewById(R.id.editTextMessage);
        editTextImageUrl = view.findViewById(R.id.editTextImageUrl);
        previewImageCardView = view.findViewById(R.id.previewImageCardView);
        previewImage = view.findViewById(R.id.previewImage);
        progressBarPreviewImage = view.findViewById(R.id.progressBarPreviewImage);
        previewImageRL = view.findViewById(R.id.previewImageRL);
        titleTV = view.findViewById(R.id.titleTV);
        descriptionTV = view.findViewById(R.id.descriptionTV);

        tv_count = view.findViewById(R.id.tv_count);
        headerOneTextView = view.findViewById(R.id.headerOneTextView);
        sendPersonRL = view.findViewById(R.id.sendPersonRL);
        sendPersonLL = view.findViewById(R.id.sendPersonLL);
        appPersonRL = view.findViewById(R.id.appPersonRL);
        smsPersonRL = view.findViewById(R.id.smsPersonRL);
        totalPersonRL = view.findViewById(R.id.totalPersonRL);
        sendPersonTextView = view.findViewById(R.id.sendPersonTextView);
        appUserSwitchButton = view.findViewById(R.id.appUserSwitchButton);
        notificationCountValueTextView = view.findViewById(R.id.notificationCountValueTextView);
        smsCountValueTextView = view.findViewById(R.id.smsCountValueTextView);
        totalCountValueTextView = view.findViewById(R.id.totalCountValueTextView);
        deliveredHeaderTextView = view.findViewById(R.id.deliveredHeaderTextView);
        progressBarRL = view.findViewById(R.id.progressBarRL);
        viewLine1 = view.findViewById(R.id.view1);
        viewLine2 = view.findViewById(R.id.view2);
        viewLine3 = view.findViewById(R.id.view3);
        containedUrls = new ArrayList<>();
        // Handed to ImageUtilities in makePreviewView. The preview result comes back through
        // onNotificationObject.
        onNotificationPostUrlPreviewListner=this;
        // A fresh notification targets all patients and staff, which matches the initial count
        // fetch with a null doctor id.
        notification = new Notification();
        notification.setAllPatientStaff(true);
        appUserSwitchButton.setChecked(true);
        headerOneTextView.setText(getResources().getString(R.string.send_message_as_notification_text));
        // The switch was just checked, so this picks 225 and the counter stays hidden. The menu
        // refresh only happens if the options menu already exists.
        if (appUserSwitchButton.isChecked()) {
            maxLength = 225;
        } else {
            maxLength = 160;
        }
        if (appUserSwitchButton.isChecked()) {
            tv_count.setVisibility(View.GONE);
            if (menu != null) {
                onPrepareOptionsMenu(menu);
            }
        }
        else {
            tv_count.setVisibility(View.VISIBLE);
            if(editTextMessage.getText().toString().length() > 160) {
                tv_count.setTextColor(getResources().getColor(R.color.neo_red_color));
            } else {
                tv_count.setTextColor(getResources().getColor(R.color.neo_dark_gray_color));
            }

            if (menu != null) {
                onPrepareOptionsMenu(menu);

            }
        }

        // The field is still empty, so this reads e.g. "225 / 225 Characters remaining".
        tv_count.setText((maxLength) +" / "+(maxLength) + " Characters remaining");

        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. With maxLength 160 and 170 typed characters it shows "-10/
                // 160 Characters remaining".
                tv_count.setText((maxLength - s.toString().length())  + "/ "+(maxLength) + " Characters remaining");

                // An empty message drops any link preview. If the image field holds a URL, that
                // image is previewed instead.
                if (s.toString().equals("")) {
                    previewImageCardView.setVisibility(View.GONE);
                    notification.setPreviewImageUrl(null);

                    if (!editTextImageUrl.getText().toString().equals("")) {
                        notification.setImageUrl(editTextImageUrl.getText().toString());
                        makePreviewView();
                    }
                } else {
                    // Only the first URL found is used for the preview. makePreviewView runs on
                    // each edit, so every change to a message containing a link starts a new
                    // preview request.
                    ArrayList list = extractUrls(s.toString());
                    if (list.size() > 0) {
                        notification.setPreviewImageUrl(((String) list.get(0)));
                        makePreviewView();
                    } else {
                        // With no link in the text, makePreviewView falls back to the image URL or
                        // hides the preview card.
                        notification.setPreviewImageUrl(null);
                        makePreviewView();
                    }
                }

                if (appUserSwitchButton.isChecked()) {
                    tv_count.setVisibility(View.GONE);
                    if (menu != null) {
                        // The menu is invalidated, and the send item is also re-evaluated right
                        // away, so it enables or disables as the length crosses 160.
                        getActivity().invalidateOptionsMenu();
                        onPrepareOptionsMenu(menu);
                    }
                } else {
                    tv_count.setVisibility(View.VISIBLE);
                    if (menu != null) {
                        getActivity().invalidateOptionsMenu();
                        onPrepareOptionsMenu(menu);
                    }
                    // 160 is the SMS limit, so the counter turns red above it even when maxLength
                    // is larger.
                    if(editTextMessage.getText().toString().length() > 160) {
                        tv_count.setTextColor(getResources().getColor(R.color.neo_red_color));

                    } else {
                        tv_count.setTextColor(getResources().getColor(R.color.neo_dark_gray_color));

                    }
                }
            }
        });
        // Done commits the image URL, but only when the message has no link. A link in the message
        // takes precedence over the image field. An empty field clears the image URL. Every action
        // is consumed, because the method returns true.
        editTextImageUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (!v.getText().toString().equals("")) {
                            if(notification.getPreviewImageUrl()==null){
                                notification.setImageUrl(v.getText().toString());
                                makePreviewView();
                                // The keyboard is hidden only after a URL is accepted for preview.
                                SendNotificationFragment.hideKeyboardFrom(getActivity(),v);
                            }
                        } else {
                            notification.setImageUrl(null);

                        }

                        break;
                }
                return true;
            }
        });
        deliveredHeaderTextView.setText(getResources().getString(R.string.delivered_count_text));


        // Registers before fetching so the first dataChanged is delivered. A null doctor id
        // requests counts for everyone.
        MarketingRelatedDataProvider.getInstance().addObserver(this);
        MarketingRelatedDataProvider.getInstance().fetchTotalPatientCount(getActivity(), null);

        // The picker receives the current notification, and the doctor id if one is set. Its
        // answer arrives in onActivityResult.
        sendPersonRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NotificationSendPersonList.class);
                    intent.putExtra(NotificationSendPersonList.NOTIFICATION_OBJECT_KEY,notification);
                    if(doctorId!=null){
                        intent.putExtra(NotificationSendPersonList.DOCTOR_ID_KEY,doctorId);
                    }
                    startActivityForResult(intent, TEXT_VIEW_VALUE_REQUEST_CODE);
            }
        });
        // Switching the mode changes the header and the counter, then replays the stored snapshot
        // through dataChanged so the SMS and total rows show or hide.
        appUserSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    headerOneTextView.setText(getResources().getString(R.string.send_message_as_notification_text));
                } else {
                    headerOneTextView.setText(getResources().getString(R.string.send_message_as_notification_and_sms_text));
                    // Only the off state sets a budget here. Turning the switch back on leaves
                    // maxLength as it is.
                    maxLength = 160;
                }
                tv_count.setText((maxLength - editTextMessage.getText().toString().length()) + " / "+ (maxLength) + " Characters remaining");

                if (appUserSwitchButton.isChecked()) {
                    tv_count.setVisibility(View.GONE);
                    if (menu != null) {
                        getActivity().invalidateOptionsMenu();
                        onPrepareOptionsMenu(menu);
                    }

                } else {
                    tv_count.setVisibility(View.VISIBLE);
                    if (menu != null) {
                        getActivity().invalidateOptionsMenu();
                        onPrepareOptionsMenu(menu);
                    }

                    if(editTextMessage.getText().toString().length() > 160) {
                        tv_count.setTextColor(getResources().getColor(R.color.neo_red_color));
                    } else {
                        tv_count.setTextColor(getResources().getColor(R.color.neo_dark_gray_color));
                    }
                }

                if (marketingObj != null) {
                    dataChanged(marketingObj);
                }
            }
        });

        // Default dialog for count refetches. onActivityResult shows it, and dataChanged dismisses
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is registered under two observer interfaces. The casts choose the removal
        // overload for each one.
        MarketingRelatedDataProvider.getInstance().removerObserver((MarketingRelatedDataProvider.MarketingsMessageDataObserver) this);
        MarketingRelatedDataProvider.getInstance().removerObserver((MarketingRelatedDataProvider.MarketingsDataObserver) this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns its own serialized Notification, which replaces the current one.
        // There are three cases: a chosen doctor refetches that doctor's counts; all patients and
        // staff refetches everyone's counts; staff only changes the header and hides the person
        // rows without fetching. If none of these applies, only the name and notification change.
        if (resultCode == TEXT_VIEW_VALUE_REQUEST_CODE && data != null) {
            String sendPersonName = data.getStringExtra(NotificationSendPersonList.SEND_PERSON_NAME_KEY);
            sendPersonTextView.setText(sendPersonName);
            notification = (Notification) data.getSerializableExtra(NotificationSendPersonList.NOTIFICATION_OBJECT_KEY);
            doctorId=data.getStringExtra(NotificationSendPersonList.DOCTOR_ID_KEY);

            if(doctorId!=null){
                // Cleared so the coming dataChanged stores the new snapshot instead of keeping the
                // old one.
                marketingObj = null;
                progressDialog.show();
                sendPersonLL.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.VISIBLE);
                viewLine2.setVisibility(View.VISIBLE);
                deliveredHeaderTextView.setText(getResources().getString(R.string.delivered_count_text));
                MarketingRelatedDataProvider.getInstance().fetchTotalPatientCount(getActivity(), doctorId);
            }
            else{
                if (notification.isAllPatientStaff()) {
                    marketingObj = null;
                    progressDialog.show();
                    sendPersonLL.setVisibility(View.VISIBLE);
                    viewLine1.setVisibility(View.VISIBLE);
                    viewLine2.setVisibility(View.VISIBLE);
                    deliveredHeaderTextView.setText(getResources().getString(R.string.delivered_count_text));
                    MarketingRelatedDataProvider.getInstance().fetchTotalPatientCount(getActivity(), null);
                }
                else if(notification.isOnlyStaff()){
                    deliveredHeaderTextView.setText(getResources().getString(R.string.delivered_count_for_staff_text));
                    sendPersonLL.setVisibility(View.GONE);
                    viewLine1.setVisibility(View.GONE);
                    viewLine2.setVisibility(View.GONE);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.send_menu, menu);
        this.menu = menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!appUserSwitchButton.isChecked()) {
            if (editTextMessage.getText().length() <= 160) {
                menu.getItem(0).setEnabled(true);
                SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                menu.getItem(0).setTitle(s);
            } else {
                menu.getItem(0).setEnabled(false);
                SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
                s.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, s.length(), 0);
                menu.getItem(0).setTitle(s);
            }
        } else {
            menu.getItem(0).setEnabled(true);
            SpannableString s = new SpannableString(menu.getItem(0).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            menu.getItem(0).setTitle(s);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Sending...");
            progressDialog.setCanceledOnTouchOutside(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Only length zero counts as empty, so a message made of spaces passes.
            if (editTextMessage.getText().toString().length() != 0) {
                DialogUtility dialogUtility=new DialogUtility(getActivity());
                if (appUserSwitchButton.isChecked()) {

                    sendNotificationAlertDialog();

                } else {
                    if (editTextMessage.getText().length() <= 160) {
                        // A snapshot with no app or SMS recipients blocks SMS mode.
                        // Before the first count arrives, sending is allowed.
                        if (marketingObj != null && marketingObj.getPatientWithApp()  ==0 && marketingObj.getPatientWithOutApp() == 0) {
                            dialogUtility.createAndShowAlertDialog("No patient found to receive notification/sms");
                        } else {
                            sendNotificationAlertDialog();

                        }
                    } else {
                        dialogUtility.createAndShowAlertDialog("Message length should be less than or equal to 160 character");

                    }
                }
            } else {
                builder.setMessage("Please enter message.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        // The result of the superclass is returned even after the send action is handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment registers for the send result before the user confirms. The dialog quotes
     * appPatient, which reads 0 if no count has arrived yet.
     */
    public void sendNotificationAlertDialog() {
        MarketingRelatedDataProvider.getInstance().addMessageObserver(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Send Notification/SMS ?");
        builder.setMessage("Message will be delivered to " + appPatient + " App Patients. Please check twice before sending.");
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is copied into the notification only when the user confirms, so later
                // edits in the field do not affect a send already started.
                notification.setNotification(editTextMessage.getText().toString());

                if(notification.isOnlyStaff()){
                    isStaffOnly=true;
                }
                else{
                    isStaffOnly=false;
                }

                if (appUserSwitchButton.isChecked()) {
                    textMessage = false;
                } else {
                    textMessage = true;
                }

                // isStaffOnly mirrors the notification's staff-only flag, and textMessage is true
                // when the switch is off. The same progressDialog is handed to the provider and
                // shown right after the call.
                MarketingRelatedDataProvider.getInstance().sendNotification(getActivity(),notification,doctorId
                        ,isStaffOnly,textMessage,progressDialog);

                progressDialog.show();

                // Records an analytics event for each confirmed send, whether or not it later
                // succeeds.
                AnalyticsApplication.setDataTOServer(getResources().getString(R.string.analytics_notification_sms), "", "Send");
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private ArrayList<String> extractUrls(String input)
    {
        containedUrls.clear();
        String URL_REGEX = "\\(?\\b(https?|http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(URL_REGEX,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        while(m.find()) {
            containedUrls.add(input.substring(m.start(0),m.end(0)));
        }
        return containedUrls;
    }

    /**
     * Forwards the URI to the host, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * May be called from a background thread, so the work is posted to the UI thread. If the
     * fragment is detached, getActivity is null and the update is dropped. A null snapshot only
     * dismisses the progress views. Otherwise the counts are shown, with only the app row visible
     * in notification mode, and the app, SMS and total rows in SMS mode.
     */
    @Override
    public void dataChanged(Marketing marketing) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    progressBarRL.setVisibility(View.GONE);
                    if (marketing != null) {

                        // Only the first snapshot after a reset is kept. Later calls still update
                        // the counts shown, but marketingObj keeps the earlier object.
                        if (marketingObj == null) {
                            marketingObj = marketing;
                        }
                        totalPatient = marketing.getTotalPatient();
                        appPatient = marketing.getPatientWithApp();
                        if (appUserSwitchButton.isChecked()) {
                            appPersonRL.setVisibility(View.VISIBLE);
                            viewLine3.setVisibility(View.GONE);
                            smsPersonRL.setVisibility(View.GONE);
                            totalPersonRL.setVisibility(View.GONE);
                        } else {
                            appPersonRL.setVisibility(View.VISIBLE);
                            smsPersonRL.setVisibility(View.VISIBLE);
                            viewLine3.setVisibility(View.VISIBLE);
                            totalPersonRL.setVisibility(View.VISIBLE);
                        }
                        totalCountValueTextView.setText(String.valueOf(marketing.getTotalPatient()));
                        notificationCountValueTextView.setText(String.valueOf(marketing.getPatientWithApp()));
                        smsCountValueTextView.setText(String.valueOf(marketing.getPatientWithOutApp()));
                    }
                }
            });
        }
    }


    @Override
    public void messageDataChanged() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Clearing the message runs the text watcher, which hides the link preview. The
                    // image field is cleared first, or the watcher would preview its URL again.
                    notification.setImageUrl(null);
                    editTextImageUrl.setText("");
                    editTextMessage.setText("");
                    // The toast uses getActivity, which the check above has already confirmed is
                    // non-null.
                    Toast.makeText(getActivity(), R.string.notification_success_message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void errorObserver(VolleyError volleyError, Activity activity) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void setData(int index, Data data, int flag) {

        // Selecting a doctor from a list refetches counts for that doctor. marketingObj is
        // cleared so the next dataChanged stores the new snapshot.
        doctorId=data.getStrId();
        marketingObj = null;
        MarketingRelatedDataProvider.getInstance().fetchTotalPatientCount(getActivity(), doctorId);
    }

    @Override
    public void onNotificationObject(final Notification notification) {
        this.notification=notification;
        if (notification.getPreviewImageUrl() != null) {
            previewImageRL.setVisibility(View.VISIBLE);
            editTextImageUrl.setText(notification.getPreviewImageUrl());
            NetworkInteraction networkInteraction=new NetworkInteraction();
            networkInteraction.addObserverImage(this);
            networkInteraction.downloadImage(notification.getPreviewImageUrl(),getActivity());
        } else {
            AnalyticsApplication.setEvent(getResources().getString(R.string.error_fetching_preview),AnalyticsApplication.EventCategory.ERROR);
            previewImageRL.setVisibility(View.GONE);
            titleTV.setText(this.notification.getTitle());
            descriptionTV.setText(this.notification.getDescription());
        }
    }


    @Override
    public void makePreviewView() {
        notification.setDescription(null);
        notification.setTitle(null);
        notification.setConnonicalUrl(null);
        notification.setFinalUrl(null);
        if (notification.getPreviewImageUrl() != null) {
            previewImageCardView.setVisibility(View.VISIBLE);
            // The image URL is cleared so it does not compete with the link preview.
            notification.setImageUrl(null);
            titleTV.setText("Getting..");
            descriptionTV.setText("When preview was failed this view will disappear");
            // The placeholder text stays until onNotificationObject delivers the result.
            ImageUtilities.makePostImageUrl(notification.getPreviewImageUrl(),notification,onNotificationPostUrlPreviewListner);
        }
        else if(notification.getImageUrl()!=null){
            previewImageCardView.setVisibility(View.VISIBLE);
            // Image-only path: the bitmap is fetched directly. Title and description were reset
            // above, so imageHandler shows them as empty.
            NetworkInteraction networkInteraction=new NetworkInteraction();
            networkInteraction.addObserverImage(this);
            networkInteraction.downloadImage(notification.getImageUrl(),getActivity());
        } else {
            previewImageCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void coverImageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {
    }

    @Override
    public void imageHandler(Activity activity, NetworkInteraction networkInteraction, Bitmap bitmap) {
        if(bitmap!=null){
            previewImage.setImageBitmap(bitmap);
            titleTV.setText(this.notification.getTitle());
            descriptionTV.setText(this.notification.getDescription());
            if(progressBarPreviewImage!=null){
                progressBarPreviewImage.setVisibility(View.GONE);
            }
        }else{
            if(progressBarPreviewImage!=null){
                progressBarPreviewImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the view's window token to close the keyboard that belongs to that window.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Implemented by the host activity so onButtonPressed can pass a URI to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
