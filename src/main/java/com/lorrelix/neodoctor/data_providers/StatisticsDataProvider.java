/*
 * Requests statistics for a date range from the server and passes the parsed result to one
 * registered observer. The result is either a list of entries, a day-by-day list for one doctor,
 * or one overall summary. Each fetch method builds the URL, gives a NetworkInteraction a tag and
 * registers this object for its callbacks. Array replies and date-wise object replies refill the
 * shared statisticsArrayList, while the overall reply is parsed into a separate Statistics. Every
 * network error is forwarded to the observer rather than shown here.
 */
package com.lorrelix.neodoctor.data_providers;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.CustomDate;
import com.lorrelix.neodoctor.NetworkConstants;
import com.lorrelix.neodoctor.models.DateWiseStatistics;
import com.lorrelix.neodoctor.models.Statistics;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDataProvider implements NetworkInteraction.NetworkInteractionJsonArrayDataObserver,
        NetworkInteraction.NetworkInteractionJsonObjectDataObserver{
    public static final String LIST_DAY_WISE_DETAILS_KEY = "listDayWiseDetails";
    /**
     * Created eagerly when the class loads, and the private constructor prevents other instances.
     * clearSingleton swaps in a fresh instance, but holders of the old reference keep the old one.
     */
    private static StatisticsDataProvider ourInstance = new StatisticsDataProvider();
    /**
     * Passed by reference to the observer, so each later list reply clears and refills the same
     * object the observer already holds.
     */
    public ArrayList<Statistics> statisticsArrayList = new ArrayList<>();
    private StatisticsDataObserver statisticsDataObserver;
    private HashMap<Date, ArrayList<DateWiseStatistics>> mapStatistics;
    /**
     * The object callback uses these tags to tell date-wise replies from overall replies. The
     * array callback does not check its tag.
     */
    private final int TAG_GET = 100,TAG_GET_LAST_30_DAYS = 101,TAG_GET_DATE_WISE = 102,TAG_GET_OVERALL_STATISTICS = 103;

    public HashMap<Date, ArrayList<DateWiseStatistics>> getMapStatistics() {
        return mapStatistics;
    }

    private StatisticsDataProvider() {
    }

    public ArrayList<Statistics> getStatisticsArrayList() {
        return statisticsArrayList;
    }

    public static StatisticsDataProvider getInstance() {
        return ourInstance;
    }

    public void clearSingleton() {
        ourInstance = new StatisticsDataProvider();
    }

    /**
     * The range is whatever the caller passes. endDate is added only when startDate is: dates X
     * and Y give ?startDate=X&endDate=Y, a null fromDate sends no range, and a null toDate sends
     * only startDate.
     */
    public void fetchStatisticsForLast30Days(Activity activity, Date fromDate,Date toDate) {

        String fromDateString = CustomDate.getStringDate(fromDate);
        String toDateString = CustomDate.getStringDate(toDate);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.addObserverJsonArray(this);
        // Errors of array requests reach only the object observer.
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_GET_LAST_30_DAYS;
        String requestString = NetworkConstants.STATISTICS_FOR_DOCTORS;
        if (fromDate != null) {
            requestString += "?startDate=" + fromDateString;
            if (toDate != null)
                requestString += "&endDate=" + toDateString;
        }
        networkInteraction.getDataJsonArray(activity, requestString);
    }
    /**
     * Uses the same query rules as the list request, but the reply is one object parsed into a
     * single Statistics. The progress dialog is handed to the NetworkInteraction and is not used
     * in this class.
     */
    public void fetchOverallStatisticsForLast30Days(Activity activity, Date fromDate,Date toDate,ProgressDialog progressDialog) {
        String fromDateString = CustomDate.getStringDate(fromDate);
        String toDateString = CustomDate.getStringDate(toDate);

        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.progressDialog = progressDialog;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_GET_OVERALL_STATISTICS;
        String requestString = NetworkConstants.OVERALL_STATISTICS;
        if (fromDate != null) {
            requestString += "?startDate=" + fromDateString;
            if (toDate != null)
                requestString += "&endDate=" + toDateString;
        }
        networkInteraction.getDataJsonObject(activity, requestString);
    }
    /**
     * The doctor id is added to the path before the query, so a null id requests the base path
     * with only the date parameters.
     */
    public void fetchDailyStatisticForDoctor(Activity activity,Date fromDate,Date toDate,String doctorId,ProgressDialog progressDialog) {
        String fromDateString = CustomDate.getStringDate(fromDate);
        String toDateString = CustomDate.getStringDate(toDate);
        NetworkInteraction networkInteraction = new NetworkInteraction();
        networkInteraction.progressDialog = progressDialog;
        networkInteraction.addObserverJsonObject(this);
        networkInteraction.tag = TAG_GET_DATE_WISE;
        String requestString = NetworkConstants.DAY_WISE_STATISTICS_FOR_DOCTORS;
        if (doctorId!=null)
        {
            requestString += doctorId;
        }
        if (fromDate != null) {
            requestString += "?startDate=" + fromDateString;
            if (toDate != null)
                requestString += "&endDate=" + toDateString;
        }
        networkInteraction.getDataJsonObject(activity, requestString);
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray response, NetworkInteraction networkInteraction
            , Activity activity) {
        // The list is cleared before parsing, so an empty array leaves it empty and an early parse
        // failure leaves it partial. The observer is notified in either case.
        statisticsArrayList.clear();
        if (response.length() > 0) {
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                    Statistics statistics = new Statistics(jsonObject);
                    statisticsArrayList.add(statistics);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        notifyObserver();
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject response, NetworkInteraction networkInteraction
            , Activity activity) {
        if (networkInteraction.tag == TAG_GET_DATE_WISE) {
            statisticsArrayList.clear();
            try {
                // A missing listDayWiseDetails key throws and is logged; the observer is still notified.
                JSONArray jsonArray = response.getJSONArray(LIST_DAY_WISE_DETAILS_KEY);
                if (jsonArray.length() > 0) {
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject =  jsonArray.getJSONObject(i);
                            Statistics statistics = new Statistics(jsonObject);
                            statisticsArrayList.add(statistics);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The observer is called for every date-wise reply, including an empty list.
            notifyObserver();
        } else if (networkInteraction.tag == TAG_GET_OVERALL_STATISTICS) {
            try {
                // Sent straight to the observer without touching statisticsArrayList. A parse
                // failure is logged and no callback is made.
                Statistics statistics = new Statistics(response);
                if (statisticsDataObserver!=null)
                {
                    statisticsDataObserver.dataChangedFor30DaysData(statistics);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors reaching here are passed on to observers through errorObserver.
     */
    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction
            , VolleyError errorObject) {
        errorObserver(errorObject, activity);
    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity,NetworkInteraction networkInteraction,
                                                            VolleyError errorObject)
    {
        // Array failures are forwarded the same way as object failures.
        errorObserver(errorObject, activity);
    }

    /**
     * There is a single observer slot, and a new registration replaces the old one.
     */
    public void addObserver(StatisticsDataObserver statisticsDataObserver) {
        this.statisticsDataObserver = statisticsDataObserver;
    }
    /**
     * Clears only when the given observer is still the registered one.
     */
    public void removerObserver(StatisticsDataObserver statisticsDataObserver)
    {
        if (this.statisticsDataObserver==statisticsDataObserver)
            this.statisticsDataObserver = null;
    }

    public void notifyObserver(HashMap<Date, ArrayList<DateWiseStatistics>> mapList
            ,DateWiseStatistics overallStatistics)
    {
        if (statisticsDataObserver!=null)
            statisticsDataObserver.dataChanged(mapList,overallStatistics);
    }
    /**
     * Sends the shared list itself, not a copy.
     */
    public void notifyObserver()
    {
        if (statisticsDataObserver!=null)
            statisticsDataObserver.dataChangedFor30DaysData(statisticsArrayList);
    }
    public void errorObserver(VolleyError errorObject, Activity activity)
    {
        if (statisticsDataObserver!=null)
        statisticsDataObserver.errorObserver(errorObject,activity);
    }

    public interface StatisticsDataObserver{
        public void dataChanged(HashMap<Date, ArrayList<DateWiseStatistics>> mapList
                ,DateWiseStatistics overallStatistics);
        /**
         * Receives either the shared ArrayList of Statistics or, for the overall request, a single
         * Statistics, so the receiver must check the type.
         */
        public void dataChangedFor30DaysData(Object object);
        public void errorObserver(VolleyError errorObject, Activity activity);

    }
}
