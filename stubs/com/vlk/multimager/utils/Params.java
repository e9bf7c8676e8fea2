// Stand-in for the Multimager library (com.vlk.multimager), which no registry serves.
// Written from the app's callers: the settings handed to MultiCameraActivity under "PARAMS":
// how many pictures one session may take (the colours of its bars and buttons are not used).
package com.vlk.multimager.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Params implements Parcelable {
    int captureLimit = 1;

    public Params() {
    }

    protected Params(Parcel in) {
        captureLimit = in.readInt();
    }

    public int getCaptureLimit() {
        return captureLimit;
    }

    public void setCaptureLimit(int captureLimit) {
        this.captureLimit = captureLimit;
    }

    /**
     * The colours are dropped in this stub, unlike Multimager's Params, which keeps them for its
     * screens' bars and buttons.
     */
    public void setToolbarColor(int toolbarColor) {
    }

    public void setActionButtonColor(int actionButtonColor) {
    }

    public void setButtonTextColor(int buttonTextColor) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(captureLimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
}
