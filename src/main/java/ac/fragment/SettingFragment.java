package ac.fragment;

import ac.activity.AddDeviceActivity;
import ac.activity.BaseActivity;
import ac.activity.DeleteAccountActivity;
import ac.activity.DeviceSettingActivity;
import ac.activity.HomeActivity;
import ac.activity.PersonalSettingActivity;
import ac.common.HomeSettingManager;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytezo.d3a.R;

/**
 * The settings tab of HomeActivity: personal settings, adding a gateway to the current home, the
 * current gateway's settings and deleting the account.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_ADD_DEVICE = 3001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.settingPersonal).setOnClickListener(this);
        view.findViewById(R.id.settingAddDevice).setOnClickListener(this);
        view.findViewById(R.id.settingDevice).setOnClickListener(this);
        view.findViewById(R.id.settingDeleteAccount).setOnClickListener(this);
        return view;
    }

    @Override
    public void initActivity(HomeActivity activity) {
        showActionBar(activity);
        activity.addCustomActionBar("Settings", null, null, null, null);
    }

    @Override
    public void onClick(View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.playTouchSound();
        switch (v.getId()) {
            case R.id.settingPersonal:
                startActivity(new Intent(activity, PersonalSettingActivity.class));
                break;
            case R.id.settingAddDevice:
                openAddNewDeviceActivity();
                break;
            case R.id.settingDevice:
                if (HomeSettingManager.currentHomeHasDevice()) {
                    Intent intent = new Intent(activity, DeviceSettingActivity.class);
                    intent.putExtra("device", HomeSettingManager.getCurrentHomeJavaObject().getCurrentDevice().toString());
                    startActivity(intent);
                } else {
                    activity.showToast("No gateway in this home");
                }
                break;
            case R.id.settingDeleteAccount:
                startActivity(new Intent(activity, DeleteAccountActivity.class));
                break;
            default:
                break;
        }
    }

    public void openAddNewDeviceActivity() {
        startActivityForResult(new Intent(getActivity(), AddDeviceActivity.class), REQUEST_ADD_DEVICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The added gateway (search or QR code) comes back as "device" and joins the current home.
        if (requestCode == REQUEST_ADD_DEVICE && resultCode == Activity.RESULT_OK && data != null) {
            Device device = Device.fromJsonString(data.getStringExtra("device"));
            HomeSettingManager.addDeviceToCurrentHomeAndGetChatGroupList(device, (BaseActivity) getActivity(),
                    new HomeSettingManager.AsynHomeInfoListener() {
                        @Override
                        public void onSuccess() {
                            TCPSenderTao.refreshDeviceConnectStatus();
                        }

                        @Override
                        public void onFail() {
                        }
                    });
        }
    }
}
