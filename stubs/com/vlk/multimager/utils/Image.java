// Stand-in for the Multimager library (com.vlk.multimager), which no registry serves.
// Written from the app's callers: one picture taken, known by its file path.
package com.vlk.multimager.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public String imagePath;

    public Image(String imagePath) {
        this.imagePath = imagePath;
    }

    protected Image(Parcel in) {
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
