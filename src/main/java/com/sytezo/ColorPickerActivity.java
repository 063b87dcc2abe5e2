/*
 * Lets the user choose an opaque color with a color wheel, eight preset swatches, the caller's
 * default color or an RGB entry dialog, and returns it under "extramsgint0". onCreate reads the
 * stored last color and the intent extras, then init wires the action bar and swatches and seeds
 * the wheel with initialColor. Every selection path updates both the wheel and the new-color
 * panel. ok stores the wheel's color under "color_3" and returns it. cancel returns
 * Defs.INVALID_COLOR under the same result code.
 */
package com.sytezo;

import afzkl.development.colorpickerview.view.ColorPanelView;
import afzkl.development.colorpickerview.view.ColorPickerView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.sytezo.d3a.R;

public class ColorPickerActivity extends Activity implements ColorPickerView.OnColorChangedListener {
    /**
    The key name used for storing the default color in the Intent extras.
	<p>Type: int (as color, #AARRGGBB) </p>
	*/
    public static final String DEFAULT_COLOR = "defaultColor";    							
    
    /**
     * Preset swatch colors, all fully opaque: indices 0 to 3 feed the first row of swatch buttons,
     * and 4 to 7 feed the buttons whose names end in 2.
     */
    static final int COLOR[]={0xFFFF2A1D,0xFFD32359,0xFF4FA600,0xFF19C7A0,0xFF488DE4,0xFF3A41A5,0xFF55009F,0xFF393939};
    /**
     * Color passed in the DEFAULT_COLOR extra, or a fixed fallback; shown on the old-color panel,
     * and tapping that panel restores it.
     */
    int defaultColor;

	private ActionBar mActionBar;
	
