/*
 * Wraps the class data from a response and looks up a client's visit in its visit list by client
 * id.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClassVisitsResponse extends BaseMindBodyResponse {
    private ClassData classData;

    public ClassData getClassData() {
        return classData;
    }

    public void setClassData(ClassData classData) {
        this.classData = classData;
    }

    //helper to see if the client is in this schedule
    public boolean hasVisit(String clientId){
        // Any visit whose client id equals clientId counts, whether late-cancelled or not; a null
        // classData, a null visit list or a null clientId gives false.
        if(classData != null && classData.getVisits() != null){
            List<Visit> visits = classData.getVisits();
            for(Visit visit:visits){
                if(visit.getClient() != null && visit.getClient().getId() != null
                        && visit.getClient().getId().equals(clientId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first visit for clientId whose lateCancelled flag is exactly FALSE, so a null or
     * TRUE flag is skipped; hasVisit can therefore be true while this returns null. It also
     * returns null when clientId is null or nothing matches.
     */
    public Visit getVisit(String clientId){
        if(classData != null && classData.getVisits() != null){
            List<Visit> visits = classData.getVisits();
            for(Visit visit:visits){
                Client client = visit.getClient();
                if(clientId != null && client != null && clientId.equals(client.getId())
                        && Boolean.FALSE.equals(visit.getLateCancelled()))
                    return visit;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "GetClassVisitsResponse [classData=" + classData + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }
}
