/*
 * Holds one scheduled alarm for a class visit, with every field mapped by Gson to the JSON name in
 * its annotation.
 */
package com.galrelor.domain.dataModels;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AlarmDataViewModel
{
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("VisitId")
    private long visitId;
    /**
     * Public with no setter and not set by either constructor, so it changes only by direct
     * assignment or deserialization.
     */
    @SerializedName("AlarmId")
    public int alarmId;
    @SerializedName("AlarmAction")
    private String alarmAction;
    @SerializedName("SiteId")
    private int siteId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("AlarmDate")
    private Date alarmDate;
    @SerializedName("AlarmIntentId")
    public int alarmIntentId;

    public AlarmDataViewModel()
    {
    }

    /**
     * The argument order differs from the field order: the intent id comes second and the class,
     * visit and site ids follow, so the int parameters are easy to swap.
     */
    public AlarmDataViewModel
            (
                    String action,
                    int alarmIntentId,
                    int classIdPar,
                    long visitIdPar,
                    int siteIdPar,
                    String classNamePar,
                    Date alarmTime
            ) {
        alarmAction = action;
        this.classId = classIdPar;
        this.visitId = visitIdPar;
        siteId = siteIdPar;
        this.className = classNamePar;
        this.alarmDate = alarmTime;
        this.alarmIntentId = alarmIntentId;
    }

    public int getSiteId()
    {
        return siteId;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String value)
    {
        className = value;
    }

    public String getAlarmAction()
    {
        return alarmAction;
    }

    public void setAlarmAction(String value)
    {
        alarmAction = value;
    }

    public int getClassId()
    {
        return classId;
    }

    public void setClassId(int value)
    {
        classId = value;
    }

    public long getVisitId()
    {
        return visitId;
    }

    public void setVisitId(long value)
    {
        visitId = value;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this model.
     */
    public Date getAlarmDate()
    {
        return alarmDate;
    }

}
