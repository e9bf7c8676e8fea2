package com.jalriren.controls.OBD.simple;

import com.jalriren.controls.OBD.OBDSimpleData;
import com.jalriren.controls.OBD.OBDSimpleDataAscii;
import com.jalriren.controls.OBD.ObdMsg;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.rules.RuleUtil;

/**
 * Class: OBDSimple
 *
 * Decodes OBD simple data from OBD messages and keeps the latest one
 * 
 * Provide interface to allow other class to poll for it
 *
 */
public class OBDSimple
{
  final String TAG = OBDSimple.class.getName();
  OBDSimpleData tmpObdSimpleData;
  OBDSimpleData lastObdSimpleData = new OBDSimpleData();
  OBDSimpleDataAscii obdSimpleDataAscii = new OBDSimpleDataAscii();
 
  
  /**
   * Copies into the one held instance rather than replacing it, so references already handed out
   * by getObdSimpleData see the new values; synchronized so a copy is never interleaved with
   * another.
   */
  public synchronized void updateLastObdData(OBDSimpleData another) {
    lastObdSimpleData.clone(another);
  }

  void decodeMsg(ObdMsg obd_msg)
  {
    if ( obd_msg == null ) {
      RuleUtil.t( TAG, "Obd message is null" );
      return;
    }
  
    // A null result means the message could not be decoded; the last good data is then kept
    // unchanged.
    OBDSimpleData obdData = obdSimpleDataAscii.decode( obd_msg.timestamp, obd_msg.msg );
    
    if ( obdData != null ) {
      updateLastObdData( obdData );
      tmpObdSimpleData = obdData;
    } else {
      RuleUtil.e( TAG, "decode error:" + obd_msg.msg );
    }
  }

  public void updateOBDTimedData( OBDTimedData obdTimedData )
  {
  }


  /**
   *  getObdSimpleData
   *  @param unixTimestamp: 0: get the latest data
   *  @return OBDSimpleData  or null if there is no data
   */
  public OBDSimpleData getObdSimpleData(long unixTimestamp)
  {
    // retrieveLastFromHistory always returns false, so only a timestamp of 0 yields data; any
    // other timestamp yields null.
    return retrieveLastFromHistory( unixTimestamp ) ? lastObdSimpleData : (unixTimestamp == 0 ? lastObdSimpleData : null);
  }

  private boolean retrieveLastFromHistory( long unixTimestamp )
  {
    return false;
  }

  /**
   * 
   * @return the latest decoded OBD simple data
   */
  public OBDSimpleData getLatestObdSimpleData()
  {
    return getObdSimpleData( 0 );
  }

  public String getConsoleMsg()
  {
    return "OBD simple";
  }
  
}
