/*
 * Lists the projects the post manager reports as tappable rows, and a tap asks the post manager to
 * export that project with this activity as the callback. The post manager then drives the
 * progress bar through postStart and postDone. When the project file is done, a success stores the
 * IP, port and file as device info and returns RESULT_OK, a failure shows a toast, and in both
 * cases the activity finishes. The back action interrupts the post manager before leaving.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.HomeSettingManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.mobeta.android.demodslv.DSLVProfileBed;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBarUtils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

public class SettingListProject extends BaseActivity implements InterfaceSettingRow, InterfacePost {

    private ActionBar mActionBar;

    private RelativeLayout progressbg;

    private SmoothProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the add_ steps, since each looks up its views in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_list_project);
        add_actionbar();
        // The progress bar is set up before the rows exist, because postStart and postDone
        // dereference mProgressBar.
        add_progress_bar();
        add_setting_list();
    }


    private void add_actionbar() {
        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        mActionBar.addItem(ActionBarItem.Type.Mail, R.id.action_bar_placeholder);
        mActionBar.setTitle("");
        mActionBar.setColor(MyApp.settingmanager().getColor());
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            public void onActionBarItemClicked(int id) {
                // Only id -1 is handled, as back; any other id, including the Mail item, does
                // nothing here.
                if (id == -1) {
                    backOneLevel();
                    return;
                }
            }
        });
    }

    public void backOneLevel() {
        // Stops any post manager work before the activity closes, then plays a left-to-right slide
        // transition.
        MyApp.postmanager().interupt();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void add_progress_bar() {
        progressbg = (RelativeLayout) findViewById(R.id.ppp);
        Relayout.scaleView(progressbg);
        mProgressBar = (SmoothProgressBar) findViewById(R.id.progressbar);

        LinearInterpolator interpolator = new LinearInterpolator();
        mProgressBar.setSmoothProgressDrawableInterpolator(interpolator);

        mProgressBar.setSmoothProgressDrawableReversed(false);
        mProgressBar.setSmoothProgressDrawableMirrorMode(false);
        // The stroke width comes from the design value 12, converted by Relayout.cvtDesignDp.
        mProgressBar.setSmoothProgressDrawableStrokeWidth(Relayout.cvtDesignDp(12));
        mProgressBar.setSmoothProgressDrawableSeparatorLength(0);
        mProgressBar.setSmoothProgressDrawableProgressiveStopSpeed(1f);
        // One section with a zero-length separator draws as a single continuous bar.
        mProgressBar.setSmoothProgressDrawableSectionsCount(1);

        int[] backgrounds = Defs.getProgressBarBackgroundColors();
        // The width just set is read back, so the background drawable matches it; the cast assumes
        // the indeterminate drawable is a SmoothProgressDrawable.
        float strokeWidth = ((SmoothProgressDrawable) mProgressBar.getIndeterminateDrawable()).getStrokeWidth();
        mProgressBar.setSmoothProgressDrawableBackgroundDrawable(SmoothProgressBarUtils
                .generateDrawableWithColors(backgrounds, strokeWidth));

        int[] colors = Defs.getProgressBarColors();
        mProgressBar.setSmoothProgressDrawableColors(colors);

        // Alpha 0 keeps the bar laid out but invisible until postStart.
        mProgressBar.setAlpha(0f);
    }

    private void add_setting_list() {
        LinearLayout container = (LinearLayout) findViewById(R.id.floor_linearlayout);
        SettingRowItem rowitem = null;
        int projectCount = MyApp.postmanager().getProjectCount();
        int i;
        for (i = 0; i < projectCount; i++) {
            // Every row uses section 0 and row = project index; TITLE hides the detail text and
            // icon. In SettingRowItem, section 0 never blinks, but the row with index 2 gets the
            // dot icon.
            rowitem = new SettingRowItem(this, 0, i, Defs.RowType.TITLE, MyApp.postmanager().getProjectName(i), "", true, this);
            container.addView(rowitem);
        }

    }

    /**
     * The section is ignored; the row is the project index passed to exportProject, after setPost
     * registers this activity.
     */
    public void settingRowPressed(int section, int row) {
        MyApp.settingmanager().playClick();
        MyApp.postmanager().setPost(this);
        MyApp.postmanager().exportProject(row, this);
    }

    public void postDone(int state) {
        // The bar stops and hides for every state, but only POST_CODE_PROJECT_FILE_DONE leads on
        // to a result and finish.
        mProgressBar.progressiveStop();
        mProgressBar.setAlpha(0f);
        if (state == Defs.POST_CODE_PROJECT_FILE_DONE) {
            if (MyApp.postmanager().getSuc()) {
                HomeSettingManager.setDeviceInfoAfterDownConfig(MyApp.postmanager().getIP(), MyApp.postmanager()
                        .getPort(), MyApp.postmanager().getFile());
                // RESULT_OK is set only on success; a failed download finishes without setting a
                // result.
                setResult(Activity.RESULT_OK);
            } else {
                showToast("下载配制失败");
            }
            finish();
        }
    }

    public void postStart() {
        mProgressBar.progressiveStart();
        mProgressBar.setAlpha(1f);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any resultCode for this request starts DSLVProfileBed with FLAG_ACTIVITY_CLEAR_TOP,
        // which drops activities above an existing instance in the task.
        if (requestCode == Defs.REQUEST_CODE_DIALOG_DONE_FOR_IMPORT_PROJECT) {
            Intent loginIntent = new Intent(getApplicationContext(), DSLVProfileBed.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
        }
    }
}
