package com.weldaza.fma.model.enums;

/**
 * The screen the app opens on, as set in the gym's settings (default_screen).
 */
public enum DefaultScreenEnum {
    schedule,
    promos,
    contact,
    member_card,
    buy_services
}
