/*
 * Holds the JSON key names, a few field values and one date pattern used to read and write server
 * payloads. Each value must match the server's spelling exactly, since lookups such as
 * JSONObject.getString compare keys character for character.
 */
package com.lorrelix.neodoctor;

public class ServerStringsConstant {

    /**
     * SimpleDateFormat pattern in which the quoted 'T' and 'Z' are emitted as literal characters
     * rather than handled as a zone, so the formatter's own time zone sets the clock; SSS gives
     * three millisecond digits.
     */
    public static final String simpleDateFormatTimeZone = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String genderKey = "gender";
    public static final String maleKey = "male";
    public static final String femaleKey = "female";
    public static final String activeKey = "active";
    public static final String lastNameKey = "lastName";
    public static final String firstNameKey = "firstName";
    public static final String fatherNameKey = "fatherName";
    public static final String motherNameKey = "motherName";
    public static final String salutationKey = "objSalutation";
    /**
     * objReason names a nested reason object, while reasonNameKey's value, reason, is the name
     * field inside each entry of ReasonDataProvider's listReasonsForDoctor array.
     */
    public static final String reasonKey = "objReason";
    public static final String reasonNameKey = "reason";
    public static final String reasonNickNameKey = "nickName";
    public static final String departmentKey = "objDepartment";
    public static final String doctorKey = "objDoctor";
    public static final String patientKey = "objPatient";

    public static final String listMeetingsDetailsKey = "listMeetingsDetails";
    public static final String listIdAssistantsKey = "listIdAssistants";
    public static final String startTimeKey = "startTime";
    public static final String endTimeKey = "endTime";
    /**
     * Matched literally against payload keys, so the value must stay spelled exactly as written.
     */
    public static final String timeSlotPermanentalyCancelKey = "permanentalyCancelled";
    public static final String timeSlotCancelKey = "cancelled";
    public static final String doctorToTimeSlotsKey = "objDoctorToTimeSlots";
    public static final String idDoctorToTimeSlotKey = "idDoctorToTimeSlot";
    public static final String idMeetingKey = "idMeeting";
    public static final String idUserFromAuthSystemKey = "idUserFromAuthSystem";
    public static final String passwordKey = "password";
    public static final String oldPasswordKey = "oldPassword";
    public static final String newPasswordKey = "newPassword";
    public static final String confirmPasswordKey = "confirmPassword";

    public static final String estimatedMeetingTimeKey = "estimatedMeetingTime";
    /**
     * averageMeetTimeInSec and averageMeetingTimeInSecond below are separate keys and cannot be
     * swapped.
     */
    public static final String averageMeetTimeKey = "averageMeetTimeInSec";
    public static final String firstMeetingStartTimeKey = "firstMeetingStartTime";
    public static final String delayTimeInMinutesKey = "delayTimeInMinutes";

    public static final String averageMeetingTimeInSecondKey = "averageMeetingTimeInSecond";
    public static final String idPatientToTimeSlotKey = "idPatientToTimeSlot";
    public static final String idTimeSlotKey = "idTimeSlot";
    public static final String createdAtKey = "createdAt";
    public static final String deletedKey = "deleted";
    public static final String patientPhoneKey = "mobileNumber";
    public static final String patientSpouseNameKey = "spouseName";
    public static final String patientParentNameKey = "parentName";


    public static final String patientHospitalIdKey = "hospitalId";
    /**
     * These values cross their names: patientId holds idPatient while idPatientKey holds
     * patientId, so choose the constant by its value.
     */
    public static final String patientId = "idPatient";
    public static final String parentTimeSlotIdKey = "parentTimeSlotId";
    public static final String deviceTokenKey = "deviceToken";
    public static final String idPatientKey = "patientId";
    public static final String idParentDoctorKey = "idParentDoctor";
    /**
     * idDoctorToReasonKey and doctorIdKey share the value doctorId, so either reads the same
     * field, but changing one does not change the other. ReasonDataProvider reads doctorIdKey from
     * the outer response object, not from each reason entry.
     */
    public static final String idDoctorToReasonKey = "doctorId";
    public static final String idReasonKey = "idReason";
    public static final String doctorImage = "image";
    public static final String doctorLiveStatus = "isActive";
    public static final String doctorIdKey = "doctorId";
    /**
     * A different key from doctorIdKey, whose value is doctorId.
     */
    public static final String idDoctor = "idDoctor";
    public static final String imageUrlKey = "imageUrl";
    public static final String idSalutation="idSalutation";
    public static final String maleSalutationKey = "maleSalutation";
    public static final String femaleSalutationKey = "femaleSalutation";
    public static final String departmentIdKey = "departmentId";
    public static final String idDepartment = "idDepartment";
    public static final String departmentNameKey = "departmentName";


    public static final String cityKey = "city";
    public static final String userNameKey = "userName";
    public static final String status = "status";
    public static final String parentId = "idParent";

}
