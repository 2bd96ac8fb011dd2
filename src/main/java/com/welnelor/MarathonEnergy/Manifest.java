package com.welnelor.MarathonEnergy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name used for map data; the value carries the app package as its prefix.
         */
        public static final String MAPS_RECEIVE="com.welnelor.MarathonEnergy.androidmapsv2.permission.MAPS_RECEIVE";
    }
}
