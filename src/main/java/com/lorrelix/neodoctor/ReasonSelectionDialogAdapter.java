/*
 * Feeds a single-choice dialog list from the reason list held by the ReasonDataProvider singleton,
 * with a title row on top and a cancel row at the bottom. getItemViewType maps each position to
 * one of three row kinds, and getView inflates and binds the matching layout. Checking a reason's
 * radio button stores that Reason on the PatientIntent, sends the updated intent through
 * PatientIntentDataProvider and dismisses the dialog passed in.
 */
package com.lorrelix.neodoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrelix.neodoctor.data_providers.PatientIntentDataProvider;
import com.lorrelix.neodoctor.models.PatientIntent;

public class ReasonSelectionDialogAdapter extends BaseAdapter {

    private Activity activity;
    private PatientIntent patientIntent;
    /**
     * Position of the last checked radio button; it stays -1 until one is checked and is written
     * only by the check listener.
     */
    private int selectedPosition = -1;
    private Dialog dialog;

    public ReasonSelectionDialogAdapter(Activity activity, PatientIntent patientIntent, Dialog dialog) {
        this.activity = activity;
        this.patientIntent = patientIntent;
        this.dialog = dialog;
    }

    private enum ViewType
    {
        TITLE_ROW,
        SINGLE_ROW,
        BUTTON;
    }

    @Override
    public int getCount() {
        // Two rows beyond the reasons, the title and the cancel row; with 3 reasons the list shows
        // 5 rows.
        return ReasonDataProvider.getInstance().getReasonArrayList().size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With n reasons, position 0 is the title, 1..n are reasons and n+1 is the cancel row, so
        // n = 3 gives reasons at 1-3 and the button at 4. Any other position falls through to 0,
        // which is the TITLE_ROW ordinal.
        int maxElementIndex = ReasonDataProvider.getInstance().getReasonArrayList().size();
        if (position == 0)
            return ViewType.TITLE_ROW.ordinal();
        else if (position > 0 && position <= maxElementIndex)
        {
            return ViewType.SINGLE_ROW.ordinal();
        }
        else if (position == maxElementIndex + 1)
        {
            return ViewType.BUTTON.ordinal();
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Reporting three types lets the list recycle a convertView only into a row of the same
        // kind, so the binding below finds the views of the matching layout.
        return ViewType.values().length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        int viewType = getItemViewType(position);

        if (convertView == null)
        {
            if (viewType == ViewType.SINGLE_ROW.ordinal())
            {
                convertView = activity.getLayoutInflater().inflate( R.layout.single_row_radio_button_textview, null);
            }
            else if(viewType == ViewType.BUTTON.ordinal())
            {
                convertView = activity.getLayoutInflater().inflate(R.layout.center_text_view, null);
            }
            else if (viewType == ViewType.TITLE_ROW.ordinal())
            {
                convertView = activity.getLayoutInflater().inflate(R.layout.row_single_line_text, null);
            }
        }

        if (convertView != null) {

            if (viewType == ViewType.SINGLE_ROW.ordinal()) {
                RadioButton radioButton = convertView.findViewById(R.id.radioButtonCommon);
                TextView textView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                if (textView != null && ReasonDataProvider.getInstance().getReasonArrayList() != null)
                    textView.setText(ReasonDataProvider.getInstance().getReasonArrayList().get(position - 1).getName());
                // The tag carries the list position so the listener can copy it into
                // selectedPosition.
                radioButton.setTag(position);

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            selectedPosition = (int) compoundButton.getTag();
                            // The Reason is stored on the intent before updateReason sends it, so
                            // the update carries the new choice; the dialog is dismissed only
                            // after the request is started.
                            patientIntent.setObjReason(ReasonDataProvider.getInstance().getReasonArrayList().get(position - 1));

                            notifyDataSetChanged();
                            updateReason(patientIntent);
                            dialog.dismiss();
                        }
                    }
                });
            } else if (viewType == ViewType.BUTTON.ordinal())
            {
                TextView button = convertView.findViewById(R.id.center_text_view);

                if (button != null) {
                    button.setText("CANCEL");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }

            } else if (viewType == ViewType.TITLE_ROW.ordinal()) {

                TextView textView = convertView.findViewById(R.id.rowSingleLineTextTextView);
                if (textView != null)
                {
                    textView.setText("Select Reason");
                    textView.setTextSize(18.0f);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(activity.getResources().getColor(R.color.neo_vasundhara_primary));
                }

            }
        }

        return convertView;
    }

    private void updateReason(PatientIntent patientIntent) {
        PatientIntentDataProvider.getInstance().updatePatientIntent(activity, patientIntent);
    }
}
