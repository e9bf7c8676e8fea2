/*
 * Base class for ELD event records and builder of their comma-separated output lines. A subclass
 * or caller sets the type, code and timestamp through initWithTypeCodeTimestamp, and the sequence
 * number through updateSequenceIdNumber. toString then joins baseLineStr and addToString, appends
 * a line check value computed over that text, and ends with a carriage return. Subclasses override
 * baseLineStr to choose their fields, using concat helpers that put a delimiter after every field.
 * The update helpers create or refresh data elements, and the timing methods compare timestamps
 * within a 2000 ms window.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.DataElement;
import com.jalriren.controls.ELD.DataDictionary.DataElementBoolean;
import com.jalriren.controls.ELD.DataDictionary.DataElementNumber;
import com.jalriren.controls.ELD.DataDictionary.DataElementString;
import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.EngineHours;
import com.jalriren.controls.ELD.DataDictionary.EventDataCheckValue;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.EventSequenceIDNumber;
import com.jalriren.controls.ELD.DataDictionary.LineDataCheckValue;
import com.jalriren.controls.ELD.DataDictionary.VehicleMiles;
import com.jalriren.controls.ELD.check.DataCheck;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ELDEvent implements Serializable {
    final static String TAG = ELDEvent.class.getSimpleName();
    public EventEnum.ERCode code;
    public EventEnum.EROrigin origin;
    public EventEnum.ERType type;
    public ELDDateTime dt;

    public EventSequenceIDNumber seqId;

    public int orgEventKey;

    public VehicleMiles tViMl = new VehicleMiles();
    public EngineHours tEnHr = new EngineHours();

    public EventDataCheckValue eChkVal; // data checksum of the event
    /**
     * Only toString assigns this; buildLineOutput and chkValOutputLineToStrBuilder use local
     * variables of the same name.
     */
    LineDataCheckValue lChkVal; // line checksum of the last built output line

    /**
     * Public and not final, so changing it changes the window for every event.
     */
    public static int EVENT_RECORD_ERRANT_RANGE = 2000; // milliseconds

    /**
     * Static and shared, so changing either value changes every line built afterward.
     */
    public static String delimiter = ",";
    public static String CR = "\r";

    /**
     * A new date-time object is made for each call, so events never share their dt.
     */
    protected void initWithTypeCodeTimestamp(EventEnum.ERType type, EventEnum.ERCode code, long timestamp) {
        this.type = type;
        this.code = code;
        dt =  new ELDDateTime(timestamp);
    }

    /**
     * Date and time become two separate fields because the delimiter sits between them.
     */
    public String strDateTime() {
        return dt.MDYGetter() + delimiter + dt.HMSGetter();
    }


    public boolean hasKey(String key) {
        return false;
    }

    protected String addToString() {return  "";}

    protected String objToStr(Object obj) {
        try {
            return obj == null ? "" : obj.toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Every string, including the last, is followed by the delimiter, so ("5","1") gives "5,1,".
     * The check value appended by toString therefore comes right after a comma. A null string
     * appears as "null".
     */
    protected String concatStrs(String... strs) {
        String ret = "";
        for (String str: strs) {
            ret += str;
            ret += delimiter;
        }
        return ret;
    }

    protected String concatDataElements(DataElement ... dataElements) {
        String ret = "";
        for (DataElement da: dataElements) {
            String da_str = "";
            if (da != null) {
                da_str  = dataElemToString(da);
            }
            ret += da_str;
            ret += delimiter;
        }
        return ret;
    }

    /**
     * Same layout as concatStrs, but a null object yields an empty field instead of "null".
     */
    protected String concatObjects(Object ... objects) {
        String ret = "";
        for (Object obj: objects) {
            String da_str = objToStr(obj);
            ret += da_str;
            ret += delimiter;
        }
        return ret;
    }

    /**
     * Returns an empty string when the element is null or its toString throws
     * NullPointerException.
     */
    protected String dataElemToString(DataElement dataElement) {
        String str = "";
        if (dataElement != null ) {
            try {
                str = dataElement.toString();
            } catch (NullPointerException null_e) {
                null_e.printStackTrace(); // if we never attached string properly
            }
        }
        return str;
    }

    protected String baseLineStr() {
        // Default field order is the sequence, type id, date, time, engine hours and miles; seqId,
        // type and dt must already be set.
        return concatStrs(seqId.toString(), "" + type.getId(), strDateTime(),dataElemToString(tEnHr), dataElemToString(tViMl));
    }

    /**
     * Updates src in place when it exists. Otherwise it builds src_class through its no-arg
     * constructor and returns that object, or null if building fails, so callers must keep the
     * returned reference. A null data_b is passed to an existing element but skipped for a new
     * one.
     */
    protected <D extends DataElementBoolean> DataElementBoolean updateBooleanDataElement(
            D src, Boolean data_b, Class<D> src_class) {
        if (src != null) {
            src.setValue(data_b);
        }else {
            try {
                DataElementBoolean de_str = src_class.newInstance();
                if (data_b != null) {
                    de_str.setValue(data_b);
                }
                src =  (D) de_str;
            } catch (Exception e) {
                e.printStackTrace();
                src = null;
            }
        }
        return src;
    }
    /**
     * Same create-or-update pattern for strings; a null data_str is skipped only when a new
     * element is made.
     */
    protected <D extends DataElementString> DataElementString updateStringDataElement(
            D src, String data_str, Class<D> src_class) {
        if (src != null) {
            src.setValue(data_str);
        }else {
            try {
                DataElementString de_str = src_class.newInstance();
                if (data_str != null) {
                    de_str.setValue(data_str);
                }
                src =  (D) de_str;
            } catch (Exception e) {
                e.printStackTrace();
                src = null;
            }
        }
        return src;
    }
    /**
     * A null or non-integer data_str is logged and stored as 0, while "12" stores 12; the element
     * is always set, even on a parse failure.
     */
    protected <D extends DataElementNumber> DataElementNumber updateNumberDataElement(
            D src, String data_str, Class<D> src_class) {
        int num =  0;
        try {
            num= Integer.parseInt(data_str);
        }catch (NumberFormatException num_f_e) {
            RuleUtil.exception(TAG,"updateNumberDataElement", num_f_e);
        }
        if (src != null) {
            src.setValue(num);
        }else {
            try {
                DataElementNumber de_str = src_class.newInstance();
                de_str.setValue(num);
                src =  (D) de_str;
            } catch (Exception e) {
                e.printStackTrace();
                src = null;
            }
        }
        return src;
    }
    /**
     * Computes the data check over the type, code, date, time, miles, hours and extra. eChkVal is
     * created once and only updated afterward.
     */
    public void updateEventChkValue(String extra) {
        String str = concatStrs(type.toString(), code.toString(), strDateTime(), objToStr(tViMl), objToStr(tEnHr), extra);
        int chkval = DataCheck.getEventDataCheckValue(str);
        if (eChkVal == null) {
            eChkVal = new EventDataCheckValue(chkval);
        }else {
            eChkVal.setValue(chkval);
        }
    }

    /**
     * The check value covers the joined fields, including the trailing delimiter, and is appended
     * before CR.
     */
    protected String buildLineOutput(Object ... dataElements) {
        String dataStr = concatObjects(dataElements);
        LineDataCheckValue lChkVal = new LineDataCheckValue(DataCheck.getLineDataCheckValue(dataStr));
        dataStr += lChkVal.toString();
        return  dataStr + CR;
    }
    /**
     * Same as buildLineOutput, but it writes into the caller's builder and returns the check value
     * so the caller can accumulate it.
     */
    protected LineDataCheckValue chkValOutputLineToStrBuilder(StringBuilder stringBuilder, Object ... dataElements) {
        String dataStr = concatObjects(dataElements);
        LineDataCheckValue lChkVal = new LineDataCheckValue(DataCheck.getLineDataCheckValue(dataStr));
        stringBuilder.append(dataStr);
        stringBuilder.append(lChkVal.toString());
        stringBuilder.append(CR);
        return  lChkVal;
    }
    public String toString() {
        String line_str = baseLineStr();
        line_str += addToString();
        // The field is stored so that toString(ArrayList) can collect this line's value.
        lChkVal = new LineDataCheckValue(DataCheck.getLineDataCheckValue(line_str));  // this is checksum value
        line_str += lChkVal;
        return line_str + CR;
    }

    public String toString(ArrayList<Integer> lChkVals) {
        // Calling toString first guarantees lChkVal belongs to this line before it is added.
        String line_str = toString();
        if (lChkVals != null) {
            lChkVals.add(lChkVal.chkValue());
        }
        return line_str;
    }

    /**
     * An existing seqId is updated in place instead of being replaced.
     */
    public void updateSequenceIdNumber(int new_num) {
        if (seqId == null) {
            seqId = new EventSequenceIDNumber(new_num);
        } else {
            seqId.updateSeqNum(new_num);
        }
    }

    public enum EVENT_HAPPENING {
        FAR_EARLY,
        AT_TIME,
        FAR_LATE
    }

    /**
     * With a recorded time of 10000, a ts of 13000 gives FAR_EARLY (this event is more than 2000
     * ms before ts), 11500 or 10000 gives AT_TIME, and 7000 gives FAR_LATE.
     */
    public EVENT_HAPPENING isRecordedByTimestamp(long ts) {
        // let's see if we (are) recorded at the time recorded as
        long rec_timestamp = dt.ts;
        EVENT_HAPPENING happening = EVENT_HAPPENING.FAR_LATE;
        if (ts > rec_timestamp) { // given timestamp is later than our recorded one
            int delta = (int) (ts - rec_timestamp);
            if (delta > EVENT_RECORD_ERRANT_RANGE) { // outside the errant range
                happening = EVENT_HAPPENING.FAR_EARLY;
            } else { // well it's still in range
                happening = EVENT_HAPPENING.AT_TIME;
            }
        } else {
            int delta = (int) (rec_timestamp - ts);
            if (delta > EVENT_RECORD_ERRANT_RANGE) { // outside the errant range
                happening = EVENT_HAPPENING.FAR_LATE;
            } else { // well it's still in range
                happening = EVENT_HAPPENING.AT_TIME;
            }
        }
        return  happening;
    }

    /**
     * A null other event counts as later. One within 2000 ms also counts as later. Only an other
     * event recorded more than 2000 ms after this one makes the result false.
     */
    public boolean happenedLateThan(ELDEvent another) {
        boolean is_later_than = true;
        if (another != null) {
            EVENT_HAPPENING happening = isRecordedByTimestamp(another.timestampGetter());
            switch (happening) { // only the FAR_EARLY one counts as not later
                case FAR_EARLY:
                    is_later_than = false;
                    break;
                case AT_TIME:
                case FAR_LATE:
                default:
                    break;
            }
        }
        return is_later_than;
    }

    long timestampGetter() {
        return dt.ts;
    }
    void timestampSetter(long ts) {
        dt.ts = ts;
    }
    public void updateWithParamList(HashMap<String, Object> params) {  }

    public boolean happenedRecently() {
        long timestamp = TimeUtl.getUTCTimeMSec();
        long delta_five_sec = 5*1000;
        return timestamp - dt.ts > delta_five_sec? true: true;
    }

    public void debug(String TAG) {
        RuleUtil.d(TAG, this.toString());
        RuleUtil.d(TAG, "type: " + this.type + " code:" + this.code + " Ori:" + this.origin);
    }
    
    /**
     * Copies the identity, origin, sequence and time, but not the miles, hours or check values.
     * another.seqId must be non-null. dt is rebuilt from the same ts and zone id, so the two
     * events do not share it.
     */
    public void copy(ELDEvent another) {
        this.orgEventKey = another.orgEventKey;
        this.type = another.type;
        this.code = another.code;
        this.origin = another.origin;

        this.updateSequenceIdNumber(another.seqId.value.intValue());
        this.dt = new ELDDateTime(another.dt.ts, another.dt.tzId);
    }
    
    String userStringLoc() {
        return "UNK";
    }

    /**
     * If building the row throws, for example because seqId or dt is unset, only the code's user
     * string is returned instead of a table row. A null origin shows as "Auto".
     */
    public String htmlTableRowGetter() {
        String row_html = "";
        try {
            row_html = "<tr>" +"<td>"+ seqId.toString() +"</td>"+
                    "<td>" + dt.userHMSGetter() +"</td>"+
                    "<td>"+ userStringLoc() +"</td>"+
                    "<td>"+ tViMl.toString() +"</td>"+
                    "<td>"+ tEnHr.toString() +"</td>"
                    +"<td>"+ code.userString() +

                    "</td><td>" + (origin != null ? origin.descString():"Auto") +
                    "</td></tr>";
        }catch (Exception e) {
            row_html = code.userString();
        }
        return row_html;
    }
}
