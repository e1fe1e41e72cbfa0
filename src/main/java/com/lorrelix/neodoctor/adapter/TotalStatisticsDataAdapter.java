/*
 * Shows one row per entry of the statistics' total related data. Each row holds the average
 * waiting time, the number of patients seen with how many came from the app and their share, and
 * the doctor's name. The doctor map is read from the DoctorDataProvider singleton once, in the
 * constructor, and each row looks its doctor up by integer id.
 */
package com.lorrelix.neodoctor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrelix.neodoctor.Doctor;
import com.lorrelix.neodoctor.DoctorDataProvider;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.models.DateWiseStatistics;

import java.util.HashMap;

public class TotalStatisticsDataAdapter extends BaseAdapter {

    private DateWiseStatistics dateWiseStatistics;
    /**
     * A reference taken at construction. Later changes inside that same map are seen, but a new
     * map assigned to the provider's field is not.
     */
    private HashMap<Integer, Doctor> hashMapIdToDoctor;
    private Activity activity;

    public TotalStatisticsDataAdapter(Activity activity, DateWiseStatistics dateWiseStatistics) {
        this.activity = activity;
        this.dateWiseStatistics = dateWiseStatistics;
        hashMapIdToDoctor = DoctorDataProvider.getInstance().hashMapIdToDoctor;
    }

    @Override
    public int getCount() {
        // One row per total-related-data entry.
        return dateWiseStatistics.getTotalRelatedData().size();
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are exposed: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated without a parent, so layout params on the row layout's root are not
            // applied.
            view = activity.getLayoutInflater().inflate(R.layout.total_statistic_adapter, null);
        }
        if (view != null) {
            TextView waitingTimeTV = view.findViewById(R.id.waitingTimeTV);
            TextView patientSeenTV = view.findViewById(R.id.patientSeenTV);
            TextView doctorNameTextView = view.findViewById(R.id.doctorNameTextView);

            if (dateWiseStatistics != null) {
                int totalPatientAppNumber = dateWiseStatistics.getTotalRelatedData().get(i).getTotalPatientSeenDetail();
                // The from-app count arrives as a string. It must be a decimal integer, or
                // parseInt throws NumberFormatException.
                int patientSeenFormApp = Integer.parseInt(dateWiseStatistics.getTotalRelatedData().get(i).getPatientSeenFromApp());
                // percentage; no patients seen means no share from the app
                double percent = totalPatientAppNumber > 0 ? patientSeenFormApp * 100.0 / totalPatientAppNumber : 0;

                waitingTimeTV.setText(dateWiseStatistics.getTotalRelatedData().get(i).getTotalPatientSeenTime() + " (Avg. Waiting time)");
                // percent keeps its fractional part and is shown to one decimal: 3 from app out of 7
                // gives "42.9%". At 0 the percentage part is left out.
                if (percent > 0) {
                    // String.format uses the default locale, so the decimal separator follows the
                    // device, for example a comma in some locales.
                    patientSeenTV.setText(dateWiseStatistics.getTotalRelatedData().get(i).getTotalPatientSeenDetail() + " Patient seen ( "
                            + dateWiseStatistics.getTotalRelatedData().get(i).getPatientSeenFromApp() + " From App, " + String.format("%.1f", percent) + "% )");
                } else {
                    patientSeenTV.setText(dateWiseStatistics.getTotalRelatedData().get(i).getTotalPatientSeenDetail() + " Patient seen ( "
                            + dateWiseStatistics.getTotalRelatedData().get(i).getPatientSeenFromApp() + " From App )");
                }
                // Cleared first so a recycled view does not keep the previous row's doctor name.
                doctorNameTextView.setText("");
                if (hashMapIdToDoctor != null) {
                    // Looks the doctor up by integer id; a missing doctor leaves the name empty.
                    Doctor doctor = hashMapIdToDoctor.get(dateWiseStatistics.getTotalRelatedData().get(i).getDoctorIdInt());
                    if (doctor != null) {
                        // The name is set only when both parts are non-null. Otherwise it stays
                        // empty.
                        if (doctor.getFirstName() != null && doctor.getLastName() != null) {
                            doctorNameTextView.setText("Dr. " + doctor.getFirstName() + " " + doctor.getLastName());
                        }
                    }
                }
            }
        }

        return view;
    }
}
