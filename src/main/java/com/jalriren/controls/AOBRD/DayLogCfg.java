/*
 * Holds one day log's settings and derives its file name and its hour span from them.
 */
package com.jalriren.controls.AOBRD;

import java.util.Date;

public class DayLogCfg {
    public String  personId;
    public String  user;
    public String  labelYMD;
    public String  homeTerminal;
    public String  homeTerminalTZ;
    public boolean observeDST;
    public int     primaryId;
    public int     timeZoneOffset;
    public Date    start;
    public Date    end;

    public int hoursPerDay = 24;
    public int stTime24Hr;

    static boolean PATCH_DISABLE_CO_DRIVERS = false;

    public DayLogCfg()
    {
    }

    /**
     * Prefixes labelYMD with personId unless personId is null or the static flag is set, so "p1"
     * and "x" give "p1x".
     */
    public String fileNameGetter()
    {
        if (PATCH_DISABLE_CO_DRIVERS)
            return labelYMD;
        return (personId != null) ? personId+labelYMD : labelYMD;
    }

    /**
     * Reads start and end, not hoursPerDay; integer division drops partial hours, so 5,400,000 ms
     * gives 1.
     */
    public int hoursPerDayGetter()
    {
        // span between start and end, in whole hours
        return (int)((end.getTime()-start.getTime())/3600000L);
    }
}
