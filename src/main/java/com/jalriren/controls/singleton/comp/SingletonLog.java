/*
 * Copies odometer and location readings from timestamped stamp data into driving logs and events.
 * updateStartEndStatis decides whether the log's start values should be overwritten, which happens
 * just after its first working event, and whether its end values should be refreshed, which
 * happens when the second-last event is driving; both paths go through updateOdo and
 * updateLocation. updateEventOdbLoc looks up stamp data by an event's timestamp, copies the
 * readings onto the event, then sets a location description from the geo converter. Data-store
 * lookups rely on the store handed to init.
 */
package com.jalriren.controls.singleton.comp;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.jalriren.controls.ELD.check.GeoConversion;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SingletonLog extends SingletonComp
{
    private final String TAG = SingletonLog.class.getName();

    @Override
    public void init(SingletonDataStore singletonDataStore)
    {
        super.init(singletonDataStore);
    }

    /**
     * Only negative readings are rejected; zero passes and is treated as a real value.
     */
    private boolean invalidOdo(long odo)
    {
        if (odo < 0)
        {
            return true;
        }

        return false;
    }


    /**
     * A negative reading is dropped before either branch. The start odometer is written only when
     * forced or still unset (0), while the end odometer is always replaced; e.g. odoStart 0 with
     * 120000 sets it to 120000, but odoStart 5000 unforced keeps 5000.
     */
    void updateOdo(DrivingLog log, long new_odo, boolean isStart, boolean force_set)
    {
        if (invalidOdo(new_odo))
        {
            return;
        }

        if (isStart)
        {
            if (force_set || (log.odoStart == 0))
            {
                RuleUtil.d(TAG, "save odometer in log:" + new_odo);
                log.odoStart = new_odo;
            }
        }
        else
        {
            log.setOdoEnd(new_odo);
        }
    }

    /**
     * Same rule as updateOdo: the start location is written only when forced or when it is null or
     * empty, and the end location is always overwritten.
     */
    void updateLocation(DrivingLog log, String new_loc, boolean isStart, boolean force_set)
    {
        String loc = new_loc;

        RuleUtil.d(TAG, "save loc in log:" + loc);

        Singleton.getInstance();

        if(isStart)
        {
            String loc_start = log.getLocationStart();
            if (force_set || (loc_start == null) || loc_start.isEmpty())
            {
                log.setLocationStart(loc);
            }

            // a raw "lat:..,lng:.." start location is replaced by its simple description
            LocCheckResult locCheckResult = new LocCheckResult(log.getLocationStart());
            // The check runs even when the start was not just written, so a raw start stored
            // earlier is replaced on any later start update.
            if (locCheckResult.needPatch)
            {
                log.setLocationStart(locCheckResult.simpleLocDesp);
            }
        }else {
            log.setLocationEnd(loc);
        }
    }



    /**
     * Parses a location string of the form "lat:<number>,lng:<number>" once, in the constructor,
     * and keeps the geo converter's description of those coordinates.
     */
    private class LocCheckResult
    {
        boolean needPatch;
        double lat;
        double lng;
        String loc;
        String simpleLocDesp;

        LocCheckResult(String loc)
        {
            this.loc = loc;
            analyzeLoc();
        }

        double getDouble(String lat_lng_str)
        {
            // Takes the text after the first colon, so "lat:43.6" gives 43.6; a part without a
            // colon throws ArrayIndexOutOfBoundsException and a non-number throws
            // NumberFormatException.
            return Double.parseDouble(lat_lng_str.split(":")[1]);
        }

        void analyzeLoc()
        {
            // Any string containing "lat:" is taken as raw coordinates, with the first
            // comma-separated part as latitude and the second as longitude.
            if (loc.contains("lat:"))
            {
                needPatch = true;
                String[] locs = loc.split(",");
                lat = getDouble(locs[0]);
                lng = getDouble(locs[1]);

                simpleLocDesp = SingletonCoordinator.locDespByGeoConverter(lat, lng);
            }
            else{
                needPatch = false;
            }
        }
    }

    private String getUpperShortName(Event event)
    {
        // Names shorter than two characters throw StringIndexOutOfBoundsException.
        return event.getName().substring(0, 2).toUpperCase();
    }

    public boolean isOnDutyDriving(Event event) {
        return event.isOnDuty();
    }

    /**
     * True only when odoStart is still 0, the log has exactly one working event, and that event
     * lies within 30 s of now in either direction; an event at now-12 s gives 12000 < 30000 and
     * returns true, while one at now-45 s returns false.
     */
    private boolean needUpdateStart(DrivingLog drivingLog)
    {
        if (drivingLog.odoStart == 0)
        {
            // the odoStart is 0, it's driving related, and just first driving
            int work_cnt = drivingLog.numWorkingEvent();

            if (work_cnt == 1)
            {
                // this is the first work event
                final int GAP_THREADHOLD = 30 * 1000; // 30 seconds
                Event event_first_work = drivingLog.firstWorkingEvent();

                if (event_first_work != null)
                {
                    long ts_now = TimeUtl.getUTCTimeMSec();
                    int gap = Math.abs((int) (ts_now - event_first_work.getTimeUTCMilliSec()));
                    if (gap < GAP_THREADHOLD)
                    {
                        return true;
                    }
                }

            }
        }

        return false;
    }


    public void updateStartEndStatis(DrivingLog drivingLog)
    {
        boolean isStart = true;
        boolean check_history = false;
        boolean force_set = false;

        if (needUpdateStart(drivingLog))
        {
            force_set = true; // eventually to set odo/loc for start status
            StampData stampData = singletonDataStore.stampDataByTimestampGetter(0);
            if (stampData != null)
            {
                // needUpdateStart requires odoStart 0, so any positive total from the stamp is
                // accepted here.
                if (stampData.totalMileageMeterGetter() > drivingLog.odoStart)
                {
                    updateOdo(drivingLog, stampData.totalMileageMeterGetter(), isStart, force_set);
                    updateLocation(drivingLog, stampData.simpleLocDescGetter(), isStart, force_set);
                }
            }
        }

        long ts = 0;
        if (check_history)
        {
            Event last_event = drivingLog.lastEventGetter();
            if (last_event != null && last_event.isOffDuty())
            {
                ts = last_event.getTimeUTCMilliSec();
            }
        }

        // End values are refreshed only while the event before the latest one is driving.
        Event second_last_event = drivingLog.secondLastEventGetter();
        if (second_last_event != null && second_last_event.isDriving())
        {
            isStart = false;

            StampData stampData = singletonDataStore.stampDataByTimestampGetter(ts);
            if (stampData != null)
            {
                long total_odo = stampData.totalMileageMeterGetter();

                long end_odo = drivingLog.getOdoEnd();
                long start_odo = drivingLog.odoStart;

                // The end is refreshed only when the stamp total is at least both the start and
                // the current end, so the log's odometer never moves backwards; start 1000, end
                // 1500 and total 1400 leave it unchanged.
                if (total_odo >= start_odo && total_odo >= end_odo && stampData!=null)
                {
                    RuleUtil.now("YYYYYYYYYYYYYYY its' to updatend ENDDDD pdate start odo/loc");
                    updateOdo(drivingLog, stampData.totalMileageMeterGetter(), isStart, force_set);
                    updateLocation(drivingLog, stampData.simpleLocDescGetter(), isStart, force_set);
                }
            }
        }
    }

    public void updateStampData(Event event, StampData stampData)
    {
        event.odoSetter(stampData.totalMileageMeterGetter());
        event.rpmSetter(stampData.rpmGetter());
        event.speedSetter(stampData.speedGetter());
        event.latSetter(stampData.latGetter());
        event.lngSetter(stampData.lngGetter());
    }
    /**
     * Does nothing without a geo converter. The description uses the ELD coordinates when
     * connected and both are nonzero, and the event's own latitude and longitude otherwise; the
     * Wi-Fi status records the internet type plus "ELD Connected" or "NC".
     */
    private void updateLocDesp(Event event)
    {
        Singleton singleton = Singleton.getInstance();
        GeoConversion geoConversion = SingletonCoordinator.geoConverterGetter();
        if (geoConversion != null)
        {
            double lat = event.latGetter();
            double lng = event.lngGetter();

            // This nearest-city result is only logged; the stored description comes from the
            // second lookup.
            String loc_desc_nearest_city = geoConversion.getSimpleLocDespByLatLng(lat, lng);
            Log.e("Rowan_Location", "Nearest city calculation: " + loc_desc_nearest_city);

            lat = event.latGetter();
            lng = event.lngGetter();

            // prefer the ELD position when connected and known
            if (singleton.isConnectedWithELD && singleton.latitude != 0 && singleton.longitude != 0)
            {
                lat = singleton.latitude;
                lng = singleton.longitude;
            }

            String connectionString;

            if (singleton.isConnectedWithELD == true)
                connectionString = "ELD Connected";
            else
                connectionString = "NC";

            String simpleDesp = geoConversion.getSimpleLocDespByLatLng(lat, lng);
            String location = simpleDesp;
            event.setWifiStatus(singleton.internetType + "(" + connectionString + ")");
            event.setLocDesp(location);
        }
    }
    /**
     * If no stamp data exists for the event's timestamp, the event is left untouched. The readings
     * are copied first so that updateLocDesp describes the new latitude and longitude.
     */
    public void updateEventOdbLoc(Event event)
    {
        StampData stampData = singletonDataStore.stampDataByTimestampGetter(event.getTimeUTCMilliSec());
        if (stampData != null)
        {
            updateStampData(event, stampData);
            updateLocDesp(event);
        }
    }

    /**
     * Reverse-geocodes one address and returns an empty string when there is an IOException, no
     * result, or fewer than four comma-separated parts in the first address line.
     */
    private String getNearestLocDes(double lat, double longt)
    {
        Singleton.getInstance();
        Context context = Singleton.getAppContext();
        Locale locale = Locale.getDefault();
        Geocoder gcd = new Geocoder(context, locale);
        List<Address> addresses;
        try
        {
            addresses = gcd.getFromLocation(lat, longt, 1);
        } catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
        if (addresses.size() > 0)
        {
            String source;
            List<String> items = Arrays.asList(addresses.get(0).getAddressLine(0).split("\\s*,\\s*"));
            // Builds the result from parts 1 and 2; "A, B, CD 123, E" yields "B CD,CD 123".
            if (items.size() >= 4) {
                source = items.get(1) + " ";
                source += items.get(2).substring(0, 2);
                source += ",";
                source += items.get(2);
            } else {
                source = "";
            }
            return source;
        }
        return "";

    }
}
