/*
 * Holds one doctor's profile along with client-side state: a per-day time-slot map seeded for the
 * coming week, an optional list of assistants and a loaded bitmap. The profile fields cross
 * screens as a Parcel, written and read in one fixed order. The rest of the state is either
 * rebuilt or left at its default on the receiving side. Reasons come from ReasonDataProvider's
 * shared list rather than from this object.
 */
package com.lorrelix.neodoctor;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrelix.neodoctor.models.Department;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Doctor of the older generation, filled by the root DoctorDataProvider. Ids are int. The date map,
 * the assistants, the bitmap and the image loader are not parcelled.
 */
public class Doctor implements Parcelable {
    private int id;
    private int parentId;
    private String firstName;
    private String lastName;
    private String gender;
    private String imageURL;
    private String status;
    private String mobileNumber;
    private boolean active;
    /**
     * Kept in memory only, so a doctor read back from a Parcel has a null bitmap until it is set
     * again.
     */
    private Bitmap bitmap;
    private Department department;
    private Salutation salutation;
    private ArrayList<Reason> reasonArrayList = new ArrayList<>();

    /**
     * Keyed by day-precision dates as CustomDate returns them; the next seven days start empty.
     */
    public HashMap<Date, ArrayList<TimeSlot>> dateToTimeSlotHashMap = new HashMap<>();
    /**
     * Null until the assistants have been fetched.
     */
    public ArrayList<Doctor> arrayListAssDoctors;
    public NetworkInteraction objNetworkInteractionForImage;

    /**
     * Seeds seven keys, from today through six days ahead, each with its own empty list. Callers
     * can add slots for those days without a null check, but any later day needs a put first.
     */
    public Doctor() {
        for (Date date : CustomDate.getNextDate(7)) {
            dateToTimeSlotHashMap.put(date, new ArrayList<TimeSlot>());
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to only one
     * of the two shifts every later read. This constructor does not seed the seven days, so the
     * date map of a copy starts with no keys at all.
     */
    protected Doctor(Parcel in) {
        id = in.readInt();
        parentId = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        imageURL = in.readString();
        status = in.readString();
        mobileNumber = in.readString();
        // The boolean travels as one byte: nonzero reads back as true, matching the 1 or 0 written
        // below.
        active = in.readByte() != 0;
        // Department is nested as a Parcelable, so its class loader is passed in to locate its
        // CREATOR.
        department = in.readParcelable(Department.class.getClassLoader());
        // Salutation goes through Java serialization, so the receiving side gets a deserialized
        // copy with its own gender map.
        salutation = (Salutation) in.readSerializable();
        // Rebuilt with Reason.CREATOR, which must mirror the writeTypedList call in writeToParcel.
        reasonArrayList = in.createTypedArrayList(Reason.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parentId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(imageURL);
        dest.writeString(status);
        dest.writeString(mobileNumber);
        dest.writeByte((byte) (active ? 1 : 0));
        // The flags are passed through so the nested department is written in the same context as
        // this doctor.
        dest.writeParcelable(department, flags);
        dest.writeSerializable(salutation);
        dest.writeTypedList(reasonArrayList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<Doctor> CREATOR = new Creator<Doctor>() {
        @Override
        public Doctor createFromParcel(Parcel in) {
            return new Doctor(in);
        }

        @Override
        public Doctor[] newArray(int size) {
            return new Doctor[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Salutation getSalutation() {
        return salutation;
    }

    public void setSalutation(Salutation salutation) {
        this.salutation = salutation;
    }

    /**
     * The hospital's reasons as ReasonDataProvider last loaded them, the list the newer queue also
     * gives its doctor.
     */
    public ArrayList<Reason> getReasonArrayList() {
        return ReasonDataProvider.getInstance().getReasonArrayList();
    }
}
