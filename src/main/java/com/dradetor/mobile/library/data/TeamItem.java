/*
 * Mutable holder for one doctor's card: IDs, department, title, name and three text sections, each
 * paired with a boolean saying whether that section is shown. Every getter returns exactly what
 * its setter stored. The booleans start false, so a section stays hidden until its flag is set,
 * and strings start null.
 */
package com.dradetor.mobile.library.data;

/**
 * One doctor of memo.txt's team list; the three flags tell which of education, experience and speciality is shown.
 */
public class TeamItem {
    private String docID;
    private String pictureID;
    private String deptName;
    private String title;
    private String docName;
    /**
     * Free text; the class does not trim, limit or split it, and the same holds for experience and
     * speciality.
     */
    private String education;
    private String experience;
    private String speciality;
    /**
     * Each flag is independent of its text: a true flag does not guarantee that the matching
     * string is set or non-empty, and a false flag does not clear it.
     */
    private boolean educationShown;
    private boolean experienceShown;
    private boolean specialityShown;

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public boolean isEducationShown() {
        return educationShown;
    }

    public void setEducationShown(boolean educationShown) {
        this.educationShown = educationShown;
    }

    public boolean isExperienceShown() {
        return experienceShown;
    }

    public void setExperienceShown(boolean experienceShown) {
        this.experienceShown = experienceShown;
    }

    public boolean isSpecialityShown() {
        return specialityShown;
    }

    public void setSpecialityShown(boolean specialityShown) {
        this.specialityShown = specialityShown;
    }
}
