/*
 * Collects profile details on first login and uploads a cropped avatar. finishSetting validates
 * the nickname and email, maps the gender spinner to "1" or "2", saves everything through
 * SaveUserInf and moves to the home screen on success. For the avatar, a dialog picks gallery or
 * camera; the camera writes to auxUri and the gallery returns its own Uri, and both then go to a
 * crop intent that writes a 150×150 JPEG to auxUri. A successful crop starts the upload, which
 * stores the returned avatar URL. auxUri is a lazily created temp file whose Uri survives activity
 * recreation through the saved state.
 */
package ac.activity;

import ac.common.ACCheck;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.SaveUserInf;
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.sytezo.d3a.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class SettingFirstLoginActivity extends BaseActivity implements View.OnClickListener {

    // 自定义的request code
    private static final int CAMERA_REQUEST_CODE = 2323;
    /**
     * Request codes that let onActivityResult tell the camera, crop and gallery results apart.
     */
    private static final int CROP_REQUEST_CODE = 4351;
    private static final int PICK_FROM_GALLERY_CODE = 7878;

    // uri // 保存 从 相机中拍摄 or 相册 -> 截取之后的 照片地址
    private Uri auxUri = null;

    // UI
    private NetworkImageView userAvatar;
    private TextView birthDayTextView;
    private Spinner sexSpinner;
    private EditText nickNameEditText, emailEditText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_first_login);
        letSystemBarColorful();

        addCustomActionBar(R.string.first_login_setting_activity_label, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetting();
            }
        }, null, "e616");

        userAvatar = (NetworkImageView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityUserPicture, this);

        // Restores auxUri after recreation, since the camera or crop app may write to it while
        // this activity is gone.
        if (savedInstanceState != null)
            auxUri = savedInstanceState.getParcelable("auxUri");

        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the output Uri so the camera and crop results can still find the file after
        // recreation.
        outState.putParcelable("auxUri", auxUri);
    }

    protected void initUI() {
        birthDayTextView = (TextView) getViewAndSetOnClickListener(R.id.settingFirstLoginActivityBirthday, this);
        sexSpinner = (Spinner) findViewById(R.id.settingFirstLoginActivityGender);
        // Options come from the sexSpinnerChoice array; finishSetting uses only the selected
        // position, not the text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sexSpinnerChoice, R.layout.drop_item);
        sexSpinner.setAdapter(adapter);
        nickNameEditText = (EditText) findViewById(R.id.settingFirstLoginActivityNickName);
        emailEditText = (EditText) findViewById(R.id.settingFirstLoginActivityEmail);
    }

    private void finishSetting() {
        // Returns null for an empty field, and that ends finishSetting.
        String nickName = ACCheck.checkEmpty(nickNameEditText, SettingFirstLoginActivity.this, R.string.nickNameEmptyToastInf);
        if (nickName == null)
            return;

        String email = ACCheck.checkEmail(emailEditText, this);
        if(email == null)
            return;

        // Sent exactly as shown, for example "1991年 1月 1日"; if no date was picked, this is
        // whatever text the layout gave the view.
        String birthday = birthDayTextView.getText().toString();

        // Position 0 sends "1"; any other position, such as 1, sends "2".
        String sex = sexSpinner.getSelectedItemPosition() == 0 ? "1" : "2";

        SaveUserInf saveUserInf = new SaveUserInf(SettingFirstLoginActivity.this, new SaveUserInf.savedListener() {
            @Override
            public void onSuccess(Context context) {
                // Closes this screen, then opens the home screen, only after the save reports
                // success.
                finish();
                shortStartActivity(HomeActivity.class);
            }

            @Override
            public void onFail(Context context) {

            }
        });
        // Arguments alternate key and value: four fields in eight arguments.
        saveUserInf.save("cust_name", nickName, "sex", sex, "email", email,
        "birthday", birthday);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.settingFirstLoginActivityBirthday:
                // The picker opens on 1 January 1991 because its month argument is zero-based.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so picking March gives 2 and the text shows
                        // 3月.
                        birthDayTextView.setText( year + "年 " + (monthOfYear+1) + "月 " + dayOfMonth + "日" );
                    }
                }, 1991, 0, 1).show();
                break;

            case R.id.settingFirstLoginActivityUserPicture:
                new AlertDialog.Builder(this)
                        .setTitle("从哪里获取图片")
                        .setItems(new CharSequence[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the gallery and 1 is the camera, in the order of the
                                // item array.
                                if(which == 0) {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, PICK_FROM_GALLERY_CODE);
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                    // The camera writes the photo into the auxUri file instead of
                                    // returning it, and getAuxUri creates that file if needed.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getAuxUri());
                                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();

                break;

            default:
                Toast.makeText(this, R.string.common_toast_text_undefine_listener, Toast.LENGTH_SHORT).show();
        }
    }


    // 生成一个位于手机上的 地址
    private File createImageFile() {
        // Creates a file in the external storage root whose name has the prefix temp, a generated
        // middle part and a .jpg suffix.
        File storageDir = Environment.getExternalStorageDirectory();
        try {
            File image = File.createTempFile(
                    "temp",  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            return image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when creation fails; getAuxUri then leaves auxUri null, and startPhotoCrop
        // reports it.
        return null;
    }


    // 跳转到剪裁界面, 并保存退出来之后的 照片到 auxUri
    public void startPhotoCrop(Uri source) {
        // Needs both a source image and a writable output file; otherwise it shows a toast and
        // stops.
        if (source == null || getAuxUri() == null) {
            Toast.makeText(this, "无法创建图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // A 1:1 aspect and a 150×150 output; with return-data false the cropped JPEG is written to
        // auxUri instead of being returned in the intent.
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

    /**
     * 得到 从照相机 和相册中得到了图片地址之后, 执行到这个函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any of the three requests is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The photo is already in auxUri, so cropping reads that file and writes its
                // result back to the same Uri.
                case CAMERA_REQUEST_CODE:
                    // 用户取了照片之后，在相片上的位置
                    startPhotoCrop(auxUri);
                    break;

                case PICK_FROM_GALLERY_CODE:
                    // The gallery returns the chosen image's Uri in the result intent.
                    Uri source = data.getData();
                    startPhotoCrop(source);
                    break;

                case CROP_REQUEST_CODE:
                    // After cropping, auxUri holds the final image, which is then uploaded.
                    uploadAvatar();
                    break;
            }
        }
    }

    private void uploadAvatar() {

        // auxUri comes from Uri.fromFile, so getPath gives the path on disk.
        File file = new File(auxUri.getPath());
        // upload file

        Map<String, String> params = DataProvider.getBaseParams("eliteall.customer", "setCustAvatar", this);

        // Sends the cropped file together with the base params for the avatar call; errors go to
        // the shared error listener.
        DataProvider.getInstance(this).addToRequestQueue(new DataProvider.ImageUploadWithVolley("https://203.0.113.10/eliteall/3187/hosts/openapi/api.php", new DataProvider.BaseErrorListener(this),
                new Response.Listener<SaveUserAvatarResponse>() {
                    @Override
                    public void onResponse(SaveUserAvatarResponse response) {
                        // Stores the server's avatar URL, then shows the local cropped file in the
                        // image view.
                        PreferenceManager.setUserAvatar(SettingFirstLoginActivity.this, response.getAvatar_url());
                        userAvatar.setImageURI(getAuxUri());
                    }
                }, file, params, SettingFirstLoginActivity.this));
    }

    private Uri getAuxUri() {
        // Creates the file only on first use, so the camera and crop steps share one Uri.
        if (auxUri == null) {
            File file = createImageFile();
            if (file != null)
                auxUri = Uri.fromFile(file);
        }
        return auxUri;
    }
}
