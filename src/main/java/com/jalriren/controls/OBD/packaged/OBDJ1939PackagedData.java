/*
 * Assembles framed J1939 or J1708 pages from a byte stream and exposes the decoded vehicle values
 * as ints, floats and a console string. decode finds each header, works out the protocol from the
 * package ID, pads short J1708 pages to the J1939 layout and feeds them into pagesTemp. Once every
 * page is updated and verified, shareData copies the set into pagesShared under the object lock.
 * Getters read pagesForRead, a snapshot refreshed from pagesShared only when the polling timer
 * times out. Cruise and tell-tale state are decoded on demand by their update methods, and
 * updateOBDTimedData copies selected values into a timed record.
 */
package com.jalriren.controls.OBD.packaged;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

// consolidate all J1939 data for easy access.

public class OBDJ1939PackagedData extends OBDPackagedData {
    final String TAG = OBDJ1939PackagedData.class.getName();

    /**
     * Set whenever a complete page set is shared; updateOBDTimedData accepts a caller timestamp
     * only when it lies within 10000 of this value.
     */
    long tsDataReady = 0;

    public long getTsDataReady() {
        return tsDataReady;
    }

    void setTsDataReady(long ts) {
        tsDataReady = TimeUtl.getUTCTimeMSec(ts);
    }

    public enum INT_DATA {

        TOTAL_ENGINE_HOUR_SEC,
        TOTAL_ENGINE_HOUR_X10,
        TOTAL_MILEAGE_METER,
        TOTAL_MILEAGE_KM,
        BATTERY_VOLTAGE,
        RPM,
        ENGINE_COOLANT_TEMPRATURE,
        SPEED_KMX256,   // used to conserve memory, for both J1939/J1708
        SPEED_KMX10,
        ENG_TOTAL_FUEL_USED,
        ENG_FUEL_LEVEL,
        ENG_PERCENT_LOAD,
        CRUISE_CTL_STATUS
    }

    public enum FLOAT_DATA {
        ENG_HOUR,   // H
        TOTAL_MILEAGE_KM, // K
        SPEED_KMH,   // K/H ((used to conserve memory))
        ENG_FUEL_LEVEL, // %L
        ENG_FUEL_RATE,  // L/h
        ENG_FUEL_INST_ECO  // km/L
    }

    enum PACKAGE_BYTE_J1708 {
        /**
         * J1708 byte positions inside the padded page buffer; the fuel-rate and fuel-economy words
         * are read starting from their _L index, e.g. fuel rate from 37, with its high byte at 38.
         */
        CRUISE_CTL_STATUS(1 * 2),
        ENGINE_STARTER_MODE(6 * 2),
        ENGINE_PERCENT_LOAD(22 * 2),
        ENGINE_COOLANT_TEMPERATURE(22 * 2 + 1),
        ENGINE_FUEL_RATE_L(18 * 2 + 1),
        ENEING_FUEL_RATE_H(19 * 2),
        ENGINE_INST_FUEL_ECO_L(14 * 2 + 1),
        ENGINE_INST_FUEL_ECO_H(15 * 2),
        BATTERY_VOLTAGE(21 * 2 + 1);

        int byteIdx;

        PACKAGE_BYTE_J1708(int byteIdx) {
            this.byteIdx = byteIdx;
        }
    }

    /**
     * J1939 byte positions inside the page buffer, used in place of the J1708 ones when useJ1708
     * is false.
     */
    enum PACKAGE_BYTE {
        SPEED_L(0),
        SPEED_H(1),
        CRUISE_CONTROL_STATUS(2),
        ENGINE_TOTAL_FUEL_USED_1(5),
        ENGINE_TOTAL_FUEL_USED_2(6),
        ENGINE_TOTAL_FUEL_USED_3(7),
        ENGINE_TOTAL_FUEL_USED_4(8),
        ENGINE_FUEL_LEVEL(9),
        RPM_L(10),
        RPM_H(11),
        EH1(16),
        EH2(17),
        EH3(18),
        EH4(19),
        ENGINE_STARTER_MODE(12),
        ENGINE_PERCENT_LOAD(28),
        HD1(33),
        HD2(34),
        HD3(35),
        HD4(36),

