/*
 * Holds a carrier USDOT number as an integer with bounds of 1 to 9, built either from an int or by
 * parsing text.
 */
package com.jalriren.controls.ELD.DataDictionary;

public class CarrierUSDOTNumber extends DataElementNumber {
    private void initValue(int num){
        minSize=1;
        maxSize=9;
        Number new_num = num; // Autoboxing
        setValue(new_num);

    }
    public CarrierUSDOTNumber(int num) {

        initValue(num);
    }

    public CarrierUSDOTNumber(String str_num){
        int new_num;
        try {
            new_num = Integer.parseInt(str_num);
        }
        catch (NumberFormatException e) {
            // Text that cannot be parsed becomes -1 instead of throwing, and so does null, because
            // Integer.parseInt(null) also throws NumberFormatException.
            new_num = -1;
        }
        initValue(new_num);

    }
    public CarrierUSDOTNumber(){

    }
}
