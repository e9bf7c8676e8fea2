/*
 * Turns a raw cruise-control status byte into an ON or OFF state, reading bits by the J1939 layout
 * or the J1708 layout depending on the protocol flag. checkStatus decodes only when the byte or
 * the protocol has changed since the last decode, and caches the state that isCruiseOn reads. The
 * nested BitField builds the bit masks that both protocol enums use, both to read the state and to
 * build the byte that means cruise on.
 */
package com.jalriren.controls.OBD.packaged;

public class CruiseControlStatus
{
    byte status;
    /**
     * Starts true so the first checkStatus decodes even when the incoming byte equals the initial
     * status of 0.
     */
    boolean needCheckStatus = true;
    boolean useJ1708 = false;
    CRUISE_CTR_ST cruiseCtrlSt = CRUISE_CTR_ST.OFF;

    public void setUseJ1708(boolean inuse)
    {
        if(useJ1708 != inuse)
        {
            useJ1708 = inuse;
            // Forces the next checkStatus to decode again, because the same byte means a different
            // state under the other layout.
            needCheckStatus = true;
        }
    }

    static byte getCruiseOnByte(boolean useJ1708)
    {
        return useJ1708? J1708.getCruiseOnByte(): J1939.getCruiseOnByte();
    }

    static byte getCruiseOffByte(boolean useJ1708)
    {
        return 0; //not used cruise off byte
    }
    public void checkStatus(int status_in)
    {
        // Only the low 8 bits of status_in are compared, since it is cast to byte, so 0x101 counts
        // as the same status as 0x01.
        if(needCheckStatus || status != (byte)status_in) {
            status = (byte) status_in;
            if (useJ1708)
                cruiseCtrlSt = J1708.getCruiseCtrlSt(status);
            else
                cruiseCtrlSt = J1939.getCruiseCtrlSt(status);
            needCheckStatus = false;
        }
    }

    public boolean isCruiseOn()
    {
        return cruiseCtrlSt == CRUISE_CTR_ST.ON;
    }

    enum CRUISE_CTR_ST
    {
        ON,
        OFF
    }

    public enum J1939
    {
        CRUISE_CTRL_SW(new BitField( 0, 2));
        BitField bitField;
        J1939(BitField bitField)
        {
            this.bitField = bitField;
        }
        static CRUISE_CTR_ST getCruiseCtrlSt(byte status)
        {
            // The two-bit field at offset 0 has mask 0x03; only the value 1 means ON, and 0, 2 and
            // 3 all give OFF. Example: status 0x05 masks to 1, so ON.
            byte val = CRUISE_CTRL_SW.bitField.getMaskValue(status);
            return (val == 0)?CRUISE_CTR_ST.OFF :(
                        (val == 1)?CRUISE_CTR_ST.ON :
                        CRUISE_CTR_ST.OFF);
        }

        public static byte getCruiseOnByte()
        {
            return (byte)(1 << CRUISE_CTRL_SW.bitField.bitOffset);
        }
    }
    public enum J1708
    {
        CRUISE_MODE(new BitField( 7)),
        CRUISE_CTRL_SW(new BitField(0));
        BitField bitField;

        J1708(BitField bitField)
        {
            this.bitField = bitField;
        }

        static CRUISE_CTR_ST getCruiseCtrlSt(byte status)
        {
            CRUISE_CTR_ST st;
            boolean cruise_mode = CRUISE_MODE.bitField.checkValue(status);
            // Cruise is ON only when bit 7 and bit 0 are both set: 0x81 gives ON, while 0x01 or
            // 0x80 gives OFF.
            if(cruise_mode)
            {
                boolean cruise_ctrl = CRUISE_CTRL_SW.bitField.checkValue(status);
                st = cruise_ctrl? CRUISE_CTR_ST.ON : CRUISE_CTR_ST.OFF;
            }else
            {
                st = CRUISE_CTR_ST.OFF;
            }
            return st;
        }

        public static byte getCruiseOnByte()
        {
            // The masks 0x01 and (byte)0x80 add to (byte)0x81, which getCruiseCtrlSt decodes as
            // ON.
            return (byte) (CRUISE_CTRL_SW.bitField.getValMask() + CRUISE_MODE.bitField.getValMask());
        }
    }


    static class BitField
    {
        int bitOffset;
        int bitNum = 1;
        byte value = 1;
        BitField( int bitOffset)
        {
            this.bitOffset = bitOffset;
        }

        BitField( int bitOffset, int bitNum)
        {
            this.bitOffset = bitOffset;
            this.bitNum = bitNum;
        }

        /**
         * A single-bit field shifts value to bitOffset; a wider field sets bitNum consecutive bits
         * starting at bitOffset, so offset 0 with width 2 gives 1 + 2 = 0x03.
         */
        byte getValMask()
        {
            byte val_mask;
            if(bitNum == 1)
            {
                val_mask = (byte)(value << bitOffset);
            }else
            {
                val_mask = (byte)(1 << bitOffset);
                for(int i = 1; i < bitNum; i++)
                {
                    byte bit_mask = (byte) (1 << bitOffset + i);
                    val_mask += bit_mask;
                }
            }
            return val_mask;
        }

        public byte getMaskValue(byte status)
        {
            byte val_mask = getValMask();
            byte val = (byte) (status & val_mask);
            return (byte) (val >> bitOffset);
        }

        public boolean checkValue (byte status)
        {
            // True when any bit of the mask is set in status, so for a multi-bit field this does
            // not test for one particular value.
            return (getValMask() & status) != 0 ;
        }
    }

}
