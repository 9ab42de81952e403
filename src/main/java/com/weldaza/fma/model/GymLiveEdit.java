package com.weldaza.fma.model;

import java.io.Serializable;

public class GymLiveEdit implements Serializable {

    private static final long serialVersionUID = 468258143814701678L;

    private String buttonName;

    private String scheduleURL;

    private String scheduleDirectURL;

    /**
     * @return the scheduleURL
     */
    public String getScheduleURL() {
        return scheduleURL;
    }

    /**
     * @param scheduleURL the scheduleURL to set
     */
    public void setScheduleURL(String scheduleURL) {
        this.scheduleURL = scheduleURL;
    }

    /**
     * @return the buttonName
     */
    public String getButtonName() {
        return buttonName;
    }

    /**
     * @param buttonName the buttonName to set
     */
    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * @return the scheduleDirectURL
     */
    public String getScheduleDirectURL() {
        return scheduleDirectURL;
    }

    /**
     * @param scheduleDirectURL the scheduleDirectURL to set
     */
    public void setScheduleDirectURL(String scheduleDirectURL) {
        this.scheduleDirectURL = scheduleDirectURL;
    }

    @Override
    public String toString() {
        return "GymLiveEdit [scheduleURL=" + scheduleURL + ", scheduleDirectURL=" + scheduleDirectURL + ", buttonName="
                + buttonName + "]";
    }
}
