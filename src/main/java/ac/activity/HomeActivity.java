/*
 * Hosts the home screen's three tabs (scene, controller, settings), each a fragment added once and
 * then only shown or hidden, plus a timer page that replaces the content and sits on the back
 * stack. The bottom indicators send clicks through onClick to changeCurrentTab, which hides the
 * old holder's fragment, shows the new one and then calls the holder's initActivity, and that call
 * also starts or stops the connection-warning timer. The scene tab's action-bar listeners move
 * between browse, edit and save modes through editScene, addScene and saveScene. On first use a
 * dialog offers adding a device or downloading a saved config.
 */
package ac.activity;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.MessageSender;
import ac.common.network.TCP.TCPSenderTao;
import ac.fragment.BaseFragment;
import ac.fragment.BaseListFragment;
import ac.fragment.MainFragment;
import ac.fragment.SettingFragment;
import ac.util.OSUtils;
import ac.util.PushDataManager;
import ac.view.IconTextView;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.sytezo.InterfaceCall;
import com.sytezo.MyApp;
import com.sytezo.SceneEditingActivity;
import com.sytezo.d3a.R;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.mobeta.android.demodslv.DSLVSceneFragment;
import com.mobeta.android.demodslv.DSLVSceneFragmentClicks;
import com.mobeta.android.demodslv.DSLVTimerFragment;
import com.mobeta.android.demodslv.DSLVTimerFragmentClicks;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 主界面Activity activity
 */

public class HomeActivity extends BaseActivity implements View.OnClickListener,InterfaceCall {
    /**
     * Left action-bar button in scene browse mode, shown only when the current device supports
     * timers; it opens the timer page.
     */
    final View.OnClickListener timerClickedListener = new View.OnClickListener() {
        public void onClick(View view) {
            addTimerPage();
        }
    };
    /**
     * Refused with a toast while the child lock is on; otherwise it puts the scene list into edit
     * mode and swaps the bar to the save and add buttons.
     */
    final View.OnClickListener editScene = new View.OnClickListener() {
        public void onClick(View view) {
            if (HomeSettingManager.isChildLockOn()) {
                showToast(R.string.childLockInf);
            } else {
                editScene();
                changeCustomActionBar(R.string.sceneFragmentTitle, saveScene, addScene, "e616", "e6bc");
            }
        }
    };
    final View.OnClickListener addScene = new View.OnClickListener() {
        public void onClick(View view) {
            addScene();
        }
    };
    /**
     * Leaves edit mode: it saves the scenes first, then restores the browse-mode bar through
     * changeActionbarForScene.
     */
    final View.OnClickListener saveScene = new View.OnClickListener() {
        public void onClick(View view) {
            saveScene();
            changeActionbarForScene();
        }
    };
    /**
     * Tab indexes are also positions in fragmentHolders, so they must stay within 0..2 to match
     * its length of 3; changeCurrentTab also relies on SCENE_TAB being the lowest index.
     */
    public static final int SCENE_TAB = 0;
    public static final int CONTROLLER_TAB = 1;
    public static final int SETTING_TAB = 2;
    /**
     * Tag that marks the timer fragment in the FragmentManager; changeCurrentTab and removeTimer
     * look it up to tell whether the timer page is open.
     */
    public static final String TIMER_FRAGMENT_TAG = "timerFragment";
    private static final String TAG = "HomePage";
    /**
     * Index of the tab whose fragment is visible; it starts on the controller tab, which
     * initTabHost also selects.
     */
    private int currentFragment = CONTROLLER_TAB;
    private FragmentManager fragmentManager;
    private FragmentHolder[] fragmentHolders = new FragmentHolder[3];

    private FragmentHolder timerHolder = null;

    /**
     * At most one runs, while the scene or controller tab is active; cancelled when another tab
     * is chosen and in onDestroy.
     */
    private Timer connectMarkTimer;

