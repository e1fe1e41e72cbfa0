/*
 * Holds a department's id and name and moves them between server JSON, Parcels and Java
 * serialization. The JSON constructor and toJSON use the same two key constants, so a record that
 * is read and written back keeps its keys.
 */
package com.lorrelix.neodoctor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hospital department. An id of 0 means it is not yet on the server. The old-generation
 * callers use the DepartmentId/DepartmentName accessor pair for the same two fields.
 */
public class Department implements Serializable, Parcelable {
    private int id;
    private String name;

    private static final String DEPARTMENT_ID_KEY = "departmentId";
    private static final String DEPARTMENT_NAME_KEY = "departmentName";

    public Department() {
    }

    /**
     * A key that is missing or JSON null leaves its field at the default, so the id stays 0 and
     * the name null; a non-numeric id throws JSONException.
     */
    public Department(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull(DEPARTMENT_ID_KEY)) {
            id = jsonObject.getInt(DEPARTMENT_ID_KEY);
        }
        if (!jsonObject.isNull(DEPARTMENT_NAME_KEY)) {
            name = jsonObject.getString(DEPARTMENT_NAME_KEY);
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The id is always written, 0 included; a null name removes the key instead of writing
        // JSON null, so the output then has only departmentId.
        jsonObject.put(DEPARTMENT_ID_KEY, id);
        jsonObject.put(DEPARTMENT_NAME_KEY, name);
        return jsonObject;
    }

    /**
     * Reads in the order writeToParcel writes, int then string; changing one side without the
     * other swaps the data into the wrong fields.
     */
    protected Department(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDepartmentId() {
        return id;
    }

    public void setDepartmentId(int departmentId) {
        this.id = departmentId;
    }

    public String getDepartmentName() {
        return name;
    }

    public void setDepartmentName(String departmentName) {
        this.name = departmentName;
    }
}
