package com.weldaza.fma.model;

import android.text.TextUtils;

import app.logging.AppLog;

import java.io.Serializable;
import java.util.List;

public class GymInfo implements Serializable {

    private static final long serialVersionUID = 6016333513054812001L;
    private String gymId;
    private Contact contact;
    private GymSettings settings;
    private List<PromosGroup> promosGroups;
    private GymLiveEdit liveEdit;
    private transient Integer siteId;
    private transient Integer siteLocationId;

    /**
     * @return the gymId
     */
    public String getGymId() {
        return gymId;
    }

    /**
     * @param gymId the gymId to set
     */
    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    /**
     * @return the contact
     */
    public Contact getContact() {
        return contact;
    }

    /**
     * @param contact the contact to set
     */
    public void setContact(Contact contact) {
        this.contact = contact;
        // cached ids come from the contact, so they are parsed again on next access
        this.siteId = null;
        this.siteLocationId = null;
    }

    /**
     * @return the settings
     */
    public GymSettings getSettings() {
        return settings;
    }

    /**
     * @param settings to set
     */
    public void setSettings(GymSettings settings) {
        this.settings = settings;
    }

    /**
     * @return the promosGroups
     */
    public List<PromosGroup> getPromosGroups() {
        return promosGroups;
    }

    /**
     * @param promosGroups the promosGroups to set
     */
    public void setPromosGroups(List<PromosGroup> promosGroups) {
        this.promosGroups = promosGroups;
    }

    /**
     * @return the liveEdit
     */
    public GymLiveEdit getLiveEdit() {
        return liveEdit;
    }

    /**
     * @param liveEdit the liveEdit to set
     */
    public void setLiveEdit(GymLiveEdit liveEdit) {
        this.liveEdit = liveEdit;
    }

    @Override
    public String toString() {
        return "GymInfo[gymId=" + gymId + ", contact= " + contact + ", settings=" + settings + ", promosGroups="
                + promosGroups + ", liveEdit=" + liveEdit + "]";
    }

    public int getSiteId() {
        if (this.siteId == null) {
            if (this.getContact() == null || TextUtils.isEmpty(this.getContact().getSiteid())) {
                this.siteId = 0;
            } else {
                try {
                    this.siteId = Integer.valueOf(this.getContact().getSiteid());
                } catch (NumberFormatException e) {
                    AppLog.log(e, "Could not parse siteId string: %s", new Object[]{this.getContact().getSiteid()});
                    this.siteId = 0;
                }
            }
        }
        return this.siteId;
    }

    /**
     * Will return the site's location id as an integer.
     * Returns -1 in the case that no site location id could be found
     */
    public int getSiteLocationId() {
        if (this.siteLocationId == null) {
            if (this.getContact() == null || TextUtils.isEmpty(this.getContact().getLocationid())) {
                this.siteLocationId = -1;
            } else {
                try {
                    this.siteLocationId = Integer.valueOf(this.getContact().getLocationid());
                } catch (NumberFormatException e) {
                    AppLog.log(e, "Could not parse siteLocationId string: %s",
                            new Object[]{this.getContact().getLocationid()});
                    this.siteLocationId = -1;
                }
            }
        }
        return this.siteLocationId;
    }
}
