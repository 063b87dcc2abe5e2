/*
 * Finds devices on the local network and hands the one the user picks to a naming screen.
 * searchDevice registers a UDP search listener, sends a broadcast through the package manager and
 * shows a waiting dialog. Each reply becomes a Device that is added on the UI thread to the list
 * FoundDeviceAdapter shows, unless its chat id is already listed. A timer ends the search after
 * ten seconds by clearing the listener, and tapping a row opens ChangeDeviceNameActivity, whose OK
 * result is passed back to this screen's caller.
 */
package ac.activity;

import ac.entity.Device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.d3a.defs.UdpManager;
import com.sytezo.MyApp;
import com.sytezo.d3a.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UdpSearchDeviceActivity extends BaseActivity {

    private final static int REQUEST_REGISTER_DEVICE = 10086;
    /**
     * Shared by reference with the adapter, so appending here and then calling
     * notifyDataSetChanged is enough to show a new row.
     */
    private ArrayList<Device> devices;
    /**
     * A java.util.Timer runs its task on its own background thread, which is why that task's work
     * on views goes through runOnUiThread.
     */
    private Timer timer;
    private FoundDeviceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_device);

        letSystemBarColorful();
        addCustomActionBar(R.string.add_device_activity_label,
                new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		},
                null,
                null,
                null
        );

        ListView deviceList = (ListView) findViewById(R.id.foundDeviceList);
        devices = new ArrayList<>();
        adapter = new FoundDeviceAdapter(this, devices);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent;
                // The device is sent as its toString text, together with fixedName set to true.
                intent = new Intent(UdpSearchDeviceActivity.this, ChangeDeviceNameActivity.class)
                		 .putExtra("device", parent.getAdapter().getItem(position).toString())
                		 .putExtra("fixedName", true);

              startActivityForResult(intent, REQUEST_REGISTER_DEVICE);

            }
        });
        searchDevice();
    }

    private void searchDevice()
    {

        // Closed by the first reply or by the timer, whichever comes first, and both check
        // isShowing before dismissing.
        final AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.addDeviceActivityAutoSearchInf).show();

        // The listener is called off the UI thread, so the list is changed and the adapter
        // is notified only on the UI thread.
        MyApp.udpmanager().setListener(new UdpManager.SearchListener() {
            @Override
            public void add(String auth, InetAddress host,String authEncode) {
                final Device device = new Device();
                device.setAuthCode(auth);
                device.setAuthCodeEncode(authEncode);
                device.getInfo().setIp(host.getHostAddress());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!containDevice(devices,device)){
                            devices.add(device);
                        }
                        if(dialog.isShowing()) dialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        // Sent only after the listener is set, so replies to this broadcast are not dropped.
        MyApp.packagemanager().authBroadcast();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MyApp.udpmanager().setListener(null);
                // An empty list after ten seconds means no reply was added.
                if (devices.size() == 0) {
                    UdpSearchDeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("未搜索到设备");
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog.isShowing()) dialog.dismiss();
                    }
                });
            }
        }, 10*1000);
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling the timer and dropping the listener stop callbacks that would touch this
        // screen after it is destroyed.
        if (timer != null) timer.cancel();
        MyApp.udpmanager().setListener(null);
        super.onDestroy();
    }

    private boolean containDevice(ArrayList<Device> devices,Device dd){
    	for(Device d : devices){
    		// Two devices count as the same when their chat ids are equal, so repeated replies
    		// from one device add only one row.
    		if(d.getInfo().getChat_id().equals(dd.getInfo().getChat_id())){
    			return true;
    		}
    	}
    	return false;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only RESULT_OK is forwarded. Any other result leaves this list open for another pick.
		if(resultCode == RESULT_OK){
			setResult(resultCode, result);
			finish();
		}
	}

    class FoundDeviceAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private List<Device> deviceList;

        public FoundDeviceAdapter(Context context, List<Device> deviceList) {
            this.deviceList = deviceList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (deviceList == null) return 0;
            return deviceList.size();
        }

        @Override
        public Device getItem(int position) {
            if (deviceList == null) return null;
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Returns 0 for a missing item and -1 when the info or its chat id is null. Otherwise
            // it returns the chat id, e.g. 42 gives id 42.
            Device item = getItem(position);
            if (item == null) return 0;
            Device.Info info = item.getInfo();
            if (info == null) return -1;
            Long chat_id = info.getChat_id();
            if (chat_id == null) return -1;
            return chat_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;

            // Inflates only when no row is recycled and keeps the TextView in a ViewHolder tag, so
            // reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.add_device_list_item, parent, false);
                vh = new ViewHolder();
                vh.name = (TextView) convertView.findViewById(R.id.foundDeviceName);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Device item = getItem(position);
            // The label is the fixed prefix "10008+" followed by the chat id.
            vh.name.setText("10008+"+item.getInfo().getChat_id());
            return convertView;
        }

        private class ViewHolder {
            public TextView name;
        }

    }

}