        TACHOGR_VEHICLE_SPEED_L(43),
        TACHOGR_VEHICLE_SPEED_H(44),
        ENGINE_COOLANT_TEMPERATURE(45),
        ENGINE_FUEL_RATE_L(91),
        ENEING_FUEL_RATE_H(92),
        ENGINE_INST_FUEL_ECO_L(93),
        ENGINE_INST_FUEL_ECO_H(94),
        BATTERY_VOLTAGE(103),

        TELLTALE_ST_1_BLOCK_ID   (95),  //Tell tale status 1, containing byte count
        TELLTALE_ST_2_3          (96),  //Tell tale status 2 and 3
        TELLTALE_ST_4_5          (97),
        TELLTALE_ST_6_7          (98),
        TELLTALE_ST_8_9          (99),
        TELLTALE_ST_10_11        (100),
        TELLTALE_ST_12_13        (101),
        TELLTALE_ST_14_15        (102);

        int byteIdx;

        PACKAGE_BYTE(int byteIdx) {
            this.byteIdx = byteIdx;
        }

        static int getTotalTellTaleBytes()
        {
            // The tell-tale block runs from byte 95 to byte 102 inclusive, so this gives 102 - 95
            // + 1 = 8.
            return TELLTALE_ST_14_15.byteIdx - TELLTALE_ST_1_BLOCK_ID.byteIdx + 1;
        }

    }

    public float getFloatEngHour()
    {
        // Example: a stored value of 12345 gives 1234.5 hours.
        return getIntData(INT_DATA.TOTAL_ENGINE_HOUR_X10)/10.0f;
    }

    public float getFloatSpeed()
    {
        // Example: a stored value of 25600 gives 100.0 km/h.
        return getIntData(INT_DATA.SPEED_KMX256)/256.0f;
    }

    enum MSG_DATA {
        RPM("%d", INT_DATA.RPM, ""),
        Battery("%d", INT_DATA.BATTERY_VOLTAGE, "V"),
        ECT("%d", INT_DATA.ENGINE_COOLANT_TEMPRATURE, DEGREE),
        TotalEngHr("%.1f", FLOAT_DATA.ENG_HOUR, "Hr"),
        TotalDist("%.1f", FLOAT_DATA.TOTAL_MILEAGE_KM, "Km"),
        Speed("%.1f", FLOAT_DATA.SPEED_KMH, "k/h"),

        EngFuelUsed("%d", INT_DATA.ENG_TOTAL_FUEL_USED, "L"),
        EngFuelLevel("%.1f", FLOAT_DATA.ENG_FUEL_LEVEL, "%"),
        EngLoad("%d", INT_DATA.ENG_PERCENT_LOAD, "%"),
        EFR("%.2f", FLOAT_DATA.ENG_FUEL_RATE, "L/h"),
        EIFE("%.1f", FLOAT_DATA.ENG_FUEL_INST_ECO, "km/L");


        String format;
        INT_DATA int_data = null;
        FLOAT_DATA float_data = null;
        String unit;

        /**
         * Each constant sets only one of int_data or float_data; getMsg formats with whichever one
         * is non-null.
         */
        MSG_DATA(String format, FLOAT_DATA float_data, String unit) {
            this.format = format;
            this.float_data = float_data;
            this.unit = unit;
        }

        MSG_DATA(String format, INT_DATA int_data, String unit) {
            this.format = format;
            this.int_data = int_data;
            this.unit = unit;
        }

        String getMsg(OBDJ1939PackagedData packagedData) {
            String val_formatted;
            if (int_data != null) {
                val_formatted = String.format(format, packagedData.getIntData(int_data));
            } else {
                val_formatted = String.format(format, packagedData.getFloatData(float_data));
            }
            // Gives entries such as "RPM:1500" or "EFR:20.00L/h", where the unit follows the value
            // with no space.
            return name() + ":" + val_formatted + unit;
        }

    }

