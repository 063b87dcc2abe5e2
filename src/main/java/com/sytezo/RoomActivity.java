/*
 * Builds the control list for one room of one floor, in a normal mode or a scene-editing mode
 * chosen by the launching intent. onCreate reads the floor, room and mode and sets up the action
 * bar, and onResume rebuilds the whole list from ACSettingManager.getPmng() each time.
 * add_control_list sorts each control into hidden, grid or full-width, counts grid controls in the
 * sections between full-width rows, gives each a tile shape, and then creates the views.
 * addControl picks the row view for one control id. Camera rows call back through call(), which
 * asks for the phone-state permission and reports the outcome in an alert.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.ArrayList;

/**
 * Passed as the InterfaceCall to camera rows, so their call() requests arrive here.
 */
public class RoomActivity extends BaseActivity
        implements InterfaceCall{
    /**
     * Floor and room indexes come from extras extramsgint0 and extramsgint1, both 0 when absent;
     * every settings lookup in this activity is keyed by this pair.
     */
    private int floorid;
    private int roomid;
    private ActionBar mActionBar;

    /**
     * True when opened for scene editing (extra extramsgboolean, false by default). Camera, value
     * and scene controls are then hidden, the bar gets the scene-edit colour, and the help item is
     * not added.
     */
    private boolean mEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent calleeIntent = getIntent();
        floorid = calleeIntent.getIntExtra("extramsgint0", 0);
        roomid = calleeIntent.getIntExtra("extramsgint1", 0);
        mEditing = calleeIntent.getBooleanExtra("extramsgboolean", false);
        // The layout must be set before add_actionbar, which looks up the action bar view inside
        // it.
        setContentView(R.layout.activity_room);
        ArrayList<Integer> namelisttmp = new ArrayList<>();

        add_actionbar();
    }


    //请求授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the phone-state request issued by call() is handled; any other request code ends
        // with no action.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Success needs exactly one result and it must be granted; an empty result array
            // counts as a failure.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //当设备权限申请成功
                alertAlert("请求权限成功", "请您再次点击进入监控页面");
            } else {
                alertAlert("请求权限失败", "由于海康SDK的权限要求,您将无法使用海康相关产品服务");
            }
            return;
        }
    }

    /**
     * Shows a one-button alert whose listener does nothing, so tapping the button only dismisses
     * the dialog.
     */
    private void alertAlert(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    public void onResume(){
        // The list is rebuilt on every resume, not only in onCreate, so changes made in pages
        // started from here show when the user returns.
        add_control_list();
        // The title is read again on each resume rather than once in onCreate.
        mActionBar.setTitle(ACSettingManager.getPmng().getRoomFirstNameAtFloor(floorid, roomid));
        if (mEditing) {
            mActionBar.setColor(Defs.sceneEditActionBarColor);
        } else {
            mActionBar.setColor(MyApp.settingmanager().getColor());
        }
        super.onResume();
    }


    /**
     * Both modes get the eye item, but only the normal mode gets the help item, so a help click
     * can arrive only outside editing.
     */
    private void add_actionbar(){
        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        if (mEditing) {
            mActionBar.addItem(ActionBarItem.Type.Eye, R.id.action_bar_eye);
        } else {
            mActionBar.addItem(ActionBarItem.Type.Eye, R.id.action_bar_eye);
            mActionBar.addItem(ActionBarItem.Type.Slideshow, R.id.action_bar_room_help);
        }
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int itemPosition) {
                // -1 is the home item
                if(itemPosition == -1){
                    // Home closes this room and returns to whatever started it.
                    backOneLevel();
                } else {
                    ActionBarItem ai = mActionBar.getItem(itemPosition);
                    int id = ai.getItemId();
                    switch (id) {
                        case R.id.action_bar_eye: {
                            // The eye item opens the settings page with a slide-in from the right.
                            startSettingPage();
                        }
                        break;
                        case R.id.action_bar_room_help: {
                            showHelp();
                        }
                        break;
                    }
                }
            }
        });
    }


    public void startSettingPage(){
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void showHelp() {
        Intent intent = new Intent(this, DialogActivity.class);
        // The dialog activity chooses its content from the extramsgdialogtype extra.
        intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_ROOM_HELP);
        startActivity(intent);
    }


    public void backOneLevel(){
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Runs four passes over the room's control indexes: classify, count section sizes, assign tile
     * shapes, then build rows. Each index stays aligned across the passes, so hidden entries keep
     * a -1 slot instead of being removed.
     */
    private void add_control_list(){
        // The count includes entries that will be hidden, so the arrays below are sized by it.
        int controlCount = ACSettingManager.getPmng().getControlCountInRoomAtFloor(floorid, roomid);
        LinearLayout contentView = (LinearLayout)findViewById(R.id.floor_linearlayout);
        // Clearing first stops repeated onResume calls from stacking copies of the list.
        contentView.removeAllViews();
        int verticalSpace = Relayout.cvtDesignDp(4);
        int horizontalSpace = Relayout.cvtDesignDp(10);
        // An empty strip of verticalSpace height placed above the first row as top spacing.
        LinearLayout dummy = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                verticalSpace);
        dummy.setLayoutParams(lp);
        contentView.addView(dummy);

        // -1: hidden, 0: grid control, 1: full-width row (label or multi-button)
        int[] cmt = new int[controlCount];
        // cmcnt counts full-width rows. Each one ends a section of grid controls, so there are
        // cmcnt+1 sections.
        int cmcnt = 0;
        for(int i=0; i<controlCount; i++){
            int controlid = ACSettingManager.getPmng().getControlIdInRoomAtFloor(floorid, roomid, i);
            // A negative id has no control behind it and is hidden.
            if(controlid<0){
                cmt[i] = -1;
                continue;
            }
            Defs.ControlType ct = ACSettingManager.getPmng().getControlTypeAtIndex(controlid);
            if(ct == Defs.ControlType.Label){
                cmt[i] = 1;
                ++cmcnt;
                continue;
            }
            else if(ct == Defs.ControlType.CameraRtsp || ct == Defs.ControlType.CameraHk || ct == Defs.ControlType.CameraDh
                    || ct == Defs.ControlType.Value || ct == Defs.ControlType.Scene) {
                // Outside editing these types skip every branch below and keep the array's default
                // 0, so they become grid controls.
                if(mEditing) {
                    cmt[i] = -1;
                    continue;
                }
            } else if (ct == Defs.ControlType.MButton) {
                int bcnt = ACSettingManager.getPmng().getButtonNumForMButton(controlid);
                // other button counts stay in the grid
                if(bcnt < 4 || bcnt > 6){
                    // continue leaves cmt[i] at its default 0, so the multi-button becomes a grid
                    // tile; only counts 4 to 6 make it a full-width row.
                    continue;
                }
                cmt[i] = 1;
                ++cmcnt;
                continue;
            } else if (ct == Defs.ControlType.ColorPicker ||
                    ct == Defs.ControlType.Button || ct == Defs.ControlType.Switch ||
                    ct == Defs.ControlType.Slider || ct == Defs.ControlType.DButton ||
                    ct == Defs.ControlType.SimpleAC || ct == Defs.ControlType.SimpleHeat ||
                    ct == Defs.ControlType.StandAC || ct == Defs.ControlType.StandHeat) {
                cmt[i] = 0;
            } else {
                // Any type not named above is hidden.
                cmt[i] = -1;
                continue;
            }
        }

        // number of grid controls in each section between full-width rows
        int[] hgt = new int[cmcnt+1];
        // hc indexes the current section and pc counts grid controls seen in it.
        int hc = 0;
        int pc = 0;
        for(int j=0;j<controlCount;j++) {
            if(cmt[j] == 0) {
                ++pc;
            } else if(cmt[j] == 1) {
                // A full-width row closes the current section even when it is empty, so two labels
                // next to each other give a section of size 0.
                hgt[hc] = pc;
                ++hc;
                pc = 0;
            }
            // The last index stores the still-open final section; with controlCount 0 the loop
            // never runs and hgt[0] stays 0. Example: types 0,0,1,0,-1,0,0 give hgt = {2,3},
            // because the hidden entry neither counts nor splits.
            if(j == controlCount-1) {
                hgt[hc] = pc;
            }
        }

        // 11: single row, 12: half of a pair, 13/14: top/bottom left of a block of three, 15: its right part
        pc = 0;
        hc = 0;
        int remain;
        int dth;
        for(int j=0;j<controlCount;j++) {
            if(cmt[j] == 0) {
                if(hgt[hc] == 1){
                    cmt[j] = 11;
                } else if(hgt[hc] % 2 == 0) {
                    // Even sections are tiled entirely in side-by-side pairs.
                    cmt[j] = 12;
                } else {
                    // Odd sections of 3 or more pair their first n-3 controls and put the last
                    // three in one block. For n = 5: pc 0 and 1 get 12, pc 2 gets 13, pc 3 gets 14
                    // and pc 4 gets 15; for n = 3 the three get 13, 14 and 15.
                    remain = hgt[hc] - 3;
                    if(pc < remain) {
                        cmt[j] = 12;
                    } else {
                        if(pc == remain) {
                            cmt[j] = 13;
                        } else {
                            dth = hgt[hc]-1;
                            if(pc == dth) {
                                cmt[j] = 15;
                            } else {
                                // Only pc == n-2 reaches here, the middle one of the final three.
                                cmt[j] = 14;
                            }
                        }
                    }
                }
                ++pc;
            } else if(cmt[j] == 1){
                // A full-width row starts the next section, keeping hc in step with the sizes
                // stored by the previous pass.
                pc = 0;
                ++hc;
            }
        }

        // Builds one row per kept entry. The pair and block branches also draw their partners and
        // move k past them, so partners are never drawn on their own.
        for(int k=0;k<controlCount;k++){
            if(cmt[k] == -1){
                continue;
            }
            // The id is looked up again because cmt holds only the shape.
            int controlid = ACSettingManager.getPmng().getControlIdInRoomAtFloor(floorid, roomid, k);
            Defs.ControlType ct = ACSettingManager.getPmng().getControlTypeAtIndex(controlid);
            // A label row is 51 design dp tall; a full-width multi-button row is 234.
            if(cmt[k] == 1) {
                if(ct == Defs.ControlType.Label){
                    LinearLayout views = new LinearLayout(this);
                    views.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Relayout.cvtDesignDp(51));
                    lp0.setMargins(horizontalSpace, 0, horizontalSpace, verticalSpace);
                    views.setLayoutParams(lp0);
                    views.addView(new NewRowLabel(this, null, controlid, mEditing));
                    contentView.addView(views);
                } else if(ct == Defs.ControlType.MButton) {
                    LinearLayout views = new LinearLayout(this);
                    views.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Relayout.cvtDesignDp(234));
                    lp0.setMargins(horizontalSpace, 0, horizontalSpace, verticalSpace);
                    views.setLayoutParams(lp0);
                    views.addView(new NewRowMButton(this, null, controlid, floorid, roomid, mEditing));
                    contentView.addView(views);
                }
            } else if(cmt[k] == 11) {
                // A lone grid control fills a whole 234-tall row.
                LinearLayout views = new LinearLayout(this);
                views.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp0  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Relayout.cvtDesignDp(234));
                lp0.setMargins(horizontalSpace, 0, horizontalSpace, verticalSpace);
                views.setLayoutParams(lp0);
                addControl(views, controlid);
                contentView.addView(views);
            } else if(cmt[k] == 12) {
                // Two equal-weight halves share the row, with a verticalSpace gap on the left of
                // the right half.
                LinearLayout views = new LinearLayout(this);
                views.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Relayout.cvtDesignDp(234));
                lp0.setMargins(horizontalSpace, 0, horizontalSpace, verticalSpace);
                views.setLayoutParams(lp0);
                LinearLayout viewl = new LinearLayout(this);
                LinearLayout viewr = new LinearLayout(this);
                viewl.setOrientation(LinearLayout.HORIZONTAL);
                viewr.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp2.setMargins(verticalSpace, 0, 0, 0);
                viewl.setLayoutParams(lp1);
                viewr.setLayoutParams(lp2);
                views.addView(viewl);
                views.addView(viewr);
                addControl(viewl, controlid);
                // The partner is found by skipping hidden entries; pairs come from consecutive
                // grid controls, so the next kept entry is expected to be the other 12.
                int x = k + 1;
                while (x < controlCount && cmt[x] == -1) {
                    ++x;
                }
                if (x < controlCount && cmt[x] == 12) {
                    addControl(viewr, ACSettingManager.getPmng().getControlIdInRoomAtFloor(floorid, roomid, x));
                    // Setting k to the partner lets the loop's increment move beyond it.
                    k = x;
                } else {
                    Defs.vlog("unexpected shape");
                    // With no partner the row is still added with an empty right half, and k moves
                    // one extra step.
                    k++;
                }
                contentView.addView(views);
            } else if(cmt[k] == 13) {
                // 472 design dp is two 234 rows plus the 4 dp gap between them.
                LinearLayout views = new LinearLayout(this);
                views.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Relayout.cvtDesignDp(472));
                lp0.setMargins(horizontalSpace, 0, horizontalSpace, verticalSpace);
                views.setLayoutParams(lp0);
                LinearLayout viewl = new LinearLayout(this);
                LinearLayout viewr = new LinearLayout(this);
                // The left column stacks the 13 and 14 controls vertically, while the right part
                // holds the 15 control at full block height.
                viewl.setOrientation(LinearLayout.VERTICAL);
                viewr.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp2.setMargins(verticalSpace, 0, 0, 0);
                viewl.setLayoutParams(lp1);
                viewr.setLayoutParams(lp2);
                views.addView(viewl);
                views.addView(viewr);
                LinearLayout viewlt = new LinearLayout(this);
                LinearLayout viewlb = new LinearLayout(this);
                viewlt.setOrientation(LinearLayout.HORIZONTAL);
                viewlb.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                lp4.setMargins(0, verticalSpace, 0, 0);
                viewlt.setLayoutParams(lp3);
                viewlb.setLayoutParams(lp4);
                viewl.addView(viewlt);
                viewl.addView(viewlb);
                addControl(viewlt, controlid);
                // The bottom-left control is the next kept entry after this one, expected to be
                // shape 14.
                int x = k + 1;
                while (x < controlCount && cmt[x] == -1) {
                    ++x;
                }
                if (x < controlCount && cmt[x] == 14) {
                    addControl(viewlb, ACSettingManager.getPmng().getControlIdInRoomAtFloor(floorid, roomid, x));
                } else {
                    Defs.vlog("unexpected shape");
                }

                // The search continues past the 14 entry for the shape-15 control.
                ++x;
                while (x < controlCount && cmt[x] == -1) {
                    ++x;
                }
                if (x < controlCount && cmt[x] == 15) {
                    addControl(viewr, ACSettingManager.getPmng().getControlIdInRoomAtFloor(floorid, roomid, x));
                    // k lands on the last of the three, so the loop moves past the whole block.
                    k = x;
                } else {
                    Defs.vlog("unexpected shape");
                    // With no 15 found, k jumps two extra steps, the block's usual size.
                    k += 2;
                }
                contentView.addView(views);
            }
        }
    }

    /**
     * Adds the row view for one control to the given container. Types without a case add nothing.
     * Value, scene and camera rows are also refused while editing, a second check behind the
     * hiding done in add_control_list.
     */
    private void addControl(LinearLayout contentView, int controlid){
        Defs.ControlType ct = ACSettingManager.getPmng().getControlTypeAtIndex(controlid);
        switch (ct) {
            case Slider: {
                contentView.addView(new NewRowSlider(this, null, controlid, floorid, roomid, mEditing));
            }
            break;
            case Value: {
                if (!mEditing) {
                    contentView.addView(new NewRowValue(this, null, controlid));
                }
            }
            break;
            case Button:
                contentView.addView(new NewRowButton(this, null, controlid, mEditing));
                break;
            case Switch:
                contentView.addView(new NewRowSwitch(this, null, controlid, mEditing));
                break;
            case DButton:
                contentView.addView(new NewRowDButton(this, null, controlid, mEditing));
                break;
            case MButton:
                contentView.addView(new NewRowMButton(this, null, controlid, floorid, roomid, mEditing));
                break;
            case Scene:
                if (!mEditing) {
                    contentView.addView(new NewRowScene(this, null, controlid));
                }
                break;
            case SimpleAC:
                contentView.addView(new NewRowSimpleAC(this, null, controlid, mEditing));
                break;
            case SimpleHeat:
                contentView.addView(new NewRowSimpleHeat(this, null, controlid, mEditing));
                break;
            case StandAC:
                contentView.addView(new NewRowStandAC(this, null, controlid, floorid, roomid, mEditing));
                break;
            case StandHeat:
                contentView.addView(new NewRowStandHeat(this, null, controlid, mEditing));
                break;
            case ColorPicker:
                contentView.addView(new NewRowColorPicker(this, null, controlid, floorid, roomid, mEditing));
                break;
            case CameraRtsp:
            case CameraHk:
            case CameraDh:
                if (!mEditing) {
                    // Camera rows get this activity as their InterfaceCall, which leads to call().
                    contentView.addView(new NewRowCam(this, null, controlid, floorid, roomid, this));
                }
                break;
        }
    }

    /**
     * Asks the system for READ_PHONE_STATE; the answer arrives in onRequestPermissionsResult under
     * MY_PERMISSIONS_REQUEST_READ_PHONE_STATE.
     */
    public void call(Intent intent) {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"},
                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
    }

    /**
     * The request code shared by call() and onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 9999;
    private void requestReadPhoneStatePermission() {
    }
}
