package com.weldaza.fma.views.widgets;

import com.weldaza.fma.model.Gym;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility for converting a List of Gyms to a hierarchical List of Selection
 * Items
 *
 */
public class GymSelectionBuilder {

    public static List<SelectionItem> buildSelectionItems(List<Gym> gyms) {
        HashMap<String, Object> hierarchy = new HashMap<>();
        addGyms(hierarchy, gyms);
        return toSelectionItems(hierarchy);
    }

    /**
     * Convert the hierarchical data structure into a hierarchical List of
     * SelectionItems
     *
     * @param hierarchy
     *            HashMap<String, Object> where the objects are HashMaps or
     *            Gyms
     * @return List of hierarchical SelectionItems
     */
    @SuppressWarnings("unchecked")
    private static List<SelectionItem> toSelectionItems(HashMap<String, Object> hierarchy) {
        List<SelectionItem> result = new ArrayList<>();
        for (Map.Entry<String, Object> entry : hierarchy.entrySet()) {
            Object value = entry.getValue();
            SelectionItem item;
            if (value instanceof Map) {
                item = new SelectionItem(entry.getKey(), toSelectionItems((HashMap<String, Object>) value), null);
            } else {
                item = new SelectionItem(entry.getKey(), null, value);
            }
            result.add(item);
        }

        if (result.size() > 1) {
            Collections.sort(result, SelectionItem.comparatorByName());
        }

        return result;
    }

    /**
     * Arrange the gyms into a hierarchical data structure organized first by
     * Country, then State, then Studio
     *
     * @param hierarchy
     *            map to fill
     * @param gyms
     *            gyms to add
     * @return the filled hierarchy
     */
    private static Map<String, Object> addGyms(Map<String, Object> hierarchy, List<Gym> gyms) {
        for (Gym gym : gyms) {
            addGym(hierarchy, gym);
        }
        return hierarchy;
    }

    /**
     * Add a gym to the hierarchy, creating parent levels as necessary
     *
     * @param hierarchy
     *            tree hierarchy
     * @param gym
     *            gym to add to hierarchy
     */
    private static void addGym(Map<String, Object> hierarchy, Gym gym) {
        hierarchy = getOrCreateSubMap(hierarchy, gym.getCountry());
        hierarchy = getOrCreateSubMap(hierarchy, gym.getState());
        hierarchy.put(gym.getStudio(), gym);
    }

    /**
     * Internal utility for getting or creating sub-hierarchy levels for Gym
     * addition
     *
     * @param hierarchy
     *            tree hierarchy
     * @param key
     *            key to lookup or create
     * @return sub-hierarchy corresponding to key
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> getOrCreateSubMap(Map<String, Object> hierarchy, String key) {
        Map<String, Object> result = (Map<String, Object>) hierarchy.get(key);
        if (result == null) {
            result = new HashMap<>();
            hierarchy.put(key, result);
        }
        return result;
    }
}