    public String getConsoleMsg() {
        MSG_DATA[] msg_data_list = {
                MSG_DATA.Battery,
                MSG_DATA.ECT,
                MSG_DATA.TotalEngHr,
                MSG_DATA.TotalDist,
                MSG_DATA.RPM,
                MSG_DATA.Speed,
                MSG_DATA.EngFuelUsed,
                MSG_DATA.EngFuelLevel,
                MSG_DATA.EngLoad,
                MSG_DATA.EFR,
                MSG_DATA.EIFE
        };
        String msg = "";
        int list_len = msg_data_list.length;
        for (MSG_DATA msg_data : msg_data_list) {
            msg += msg_data.getMsg(this);
            // Counting down the list length puts a comma after every entry except the last.
            list_len--;
            if (list_len > 0)
                msg += ",";
        }

        // Tell-tale text is added only in J1939 mode, and only after updateTellTaleStatus has
        // created the status object.
        if (!useJ1708 && tellTaleStatus != null) {
            msg +=",";
            msg += "TellTale";
            msg +=tellTaleStatus.getConsoleMsg();
        }

        return msg;
    }

    final static String DEGREE = "°";

    /**
     * Every call fetches the read snapshot again; values not matched in the switch stay 0, and -1
     * marks a raw word in the not-available range.
     */
    public float getFloatData(FLOAT_DATA float_data) {
        PagesJ1939 pagesJ1939 = getSharedPages();
        float ret = 0;
        if (pagesJ1939 != null) {
            switch (float_data) {
                case ENG_HOUR:
                    ret = getFloatEngHour();
                    break;
                case TOTAL_MILEAGE_KM:
                    // Example: 1234567 meters gives 1234.567 km.
                    ret = (float) (getIntData(INT_DATA.TOTAL_MILEAGE_METER) / 1000.0);
                    break;
                case SPEED_KMH:
                    ret = getFloatSpeed();
                    break;
                case ENG_FUEL_LEVEL:
                    float tmp = getIntData(INT_DATA.ENG_FUEL_LEVEL);
                    // The int value is in 0.1 % steps, so 1000 gives 100.0 %.
                    ret = (float) (getIntData(INT_DATA.ENG_FUEL_LEVEL) / 10.0);
                    break;
                case ENG_FUEL_RATE:
                    if (useJ1708) {
                        ret = pagesJ1939.getWordData(PACKAGE_BYTE_J1708.ENGINE_FUEL_RATE_L.byteIdx);
                    } else {
                        ret = pagesJ1939.getWordData(PACKAGE_BYTE.ENGINE_FUEL_RATE_L.byteIdx);
                    }
                    if (ret >= 0xff00)  // invalid range is 0xFF00 to 0xFFFF, Error 0xFF00 and above, Not available 0xFFFF
                        ret = -1;   // not available
                    else
                        ret = (float) (5.0f * ret / 100.0);  // raw word * 0.05 L/h
                    break;

                case ENG_FUEL_INST_ECO:
                    if (useJ1708) {
                        ret = pagesJ1939.getWordData(PACKAGE_BYTE_J1708.ENGINE_INST_FUEL_ECO_L.byteIdx);
                    } else {
                        ret = pagesJ1939.getWordData(PACKAGE_BYTE.ENGINE_INST_FUEL_ECO_L.byteIdx);
                    }
                    if (ret >= 0xff00)  // invalid range is 0xFF00 to 0xFFFF, Error 0xFF00 and above, Not available 0xFFFF
                        ret = -1;   // not available

                    else
                        ret = (float) (ret / 512.0);  // raw word / 512 km/L
                    break;

            }
        }
        return ret;
    }

