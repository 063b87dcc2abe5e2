/*
 * Shows the usage agreement as a bundled HTML page in a WebView, under a custom action bar whose
 * back button closes the screen.
 */
package ac.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.sytezo.d3a.R;

public class AgreementActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aggrement);
		letSystemBarColorful();
		addCustomActionBar(R.string.agreement_activity_label,new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AgreementActivity.this.finish();
			}
		}, null,null, null);
		WebView webView = (WebView) findViewById(R.id.aggrementWebView);
		webView.loadUrl("file:///android_asset/d-controls-agreement.html");
	}
}
