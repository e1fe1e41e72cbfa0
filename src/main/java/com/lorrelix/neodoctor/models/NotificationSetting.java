/*
 * Maps one notification event setting between JSON and fields. The constructor reads the four keys
 * named by the constants, and toJson writes them back under the same keys.
 */
package com.lorrelix.neodoctor.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSetting {
    public static final String ID_NOTIFICATION_EVENT = "idNotificationEvent";
    public static final String EVENT_NAME = "eventName";
    public static final String DESCRIPTION = "description";
    public static final String ALLOWED = "allowed";

    private int idNotificationEvent;
    private String eventName;
    private String description;
    private boolean allowed;

    /**
     * A missing or JSON-null key leaves its field at 0, null or false. A value of the wrong kind
     * throws JSONException.
     */
    public NotificationSetting(JSONObject json) throws JSONException {
        if (!json.isNull(ID_NOTIFICATION_EVENT))
            this.setIdNotificationEvent(json.getInt(ID_NOTIFICATION_EVENT));

        if (!json.isNull(EVENT_NAME))
            this.setEventName(json.getString(EVENT_NAME));

        if (!json.isNull(DESCRIPTION))
            this.setDescription(json.getString(DESCRIPTION));

        if (!json.isNull(ALLOWED))
            this.setAllowed(json.getBoolean(ALLOWED));

    }

    /**
     * The id and allowed are always written, so a setting built from JSON without them is sent as
     * 0 and false. The two strings are written only when non-null, so an absent name or
     * description stays absent.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put(ID_NOTIFICATION_EVENT, idNotificationEvent);

        if (this.getEventName() != null)
            obj.put(EVENT_NAME, this.eventName);

        if (this.getDescription() != null)
            obj.put(DESCRIPTION, this.description);

        obj.put(ALLOWED, this.allowed);

        return obj;
    }

    public int getIdNotificationEvent() {
        return idNotificationEvent;
    }

    public void setIdNotificationEvent(int idNotificationEvent) {
        this.idNotificationEvent = idNotificationEvent;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