    /**
     * Each case reads the current snapshot from getSharedPages.
     */
    public int getIntData(INT_DATA int_data) {
        PagesJ1939 pagesJ1939 = getSharedPages();
        int ret = 0;
        if (pagesJ1939 != null) {
            switch (int_data) {
                case TOTAL_ENGINE_HOUR_SEC:
                    ret = (int) pagesJ1939.totalEngineHourSecGetter();
                    break;
                case TOTAL_ENGINE_HOUR_X10:
                    ret = pagesJ1939.totalEngineHourX10Getter();
                    break;
                case TOTAL_MILEAGE_KM:
                    // The cast to int is applied before the division, so the remainder in meters
                    // is dropped.
                    ret = (int) (pagesJ1939.totalDistanceMeterGetter()) / 1000;
                    break;
                case TOTAL_MILEAGE_METER:
                    ret = (int) pagesJ1939.totalDistanceMeterGetter();
                    break;
                case BATTERY_VOLTAGE:
                    ret = pagesJ1939.batteryVoltageGetter();
                    break;
                case RPM:
                    ret = pagesJ1939.rpmGetter();
                    break;
                case ENGINE_COOLANT_TEMPRATURE:
                    ret = pagesJ1939.engineCoolantTempGetter();
                    break;
                case SPEED_KMX256:
                    ret = pagesJ1939.speedKmX256Getter();
                    break;
                case SPEED_KMX10:
                    // Integer math truncates, e.g. a raw 25600 (100 km/h) gives 1000, and 25650
                    // also gives 1001 only once the product reaches the next multiple of 256.
                    ret = (pagesJ1939.speedKmX256Getter() * 10) / 256;
                    break;
                case ENG_FUEL_LEVEL:
                    ret = (int) pagesJ1939.getByteData(PACKAGE_BYTE.ENGINE_FUEL_LEVEL.byteIdx);
                    // A raw 0xFF is treated as not available; otherwise each raw step of 0.4 %
                    // becomes 4 units of 0.1 %, e.g. raw 250 gives 1000, which is 100.0 %.
                    if (ret >= 0xff)
                        ret = -1;
                    else
                        ret = ret * 4;  // formula: Byte1 * 0.4, with the resultion of 0.4%
                    break;

                case ENG_TOTAL_FUEL_USED:
                    ret = pagesJ1939.totalEngineFuelUsed();
                    break;
                case ENG_PERCENT_LOAD:
                    if (useJ1708) {
                        ret = pagesJ1939.getByteData(PACKAGE_BYTE_J1708.ENGINE_PERCENT_LOAD.byteIdx);
                    } else {
                        ret = pagesJ1939.getByteData(PACKAGE_BYTE.ENGINE_PERCENT_LOAD.byteIdx);
                    }

                    break;
                case CRUISE_CTL_STATUS:
                    ret = pagesJ1939.getByteData(PACKAGE_BYTE.CRUISE_CONTROL_STATUS.byteIdx);
                    break;

            }
        }
        return ret;
    }
    /**
     * Paces how often getSharedPages refreshes the read snapshot from the shared pages.
     */
    SimplePollingTimer shareDataTimer = new SimplePollingTimer();

    CruiseControlStatus cruiseControlStatus = null;
    /**
     * Creates the status object on the first call, then passes on the current protocol so a change
     * of protocol forces a fresh decode of the cruise byte.
     */
    public void updateCruiseControlStatus()
    {
        if(cruiseControlStatus == null)
        {
            cruiseControlStatus = new CruiseControlStatus();
        }

        cruiseControlStatus.setUseJ1708(useJ1708);
        cruiseControlStatus.checkStatus(getSharedPages().cruiseStatusGetter());
    }

    /**
     * Reports false until updateCruiseControlStatus has run at least once.
     */
    boolean cruiseOnGetter()
    {
        if(cruiseControlStatus != null)
            return cruiseControlStatus.isCruiseOn();
        else
            return  false;
    }

    TellTaleStatus tellTaleStatus = null;
    public void updateTellTaleStatus()
    {
        if (useJ1708)
            RuleUtil.e(TAG, "J1708 does not support tell tale");
        else {
            if (tellTaleStatus == null) {
                // The buffer is sized to the 8 tell-tale bytes, from byte 95 through byte 102.
                tellTaleStatus = new TellTaleStatus(PACKAGE_BYTE.getTotalTellTaleBytes());
            }
            // Copies the tell-tale block out of the read snapshot into the status object's buffer
            // before the status object decodes it.
            getSharedPages().copyBytesByIdx(tellTaleStatus.getTellTaleBytes(),
                  PACKAGE_BYTE.TELLTALE_ST_1_BLOCK_ID.byteIdx, PACKAGE_BYTE.getTotalTellTaleBytes());
            tellTaleStatus.updateStatus();
        }
    }

    /**
     * pagesTemp is assembled by decode, pagesShared holds the last complete verified set, and
     * pagesForRead is the snapshot all getters use.
     */
    private PagesJ1939 pagesTemp = new PagesJ1939();
    private PagesJ1939 pagesShared = new PagesJ1939();

    private PagesJ1939 pagesForRead = new PagesJ1939();


    /**
     * Synchronized with getSharedPages, so the snapshot copy never overlaps a copy into
     * pagesShared.
     */
    private synchronized void shareData(PagesJ1939 pages_src) {
        pagesShared.copy(pages_src);
        setTsDataReady(0L);
    }

