/*
 * Carries trailer numbers as a string element whose size bounds are 0 to 32.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class TrailerNumbers extends DataElementString{

    private void init() {
        minSize = 0;
        maxSize = 32;
    }

    public TrailerNumbers() {
        init();
    }

    public TrailerNumbers(String nums) {
        // init runs first, so the bounds are already set when setValue stores nums.
        init();
        setValue(nums);
    }
}