    /**
     * Browse-mode bar for the scene tab: with timer support the left button opens the timer page;
     * without it the left slot gets no listener and no icon, and only the edit button remains.
     */
    public void changeActionbarForScene() {
        if (HomeSettingManager.getCurrentDeviceSupportTimer()) {
            changeCustomActionBar(R.string.sceneFragmentTitle, timerClickedListener, editScene, "e6d5", "e629");
        } else {
            changeCustomActionBar(R.string.sceneFragmentTitle, null, editScene, null, "e629");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initFragment adds the tab fragments anew, so the ones the system saved are not restored
        // beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        letSystemBarColorful();
        addCustomActionBar(R.string.register_activity_label, null, null, null, null);
        // Builds the holders, indicators and fragments and selects the controller tab; it must run
        // after setContentView, which supplies the views it looks up, and before the first-use
        // dialog, whose handlers read fragmentHolders.
        initTabHost();
        getStatusBarHeight();
        if (PreferenceManager.isFirstUse(this)) {
            PreferenceManager.used(this);
            new AlertDialog.Builder(this)
                    .setTitle("您首次登录此设备")
                    .setItems(new CharSequence[]{"新用户，添加设备","老用户，从云中恢复"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 takes the new-user path: switch to settings and open the
                            // add-device screen; the cast holds because initFragment gives the
                            // SETTING_TAB holder the SettingFragment.
                            if (which==0){
                                changeCurrentTab(SETTING_TAB);
                                ((SettingFragment)fragmentHolders[currentFragment].fragment).openAddNewDeviceActivity();
                            }else {
                                showProgressDialog(R.string.downloadWaitingMessage);
                                HomeSettingManager.downloadConfig(HomeActivity.this, new ACSettingManager.DownloadTask.DownloadListener() {
                                    @Override
                                    public void onSuccess() {
                                        dismissProgressDialog();
                                        showToast(R.string.downloadHomeConfigSuccess);
                                        // After a successful download, refresh the controller
                                        // tab's spinner, floor list and image from the new config,
                                        // then refresh the device connection status.
                                        MainFragment mainFragment = (MainFragment) fragmentHolders[CONTROLLER_TAB].fragment;
                                        if (mainFragment != null) {
                                            mainFragment.refreshHomeSpinner();
                                            mainFragment.add_floor_list();
                                            mainFragment.refreshImageView();
                                        }
                                        TCPSenderTao.refreshDeviceConnectStatus();
                                    }

                                    @Override
                                    public void onFail(String reason) {
                                        dismissProgressDialog();
                                        // A reason of "404" is reported as no saved config; any
                                        // other reason, including null, is reported as a failed
                                        // download.
                                        if (reason!=null&&reason.equals("404")){
                                            showAlertDialog(R.string.downloadHomeConfigNone);
                                        }else {
                                            showAlertDialog(R.string.downloadHomeConfigFailed);
                                        }
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .show();
        }
        //PushDataManager，检查服务器是否有推送的消息和警告
        PushDataManager.checkPushDataFromService(this);
        // When OSUtils.isEmui() is true, the token is requested through HMSAgent and its callback
        // only logs the return code; otherwise the device token held in MyApp is sent to the
        // server.
        if (OSUtils.isEmui()) {
            ///这里获取token
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode, TokenResult tokenResult) {
                    Log.d("LoginActivity", "get token: end" + rtnCode);
                }
            });
        } else {
            DataProvider.saveInfoToNewServer(this,MyApp.deviceToken);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMarkForConnect();
    }

    /**
     * Polls MessageSender every 2 seconds, after a first delay of 2 seconds, and shows or hides
     * the disconnect warning; on the settings tab it stops the timer and hides the warning. Runs
     * on resume and on every tab switch through FragmentHolder.initActivity.
     */
    public void refreshMarkForConnect() {
        if (currentFragment == CONTROLLER_TAB || currentFragment == SCENE_TAB) {
            if (connectMarkTimer == null) {//确保只有一个timer
                connectMarkTimer = new Timer();
                connectMarkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on the Timer's own background thread, so the warning
                        // views are changed on the UI thread.
                        HomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MessageSender.getDeviceConnectNew() == MessageSender.DISCONNECT) {
                                    HomeActivity.this.enableWarning();
                                } else {
                                    HomeActivity.this.disableWarning();
                                }
                            }
                        });
                    }
                },2000,2000);
            }
        }else {
            // A cancelled Timer can't schedule again, so the field is cleared to let the next
            // visit to a polling tab create a new one.
            if (connectMarkTimer != null) {
                connectMarkTimer.cancel();
                connectMarkTimer = null;
            }
            disableWarning();
        }
    }

    @Override
    protected void onDestroy() {
        if (connectMarkTimer != null) {
            connectMarkTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Set by the first back press and cleared 2 seconds later by a one-shot Timer; a second press
     * inside that window finishes every activity in the task and exits the process.
     */
    private boolean isFirstPressed = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("HomeActivity.onKeyDown");
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isFirstPressed){
                this.finishAffinity();
                System.exit(0);
            }else {
                isFirstPressed = true;
                showToast("再按一次，退出程序");
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isFirstPressed = false;
                    }
                },2000);
            }
            return true;
        } else {
            return  super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Pairs one tab's fragment with its indicator icon and label; both colors are read from
     * resources when each holder is built in initTabHost.
     */
    class FragmentHolder {
        Fragment fragment;
        public IconTextView icon;
        public TextView text;
        private final int chosenColor = HomeActivity.this.getResources().getColor(
                R.color.homeActivityIndicatorChooseColor);
        private final int notChosenColor = HomeActivity.this.getResources().getColor(
                R.color.homeActivityIndicatorNotChooseColor);

        /**
         * Only adds a hide to the caller's transaction, which the caller must commit.
         */
        void clearChooseStatus(FragmentTransaction fragmentTransaction) {
            text.setTextColor(notChosenColor);
            icon.setTextColor(notChosenColor);
            fragmentTransaction.hide(fragment);

        }

        void choose(FragmentTransaction fragmentTransaction) {
            text.setTextColor(chosenColor);
            icon.setTextColor(chosenColor);
            fragmentTransaction.show(fragment);
        }

        /**
         * Called after the switch is committed, so refreshMarkForConnect already sees
         * currentFragment set to this tab. Fragments of any other type get no initActivity call.
         */
        public void initActivity(HomeActivity activity) {
            refreshMarkForConnect();
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).initActivity(activity);
            }else if (fragment instanceof BaseListFragment) {
                ((BaseListFragment) fragment).initActivity(activity);
            }
        }

    }

    /**
     * Holders must exist before initIndicator fills them, and the fragments must be added before
     * changeCurrentTab shows one.
     */
    private void initTabHost() {
        for (int i = 0; i < fragmentHolders.length; i++) {
            fragmentHolders[i] = new FragmentHolder();
        }
        initIndicator(SCENE_TAB, R.id.homeActivityIndicatorScene, "e63f", "场景");
        initIndicator(CONTROLLER_TAB, R.id.homeActivityIndicatorController, "e63c", "控制");
        initIndicator(SETTING_TAB, R.id.homeActivityIndicatorSetting, "e612", "设置");
        initFragment();
        changeCurrentTab(CONTROLLER_TAB);
    }

    /**
     * All three fragments are added hidden in one transaction, so later tab switches only toggle
     * visibility. The holders get their fragments before the commit, and changeCurrentTab then
     * shows the controller tab in its own transaction.
     */
    private void initFragment() {
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        SettingFragment settingFragment = new SettingFragment();
        fragmentTransaction.add(R.id.my_content, settingFragment);
        fragmentTransaction.hide(settingFragment);

        Fragment fragment = getNewDslvFragment();
        fragmentTransaction.add(R.id.my_content, fragment);
        fragmentTransaction.hide(fragment);

        MainFragment mainFragment = new MainFragment();
        fragmentTransaction.add(R.id.my_content, mainFragment);
        fragmentTransaction.hide(mainFragment);

        fragmentHolders[SCENE_TAB].fragment = fragment;
        fragmentHolders[SETTING_TAB].fragment = settingFragment;
        fragmentHolders[CONTROLLER_TAB].fragment = mainFragment;

        fragmentTransaction.commit();
    }

    /**
     * Registers this activity as the indicator's click listener and stores its icon and label in
     * the holder at whichIndicator, so choose and clearChooseStatus can recolor them.
     */
    private void initIndicator(int whichIndicator, int resId, String iconId, String text) {
        LinearLayout view = (LinearLayout) getViewAndSetOnClickListener(resId, this);
        IconTextView icon = (IconTextView) view.findViewById(R.id.indicator_image);
        icon.acSetText(iconId);
        TextView textView = (TextView) view.findViewById(R.id.indicator_text);
        textView.setText(text);
        fragmentHolders[whichIndicator].icon = icon;
        fragmentHolders[whichIndicator].text = textView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeActivityIndicatorController:
                changeCurrentTab(CONTROLLER_TAB);
                break;
            case R.id.homeActivityIndicatorScene:
                changeCurrentTab(SCENE_TAB);
                break;
            case R.id.homeActivityIndicatorSetting:
                changeCurrentTab(SETTING_TAB);
                break;
            default:
                // Only the three indicators register this activity as a listener, so any other id
                // is just logged.
                Log.e(TAG, "choose tab error");
                break;
        }
    }

    /**
     * Same switch as changeCurrentTab(SCENE_TAB), but without the timer-page check, so it switches
     * even while the timer fragment is present.
     */
    public void reloadScene() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentHolders[currentFragment].clearChooseStatus(fragmentTransaction);
        currentFragment = SCENE_TAB;
        fragmentHolders[currentFragment].choose(fragmentTransaction);
        fragmentTransaction.commit();
        fragmentHolders[currentFragment].initActivity(this);
    }

    /**
     * While the timer page is open, a request for SCENE_TAB or any lower index is ignored; any
     * higher tab first pops the timer off the back stack. For example, with the timer open and
     * whichFragment 2, removeTimer pops it and then settings is shown.
     */
    public void changeCurrentTab(final int whichFragment) {
        if (fragmentManager.findFragmentByTag(TIMER_FRAGMENT_TAG) != null) {
            if (whichFragment <= SCENE_TAB) {
                return;
            } else {
                removeTimer();
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Picking the tab that is already current hides and shows the same fragment in one
        // transaction, which leaves it visible, and initActivity runs again.
        fragmentHolders[currentFragment].clearChooseStatus(fragmentTransaction);
        currentFragment = whichFragment;
        fragmentHolders[currentFragment].choose(fragmentTransaction);
        fragmentTransaction.commit();
        fragmentHolders[currentFragment].initActivity(this);
    }

    //timer Fragment 关闭
    public void removeTimer() {
        // popBackStack undoes the replace done in addTimerPage, which removed the tab fragments
        // from my_content, so popping brings them back.
        Fragment timer = fragmentManager.findFragmentByTag(TIMER_FRAGMENT_TAG);
        if (timer != null) {
            fragmentManager.popBackStack();
        }
    }

    public void addTimerPage() {
        Fragment fragment = getNewTimerFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The replace removes every fragment in my_content, the three tabs included; the
        // back-stack entry is what lets removeTimer restore them.
        fragmentTransaction.replace(R.id.my_content, fragment, TIMER_FRAGMENT_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        ((DSLVTimerFragment)fragment).initActivity(this);

    }

    /**
     * Callback from the scene and timer lists, registered through setInterface. An extramsgint0 of
     * -1 counts as absent and does nothing; extramsgboolean true opens the timer editor and false
     * the scene editor. The index is passed on with extramsgboolean set to false, and both editors
     * use the same request code.
     */
    @Override
    public void call(Intent intent) {
        if (intent !=null&& intent.getIntExtra("extramsgint0", -1) != -1) {
            if (intent.getBooleanExtra("extramsgboolean", false)){
                final Intent intent1 = new Intent(HomeActivity.this, TimerEditActivity.class);
                intent1.putExtra("extramsgint0", intent.getIntExtra("extramsgint0", 0));
                intent1.putExtra("extramsgboolean", false);
                startActivityForResult(intent1, Defs.REQUEST_CODE_SCENEEDIT_DONE);
            }else {
                final Intent intent1 = new Intent(HomeActivity.this, SceneEditingActivity.class);
                intent1.putExtra("extramsgint0", intent.getIntExtra("extramsgint0", 0));
                intent1.putExtra("extramsgboolean", false);
                startActivityForResult(intent1, Defs.REQUEST_CODE_SCENEEDIT_DONE);
            }

        }
    }

    private Fragment getNewTimerFragment() {
        DSLVTimerFragmentClicks frag = DSLVTimerFragmentClicks.newInstance(1, 1);
        frag.normalMode(); // turns on default features
        frag.setInterface(this);
        return frag;
    }

    private Fragment getNewDslvFragment() {
        DSLVSceneFragmentClicks frag = DSLVSceneFragmentClicks.newInstance(1, 1);
        frag.normalMode(); // turns on default features
        frag.setInterface(this);
        return frag;
    }
    /**
     * Edit mode calls refreshData with true and saveScene calls it with false; both casts rely on
     * the scene holder holding the DSLVSceneFragmentClicks from getNewDslvFragment.
     */
    public void editScene() {
        ((DSLVSceneFragmentClicks) fragmentHolders[SCENE_TAB].fragment).refreshData(true);
    }
    /**
     * Adds a scene through the shared manager, refreshes the list and scrolls it to the top, then
     * opens the scene editor with index 0, the position the list was just scrolled to.
     */
    public void addScene() {
        ACSettingManager.getPmng().addScene();
        DSLVSceneFragment fragment = (DSLVSceneFragment) fragmentHolders[SCENE_TAB].fragment;
        fragment.adapter.notifyDataSetChanged();
        fragment.setSelection(0);

        final Intent intent = new Intent(HomeActivity.this,SceneEditingActivity.class);
        intent.putExtra("extramsgint0",0);
        intent.putExtra("extramsgboolean",false);
        startActivity(intent);
    }

    /**
     * Saves through the shared manager before the list leaves edit mode.
     */
    public void saveScene() {
        ACSettingManager.getPmng().save();
        ((DSLVSceneFragmentClicks) fragmentHolders[SCENE_TAB].fragment).refreshData(false);
    }
}
