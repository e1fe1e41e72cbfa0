package com.lorrelix.neodoctor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.Patient;
import com.lorrelix.neodoctor.PatientIntentDataProvider;
import com.lorrelix.neodoctor.R;
import com.lorrelix.neodoctor.activities.DashBoardActivity;
import com.lorrelix.neodoctor.adapter.PatientListAdapter;
import com.lorrelix.neodoctor.data_providers.SearchPatientDataProvider;
import com.lorrelix.neodoctor.services.AnalyticsApplication;
import com.lorrelix.neodoctor.utilities.AnimatedSearchToolbar;

import java.util.ArrayList;

/**
 * This fragment is used to get the patient result using
 * Search patient name tab and Hospital id search tab.
 * It integrates Search View from the DashBoardActivity.
 * PatientFragment is integrated with listview from the below xml
 * patient_search_by_id_name_view
 */
public class PatientFragment extends Fragment
        implements SearchPatientDataProvider.PatientDataObserver, PatientIntentDataProvider.PatientHospitalIdDataObserver {

    /**
     * Row offset for name-search paging. It goes up by 10 for each list result and is reset to 0
     * on each new name query.
     */
    private SearchPatientDataProvider searchPatientDataProvider;
    private PatientListAdapter patientListAdapter;
    private TextView textViewEmptyListMessage;
    private ListView listView;
    private int offset = 0;
    /**
     * True while a scroll-triggered page request is in flight, so onScroll does not start another
     * one. A list result clears it.
     */
    private boolean isLoading = false;
    /**
     * Last name query typed. Scroll paging runs only while this is null or empty.
     */
    private String searchName = null;
    private View footerView;
    /**
     * Holds either "searchByName" or "searchById" and decides how query text changes are handled.
     */
    private String searchType = "";
    private Activity dashBoardActivity;
    private SearchView searchView;
    private MenuItem mSearchItem;

    /**
     * Called when the Patient Fragment is first created
     *
     * @param savedInstanceState A mapping from String keys to various Parcelable values.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast to AppCompatActivity, so it must be one. The title is set only when a
        // support action bar exists.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.patient_fragment_title));
        // Without this, onCreateOptionsMenu is never called and the search item is not added.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the search tabs and the patient list and sets up their listeners
     *
     * @param inflater           layout inflater to be used
     * @param container          parent view that should contain the fragment's UI
     * @param savedInstanceState saved instance state
     * @return the inflated view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient_search_by_id_name_view, container, false);

        final TextView searchByNameTextView = view.findViewById(R.id.searchByNameTextView);
        final TextView searchByIdTextView = view.findViewById(R.id.searchByIdTextView);
        textViewEmptyListMessage = view.findViewById(R.id.textViewEmptyListMessage);
        listView = view.findViewById(R.id.list_view);

        // Add Footer
        LayoutInflater footerInflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated once and reused. It is added before each page request and removed when a list
        // result arrives.
        footerView = footerInflater.inflate(R.layout.list_item_loading_footer, null, false);
        TextView loadingTextView = footerView.findViewById(R.id.loadingTextView);

        // Configure List View and Adapter
        patientListAdapter = new PatientListAdapter(getActivity(), new ArrayList<>(), textViewEmptyListMessage);
        // The adapter also receives the empty-message view.
        listView.setAdapter(patientListAdapter);

        // The ID tab is the default, which matches the number input type set in
        // onCreateOptionsMenu.
        searchType = "searchById";

        searchPatientDataProvider = new SearchPatientDataProvider();
        // This provider belongs to this fragment. The observer is removed in onDestroy.
        searchPatientDataProvider.addObserver(this);

        /**
         * This method is used to search the patient by Name
         * It uses backgroundColor to highlight the tab
         * It uses searchPatientDataProvider.fetchPatient() to load the patients
          */
        searchByNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change the background color
                patientListAdapter.clearList();
                textViewEmptyListMessage.setVisibility(View.GONE);

                // Choosing the name tab loads the first 10 patients at offset 0 with an empty
                // name.
                offset = 0;
                searchName = null;
                searchPatientDataProvider.fetchPatient(getActivity(), "", 10, 0);

                searchByNameTextView.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.neo_vasundhara_primary_dark));

                searchByIdTextView.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.neo_vasundhara_primary));

                searchType = "searchByName";

                if (searchView != null) {
                    // Keeps the search field's hint and keyboard in step with the chosen tab. The
                    // search view is null until the options menu is created.
                    searchView.setQueryHint("Search By Name");
                    searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                }
            }
        });

        /**
         * This method is used to search the patient by Id
         * It uses backgroundColor to highlight the tab
          */
        searchByIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change the background color
                patientListAdapter.clearList();
                textViewEmptyListMessage.setVisibility(View.GONE);

                searchByNameTextView.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.neo_vasundhara_primary));

                searchByIdTextView.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.neo_vasundhara_primary_dark));


                searchType = "searchById";
                if (searchView != null) {
                    searchView.setQueryHint("Search By Hospital ID");
                    searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        /**
         * This will add the other items to the patientListAdapter in terms of pagination
          */
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // No code called here...
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scroll paging only applies to the name tab while no name query is set.
                if (searchType.equals("searchByName") && (searchName == null || searchName.isEmpty())) {
                    // Fires when the last row is visible, the list is not empty and no request is
                    // pending.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !isLoading) {
                        // Stops requesting once offset is greater than the provider's total page
                        // count.
                        if (offset <= searchPatientDataProvider.getTotalPages()) {
                            listView.addFooterView(footerView);
                            isLoading = true;
                            searchPatientDataProvider.setFirstTimeLoad(true);
                            // Asks for the next 10 rows starting at the current offset.
                            searchPatientDataProvider.fetchPatient(getActivity(), searchName, 10, offset);
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Attach the patient fragment to the DashBoardActivity
     * @param context activity which implements required interface
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toolbar animation. The cast requires the context to be an Activity.
        dashBoardActivity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches from both providers so later callbacks do not reach this fragment.
        searchPatientDataProvider.removeObserver(this);
        PatientIntentDataProvider.getInstance().removeObserver(this);
    }

    /**
     * Creates search option menu
     * @param menu menu to inflate the search item into
     * @param menuInflater inflater for the menu resource
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.search_menu, menu);

        mSearchItem = menu.findItem(R.id.m_search);
        MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Animates the toolbar back only while the search view is still expanded.
                if (mSearchItem.isActionViewExpanded()) {
                    AnimatedSearchToolbar.animateSearchToolbar(1,
                            false, false,
                            dashBoardActivity, DashBoardActivity.toolbar, DashBoardActivity.drawer);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AnimatedSearchToolbar.animateSearchToolbar(1, true, true,
                        dashBoardActivity, DashBoardActivity.toolbar, DashBoardActivity.drawer);
                return true;
            }
        });
        // The search item's action view must be a ConstraintLayout that holds the SearchView, or
        // this cast fails.
        ConstraintLayout customActionBar = (ConstraintLayout) MenuItemCompat.getActionView(menu.findItem(R.id.m_search));
        searchView = (SearchView) customActionBar.getViewById(R.id.search_view);
        searchView.setQueryHint("Search By Hospital Id");
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);


        // Starts expanded so the query field shows without tapping the icon.
        searchView.setIconified(false);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the query and reapplies the hint and input type for the current tab.
                searchView.setQuery("", false);
                searchView.setIconified(false);

                if (searchType.equals("searchByName")) {
                    searchView.setQueryHint("Search By Name");
                    searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                } else if (searchType.equals("searchById")) {
                    searchView.setQueryHint("Search By Id");
                    searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                patientListAdapter.clearList();
                // Returning true overrides the default close handling, so the list is emptied and
                // the field stays open.
                searchView.setIconified(false);

                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView. Searching happens on every text
                // change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every change empties the list first, including a change to an empty query.
                patientListAdapter.clearList();
                // This is true for any non-null query, so an empty query also starts a search.
                if (query.length() > 0 || query.equals("")) {

                    if (searchType.equalsIgnoreCase("searchByName")) {
                        // Call Fetch Patient from API
                        offset = 0;
                        searchName = query;
                        searchPatientDataProvider.setFirstTimeLoad(true);
                        // The request uses the trimmed text, while searchName keeps the text as
                        // typed.
                        searchPatientDataProvider.fetchPatient(getActivity(), query.trim(), 10, offset);
                        AnalyticsApplication.setDataTOServer("Search By Name ",
                                "Click", "");

                    } else {
                        //Get patient using hospital ID
                        getPatientUsingHospitalId(query);
                        AnalyticsApplication.setDataTOServer("Search By Hospital ID ",
                                "Click", "");

                    }
                }

                return false;
            }
        });


    }

    /**
     * Search Patient using hospital Id.
     * @param hospitalId text from the search view
     */
    public void getPatientUsingHospitalId(String hospitalId) {
        // The typed ID gets a prefix, for example "123" becomes "VHJ-123".
        String id = "VHJ-" + hospitalId;

        searchPatientDataProvider.getPatientUsingHospitalId(id, getActivity());

    }


    /**
     * Get the patient result using both Name and id tab
     * @param object patient list, single patient or error message
     */
    @Override
    public void patientDataChange(Object object) {

        if (getActivity() != null) {

            // At offset 0 the result replaces the list. At later offsets it is appended.
            if (offset == 0) {
                patientListAdapter.clearList();
            }

            if (object instanceof ArrayList<?>) {
                textViewEmptyListMessage.setVisibility(View.GONE);
                textViewEmptyListMessage.setText("No matching records found");

                isLoading = false;
                // A list result ends the pending page request and moves the offset forward by one
                // page of 10 rows.
                offset += 10;
                ArrayList<Patient> patients = (ArrayList<Patient>) object;
                patientListAdapter.addToList(patients);
                listView.removeFooterView(footerView);
            } else if (object instanceof Patient) {
                // A single patient is appended without changing the paging state.
                Patient patient = (Patient) object;
                textViewEmptyListMessage.setVisibility(View.GONE);
                ArrayList<Patient> patients = new ArrayList<>();
                patients.add(patient);
                patientListAdapter.addToList(patients);
            } else if (object instanceof String) {
                // A String result is an error message, shown in place of the list.
                String errorMsg = (String) object;
                isLoading = false;
                listView.removeFooterView(footerView);
                textViewEmptyListMessage.setVisibility(View.VISIBLE);
                textViewEmptyListMessage.setText(errorMsg);
            }
        }
    }

    /**
     * Callback for Patient By Hospital id.
     * It is used to display the patient result using hospital id in the list view
     * @param patient patient result using hospital id
     */
    @Override
    public void hospitalIdDataChange(Patient patient) {
        // Results that arrive after the fragment is detached are ignored.
        if (getActivity() != null) {
            textViewEmptyListMessage.setVisibility(View.GONE);
            ArrayList<Patient> patients = new ArrayList<>();
            patients.add(patient);
            patientListAdapter.addToList(patients);
        }
    }

    /**
     * Callback for Patient By Hospital id.
     * It is used to give error in case of invalid hospital id
     * @param error error using hospital id
     * @param activity activity from which call comes
     */

    @Override
    public void errorDataChangedHospitalId(VolleyError error, Activity activity) {
        // Errors that arrive after the fragment is detached are ignored.
        if (getActivity() != null) {
            textViewEmptyListMessage.setVisibility(View.VISIBLE);
            textViewEmptyListMessage.setText("No patient found for this hospital Id");
        }
    }
    /**
     * Callback for errors of the patient search; a hospital id that matches no patient says so.
     * @param error error of the request
     * @param activity activity from which call comes
     */

    @Override
    public void errorDataChanged(VolleyError error, Activity activity) {
        if (searchType.equals("searchById")) {
            errorDataChangedHospitalId(error, activity);
        } else if (getActivity() != null) {
            // NetworkInteraction has already shown the error in an alert. isLoading stays set until
            // the next list arrives (name tab or a new query): cleared here, the layout that
            // follows the footer's removal would ask the failing server again at once.
            listView.removeFooterView(footerView);
        }
    }
}
