package com.lorrelix.neodoctor;

/**
 * Callback that delivers a department name to a listener.
 */
public interface DepartmentNameChangeObserver {
    public void DepartmentName(String departmentName);
}
