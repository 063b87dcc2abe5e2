/*
 * Plays live video from one camera through the EZOpenSDK player on a SurfaceView, with a toolbar
 * for play/stop, sound, video quality and two-way talk, and press-and-hold arrows that pan and
 * tilt the camera. The same screen shows a header and two scene buttons for the control whose ids
 * arrive as intent extras. onCreate binds views, and initData fetches the SDK singletons,
 * registers a screen-off receiver and reads the device, camera and RTSP extras; onResume then
 * starts playback when mStatus allows. The player reports back through mHandler, and handleMessage
 * hands each result to a handler that moves mStatus and switches the UI between its loading,
 * success, fail and stop states. Pan/tilt and quality changes make their blocking SDK calls on
 * worker threads, and the quality change reports back through mHandler.
 */
package com.sytezo;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.d3a.defs.BaseFragmentActivity;
import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.LS;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.d3a.draw.DrawCameraBlue;
import com.d3a.draw.DrawCameraRed;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.sytezo.d3a.R;
import com.nineoldandroids.animation.Animator;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.util.ActivityUtils;
import com.videogo.ui.util.DataManager;
import com.videogo.ui.util.VerifyCodeInput;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.RotateViewUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;

/**
 * The activity serves as its own click listener, surface callback, Handler callback for player
 * messages, and verify-code listener, so every callback runs on the main thread and shares the
 * same fields.
 */
