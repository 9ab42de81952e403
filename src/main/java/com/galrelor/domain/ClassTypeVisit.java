/*
 * A past class visit: BaseVisit's site, location and start time, plus the class name, which
 * isClassType detects.
 */
package com.galrelor.domain;

public class ClassTypeVisit extends BaseVisit {
    public String ClassName;
}
