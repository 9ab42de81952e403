package com.galrelor.domain;

import java.util.HashMap;
import java.util.Map;

/** The appointment types each product (by id) pays for. */
public class ProductIdToApptTypeIdsResponse {
    public final Map<String, int[]> productIdToApptTypeIds = new HashMap<>();
}
