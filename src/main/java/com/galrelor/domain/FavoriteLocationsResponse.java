package com.galrelor.domain;

/**
 * A POJO for representing a list of favorite locations
 */
public class FavoriteLocationsResponse {

    Location[] locations;
}
