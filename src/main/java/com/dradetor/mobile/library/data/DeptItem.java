/*
 * Read-only holder of a department's group ID, department ID, index and name, all strings; no
 * method here sets them, so each stays null unless it is filled elsewhere.
 */
package com.dradetor.mobile.library.data;

/**
 * A department that a UserDefaultDeptItem is made from.
 */
public class DeptItem {
    private String groupID;
    private String deptID;
    private String index;
    private String name;

    public String getGroupID() {
        return groupID;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
