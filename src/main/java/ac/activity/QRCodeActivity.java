/*
 * Shows a QR code encoded from the intent's "device" string extra, titled by the "type" extra. For
 * the config type it also labels the code with the current home's name. ZXing yields a module
 * matrix, which is painted pixel by pixel into a bitmap and then enlarged for display.
 */
package ac.activity;

import ac.common.HomeSettingManager;
import ac.entity.Home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytezo.d3a.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeActivity extends BaseActivity {

    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        letSystemBarColorful();
        // The caller must supply this extra, because equals is called on it directly below.
        type = getIntent().getStringExtra(TYPE);
        //设置标题
        addCustomActionBar(type.equals(TYPE_DEVICE) ? R.string.deviceQRCode : R.string.configQRCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeActivity.this.finish();
            }
        }, null, null, null);
        if (type.equals(TYPE_CONFIG)) {
            Home home = HomeSettingManager.getCurrentHomeJavaObject();
            // Stays empty when no current home is set.
            String desc = "";
            if (home != null) {
                desc = home.getName();
            }
            ((TextView) findViewById(R.id.descLabel)).setText(desc);
        }
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Size is a requested minimum, so the real dimensions are read back from the matrix.
            BitMatrix bm = writer.encode(getIntent().getStringExtra("device"), BarcodeFormat.QR_CODE, 128, 128);
            int width = bm.getWidth();
            int height = bm.getHeight();
            Bitmap bitmapMap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmapMap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            // Filtering is off so module edges stay sharp, e.g. 128 becomes 1024 pixels per side.
            Bitmap scaledImg = Bitmap.createScaledBitmap(bitmapMap, bitmapMap.getWidth() * 8, bitmapMap.getHeight() * 8, false);
            ((ImageView) findViewById(R.id.QRCode)).setImageBitmap(scaledImg);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // RESULT_OK is set even when encoding failed and no image was shown.
        setResult(RESULT_OK);
    }

    /**
     * Intent key and its two accepted values.
     */
    public static final String TYPE = "type";
    public static final String TYPE_DEVICE = "type_device";
    public static final String TYPE_CONFIG = "type_config";
}
