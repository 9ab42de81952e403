package com.galrelor.domain.dataModels;

import com.galrelor.domain.KeyCity;

/***
 * Tracks which location source the user wishes to search with.
 *
 */
public class LocationSelection {
    //Whether they want to use the current map location
    public boolean useCurrentMapLocation = false;

    //Whether they typed an address without selecting a suggestion
    public boolean useUserInputNoSelection = false;

    //Whether they selected a key city
    public boolean useUserSelectedKeyCity = false;

    //Whether they want to use their current GPS coordinates
    public boolean useMyCurrentLocation = true;


    //The object that specifies the selected location
    public KeyCity userSelectedKeyCity = null;

    //The string they typed into the search box if any
    public String userTypedAddress = null;

    //The search radius
    public float radius = 10.0f;

    public void setUseCurrentMapLocation() {
        useCurrentMapLocation = true;
        useUserInputNoSelection = false;
        useUserSelectedKeyCity = false;
        useMyCurrentLocation = false;

        userSelectedKeyCity = null;
        userTypedAddress = null;
    }

    public void setUserSelectedKeyCity(KeyCity keyCity) {
        userSelectedKeyCity = keyCity;
        useUserSelectedKeyCity = true;
        useCurrentMapLocation = false;
        useUserInputNoSelection = false;
        useMyCurrentLocation = false;
        userTypedAddress = null;
    }

    public void setUseMyCurrentLocation() {
        useMyCurrentLocation = true;
        useUserInputNoSelection = false;
        useUserSelectedKeyCity = false;
        userSelectedKeyCity = null;
        useCurrentMapLocation = false;
        userTypedAddress = null;
    }

    public void setUseUserInputNoSelection(String userInput) {
        userTypedAddress = userInput;
        useUserInputNoSelection = true;
        useMyCurrentLocation = false;
        useUserSelectedKeyCity = false;
        userSelectedKeyCity = null;
        useCurrentMapLocation = false;
    }


}
