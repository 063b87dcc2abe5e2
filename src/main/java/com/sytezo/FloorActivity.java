/*
 * Shows the rooms of one floor as a two-column grid of RectRoom views under an action bar titled
 * with the floor's name. onCreate reads the floor id and an editing flag from the intent and sets
 * up the action bar, which onResume then needs for its colour. Each onResume rebuilds the grid
 * from the settings manager and keeps the created views in rectRooms. Leaving by the back key or
 * the action bar's back item clears the grid and recycles the bitmaps of visible room images.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.d3a.defs.Defs;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.ArrayList;
import java.util.List;

/**
  *楼层活动界面
  *
  */

public class FloorActivity extends BaseActivity {

    /**
     * Index of the floor whose rooms and name are shown; 0 when the intent carries no value.
     */
    private int floorid;
    private ActionBar mActionBar;
    /**
     * When true, the action bar uses the scene-editing colour and each RectRoom is built in
     * editing mode.
     */
    private boolean mEditing;
    /**
     * Holds every RectRoom in the current grid so their bitmaps can be recycled on exit.
     */
    List<RectRoom> rectRooms = new ArrayList<RectRoom>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        floorid = intent.getIntExtra("extramsgint0", 0);
        mEditing = intent.getBooleanExtra("extramsgboolean", false);

        setContentView(R.layout.activity_floor);


        add_actionbar();

    }

    @Override
    public void onResume(){

        // The colour is reapplied on every resume, so a colour changed in settings shows on
        // return.
        if(mEditing== true) {
            mActionBar.setColor(Defs.sceneEditActionBarColor);
        }

        else{
            mActionBar.setColor(MyApp.settingmanager().getColor());
        }

        add_room_list();

        super.onResume();
    }

    private void add_room_list() {
        LinearLayout room_lin_layout = (LinearLayout) findViewById(R.id.floor_linearlayout);
        // Old rows are removed, and rectRooms is cleared so it holds only the current views.
        room_lin_layout.removeAllViews();
        rectRooms.clear();

        LinearLayout buttom_lin_layout = new LinearLayout(this);
        // An empty 8-unit strip at the top, matching the gap left below each row.
        buttom_lin_layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Relayout.cvtDesignDp(8)));
        room_lin_layout.addView(buttom_lin_layout);

        int roomcount = ACSettingManager.getPmng().getRoomCountAtFloor(floorid);
        // Rooms are paired per row: with 5 rooms i takes 0, 2 and 4, giving three rows, and the
        // last row's right cell stays empty because index 5 fails the i+1 check.
        for(int i=0;i<roomcount;i+=2) {
            LinearLayout room_lin_layout_1 = new LinearLayout(this);
            room_lin_layout_1.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Relayout.cvtDesignDp(264));
            hp.setMargins(Relayout.cvtDesignDp(4),0,Relayout.cvtDesignDp(4),Relayout.cvtDesignDp(8));
            room_lin_layout_1.setLayoutParams(hp);

            room_lin_layout.addView(room_lin_layout_1);

            LinearLayout room_lin_layout_1_l = new LinearLayout(this);
            LinearLayout room_lin_layout_1_r = new LinearLayout(this);

            // Equal weights split the row into halves; the 4-unit inner margin on each cell leaves
            // an 8-unit gap between them.
            LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(0,  LayoutParams.MATCH_PARENT, 1.0f);
            lpl.setMargins(0,0,Relayout.cvtDesignDp(4),0);
            lpr.setMargins(Relayout.cvtDesignDp(4),0,0,0);

            room_lin_layout_1_l.setLayoutParams(lpl);
            room_lin_layout_1_r.setLayoutParams(lpr);


            room_lin_layout_1.addView(room_lin_layout_1_l);
            room_lin_layout_1.addView(room_lin_layout_1_r);


            RectRoom rectRoom = new RectRoom(this,null,floorid,i,mEditing);
            room_lin_layout_1_l.addView(rectRoom);
            rectRooms.add(rectRoom);
            if(i+1<roomcount){
                RectRoom rectRoom1 = new RectRoom(this,null,floorid,i+1,mEditing);
                rectRooms.add(rectRoom1);
                room_lin_layout_1_r.addView(rectRoom1);
            }
        }
    }
    
    private void add_actionbar(){
        mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);

        String floor_name = ACSettingManager.getPmng().getFloorFirstNameAtFloor(floorid);
        mActionBar.setTitle(floor_name);
        mActionBar.addItem(ActionBarItem.Type.Eye, R.id.action_bar_eye);
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int itemId) {
                // Item id -1 is handled as back; any other id is used to look up the item, and
                // only the eye item opens the settings page.
                if(itemId == -1) {
                    backOneLevel();
                }else if(mActionBar.getItem(itemId).getItemId() ==  R.id.action_bar_eye) {
                    startSettingPage();
                }
            }
        });
    }

    public void startSettingPage(){
        Intent intent = new Intent(this,SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Only the back key clears the grid and recycles bitmaps; every key, back included, is then
     * passed on to the default handling.
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            ViewGroup room_lin_layout = (ViewGroup)findViewById( R.id.floor_linearlayout);
            room_lin_layout.removeAllViews();
            for(RectRoom rectRoom:rectRooms){
                // Only images on visible image views are recycled, and only when they are backed
                // by a bitmap.
                if(rectRoom.getmImageView().getVisibility() == View.VISIBLE) {
                    Drawable drawable = rectRoom.getmImageView().getDrawable();
                    if(drawable instanceof BitmapDrawable) {
                        Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
                        if (mBitmap != null) {
                            mBitmap.recycle();
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same cleanup as the back key, but it finishes the activity itself instead of leaving that to
     * the default back handling.
     */
    public void backOneLevel(){
    	ViewGroup room_lin_layout = (ViewGroup)findViewById( R.id.floor_linearlayout);
        room_lin_layout.removeAllViews();
        for(RectRoom rectRoom:rectRooms){
            if(rectRoom.getmImageView().getVisibility() == View.VISIBLE) {
                Drawable drawable = rectRoom.getmImageView().getDrawable();
                if(drawable instanceof BitmapDrawable) {
                    Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
                    if (mBitmap != null) {
                        mBitmap.recycle();
                    }
                }
            }
        }
        finish();
    }
}
