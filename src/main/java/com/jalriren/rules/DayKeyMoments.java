/*
 * Package-private holder for a single long value, shiftStart.
 */
package com.jalriren.rules;

class DayKeyMoments {

    long shiftStart;

}
