package com.lorrelix.neodoctor;

/**
 * Observer notified when a doctor's status changes.
 */
public interface StatusChangeObseerver {
    /**
     * Called with the doctor's new status as text.
     */
    void doctorStatus(String status);
}
