/*
 * Lets the user edit one scene by browsing the building's floors and then their rooms in editing
 * mode. onCreate reads the scene id, camera data and mode flags from the intent and, unless opened
 * for a timer, marks the scene manager as editing until onDestroy clears it. Floor tiles report
 * taps through call(), which sends password-protected floors through a dialog and other floors
 * straight to startFloor. Confirming saves the scene, then either finishes at once or runs a
 * rename dialog followed by an icon dialog, with each step started from onActivityResult.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

public class SceneEditingActivity extends BaseActivity implements InterfaceCall {
    private ImageView mImageView;
    private ActionBar mActionBar;
    private Button actionBarButton;
    private final Handler mHandler = new Handler();

    /**
     * The scene id from extramsgint0, also handed to the rename and icon dialogs.
     */
    private int mSceneID;
    /**
     * The camera button index, sent with isCamera to the scene manager and the dialogs.
     */
    private int mIndex;
    private boolean isCamera = false;
    /**
     * When true and the scene is not a camera scene, confirming finishes without the rename and
     * icon dialogs.
     */
    private boolean mIsSceneButton;
    /**
     * Timer mode skips the scene manager's editing state in both onCreate and onDestroy and
     * finishes right after saving.
     */
    private boolean isTimer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_editing);
        mSceneID = getIntent().getIntExtra("extramsgint0", 0);
        mIndex = getIntent().getIntExtra("extramsgcamerabuttonid", 0);
        isCamera = getIntent().getBooleanExtra("extramsgcameraboolean", false);
        mIsSceneButton = getIntent().getBooleanExtra("extramsgboolean", false);
        isTimer = getIntent().getBooleanExtra("extramsgtimerboolean", false);
        if (!isTimer) {
            // Pairs with the matching reset in onDestroy, so the editing state lasts exactly as
            // long as this activity.
            MyApp.scenemanager().setEditingState(true, mIsSceneButton, mSceneID, isCamera, mIndex);
        }
        add_actionbar_button();
        add_actionbar();
        add_imageview();
        add_floor_list();
    }

    @Override
    protected void onDestroy() {
        // The rows and pages opened from here write into the scene only while it is being edited.
        if (!isTimer) {
            MyApp.scenemanager().setEditingState(false, mIsSceneButton, mSceneID, isCamera, mIndex);
        }
        super.onDestroy();
    }

    private void add_actionbar_button() {
        actionBarButton = (Button) findViewById(R.id.actionbarbutton);
        actionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionbarTitlePressed();
            }
        });
    }

    private void actionbarTitlePressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is refreshed on resume because the rename step in onActivityResult changes the
        // editing name.
        mActionBar.setTitle(MyApp.scenemanager().getEditingName());
        mActionBar.setColor(Defs.sceneEditActionBarColor);
    }


    private void add_floor_list() {
        LinearLayout contentView = (LinearLayout) findViewById(R.id.floor_linearlayout);
        int floorCount = ACSettingManager.getPmng().getFloorCount();
        // Floors go two per row: with 5 floors the rows hold (0,1), (2,3) and (4) with an empty
        // right half.
        for (int i = 0; i < floorCount; i += 2) {
            LinearLayout floor_line_layout = new LinearLayout(this);
            floor_line_layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Relayout.cvtDesignDp(264));
            lp.setMargins(Relayout.cvtDesignDp(4), 0, Relayout.cvtDesignDp(4), Relayout.cvtDesignDp(8));
            floor_line_layout.setLayoutParams(lp);
            contentView.addView(floor_line_layout);

            LinearLayout viewl = new LinearLayout(this);
            LinearLayout viewr = new LinearLayout(this);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp1.setMargins(0, 0, Relayout.cvtDesignDp(4), 0);
            lp2.setMargins(Relayout.cvtDesignDp(4), 0, 0, 0);
            viewl.setLayoutParams(lp1);
            viewr.setLayoutParams(lp2);
            floor_line_layout.addView(viewl);
            floor_line_layout.addView(viewr);

            // Each tile gets this activity as its callback, so a tap reaches call().
            viewl.addView(new RectFloor(this, null, i, true, this));
            int p = i + 1;
            if (p < floorCount) {
                viewr.addView(new RectFloor(this, null, p, true, this));
            }
        }
    }

    private void add_imageview() {
        mImageView = (ImageView) findViewById(R.id.imageview);
        Relayout.scaleView(mImageView);
    }

    private void add_actionbar() {
        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        mActionBar.setTitle(MyApp.scenemanager().getEditingName());
        mActionBar.addItem(ActionBarItem.Type.Gallery, R.id.action_bar_gallery);
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int itemPosition) {
                // -1 is the home item
                if (itemPosition == -1) {
                    // Home finishes without saving here, though didfinish still reports
                    // RESULT_CODE_OK.
                    cancelPressed();
                } else {
                    ActionBarItem ai = mActionBar.getItem(itemPosition);
                    int id = ai.getItemId();
                    if (id == R.id.action_bar_gallery) {
                        okPressed();
                    }
                }
            }
        });
    }

    private void cancelPressed() {
        didfinish();
    }

    private void okPressed() {
        // The scene is saved before any dialog, in every mode.
        MyApp.scenemanager().saveDataToPlist();
        if (isTimer) {
            didfinish();
        } else {
            // Camera scenes always go through the rename and icon dialogs; they also receive the
            // camera extras.
            if (isCamera) {
                Intent dialogIntent = new Intent(this, DialogActivity.class);
                dialogIntent.putExtra("extramsgsceneid", mSceneID);
                dialogIntent.putExtra("extramsgcameraboolean", isCamera);
                dialogIntent.putExtra("extramsgcamerabuttonid", mIndex);
                dialogIntent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_SCENE_0);
                startActivityForResult(dialogIntent, Defs.REQUEST_CODE_DIALOG_DONE_RENAME);
            } else {
                if (mIsSceneButton) {
                    didfinish();
                } else {
                    Intent dialogIntent = new Intent(this, DialogActivity.class);
                    dialogIntent.putExtra("extramsgsceneid", mSceneID);
                    dialogIntent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_SCENE_0);
                    startActivityForResult(dialogIntent, Defs.REQUEST_CODE_DIALOG_DONE_RENAME);
                }
            }
        }
    }

    /**
     * Routes by room count: none shows a toast, one opens that room directly, more opens the
     * floor's room list. Both targets are opened in editing mode.
     */
    public void startFloor(int floorid) {
        int roomcnt = ACSettingManager.getPmng().getRoomCountAtFloor(floorid);
        if (roomcnt == 0) {
            Defs.toast(Defs.FLOOR_EMPTY);
        } else if (roomcnt == 1) {
            // With a single room, room index 0 is opened directly.
            Intent intent = new Intent(this, RoomActivity.class);
            intent.putExtra("extramsgint0", floorid);
            intent.putExtra("extramsgint1", 0);
            intent.putExtra("extramsgboolean", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FloorActivity.class);
            intent.putExtra("extramsgint0", floorid);
            intent.putExtra("extramsgboolean", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked before the request code, so a correct-password result opens
        // the floor whatever request produced it; a missing floor id (-1) is ignored.
        if (resultCode == Defs.RESULT_CODE_FLOOR_PW_IS_RIGHT && data != null) {
            int floorid = data.getIntExtra("extramsgfloorid", -1);
            if (floorid != -1) {
                startFloor(floorid);
            }
        } else if (requestCode == Defs.REQUEST_CODE_FLOOR_PWD_ASK) {
            // floor password dialog closed without opening a floor: stay here
        } else if (requestCode == Defs.REQUEST_CODE_DIALOG_DONE_RENAME && data != null) {
            // After renaming, the title source is reloaded from the stored scene name, and the
            // icon dialog follows.
            MyApp.scenemanager().setEditingName(ACSettingManager.getPmng().getSceneFirstNameAtFloor(mSceneID));
            Intent dialogIntent = new Intent(this, DialogActivity.class);
            dialogIntent.putExtra("extramsgsceneid", mSceneID);
            dialogIntent.putExtra("extramsgcameraboolean", isCamera);
            dialogIntent.putExtra("extramsgcamerabuttonid", mIndex);
            dialogIntent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_SCENE_1);
            startActivityForResult(dialogIntent, Defs.REQUEST_CODE_DIALOG_DONE_ICON);
        } else if (requestCode == Defs.REQUEST_CODE_DIALOG_DONE_ICON && data != null) {
            // The icon step is the last one, so the activity finishes.
            didfinish();
        } else {
            // Any other result, including a rename or icon dialog that returns no data, also
            // finishes.
            didfinish();
        }
    }

    /**
     * Every exit goes through here and returns RESULT_CODE_OK with extramsgint0 set to 0.
     */
    private void didfinish() {
        Intent intent = new Intent();
        intent.putExtra("extramsgint0", 0);
        setResult(Defs.RESULT_CODE_OK, intent);
        finish();
    }

    /**
     * A null intent or a missing floor id does nothing; otherwise the floor's password setting
     * decides between the password dialog and opening the floor directly.
     */
    public void call(Intent intent) {
        if (intent != null) {
            int floorid = intent.getIntExtra("extramsgfloorid", -1);
            if (floorid != -1) {
                if (ACSettingManager.getPmng().getFloorPwEnabledAtFloor(floorid)) {
                    Intent dialogIntent = new Intent(this, DialogActivity.class);
                    dialogIntent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_ENTER_FLOOR_WITH_PW);
                    dialogIntent.putExtra("extramsgfloorid", floorid);
                    startActivityForResult(dialogIntent, Defs.REQUEST_CODE_FLOOR_PWD_ASK);
                } else {
                    startFloor(floorid);
                }
            }
        }
    }
}
