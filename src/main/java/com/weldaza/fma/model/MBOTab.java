/*
 * Holds one tab definition with a name, a sort position, three optional kind flags, a program ID
 * string and a free data string, and derives the tab's kind from those flags. The flag getters
 * turn a null flag into false, while getTabType and toString read the raw fields. The copy
 * constructor goes through the getters, so a null flag in the source becomes false in the copy.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class MBOTab implements Serializable {

    private static final long serialVersionUID = -4172590285994167917L;

    /**
     * Kinds returned by getTabType; link is the fallback when no flag is true.
     */
    public enum MBOTabType {
        reservation,
        enrollment,
        appointment,
        link,
    }

    private Integer tabID;
    private String name;
    private int sortOrder;
    /**
     * Boxed so that an unset flag can stay null; the getters report null as false.
     */
    private Boolean isReservation;
    private Boolean isEnrollment;
    private Boolean isAppointment;
    private String programIDs;
    private String data;

    public MBOTab() {
    }

    /**
     * Copies field by field through the getters, so a null isReservation, isEnrollment or
     * isAppointment in the source is stored as false here, and toString of the copy shows false
     * where the source shows null.
     */
    public MBOTab(MBOTab object) {
        this.tabID = object.getTabID();
        this.name = object.getName();
        this.sortOrder = object.getSortOrder();
        this.isReservation = object.getIsReservation();
        this.isEnrollment = object.getIsEnrollment();
        this.isAppointment = object.getIsAppointment();
        this.programIDs = object.getProgramIDs();
        this.data = object.getData();
    }

    public Integer getTabID() {
        return tabID;
    }

    public void setTabID(Integer tabID) {
        this.tabID = tabID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Boolean getIsReservation() {
        return isReservation == null ? false : isReservation;
    }

    public void setIsReservation(Boolean isReservation) {
        this.isReservation = isReservation;
    }

    public Boolean getIsEnrollment() {
        return isEnrollment == null ? false : isEnrollment;
    }

    public void setIsEnrollment(Boolean isEnrollment) {
        this.isEnrollment = isEnrollment;
    }

    public Boolean getIsAppointment() {
        return isAppointment == null ? false : isAppointment;
    }

    public void setIsAppointment(Boolean isAppointment) {
        this.isAppointment = isAppointment;
    }

    public String getProgramIDs() {
        return programIDs;
    }

    public void setProgramIDs(String programIDs) {
        this.programIDs = programIDs;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Checks the flags in the order reservation, appointment, enrollment, and the first true one
     * wins. With isReservation and isAppointment both true the result is reservation; with all
     * three null or false it is link.
     */
    public MBOTabType getTabType() {
        if (isReservation != null && isReservation) {
            return MBOTabType.reservation;
        } else if (isAppointment != null && isAppointment) {
            return MBOTabType.appointment;
        } else if (isEnrollment != null && isEnrollment) {
            return MBOTabType.enrollment;
        }

        return MBOTabType.link;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MBOTab [")
                .append("tabID=").append(tabID)
                .append(", name=").append(name)
                .append(", sortOrder=").append(sortOrder)
                .append(", isReservation=").append(isReservation)
                .append(", isEnrollment=").append(isEnrollment)
                .append(", isAppointment=").append(isAppointment)
                .append(", programIDs=").append(programIDs)
                .append(", data=").append(data)
                .append("]");

        return sb.toString();
    }

}
