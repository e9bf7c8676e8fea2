/*
 * Decodes a comma-separated text form of a 16-field OBD frame, where each field after the head is
 * a hex number. splitMsg cuts the message at its first '@' and splits it on commas into
 * asciiStrList, and every getter indexes that list by SD_ASCII ordinal. decode runs splitMsg
 * first, then checks the head field and the checksum, and only then reads speed, rpm, odometer and
 * fuel economy. The list is instance state kept between calls, so a getter sees the fields of the
 * most recent split. getFilteredMsg is a static helper that keeps only text ending in ",0d,0a"
 * pieces.
 */
package com.jalriren.controls.OBD;

import com.jalriren.rules.RuleUtil;

import java.util.Arrays;
import java.util.List;

/*
 *  OBD simple data decoder in ASCII
 * */
public class OBDSimpleDataAscii {


    final String TAG = OBDSimpleDataAscii.class.getName();
    final String DELIMETER  = ",";
    /**
     * Null until the first splitMsg; until then getInt returns -1 and getStr throws.
     */
    List<String> asciiStrList = null;

/*
* Function to get integer value from simple OBD decode store
* */
    int getInt(int index) {
        // Stays -1 when the field is missing or not hex, such as "zz" or an index past the list
        // end, and getSum adds that -1 in.
        int ret = -1;
        try {
            ret = Integer.parseInt(asciiStrList.get(index), 16);
        } catch (Exception e) {
            e.printStackTrace();
            RuleUtil.e(TAG, " parseInt failed:" + index);
        }
        return ret;
    }

    int getInt(SD_ASCII sd_ascii_enum) {
        return getInt(sd_ascii_enum.ordinal());
    }

    String getStr(SD_ASCII sd_ascii_enum) {
        return asciiStrList.get(sd_ascii_enum.ordinal());
    }

    int getSum(int from , int to) {
        int sum = 0;
        // Both ends are inclusive, so fields 1 to 12 add twelve values.
        for (int i = from ; i <= to ; i++) {
            sum += getInt(i);
            RuleUtil.t(TAG, " calculate " + i);
        }
        return sum;
    }

    int getSum(SD_ASCII ascii_from  , SD_ASCII ascii_to) {
        return getSum(ascii_from.ordinal() , ascii_to.ordinal()) ;
    }

    private int getWord(SD_ASCII byte_h_e , SD_ASCII byte_l_e) {
        int byte_h = getInt(byte_h_e) ;
        int byte_l = getInt(byte_l_e) ;
        // Big-endian: high "01" and low "2c" give 1*256+44 = 300.
        int word_data = byte_h * 256 + byte_l  ;
        return word_data ;
    }

    /*
     * Public function to decode obd message with ascii format, obd msg can be single
     * decode failed when return null
     * */
    public OBDSimpleData decode(long timestamp, String obd_msg) {
        OBDSimpleData data = null;
        OBDSimpleData ret = new OBDSimpleData();
        // A timestamp of 0 means the current time is used.
        ret.time  = timestamp == 0 ? System.currentTimeMillis() : timestamp;

        try {
            this.splitMsg(obd_msg);
            // Either failed check returns null before any field is read; a message without '@'
            // also ends as null, through the catch below.
            if (checkHeadFailed() || checkSumFailed()) {
                return data;  // return null
            }

            ret.odometer = getWord(SD_ASCII.BYTE10_DISTANCE_HIGH , SD_ASCII.BYTE11_DISTANCE_LOW) ;
            ret.rpm = getWord(SD_ASCII.BYTE2_RPM_HIGH , SD_ASCII.BYTE3_RPM_LOW);
            ret.speed = getInt(SD_ASCII.BYTE1_SPEED);
            ret.fuleEconomy = getInt(SD_ASCII.BYTE12_FUEL_ECONOMY);

        } catch (Exception e) {
            ret = null;
        }
        data = ret ;
        return data;
    }

