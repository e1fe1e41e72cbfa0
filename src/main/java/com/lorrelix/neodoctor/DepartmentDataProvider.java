/*
 * Keeps one shared department list and sends department requests through NetworkInteraction,
 * acting as the observer for both its array and its object results. fetchDepartments issues a GET
 * tagged TAG_GET, and the array callback parses each element into a Department, stores the new
 * list on the shared instance and tells the single registered observer. Add, update and delete
 * send JSON with their own tags and show a progress dialog, and their object replies only trigger
 * updateDataChangedObserver without reloading the stored list. Each request replaces
 * dialogUtility, so the callbacks stop the dialog of the most recently started request.
 */
package com.lorrelix.neodoctor;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.lorrelix.neodoctor.models.Department;
import com.lorrelix.neodoctor.networkInteraction.NetworkInteraction;
import com.lorrelix.neodoctor.utilities.DialogUtility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentDataProvider
        implements NetworkInteraction.NetworkInteractionJsonArrayDataObserver,
        NetworkInteraction.NetworkInteractionJsonObjectDataObserver{

    private HashMap<Integer, Department> hashMapIdToDepartment = new HashMap<>();
    /**
     * Null until the first fetch that returns a non-empty array; callers test it for null to
     * decide whether to fetch.
     */
    private ArrayList<Department> departmentArrayList;
    private DialogUtility dialogUtility;

    /**
     * The callbacks compare networkInteraction.tag against these values to tell which request a
     * reply belongs to, so the four values must stay distinct.
     */
    private final int TAG_GET = 101;
    private int ADD_TAG = 102;
    private int UPDATE_TAG = 103;
    private int DELETE_TAG = 104;

    public ArrayList<Department> getDepartmentArrayList() {
        return departmentArrayList;
    }

    public void setDepartmentArrayList(ArrayList<Department> departmentArrayList) {
        this.departmentArrayList = departmentArrayList;
    }

    /**
     * Created when the class loads, so getOurInstance returns an object from the start unless
     * setOurInstance is later given null.
     */
    private static DepartmentDataProvider ourInstance = new DepartmentDataProvider();

    public static DepartmentDataProvider getOurInstance() {
        return ourInstance;
    }

    public static void setOurInstance(DepartmentDataProvider ourInstance) {
        DepartmentDataProvider.ourInstance = ourInstance;
    }

    /**
     * Replaces the shared instance with a fresh one that has no list and no observer; requests
     * already sent keep reporting to the old object, because it registered itself as their
     * observer.
     */
    public void clearSingleton() {
        ourInstance = new DepartmentDataProvider();
    }

    public void fetchDepartments(Activity activity) {
        // Unlike the write methods, the fetch starts no progress dialog, though the callbacks
        // still try to stop one through this field.
        dialogUtility = new DialogUtility(activity);
        NetworkInteraction networkInteractionAllDepartments = new NetworkInteraction();
        networkInteractionAllDepartments.addObserverJsonArray(this); //adding observer of call back
        // NetworkInteraction reports errors of array requests to the object observer.
        networkInteractionAllDepartments.addObserverJsonObject(this);
        networkInteractionAllDepartments.tag = TAG_GET; //tag of Interaction get request
        networkInteractionAllDepartments.getDataJsonArray(activity, NetworkConstants.DEPARTMENT);
    }

    public void addDepartment(Activity activity, JSONObject jsonObject) {
        dialogUtility = new DialogUtility(activity);
        // The dialog is started before the request, handed to NetworkInteraction, and stopped
        // again in the object callback.
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteractionAddPrescription = new NetworkInteraction();
        networkInteractionAddPrescription.dialogUtility = dialogUtility;
        networkInteractionAddPrescription.tag = ADD_TAG;
        networkInteractionAddPrescription.addObserverJsonObject(DepartmentDataProvider.this);
        networkInteractionAddPrescription.postData(activity, NetworkConstants.ADD_DEPARTMENT, jsonObject);
    }

    public void updateDepartment(Activity activity, JSONObject jsonObject,int departmentId) {
        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteractionUpdateDepartment = new NetworkInteraction();
        networkInteractionUpdateDepartment.dialogUtility = dialogUtility;
        networkInteractionUpdateDepartment.tag = UPDATE_TAG;
        networkInteractionUpdateDepartment.addObserverJsonObject(DepartmentDataProvider.this);
        // The department id is appended to the update URL, while deleteData below receives it as a
        // separate argument.
        networkInteractionUpdateDepartment.updateData(activity, NetworkConstants.UPDATE_DEPARTMENT+ departmentId, jsonObject, null);
    }

    public void deleteDepartment(Activity activity, int departmentId) {
        dialogUtility = new DialogUtility(activity);
        dialogUtility.startProgressDialog();
        NetworkInteraction networkInteractionDeleteDepartment = new NetworkInteraction();
        networkInteractionDeleteDepartment.dialogUtility = dialogUtility;
        networkInteractionDeleteDepartment.tag = DELETE_TAG;
        networkInteractionDeleteDepartment.addObserverJsonObject(DepartmentDataProvider.this);
        networkInteractionDeleteDepartment.deleteData(activity, NetworkConstants.DELETE_DEPARTMENT,departmentId, null);
    }

    @Override
    public void networkInteractionDataChangedJsonArray(JSONArray jsonArray, NetworkInteraction networkInteraction,
                                                       Activity activity)
    {
        if(dialogUtility!=null)
        {
            dialogUtility.stopProgressDialog();
        }

        if(networkInteraction.tag == TAG_GET) {
            // An empty array keeps the previous list, which stays null if nothing was loaded
            // before, but the observer is still notified below.
            if(jsonArray.length()>0) {
                ArrayList<Department> tempDepartmentArray=new ArrayList<>();
                JSONObject jsonObject=null;
                for(int i=0;i<jsonArray.length();i++)
                {
                    // An element that fails to read or parse is logged and skipped, so the stored
                    // list can be shorter than the array; for example, three elements with one bad
                    // one yield two departments.
                    try
                    {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        tempDepartmentArray.add(new Department(jsonObject));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The list goes to the current shared instance, which is this object unless
                // clearSingleton or setOurInstance replaced it while the request was pending.
                getOurInstance().
                        setDepartmentArrayList(tempDepartmentArray);
            }
        }
        // The observer is notified for every array reply, whatever its tag and whether or not the
        // list changed.
        notifyObserver();
    }

    @Override
    public void networkInteractionErrorDataChanged(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {
        // A failed department list goes to the observer; NetworkInteraction has shown its alert.
        if(networkInteraction.tag == TAG_GET)
            errorNotify(volleyError, activity);
    }

    @Override
    public void networkInteractionErrorDataChangedJsonArray(Activity activity, NetworkInteraction networkInteraction, VolleyError volleyError) {
        if(dialogUtility!=null)
        {
            dialogUtility.stopProgressDialog();
        }
        dialogUtility.createAndShowAlertDialog(volleyError.getMessage());
        errorNotify(volleyError, activity);
    }

    @Override
    public void networkInteractionDataChangedJsonObject(JSONObject jsonObject, NetworkInteraction networkInteraction,
                                                        Activity activity) {

        if(dialogUtility!=null)
        {
            dialogUtility.stopProgressDialog();
        }
        // Only the three write tags reach updateDataChangedObserver; the stored department list is
        // not reloaded here, so callers must fetch again to see the change.
        if(networkInteraction.tag == ADD_TAG || networkInteraction.tag == UPDATE_TAG || networkInteraction.tag == DELETE_TAG)
        {
            if(departmentDataProviderObserver!=null)
                departmentDataProviderObserver.updateDataChangedObserver();
        }
    }

    /**
     * A single observer slot: addObserver replaces any previous observer rather than keeping a
     * list of them.
     */
    private DepartmentDataProviderObserver departmentDataProviderObserver;

    public void addObserver(DepartmentDataProviderObserver departmentDataProviderObserver) {
        this.departmentDataProviderObserver = departmentDataProviderObserver;
    }

    public void removeObserver(DepartmentDataProviderObserver departmentDataProviderObserver) {
        // The slot is cleared only if the caller is still the current observer, so a screen that
        // was already replaced cannot unregister the newer one.
        if(this.departmentDataProviderObserver == departmentDataProviderObserver)
            this.departmentDataProviderObserver = null;
    }

    public void notifyObserver() {
        if(departmentDataProviderObserver!=null)
            departmentDataProviderObserver.dataChangedObserver();
    }

    public void errorNotify(VolleyError volleyError, Activity activity) {
        if(departmentDataProviderObserver!=null) {
            departmentDataProviderObserver.errorDataObserver(volleyError, activity);
        }
    }

    public interface DepartmentDataProviderObserver {
        void dataChangedObserver();
        void errorDataObserver(VolleyError volleyError, Activity activity);
        void updateDataChangedObserver();
    }
}
