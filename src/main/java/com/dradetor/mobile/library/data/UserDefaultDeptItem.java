/*
 * Remembers a chosen department for one clinic: the clinic ID plus the group ID, department ID,
 * index and name taken from a DeptItem. It is saved as semicolon-separated text by toString and
 * rebuilt by the String constructor. It also passes through a Parcel, with the field order shared
 * by writeToParcel and CREATOR.
 */
package com.dradetor.mobile.library.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDefaultDeptItem implements Parcelable {

    /**
     * Copies the four values from deptItem at construction, so later changes made through
     * deptItem's setters do not show here.
     */
    public UserDefaultDeptItem(int clinicID,DeptItem deptItem ){


        this.clinicID = clinicID;
        this.groupID = deptItem.getGroupID();
        this.deptID = deptItem.getDeptID();
        this.index = deptItem.getIndex();
        this.name = deptItem.getName();

    }
    public UserDefaultDeptItem(String s ){
        // Text of ten characters or fewer, such as an empty saved value, leaves clinicID at 0 and
        // the strings null. Longer text needs five parts with an integer first. The trailing ";"
        // from toString adds no extra part, because split drops trailing empty strings.
        if(s.length()>10){
            String parts[] = s.split(";");
            clinicID = Integer.parseInt(parts[0]);
            groupID = parts[1];
            deptID = parts[2];
            index = parts[3];
            name = parts[4];
        }

    }
    public UserDefaultDeptItem(){}


    private int clinicID;
    private String groupID;
    private String deptID;
    private String index;
    private String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: the int first, then the four strings.
        dest.writeInt(clinicID);

        dest.writeString(groupID);
        dest.writeString(deptID);
        dest.writeString(index);
        dest.writeString(name);
    }

    public static final Creator<UserDefaultDeptItem> CREATOR = new Creator<UserDefaultDeptItem>() {
        @Override
        public UserDefaultDeptItem[] newArray(int size) {
            return new UserDefaultDeptItem[size];
        }

        @Override
        public UserDefaultDeptItem createFromParcel(Parcel p) {
            UserDefaultDeptItem item = new UserDefaultDeptItem();
            item.clinicID = p.readInt();
            item.groupID = p.readString();
            item.deptID = p.readString();
            item.index = p.readString();
            item.name = p.readString();
            return item;
        }
    };

    @Override
    public String toString() {
        // Clinic 12 with "g", "d", "1" and "Name" gives "12;g;d;1;Name;", which the String
        // constructor reads back.
        return clinicID+";"+groupID+";"+deptID+";"+index+";"+name+";";
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public int getClinicID() {
        return clinicID;
    }

    public void setClinicID(int clinicID) {
        this.clinicID = clinicID;
    }
}
