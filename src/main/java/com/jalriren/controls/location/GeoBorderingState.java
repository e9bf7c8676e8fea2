/*
 * Maps a full state name to a comma-separated list of bordering states. Only "Alabama" is handled;
 * any other name gives null, and a null name throws from the String switch.
 */
package com.jalriren.controls.location;

public class GeoBorderingState {

    public String getBorderingStates(String state_full_name) {
        String border_states;
        switch (state_full_name) {
            case "Alabama" :
                border_states = "Florida,Georgia,MIssissipi,Tennessee";
                break;
            default:
                border_states = null;
        }
        return border_states;
    }
}
