/*
 * Lets the current doctor edit a status text while a live counter shows how many of 130 characters
 * are left. The field starts with the status held by the data provider's current doctor. The
 * toolbar home button writes the edited text to that doctor, sends the profile update and then
 * calls onBackPressed. onBackPressed returns the stored status with result code 3 under the
 * "statusResult" extra, so a plain back press returns it without saving the edit.
 */
package com.lorrelix.neodoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class DoctorStatusActivity extends AppCompatActivity {

    private EditText editTextStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.update_status));
        }

        editTextStatus = findViewById(R.id.editTextStatus);
        final TextView textViewWordsCount = findViewById(R.id.textViewWordCount);

        // getObjCurrentDoctor must not return null here or in the handlers below. The remaining
        // count is 130 minus the status length, so a 10-character status shows 120.
        if (DoctorDataProvider.getInstance().getObjCurrentDoctor().getStatus() == null) {
            if (textViewWordsCount != null) {
                textViewWordsCount.setText(getResources().getString(R.string.characters_left_130));
            }
        } else {
            int intStatusSize = DoctorDataProvider.getInstance().getObjCurrentDoctor().getStatus().length();
            if (textViewWordsCount != null) {
                textViewWordsCount.setText(getResources().getString(R.string.characters_left) + " " + String.valueOf(130 - intStatusSize));
            }
        }

        if (this.editTextStatus != null) {

            this.editTextStatus.setText(DoctorDataProvider.getInstance().getObjCurrentDoctor().getStatus());
            // Puts the cursor at the end of the prefilled text.
            this.editTextStatus.setSelection(this.editTextStatus.getText().length());

            this.editTextStatus.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (textViewWordsCount != null) {
                        // Recomputed from the full text on every change; nothing here stops the
                        // count going below zero.
                        textViewWordsCount.setText(getResources().getString(R.string.characters_left) + " " + String.valueOf(130 - editTextStatus.getText().toString().length()));
                    }
                }
            });

            editTextStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Once the finger lifts, the parent may intercept again, and returning false
                    // lets the EditText still handle the touch itself.
                    switch (event.getAction()&MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("statusResult", DoctorDataProvider.getInstance().getObjCurrentDoctor().getStatus());
        setResult(3, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The status is saved before onBackPressed so the result intent carries the new text.
            DoctorDataProvider.getInstance().getObjCurrentDoctor().setStatus(editTextStatus.getText().toString());
            DoctorDataProvider.getInstance().updateDoctorProfile(this, DoctorDataProvider.getInstance().getObjCurrentDoctor());
            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
