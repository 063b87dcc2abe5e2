/*
 * Shows one two-button control, identified by an id passed in the launching Intent, and turns taps
 * on its left and right buttons into control commands or scene settings. Each button has a short
 * and a long press. Icons and colours are read again on every resume through uiiconandcolor, which
 * then calls uibutton to switch the header between icon-edit and normal looks. In normal mode a
 * short press sends one command, and a long press starts a Timer that repeats the long command
 * until the finger lifts, the touch is cancelled or the activity stops. In scene-editing mode a
 * short press flips a stored "1"/"0" value, and long presses are not registered.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.dd.plist.NSNumber;

import java.util.Timer;
import java.util.TimerTask;

public class DetailDButtonActivity extends BaseActivity {


    /**
     * Index of the control this screen drives. It is passed to every settings, scene and command
     * call, and defaults to 0 when the extra is absent.
     */
    private int mCtrlID;
    /**
     * True when the screen edits a scene's stored button states instead of sending live commands.
     * It is fixed for the life of the activity.
     */
    private boolean mEditing;

    private LinearLayout rootbg;
    private RelativeLayout header;
    private LinearLayout row2;
    private LinearLayout linear1;
    private LinearLayout linear2;

    private RelativeLayout buttoneditbg;
    private Button buttonback;
    private RelativeLayout buttonbg;
    private IconText buttonicon;
    private Button buttonedit;
    private IconText buttonediticon;
    private TextView titleView;

    /**
     * Scene-mode on/off state of each short press. It decides the text colour through
     * Defs.selectedColor and is saved as "1" or "0".
     */
    boolean leftShortOn;
    boolean rightShortOn;


    private Button button1;
    private Button button2;

    /**
     * Set by the long-click listener so the click that Android still delivers on release, because
     * onLongClick returns false, skips the short action once.
     */
    private boolean isLeftLongPressed;
    private boolean isRightLongPressed;
    /**
     * Repeating timers for long presses. A cancelled Timer cannot be rescheduled, so each long
     * press creates a new one.
     */
    private Timer timer1;
    private Timer timer2;
    /**
     * Starts true, so every press opens the icon editor; the edit button closes the screen.
     * onCreate clears it in scene-editing mode, where that button is hidden.
     */
    private boolean mButtongEditing = true;

    private Animation startAnimationLeft;
    private Animation keepAnimationLeft;
    private Animation stopAnimationLeft;

    private Animation startAnimationRight;
    private Animation keepAnimationRight;
    private Animation stopAnimationRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras fall back to defaults: control 0 and normal (non-scene) mode.
        mCtrlID = intent.getIntExtra("extramsgint0", 0);
        mEditing = intent.getBooleanExtra("extramsgboolean", false);
        if (mEditing) {
            mButtongEditing = false;
        }


        isLeftLongPressed = false;
        isRightLongPressed = false;

        leftShortOn = false;
        rightShortOn = false;

        setContentView(R.layout.activity_detail_dbutton);

        // Views must be found before onResume, because uiiconandcolor writes to button1, button2
        // and the header views.
        inflateEverything();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here picks up icon or colour changes made in DialogActivity when the user
        // returns from the icon editor.
        uiiconandcolor();
    }

    /**
     * Builds each button's face from the stored icon string. A value such as "_label_Up" is shown
     * as the plain text "Up" at design size 15; any other value goes through MyApp.dcicon and is
     * drawn in the icon typeface at size 30.
     */
    private void uiiconandcolor() {

        String icon1str = ACSettingManager.getPmng().getBlindIconLeft(mCtrlID);
        String icon2str = ACSettingManager.getPmng().getBlindIconRight(mCtrlID);


        String str1;
        String str2;

        // The prefix is stripped by length, so "_label_" alone yields an empty label.
        if (icon1str.startsWith("_label_")) {
            str1 = icon1str.substring("_label_".length());
            button1.setTypeface(MyApp.currentTypeface());
            button1.setTextSize(Relayout.cvtDesignDp(15));
        }
        else {
            str1 = MyApp.dcicon(icon1str);
            button1.setTypeface(MyApp.dctypeface());
            button1.setTextSize(Relayout.cvtDesignDp(30));
        }

        if (icon2str.startsWith("_label_")) {
            str2 = icon2str.substring("_label_".length());
            button2.setTypeface(MyApp.currentTypeface());
            button2.setTextSize(Relayout.cvtDesignDp(15));
        }
        else {
            str2 = MyApp.dcicon(icon2str);
            button2.setTypeface(MyApp.dctypeface());
            button2.setTextSize(Relayout.cvtDesignDp(30));
        }

        button1.setText(str1);
        button2.setText(str2);


        // Color.parseColor throws IllegalArgumentException if the stored colour string is not a
        // colour format it accepts.
        int pc1 = Color.parseColor(ACSettingManager.getPmng().getBlindColorLeft(mCtrlID));
        int pc2 = Color.parseColor(ACSettingManager.getPmng().getBlindColorRight(mCtrlID));

        // In scene mode the colour shows the on/off selection instead of the configured colour.
        button1.setTextColor(mEditing ? Defs.selectedColor(leftShortOn) : pc1);
        button2.setTextColor(mEditing ? Defs.selectedColor(rightShortOn) : pc2);

        uibutton();
    }

    /**
     * Loads the animations, finds and scales the views, and wires the listeners, then reads the
     * scene state. It runs once, from onCreate.
     */
    private void inflateEverything() {
        startAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.scale_105_start);
        keepAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.scale_105_keep);
        stopAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.scale_105_stop);
        // When the press-in animation ends, it chains into the hold animation. Each side has its
        // own Animation objects, so the listeners act only on their own button.
        startAnimationLeft.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button1.startAnimation(keepAnimationLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimationRight = AnimationUtils.loadAnimation(this, R.anim.scale_105_start);
        keepAnimationRight = AnimationUtils.loadAnimation(this, R.anim.scale_105_keep);
        stopAnimationRight = AnimationUtils.loadAnimation(this, R.anim.scale_105_stop);
        startAnimationRight.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                button2.startAnimation(keepAnimationRight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        rootbg = (LinearLayout)findViewById(R.id.rootbg);
        Relayout.scaleView(rootbg);



        header = (RelativeLayout)findViewById(R.id.header);
        Relayout.scaleView(header);

        row2 = (LinearLayout)findViewById(R.id.button_row_2);
        Relayout.scaleView(row2);

        linear1 = (LinearLayout)findViewById(R.id.linear1);
        Relayout.scaleView(linear1);

        linear2 = (LinearLayout)findViewById(R.id.linear2);
        Relayout.scaleView(linear2);

        titleView = (TextView) findViewById(R.id.titletext);
        titleView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlID));
        titleView.setTypeface(MyApp.currentTypeface());
        Relayout.scaleView(titleView);

        buttonback = (Button) findViewById(R.id.backbutton);

        buttonbg = (RelativeLayout) findViewById(R.id.buttonbg);
        Relayout.scaleView(buttonbg);

        buttonicon = (IconText) findViewById(R.id.buttonicon);
        buttonicon.setIcon(Icons.ICON_BACK);
        buttonicon.setColor(Color.BLACK);
        Relayout.scaleView(buttonicon);

        buttonback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.settingmanager().playClick();
                backback();
            }
        });

        buttonedit = (Button) findViewById(R.id.editbutton);
        buttoneditbg = (RelativeLayout) findViewById(R.id.editbuttonbg);
        Relayout.scaleView(buttoneditbg);

        buttonediticon = (IconText) findViewById(R.id.editbuttonicon);
        buttonediticon.setIcon(Icons.ICON_EDIT);
        buttonediticon.setColor(Color.BLACK);
        Relayout.scaleView(buttonediticon);

        // The edit button closes the screen directly. uibutton hides it in scene mode.
        buttonedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.settingmanager().playClick();
                finish();
            }
        });

        button1 = (Button) findViewById(R.id.button1);
        button1.setTypeface(MyApp.dctypeface());
        Relayout.scaleView(button1);

        // The short action runs only when this click did not follow a long press. The flag is
        // cleared here so the next tap counts as short again.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLeftLongPressed) {
                    isLeftLongPressed = false;
                }
                else {
                    leftShortPressed();
                }
            }
        });

        // Long presses are registered only outside scene mode, so in scene mode a held press still
        // ends as a click and toggles the stored state.
        if (mEditing == false) {
            button1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLeftLongPressed = true;
                    leftLongPressed();
                    // Returning false lets the release still produce a click, which is why
                    // isLeftLongPressed exists.
                    return false;
                }
            });
        }

        // The touch listener only drives the scale animation and stops repeating long commands. On
        // ACTION_UP the flag stays set so the following click can consume it, while ACTION_CANCEL
        // clears it because no click follows.
        button1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        button1.startAnimation(startAnimationLeft);
                        break;
                    case MotionEvent.ACTION_UP:
                        button1.startAnimation(stopAnimationLeft);
                        // Cancels both timers, not only timer1, so a release on one button also
                        // stops the other button's repeat.
                        cancelAllTimer();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        button1.startAnimation(stopAnimationLeft);
                        isLeftLongPressed = false;
                        cancelAllTimer();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the Button, so click and long-click
                // detection still run.
                return false;
            }
        });


        button2 = (Button) findViewById(R.id.button2);
        // This default face is replaced by uiiconandcolor on the first onResume.
        String icon2str = MyApp.dcicon(Icons.D_M_BUTTON_DEFAULT);
        button2.setText(icon2str);
        button2.setTypeface(MyApp.dctypeface());
        Relayout.scaleView(button2);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRightLongPressed) {
                    isRightLongPressed = false;
                } else {
                    rightShortPressed();
                }
            }
        });

        if (mEditing == false) {
            button2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isRightLongPressed = true;
                    rightLongPressed();
                    return false;
                }
            });
        }

        button2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        button2.startAnimation(startAnimationRight);
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelAllTimer();
                        button2.startAnimation(stopAnimationRight);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        button2.startAnimation(stopAnimationRight);
                        isRightLongPressed = false;
                        cancelAllTimer();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