    private synchronized PagesJ1939 getSharedPages() {
        // The snapshot is copied only when the timer reports a 2000 timeout, so between refreshes
        // getters keep returning the same values even if newer pages have been shared.
        if (shareDataTimer.isTimeout(2000, true)) {
            pagesForRead.copy(pagesShared);
        }
        return pagesForRead;
    }

    public String getProtocol() {
        return useJ1708 ? "J1708" : "J1939";
    }

    /**
     * reuiren j1939 and j1708 to be in same order
     **/
    private int getPageIdx(byte page_Id) {
        // The J1939 ID table is tried first; the J1708 table is tried only when the ID is not a
        // J1939 ID.
        int pageIdx = PagesJ1939.J1939PackageID.pageIdxByID(page_Id);
        if (pageIdx < 0) {
            //Try J1708 mode.
            pageIdx = PagesJ1939.J1708PackageID.pageIdxByID(page_Id);
            // A J1708 match switches to J1708 mode, and a J1939 match switches back; an ID found
            // in neither table returns a negative index and leaves the mode unchanged.
            if(pageIdx >= 0) {
                if(!useJ1708) {
                    useJ1708 = true;
                    setJ1708();
                }
            }

        }else
        {
            if(useJ1708)
            {
                useJ1708 = false;
                setJ1708();
            }
        }
        return pageIdx;
    }

    /**
     * J1708 pages are shorter, so their end marker lies this many bytes earlier than in a J1939
     * page.
     */
    int getPageOffset(int page_idx) {
        return useJ1708 ?
                PagesJ1939.J1708PackageID.getShortPageOffset(page_idx) :
                0;     // J1939 page offset
    }

    boolean useJ1708 = false;

    /**
     * Keeps the three page sets in the same mode as this object, so updating, copying and reading
     * all use the same layout.
     */
    private void  setJ1708()
    {
        pagesTemp.useJ1708 = useJ1708;
        pagesShared.useJ1708 = useJ1708;
        pagesForRead.useJ1708 = useJ1708;
    }

    /**
     * Returns how many leading bytes of buffer make up complete frames, counted through the LF of
     * the last one found, or 0 if none.
     */
    public int decode(byte[] buffer, int num_buf) {
        int num_used = 0;
        // assemble data
        try {
            for (int buf_ptr = 0; buf_ptr < num_buf; buf_ptr++) {
                if (buffer[buf_ptr] == PageJ1939.J1939.HEADER.val) {
                    //Check the possible package ID
                    int pageIdx = getPageIdx(buffer[PageJ1939.J1939.PACKAGE_ID.offset + buf_ptr]);
                    int shortPageOffset = getPageOffset(pageIdx); // may need offset the vaild data
                    int offsetEnd = PageJ1939.J1939.getDefOffsetEnd();
                    offsetEnd -= shortPageOffset;
                    int next = buf_ptr + offsetEnd;
                    // A frame whose end would fall past num_buf - 1 stops the scan, so the partial
                    // frame and anything after it are not counted as used.
                    if (!(next <= num_buf - 1)) {
                        // not enough data, keep it waiting
                        RuleUtil.e(TAG, "not enough data len:" + buffer.length);
                        break;
                    }

                    // If CR and LF are not at the expected end positions, this header is skipped
                    // and the scan resumes at the next byte.
                    if ((buffer[buf_ptr + offsetEnd - 1] == PageJ1939.J1939.CR.val) &&
                            (buffer[buf_ptr + offsetEnd] == PageJ1939.J1939.LF.val)) {
                        // verify page is defined
                        if (pageIdx >= 0) {
                            // found the page
                            int data_len = PageJ1939.J1939.CHKSUM.offset - PageJ1939.J1939.DATA0.offset + 1;
                            byte[] temp_buf = new byte[data_len];
                            // Short J1708 data is padded with zeros so that the checksum still
                            // lands in the last slot. Example: if data_len were 10 and the offset
                            // 2, 7 data bytes are copied, slots 7 and 8 are zeroed, and the
                            // checksum goes into slot 9.
                            if(shortPageOffset > 0)
                            {
                                // need to insert bytes for J1939 to use
                                int offset = data_len - 1 - shortPageOffset;
                                ByteUtility.copy(temp_buf, 0, buffer, PageJ1939.J1939.DATA0.offset + buf_ptr, offset);
                                for(int j  =0;j < shortPageOffset; j++)
                                {
                                    temp_buf[offset] = 0;
                                    offset++;
                                }
                                temp_buf[offset] = buffer[PageJ1939.J1939.CHKSUM.offset - shortPageOffset + buf_ptr];
                            }else
                            {
                                ByteUtility.copy(temp_buf, 0, buffer, PageJ1939.J1939.DATA0.offset + buf_ptr, data_len);
                            }
                            pagesTemp.updatePage(pageIdx,
                                    temp_buf,
                                    0, data_len - 1);

                            RuleUtil.t(TAG, "found page:" + pageIdx + " verified:" + pagesTemp.getPagesInUse()[pageIdx].verified);
                            // Pages are shared only as a complete verified set, so readers never
                            // see a mix of pages from a half-updated set.
                            if (pagesTemp.fullyUpdatedAndVerified()) {
                                // data has copied
                                RuleUtil.t(TAG, "Copy data to used!");
                                shareData(pagesTemp);
                            }
                        } else {
                            RuleUtil.e(TAG, "Invalid package id");
                        }

                        // found the end of page
                        num_used = buf_ptr + offsetEnd + 1;
                        // The loop's increment then moves buf_ptr to the first byte after the LF.
                        buf_ptr = num_used - 1;
                    }
                }
            }
        } catch (IndexOutOfBoundsException i_e) {
            // An index error stops the scan; the bytes counted before it are still reported as
            // used.
            RuleUtil.exception(TAG, "decode", i_e);
        }
        return num_used;
    }

