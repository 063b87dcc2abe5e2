// Stand-in for the Ezviz open SDK (com.videogo.openapi.bean): a camera device with its cameras;
// the stand-in's devices are unencrypted and support talk and pan/tilt.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants.EZTalkbackCapability;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo implements Parcelable {

    private final String mDeviceSerial;
    private final int mStatus;
    private final List<EZCameraInfo> mCameras = new ArrayList<EZCameraInfo>();

    /** status: 1 online, anything else offline. */
    public EZDeviceInfo(String deviceSerial, int status) {
        mDeviceSerial = deviceSerial;
        mStatus = status;
    }

    public String getDeviceSerial() {
        return mDeviceSerial;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return mCameras;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * These three capability getters return fixed values in this stub, while the SDK's device info
     * returns what the camera service reports for each device.
     */
    public int getIsEncrypt() {
        return 0;
    }

    public EZTalkbackCapability isSupportTalk() {
        return EZTalkbackCapability.EZTalkbackFullDuplex;
    }

    public boolean isSupportPTZ() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDeviceSerial);
        dest.writeInt(mStatus);
        dest.writeTypedList(mCameras);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            EZDeviceInfo device = new EZDeviceInfo(in.readString(), in.readInt());
            in.readTypedList(device.mCameras, EZCameraInfo.CREATOR);
            return device;
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };
}
