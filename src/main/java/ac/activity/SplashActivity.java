/*
 * Shows the splash layout, asks for camera, phone-state, audio and storage permissions, and then
 * sends the user to the next screen. If a permission is refused or the request errors, the
 * activity just finishes. When a user id is stored and the server login is already in place, it
 * loads settings through ACSettingManager and starts a background login: TCP if loading succeeded,
 * UDP if it failed. It then waits until at least two seconds have passed and opens either the home
 * screen or the first-time profile setup. Otherwise a timer opens the login screen after two
 * seconds.
 */
package ac.activity;

import ac.common.ACSettingManager;
import ac.common.Constant;
import ac.common.PreferenceManager;
import ac.common.network.TCP.TCPSenderTao;
import ac.entity.Customer;
import ac.util.OSUtils;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.sytezo.d3a.R;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个activity的作用 是什么?
 *
 * 1) 显示 splash 启动的背景,
 * 2) 连接到服务器, 发布服务器连接
 * 3) 登陆到服务器
 */

public class SplashActivity extends BaseActivity {

    /**
     * Time at which the permission result arrived; both ACSettingManager callbacks subtract it
     * from the current time to keep the splash up for two seconds.
     */
    private long beginTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one Boolean that is true only if every listed permission is granted;
        // observing on the main thread lets the consumer call finish and start activities
        // directly.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        // A single refused permission ends the activity without moving to any
                        // other screen.
                        if(!aBoolean){
                            finish();
                            return;
                        }
                        beginTime = System.currentTimeMillis();
                        // 如果这个值 是 -1 说明这个用户还没有登陆过
                        String userIdString = PreferenceManager.getCurrentUserId(SplashActivity.this).toString();
                        if(!userIdString.equals("-1")) {
                            // The preference name is set to this user's id before getUserInf and
                            // ACSettingManager.init run; when the id is "-1" the name is left as
                            // it was.
                            Constant.setMyPreferenceName(userIdString);
                        }

                        // 如果这台手机上 已经有人登陆，并且登陆到了这台服务器, 直接就进入主界面
                        if(!userIdString.equals("-1") && TCPSenderTao.isLoginedToServer()) {

                            // Final so both listener callbacks can read it; its infComplete result
                            // picks the next screen.
                            final Customer user = PreferenceManager.getUserInf(SplashActivity.this);
                            // 获得其它人信息
                            ACSettingManager.init(SplashActivity.this, new ACSettingManager.DownloadTask.DownloadListener() {
                                @Override
                                public void onSuccess() {
                                    // The HMS connection is tried only on EMUI devices, and its
                                    // result is only logged.
                                    if(OSUtils.isEmui()){
                                        HMSAgent.connect(SplashActivity.this, new ConnectHandler() {
                                            @Override
                                            public void onConnect(int i) {
                                                Log.d("App","HMS connect end:"+i);
                                            }
                                        });
                                    }
                                    // 登陆到TCP服务器
                                    Thread loginToTCPServerThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TCPSenderTao.loginToTCPServer();
                                        }
                                    });
                                    // The login thread is never joined, so the screen change below
                                    // does not wait for the login to finish.
                                    loginToTCPServerThread.start();
                                    long endTime = System.currentTimeMillis();

                                    // For example, if settings finished loading 700 ms after
                                    // beginTime, the thread sleeps 1300 ms, so the splash shows
                                    // for about two seconds; after 2000 ms or more there is no
                                    // wait.
                                    if (endTime - beginTime < 2000) {
                                        try {
                                            Thread.sleep(2000 - (endTime - beginTime));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // 完善好资料登陆，进入主界面
                                    if (user.infComplete()) {
                                        shortStartActivity(HomeActivity.class);
                                    } else {
                                        // 没有完成用户信息的注册, 进入第一次登陆信息填写界面
                                        shortStartActivity(PersonalSettingActivity.class, new String[] { "isFirst", "yes" });
                                    }

                                    // Finishing after the new activity starts takes the splash off
                                    // the back stack.
                                    finish();
                                }

                                @Override
                                public void onFail(String msg) {
                                    // When settings fail to load, the UDP login is started instead
                                    // of the TCP one, and navigation still goes ahead with the
                                    // stored user.
                                    Thread threadTest = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TCPSenderTao.loginToUDP();
                                        }
                                    });
                                    threadTest.start();
                                    long endTime = System.currentTimeMillis();

                                    if(endTime - beginTime < 2000) {
                                        try {
                                            Thread.sleep(2000 - (endTime - beginTime));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // 完善好资料登陆，进入主界面
                                    if(user.infComplete()) {
                                        shortStartActivity(HomeActivity.class);
                                    } else {
                                        // 没有完成用户信息的注册, 进入第一次登陆信息填写界面
                                        shortStartActivity(PersonalSettingActivity.class, new String[]{"isFirst", "yes"});
                                    }

                                    finish();
                                }
                            });

                        } else {
                            // 这里只需等待2秒, 然后跳转到登陆界面
                            Timer timer = new Timer();
                            // Timer runs the task on its own background thread after a fixed 2000
                            // ms, counted from scheduling and not from beginTime.
                            timer.schedule(
                                    new TimerTask() {
                                        @Override
                                        public void run() {
                                            shortStartActivity(LoginActivity.class);
                                            finish();
                                        }
                                    }, 2000
                            );
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // An error from the permission request closes the activity in the same way
                        // a refusal does.
                        finish();
                    }
                });
    }
}
