package com.weldaza.fma.model;

import java.util.ArrayList;

/**
 * The gyms of the app's owner, and what the splash screen does with them.
 */
public class InitResponse {

    public enum Status {
        HAS_EXACTLY_A_GYM,
        HAS_MANY_GYMS,
        NO_GYMS_AVAILABLE,
        API_USER_DISABLED
    }

    private ArrayList<Gym> gyms;
    private Status status;

    public ArrayList<Gym> getGyms() {
        return gyms;
    }

    public void setGyms(ArrayList<Gym> gyms) {
        this.gyms = gyms;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
