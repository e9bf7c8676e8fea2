/*
 * Converts a DrivingLog into the APIConnectLogObject tree sent to the server, in one static pass.
 * formatLogForServerAPI first copies the log's header fields. It then builds one event record per
 * log event, an inspection with its defects, a truck record, records for hooked trailers only,
 * warnings and rule summary items. Last, it copies the lock status, merges the log summary and
 * attaches the extra events. Dates become epoch milliseconds through getTime, and the byte
 * signature becomes Base64 text.
 */
package com.jalriren.data_model.formatter;

import android.util.Base64;

import com.jalriren.data_model.Defect;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.data_model.Warning;
import com.jalriren.rules.RuleSummaryItem;

import java.util.ArrayList;

public class APIConnectLogFormatter {

    static final String TAG = APIConnectLogFormatter.class.getName();

    /**
     * The log's date and endDate, and each event's date and creationDate, must be non-null,
     * because getTime is called on them with no check. Optional parts that are null in the source
     * stay null in the output, except events and warnings. Those two are always non-null lists,
     * possibly empty.
     */
    public static APIConnectLogObject formatLogForServerAPI (DrivingLog originalDrivingLog) {
        APIConnectLogObject logObject = new APIConnectLogObject();

        logObject.user              = originalDrivingLog.user;
        logObject.date              = originalDrivingLog.date.getTime();
        logObject.endDate           = originalDrivingLog.endDate.getTime();
        logObject.odometer_start    = originalDrivingLog.odoStart;
        logObject.odometer_end      = originalDrivingLog.getOdoEnd();
        logObject.odometerArrayList = originalDrivingLog.getOdometerArrayList();
        logObject.primary_id        = originalDrivingLog.primaryID;
        logObject.timeZoneOffset    = originalDrivingLog.timeZoneOffset;
        logObject.observeDST        = originalDrivingLog.observeDST;
        logObject.stTime24Hr        = originalDrivingLog.stTime24Hr;
        logObject.labelYMD          = originalDrivingLog.labelYMD;
        logObject.homeTerminalTZ    = originalDrivingLog.homeTerminalTZ;

        logObject.events = new ArrayList<>();
        logObject.location_start = originalDrivingLog.getLocationStart();
        logObject.location_end = originalDrivingLog.getLocationEnd();
        logObject.codriver = originalDrivingLog.getCoDriver();
        logObject.codriverELD = originalDrivingLog.coDriverELD;
        logObject.shippingId = originalDrivingLog.shippingId;
        logObject.signatureTimestamp = originalDrivingLog.signatureTimestamp;

        // A cycle length of null or zero leaves cycle_length null, so 0 is never sent as a cycle
        // length.
        if (originalDrivingLog.cycle2 != null && originalDrivingLog.cycle2 != 0) {
            logObject.cycle_length = originalDrivingLog.cycle2;
        }
        logObject.cycle_location = originalDrivingLog.location;
        logObject.workHourPerDay = originalDrivingLog.workHourPerDay;
        // Bytes are encoded on one line with no trailing '=' padding; a null or empty array leaves
        // signatureSvg null.
        if (originalDrivingLog.signatureSvg != null && originalDrivingLog.signatureSvg.length > 0)
            logObject.signatureSvg = Base64.encodeToString(originalDrivingLog.signatureSvg, Base64.NO_WRAP | Base64.NO_PADDING);
        // ================ ADD EVENTS ============================================================
        for (int o = 0; o < originalDrivingLog.eventNumGetter(); o++) {
            // Events are read by index through the log's own count and getter, so the output list
            // keeps the log's event order.
            Event originalLogEvent = originalDrivingLog.eventByIdxGetter(o);

            APIConnectLogEventObject event = new APIConnectLogEventObject();
            event.date              = originalLogEvent.getDate().getTime();
            event.creationDate      = originalLogEvent.getCreationDate().getTime();
            event.name              = originalLogEvent.name;
            event.subStateName      = originalLogEvent.subStateName;
            event.comment           = originalLogEvent.getComment();
            event.odo               = originalLogEvent.odo;
            event.rpm               = originalLogEvent.rpm;
            event.spd               = originalLogEvent.spd;
            event.fuelType          = originalLogEvent.fuelType;
            event.fuelAmount        = originalLogEvent.fuelAmount;
            event.fuelUnit          = originalLogEvent.fuelUnit;
            event.lat               = originalLogEvent.latitude;
            event.lng               = originalLogEvent.longitude;
            event.locDesp           = originalLogEvent.getLocDesp();
            event.wifiStatus        = originalLogEvent.getWifiStatus();
            event.distanceUnit      = originalLogEvent.distanceUnit;
            event.engineHour        = originalLogEvent.engineHour;

            logObject.events.add(event);
        }

            // An inspection is attached only when the log has one. Its defects list stays null,
            // not empty, when the source has no defects.
            if (originalDrivingLog.inspection != null) {

                APIConnectLogInspectionObject inspection = new APIConnectLogInspectionObject();
                inspection.comment          = originalDrivingLog.inspection.comment;

                if (originalDrivingLog.inspection.hasSignature()) {
                    inspection.signatureBase64     = originalDrivingLog.inspection.signatureBase64;
                }

                if (originalDrivingLog.inspection.defects != null && originalDrivingLog.inspection.defects.size() > 0) {

                    inspection.defects = new ArrayList<>();
                    for (int i = 0; i < originalDrivingLog.inspection.defects.size(); i++) {
                        Defect originalDefect = originalDrivingLog.inspection.defects.get(i);
                        APIConnectLogInspectionDefectObject defect = new APIConnectLogInspectionDefectObject();
                        // Optional defect fields are copied only when non-null, so absent values
                        // stay null in the payload.
                        defect.equipment = originalDefect.getEquipmentId();

                        defect.component = originalDefect.strComponentGetter();
                        defect.name = originalDefect.name;
                        defect.repaired = originalDefect.repaired;
                        if (originalDefect.repairCompany != null)
                            defect.repairCompany = originalDefect.repairCompany;
                        if (originalDefect.repairedBy != null)
                            defect.repairedBy = originalDefect.repairedBy;
                        if (originalDefect.repairInvoiceNumber != null)
                            defect.repairInvoiceNumber = originalDefect.repairInvoiceNumber;
                        if (originalDefect.hasSignature())
                            defect.signatureBase64 = originalDefect.signatureBase64;

                        // safeToDrive is sent only when the repaired state is also known;
                        // otherwise it stays null even if the source has a value.
                        if (originalDefect.repaired != null && originalDefect.safeToDrive != null)
                            defect.safeToDrive = originalDefect.safeToDrive;

                        // The two date fields are primitive longs, so a missing source date leaves
                        // 0. A zero repairedDate or date in the payload therefore means no date
                        // was recorded.
                        if (originalDefect.repairedDate != null)
                            defect.repairedDate = originalDefect.repairedDate.getTime();

                        if (originalDefect.date != null)
                            defect.date = originalDefect.date.getTime();

                        // When a signature exists, this later assignment replaces the raw
                        // signatureBase64 copied above with the value from getSignatureString.
                        if (originalDefect.hasSignature()) {
                            defect.signatureBase64 = originalDefect.getSignatureString();
                        }

                        inspection.defects.add(defect);
                    }

                }
                logObject.inspection = inspection;
            }

        // A truck record is attached only when the log has a truck. If the truck has an
        // equipmentId, only that id is sent, in component. Otherwise the component number and
        // license plate are sent when non-empty.
        APIConnectLogComponentObject truckComponentObject = new APIConnectLogComponentObject();
        if(originalDrivingLog.truck!=null)
        {
            if(originalDrivingLog.truck.equipmentId!=null)
            {
                truckComponentObject.component=originalDrivingLog.truck.equipmentId;
            }
            else {
                if (originalDrivingLog.truck.component != null && originalDrivingLog.truck.component.length() > 0)
                    truckComponentObject.componentNumber = originalDrivingLog.truck.component;
                if (originalDrivingLog.truck.licensePlate != null && originalDrivingLog.truck.licensePlate.length() > 0)
                    truckComponentObject.licenseNumber = originalDrivingLog.truck.licensePlate;
            }
            logObject.truck = truckComponentObject;
        }

        // ================ ADD TRAILERS ==========================================================
        if (originalDrivingLog.trailers != null && originalDrivingLog.trailers.size() > 0) {
            logObject.trailers = new ArrayList<>();
            for (int i=0; i<originalDrivingLog.trailers.size(); i++)
            {
                // Only trailers whose hooked flag is true are sent. For example, a log with three
                // trailers of which one is hooked yields a list of one. If none are hooked, the
                // list is empty but non-null.
                if (originalDrivingLog.trailers.get(i).hooked!=null && originalDrivingLog.trailers.get(i).hooked)
                {
                    APIConnectLogComponentObject logComponentObject = new APIConnectLogComponentObject();
                    if (originalDrivingLog.trailers.get(i).componentNumber!=null && originalDrivingLog.trailers.get(i).componentNumber.length() > 0)
                    {
                        logComponentObject.componentNumber = originalDrivingLog.trailers.get(i).componentNumber;
                    }
                    if (originalDrivingLog.trailers.get(i).licenseNumber!=null && originalDrivingLog.trailers.get(i).licenseNumber.length() > 0)
                    {
                        logComponentObject.licenseNumber = originalDrivingLog.trailers.get(i).licenseNumber;
                    }
                    // The outer test already required hooked to be non-null and true, so every
                    // trailer sent carries hooked = true.
                    if (originalDrivingLog.trailers.get(i).hooked!=null)
                    {
                        logComponentObject.hooked = originalDrivingLog.trailers.get(i).hooked;
                    }
                    logObject.trailers.add(logComponentObject);
                }
            }
        }

        // ================ ADD WARNINGS ==========================================================
        logObject.warnings = new ArrayList<>();
        // The list was created before this test, so a log without warnings sends an empty list
        // rather than null.
        if (originalDrivingLog.warnings != null && !originalDrivingLog.warnings.isEmpty()) {

            for(Warning log_warning: originalDrivingLog.warnings){

                APIConnectWarningObject warning = new APIConnectWarningObject();

                // Warning fields are copied as they stand; the date is already a long here and
                // needs no conversion.
                warning.date = log_warning.date;
                warning.name = log_warning.name;
                warning.severity = log_warning.severity;
                warning.comment = log_warning.comment;
                logObject.warnings.add(warning);

            }
        }

        // The summary list holds the same RuleSummaryItem objects as the log's summary. It stays
        // null when the log has no summary or no items list.
        if(originalDrivingLog.summary != null && originalDrivingLog.summary.items != null) {
            logObject.summary = new ArrayList<>();
            for (RuleSummaryItem item : originalDrivingLog.summary.items) {
                logObject.summary.add(item);
            }
            System.out.flush();
        }

        // An empty lock status is treated like null and leaves lockStatus null.
        if(originalDrivingLog.lockStatus != null && originalDrivingLog.lockStatus.length() > 0 ){
            logObject.lockStatus = originalDrivingLog.lockStatus;

        }

        if(originalDrivingLog.logSummary != null){
            // The log summary is merged through update into the LogSummary that
            // APIConnectLogObject creates, instead of replacing that reference.
            logObject.logSummary.update(originalDrivingLog.logSummary);

        }

        if(originalDrivingLog.getExtraEvents() != null){
            // Extra events are attached as the log's own Event objects, not converted to
            // APIConnectLogEventObject records like the main events.
            logObject.extraEvents = originalDrivingLog.getExtraEvents();
        }

        return logObject;
    }
}
