/*
 * A reason entry with an id, a doctor link, a name, a nick name and a size. It is built from and
 * written to JSON under the keys idReason, reason and nickName, and it can travel between Android
 * components as a Parcelable.
 */
package com.lorrelix.neodoctor;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Reason  implements Serializable, Parcelable {
    private int id;
    private String idDoctorToReason;
    private String name;
    private String nickName;
    private int size;

    private String ID_REASON = "idReason";
    private String REASON = "reason";
    private String NICK_NAME = "nickName";

    /**
     * Fields must be read in the same order writeToParcel writes them: int, three strings, int.
     * Changing one order without the other mixes up the fields.
     */
    protected Reason(Parcel in) {
        id = in.readInt();
        idDoctorToReason = in.readString();
        name = in.readString();
        nickName = in.readString();
        size = in.readInt();
    }

    public static final Creator<Reason> CREATOR = new Creator<Reason>() {
        @Override
        public Reason createFromParcel(Parcel in) {
            return new Reason(in);
        }

        @Override
        public Reason[] newArray(int size) {
            return new Reason[size];
        }
    };

    public Reason(){

    }

    /**
     * isNull is true for a missing key as well as an explicit null, so those fields keep their
     * defaults (id 0, strings null). A value that is present but cannot be converted makes getInt
     * or getString throw JSONException.
     */
    public Reason(JSONObject reasonObject) throws JSONException {
        if(!reasonObject.isNull(ID_REASON)) {
            setId(reasonObject.getInt(ID_REASON));
        }
        if(!reasonObject.isNull(REASON)) {
            setName(reasonObject.getString(REASON));
        }
        if(!reasonObject.isNull(NICK_NAME)) {
            setNickName(reasonObject.getString(NICK_NAME));
        }
    }
    /**
     * Only the name and nick name are written, and each is skipped when null, so a Reason with
     * neither set gives an empty object.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject reasonObject = new JSONObject();
        if(getName() !=null){
            reasonObject.put(REASON, getName());
        }
        if(getNickName() !=null){
            reasonObject.put(NICK_NAME, getNickName());

        }
        return reasonObject;


    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getIdDoctorToReason() {
        return idDoctorToReason;
    }

    public void setIdDoctorToReason(String idDoctorToReason) {
        this.idDoctorToReason = idDoctorToReason;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /** Parcelable implementation **/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(idDoctorToReason);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeInt(size);
    }

    /**
     * The two reason kinds listed as constants.
     */
    public enum reason {
        Consultation, Sonography
    }
}
