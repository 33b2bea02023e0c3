/*
 * Mutable patient form of thirteen strings with a plain getter and setter for each. Hcode defaults
 * to "1", IDtype to "id1" and every other field to "", so a new instance never returns null. A
 * null appears only if a setter is passed one. The setters copy their argument without validation.
 */
package com.dradetor.mobile.library.his.data;

public class RegPatientItem {
	/**
	 * These defaults apply to every instance, because the empty constructor leaves them untouched;
	 * callers override them through setHcode and setIDtype.
	 */
	private String Hcode="1";
	private String IDtype="id1";
	private String IDno="";
	private String Birth="";
	private String PtName="";
	private String PtSex="";
	private String PtPhone="";
	private String PtMobile="";
	private String RegAddr="";
	private String ConAddr="";
	private String ConName="";
	private String ConPhone="";
	private String ConRelation="";

	/**
	 * Intentionally empty, so an instance holds only the field defaults until setters run.
	 */
	public RegPatientItem(){
	}

	public String getHcode() {
		return Hcode;
	}
	/**
	 * Each setter below only assigns its field; nothing checks format, length or consistency with
	 * IDtype.
	 */
	public void setHcode(String hcode) {
		this.Hcode = hcode;
	}
	public String getIDtype() {
		return IDtype;
	}
	public void setIDtype(String idtype) {
		this.IDtype = idtype;
	}
	public String getIDno() {
		return IDno;
	}
	public void setIDno(String idno) {
		this.IDno = idno;
	}
	public String getBirth() {
		return Birth;
	}
	public void setBirth(String birth) {
		this.Birth = birth;
	}
	public String getPtName() {
		return PtName;
	}
	public void setPtName(String name) {
		this.PtName = name;
	}
	public String getPtSex() {
		return PtSex;
	}
	public void setPtSex(String gender) {
		this.PtSex = gender;
	}
	public String getPtPhone() {
		return PtPhone;
	}
	public void setPtPhone(String phone) {
		this.PtPhone = phone;
	}
	public String getPtMobile() {
		return PtMobile;
	}
	public void setPtMobile(String mobile) {
		this.PtMobile = mobile;
	}
	public String getRegAddr() {
		return RegAddr;
	}
	public void setRegAddr(String address) {
		this.RegAddr = address;
	}
	public String getConAddr() {
		return ConAddr;
	}
	public void setConAddr(String cAddress) {
		this.ConAddr = cAddress;
	}
	public String getConName() {
		return ConName;
	}
	public void setConName(String cName) {
		this.ConName = cName;
	}
	public String getConPhone() {
		return ConPhone;
	}
	public void setConPhone(String cPhone) {
		this.ConPhone = cPhone;
	}
	public String getConRelation() {
		return ConRelation;
	}
	public void setConRelation(String cRelation) {
		this.ConRelation = cRelation;
	}
}
