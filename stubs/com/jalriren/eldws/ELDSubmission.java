/*
 * Stand-in for the authority's ELD submission web service (ELDSubmissionService.svc): one Submit
 * call as the stand-in received and answered it.
 */
package com.jalriren.eldws;

import java.util.ArrayList;
import java.util.List;

public class ELDSubmission {
    /** WS-Addressing headers of the request. */
    public String messageId;
    public String to;

    /** The Submit/data fields; null when the element was left out. */
    public String eldIdentifier;
    public String eldRegistrationId;
    public String outputFileBody;
    public String outputFileComment;
    public String outputFilename;
    public boolean test;

    /** The answer: Valid or Error, the submission id, and one message per validation error. */
    public String status;
    public String submissionId;
    public final List<String> errors = new ArrayList<String>();
}
