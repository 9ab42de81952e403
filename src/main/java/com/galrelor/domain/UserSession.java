/*
 * Holds one of a user's purchased session packages as mapped from JSON keys, along with the owning
 * site and location attached separately. The expiration date is kept as a string in
 * TimeUtils.DATE_FORMAT. It is parsed on demand into a cached Calendar, and a Date setter formats
 * back into the same pattern. Class, appointment and enrollment checks all go through
 * ProgramType.fromString on the raw program-type string.
 */
package com.galrelor.domain;

import android.text.TextUtils;

import app.logging.AppLog;
import com.google.gson.annotations.SerializedName;
import com.galrelor.connect.utils.time.TimeUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class UserSession {

    @SerializedName("ID")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("TotalSessions")
    private int totalSessions;

    @SerializedName("SessionsRemaining")
    private int sessionsRemaining;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    /**
     * Has no JSON key of its own; getExpirationDateAsCalendar fills it from expirationDate the
     * first time it parses successfully.
     */
    private Calendar expirationDateCalendar;

    @SerializedName("IsUnlimited")
    private boolean isUnlimited;

    @SerializedName("ProgramId")
    private int programId;

    @SerializedName("ProgramType")
    private String programType;

    @SerializedName("SessionTypeIds")
    private int[] sessionTypeIds;

    @SerializedName("ProductId")
    private int productId;

    public UserSite userSite;
    public Location location;

    public UserSession() {
    }

    /**
     * Leaves programType and sessionTypeIds null and productId zero, so the isClass-style checks
     * depend on what fromString does with null.
     */
    public UserSession(int id, String name, int totalSessions, int sessionsRemaining, String expirationDate, boolean isUnlimited, int programId) {
        this.id = id;
        this.name = name;
        this.totalSessions = totalSessions;
        this.sessionsRemaining = sessionsRemaining;
        this.expirationDate = expirationDate;
        this.isUnlimited = isUnlimited;
        this.programId = programId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    public int getSessionsRemaining() {
        return sessionsRemaining;
    }

    public void setSessionsRemaining(int sessionsRemaining) {
        this.sessionsRemaining = sessionsRemaining;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns null when the string is null or empty. Otherwise the string is parsed once and the
     * result is cached for later calls. If parsing fails, the error is logged and the cache stays
     * null, so this call returns null and the next call tries to parse again.
     */
    public Calendar getExpirationDateAsCalendar() {
        if (TextUtils.isEmpty(expirationDate)) {
            return null;
        } else if(expirationDateCalendar == null) {
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(TimeUtils.DATE_FORMAT.parse(expirationDate));
                expirationDateCalendar = cal;
            } catch (ParseException e) {
                AppLog.logError(e, "date parse error");
            }
        }

        return expirationDateCalendar;
    }

    /**
     * A null date is ignored and the earlier string is kept. Any other date is formatted with the
     * same DATE_FORMAT the parser uses, so it can be read back as a Calendar.
     */
    public void setExpirationDate(Date expirationDate) {
        if (expirationDate != null)
            setExpirationDate(TimeUtils.DATE_FORMAT.format(expirationDate));
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isUnlimited() {
        return isUnlimited;
    }

    public void setUnlimited(boolean unlimited) {
        isUnlimited = unlimited;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public int[] getSessionTypeIds() {
        return sessionTypeIds;
    }

    public void setSessionTypeIds(int[] sessionTypeIds) {
        this.sessionTypeIds = sessionTypeIds;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Each of these checks converts the program-type string again on every call; nothing is
     * cached.
     */
    public boolean isClass() {
        return getProgramTypeEnum() == ProgramType.CLASS;
    }

    public boolean isAppointment() {
        return getProgramTypeEnum() == ProgramType.APPOINTMENT;
    }

    public boolean isEnrollment() {
        return getProgramTypeEnum() == ProgramType.ENROLLMENT;
    }

    public ProgramType getProgramTypeEnum() {
        return ProgramType.fromString(programType);
    }

}
