/*
 * Lets the user add a device either through a network search screen or by scanning a QR code, and
 * passes whatever the chosen screen returns back to its own caller. Each path is started for a
 * result, and onActivityResult forwards any successful result with its data unchanged and then
 * closes. The caller therefore gets the device data as if this screen had produced it.
 */
package ac.activity;

import ac.entity.Device;
import ac.zxing.activity.CaptureActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.sytezo.d3a.R;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity implements OnClickListener {

    private List<Device> devices = new ArrayList<>();
    private static final int REQUEST_UDP_SEARCH = 10087;
    private static final int REQUEST_QRCODE = 10086;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        letSystemBarColorful();
        addCustomActionBar(R.string.add_device_activity_label,new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		AddDeviceActivity.this.finish();
        	}
        }, null, null, null);
        
        getViewAndSetOnClickListener(R.id.addDeviceAutoSearch, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceActivity.this,UdpSearchDeviceActivity.class);
				startActivityForResult(intent, REQUEST_UDP_SEARCH);
			}
		});
        
        getViewAndSetOnClickListener(R.id.addDeviceActivityScanButton, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddDeviceActivity.this, CaptureActivity.class);
                // The "type_bind" extra is set only on this path; the scan started from onClick
                // carries no type.
                intent.putExtra("type", "type_bind");
                startActivityForResult(intent,REQUEST_QRCODE);
            }
        });
        // Only this button is wired to the activity's own onClick; the two buttons above use their
        // own anonymous listeners.
        getViewAndSetOnClickListener(R.id.howToFindDevice, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes take the same action. A canceled child leaves this screen open. Any
        // RESULT_OK, including one from the how-to screen (which shares REQUEST_QRCODE), is passed
        // up with its data and ends this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode==REQUEST_UDP_SEARCH) {
				setResult(resultCode, data);
				finish();
			} else {
				setResult(resultCode, data);
				finish();
			}
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.addDeviceActivityScanButton:
                Intent intent = new Intent(this,CaptureActivity.class);
                startActivityForResult(intent, REQUEST_QRCODE);
                break;
            case R.id.addDeviceAutoSearch:
			Intent searchIntent = new Intent(this,UdpSearchDeviceActivity.class);
			startActivityForResult(searchIntent, REQUEST_UDP_SEARCH);
            	break;
        	case R.id.howToFindDevice:
            	Intent howToFindIntent = new Intent(this,HowToFindDeviceActivity.class);
                startActivityForResult(howToFindIntent, REQUEST_QRCODE);
                break;
        }
    }
}
