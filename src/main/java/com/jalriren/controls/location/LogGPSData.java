/*
 * Holds one GPS fix and encodes it as three size-wrapped hex fields: latitude, longitude and
 * timestamp. Both coordinates go through getDoubleStr, which scales them by 1e8 and prints 16 hex
 * digits.
 */
package com.jalriren.controls.location;

import com.jalriren.controls.utl.ByteUtility;
import com.jalriren.routes.RouteLocation;

public class LogGPSData extends LogData{
	
	public double latitude,  longitude;
    long ackTimeStamp;
    public float speed;
    public double distChange, maxDistChange;
    int alt;
    
    public GeoData geoInfo;
    
    /**
     * Needs exact double equality on both coordinates and the same timestamp.
     */
    public boolean equal(LogGPSData another){  
    	return (locEqual(another) && another.timeStamp==timeStamp);
    }
    public boolean locEqual(LogGPSData another){  
    	return (another.latitude== latitude && another.longitude==longitude);
    }
    public double distChange(LogGPSData another){
    	double ret=0;
    	// A null record gives a distance of 0. Otherwise both latitudes come first, then both
    	// longitudes, then two zeros.
    	if(another!=null){
    		ret = RouteLocation.distance(latitude, another.latitude, longitude, another.longitude, 0, 0);    		
    	}
    	return ret;

    }
    final static int ENCODE_MODE = 0;
    @Override
	public String encode(){
    	String output = ByteUtility.getSizeStr(getDoubleStr(latitude)) + ByteUtility.getSizeStr(getDoubleStr(longitude))
				+ ByteUtility.getSizeStr(ByteUtility.getTimestampStr(timeStamp));
		return output;
	}
    @Override
	public String encode(LogData referData){
    	return this.encode();
	}

	public void updateGeoInfo(GeoData geoInfo){
		if(this.geoInfo==null){
			this.geoInfo = new GeoData();
		}
	}
}
