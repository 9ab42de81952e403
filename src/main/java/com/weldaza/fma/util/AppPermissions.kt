/*
 * Static helpers that report whether the calendar-write and fine-location permissions are granted,
 * and supply those permission names for requests. Each check compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED, so any other result reads as not
 * granted.
 */
package com.weldaza.fma.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

class AppPermissions {

    companion object {

        fun hasWriteCalendarPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context,
                writeCalendarPermission) == PackageManager.PERMISSION_GRANTED
        }

        fun hasLocationPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(
                    context,
                    fineLocationPermission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Java callers reach these getters on the companion as calendarPermission(),
         * calendarPermissions() and locationPermission().
         */
        @get:JvmName("calendarPermission")
        val writeCalendarPermission: String
            get() = Manifest.permission.WRITE_CALENDAR

        /**
         * Builds a new array on each read, holding both the write and read calendar permissions.
         */
        @get:JvmName("calendarPermissions")
        val calendarPermissions: Array<String>
            get() = arrayOf(Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR)

        @get:JvmName("locationPermission")
        val fineLocationPermission: String
            get() = Manifest.permission.ACCESS_FINE_LOCATION
    }
}
