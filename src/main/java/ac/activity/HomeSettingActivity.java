/*
 * Edits one home's settings: its name, its navigation-bar color, its deletion and the child lock.
 * The home index comes from the SETTING_HOME extra or else defaults to the current home. The new
 * name, color and password are gathered in other activities and applied in onActivityResult
 * through HomeSettingManager. While the child lock is on, name, color and delete are refused with
 * a toast, and the current home can't be deleted from here.
 */
package ac.activity;

import ac.common.HomeSettingManager;
import ac.entity.Home;
import ac.json.DeleteDeviceResponse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.d3a.defs.Defs;
import com.d3a.defs.QuickFile;
import com.sytezo.ColorPickerActivity;
import com.sytezo.IconText;
import com.sytezo.d3a.R;

/**
 * HomeSettingActivity class
 * 被用于设置首页 ， 修改首页名字，首页颜色,删除首页
 */
public class HomeSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; its value is a home index as a decimal string, which onCreate parses with
     * Integer.valueOf, so a non-numeric value throws NumberFormatException.
     */
    public static final String SETTING_HOME = "home setting";
    /**
     * Each request code must differ from the others so onActivityResult can tell which screen
     * answered.
     */
    public static final int REQUEST_ACTIONBAR_COLOR = 10086;
    public static final int REQUEST_HOME_NAME = 10087;
    private static final int REQUEST_CHILD_LOCK_PASSWORD_LOCK = 10088;
    private static final int REQUEST_CHILD_LOCK_PASSWORD_OPEN = 10089;
    private IconText icontext;
    private TextView homeNameTextView;
    private int settingHomeIndex;
    private IconText childLockMaker;
    /**
     * Latest color, which is passed back to the picker as its starting value.
     */
    private Integer color;
    private Home home;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The index is resolved before anything else in onCreate, since every later step reads
        // settingHomeIndex.
        String homeNumber = getIntent().getStringExtra(SETTING_HOME);
        if (homeNumber == null) {
            settingHomeIndex = HomeSettingManager.getHomeIndex();
        } else {
            settingHomeIndex = Integer.valueOf(homeNumber);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_setting);
        home = HomeSettingManager.getHomeJavaObject(settingHomeIndex);
        homeNameTextView = (TextView) getViewAndSetOnClickListener(R.id.homeSettingName, this);
        String name = home.getName();
        homeNameTextView.setText(name);
        letSystemBarColorful();
        addCustomActionBar(R.string.homeSettingLabel, new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        }, null, null, null);

        icontext = (IconText) findViewById(R.id.homeSettingActionbarColor);
        // Color.parseColor throws IllegalArgumentException if the stored navbar color string is
        // not a color it recognises.
        color = Color.parseColor(home.getNavbarcolor());
        icontext.setColor(color);

        getViewAndSetOnClickListener(R.id.changeActionbarColorButton, this);

        View deleteHomeButton = getViewAndSetOnClickListener(R.id.deleteHome, this);
        // The home currently selected in HomeSettingManager can't be deleted, so its delete button
        // and the hint text are hidden.
        if (settingHomeIndex == HomeSettingManager.getHomeIndex()) {
            deleteHomeButton.setVisibility(View.GONE);
            findViewById(R.id.delete_home_inf).setVisibility(View.GONE);
        }
        getViewAndSetOnClickListener(R.id.toggleChildLockButton,this);
        childLockMaker = (IconText)findViewById(R.id.childLockMarker);
        setChildLockMarker();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changeActionbarColorButton:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                }else {
                    Intent intent = new Intent(this, ColorPickerActivity.class);
                    intent.putExtra("extramsgint0", color);
                    startActivityForResult(intent, REQUEST_ACTIONBAR_COLOR);
                }
                break;
            case R.id.deleteHome:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                }else if (HomeSettingManager.getHomeCount() > 1) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.deleteHomeDialogTitle)
                            .setMessage(R.string.deleteHomeDialogMessage)
                            .setNegativeButton(R.string.restoreFactorySettingDialogNegativeButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(R.string.restoreFactorySettingDialogPositiveButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HomeSettingManager.deleteHome(settingHomeIndex, HomeSettingActivity.this, new Response.Listener<DeleteDeviceResponse>() {
                                        @Override
                                        public void onResponse(DeleteDeviceResponse response) {
                                            // The screen closes only when the delete response
                                            // listener fires, so it stays open until then.
                                            finish();
                                        }
                                    });
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.deleteHomeDialogTitle)
                            .setMessage(R.string.cannotDeleteLastHomeDialogMessage)
                            .setNeutralButton(R.string.confirm, null)
                            .show();
                }
                break;
            case R.id.homeSettingName:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                }else {
                    shortStartActivityForResult(InputActivity.class,REQUEST_HOME_NAME,
                            "type","home_name",
                            "value",home.getName());
                }
                break;
            case R.id.toggleChildLockButton:
                // getChildLock returning an empty string starts the lock-on password request; any
                // other value starts the unlock request.
                if (HomeSettingManager.getChildLock().equals("")) {
                    shortStartActivityForResult(InputActivity.class,REQUEST_CHILD_LOCK_PASSWORD_LOCK,"type","childLockOn");
                }else {
                    shortStartActivityForResult(InputActivity.class,REQUEST_CHILD_LOCK_PASSWORD_OPEN,"type","childLockOff");
                }
                break;
        }
    }

    /**
     * Uses the same empty-string test as the toggle button, so the icon always shows the state the
     * next tap will change.
     */
    private void setChildLockMarker() {
        if (HomeSettingManager.getChildLock().equals("")) {
            childLockMaker.setIcon(QuickFile.cvtHexStringToInt(getString(R.string.icontextLockOff)));
        }else {
            childLockMaker.setIcon(QuickFile.cvtHexStringToInt(getString(R.string.icontextLockOn)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the app's own OK code and the platform's RESULT_OK are accepted; any other result,
        // such as a cancel, returns before data is read.
        if (resultCode != Defs.RESULT_CODE_OK && resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ACTIONBAR_COLOR:
                int extra = data.getIntExtra("extramsgint0", 0);
                // The picker can return Defs.INVALID_COLOR, and then the current color is kept and
                // nothing is saved.
                if (extra != Defs.INVALID_COLOR) {
                    color = extra;
                    icontext.setColor(color);
                    HomeSettingManager.changeActionbarColor(extra, settingHomeIndex);
                }
                break;
            case REQUEST_HOME_NAME:
                String homeName = data.getStringExtra("home");
                HomeSettingManager.changeHomeName(homeName, settingHomeIndex);
                // The name is saved through the manager first; the field and the cached Home are
                // updated only when home is not null.
                if (home != null) {
                    homeNameTextView.setText(homeName);
                    home.setName(homeName);
                }
                break;
            case REQUEST_CHILD_LOCK_PASSWORD_LOCK:
                HomeSettingManager.lockChildLock(data.getStringExtra("childLockPassword"));
                Toast.makeText(this, R.string.openChildLockSuccess, Toast.LENGTH_SHORT).show();
                setChildLockMarker();
                break;
            case REQUEST_CHILD_LOCK_PASSWORD_OPEN:
                // openChildLock reports whether the password was accepted, and the marker is
                // refreshed in either case.
                boolean openChildLock = HomeSettingManager.openChildLock(data.getStringExtra("childLockPassword"));
                if (openChildLock){
                    Toast.makeText(this, R.string.closeChildLockSuccess, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this, R.string.closeChildLockFail, Toast.LENGTH_SHORT).show();
                }
                setChildLockMarker();
                break;
        }
    }
}
