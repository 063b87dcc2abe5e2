/*
 * Shows and edits the signed-in user's profile (avatar, sex, birthday, nickname, email, phone), a
 * list of homes, and a few connection and monitoring rows. The screen runs in either a first-login
 * mode or a normal settings mode. onResume refills every field from PreferenceManager and
 * ConfigureManager and rebuilds the home list, so whatever those stores hold when the user returns
 * is what appears. Most edits are blocked while the child lock is on; the rest either open another
 * screen or go through SaveUserInf, with the local copy saved only on success. The avatar flow
 * chains three results (camera or gallery, a crop written to the shared auxUri file, then a Volley
 * upload of that file), while logging out tears down network state and restarts at the login
 * screen in a new task.
 */
package ac.activity;

import ac.common.Constant;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.SaveUserInf;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Customer;
import ac.entity.Device;
import ac.entity.Home;
import ac.json.SaveUserAvatarResponse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.sytezo.d3a.R;
import com.example.lixue.testrxjava.SmartDoorActivity;
import com.example.lixue.testrxjava.manager.ConfigureManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passed as the click listener to getViewAndSetOnClickListener for most rows, so onClick below
 * dispatches on the clicked view's id.
 */
public class PersonalSettingActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView birthDayTextView;

    private TextView nickNameEditText;

    private TextView emailEditText;

    private TextView changePhoneButton;

    /**
     * Despite the EditText names, these fields are plain TextViews that open another screen when
     * tapped.
     */
    private TextView outdoorIPEditText;

    private TextView indoorAddressEditText;

    private TextView startMonitorEditText;

    private NetworkImageView userAvatar;

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other and from REQUEST_ADD_HOME and CHANGE_PHONE.
     */
    private static final int CAMERA_REQUEST_CODE = 2323;
    private static final int PICK_FROM_GALLERY_CODE = 7878;
    private static final int CROP_REQUEST_CODE = 4351;

    /**
     * 拍照的照片存储位置
     */
    private Uri auxUri = null;

    private TextView sexTextView;

    // 首次登录
    private boolean isFirst = false;

    /**
     * auxUri is restored first because the activity may be recreated while the camera app is
     * writing the photo; if it is still null, getAuxUri creates it on demand. First-login mode is
     * on only when the extra is exactly "yes".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            auxUri = savedInstanceState.getParcelable("auxUri");
        }
        String isF = getIntent().getStringExtra("isFirst");
        if (isF != null && isF.equals("yes")) {
            isFirst = true;
        }
        setContentView(R.layout.activity_personal_setting);
        letSystemBarColorful();
        // In first-login mode the bar has no back action, only a forward action that reaches
        // HomeActivity once the stored profile reports itself complete. Normal mode gets a back
        // action that just finishes.
        if (isFirst) {
            addCustomActionBar(R.string.first_login_setting_activity_label, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (PreferenceManager
                                    .getUserInf(PersonalSettingActivity.this)
                                    .infComplete()) {
                                PersonalSettingActivity.this
                                        .shortStartActivity(HomeActivity.class);
                            } else {
                                PersonalSettingActivity.this.showToast("请先完善您的信息");
                            }
                        }
                    }, null, "e616");
        } else {
            addCustomActionBar(R.string.personalSettingActivityLabel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonalSettingActivity.this.finish();
                        }
                    }, null, null, null);

        }
        // The avatar is wired here once rather than in initUI, so it is not reloaded on resume. A
        // missing or empty stored URL leaves whatever image the layout sets.
        userAvatar = (NetworkImageView) getViewAndSetOnClickListener(
                R.id.settingFirstLoginActivityUserPicture, this);
        String url = PreferenceManager.getUserAvatarNormal(PersonalSettingActivity.this);
        if (url != null && url.length() != 0) {
            userAvatar.setImageUrl(url, DataProvider.getInstance(this).getImageLoader());
        }
        getViewAndSetOnClickListener(R.id.common_agree_clause2_Button, this);
        // The rows are hidden after their listeners are wired, so they keep their listeners but
        // cannot be tapped.
        if (isFirst) {
            chaneUIForFirst();
        }
    }

    /**
     * Hides the account-only rows (backup, phone change, password, agreement, logout) and the home
     * list for first login. onResume still fills the home list; it is just not visible.
     */
    private void chaneUIForFirst() {
        findViewById(R.id.cloudBackInfo).setVisibility(View.GONE);
        findViewById(R.id.homeSettingCouldBackupButton).setVisibility(
                View.GONE);
        findViewById(R.id.changePhoneLayout).setVisibility(View.GONE);
        findViewById(R.id.personalSettingActivityChangePasswordButon)
                .setVisibility(View.GONE);
        findViewById(R.id.common_agree_clause2_Button).setVisibility(View.GONE);
        findViewById(R.id.personalSettingActivityQuiteAccountButton)
                .setVisibility(View.GONE);
        findViewById(R.id.homeList).setVisibility(View.GONE);
    }

    // ++++++++++++++++++++++++++++首页列表添加+++++++++++++++++++++++++++++++

    /**
     * 得到首页信息并显示
     *
     * @param homeLayout
     */
    private void getHomes(LinearLayout homeLayout) {
        // A null list from the manager is treated as empty, so only the add-home button is shown.
        List<Home> home = HomeSettingManager.getHomeListJavaObject();
        if (home == null) {
            home = new ArrayList<>();
        }
        // Clearing first lets onResume and the add-home result both call this repeatedly without
        // duplicating rows.
        homeLayout.removeAllViews();
        int homeIndex = 0;
        for (Home h : home) {
            // 加载布局
            LinearLayout homeItemLayout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.home_item, homeLayout, false);

            String name = h.getName();
            // When the home has devices, the first device's name is appended in parentheses. For
            // example, home "A" whose first device is named "D" shows "A(D)"; a null device name
            // leaves just "A".
            if (h.getDevicelist() != null && h.getDevicelist().size() != 0) {
                if (((Device) h.getDevicelist().get(0)).getInfo().getName() != null) {
                    name += "(" + ((Device) h.getDevicelist().get(0)).getInfo().getName() + ")";
                }
            }
            final TextView homeNameTxt = (TextView) homeItemLayout.findViewById(
                    R.id.homeName
            );
            homeNameTxt.setText(name);

            // The loop index is copied into a final local so each listener keeps its own position.
            // HomeSettingActivity receives it as a string, so the row order here must match the
            // manager's list order.
            final int finalHomeIndex = homeIndex;
            homeItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTouchSound();
                    shortStartActivity(HomeSettingActivity.class, "home setting", String.valueOf(finalHomeIndex));
                }
            });

            final TextView isCurrentItem = (TextView) homeItemLayout.findViewById(R.id.isCurrent);

            //取消当前home的标记
            final int currentIndex = HomeSettingManager.getHomeIndex();

            // The layout's marker text stays only on the row whose position equals the manager's
            // current index; every other row has it blanked.
            if (homeIndex != currentIndex) {
                isCurrentItem.setText("");
            }

            homeLayout.addView(homeItemLayout);
            homeIndex++;
        }
        // The add button is inflated fresh on each rebuild and appended after the home rows, so it
        // is always last.
        TextView addNewHomeButton = (TextView) getLayoutInflater().inflate(R.layout.include_common_white_button, homeLayout, false);
        addNewHomeButton.setText(R.string.personalSettingActivityAddNewHomeText);
        addNewHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    // Started for a result so that onActivityResult can add the new home and
                    // redraw this list.
                    shortStartActivityForResult(InputActivity.class,
                            REQUEST_ADD_HOME, "type", "new_home");
                }
            }
        });
        homeLayout.addView(addNewHomeButton);
    }

    /**
     * Request code for the add-home input; the "home" extra it returns is passed as is to
     * HomeSettingManager.addHome.
     */
    public static final int REQUEST_ADD_HOME = 10086;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored for every request. For example, backing out of
        // the crop screen leaves the avatar unchanged and skips the upload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_HOME:
                    String newHome = intent.getStringExtra("home");
                    HomeSettingManager.addHome(newHome);
                    LinearLayout homeLayout = (LinearLayout) findViewById(R.id.homeList);
                    getHomes(homeLayout);
                    break;
                // The camera wrote into auxUri, so that file is the crop source. The crop output
                // also targets auxUri, so the cropped image replaces the captured photo in the
                // same file.
                case CAMERA_REQUEST_CODE:
                    startPhotoCrop(auxUri);
                    break;

                // The gallery returns the chosen image's URI as the result data, and the crop then
                // writes into auxUri.
                case PICK_FROM_GALLERY_CODE:
                    startPhotoCrop(intent.getData());
                    break;
                // At this point auxUri holds the cropped 150 by 150 JPEG, which uploadAvatar
                // reads.
                case CROP_REQUEST_CODE:
                    uploadAvatar();
                    break;
                // Stores the returned phone number and shows it at once.
                case CHANGE_PHONE:
                    String phoneNumber = intent.getStringExtra("phone");
                    PreferenceManager.setPhone(this, phoneNumber);
                    changePhoneButton.setText(phoneNumber);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // auxUri is always set here, because startPhotoCrop returns early without starting the
        // crop when getAuxUri gives null. Its path is read as a file path, matching the file URI
        // that getAuxUri builds.
        File userAvatarFile = new File(auxUri.getPath());
        // The base parameters name the remote service and method; the file is sent alongside them
        // in one upload request on the shared Volley queue.
        Map<String, String> params = DataProvider.getBaseParams(
                "eliteall.customer",
                "setCustAvatar", this);
        // Errors go to the shared BaseErrorListener; nothing local changes unless the server
        // answers successfully.
        DataProvider.getInstance(this).addToRequestQueue(
                new DataProvider.ImageUploadWithVolley("https://203.0.113.10/eliteall/3187/hosts/openapi/api.php",
                        new DataProvider.BaseErrorListener(PersonalSettingActivity.this),
                        new Response.Listener<SaveUserAvatarResponse>() {
                            @Override
                            public void onResponse(
                                    SaveUserAvatarResponse userInf) {
                                // On success the server's avatar URL is stored for later loads,
                                // while the view shows the local cropped file directly instead of
                                // fetching that URL.
                                PreferenceManager.setUserAvatar(
                                        PersonalSettingActivity.this,
                                        userInf.getAvatar_url()
                                );
                                userAvatar.setImageURI(getAuxUri());
                            }
                        }, userAvatarFile, params, this)

        );


    }

    /**
     * Saving auxUri lets the camera and crop results find their file even if this activity is
     * destroyed and recreated while the other app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("auxUri", auxUri);
    }

    /**
     * Everything except the avatar is refreshed on every resume, so values changed in the input,
     * phone or home-setting screens show when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initUI();
        LinearLayout homeLayout = (LinearLayout) findViewById(R.id.homeList);
        getHomes(homeLayout);
    }

    /**
     * Request code for ChangePhoneActivity; its result carries the new number in the "phone"
     * extra.
     */
    private static final int CHANGE_PHONE = 3485734;

    protected void initUI() {
        // 获取生日的文本编辑框
        birthDayTextView = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityBirthday, this);
        // 获取性别的下拉列表
        this.sexTextView = (TextView) findViewById(R.id.settingFirstLoginActivityGender);
        // The array order defines the stored sex codes: the entry at position i is saved as code
        // i+1, so the first entry is 1 and the second is 2.
        final CharSequence[] sexChoice = getResources().getTextArray(R.array.sexSpinnerChoice);
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner, sexChoice);
        final ViewGroup selectSexLayout = (ViewGroup) findViewById(R.id.selectSex);
        // This listener, its adapter and the captured choices are created anew on every resume.
        selectSexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playTouchSound();
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                    return;
                }
                // Picking an item changes the label at once and sends the change to the server;
                // the local preference is written only in onSuccess.
                AlertDialog ad = new AlertDialog.Builder(
                        PersonalSettingActivity.this).setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int index) {
                                playTouchSound();
                                // Converts the zero-based list position into the stored code. For
                                // example, picking the second entry (index 1) sends "2".
                                final int sex = index + 1;

                                new SaveUserInf(PersonalSettingActivity.this, new SaveUserInf.savedListener() {
                                    @Override
                                    public void onSuccess(Context context) {
                                        PreferenceManager.saveSex(getSharedPreferences(Constant.MY_PREFERENCE_NAME, Context.MODE_PRIVATE), sex);
                                    }

                                    @Override
                                    public void onFail(Context context) {
                                        PersonalSettingActivity.this.showToast("修改性别失败");
                                        isFirst = true;

                                        // Restores the label from the stored profile so it shows
                                        // the last saved value again. A stored code other than 1
                                        // or 2 leaves the newly picked text in place.
                                        switch (PreferenceManager.getUserInf(PersonalSettingActivity.this).getSex()) {
                                            case 1:
                                                sexTextView.setText(sexChoice[0]);
                                                break;
                                            case 2:
                                                sexTextView.setText(sexChoice[1]);
                                                break;
                                        }
                                    }
                                }).save("sex", String.valueOf(sex));

                                // 设置按钮文字
                                sexTextView.setText(sexChoice[index]);
                                dialogInterface.dismiss();
                            }
                        }).create();
                ad.setCancelable(true);
                ad.show();
            }
        });

        // The stored profile is read once here and supplies the sex, phone, birthday, email and
        // nickname shown below.
        Customer customer = PreferenceManager.getUserInf(this);

        // Codes 1 and 2 map to the first two choices; any other value, such as an unset profile,
        // shows the prompt string instead.
        switch (customer.getSex()) {
            case 1:
                sexTextView.setText(sexChoice[0]);
                break;
            case 2:
                sexTextView.setText(sexChoice[1]);
                break;
            default:
                sexTextView.setText(R.string.chooseSex);
                break;
        }

        // 获取昵称的文本编辑框
        nickNameEditText = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityNickName, this);

        // 获取email的文本编辑框
        emailEditText = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityEmail, this);

        // 获取更换电话
        changePhoneButton = (TextView) getViewAndSetOnClickListener(R.id.personalSettingActivityChangePhoneButton, this);

        // 修改密码
        ((TextView) getViewAndSetOnClickListener(R.id.personalSettingActivityChangePasswordButon, this)).setText(R.string.personalSettingActivityChangePassword);

        // 同意条款
        ((TextView) getViewAndSetOnClickListener(R.id.common_agree_clause2_Button, this)).setText(R.string.common_agree_clause2);

        // 退出登录
        TextView quiteAccountButton = ((TextView) getViewAndSetOnClickListener(R.id.personalSettingActivityQuiteAccountButton, this));
        // The logout row is styled as a warning, with red text and every compound drawable
        // removed.
        quiteAccountButton.setText(R.string.personalSettingActivityQuiteAccount);
        quiteAccountButton.setCompoundDrawables(null, null, null, null);
        quiteAccountButton.setTextColor(getResources().getColor(R.color.text_color_red));

        // 云备份
        getViewAndSetOnClickListener(R.id.homeSettingCouldBackupButton, this);

        changePhoneButton.setText(customer.getPhone());
        birthDayTextView.setText(customer.getBirthday());
        emailEditText.setText(customer.getEmail());
        nickNameEditText.setText(customer.getCust_name());

        // 外网IP
        outdoorIPEditText = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityOutDoorIp, this);
        // These two values come from ConfigureManager rather than the user profile. Tapping either
        // row opens InputActivity with the current text as its starting value.
        outdoorIPEditText.setText(ConfigureManager.getIP());
        // 内网地址
        indoorAddressEditText = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityIndoorAddress, this);
        indoorAddressEditText.setText(ConfigureManager.getDeviceName());

        // 开始监控
        startMonitorEditText = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityMonitor, this);
        startMonitorEditText.setText(R.string.personalActivityStartMonitor);
    }

    @Override
    public void onClick(View camera) {
        switch (camera.getId()) {// 执行
            case R.id.common_agree_clause2_Button:
                shortStartActivity(AgreementActivity.class);
                break;
            // Backup, phone, password, avatar and the field editors are blocked with a toast while
            // the child lock is on. Agreement, logout and monitoring are not checked.
            case R.id.homeSettingCouldBackupButton: {
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    shortStartActivity(CloudBackupAndEngineerDebugActivity.class, "type", "backup");
                }
            }
            break;
            case R.id.personalSettingActivityChangePhoneButton: {
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    shortStartActivityForResult(ChangePhoneActivity.class, CHANGE_PHONE);
                }
            }
            break;

            case R.id.personalSettingActivityChangePasswordButon:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    shortStartActivity(ChangePasswordActivity.class);
                }
                break;
            case R.id.personalSettingActivityQuiteAccountButton:
                // 确认提示栏-确认退出
                new AlertDialog.Builder(this)
                        .setMessage(R.string.quiteAccountConfirmInf)
                        .setNegativeButton(
                                R.string.restoreFactorySettingDialogNegativeButtonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        playTouchSound();
                                    }
                                })
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The server unbind is issued first. Preferences are then
                                        // cleared, except the phone, sound and first-use flag, and
                                        // finally the TCP receive thread and heartbeat are
                                        // stopped.
                                        DataProvider
                                                .unbindDeviceToNewServer(PersonalSettingActivity.this);

                                        playTouchSound();
                                        // 清掉所有的缓存
                                        PreferenceManager
                                                .clearAllExpceptPhoneSoundAndFirstUseFlag(PersonalSettingActivity.this);
                                        // 关闭接受线程和心跳包
                                        TCPSenderTao.close_Socket_ReceivingThread_Heartbeat();

                                        // 回到登录界面
                                        Intent intent = new Intent(
                                                PersonalSettingActivity.this,
                                                LoginActivity.class);
                                        // NEW_TASK combined with CLEAR_TASK empties the back
                                        // stack, so pressing back on the login screen cannot
                                        // return to this screen or any screen before it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }).show();
                break;
            case R.id.settingFirstLoginActivityBirthday:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    // Expects the shown birthday as year, month and day joined by "-", with a
                    // 1-based month.
                    String[] oldBirth = birthDayTextView.getText().toString()
                            .split("-");

                    // The defaults open the picker at 1 January 1991; DatePickerDialog months are
                    // zero-based, so month 0 is January.
                    int year = 1991;
                    int month = 0;
                    int day = 1;
                    // Only a three-part string is parsed. For example, "1990-5-20" opens at year
                    // 1990, month 4 (May), day 20; any other shape, or a part that is not a
                    // number, falls back to the defaults.
                    if (oldBirth.length == 3) {
                        try {
                            year = Integer.valueOf(oldBirth[0]);
                            month = Integer.valueOf(oldBirth[1]) - 1;
                            day = Integer.valueOf(oldBirth[2]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            year = 1991;
                            month = 0;
                            day = 1;
                        }

                    }

                    new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker,
                                                      int i, int i1, int i2) {

                                    // Converts back to a 1-based month with no zero padding. For
                                    // example, picking 7 March 2000 gives i1 = 2 and the string
                                    // "2000-3-7".
                                    final String birthday = i + "-" + (i1 + 1)
                                            + "-" + i2;

                                    // The label changes before the save completes. onFail does
                                    // nothing, so after a failed save the label can differ from
                                    // the stored birthday until the next resume reads the profile
                                    // again.
                                    birthDayTextView.setText(birthday);
                                    new SaveUserInf(PersonalSettingActivity.this, new SaveUserInf.savedListener() {
                                        @Override
                                        public void onSuccess(Context context) {
                                            PreferenceManager.saveBitthday(
                                                    getSharedPreferences(
                                                            Constant.MY_PREFERENCE_NAME,
                                                            Context.MODE_PRIVATE
                                                    ), birthday

                                            );
                                        }

                                        @Override
                                        public void onFail(Context context) {
                                        }
                                    }).save("birthday", birthday);

                                }
                            }, year, month, day).show();
                }
                break;

            case R.id.settingFirstLoginActivityEmail:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    // The email and nickname editors are started without a result; the shown
                    // values change only when onResume reads the profile again.
                    shortStartActivity(InputActivity.class, "type", "save_email",
                            "value",
                            emailEditText.getText().toString());
                }
                break;
            case R.id.settingFirstLoginActivityNickName:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    shortStartActivity(InputActivity.class, "type",
                            "save_nickname", "value",
                            nickNameEditText.getText().toString());
                }
                break;
            case R.id.settingFirstLoginActivityOutDoorIp:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    shortStartActivity(InputActivity.class, "type", "outdoorIp",
                            "value", outdoorIPEditText.getText().toString());
                }
                break;
            case R.id.settingFirstLoginActivityIndoorAddress:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {
                    shortStartActivity(InputActivity.class, "type", "indoorAddress",
                            "value",
                            indoorAddressEditText.getText().toString());
                }
                break;
            case R.id.settingFirstLoginActivityMonitor:
                // Opens the door screen in monitor mode; no child-lock check applies.
                Intent intent = new Intent(this, SmartDoorActivity.class);
                intent.putExtra(SmartDoorActivity.TYPE, SmartDoorActivity.TYPE_MONITOR);
                startActivity(intent);
                break;
            case R.id.settingFirstLoginActivityUserPicture:
                if (HomeSettingManager.isChildLockOn()) {
                    showToast(R.string.childLockInf);
                } else {

                    // 设置一个AlertDialog 从哪里获取图片
                    new AlertDialog.Builder(this).setTitle("从哪里获取图片")
                            .setItems(
                                    new CharSequence[]{"相册", "相机"},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Item 0 is the gallery and any other item is the
                                            // camera. Both results come back to onActivityResult,
                                            // which passes them to the crop step.
                                            if (which == 0) {// 相册
                                                Intent intent = new Intent(
                                                        Intent.ACTION_PICK);
                                                intent.setType("image/*");
                                                startActivityForResult(intent,
                                                        PICK_FROM_GALLERY_CODE);
                                            } else {
                                                // 启动调用相机的应用
                                                Intent intent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                // EXTRA_OUTPUT makes the camera write the full photo
                                                // into the auxUri file; getAuxUri creates that file
                                                // now if it does not exist yet.
                                                intent.putExtra(
                                                        MediaStore.EXTRA_VIDEO_QUALITY,
                                                        0);
                                                // 设置照片的输出位置
                                                intent.putExtra(
                                                        MediaStore.EXTRA_OUTPUT,
                                                        getAuxUri());
                                                // 执行一个新的intent，然后得到图片
                                                startActivityForResult(intent,
                                                        CAMERA_REQUEST_CODE);
                                            }
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
                break;

            default:
                showUndefineListenerToast();
                break;
        }
    }

    // 创建一个图片临时文件
    private File createImageFile() {
        // Creates a uniquely named .jpg in the root of external storage. It returns null if
        // creation throws, which leaves auxUri unset.
        File storageDir = Environment.getExternalStorageDirectory();
        File image = null;
        try {
            image = File.createTempFile("temp", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    // 获取当前图片的存储位置
    private Uri getAuxUri() {
        // The file is created at most once and then reused, so capture, crop output and upload all
        // share one file for this instance and, through the saved state, across recreation.
        if (auxUri == null) {
            File image = createImageFile();
            if (image != null) {
                auxUri = Uri.fromFile(image);
            }
        }
        return auxUri;
    }

    public void startPhotoCrop(final Uri source) {
        // Returns without cropping when there is no source or no file to write to, so neither a
        // crop result nor an upload follows.
        if (source == null || getAuxUri() == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Asks for a 1:1 aspect ratio scaled to 150 by 150 pixels. With return-data false and
        // EXTRA_OUTPUT set, the cropper writes a JPEG into auxUri instead of returning a bitmap in
        // the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAuxUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }
}
