// Stand-in for the Ezviz open SDK (com.videogo.openapi.bean): one camera (channel) of a device.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants.EZVideoLevel;

public class EZCameraInfo implements Parcelable {

    private final String mDeviceSerial;
    private final int mCameraNo;
    private final EZVideoLevel mVideoLevel;
    private int mIsShared;

    public EZCameraInfo(String deviceSerial, int cameraNo, EZVideoLevel videoLevel, int isShared) {
        mDeviceSerial = deviceSerial;
        mCameraNo = cameraNo;
        mVideoLevel = videoLevel;
        mIsShared = isShared;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public int getCameraNo() {
        return mCameraNo;
    }

    public EZVideoLevel getVideoLevel() {
        return mVideoLevel;
    }

    public void setIsShared(int isShared) {
        mIsShared = isShared;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This stub parcels only the serial, camera number, video level and shared flag, while the
        // SDK's camera info also carries other fields, such as the camera name.
        dest.writeString(mDeviceSerial);
        dest.writeInt(mCameraNo);
        dest.writeInt(mVideoLevel.ordinal());
        dest.writeInt(mIsShared);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in.readString(), in.readInt(), EZVideoLevel.values()[in.readInt()], in.readInt());
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
