/*
 * Formats AT commands for the OBD device and sends them through the control's service delegate,
 * either at once with doCmd or through a throttled queue. wantToSendCmd drops a repeat of the same
 * command within 4 seconds and otherwise appends it to a first-in first-out list. sendCmd, called
 * on each control timer tick, sends at most one queued command per timer period.
 */
package com.jalriren.controls.OBD;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.HashMap;

public class OBDCmd {
    final String TAG = OBDCmd.class.getName();

    OBDControl obdControl;
    HashMap<OBD_CMD, Long> cmdHashMap;
    SimplePollingTimer sendTimer = new SimplePollingTimer();

    ArrayList<OBD_CMD> cmdSendList;

    OBDCmd(OBDControl obdControl) {
        this.obdControl = obdControl;
    }

    private String getATCmd(OBD_CMD cmd) {
        // For example OBD_ECHO_OFF becomes "ATE0\r\n".
        return "AT" + cmd.atCmd + "\r\n";
    }

    public void doCmd (OBD_CMD cmd) {
        if (obdControl.serviceDelegateGetter() != null) {
            obdControl.serviceDelegateGetter().sendMessage(getATCmd(cmd));
            // When the delegate is null the command is logged and dropped, not queued again.
            RuleUtil.t(TAG, " doOBDCmd Send command to OBD dangle:" + cmd);
        } else {
            RuleUtil.e(TAG, " doOBDCmd service delegate is null!");
        }
    }

    void putCmdInSendList(OBD_CMD cmd) {
        if (cmdSendList == null) {
            cmdSendList = new ArrayList<>();
        }
        cmdSendList.add(cmd);
    }

    void wantToSendCmd(OBD_CMD cmd) {
        long ts_now = TimeUtl.getUTCTimeMSec();
        boolean send = true;

        if (cmdHashMap == null) {
            cmdHashMap = new HashMap<>();
        }
        Long ts = cmdHashMap.get(cmd);
        final long MIN_INTERNAL_TO_SEND = 4*1000;
        // The time is stored only for accepted commands, so the 4 s gap is measured from the last
        // accepted send: accepted at 0 ms, dropped at 3000 ms, accepted again at 4000 ms.
        if (ts != null && ts_now - ts < MIN_INTERNAL_TO_SEND) {
            RuleUtil.d(TAG, "too fast, ignore cmd:" + cmd);
            send = false;
        }
        if (send) {
            cmdHashMap.put(cmd, ts_now);
            putCmdInSendList(cmd);
        }
    }

    final int SINGLE_SEC = 1000;

    void sendCmd() {
        // Nothing is sent until the one-second timer reports a timeout, even when commands are
        // waiting.
        if (!sendTimer.isTimeout(SINGLE_SEC, true) ||
                cmdSendList == null ||
                cmdSendList.isEmpty()) {
            return;
        }

        OBD_CMD cmd_to_send = cmdSendList.get(0);
        cmdSendList.remove(0);
        // The vehicle-ID object is marked before the request goes out, so it is already flagged
        // when the reply can arrive.
        if (cmd_to_send == OBD_CMD.OBD_REQ_VHICLE_ID) {
            obdControl.vehicleID.reqVidSetter(true);
        }
        doCmd(cmd_to_send);
    }

    enum OBD_CMD {
        OBD_DISPLAY_VERSION("@1"),
        OBD_ECHO_ON("E1"),
        OBD_ECHO_OFF("E0"),
        OBD_SET_BAUT_96("BR09"),
        OBD_SET_BAUT_192("BR19"),
        OBD_SET_BAUT_384("BR38"),
        OBD_SET_BAUT_57("BR57"),
        OBD_SET_BAUT_1152("BR99"),
        OBD_TERMINATE_SEND("T"),
        OBD_REQ_VHICLE_ID("I"),
        OBD_START_SEND("S"),
        OBD_START_SEND_SIMPLE_DATA("SS"),
        OBD_START_SEND_PACKAING_DATA("SP"),
        OBD_START_SEND_RAW_DATA("SR"),
        OBD_CLEAR_PROTOCOL("R"),
        OBD_PRINT_ASCII("PA"),
        OBD_PRINT_HEX("PH"),
        /**
         * Shares the code "SS" with OBD_START_SEND_SIMPLE_DATA, so both send the same AT string.
         */
        OBD_SEND_SIMPLE_DATA("SS");

        String atCmd;
        OBD_CMD(String cmd) {
            atCmd = cmd;
        }
    }

}
