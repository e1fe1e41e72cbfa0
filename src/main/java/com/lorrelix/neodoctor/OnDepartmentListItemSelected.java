/*
 * Callback contract delivering a selected department with a block id and department id.
 */
package com.lorrelix.neodoctor;

import com.lorrelix.neodoctor.models.Department;

public interface OnDepartmentListItemSelected {
    void setData(int blockId,Department department,int departmentId);
}
