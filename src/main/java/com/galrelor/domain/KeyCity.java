package com.galrelor.domain;

/** A city offered as a place to search around. */
public class KeyCity {
}
