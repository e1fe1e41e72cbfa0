/*
 * Backs a four-row list for changing the password: rows 0 to 2 are the old, new and confirm
 * fields, built from one shared layout, and row 3 is a submit button. Each field row stores its
 * EditText and TextInputLayout as keyed tags on the parent list view, which is how the Done
 * handler and the button reach all three fields without holding their own references. Field text
 * reaches DoctorDataProvider when a field loses focus (and on Done for the confirm field), and the
 * button compares the stored new and confirm values before calling
 * UserDataProvider.changePassword. As a UserDataObserver the adapter finishes the activity on
 * success and shows an error dialog on failure.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Becomes an observer of UserDataProvider only when the button row is bound; its callbacks are
 * what close the screen or report a failed change.
 */
public class ChangePasswordAdapter extends BaseAdapter implements UserDataProvider.UserDataObserver{
    /**
     * Used for inflation, resources, system services, dialogs and finishing on success.
     */
    private Activity activity;

    /**
     * Ordinals serve as view-type ids, so they must stay within 0 to getViewTypeCount() - 1;
     * adding a constant widens that range automatically.
     */
    private enum ViewType{
        EDITTEXT,
        BUTTON
    }
    public ChangePasswordAdapter(Activity activity){
        this.activity = activity;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are fields and 3 is the button; any larger position also maps to the
        // button type.
        switch(position){

            case 0:
                return ViewType.EDITTEXT.ordinal();
            case 1:
                return ViewType.EDITTEXT.ordinal();
            case 2:
                return ViewType.EDITTEXT.ordinal();
            case 3:
                return ViewType.BUTTON.ordinal();
            default:
                return ViewType.BUTTON.ordinal();
        }
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        // Fixed row count; getItem and getItemId return placeholders because rows carry no data
        // objects.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The view type decides both which layout is inflated and which binding branch runs below.
        int intViewType = getItemViewType(position);

        if(convertView == null){
            switch(ViewType.values()[intViewType]){
                case EDITTEXT:
                        // Both field rows and the button row reuse common layouts, so each row is
                        // told apart by position, not by view ids.
                        convertView = activity.getLayoutInflater().inflate(R.layout.single_line_edittext, null);
                    break;
                case BUTTON:
                    convertView = activity.getLayoutInflater().inflate(R.layout.single_line_button_common, null);
                    break;
            }
        }

        if(convertView != null){
            switch(ViewType.values()[intViewType]){
                case EDITTEXT:
                    // The three field branches differ only in hint, tag keys, error text and the
                    // provider setter they call; row 2 also handles the Done action.
                    if (position == 0){
                        final TextInputLayout  textInputLayout = convertView.findViewById(R.id.textInputLayoutCommon);
                        final EditText editTextOldPassword = convertView.findViewById(R.id.editTextCommon);
                        if(textInputLayout != null){
                            textInputLayout.setHint(activity.getResources().getString(R.string.enter_old_password));

                        }

                        // Tags are keyed by string resource ids on the parent; the Done handler
                        // and the submit button cast them back, so each key must keep holding the
                        // same type.
                        parent.setTag(R.string.text_input_layout_old_password, textInputLayout);

                        if(editTextOldPassword != null){
                            // Masks the typed characters as a password.
                            editTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            parent.setTag(R.string.edit_text_key_old_password, editTextOldPassword);
                            // Returning true consumes the touch, so this listener itself focuses
                            // the field and opens the keyboard instead of the default touch
                            // handling.
                            editTextOldPassword.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    editTextOldPassword.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                                    imm.showSoftInput(editTextOldPassword, 0);
                                    return true;
                                }
                            });

                            // The typed value reaches DoctorDataProvider only when focus leaves
                            // the field; focus gained does nothing.
                            editTextOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    EditText editText = (EditText)v;
                                    String strOldPassword = editText.getText().toString();

                                    if(hasFocus){

                                    }else{
                                        DoctorDataProvider.getInstance().setOldPassword(strOldPassword);
                                    }
                                }
                            });

                            editTextOldPassword.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    if (textInputLayout != null) {
                                        if (s.length() > 0) {
                                            textInputLayout.setError(null);
                                            textInputLayout.setErrorEnabled(false);
                                        }
                                        if (s.length() < 1) {

                                            textInputLayout.setError(activity.getResources().getString(R.string.enter_old_password));
                                            textInputLayout.setErrorEnabled(true);
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                    }else if (position == 1){
                        final TextInputLayout  textInputLayoutNewPassword = convertView.findViewById(R.id.textInputLayoutCommon);
                        final EditText editTextNewPassword = convertView.findViewById(R.id.editTextCommon);
                        if(textInputLayoutNewPassword != null){
                            textInputLayoutNewPassword.setHint(activity.getResources().getString(R.string.enter_new_password));
                        }

                        // Same tag scheme as row 0, with its own keys for the new-password views.
                        parent.setTag(R.string.text_input_layout_new_password, textInputLayoutNewPassword);
                        if(editTextNewPassword != null){
                            editTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            parent.setTag(R.string.edit_text_key_new_password, editTextNewPassword);
                            editTextNewPassword.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    editTextNewPassword.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                                    imm.showSoftInput(editTextNewPassword, 0);
                                    return true;
                                }
                            });

                            editTextNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    EditText editText = (EditText)v;
                                    String strNewPassword = editText.getText().toString();

                                    if(hasFocus){

                                    }else{
                                        // The stored new password is what the submit button later
                                        // compares with the stored confirmation.
                                        DoctorDataProvider.getInstance().setNewPassword(strNewPassword);
                                    }
                                }
                            });

                            editTextNewPassword.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    if (textInputLayoutNewPassword != null) {
                                        if (s.length() > 0) {
                                            textInputLayoutNewPassword.setError(null);
                                            textInputLayoutNewPassword.setErrorEnabled(false);
                                        }
                                        if (s.length() < 1) {

                                            textInputLayoutNewPassword.setError(activity.getResources().getString(R.string.enter_new_password));
                                            textInputLayoutNewPassword.setErrorEnabled(true);
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                    }else if(position == 2){
                        final TextInputLayout textInputLayoutConfirmPassword = convertView.findViewById(R.id.textInputLayoutCommon);
                        final EditText editTextConfirmPassword = convertView.findViewById(R.id.editTextCommon);
                        if(textInputLayoutConfirmPassword != null){
                            textInputLayoutConfirmPassword.setHint(activity.getResources().getString(R.string.confirm_password));
                        }

                        // Same tag scheme as rows 0 and 1, with keys for the confirm-password
                        // views.
                        parent.setTag(R.string.text_input_layout_confirm_password, textInputLayoutConfirmPassword);
                        if(editTextConfirmPassword != null){
                            editTextConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            parent.setTag(R.string.edit_text_key_confirm_password, editTextConfirmPassword);
                            editTextConfirmPassword.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    editTextConfirmPassword.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                                    imm.showSoftInput(editTextConfirmPassword, 0);
                                    return true;
                                }
                            });

                            editTextConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    EditText editText = (EditText)v;
                                    String strConfirmPassword = editText.getText().toString();

                                    if(hasFocus){

                                    }else{

                                        DoctorDataProvider.getInstance().setConfPassword(strConfirmPassword);
                                    }
                                }
                            });
                            // Done on the last field stores its text right away, so the submit
                            // comparison sees it even before focus moves.
                            editTextConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        String strConfirmPassword = editTextConfirmPassword.getText().toString();
                                        DoctorDataProvider.getInstance().setConfPassword(strConfirmPassword);

                                        // The other two fields come from parent tags, so rows 0
                                        // and 1 must have been bound first or these lookups return
                                        // null.
                                        EditText editTextOldPasswords = (EditText)parent.getTag(R.string.edit_text_key_old_password);
                                        EditText editTextNewPassword = (EditText)parent.getTag(R.string.edit_text_key_new_password);
                                        EditText editTextConfirmPasswords = (EditText)parent.getTag(R.string.edit_text_key_confirm_password) ;
                                        // Making each field unfocusable drops its focus now, which
                                        // fires the focus listeners and pushes their text;
                                        // setFocusableInTouchMode(true) makes them focusable again
                                        // for the next touch.
                                        editTextOldPasswords.setFocusable(false);
                                        editTextOldPasswords.setFocusableInTouchMode(true);
                                        editTextNewPassword.setFocusable(false);
                                        editTextNewPassword.setFocusableInTouchMode(true);
                                        editTextConfirmPasswords.setFocusable(false);
                                        editTextConfirmPasswords.setFocusableInTouchMode(true);
                                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        // The keyboard is hidden against each field's window token
                                        // before returning true to consume the action.
                                        imm.hideSoftInputFromWindow(editTextOldPasswords.getWindowToken(), 0);
                                        imm.hideSoftInputFromWindow(editTextNewPassword.getWindowToken(), 0);
                                        imm.hideSoftInputFromWindow(editTextConfirmPasswords.getWindowToken(), 0);
                                        return true;
                                    }
                                    return false;
                                }

                            });
                            editTextConfirmPassword.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    if (textInputLayoutConfirmPassword != null) {
                                        if (s.length() > 0) {
                                            textInputLayoutConfirmPassword.setError(null);
                                            textInputLayoutConfirmPassword.setErrorEnabled(false);
                                        }
                                        if (s.length() < 1) {

                                            textInputLayoutConfirmPassword.setError(activity.getResources().getString(R.string.confirm_password));
                                            textInputLayoutConfirmPassword.setErrorEnabled(true);
                                        }
                                    }
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                    }
                    break;
                case BUTTON:
                    // The button view id comes from the shared button layout; only its text,
                    // colour and click handler are set here.
                    Button buttonLogin = convertView.findViewById(R.id.buttonLogin);
                    if(buttonLogin != null){
                        buttonLogin.setText("SUBMIT");
                        // Registration happens each time this row is bound, so the observer is
                        // attached whenever the submit row appears.
                        UserDataProvider.getInstance().addObserver(this);
                        buttonLogin.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));

                        buttonLogin.setClickable(true);
                        final Button finalButtonLogin = buttonLogin;
                        buttonLogin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // All three fields are fetched through the parent tags set while
                                // binding rows 0 to 2.
                                EditText  editTextOldPassword = (EditText)parent.getTag(R.string.edit_text_key_old_password);
                                EditText editTextNewPassword = (EditText)parent.getTag(R.string.edit_text_key_new_password);
                                EditText editTextConfPassword = (EditText)parent.getTag(R.string.edit_text_key_confirm_password);

                                // Dropping focus from every field fires their focus listeners, so
                                // the provider holds the latest text before the checks below run.
                                editTextOldPassword.setFocusable(false);
                                editTextOldPassword.setFocusableInTouchMode(true);
                                editTextNewPassword.setFocusable(false);
                                editTextNewPassword.setFocusableInTouchMode(true);
                                editTextConfPassword.setFocusable(false);
                                editTextConfPassword.setFocusableInTouchMode(true);
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editTextOldPassword.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(editTextNewPassword.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(editTextConfPassword.getWindowToken(), 0);

                                // The layouts are fetched so errors can be shown on the field that
                                // failed.
                                TextInputLayout textInputLayoutOldPassword = (TextInputLayout) parent.getTag(R.string.text_input_layout_old_password);
                                TextInputLayout textInputLayoutNewPassword = (TextInputLayout) parent.getTag(R.string.text_input_layout_new_password);
                                TextInputLayout textInputLayoutConfirmPassword = (TextInputLayout) parent.getTag(R.string.text_input_layout_confirm_password);


                                // Checks run in order old, new, confirm; only the first empty
                                // field gets an error, and the button turns grey.
                                if(editTextOldPassword.getText().length() == 0 ){
                                    textInputLayoutOldPassword.setError(activity.getResources().getString(R.string.enter_old_password));
                                    textInputLayoutOldPassword.setErrorEnabled(true);
                                    // Clears the EditText's own error so that only the
                                    // layout-level message is shown.
                                    editTextOldPassword.setError(null);
                                    finalButtonLogin.setBackgroundColor(activity.getResources().getColor(R.color.neo_light_gray_color));

                                } else if(editTextNewPassword.getText().length() == 0){
                                    textInputLayoutNewPassword.setError(activity.getResources().getString(R.string.enter_new_password));
                                    textInputLayoutNewPassword.setErrorEnabled(true);
                                    finalButtonLogin.setBackgroundColor(activity.getResources().getColor(R.color.neo_light_gray_color));

                                }else if(editTextConfPassword.getText().length() == 0){
                                    textInputLayoutConfirmPassword.setError(activity.getResources().getString(R.string.confirm_password));
                                    textInputLayoutConfirmPassword.setErrorEnabled(true);
                                    finalButtonLogin.setBackgroundColor(activity.getResources().getColor(R.color.neo_light_gray_color));

                                }else if(editTextOldPassword.getText().length() >  0 && editTextNewPassword.getText().length() >  0 && editTextConfPassword.getText().length() > 0){
                                    finalButtonLogin.setBackgroundColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                                    // Passwords are case-sensitive, so the confirmation must match exactly
                                    if(DoctorDataProvider.getInstance().getNewPassword().equals(DoctorDataProvider.getInstance().getConfPassword())){

                                        // The outcome comes back through dataChangedObserver or
                                        // errorDataObserver.
                                        UserDataProvider.getInstance().changePassword(activity);
                                    }else{
                                        // On a mismatch only a titled dialog is shown; its OK
                                        // button just dismisses it and nothing is sent.
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.password_not_match));
                                        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,int id) {

                                                dialog.dismiss();
                                            }
                                        });


                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                        alertDialog.show();
                                        // Taps outside the dialog do not dismiss it; only OK
                                        // closes it.
                                        alertDialog.setCanceledOnTouchOutside(false);
                                    }
                                }
                            }
                        });

                    }
                    break;

            }



        }
        return convertView;
    }

    @Override
    public void dataChangedObserver() {
        activity.finish();
    }

    @Override
    public void errorDataObserver(final Activity activity, VolleyError volleyError) {
        // The dialog is built first and shown only by a matching branch; an error that matches
        // none of the checks shows nothing.
        final Dialog  dialog = new Dialog(activity, R.style.customDialog);
        dialog.setContentView(R.layout.error_dialog_common);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.custom_dialog_box);
        final TextView   textViewErrorMessage = dialog.findViewById(R.id.textViewErrorMessage);
        final Button buttonCancel = dialog.findViewById(R.id.buttonErrorCancel);
        dialog.setCanceledOnTouchOutside(false);
        if(buttonCancel != null){
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        }
        // The 400 status is checked before the type tests, so that reply gets the
        // wrong-old-password message rather than the generic server message.
        if(volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 400){
            dialog.show();
            if (textViewErrorMessage != null) {
                textViewErrorMessage.setText(activity.getResources().getString(R.string.old_password_not_correct));
            }
        }
        else if(volleyError instanceof ServerError){
            dialog.show();
            if(textViewErrorMessage != null){
                textViewErrorMessage.setText(activity.getResources().getString(R.string.server_down));
            }
        }else if(volleyError instanceof NoConnectionError){
            dialog.show();
            if(textViewErrorMessage != null){
                textViewErrorMessage.setText(activity.getResources().getString(R.string.password_not_changed_connection_lost));
            }
        }else if(volleyError instanceof NetworkError){
            dialog.show();
            if(textViewErrorMessage != null){
                textViewErrorMessage.setText(activity.getResources().getString(R.string.network_failed));
            }
        }else if(volleyError instanceof TimeoutError){
            dialog.show();
            if(textViewErrorMessage != null){
                textViewErrorMessage.setText(activity.getResources().getString(R.string.connection_slow));
            }
        }
    }


}