    private ColorPickerView mColorPickerView;
    private TextView mOldColorPanelView;
    private ColorPanelView mNewColorPanelView;
    private ColorPanelView mDarkPanelView,mBluePanelView,mYellowPanelView,mLastPanelView;
    private Button mDarkButton,mBlueButton,mYellowButton,mLastButton;
    private ColorPanelView mDarkPanelView2,mBluePanelView2,mYellowPanelView2,mLastPanelView2;
    private Button mDarkButton2,mBlueButton2,mYellowButton2,mLastButton2;
    private ColorPanelView mInputPanelView;
    private Button mInputButton;
    /**
     * Last confirmed color, read from and written to preferences under "color_3"; both fields
     * start from the same fallback.
     */
    private int lastColor=0xFF303035;
    private int initialColor=0xFF303035;
    private boolean alphaEnabled=false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);  
		// Only ok() writes this key, so this is the color confirmed on the previous visit, or the
		// fallback on first use.
		this.lastColor = prefs.getInt("color_3", 0xFF303035); 

        Intent intent=getIntent();
        // The caller can pass a start color. Without one, the picker opens on the stored last
        // color, read before its alpha is forced to 255 below.
        this.initialColor=intent.getIntExtra("extramsgint0", lastColor);
        this.alphaEnabled=intent.getBooleanExtra("extramsgboolean", true);
        //the alpha slider is always disabled
        this.alphaEnabled=false;
        // Keeps red, green and blue and forces alpha to 255, e.g. 0x80303035 becomes 0xFF303035.
        this.lastColor=Color.argb(255, Color.red(this.lastColor), Color.green(this.lastColor), Color.blue(this.lastColor));
        
        setContentView(R.layout.activity_color_picker);
        defaultColor = getIntent().getIntExtra(DEFAULT_COLOR, Color.parseColor("#ffffa029"));
        
        // init looks up views with findViewById, so it must run after setContentView.
        init();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the RGB dialog, so title and bar color
		// follow the current settings.
		mActionBar.setTitle(Defs.COLOR_PICKER_TITLE);
		mActionBar.setColor(MyApp.settingmanager().getColor());
	}

    private void add_actionbar() {
    	mActionBar=(ActionBar) findViewById(R.id.gd_action_bar);
    	mActionBar.addItem(ActionBarItem.Type.Gallery, R.id.action_bar_gallery);
    	mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int itemId) {
				// An id of -1 is treated as cancel. Any other id is used as a position in getItem
				// and compared with the gallery item's resource id, which confirms the color.
				if (itemId == -1) {
					cancel();
				} else {
					if (mActionBar.getItem(itemId).getItemId() == R.id.action_bar_gallery) {
						ok();
					}
				}
			}
		});

    }
    
    private void ok() {
    		//save the selected color as new last color
    		SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(this).edit();
    		// The wheel's color is read separately for storage, for the result and for the log;
    		// nothing changes it between these reads.
    		editor.putInt("color_3", mColorPickerView.getColor()); 
			// commit writes synchronously, so the value is stored before the activity finishes.
			editor.commit();

			Intent data = new Intent();
			data.putExtra("extramsgint0",mColorPickerView.getColor());
			setResult(Defs.RESULT_CODE_OK, data);
			
			Defs.vlog(""+mColorPickerView.getColor());
			ColorPickerActivity.this.finish();
	}

	private void cancel() {
		Intent data = new Intent();
		data.putExtra("extramsgint0",Defs.INVALID_COLOR);		//indicate cancel
		// Cancel uses the same result code as ok(), so a caller tells them apart only by the
		// INVALID_COLOR value.
		setResult(Defs.RESULT_CODE_OK, data);
		ColorPickerActivity.this.finish();
	}
	
    private void init() {

		// Sets mActionBar, which onResume dereferences; onCreate runs before onResume, so it is
		// ready in time.
		add_actionbar();
		
    	mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        mColorPickerView.setAlphaSliderVisible(alphaEnabled);
        mOldColorPanelView = (TextView) findViewById(R.id.color_panel_old);
        mNewColorPanelView = (ColorPanelView) findViewById(R.id.color_panel_new);
        
        // Placeholder only: the wheel's listener replaces it once the initial color is applied at
        // the end of init.
        mNewColorPanelView.setBackgroundColor(defaultColor);

        mDarkPanelView = (ColorPanelView) findViewById(R.id.darkpanel);
        mBluePanelView = (ColorPanelView) findViewById(R.id.bluepanel);
        mYellowPanelView = (ColorPanelView) findViewById(R.id.yellowpanel);
        mDarkButton = (Button) findViewById(R.id.darkButton);
        mBlueButton = (Button) findViewById(R.id.blueButton);
        mYellowButton = (Button) findViewById(R.id.yellowButton);
        new AniPress(mDarkButton, mDarkPanelView,Defs.AniType.Scale95);
        new AniPress(mBlueButton, mBluePanelView,Defs.AniType.Scale95);
        new AniPress(mYellowButton, mYellowPanelView,Defs.AniType.Scale95);
        mDarkPanelView.setColor(COLOR[0]);
        mBluePanelView.setColor(COLOR[1]);
        mYellowPanelView.setColor(COLOR[2]);

        mLastPanelView = (ColorPanelView) findViewById(R.id.lastpanel);
        mLastButton = (Button) findViewById(R.id.lastButton);
        new AniPress(mLastButton, mLastPanelView,Defs.AniType.Scale95);
        mLastPanelView.setColor(COLOR[3]);      
        
        mDarkPanelView2 = (ColorPanelView) findViewById(R.id.darkpanel2);
        mBluePanelView2 = (ColorPanelView) findViewById(R.id.bluepanel2);
        mYellowPanelView2 = (ColorPanelView) findViewById(R.id.yellowpanel2);
        mDarkButton2 = (Button) findViewById(R.id.darkButton2);
        mBlueButton2 = (Button) findViewById(R.id.blueButton2);
        mYellowButton2 = (Button) findViewById(R.id.yellowButton2);
        new AniPress(mDarkButton2, mDarkPanelView2,Defs.AniType.Scale95);
        new AniPress(mBlueButton2, mBluePanelView2,Defs.AniType.Scale95);
        new AniPress(mYellowButton2, mYellowPanelView2,Defs.AniType.Scale95);
        mDarkPanelView2.setColor(COLOR[4]);
        mBluePanelView2.setColor(COLOR[5]);
        mYellowPanelView2.setColor(COLOR[6]);

        mLastPanelView2 = (ColorPanelView) findViewById(R.id.lastpanel2);
        mLastButton2 = (Button) findViewById(R.id.lastButton2);
        new AniPress(mLastButton2, mLastPanelView2,Defs.AniType.Scale95);
        mLastPanelView2.setColor(COLOR[7]);
        
        mInputPanelView = (ColorPanelView) findViewById(R.id.inputrgbpanel);
        mInputButton = (Button) findViewById(R.id.inputrgbutton);
        new AniPress(mInputButton, mInputPanelView,Defs.AniType.Scale95);
        mInputPanelView.setColor(0xffe8e8e8);
        mInputButton.setTextColor(0xff4b4b4b);
        mInputButton.setText(LS.dialogStr[17]);
        
        // Each preset button passes its COLOR entry to setColor, which plays a click and updates
        // the wheel and the new-color panel together.
        mDarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[0]);
			}
		});
        mBlueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[1]);
			}
		});
        mYellowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[2]);
			}
		});
        mLastButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[3]);
			}
		});
        mDarkButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[4]);
			}
		});
        mBlueButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[5]);
			}
		});
        mYellowButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[6]);
			}
		});
        mLastButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(COLOR[7]);
			}
		});
        mInputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog();
			}
		});
        
        ((LinearLayout)mOldColorPanelView.getParent()).setPadding(
        		Math.round(mColorPickerView.getDrawingOffset()), 
                0, 
                Math.round(mColorPickerView.getDrawingOffset()), 
                0
        );
        ((LinearLayout)mDarkPanelView.getParent().getParent()).setPadding(
        		Math.round(mColorPickerView.getDrawingOffset()), 
                0, 
                Math.round(mColorPickerView.getDrawingOffset()), 
                0
        );
        ((LinearLayout)mDarkPanelView2.getParent().getParent()).setPadding(
        		Math.round(mColorPickerView.getDrawingOffset()), 
                0, 
                Math.round(mColorPickerView.getDrawingOffset()), 
                0
        );
        ((RelativeLayout)mInputPanelView.getParent()).setPadding(
        		Math.round(mColorPickerView.getDrawingOffset()), 
                0, 
                Math.round(mColorPickerView.getDrawingOffset()), 
                0
        );

        // The listener is registered before the initial color is set, so the initial color can
        // reach the new-color panel through onColorChanged.
        mColorPickerView.setOnColorChangedListener(this);
        // The second argument asks the view to notify its listener for this color.
        mColorPickerView.setColor(initialColor, true);

        // The old panel shows defaultColor, not initialColor, so it can differ from the wheel's
        // starting color.
        mOldColorPanelView.setBackgroundColor(defaultColor);
        mOldColorPanelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setColor(defaultColor);
			}
		});
    }
    
    /**
     * Sends only red, green and blue as extras 0 to 2. onActivityResult reads the reply under the
     * same keys, so any alpha in the wheel's color is dropped.
     */
    private void inputDialog(){
    	MyApp.settingmanager().playClick();
		Intent intent = new Intent(this,DialogActivity.class);
		intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_INPUT_RGB);
		int color=mColorPickerView.getColor();
		intent.putExtra("extramsgint0", Color.red(color));
		intent.putExtra("extramsgint1", Color.green(color));
		intent.putExtra("extramsgint2", Color.blue(color));
		startActivityForResult(intent, Defs.REQUEST_CODE_INPUT_RGB_DONE);
    }
    
	/**
	*Introduction:
	*		Applies the color entered in the RGB input dialog
	*
	*params:
	*		requestCode, resultCode,data
	*return:
	*		void
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case Defs.REQUEST_CODE_INPUT_RGB_DONE:
			// Without returned data, such as when the dialog closes with no result, nothing
			// changes. Missing extras default to 0, and Color.rgb gives full alpha: r=255, g=0,
			// b=0 yields 0xFFFF0000.
			if(data!=null){
				int r=data.getIntExtra("extramsgint0", 0);
				int g=data.getIntExtra("extramsgint1", 0);
				int b=data.getIntExtra("extramsgint2", 0);
				int color=Color.rgb(r, g, b);
				mColorPickerView.setColor(color);
				// The panel is set directly here, just as setColor does for swatch taps.
				mNewColorPanelView.setColor(color);
			}
			break;
			
		default:
			break;
		}
	}

    /**
     * Ignores the argument and reads the wheel's current color instead.
     */
    @Override
    public void onColorChanged(int color) {
        mNewColorPanelView.setColor(mColorPickerView.getColor());
    }


    /**
     * Shared by the swatch buttons and the old-color panel: plays the click sound, then updates
     * the wheel and the panel.
     */
    private void setColor(int color){
    	MyApp.settingmanager().playClick();
        mColorPickerView.setColor(color);
        mNewColorPanelView.setColor(color);
    }
}
