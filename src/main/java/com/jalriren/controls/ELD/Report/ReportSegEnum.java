/*
 * Lists the eleven segments of the ELD output file in file order, from header to end of file, each
 * with its printed label and a short segment ID.
 */
package com.jalriren.controls.ELD.Report;

public class ReportSegEnum
{
    /**
     * Ordinals 0 to 10 follow the order in which the segments appear in the file, as the trailing
     * comments number them.
     */
    public enum LogReportSegment
    {
        LS_HEADER("ELD File Header Segment:",                                     "SG_HEADER"), //0
        LS_USER_LIST("User List:",                                                 "SG_USER"), //1

        LS_CMV_LIST("CMV List:",                                                    "SG_CMV"), //2
        LS_EVENT_LIST_FOR_DRIVER_RECORD_OF_DUTY_STATUS("ELD Event List:",       "SG_STATUS"), //3


        LS_EVENT_ANNOTATIONS_COMMENTS_AND_DRIVER_LOCATION_DESCRIPTION(
                "ELD Event Annotations or Comments:",                               "SG_AN"), //4
        LS_EVENT_LIST_FOR_DRIVER_CERTIFICATION_OF_OWN_RECORDS(
                "Driver's Certification/Recertification Actions:",                 "SG_CER"),	//5
        LS_MALFUNCTION_AND_DIAGNOSTIC_EVENT_RERCORDS(
                "Malfunctions and Data Diagnostic Events:",                        "SG_MAL"), //6
        LS_LOGIN_LOGOUT_REPORT(
                "ELD Login/Logout Report:",                                       "SG_LOGIO"), //7
        LS_CMV_ENGINE_POWERUP_AND_SHUTDOWN_ACTIVITY(
                "CMV Engine Power-Up and Shut Down Activity:",                      "SG_ENG"), //8
        LS_EVENT_LIST_FOR_UNIDENTIFIED_DRIVER_PROFILE(
                "Unidentified Driver Profile Records:",                           "SG_UNID"), //9
        LS_FILE_DATA_CHECK_VALUE("End of File:",                                  "SG_END"); //10

        /**
         * Short internal ID, visible only inside the package.
         */
        String segId;
        /**
         * Text printed as the segment's title line.
         */
        public String segmentLabel;

        LogReportSegment(String label, String Id)
        {
            this.segmentLabel = label;
            this.segId = Id;
        }
    }
}