    /*
     * Function to get split ascii string from obd reply message
     * */
    private void splitMsg(String obd_msg) {
        RuleUtil.t(TAG, "Get msg:" + obd_msg);
        // indexOf gives -1 when there is no '@', and substring(-1) then throws, so asc_msg is
        // never null here.
        String asc_msg = obd_msg.substring(obd_msg.indexOf("@")) ;
        if (asc_msg != null) {
            // Arrays.asList returns a fixed-size list backed by the split array.
            this.asciiStrList = Arrays.asList(asc_msg.split(DELIMETER));
            for (String item : asciiStrList) {
                RuleUtil.t(TAG, "[" + item + "]");
            }
        }
    }

    /*
     * Filter out ascii obd message when get one
     * */
    static String getFilteredMsg(String msg) {
        String msg_out = "";
        String sep_str = ",0d,0a";
        int from = 0;
        int to = msg.indexOf(sep_str);
        try {
            while (to != -1) {
                to = to + sep_str.length();
                // Each kept piece ends with ",0d,0a". For "a,0d,0a,b,0d,0a" the pieces are
                // "a,0d,0a" and "b,0d,0a", joined with no comma between them, and any text after
                // the last separator is dropped.
                msg_out = msg_out + msg.substring(from, to);
                // The +1 skips the comma that follows each separator.
                from = to + 1;
                to = msg.indexOf(sep_str, from);
            }
        } catch (StringIndexOutOfBoundsException e) {
            msg_out = "";
        }
        return msg_out;
    }

    /*
     * Function to check the message head
     * return true when get error
     * */
    private boolean checkHeadFailed() {
        String head_str = getStr(SD_ASCII.BYTE0_HEAD);
        boolean ret = false ;
        RuleUtil.t(TAG, "Head[" + head_str + "]");
        // Accepts the head as a literal "@" or as its hex text "40".
        if ( !head_str.equalsIgnoreCase("@")  && !(head_str.equalsIgnoreCase("40")) ) {
            RuleUtil.e(TAG, " invalid obd msg head");
            ret = true ;
        }
        return ret;
    }

    /*
     * Function to check sum calculated  against received
     * @return true when get error
     * */
    private boolean checkSumFailed() {
        boolean ret = false ;
        // Only the low byte counts: fields 1 to 12 summing to 0x1F3 need checksum field "f3".
        int sum = getSum(SD_ASCII.BYTE1_SPEED , SD_ASCII.BYTE12_FUEL_ECONOMY);
        int chksum = getInt(SD_ASCII.BYTE13_CHECKSUM) ;
        RuleUtil.e(TAG , " checksum:" + ((chksum & 0xFF)  + " -- " + (sum & 0xFF))) ;
        if ( (chksum & 0xFF )!= (sum & 0xFF)) {
            ret = true ;
        }
        return ret;
    }

    /**
     * Ordinals are field positions in the frame, with the head at 0, the checksum at 13 and CR LF
     * at 14 and 15. hex is the fixed byte expected there, and 0 for data fields.
     */
    public enum SD_ASCII {
        BYTE0_HEAD("@" , 0x40)   ,
        BYTE1_SPEED("Speed" , 0) ,
        BYTE2_RPM_HIGH("RPMHB" , 0),
        BYTE3_RPM_LOW("RPMLB" , 0),
        BYTE4_ENGINE_LOADING("EL" , 0),
        BYTE5_BATTERY_VOLTAGE("BV" , 0),
        BYTE6_ENGINE_TEMPERATURE("ET", 0),
        BYTE7_THROTTLE("TH" , 0) ,
        BYTE8_STATUS("ST" , 0),
        BYTE9_MAF("MAF" , 0),
        BYTE10_DISTANCE_HIGH("DHB" , 0),
        BYTE11_DISTANCE_LOW("DLB" , 0),
        BYTE12_FUEL_ECONOMY("FE" , 0),
        BYTE13_CHECKSUM("CS" , 0),
        BYTE14_RET("0x0d" , 0x0d),
        BYTE15_LINE_FEED("0x0a", 0x0a) ;
        String name ;
        byte hex ;
        SD_ASCII(String name, int index) {
            this.name = name;
            this.hex = (byte)index ;
        }
    }
}