    public boolean updateOBDTimedData(OBDTimedData obdTimedData, long ts) {
        boolean updated = false;
        // A ts of 0 is never accepted.
        if (ts != 0) {
            if (TimeUtl.areTimestampsWithinRagne(ts, tsDataReady, 10000)) {
                // The record is stamped with the time the data was shared, not with ts.
                obdTimedData.updateTimestamp(tsDataReady);
                //only updated the required old data, the rest not neededs
                obdTimedData.totalMileageMeter = getIntData(INT_DATA.TOTAL_MILEAGE_METER);
                obdTimedData.totalEngineHourSec = getIntData(INT_DATA.TOTAL_ENGINE_HOUR_SEC);
                obdTimedData.rpm = getIntData(INT_DATA.RPM);
                obdTimedData.batteryVoltageX10 = getIntData(INT_DATA.BATTERY_VOLTAGE);
                obdTimedData.engineTempCX10 = getIntData(INT_DATA.ENGINE_COOLANT_TEMPRATURE);
                obdTimedData.speedKmHrX10 = getIntData(INT_DATA.SPEED_KMX10);
                obdTimedData.fuelLevel = getIntData(INT_DATA.ENG_FUEL_LEVEL);
                obdTimedData.cruiseOn = cruiseOnGetter();

                obdTimedData.engLoad = getIntData(INT_DATA.ENG_PERCENT_LOAD);
                obdTimedData.fuelRate = getFloatData(FLOAT_DATA.ENG_FUEL_RATE);
                obdTimedData.fuelEconomy = getFloatData(FLOAT_DATA.ENG_FUEL_INST_ECO);
                obdTimedData.totalFuelUsed = getIntData(INT_DATA.ENG_TOTAL_FUEL_USED);

                updated = true;
            }
        }
        return updated;
    }

    /// used for simulation
    private OBDJ1939Simu obdj1939Simu;

    void initSimu(SingletonDataStore singletonDataStore)
    {
        // The simulator is created and configured only once; later calls reuse it and ignore the
        // store argument.
        if( obdj1939Simu == null) {
            obdj1939Simu = new OBDJ1939Simu();
            obdj1939Simu.setSingletonDataStore(singletonDataStore);
            // The J1708 simulation mode is chosen once, at creation, from the coordinator's
            // setting.
            if(singletonDataStore.singletonCoordinatorGetter().isSimulateObdJ1708())
                obdj1939Simu.setSimuJ1708();
        }
    }

    public byte[] getSimulateData(SingletonDataStore singletonDataStore) {
        initSimu(singletonDataStore);
        return obdj1939Simu.getSimuData();
    }

}
