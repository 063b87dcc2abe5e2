/*
 * Runs either a registration screen or a password-recovery screen, chosen once in onCreate from an
 * intent extra. The user first requests an SMS code, which greys out the code button for 60
 * seconds through a delayed handler message; a successful reply records the phone number the code
 * went to. Submitting then checks the agreement box (registration only), that the phone field
 * still matches that recorded number, the code, and the two passwords, and posts either a register
 * request or a password-reset request. The recorded number, the button's Boolean tag and
 * isFindPassword are the state these steps share.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.json.GetVerificationCodeResponseCode;
import ac.json.RegisterResponseData;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sytezo.d3a.R;

import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    // edit_text
    private EditText passwordFirstEdtiText;
    private EditText passwordSecondEditText;
    private EditText mobilePhoneEditText;
    private EditText verficationCodeEditText;

    // button
    private Button getVerficationCodeButton;

    // checkbox
    private CheckBox isAgreeCheckBox;

    /**
     * Acts only on ENABLE_BUTTON messages, which disableButton posts with a 60-second delay to end
     * the countdown.
     */
    private Handler handler;

    /**
     * Message code posted to and checked by the handler; its value only has to differ from any
     * other message sent to this handler.
     */
    private static final int ENABLE_BUTTON = 10086;

    /**
     * mobilePhoneNumberReceiveVerification 用于存储, 上一次用户获取验证码的 手机号
     * 只有上一次获取验证码的手机号 要和用户现在填写的注册手机号,一致, 才可以注册
     * 如果没有 获取验证码, 或者 手机号不一致都不允许注册;
     */
    private String mobilePhoneNumberReceiveVerification = "";

    //标志位, 这个activity 是找回密码
    private boolean isFindPassword;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        letSystemBarColorful();

        // The first listener closes the screen and the second runs submit, so the action bar holds
        // the submit action.
        addCustomActionBar(R.string.register_activity_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        }, null, "e616");

        mobilePhoneEditText = (EditText) findViewById(R.id.register_activity_phone_number_edit_text);
        verficationCodeEditText = (EditText) findViewById(R.id.register_activity_verification_code_edit_text);
        passwordSecondEditText = (EditText) findViewById(R.id.registerActivityConfirmPasswordEditText);
        passwordFirstEdtiText = (EditText) findViewById(R.id.registerActivityPasswordEditText);

        // All four fields get this activity as listener; onClick clears whichever field was
        // tapped.
        this.setOnclickListenerOnTextViewDrawable(this, mobilePhoneEditText, verficationCodeEditText, passwordSecondEditText, passwordFirstEdtiText);

        // The button's tag starts out null, which onClick treats the same as enabled, so the first
        // request is always allowed.
        getVerficationCodeButton = (Button)getViewAndSetOnClickListener(R.id.registerActivityGetVerficationCode, this);
        // Returning true marks the message as handled; the callback only restores the code button
        // once the countdown ends.
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == ENABLE_BUTTON) {
                    enableButton(getVerficationCodeButton);
                }
                return true;
            }
        });

        /**
         * 注册界面的 同意用户协议，项
         */
        isAgreeCheckBox = (CheckBox) findViewById(R.id.registerActivityIsAgree);
        getViewAndSetOnClickListener(R.id.register_activity_agree_clause, this); //用户协议的 超链接


        // 判断界面是做找回密码的动作还是做注册的动作
        String isFindValue = getIntent().getStringExtra("is_find_password");
        // Only the exact value "yes" selects recovery; a missing extra or any other value gives
        // registration.
        this.isFindPassword = (isFindValue != null && isFindValue.equals("yes")) ;

        if (isFindPassword) {
            changeUIForFindPassword();
        }
    }


    private void changeUIForFindPassword() {
        // The agreement row is hidden because submit skips the agreement check in recovery mode.
        setCustomerTitle(R.string.findPassword);
        //不需要同意用户协议了
        this.findViewById(R.id.agree).setVisibility(View.GONE);
    }

    /**
     * 点击提交按钮 提交注册的响应时间
     */
    private void submit() {

         // 如果是注册的话, 需要验证是否同意用户协议
        if (this.isFindPassword == false) {
            // Reached only in registration mode; an unchecked box stops submission before any
            // field is checked.
            if (!isAgreeCheckBox.isChecked()) {
                Toast.makeText(RegisterActivity.this, R.string.notAgree, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Each ACCheck call returns null for invalid input, and a null ends submit without sending
        // anything.
        String mobilePhoneStr = ACCheck.checkMobilePhone(mobilePhoneEditText, this);
        if(mobilePhoneStr == null)
            return;

        // 手机号错了， 或者没有收到验证码 直接 return;
        if (!mobilePhoneStr.equals(mobilePhoneNumberReceiveVerification)) {
            // Reached when no code was ever sent successfully (the recorded number is still empty,
            // so it differs from any checked number) or when the number was edited after the code
            // was sent.
            Toast.makeText(RegisterActivity.this, R.string.MobileNumberIsChange, Toast.LENGTH_SHORT).show();
            return;
        }

        String verificationCodeStr = ACCheck.checkVerificationCode(verficationCodeEditText, RegisterActivity.this);
        if(verificationCodeStr == null)
            return;

        // Both password fields are passed in; a null result means they failed the check, so
        // nothing is sent.
        String passwordStr = ACCheck.checkPassword(passwordFirstEdtiText, passwordSecondEditText, RegisterActivity.this);
        if(passwordStr == null)
            return;

        if (isFindPassword) {
            // The recovery request sends the password under new_password, and its base params come
            // from the two-argument getBaseParams without a context.
            Map<String, String> params = DataProvider.getBaseParams("eliteall.login", "verifyMobilePhone");

            params.put("mobile_phone", mobilePhoneStr);
            params.put("new_password", passwordStr);
            params.put("phone_validate_code", verificationCodeStr);

            // Initialize a new CustomRequest for REST call
            DataProvider.CustomRequest<RegisterResponseData> getVerficationCodeRequest = new DataProvider.CustomRequest<RegisterResponseData>(
                    "https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, RegisterResponseData.class,
                    new Response.Listener<RegisterResponseData>() {
                        @Override
                        public void onResponse(RegisterResponseData response) {
                            // On success it shows a toast and closes without setting a result for
                            // the caller.
                            showToast("设置密码成功");
                            finish();
                        }
                    }, new DataProvider.BaseErrorListener(this), false, this);

            // Enqueue :)
            DataProvider.getInstance(this).addToRequestQueue(getVerficationCodeRequest);
            return;
        } else {
            // The registration request sends the password under password and builds its base
            // params with this activity as the extra argument.
            Map<String, String> params = DataProvider.getBaseParams("eliteall.register", "register", this);

            params.put("mobile_phone", mobilePhoneStr);
            params.put("password", passwordStr);
            params.put("phone_validate_code", verificationCodeStr);

            // Initialize a new CustomRequest for REST call
            DataProvider.CustomRequest<RegisterResponseData> getVerficationCodeRequest = new DataProvider.CustomRequest<RegisterResponseData>(
                    "https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, RegisterResponseData.class,
                    new Response.Listener<RegisterResponseData>() {
                        @Override
                        public void onResponse(RegisterResponseData response) {
                            // 保存用户名, 返回登陆界面
                            PreferenceManager.saveUserName(RegisterActivity.this, mobilePhoneStr);
                            // The phone number is saved as the user name, then RESULT_OK goes back
                            // to the caller with an intent addressed to LoginActivity.
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new DataProvider.BaseErrorListener(this), false, this);

            // Enqueue :)
            DataProvider.getInstance(this).addToRequestQueue(getVerficationCodeRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_activity_phone_number_edit_text:
            case R.id.register_activity_verification_code_edit_text:
            case R.id.registerActivityPasswordEditText:
            case R.id.registerActivityConfirmPasswordEditText:
                // Guards the cast in case one of these ids ever belongs to a view that is not an
                // EditText.
                if (v instanceof EditText) {
                    ((EditText)v).setText("");
                }
                break;


            // The tag is null before any request, false while a request or countdown is active,
            // and true after enableButton; the cast unboxes the stored Boolean.
            case R.id.registerActivityGetVerficationCode:
                // 如果获取验证码的按钮不可以用, 要弹出提示
                if (getVerficationCodeButton.getTag() == null || (boolean) getVerficationCodeButton.getTag()) {
                    // button 可用, 说明 此时 是可以获取验证码的
                    getVerfivationCode();
                } else {
                    // Pressed during the countdown, so a toast is shown instead of a new request.
                    Toast.makeText(RegisterActivity.this, R.string.register_toast_verification, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.register_activity_agree_clause:
                shortStartActivity(AgreementActivity.class);
                break;

            default:
                // Any id not listed above shows the shared undefined-listener toast.
                showUndefineListenerToast();
        }
    }


    /**
     * 点击获取验证码的 动作
     */
    private void getVerfivationCode() {
        // An invalid number stops here, before the button is disabled, so no countdown starts.
        String mobilePhoneStr = ACCheck.checkMobilePhone(mobilePhoneEditText, this);
        if(mobilePhoneStr == null)
            return;

        if (this.isFindPassword) {
            // Recovery mode reads the reply as a plain String and does not inspect it.
            Map<String, String> params = DataProvider.getBaseParams("eliteall.login", "sendMobileVerifyCode");

            params.put("mobile_phone", mobilePhoneStr);

            // 按钮 disable
            disableButton(getVerficationCodeButton);

            // Initialize a new CustomRequest for REST call
            DataProvider.CustomRequest<String> getVerficationCodeRequest = new DataProvider.CustomRequest<String>(
                    "https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, String.class,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The number is recorded only when the request succeeds; submit
                            // compares against it later.
                            mobilePhoneNumberReceiveVerification = mobilePhoneStr;
                            Toast.makeText(RegisterActivity.this, R.string.verificationSent, Toast.LENGTH_SHORT).show();
                        }
                    }, new DataProvider.BaseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    // An error re-enables the button at once; the delayed ENABLE_BUTTON message is
                    // still queued and sets the same state again later.
                    enableButton(getVerficationCodeButton);
                }
            }, false, this);

            // Enqueue :)
            DataProvider.getInstance(this).addToRequestQueue(getVerficationCodeRequest);
        } else {
            // Registration mode uses its own send-code method, and the reply says whether the
            // number is already registered.
            Map<String, String> params = DataProvider.getBaseParams("eliteall.register", "sendRegMobileValidateCode");

            params.put("mobile_phone", mobilePhoneStr);

            // 按钮 disable
            disableButton(getVerficationCodeButton);

            // Initialize a new CustomRequest for REST call
            DataProvider.CustomRequest<GetVerificationCodeResponseCode> getVerficationCodeRequest = new DataProvider.CustomRequest<GetVerificationCodeResponseCode>(
                    "https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", params, GetVerificationCodeResponseCode.class,
                    new Response.Listener<GetVerificationCodeResponseCode>() {
                        @Override
                        public void onResponse(GetVerificationCodeResponseCode response) {

                            // 手机号已经存在
                            if (response.getIs_exist() == 1) {
                                // button 可用
                                Toast.makeText(RegisterActivity.this, R.string.phoneNumAlradyExist, Toast.LENGTH_SHORT).show();
                                // When is_exist is 1 the number is already registered: the button
                                // is usable again and the number is not recorded, so submit will
                                // refuse it.
                                enableButton(getVerficationCodeButton);
                            } else {
                                // When is_exist is anything but 1, the code counts as sent and the
                                // number is recorded for submit.
                                mobilePhoneNumberReceiveVerification = mobilePhoneStr;
                                Toast.makeText(RegisterActivity.this, R.string.verificationSent, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new DataProvider.BaseErrorListener(this) {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    enableButton(getVerficationCodeButton);
                }
            }, false, this);

            // Enqueue :)
            DataProvider.getInstance(this).addToRequestQueue(getVerficationCodeRequest);
        }
    }

    /**
     * diable 按钮, 开始计时
     * @param button
     */
    private void disableButton(Button button) {
        // 按钮 disable
        button.setTag(false);
        // The grey text only shows the state; onClick decides from the tag set just above.
        button.setTextColor(getResources().getColor(R.color.text_color_gray));
        // 60 * 1000 = 60000 ms, so the button comes back one minute after the request, whatever
        // the request's outcome.
        handler.sendEmptyMessageDelayed(ENABLE_BUTTON, 60 * 1000);
    }

    /**
     * 激活 button
     * @param button
     */
    private void enableButton(Button button) {
        // Setting the tag to true is what lets onClick accept the next request.
        button.setTag(true);
        button.setTextColor(getResources().getColor(R.color.register_activity_get_verification_code_button_text_color));
    }
}
