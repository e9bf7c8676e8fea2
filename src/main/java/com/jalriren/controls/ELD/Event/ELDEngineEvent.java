/*
 * Builds an engine event that carries location, distance since the last valid coordinates and CMV
 * dispatch data. The request constructor sets the type, code and timestamp.
 * updateCMVDispatchInfoByHeader then copies the power-unit number, VIN, trailer numbers and
 * shipping document from a report header. baseLineStr writes these after the base fields and
 * leaves empty fields where data is missing.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.CMVPowerUnitNumber;
import com.jalriren.controls.ELD.DataDictionary.CMVVIN;
import com.jalriren.controls.ELD.DataDictionary.DistanceSinceLastValidCoordinates;
import com.jalriren.controls.ELD.DataDictionary.Latitude;
import com.jalriren.controls.ELD.DataDictionary.Longitude;
import com.jalriren.controls.ELD.DataDictionary.ShippingDocumentNumber;
import com.jalriren.controls.ELD.DataDictionary.TrailerNumbers;
import com.jalriren.controls.ELD.Report.Header;
import com.jalriren.controls.ELD.Report.listItem.CMV;

public class ELDEngineEvent extends ELDEvent {
    public Latitude lat  = new Latitude();
    public Longitude lng = new Longitude();
    public DistanceSinceLastValidCoordinates distVaCo = new DistanceSinceLastValidCoordinates(0);
    public CMVPowerUnitNumber cmvPowerUnitNumber;
    public CMVVIN cmvvin;
    public TrailerNumbers trailerNumbers;
    public ShippingDocumentNumber shippingDocumentNumber;

      /**
       * Sets no type, code or timestamp, so dt must be assigned before strDateTime or a line is
       * used.
       */
      public ELDEngineEvent() {
    }
    public ELDEngineEvent(ELDEventReq req) {
        initWithTypeCodeTimestamp(req.eventType, req.eventCode, req.timestamp);
    }

    void updateCMVDispatchInfoByHeader(Header header) {
        // All four are cleared first, so a header that lacks some part cannot leave values from an
        // earlier header behind.
        shippingDocumentNumber = null;
        cmvPowerUnitNumber = null;
        trailerNumbers = null;
        cmvvin = null;
        // A null header leaves all four dispatch fields null.
        if (header != null) {
            if (header.dispatch != null && header.dispatch.docNum != null) {
                    // New elements are built from the header's values instead of sharing the
                    // header's element objects.
                    shippingDocumentNumber = new ShippingDocumentNumber(header.dispatch.docNum.value);
            }
            CMV cmv = header.cmv; // it's possible to be null
            if (cmv != null) {
                if (cmv.vin != null) {
                        cmvvin = new CMVVIN(header.cmv.vin.value);
                }
                if (cmv.trNums != null) {
                        trailerNumbers = new TrailerNumbers(header.cmv.trNums.value);
                }
                if (cmv.pwrNum != null) {
                        cmvPowerUnitNumber = new CMVPowerUnitNumber(header.cmv.pwrNum.value);
                }
            }
        }
    }

    @Override
    public String baseLineStr() {
        // objToStr turns each absent dispatch element into an empty field, so the column count
        // stays fixed; distVaCo is not written.
        return concatObjects(seqId, code, strDateTime(), tViMl, tEnHr, lat, lng,
                objToStr(cmvPowerUnitNumber),
                objToStr(cmvvin), objToStr(trailerNumbers),
                objToStr(shippingDocumentNumber));
    }

}
