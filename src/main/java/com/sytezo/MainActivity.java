/*
 * The app's main screen. It shows a header image that can be a static bitmap or a GIF, an action
 * bar whose gradient opacity follows the scroll position, a two-column grid of floor tiles, a
 * profile-selection arrow and weather views. onCreate wires the views and starts login. onResume
 * reapplies the title, colors and background, rebuilds the floors when MyApp flags it, and
 * registers the weather observer; onStop unregisters it. A floor tap arrives through call(Intent)
 * and may first pass a password dialog whose answer returns in onActivityResult. startFloor then
 * chooses the screen by room count. Leaving by back takes two presses within 4.5 seconds.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.ImageUtil;
import com.d3a.defs.LS;
import com.d3a.defs.QuickFile;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;
import com.mobeta.android.demodslv.DSLVSceneBed;

import eu.andlabs.tutorial.animatedgifs.views.GifDecoderView;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

public class MainActivity extends BaseActivity implements InterfaceCall, ScrollViewListener {
	private ActionBar	mActionBar;
	private ImageView 	mImageView;
	private Bitmap 		img;
	/**
	 * While true, a back press only warns and arms the second press; false means the next back
	 * press leaves.
	 */
	private boolean 	cannotback = true;

	private RelativeLayout headerLayout;
	private RelativeLayout imageLayout;
	private RelativeLayout weatherLayout;

	private ObservableScrollView mScrollView;
	/**
	 * Starting gradient alpha at scroll 0. talpha holds the current alpha (0 to 255) so onResume
	 * can restore it.
	 */
	private float offset = 0; // overlap value
	private int talpha = (int) offset;
	
	private GifDecoderView mGifView;
	
	private	IconText	weatherIcon, weatherIcon2;
	private	TextView	temperatureTextView;
	
	private Observer	weatherObserver;
	
	private RelativeLayout arrowall;
	private Button 	arrowButton;
	private TextView 	arrowTextView;

    private Timer activeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Both calls must run before initViews, which passes mActionBar to AniPress and reads
		// views they set up.
		add_imageview();
		add_actionbar();
		MyApp.authmanager().newLogin();
		MyApp.authmanager().getAuthState();
		initViews();
	}
	
	@Override
	protected void onResume() 	{		
		super.onResume();
		// Resetting here means returning to this screen always needs a fresh double press to
		// leave.
		cannotback = true;
		mActionBar.setTitle(MyApp.settingmanager().getProfileSelectedName());
		// Reapplying talpha keeps the gradient matching the current scroll position instead of
		// resetting it.
		mActionBar.setGradientColor(MyApp.settingmanager().getColorForMain(), talpha);
		mActionBar.setShadow();
		refreshImageView();
		if(MyApp.getFloorRefresh()) {
			add_floor_list();
		}
		// The profile arrow is shown only when at least one profile is available.
		arrowall.setVisibility(MyApp.settingmanager().getProfileAvailableCount()>0 ? View.VISIBLE : View.GONE);
		register();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		unregister();
	}

	
	private	void	initViews() {
		
		headerLayout = (RelativeLayout) findViewById(R.id.headerrect);
		Relayout.scaleView(headerLayout);
		imageLayout = (RelativeLayout) findViewById(R.id.imageregion);
		Relayout.scaleView(imageLayout);
		mGifView = (GifDecoderView) findViewById(R.id.gifview);
		weatherLayout = (RelativeLayout) findViewById(R.id.weatherlayout);
		Relayout.scaleView(weatherLayout);
		mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
		mScrollView.setScrollViewListener(this);
		arrowall = (RelativeLayout) findViewById(R.id.arrowall);
		arrowButton = (Button) findViewById(R.id.arrowbutton);
		arrowTextView = (TextView) findViewById(R.id.arrowtext);
		arrowTextView.setTypeface(MyApp.dctypeface());
		arrowTextView.setText(MyApp.dcicon(Icons.ICON_ARROW));
		weatherIcon = (IconText) findViewById(R.id.weathericon);
		Relayout.scaleView(weatherIcon);
		weatherIcon.setShadow();
		weatherIcon2 = (IconText) findViewById(R.id.weathericon2);
		Relayout.scaleView(weatherIcon2);
		weatherIcon2.setShadow();
		temperatureTextView = (TextView) findViewById(R.id.temerature);
		temperatureTextView.setTypeface(MyApp.currentTypeface());
		Relayout.scaleView(temperatureTextView);
		temperatureTextView.setShadowLayer(1, 0, 2, 0xff000000);
		new AniPress(arrowButton, mActionBar, Defs.AniType.Scale105);
		arrowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				arrowPressed();
			}
		});
	}
	
	
	/**
	 * Clears the container and adds one row per two floors. For example, fc = 5 builds rows for i
	 * = 0, 2 and 4, and the last row holds only a left tile while its empty right cell still takes
	 * half the width. With fc = 0 the list just ends up empty.
	 */
	private	void	add_floor_list() {
		LinearLayout ll, lla, llb, llc;
		LinearLayout.LayoutParams params, paramsb, paramsc;
		int i, fc;
		
		ll = (LinearLayout) findViewById(R.id.floor_linearlayout);
		ll.removeAllViews();
		fc = ACSettingManager.getPmng().getFloorCount();
		i = 0;
		while(i < fc) {
			// one row
			lla = new LinearLayout(this);
			lla.setOrientation(LinearLayout.HORIZONTAL);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Relayout.cvtDesignDp(264));
			params.setMargins(Relayout.cvtDesignDp(4), 0, Relayout.cvtDesignDp(4), Relayout.cvtDesignDp(8));
			lla.setLayoutParams(params);
			ll.addView(lla);
			// two floors per row
			llb = new LinearLayout(this);
			llc = new LinearLayout(this);
			// Zero width with weight 1 splits each row evenly, and the 4-unit inner margins leave
			// an 8-unit gap between the tiles.
			paramsb = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			paramsc = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			paramsb.setMargins(0, 0, Relayout.cvtDesignDp(4), 0);
			paramsc.setMargins(Relayout.cvtDesignDp(4), 0, 0, 0);
			llb.setLayoutParams(paramsb);
			llc.setLayoutParams(paramsc);
			lla.addView(llb);
			lla.addView(llc);
			llb.addView(new RectFloor(this, null, i, false, this));
			// Each RectFloor gets this activity as its InterfaceCall, so its taps come back into
			// call(Intent).
			if(i+1 < fc) llc.addView(new RectFloor(this, null, i+1, false, this));
			i += 2;
		}
	}
	
	
	private void add_imageview() {
		mImageView = (ImageView) findViewById(R.id.imageview);
		Relayout.scaleView(mImageView);
		View.OnLongClickListener listener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				imageLongPressed();
				// Returns false so the long click is not reported as consumed.
				return false;
			}
		};
		mImageView.setOnLongClickListener(listener);
	}
	
	
	private	void	imageLongPressed() {
		Intent i;

		MyApp.settingmanager().playClick();
		i = new Intent(this, DialogActivity.class);
        i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_MAIN_BG);
		startActivity(i);
	}

	/**
	 * Created on the main thread with the default looper, so handleMessage runs on the UI thread
	 * and can apply the bitmap that loadUrlImage's worker thread stored in img.
	 */
	private Handler eehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mImageView.setImageBitmap(img);// 设置imageview的图片
			mImageView.invalidate();
		}
	};

	/**
	 * The download runs on a new thread because network work is not allowed on the UI thread. On
	 * any exception the stack trace is printed and no message is sent, so the image stays
	 * unchanged.
	 */
	private void loadUrlImage() {
		
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					img = ImageUtil
							.getImage("http://images.example/uploads/image/20120530/20120530095635073507.JPG");
					eehandler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};

		new Thread(runnable).start();
	}
	
	
	private	void	refreshImageView() {
		
		String str = MyApp.settingmanager().getBgString();
		// A background path ending in ".gif" is played in the GIF view and the static bitmap is
		// cleared. Any other value hides the GIF view.
		if(str != null && str.endsWith(".gif")) {
			MyApp.displayBriefMemory();
			mGifView.setGifImage(str);
			MyApp.displayBriefMemory();
			mGifView.setVisibility(View.VISIBLE);
			mImageView.setImageBitmap(null);
		} else {
			mGifView.setVisibility(View.GONE);
			Bitmap bmp = QuickFile.getBitmapForMainBg();
			// If no bitmap is available, the previously shown image is kept.
			if(bmp != null)
				mImageView.setImageBitmap(bmp);
			MyApp.displayBriefMemory();
		}
	}
	
	
	private void add_actionbar() {
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.addItem(ActionBarItem.Type.Search, R.id.action_bar_search);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			
			@Override
			public void onActionBarItemClicked(int position) {
			
				// Position -1 from the listener opens the scene page; otherwise the clicked item's
				// id decides, and only the search item acts.
				if(position == -1) {
					startScenePage();
				} else {
					int itemId = mActionBar.getItem(position).getItemId();
					switch(itemId) {
						case R.id.action_bar_search:
							startSettingPage();
							break;
						default:
							break;
					}
 				}
		
			}
		});
	}
	
	
	public void startSettingPage() {
	
		startActivity(new Intent(this, SettingActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	
	}
	
	
	public void startScenePage() {
		
		startActivity(new Intent(this, DSLVSceneBed.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		
	}

	
	/**
	 * Zero rooms shows a toast. Exactly one room opens RoomActivity straight at room index 0,
	 * skipping the floor screen. Two or more open FloorActivity.
	 */
	public void startFloor(int floorId) {
		
		Intent i;
		int roomcount;
		
		roomcount = ACSettingManager.getPmng().getRoomCountAtFloor(floorId);
		if(roomcount == 0) {
			Defs.toast(Defs.FLOOR_EMPTY);
		} else if(roomcount == 1) {
			i = new Intent(this, RoomActivity.class);
			i.putExtra("extramsgint0", floorId);
			i.putExtra("extramsgint1", 0);
			i.putExtra("extramsgboolean", false);
			startActivity(i);
		} else	{
			i = new Intent(this, FloorActivity.class);
			i.putExtra("extramsgint0", floorId);
			i.putExtra("extramsgboolean", false);
			startActivity(i);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		int floorId;

		super.onActivityResult(requestCode, resultCode, data);
		// Only the password-correct result code proceeds, and a missing floor id (default -1) is
		// ignored.
		if(resultCode == Defs.RESULT_CODE_FLOOR_PW_IS_RIGHT) {
			if(data != null) {
				floorId = data.getIntExtra("extramsgfloorid", -1);
				if(floorId != -1) startFloor(floorId);
			}
		}
	}

	
	@Override
	public void call(Intent intent) {
		
		Intent i;
		int floorId;
		
		if(intent != null) {
			floorId = intent.getIntExtra("extramsgfloorid", -1);
			if(floorId != -1) {
				// Protected floors go through the password dialog first; the answer returns in
				// onActivityResult, which then calls startFloor.
				if(ACSettingManager.getPmng().getFloorPwEnabledAtFloor(floorId)) {
					i = new Intent(this, DialogActivity.class);
					i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_ENTER_FLOOR_WITH_PW);
					i.putExtra("extramsgfloorid", floorId);
					startActivityForResult(i, Defs.REQUEST_CODE_FLOOR_PWD_ASK);
				} else {
					startFloor(floorId);
				}
			}
		}

	}


	/**
	 * Re-arms the double-press guard once the 4.5-second window after the first back press has
	 * passed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cannotback = true;
		}
	};


	@Override
	public void onBackPressed() {
		if (cannotback) {
			cannotback = false;
			// The first press warns and schedules the re-arm; a second press before it fires goes
			// through to super.onBackPressed.
			handler.sendMessageDelayed(handler.obtainMessage(0), 4500);
			Defs.toast(LS.dialogStr[18]);
		} else {
			cannotback = true;
			super.onBackPressed();
		}
	}
	
	
	private	void	arrowPressed() {
		Intent i;

		MyApp.settingmanager().playClick();
		i = new Intent(this, DialogActivity.class);
        i.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_FOR_PROFILE_SELECT);
		startActivity(i);
	}
	
	
	/**
	 * imageHeight is the header height minus the action bar. Within 0 to imageHeight the image is
	 * padded down by offY, and the alpha rises linearly from offset to 255. For example, with
	 * offset 0 and imageHeight 400, offY 100 gives 100/400 * 255 = 63. At or past imageHeight the
	 * alpha is pinned at 255, and negative overscroll values change nothing.
	 */
	private void changeImg(int offY) {
		
		int imageHeight;
		int actionBarHeight;

		actionBarHeight = mActionBar.getHeight();
		imageHeight = headerLayout.getHeight() - actionBarHeight;
		if(offY >= 0 && offY <= imageHeight) {
			mImageView.setPadding(0, offY, 0, 0);
			mImageView.postInvalidate();
			RelativeLayout ig = (RelativeLayout) mImageView.getParent();
			ig.invalidate();
			talpha = (int) (offY / (float) imageHeight * (255.0 - offset) + offset);
			mActionBar.setGradientColor(MyApp.settingmanager().getColorForMain(), talpha);
		}
		if (offY >= imageHeight) {
			talpha = 255;
			mActionBar.setGradientColor(MyApp.settingmanager().getColorForMain(), talpha);
		}
	}
	

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		
		changeImg(y);
	}

	@Override
	public void onChangedWhenFingerOff(int y) {
	}
	
	
	private void	register() {
		
		// The null check prevents adding a second observer if onResume runs again without onStop.
		if(weatherObserver != null) return;
		weatherObserver = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
			}
		};
		MyApp.observingservice().addObserver("messageweatherupdateui", weatherObserver);
	}
	

	private void	unregister() {
		MyApp.observingservice().removeObserver("messageweatherupdateui", weatherObserver);
		// Clearing the field lets the next onResume register a new observer.
		weatherObserver = null;
	}

}
