/*
 * Logs a new user in, opens the settings tab and follows two help links. The agreement's web view
 * must load a packaged HTML asset. The how-to-find-the-gateway page opens from the add-device
 * screen and closes from its left button.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** The agreement from the personal settings (register's link: RegisterTest) and how to find the gateway. */
public class HelpPagesTest extends AppHarness {

    private Activity settingsTab() {
        Activity home = logIn(cloud().addUser("secret1", true), "secret1");
        click(home, R.id.homeActivityIndicatorSetting);
        return home;
    }

    @Test
    public void agreementFromPersonalSettings() throws Exception {
        click(settingsTab(), R.id.settingPersonal);
        click(openNext(), R.id.common_agree_clause2_Button);
        Activity agreement = openNext();
        assertEquals(AgreementActivity.class, agreement.getClass());
        WebView page = agreement.findViewById(R.id.aggrementWebView);
        assertEquals("file:///android_asset/d-controls-agreement.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset shows that the file the web view loads is packaged; a missing file
        // would make open throw.
        agreement.getAssets().open("d-controls-agreement.html").close();
    }

    @Test
    public void howToFindTheGatewayFromAddingOne() {
        click(settingsTab(), R.id.settingAddDevice);
        click(openNext(), R.id.howToFindDevice);
        Activity help = openNext();
        assertEquals(HowToFindDeviceActivity.class, help.getClass());
        assertTrue(texts(help).contains(help.getString(R.string.how_to_find_device_text)));
        click(help, R.id.button_left);
        // The left button finishes the help page.
        assertTrue(help.isFinishing());
    }
}
