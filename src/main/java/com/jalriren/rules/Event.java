/*
 * Holds one status span with its start and end in milliseconds.
 */
package com.jalriren.rules;

class Event {
    RuleEnum.Status status = RuleEnum.Status.NONE;
    long timeStampStart;
    long timeStampEnd;
}