// ani press
        new AniPress(buttonback, buttonicon, Defs.AniType.Scale120);
        new AniPress(buttonedit, buttonediticon, Defs.AniType.Scale120);

        // In scene mode this overwrites the text colours with the stored selection. onResume later
        // applies the same colours again.
        readEditingState();
    }

    /**
     * Only the exact string "1" counts as on. A null, empty or other value leaves the button off,
     * for example "0" or "true".
     */
    public void readEditingState() {
        if (mEditing) {
            String state1 = MyApp.scenemanager().getControlValue(mCtrlID, "buttonLeftShort");
            String state2 = MyApp.scenemanager().getControlValue(mCtrlID, "buttonRightShort");

            leftShortOn = false;
            rightShortOn = false;

            if (state1 != null && state1.length() != 0) {
                if (state1.equals("1")) {
                    leftShortOn = true;
                }
            }

            if (state2 != null && state2.length() != 0) {
                if (state2.equals("1")) {
                    rightShortOn = true;
                }
            }

            button1.setTextColor(Defs.selectedColor(leftShortOn));
            button2.setTextColor(Defs.selectedColor(rightShortOn));
        }
    }

    /**
     * While mButtongEditing is true, a press opens the icon editor for the left button (index 0)
     * instead of acting on the control.
     */
    public void leftShortPressed(){
        if (mButtongEditing) {
            leftEditIcon();
        }
        else {
            sendLeftShort();
        }
    }

    /**
     * Outside icon editing, the long command is first sent 500 ms after the long press is detected
     * and then every 500 ms, until cancelAllTimer runs.
     */
    public void leftLongPressed() {
        if (mButtongEditing) {
            leftEditIcon();
        }
        else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, not the UI thread.
                    sendLeftLong();
                }
            };

            timer1 = new Timer();
            timer1.schedule(task, 500,500);
        }
    }

    private void leftEditIcon() {
        editicon(0);
    }

    private void rightEditIcon() {
        editicon(1);
    }

    /**
     * Opens DialogActivity in edit-icon mode for one button of this control. The index 0 or 1
     * selects left or right, matching getBlindIconLeft and getBlindIconRight read on resume.
     */
    private void editicon(int index) {
        MyApp.settingmanager().playClick();
        Intent intent = new Intent(DetailDButtonActivity.this, DialogActivity.class);
        intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_EDIT_ICON_DBUTTON);
        intent.putExtra("extramsgcontrolid", mCtrlID);
        intent.putExtra("extramsgbuttonid", index);
        startActivity(intent);
    }

    /**
     * In scene mode it flips the stored state and recolours at once, without sending anything.
     * Otherwise it sends the "buttonLeftShort" command with a zero value.
     */
    public void sendLeftShort(){
        MyApp.settingmanager().playClick();

        if (mEditing) {
            leftShortOn = !leftShortOn;
            button1.setTextColor(Defs.selectedColor(leftShortOn));
            MyApp.scenemanager().setControlValue(mCtrlID, "buttonLeftShort", leftShortOn ? "1" : "0");
        }
        else {
            ACSettingManager.getPmng().sendControlCommand(mCtrlID, new NSNumber(0), "buttonLeftShort", false);
        }
    }

    /**
     * Called repeatedly by timer1, so each 500 ms tick plays a click and sends another
     * "buttonLeftLong".
     */
    public void sendLeftLong() {
        MyApp.settingmanager().playClick();

        ACSettingManager.getPmng().sendControlCommand(mCtrlID, new NSNumber(0), "buttonLeftLong", false);
    }

    public void rightShortPressed(){
        if (mButtongEditing) {
            rightEditIcon();
        }
        else {
            sendRightShort();
        }
    }

    /**
     * Mirrors leftLongPressed for the right button, using timer2 and "buttonRightLong".
     */
    public void rightLongPressed() {
        if (mButtongEditing) {
            rightEditIcon();
        }
        else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    sendRightLong();
                }
            };

            timer2 = new Timer();
            timer2.schedule(task, 500,500);
        }
    }

    /**
     * Mirrors sendLeftShort for the right button, using the "buttonRightShort" key.
     */
    public void sendRightShort(){
        MyApp.settingmanager().playClick();
        if (mEditing) {
            rightShortOn = !rightShortOn;
            button2.setTextColor(Defs.selectedColor(rightShortOn));
            MyApp.scenemanager().setControlValue(mCtrlID, "buttonRightShort", rightShortOn ? "1" : "0");
        }
        else {
            ACSettingManager.getPmng().sendControlCommand(mCtrlID, new NSNumber(0), "buttonRightShort", false);
        }
    }

    public void sendRightLong(){
        MyApp.settingmanager().playClick();
        ACSettingManager.getPmng().sendControlCommand(mCtrlID, new NSNumber(0), "buttonRightLong", false);
    }

    /**
     * Either timer may still be null if no long press has happened yet. Cancelling an already
     * cancelled Timer has no effect.
     */
    public void cancelAllTimer() {
        if (timer1 != null) {
            timer1.cancel();
        }
        if (timer2 != null) {
            timer2.cancel();
        }
    }

    public void backback() {
        finish();
    }

    /**
     * Flips between icon-edit and command mode and refreshes the header. The buttons' text colours
     * are not touched here.
     */
    public void editstate() {
        mButtongEditing = !mButtongEditing;
        uibutton();
    }

    /**
     * Stops any repeating long command before the activity leaves the screen, so commands do not
     * keep firing in the background.
     */
    @Override
    public void onStop() {
        cancelAllTimer();
        super.onStop();
    }

    /**
     * In scene mode the edit button is hidden. Otherwise icon-edit mode shows a red background and
     * an OK icon and hides the back button, while command mode restores the normal background, the
     * edit icon and the back button.
     */
    private void uibutton() {
        if (mEditing) {
            buttoneditbg.setVisibility(View.GONE);
        }
        else {
            buttoneditbg.setVisibility(View.VISIBLE);
            if(mButtongEditing)
            {
                rootbg.setBackground(getResources().getDrawable(R.drawable.corner_bg_red));
                buttonediticon.setIcon(Icons.ICON_OK);
                buttonbg.setVisibility(View.GONE);
            }
            else
            {
                rootbg.setBackground(getResources().getDrawable(R.drawable.corner_bg));
                buttonediticon.setIcon(Icons.ICON_EDIT);
                buttonbg.setVisibility(View.VISIBLE);
            }
        }
    }
}