public class DetailCameraHkActivity extends BaseFragmentActivity implements
        View.OnClickListener, SurfaceHolder.Callback, Handler.Callback,
        VerifyCodeInput.VerifyCodeInputListener {

    private static final String TAG = "DetailCameraHkActivity";

    /**
     * Of these codes, handleMessage acts on 200, 202, 204 and 207; the player's own result codes
     * (102, 103 and so on) are matched by their numbers in handleMessage.
     */
    public static final int MSG_PLAY_UI_UPDATE = 200;
    public static final int MSG_AUTO_START_PLAY = 202;
    public static final int MSG_CLOSE_PTZ_PROMPT = 203;
    public static final int MSG_HIDE_PTZ_DIRECTION = 204;
    public static final int MSG_HIDE_PAGE_ANIM = 205;
    public static final int MSG_PLAY_UI_REFRESH = 206;
    public static final int MSG_PREVIEW_START_PLAY = 207;

    /**
     * Posted by the worker thread in setQualityMode once the SDK call returns or throws;
     * handleMessage routes them to the success and fail handlers.
     */
    public static final int MSG_SET_VEDIOMODE_SUCCESS = 105;
    /**
     * 设置码流失败
     */
    public static final int MSG_SET_VEDIOMODE_FAIL = 106;
    /**
     * Read from the launching intent with 0 as the default; ui() uses them to look up names, icons
     * and scene data, and the scene buttons pass mCtrlID on to the next screen.
     */
    private int mCtrlID;
    private int mFloorId;
    private int mRoomId;
    /**
     * Shared singleton assigned in initData; its sound flag decides the sound icon and whether the
     * player's sound is opened.
     */
    private LocalInfo mLocalInfo   = null;
    private RelativeLayout footer;
    private RelativeLayout body;

    private ImageButton mRealPlayBtn = null;
    private ImageButton mRealPlaySoundBtn = null;
    private Button mRealPlayQualityBtn = null;
    private CheckTextButton mFullscreenButton = null;
    private Button mRealPlayTalkBtn = null;

    private IconText iconText;
    private IconText iconTextSet;
    private Button mIconButton;
    /**
     * Animation lengths in milliseconds: dura1 for the shade fade and box slide in ani1, dura2 for
     * the text fade and dura4 for the body and footer fades in ani2.
     */
    private int dura1 = 300;
    private int dura2 = 200;
    private int dura3 = 150;
    private int dura4 = 1200;
    private Button mBackButton;
    /**
     * Cleared the first time the window gains focus.
     */
    private boolean firstin = true;
    private RelativeLayout white1;
    private RelativeLayout white2;
    /**
     * While one of these is true, the next click on the matching scene button only resets it and
     * sends nothing.
     */
    private boolean long1 = false;
    private boolean long2 = false;
    private TextView defineTextView;
    
    private TextView noTextView;
    private IconText noIconText;
    private LinearLayout nobgLayout;
    
    private ProgressBar progressBar;
    private FrameLayout displayFrameLayout;
    private IconText ptzTop;
    private IconText ptzLeft;
    private IconText ptzRight;
    private IconText ptzBottom;
    private RelativeLayout mPtzRl;
    /**
     * Pressing an arrow starts a move in its direction and lifting the finger stops it. Returning
     * true consumes ACTION_DOWN, which Android needs before it delivers the matching ACTION_UP to
     * this view; moves and other actions fall through without a command.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The outer switch picks start or stop and the inner one picks the direction from the
            // view id, so the four arrows can share this one listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.ptztop:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp,
                                    EZConstants.EZPTZAction.EZPTZActionSTART);
                            break;
                        case R.id.ptzleft:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandLeft,
                                    EZConstants.EZPTZAction.EZPTZActionSTART);
                            break;
                        case R.id.ptzright:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandRight,
                                    EZConstants.EZPTZAction.EZPTZActionSTART);
                            break;
                        case R.id.ptzbottom:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandDown,
                                    EZConstants.EZPTZAction.EZPTZActionSTART);
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    switch (v.getId()) {
                        case R.id.ptztop:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp,
                                    EZConstants.EZPTZAction.EZPTZActionSTOP);
                            break;
                        case R.id.ptzleft:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandLeft,
                                    EZConstants.EZPTZAction.EZPTZActionSTOP);
                            break;
                        case R.id.ptzright:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandRight,
                                    EZConstants.EZPTZAction.EZPTZActionSTOP);
                            break;
                        case R.id.ptzbottom:
                            ptzOption(EZConstants.EZPTZCommand.EZPTZCommandDown,
                                    EZConstants.EZPTZAction.EZPTZActionSTOP);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Created in initData on the main thread and handed to the player so its callbacks come back
     * to handleMessage; set to null in onDestroy, after which handleHidePtzDirection returns
     * early.
     */
    private Handler mHandler = null;
    /**
     * Second source used when there is no camera info; while it is set, setRealPlaySound leaves
     * the player's sound alone.
     */
    private String mRtspUrl = null;
    private EZCameraInfo mCameraInfo = null;
    /**
     * Starts at HD, is replaced with the camera's own level in initData, and is overwritten by the
     * setQualityMode worker before it posts its result, so the label redrawn in the result handler
     * shows the new value.
     */
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;

    // play state: 0 initial, 1 starting, 2 stopped, 3 playing, 4 stopped by the system
    private int mStatus = 0;

    /**
     * Created lazily by startRealPlay, reused on later starts in the camera path, and released in
     * onDestroy.
     */
    private EZPlayer mEZPlayer = null;
    private EZOpenSDK mEZOpenSDK;
    private EZDeviceInfo mDeviceInfo = null;

    /** video quality popup window */
    private PopupWindow mQualityPopupWindow = null;

    /**
     * Each of the three popup entries requests its own level; ids outside them are ignored.
     */
    private View.OnClickListener mOnPopWndClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quality_hd_btn:
                    setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
                    break;

                case R.id.quality_balanced_btn:
                    setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED);
                    break;

                case R.id.quality_flunet_btn:
                    setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET);
                    break;
                default:
                    break;
            }
        }
    };

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    private static final int SURFACE_ASPECT_FILL = 7;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSarNum;
    private int mSarDen;
    private int mCurrentSize = SURFACE_ASPECT_FILL;
    private LinearLayout mToolbar;
    private RelativeLayout mGraphicRegion;
    private RelativeLayout color1;
    private RelativeLayout color2;
    private RelativeLayout rect1;
    private RelativeLayout rect2;
    private Button button1;
    private Button button2;
    private IconText icon1;
    private IconText icon2;
    private TextView text1;
    private TextView text2;
    private RelativeLayout mShadow;
    private RelativeLayout mRectBg;
    private TextView mainTextView;
    private TextView subTextView;
    private RelativeLayout mTextRegion;

    /**
     * Reset to 0.5625 each time playback succeeds.
     */
    private float mRealRatio = 0.5625f;
    /**
     * When this holds landscape, onResume returns before restarting playback.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean mIsOnTalk = false;
    /**
     * Toggled by the header icon button: while true the scene buttons open the editor instead of
     * sending, the back button is ignored, and ui() shows the edit-mode header.
     */
    private boolean mButtongEditing = false;
    /**
     * When the screen turns off during any state but 2, the stream is stopped and the status is
     * then set to 4, so onResume sees 4 and starts again. Trace: playing (3) goes to 2 in
     * stopRealPlay, is overwritten to 4, and onResume calls startRealPlay. A user stop leaves 2,
     * and the stream stays stopped.
     */
    private class RealPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (mStatus != 2) {
                    stopRealPlay();
                    // Must come after stopRealPlay, which sets 2; the 4 keeps the stop apart from
                    // one the user chose.
                    mStatus = 4;
                    setRealPlayStopUI();
                }
            }
        }
    }

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private RealPlayBroadcastReceiver mBroadcastReceiver = null;
    private RotateViewUtil mRecordRotateViewUtil = null;

    /**
     * Set when onStop stops an active stream and cleared at the end of onResume.
     */
    private boolean mIsOnStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras read as 0, which then indexes the first control, floor and room.
        Intent my = getIntent();
        mCtrlID=my.getIntExtra("extramsgint0", 0);
        mFloorId=my.getIntExtra("extramsgint1", 0);
        mRoomId=my.getIntExtra("extramsgint2", 0);

        // 页面布局
        setContentView(R.layout.activity_camera_hk);
        // Needs setContentView to have run first, since it looks every view up by id.
        inflateEverything();
        nobgLayout = (LinearLayout) findViewById(R.id.nobg);
        // Alpha 0 hides the no-video panel while keeping its place in the layout;
        // setRealPlayFailUI raises it to 1 to show the message.
        nobgLayout.setAlpha(0f);
        noTextView = (TextView) findViewById(R.id.notext);
        Relayout.scaleView(noTextView);
        noTextView.setTypeface(MyApp.currentTypeface());
        noTextView.setText(LS.defStr[59]);
        noIconText = (IconText) findViewById(R.id.noicon);
        Relayout.scaleView(noIconText);
        noIconText.setColor(0xffe34065);
        noIconText.setIcon(0xe628);
        progressBar = (ProgressBar) findViewById(R.id.progresscircle);
        displayFrameLayout = (FrameLayout) findViewById(R.id.displayframe);
        surfaceView = (SurfaceView) findViewById(R.id.main_surface);
        // surfaceCreated stores the holder that startRealPlay later hands to the player, so
        // playback only renders once the surface exists.
        surfaceView.getHolder().addCallback(this);
        mToolbar = (LinearLayout) findViewById(R.id.realplay_control_rl);
        // The toolbar and arrows stay invisible until setRealPlaySuccessUI sets their alpha to 1.
        mToolbar.setAlpha(0f);
        mPtzRl = (RelativeLayout) findViewById(R.id.ptzview);
        mPtzRl.setAlpha(0f);
        ptzTop = (IconText) findViewById(R.id.ptztop);
        // -1 as an ARGB int is 0xFFFFFFFF, an opaque white.
        ptzTop.setColor(-1);
        ptzTop.setIcon(0xe6ac);
        ptzLeft = (IconText) findViewById(R.id.ptzleft);
        ptzLeft.setColor(-1);
        ptzLeft.setIcon(0xe6c9);
        ptzRight = (IconText) findViewById(R.id.ptzright);
        ptzRight.setColor(-1);
        ptzRight.setIcon(0xe6b6);
        ptzBottom = (IconText) findViewById(R.id.ptzbottom);
        ptzBottom.setColor(-1);
        ptzBottom.setIcon(0xe6cf);
        ptzTop.setOnTouchListener(mOnTouchListener);
        ptzLeft.setOnTouchListener(mOnTouchListener);
        ptzRight.setOnTouchListener(mOnTouchListener);
        ptzBottom.setOnTouchListener(mOnTouchListener);

        mRealPlayBtn = (ImageButton) findViewById(R.id.realplay_play_btn);
        mRealPlaySoundBtn = (ImageButton) findViewById(R.id.realplay_sound_btn);
        mRealPlayQualityBtn = (Button) findViewById(R.id.realplay_quality_btn);
        mRealPlayTalkBtn = (Button) findViewById(R.id.realplay_talk);
        mFullscreenButton = (CheckTextButton) findViewById(R.id.fullscreen_button);

        // initData must run before onResume because it creates mHandler, the SDK reference and the
        // receiver that later steps use.
        initData();
        initView();
    }
    /**
     * Without camera info this does nothing. Each call starts a new thread because controlPTZ is a
     * blocking network call, so a press and its release make two separate threads. The boolean
     * result is only logged, and a BaseException leaves it false after its stack trace is printed.
     */
    private void ptzOption(final EZConstants.EZPTZCommand command, final EZConstants.EZPTZAction action) {
        if (mCameraInfo == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ptzCtrl = false;
                try {
                    ptzCtrl = mEZOpenSDK.controlPTZ(mCameraInfo.getDeviceSerial(),
                            mCameraInfo.getCameraNo(), command, action, 1);
                } catch (BaseException e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, "controlPTZ ptzCtrl result: " + ptzCtrl);
            }
        }).start();
    }

    /**
     * Stores the entered code under the device serial in DataManager, where startRealPlay reads it
     * for encrypted devices. Playback only restarts when a player already exists, and
     * startRealPlay still ignores the call while the status is 1 or 3.
     */
    @Override
    public void onInputVerifyCode(String verifyCode) {
        LogUtil.debugLog(TAG, "verify code is " + verifyCode);
        DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial(), verifyCode);
        if (mEZPlayer != null)
            startRealPlay();

    }
    /**
     * The play button treats any status except 2 as active and stops it, so a click while starting
     * (1), playing (3) or system-stopped (4) stops and shows the stop UI, and only a click from 2
     * starts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realplay_play_btn:
                if (mStatus != 2) {
                    stopRealPlay();
                    setRealPlayStopUI();
                } else {
                    startRealPlay();
                }
                break;
            case R.id.realplay_sound_btn:
                onSoundBtnClick();
                break;
            case R.id.realplay_quality_btn:
                openQualityPopupWindow(mRealPlayQualityBtn);
                break;
            case R.id.realplay_talk:
                onTalkBtnClick();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the shared sound flag, redraws the icon from it, then applies it to the player, so the
     * icon and the audio follow the same value.
     */
    private void onSoundBtnClick() {
        mLocalInfo.setSoundOpen(!mLocalInfo.isSoundOpen());
        setToolbarUI();
        setRealPlaySound();
    }

    private void onTalkBtnClick() {
        if (mIsOnTalk) {
            stopVoiceTalk();
        } else {
            startVoiceTalk();
        }
    }

    /**
     * Applies to device-based players only; while an RTSP URL is set the player's sound is left as
     * it is.
     */
    private void setRealPlaySound() {
        if (mEZPlayer != null && mRtspUrl == null) {
            if (mLocalInfo.isSoundOpen()) {
                mEZPlayer.openSound();
            } else {
                mEZPlayer.closeSound();
            }
        }
    }

    /**
     * Stores the screen size and a fixed 25 dp bar height rounded up in the shared info. At
     * density 1.5 that is ceil(37.5) = 38 px; at density 3 it is 75 px.
     */
    private void initData() {
        mEZOpenSDK = EZOpenSDK.getInstance();
        mLocalInfo = LocalInfo.getInstance();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mLocalInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
        mLocalInfo.setNavigationBarHeight((int) Math.ceil(25 * getResources().getDisplayMetrics().density));
        // Built inside onCreate, so it is bound to the main thread's looper and handleMessage
        // always runs there.
        mHandler = new Handler(this);
        mRecordRotateViewUtil = new RotateViewUtil();
        mBroadcastReceiver = new RealPlayBroadcastReceiver();

        // Both actions are registered, but the receiver only acts on screen-off.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBroadcastReceiver, filter);

        // Whether camera info is present decides the path in startRealPlay: device serial and
        // camera number when present, otherwise the RTSP URL.
        Intent intent = getIntent();
        if (null != intent) {
            mDeviceInfo = intent.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO");
            mCameraInfo = intent.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
            mRtspUrl  = intent.getStringExtra("com.videogo.EXTRA_RTSP_URL");
            if (mCameraInfo != null) {
                mCurrentQulityMode = mCameraInfo.getVideoLevel();
            }
            LogUtil.debugLog(TAG, "rtspUrl:" + mRtspUrl);
        }
    }

    /**
     * Runs on the main thread for player results and the activity's own messages, and returns
     * false on every path. Numbered cases are player result codes, labelled by the comments above
     * them.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean handleMessage(Message msg) {

        LogUtil.infoLog(TAG, "handleMessage:" + msg.what);

        // Once the activity is finishing, late messages are dropped so no handler touches views
        // being torn down.
        if (isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case MSG_PLAY_UI_UPDATE:
                updateRealPlayUI();
                break;

            // play success
            case 102:
                handlePlaySuccess(msg);
                break;

            // play failed
            case 103:
                handlePlayFail(msg.arg1, msg.arg2);
                break;

            // login / password errors
            case 111:
            case 112:
                handlePasswordError();
                break;
            case MSG_SET_VEDIOMODE_SUCCESS:
                handleSetVedioModeSuccess();
                break;

            case MSG_SET_VEDIOMODE_FAIL:
                handleSetVedioModeFail(msg.arg1);
                break;

            // voice talk started
            case 113:
                handleVoiceTalkSucceed();
                break;

            // voice talk failed
            case 114:
                handleVoiceTalkFailed((ErrorInfo) msg.obj);
                break;

            // voice talk stopped
            case 115:
                handleVoiceTalkStoped();
                break;

            // PTZ control failed
            case 124:
                handlePtzControlFail(msg);
                break;

            case MSG_AUTO_START_PLAY:
                startRealPlay();
                break;
            case MSG_PREVIEW_START_PLAY:
                mStatus = 0;
                startRealPlay();
                break;

            case MSG_HIDE_PTZ_DIRECTION:
                handleHidePtzDirection(msg);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Re-posts itself 500 ms later with arg1 raised by one while arg1 is at most 2, and first
     * removes any pending copy so only one chain runs. Starting at arg1 = 0 the chain posts 1, 2
     * and 3, about 1.5 s in all, and ends when 3 arrives.
     */
    private void handleHidePtzDirection(Message msg) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_HIDE_PTZ_DIRECTION);
        if (msg.arg1 <= 2) {
            Message msgToSend = new Message();
            msgToSend.what = MSG_HIDE_PTZ_DIRECTION;
            msgToSend.arg1 = msg.arg1 + 1;
            mHandler.sendMessageDelayed(msgToSend, 500);
        }
    }

    /**
     * Does nothing while starting (1) or playing (3), so repeated calls cannot start a second
     * stream. With no network it shows the fail panel and keeps the status. Otherwise it sets 1
     * and the spinner before asking the player to start; the player's 102 or 103 message then
     * decides the next state.
     */
    private void startRealPlay() {
        LogUtil.debugLog(TAG, "startRealPlay");
        if (mStatus == 1 || mStatus == 3) {
            return;
        } else {
            if (!ConnectionDetector.isNetworkAvailable(this)) {
                setRealPlayFailUI("视频播放失败，请检查您的网络");
                return;
            }

            mStatus = 1;
            setRealPlayLoadingUI();
            if (mCameraInfo != null) {
                // The camera-path player is created once and reused on later starts.
                if (mEZPlayer == null) {
                    mEZPlayer = mEZOpenSDK.createPlayer(mCameraInfo.getDeviceSerial(),
                            mCameraInfo.getCameraNo());
                }
                if (mEZPlayer == null) {
                    return;
                }
                if (mDeviceInfo == null) {
                    return;
                }
                // Encrypted devices get the verify code stored for this serial, which
                // onInputVerifyCode fills and updateRealPlayFailUI clears.
                if (mDeviceInfo.getIsEncrypt() == 1) {// 加密
                    mEZPlayer.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(
                            mCameraInfo.getDeviceSerial()));
                }
                // The handler has to be set before starting, or the result messages would not
                // reach handleMessage. The holder may still be null here; surfaceCreated hands the
                // real one to this player when the surface appears.
                mEZPlayer.setHandler(mHandler);
                mEZPlayer.setSurfaceHold(surfaceHolder);
                mEZPlayer.startRealPlay();
            } else if (mRtspUrl != null) {
                // The URL path makes a new player on each call instead of reusing mEZPlayer.
                mEZPlayer = mEZOpenSDK.createPlayerWithUrl(mRtspUrl);
                if (mEZPlayer == null) {
                    return;
                }
                mEZPlayer.setHandler(mHandler);
                mEZPlayer.setSurfaceHold(surfaceHolder);
                mEZPlayer.startRealPlay();
            }

            setRealPlayLoadingUI();
        }
    }

    /**
     * Sets status 2 whether or not a player exists, so callers that want 4 overwrite it
     * afterwards.
     */
    private void stopRealPlay() {

        LogUtil.debugLog(TAG,"stopRealPlay");
        mStatus = 2;
        if (mEZPlayer != null) {
            mEZPlayer.stopRealPlay();
        }
    }

    /**
     * Runs on message 102: marks playing (3) and shows the video, toolbar and arrows.
     */
    private void handlePlaySuccess(Message msg) {
        Log.v(TAG,"play sucess msg");
        mStatus = 3;
        mRealRatio = 0.5625f;
        setRealPlaySuccessUI();
    }

    /**
     * The code from arg1 is what selects the message shown in updateRealPlayFailUI; playback is
     * stopped first, so the status is 2 when the UI is chosen.
     */
    private void handlePlayFail(int errorCode, int moduleCode) {
        LogUtil.debugLog(TAG, "handlePlayFail:" + errorCode);
        stopRealPlay();
        updateRealPlayFailUI(errorCode);
    }

    /**
     * stopRealPlay has just set the status to 2, so the check below always passes once a camera is
     * present. The status then moves to 1 with the spinner showing, and the player is started again.
     */
    private void handlePasswordError() {
        stopRealPlay();
        setRealPlayStopUI();
        LogUtil.debugLog(TAG, "startRealPlay");
        if (mCameraInfo == null) {
            return;
        }

        if (mStatus == 1 || mStatus == 3) {
            return;
        } else {
            if (!ConnectionDetector.isNetworkAvailable(this)) {
                setRealPlayFailUI("视频播放失败，请检查您的网络");
                return;
            }

            mStatus = 1;
            setRealPlayLoadingUI();
            // Restarts the existing player without setting its verify code again, unlike
            // startRealPlay.
            if (mEZPlayer != null) {
                mEZPlayer.startRealPlay();
            }
        }
    }

    /**
     * Turns a player error code into a screen state: codes with a message show the fail panel,
     * 101011 and 120005 leave the text null and show the stop UI, and unknown codes get a generic
     * message. Example: 380045 sets its fixed text and shows it in the panel. 400902 opens the
     * login screen and returns before any UI change.
     */
    private void updateRealPlayFailUI(int moduleCode) {
        LogUtil.i(TAG, "updateRealPlayFailUI: errorCode:" + moduleCode);
        String errorText = null;
        switch (moduleCode) {
            case 101011:
            case 120005:
                break;
            case 380045:
                errorText = "设备连接数过大，停止其他连接后再试试吧";
                break;
            case 400034:
                errorText = getString(R.string.realplay_fail_connect_device);
                break;
            case 400035:
            case 400036:
                // The stored code is cleared before the dialog opens, so the next start uses what
                // the user types; onInputVerifyCode then stores it and restarts.
                DataManager.getInstance().setDeviceSerialVerifyCode(mCameraInfo.getDeviceSerial(),
                        null);
                VerifyCodeInput.VerifyCodeInputDialog(this, this).show();
                break;
            case 400901:
                if (mCameraInfo != null) {
                    // Only the in-memory camera object is changed.
                    mCameraInfo.setIsShared(0);
                }
                errorText = getString(R.string.realplay_fail_device_not_exist);
                break;
            case 400902:
                ActivityUtils.goToLoginAgain(this);
                return;

            case 400903:
                errorText = "请在萤石客户端关闭终端绑定";
                break;
            default:
                errorText = "视频播放失败";
                break;
        }
        if (!TextUtils.isEmpty(errorText)) {
            setRealPlayFailUI(errorText);
        } else {
            setRealPlayStopUI();
        }
    }

    /**
     * Runs on the main thread after the level was set: closes the picker, relabels the button and
     * drops the dialog. A stream that was playing is stopped, paused 500 ms and started again so
     * it picks up the new level. Trace: 3 goes to 2 in stopRealPlay, which passes the guard in
     * startRealPlay, and the status becomes 1.
     */
    private void handleSetVedioModeSuccess() {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mStatus == 3) {
            stopRealPlay();
            SystemClock.sleep(500);
            startRealPlay();
        }
    }

    /**
     * The label is redrawn from mCurrentQulityMode, which the worker set to the fluent level
     * before posting this failure.
     */
    private void handleSetVedioModeFail(int errorCode) {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Defs.toast("视频质量切换失败");

    }

    /**
     * arg1 carries the pan/tilt error code: some codes get a specific toast, the listed group from
     * 380501 to 380518 shows nothing, and any other code gets a generic failure toast.
     */
    private void handlePtzControlFail(Message msg) {
        LogUtil.debugLog(TAG, "handlePtzControlFail:" + msg.arg1);
        switch (msg.arg1) {
            case 380500:
                Defs.toast("镜头转动中，请稍候");
                break;
            case 380511:
                Defs.toast("镜头已遮蔽，无法操作云台");
                break;
            case 380506:
                Defs.toast("镜头转动中，请稍候");
                break;
            case 380502:
                Defs.toast("轨迹巡航中，请稍候");
                break;
            case 380505:
                Defs.toast("听声辨位中，请稍候");
                break;
            case 380507:
            case 380508:
            case 380512:
                Defs.toast("操作太频繁啦，先歇歇吧");
                break;
            case 380514:
                Defs.toast("语音对讲中，无法操作云台");
                break;
            case 380501:
            case 380503:
            case 380504:
            case 380509:
            case 380510:
            case 380513:
            case 380515:
            case 380516:
            case 380517:
            case 380518:
                break;
            default:
                Defs.toast("操作失败");
                break;
        }
    }

    /**
     * The dialog is not cancelable, so the user waits for the set-level result, whose handlers
     * dismiss it.
     */
    public void showProgressDialog(String message) {
        pd = new ProgressDialog(this, 0);
        pd.show();
        pd.setMessage(message);
        pd.setCancelable(false);
    }

    /**
     * Clears the reference after dismissing, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * Runs on message 113: re-enables the button that startVoiceTalk disabled and relabels it as
     * talking.
     */
    private void handleVoiceTalkSucceed() {
        mRealPlayTalkBtn.setEnabled(true);
        Defs.toast("您可以开始讲话了");

        mIsOnTalk = true;
        setToolbarUI();
    }

    /**
     * The error info arrives as the message object; whatever the code, talk is marked off and the
     * button is enabled again so the user can retry.
     */
    private void handleVoiceTalkFailed(ErrorInfo errorInfo) {
        LogUtil.debugLog(TAG, "Talkback failed. " + errorInfo.toString());

        switch (errorInfo.errorCode) {
            case 360001:
            case 360002:
            case 361001:
            case 361002:
                Defs.toast("请求超时，对讲已关闭");
                break;
            case 382101:
            case 382102:
            case 382103:
                Defs.toast("网络异常，对讲已关闭");
                break;
            case 400901:
                Defs.toast("设备不在线");
                break;
            case 400904:
                Defs.toast("同一时间只能与一台设备进行对讲哦，请停止其他对讲后再尝试");
                break;
            case 400905:
                Defs.toast("隐私保护模式下无法对讲");
                break;
            default:
                Defs.toast("对讲开启失败");
                break;
        }
        mRealPlayTalkBtn.setEnabled(true);
        mIsOnTalk = false;
        setToolbarUI();
    }

    /**
     * Reached from message 115 and directly from stopVoiceTalk, so it may run twice; running twice
     * does no harm, since it only clears the flag and reapplies sound. Sound is restored from the
     * shared flag only while playing (3), because startVoiceTalk muted it.
     */
    private void handleVoiceTalkStoped() {
        if (mIsOnTalk) {
            mIsOnTalk = false;
        }
        if (mStatus == 3) {
            if (mEZPlayer != null) {
                if (mLocalInfo.isSoundOpen()) {
                    mEZPlayer.openSound();
                } else {
                    mEZPlayer.closeSound();
                }
            }
        }
        setToolbarUI();
    }
    /**
     * Set by showProgressDialog and cleared by dismissProgressDialog.
     */
    private ProgressDialog pd = null;
    /**
     * Needs a network and a player. The blocking SDK call runs on a new thread while a
     * non-cancelable dialog waits. On success the chosen mode is stored and message 105 is posted;
     * on BaseException the mode falls back to fluent and 106 is posted. The field is written
     * before the message is sent, so the handler sees the new value.
     */
    private void setQualityMode(final EZConstants.EZVideoLevel mode) {
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            Defs.toast("设置失败，请检查您的网络");
            return;
        }
        if (mEZPlayer != null) {
            showProgressDialog("");
            new Thread() {
                @Override
                public void run() {
                    try {
                        mEZOpenSDK.setVideoLevel(mCameraInfo.getDeviceSerial(),
                                mCameraInfo.getCameraNo(), mode.getVideoLevel());
                        mCurrentQulityMode = mode;
                        Message msg = Message.obtain();
                        msg.what = MSG_SET_VEDIOMODE_SUCCESS;
                        mHandler.sendMessage(msg);
                        LogUtil.i(TAG, "setQualityMode success");
                    } catch (BaseException e) {
                        mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = MSG_SET_VEDIOMODE_FAIL;
                        mHandler.sendMessage(msg);
                        LogUtil.i(TAG, "setQualityMode fail");
                    }
                }

            }.start();
        }
    }

    /**
     * Opens the level picker above the quality button. It needs a player, and it disables the
     * entry of the current level.
     */
    private void openQualityPopupWindow(View v) {
        if (mEZPlayer == null) {
            return;
        }
        // Any open picker is closed first, so at most one exists at a time.
        closeQualityPopupWindow();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.realplay_quality_items, null, true);
        Button hdBtn = (Button) layout.findViewById(R.id.quality_hd_btn);
        hdBtn.setOnClickListener(mOnPopWndClickListener);
        Button blcBtn = (Button) layout.findViewById(R.id.quality_balanced_btn);
        blcBtn.setOnClickListener(mOnPopWndClickListener);
        Button flunetBtn = (Button) layout.findViewById(R.id.quality_flunet_btn);
        flunetBtn.setOnClickListener(mOnPopWndClickListener);

        // The entry of the current level is disabled so it cannot be chosen again; a level outside
        // the three leaves all entries enabled.
        if (mCurrentQulityMode == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET) {
            flunetBtn.setEnabled(false);
        } else if (mCurrentQulityMode == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED) {
            blcBtn.setEnabled(false);
        } else if (mCurrentQulityMode == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD) {
            hdBtn.setEnabled(false);
        }

        flunetBtn.setVisibility(View.VISIBLE);
        blcBtn.setVisibility(View.VISIBLE);
        hdBtn.setVisibility(View.VISIBLE);

        // A drop-down starts at the anchor's bottom edge. The y offset of minus (height + anchor
        // height + 8 dp) lifts the window so its bottom sits 8 dp above the anchor's top. At
        // density 2 with an 80 px button: 210 + 80 + 16 gives -306 px, and x shifts by -10 px.
        int height = Utils.dip2px(DetailCameraHkActivity.this, 105);
        mQualityPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, height,
                true);
        // A background drawable is set because older platform versions need one before touches
        // outside and Back can dismiss a PopupWindow.
        mQualityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The field is nulled before closeQualityPopupWindow runs, so the close step finds nothing
        // and does not dismiss again.
        mQualityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtil.infoLog(TAG, "KEYCODE_BACK DOWN");
                mQualityPopupWindow = null;
                closeQualityPopupWindow();
            }
        });
        // If showing fails, the window is closed and the field cleared, so the next open starts
        // fresh.
        try {
            mQualityPopupWindow.showAsDropDown(v,
                    -Utils.dip2px(DetailCameraHkActivity.this, 5),
                    -(height + v.getHeight() + Utils.dip2px(DetailCameraHkActivity.this, 8)));
        } catch (Exception e) {
            e.printStackTrace();
            closeQualityPopupWindow();
        }
    }

    /**
     * Skips dismissal while the activity is finishing and swallows any exception from dismiss.
     */
    private void dismissPopWindow(PopupWindow popup) {
        if (popup != null && !isFinishing()) {
            try {
                popup.dismiss();
            } catch (Exception e) {

            }
        }
    }

    private void closeQualityPopupWindow() {
        if (mQualityPopupWindow != null) {
            dismissPopWindow(mQualityPopupWindow);
            mQualityPopupWindow = null;
        }
    }

    /**
     * Hides the spinner and no-video panel and shows the video at full alpha, the toolbar and the
     * arrows; setToolbarUI then decides which buttons are visible.
     */
    private void setRealPlaySuccessUI() {
        progressBar.setVisibility(View.GONE);
        nobgLayout.setAlpha(0f);
        surfaceView.setAlpha(1f);
        surfaceView.postInvalidate();
        
        mToolbar.setAlpha(1f);
        mPtzRl.setAlpha(1f);
        setToolbarUI();
    }

    /**
     * Shows the panel with the given text and hides the toolbar; the arrows keep their current
     * alpha.
     */
    private void setRealPlayFailUI(String info) {
        progressBar.setVisibility(View.GONE);
        nobgLayout.setAlpha(1f);
        noTextView.setText(info);
        mToolbar.setAlpha(0f);
    }

    /**
     * Called twice by startRealPlay, before and after the player start, and each call puts the
     * same state back.
     */
    private void setRealPlayLoadingUI() {
        progressBar.setVisibility(View.VISIBLE);
        mToolbar.setAlpha(0f);
        nobgLayout.setAlpha(0f);
    }

    /**
     * Clears the spinner and panel and redraws the toolbar, which then shows the play icon when
     * the status is 2.
     */
    private void setRealPlayStopUI() {

        progressBar.setVisibility(View.GONE);
        nobgLayout.setAlpha(0f);
        setToolbarUI();
    }

    /**
     * Redraws the toolbar from mStatus, the sound setting, the talk state and the device's
     * capabilities. Without device info, talk and pan/tilt stay hidden. Full screen is always hidden.
     */
    private void setToolbarUI() {
        // Any status except 2 shows the stop icon, so states 1, 3 and 4 all look active.
        mRealPlayBtn
                .setBackgroundResource(mStatus != 2 ? R.drawable.play_stop_selector
                        : R.drawable.play_play_selector);
        mRealPlaySoundBtn
                .setBackgroundResource(mLocalInfo.isSoundOpen() ? R.drawable.ezopen_vertical_preview_sound_off_selector
                        : R.drawable.ezopen_vertical_preview_sound_selector);

        setVideoLevel();
        mRealPlayTalkBtn.setVisibility(mDeviceInfo != null && mDeviceInfo.isSupportTalk() != EZConstants.EZTalkbackCapability.EZTalkbackNoSupport ? View.VISIBLE : View.GONE);
        mPtzRl.setVisibility(mDeviceInfo == null || !mDeviceInfo.isSupportPTZ() ? View.GONE : View.VISIBLE);
        mRealPlayTalkBtn.setText(mIsOnTalk ? "对讲中" : "对讲");
        mFullscreenButton.setVisibility(View.GONE);
    }

    /**
     * Relabels the quality button from the numeric level. Without camera info or a player, or with
     * a level other than the three, the text stays as it was.
     */
    private void setVideoLevel() {
        if (mCameraInfo == null || mEZPlayer == null) {
            return;
        }
        if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            mRealPlayQualityBtn.setText(R.string.quality_flunet);
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED
                .getVideoLevel()) {
            mRealPlayQualityBtn.setText(R.string.quality_balanced);
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD
                .getVideoLevel()) {
            mRealPlayQualityBtn.setText(R.string.quality_hd);
        }
    }

    /**
     * ui() refreshes the header on every resume, before the landscape early return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.GONE);
        ui();
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        initUI();
        LogUtil.infoLog(TAG, "onResume real play status:" + mStatus);

        if (mCameraInfo != null && mDeviceInfo != null) {
            // With both camera and device info the device status decides: 1 starts playback,
            // anything else stops it and shows the fail panel.
            if (mDeviceInfo.getStatus() == 1) { // 此时设备在线
                // Only the initial (0) and system-stopped (4) states, or 5, restart; a user stop
                // (2) stays stopped. After onStop set 4, returning to the screen resumes the
                // stream.
                if (mStatus == 0 || mStatus == 4 || mStatus == 5) {
                    startRealPlay();
                }
            } else {
                if (mStatus != 2)
                    stopRealPlay();
                setRealPlayFailUI(getString(R.string.realplay_fail_device_not_exist));
            }
        } else if (mStatus == 0 || mStatus == 4 || mStatus == 5) {
            startRealPlay();
        }

        mIsOnStop = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Drops any pending auto-start. With neither camera info nor URL there is nothing to stop. An
     * active stream is stopped and marked 4, so the next onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.v("testz","detail stopped");
        mHandler.removeMessages(MSG_AUTO_START_PLAY);
        
        if (mCameraInfo == null && mRtspUrl == null) {
            return;
        }
        
        if (mStatus != 2) {
            mIsOnStop = true;
            stopRealPlay();
            mStatus = 4;
            setRealPlayStopUI();
        } else {
            setStopLoading();
        }
    }

    private void setStopLoading() {
    }

    /**
     * Pending messages are removed and the handler is dropped. The receiver registered in initData
     * has to be unregistered here to balance that registration, and the player is released.
     */
    @Override
    protected void onDestroy() {
        Log.v("testz","detail destroyed");
        super.onDestroy();
        mHandler.removeMessages(MSG_AUTO_START_PLAY);
        mHandler.removeMessages(MSG_HIDE_PTZ_DIRECTION);
        mHandler.removeMessages(MSG_CLOSE_PTZ_PROMPT);
        mHandler.removeMessages(MSG_HIDE_PAGE_ANIM);
        // From here on, handleHidePtzDirection returns early.
        mHandler = null;
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mEZPlayer != null) {
            // Released through the SDK, and the field is cleared so later null checks skip it.
            mEZOpenSDK.releasePlayer(mEZPlayer);
            mEZPlayer = null;
        }
    }

    /**
     * Mutes the stream before the talk starts. The button stays disabled until message 113
     * or 114 re-enables it. mIsOnTalk is set right away, before the SDK confirms anything.
     */
    private void startVoiceTalk() {

        LogUtil.debugLog(TAG, "startVoiceTalk");

        if (mCameraInfo == null) {
            return;
        }
        mIsOnTalk = true;

        Utils.showToast(this, R.string.start_voice_talk);
        mRealPlayTalkBtn.setEnabled(false);
        if (mEZPlayer != null) {
            mEZPlayer.closeSound();
        }
        mEZPlayer.startVoiceTalk();
    }

    /**
     * Needs camera info and a player. Sound is restored right away through handleVoiceTalkStoped,
     * without waiting for message 115.
     */
    private void stopVoiceTalk() {
        if (mCameraInfo == null || mEZPlayer == null) {
            return;
        }

        LogUtil.debugLog(TAG, "stopVoiceTalk");
        mEZPlayer.stopVoiceTalk();
        handleVoiceTalkStoped();
    }

    /**
     * Keeps the screen on while this activity's window is showing.
     */
    private void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initUI() {
        if (mCameraInfo == null) {
            String picUrl = mRtspUrl;
        }
    }

    /**
     * Only logs; size changes need no action here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG,"detail surface changed");
    }

    /**
     * Gives the new holder to an existing player and stores it for players made later by
     * startRealPlay.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.v(TAG,"detail surface created");
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(surfaceHolder);
        }
        this.surfaceHolder=surfaceHolder;
        surfaceView.setAlpha(0.9f);
    }

    /**
     * Detaches the player from the surface so it stops drawing to one that is gone, and clears the
     * stored holder.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v(TAG,"detail surface destroyed");
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
        }
        this.surfaceHolder=null;
    }
    
    /**
     * Binds and scales the header, the scene buttons and their decorations, and attaches their
     * click handlers.
     */
    private void inflateEverything() {
        mShadow = (RelativeLayout) findViewById(R.id.shadow);// 遮罩
        mRectBg = (RelativeLayout) findViewById(R.id.rectbg);// 矩形背景
        Relayout.scaleView(mRectBg);
        mTextRegion = (RelativeLayout) findViewById(R.id.textregion);// 文本区域
        Relayout.scaleView(mTextRegion);
        mainTextView = (TextView) findViewById(R.id.maintitle);// 主要标题
        mainTextView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(mainTextView);
        defineTextView = (TextView) findViewById(R.id.definebutton);
        defineTextView.setTypeface(MyApp.currentTypeface());
        defineTextView.setText(LS.defStr[62]);
        Relayout.scaleView(defineTextView);
        subTextView = (TextView) findViewById(R.id.subtitle);// 子标题
        subTextView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(subTextView);
        iconText = (IconText) findViewById(R.id.icontext);// 图标
        iconText.setColor(0xff4b4b4b);
        Relayout.scaleView(iconText);
        iconTextSet = (IconText) findViewById(R.id.icontextset);// 设置图标
        Relayout.scaleView(iconTextSet);
        iconTextSet.setIcon(0xe612);
        iconTextSet.setColor(0xff4b4b4b);

        mIconButton = (Button) findViewById(R.id.iconbutton);// 图标按钮
        Relayout.scaleView(mIconButton);
        mIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // While the child lock is on, the icon button only shows a toast and does not
                // toggle edit mode.
                if (HomeSettingManager.isChildLockOn())
                    Toast.makeText(DetailCameraHkActivity.this, R.string.childLockInf,
                            Toast.LENGTH_SHORT).show();
                else
                    press();
            }
        });
        new AniPress(mIconButton, iconText, Defs.AniType.Scale120);
        mBackButton = (Button) findViewById(R.id.backbutton);// 返回按钮
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back is ignored during edit mode, so the user leaves edit mode first with the
                // icon button.
                if (mButtongEditing)
                    return;
                MyApp.settingmanager().playClick();
                back();
            }
        });
        mGraphicRegion = (RelativeLayout) findViewById(R.id.graphicregion);
        Relayout.scaleView(mGraphicRegion);
        body = (RelativeLayout) findViewById(R.id.body);
        Relayout.scaleView(body);
        footer = (RelativeLayout) findViewById(R.id.footer);
        Relayout.scaleView(footer);
        rect1 = (RelativeLayout) findViewById(R.id.rect1);
        Relayout.scaleView(rect1);
        rect2 = (RelativeLayout) findViewById(R.id.rect2);
        Relayout.scaleView(rect2);
        color1 = (RelativeLayout) findViewById(R.id.color1);
        color1.addView(new DrawCameraRed(this));
        Relayout.scaleView(color1);
        color2 = (RelativeLayout) findViewById(R.id.color2);
        color2.addView(new DrawCameraBlue(this));
        Relayout.scaleView(color2);
        white1 = (RelativeLayout) findViewById(R.id.white1);
        white1.addView(new WhiteCornerBg(this));// 图标边框
        Relayout.scaleView(white1);
        white2 = (RelativeLayout) findViewById(R.id.white2);
        white2.addView(new WhiteCornerBg(this));// 图标边框
        Relayout.scaleView(white2);
        button1 = (Button) findViewById(R.id.button1);

        Relayout.scaleView(button1);
        button2 = (Button) findViewById(R.id.button2);
        Relayout.scaleView(button2);
        // A click that follows a set long flag is swallowed once; only the next click sends or
        // edits.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (long1)
                    long1 = false;
                else
                    button1pressed();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (long2)
                    long2 = false;
                else
                    button2pressed();
            }
        });
        icon1 = (IconText) findViewById(R.id.icon1);
        Relayout.scaleView(icon1);
        icon2 = (IconText) findViewById(R.id.icon2);
        Relayout.scaleView(icon2);
        text1 = (TextView) findViewById(R.id.text1);
        text1.setTextColor(0xff4b4b4b);
        text1.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(text1);
        text2 = (TextView) findViewById(R.id.text2);
        text2.setTextColor(0xff4b4b4b);
        text2.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(text2);
        new AniPress(button1, icon1, Defs.AniType.Scale105);
        new AniPress(button2, icon2, Defs.AniType.Scale105);

    }

    /**
     * The second scene button uses index 1; edit mode decides between editing and sending.
     */
    protected void button2pressed() {// 点击
        MyApp.settingmanager().playClick();
        if (mButtongEditing)
            editsecne(1);
        else
            sendsecne(1);

    }

    /**
     * Opens the sending screen with mCtrlID passed as the scene id and j as the button index, 0 or
     * 1.
     */
    private void sendsecne(int j) {
        Intent mIntent = new Intent(DetailCameraHkActivity.this, SceneSendActivity.class);
        mIntent.putExtra("extramsgboolean", true);
        mIntent.putExtra("extramsgcameraboolean", true);
        mIntent.putExtra("extramsgsceneid", mCtrlID);
        mIntent.putExtra("extramsgcamerabuttonid", j);
        startActivity(mIntent);

    }

    /**
     * Opens the editor with mCtrlID under the same key used to launch this screen, plus the button
     * index.
     */
    private void editsecne(int j) {
        Intent mIntent = new Intent(DetailCameraHkActivity.this, SceneEditingActivity.class);
        mIntent.putExtra("extramsgint0", mCtrlID);
        mIntent.putExtra("extramsgcamerabuttonid", j);
        mIntent.putExtra("extramsgcameraboolean", true);
        startActivity(mIntent);

    }

    /**
     * The first scene button uses index 0.
     */
    protected void button1pressed() {
        MyApp.settingmanager().playClick();
        if (mButtongEditing)
            editsecne(0);
        else
            sendsecne(0);

    }

    /**
     * Flips edit mode and redraws with ui(), which swaps the header and the frames around the
     * scene buttons.
     */
    protected void press() {
        MyApp.settingmanager().playClick();
        mButtongEditing = !mButtongEditing;
        ui();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Clears firstin on the first focus gain.
        if (hasFocus && firstin) {
            firstin = false;
        }

    }

    private void back() {
        finish();
    }

    /**
     * When the box slide ends, ani2 starts, so the text, body and footer fade in after the shade
     * and box.
     */
    private void ani1() {
        Animator.AnimatorListener aniEnd = new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ani2();
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {

            }
        };
        YoYo.with(Techniques.FadeIn).duration(dura1).playOn(mShadow);
        YoYo.with(Techniques.SlideInUp).duration(dura1).withListener(aniEnd).playOn(mRectBg);
    }

    /**
     * Fades the text region in over dura2 and the body and footer over dura4.
     */
    protected void ani2() {
        Animator.AnimatorListener aniEnd = new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationStart(Animator arg0) {

            }
        };
        YoYo.with(Techniques.FadeIn).duration(dura2).playOn(mTextRegion);
        YoYo.with(Techniques.FadeIn).duration(dura4).withListener(aniEnd).playOn(body);
        YoYo.with(Techniques.FadeIn).duration(dura4).playOn(footer);
    }

    /**
     * Rebuilds the header and scene buttons from config for mCtrlID, with the subtitle as floor
     * name, "-", then room name. Color.parseColor throws IllegalArgumentException on a color
     * string it cannot parse.
     */
    private void ui() {
        mainTextView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlID));// 标题
        String places = ACSettingManager.getPmng().getFloorFirstNameAtFloor(mFloorId) + "-"
                + ACSettingManager.getPmng().getRoomFirstNameAtFloor(mFloorId, mRoomId);
        subTextView.setText(places);
        int mIconInt = QuickFile.cvtHexStringToInt(ACSettingManager.getPmng()
                .getControlIconOffState(mCtrlID));
        // Edit mode shows the OK icon with a green shader; otherwise the control's off-state icon
        // in gray.
        iconText.setIcon(mButtongEditing ? Icons.ICON_OK : mIconInt);

        iconText.setShader(mButtongEditing ? Defs.colorShader(280, 0xff00ff00) : Defs
                .grayShader(280));
        iconTextSet.setVisibility(mButtongEditing ? View.GONE : View.VISIBLE);

        white1.setAlpha(mButtongEditing ? 1.0f : 0.0f);
        white2.setAlpha(mButtongEditing ? 1.0f : 0.0f);
        text1.setText(ACSettingManager.getPmng().getSceneCameraName(mCtrlID, true, 0));
        text2.setText(ACSettingManager.getPmng().getSceneCameraName(mCtrlID, true, 1));
        icon1.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getSceneCameraIcon(
                mCtrlID, true, 0)));
        icon2.setIcon(QuickFile.cvtHexStringToInt(ACSettingManager.getPmng().getSceneCameraIcon(
                mCtrlID, true, 1)));
        icon1.setColor(Color.parseColor(ACSettingManager.getPmng().getSceneCameraColor(mCtrlID,
                true, 0)));
        icon2.setColor(Color.parseColor(ACSettingManager.getPmng().getSceneCameraColor(mCtrlID,
                true, 1)));
        // Edit mode hides the spinner by alpha, hides the titles and shows the define text in
        // their place.
        progressBar.setAlpha(mButtongEditing ? 0.0f : 1.0f);
        mainTextView.setVisibility(mButtongEditing ? View.GONE : View.VISIBLE);
        subTextView.setVisibility(mButtongEditing ? View.GONE : View.VISIBLE);
        defineTextView.setVisibility(mButtongEditing ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Called from handleMessage for MSG_PLAY_UI_UPDATE.
     */
    private void updateRealPlayUI() {
    
    }
}
