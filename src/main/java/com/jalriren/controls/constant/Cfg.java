/*
 * Odometer readings are kept as whole meters, rounded with Math.round on the way in and converted
 * to km or miles as doubles on the way out. formatOdoDouble shows one decimal with a dot, whatever
 * the device locale is. The interval constants are in milliseconds and fit in an int; the 24-hour
 * period is 86,400,000.
 */
package com.jalriren.controls.constant;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Configuration constants and odometer unit conversions. Odometer values are kept in meters.
 */
public class Cfg {
    /**
     * The exact international mile.
     */
    public static final double METERS_PER_MILE = 1609.344;
    public static final double METERS_PER_KM = 1000.0;

    /** Stamp data (odometer, engine hours, location) is sampled once per interval (ms). */
    public static final int STAMPDATA_SAMPLE_INTERVAL = 60 * 1000;
    /** The data store keeps the stamp samples of this period (ms). */
    public static final int ARCH_SINGLETON_DATASTORE_PERIOD = 24 * 60 * 60 * 1000;
    /** The data store is archived at most once per interval (ms). */
    public static final int ARCH_SINGLETON_DATASTORE_INTERVAL = 60 * 1000;
    /** With no new GPS fix, the last fix is resubmitted once per interval (ms) to record OBD data. */
    public static final int CHK_OBD_INTERVAL = 60 * 1000;

    public enum ODO_TYPE {
        START,
        END
    }

    public enum ODO_UNIT {
        MILE("mi"),
        KILOMETER("km");

        private final String shortName;

        ODO_UNIT(String shortName) {
            this.shortName = shortName;
        }

        public String shortNameGetter() {
            return shortName;
        }

        public boolean isShortNameAs(String short_name) {
            return shortName.equalsIgnoreCase(short_name);
        }
    }

    /**
     * Parses an odometer reading given in unit and returns it in meters.
     */
    public static long calOdoMeterValByUnit(ODO_UNIT unit, String s_val) {
        // Input is trimmed before parsing, and non-numeric text throws NumberFormatException.
        // Example: "10" miles gives 16093.44, which rounds to 16093.
        double val = Double.parseDouble(s_val.trim());
        return Math.round(val * (unit == ODO_UNIT.MILE ? METERS_PER_MILE : METERS_PER_KM));
    }

    public static double meterToKm(long meter) {
        return meter / METERS_PER_KM;
    }

    public static double meterToMile(long meter) {
        return meter / METERS_PER_MILE;
    }

    public static double kmToMile(double km) {
        // Example: 1 km is 1000 / 1609.344, about 0.621 mi.
        return km * METERS_PER_KM / METERS_PER_MILE;
    }

    public static long kmToMeter(double km) {
        return Math.round(km * METERS_PER_KM);
    }

    public static String formatOdoDouble(double val) {
        // Locale.US keeps "12.5" from becoming "12,5"; DecimalFormat rounds half-even by default.
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(val);
    }
}
