/*
 * Describes an event to be created: its type, code, timestamp and origin, plus an optional store
 * of extra string parameters. ELDEngineEvent's request constructor reads the type, code and
 * timestamp from it. The extra-parameter store is created lazily by the methods that read or write
 * it.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.constant.PairedParams;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.util.HashMap;

public class ELDEventReq implements Serializable {
    public EventEnum.ERCode eventCode;
    public EventEnum.ERType eventType;
    public long timestamp;
    public EventEnum.EROrigin origin;
    private PairedParams extraParams;
    private void init(long ts, EventEnum.ERType type, EventEnum.ERCode code, EventEnum.EROrigin origin ) {
        // A timestamp of 0 means now, so the current UTC time in milliseconds is used instead.
        if (ts != 0) {
            timestamp = ts;
        } else {
            timestamp = TimeUtl.getUTCTimeMSec();
        }
        eventCode = code;
        eventType = type;
        this.origin = origin;
    }
    public ELDEventReq(long ts, EventEnum.ERType type, EventEnum.ERCode code) {
        // Origin defaults to automatically recorded.
        init(ts, type, code, EventEnum.EROrigin.AUTOMATICALLY_RECORDED);
    }

    public ELDEventReq(long ts, EventEnum.ERType type, EventEnum.ERCode code, EventEnum.EROrigin origin) {
        init(ts, type, code, origin);
    }

    /**
     * Creates an empty store on first call, so a map is returned even before any extra is added.
     */
    public HashMap<String, Object> extraParamsGetter() {
        if (extraParams == null) {
            extraParams = new PairedParams();
        }
        return extraParams.getParams();
    }

    private void initExtraParams() {
        if (extraParams == null) {
            extraParams = new PairedParams();
        }
    }

    public String extraStrByKey(String key) {
        // With no store or an empty one, returns the key plus " ReqN/A", such as "speed ReqN/A",
        // rather than null. Otherwise it returns the stored value cast to String.
        return  extraParams != null && !extraParams.isEmpty() ? (String) extraParams.getParamByKey(key) : key + " ReqN/A";
    }

    public void addExtra(String key, String val) {
        initExtraParams();
        // Null values are dropped without touching the store.
        if (val != null) {
            extraParams.putKeyValExceptNull(key, val);
        }
    }

    public void updateParams(PairedParams params_in) {
        initExtraParams();
        // replace existing param with same one
        // add first time param with key val
        extraParams.copy(     params_in  );
    }

}
