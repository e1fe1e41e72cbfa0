package com.lorrelix.neodoctor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrelix.neodoctor.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchPatientByIdFragment extends Fragment {


    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public SearchPatientByIdFragment() {
        // Required empty public constructor
    }


    /**
     * Only shows the fragment_search_patient_by_id layout and has no logic of its own.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_patient_by_id, container, false);
    }

}
