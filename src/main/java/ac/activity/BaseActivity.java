/*
 * Base for the app's screens. It keeps shared network helpers pointed at the visible activity,
 * tracks foreground and background transitions, and supplies helpers for the custom action bar,
 * progress dialogs, toasts, click sounds and key-value intent launching. Subclasses call
 * letSystemBarColorful and addCustomActionBar in onCreate, and onResume then tints the action bar
 * with the theme color. A repeating timer blinks a warning icon in the action bar until it is
 * disabled or the activity is destroyed.
 */
package ac.activity;

import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.network.TCP.TCPSenderTao;
import ac.view.IconTextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytezo.MyApp;
import com.sytezo.d3a.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	private RelativeLayout mActionBar;
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialogWithMessage;
	private TextView mTitleTextView;

	/**
	 * -1 marks "not yet looked up". After the first lookup the value is cached, and 0 is stored
	 * when the platform has no such resource.
	 */
	private int statusBarHeight = -1;

	public int getStatusBarHeight() { // 获取status_bar_height资源的ID
		if (statusBarHeight == -1) {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) { // 根据资源ID获取响应的尺寸值
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			} else {
				statusBarHeight = 0;
			}
		}
		return statusBarHeight;
	}

	/**
	 * Builds the error dialog on a new background thread; Looper.prepare and Looper.loop give that
	 * thread a message queue and keep it alive while the dialog is shown. Either button ends the
	 * whole task with finishAffinity and then kills the process with System.exit(0).
	 */
	public void sendErrorMail(final String errorContent) {
		final AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				builder.setTitle("Sorry...!");
				builder.setMessage(errorContent);
				builder.create();
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishAffinity();
						System.exit(0);
					}
				});
				builder.setPositiveButton("发送邮件", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the error text in the body of an email intent, then exits the same
						// way as the cancel button.
						Intent messageIntent = new Intent(Intent.ACTION_SEND);
						String[] recipients = new String[] { "crash-report@mail.example" };
						String text;
						text = errorContent;
						messageIntent.setType("message/rfc822");
						messageIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
						messageIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Yoddle" + "\n\n" + text + "\n\n");
						messageIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Your App crashed! Fix it!");
						messageIntent.setType("message/rfc822");
						startActivity(messageIntent);
						finishAffinity();
						System.exit(0);
					}
				});
				builder.show();
				Looper.loop();
			}
		}.start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so the TCP sender targets this activity during
		// creation; onResume registers it again on every return.
		TCPSenderTao.setActivityNew(this);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The app is marked inactive and sent to the background only when MyApp reports it is no
		// longer in the foreground; onResume reverses this.
		if (!MyApp.isAppOnForeground()) {
			MyApp.setAppActive(false);
			MyApp.enterBackground(this);
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the warning blink timer, whose task would otherwise keep posting color changes for
		// a destroyed activity.
		if (shinningThread != null) {
			shinningThread.cancel();
			shinningThread = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		initColorOfSystemUI();
		TCPSenderTao.setActivityNew(this);
		// Foreground work resumes only once a home configuration root exists, so an inactive app
		// stays inactive until settings are loaded.
		if (MyApp.getAppActive() == false) {
			if (HomeSettingManager.getRootDict() != null) {
				MyApp.setAppActive(true);
				MyApp.enterForeground();
			}
		}
		// Whichever activity resumed last becomes the context for the UDP manager and the settings
		// post manager.
		MyApp.udpmanager().setContext(this);
		ACSettingManager.getPmng().setContext(this);
	}

	/**
	 * Set by letSystemBarColorful; while false, initColorOfSystemUI leaves the action bar
	 * untouched.
	 */
	boolean isColorful = false;

	public void initColorOfSystemUI() {
		if (!isColorful) {
			return;
		}
		// Login, register, and the agreement screen when opened from register keep their own bar
		// colors. The screen it came from is read from the "activity_from" extra that
		// shortStartActivity adds.
		if (this instanceof LoginActivity || this instanceof RegisterActivity) {
			return;
		}
		if (this instanceof AgreementActivity) {
			if (getIntent().getStringExtra("activity_from").equals(RegisterActivity.class.getName())) {
				return;
			}
		}
		// mActionBar stays null until addCustomActionBar or getACActionBar runs, and then no tint
		// is applied.
		if (mActionBar != null) {
			mActionBar.setBackground(new ColorDrawable(HomeSettingManager.getThemeColor()));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Wraps the listener so the click sound plays first. Returns null if the layout has no such
	 * view; a null listener gives a view that only plays the sound.
	 */
	protected View getViewAndSetOnClickListener(int viewId, final OnClickListener onClickListener) {
		View viewWithId = findViewById(viewId);
		if (viewWithId == null) {
			return null;
		}
		viewWithId.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playTouchSound();
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}

			}
		});
		return viewWithId;
	}

	/**
	 * Extras are read as key, value pairs, and with an odd count the last string is dropped. For
	 * example, three strings give one extra, since 3 / 2 is 1. The caller's class name is always
	 * added as "activity_from".
	 */
	public void shortStartActivityForResult(Class activity, int requestCode, String... extras) {
		Intent intent = new Intent(this, activity);
		for (int i = 0; i < extras.length / 2; i++) {
			intent.putExtra(extras[i * 2], extras[i * 2 + 1]);
		}
		intent.putExtra("activity_from", this.getClass().getName());
		startActivityForResult(intent, requestCode);
	}

	public void shortStartActivity(Class activity, String... extras) {
		Intent intent = new Intent(this, activity);
		for (int i = 0; i < extras.length / 2; i++) {
			intent.putExtra(extras[i * 2], extras[i * 2 + 1]);
		}
		intent.putExtra("activity_from", this.getClass().getName());
		startActivity(intent);
	}

	public void showAlertDialog(int msgId) {
		showAlertDialog(getString(msgId));
	}

	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setNeutralButton(R.string.confirm, null).setCancelable(false).create().show();
	}

	/**
	 * Each call creates a new dialog and overwrites the field, so dismissProgressDialog closes
	 * only the most recent dialog of each kind.
	 */
	public void showProgressDialog(String msg) {
		progressDialogWithMessage = new ProgressDialog(this, 0);
		progressDialogWithMessage.show();
		progressDialogWithMessage.setMessage(msg);
		progressDialogWithMessage.setCancelable(false);
	}

	public void showProgressDialog(int msgId) {
		showProgressDialog(getString(msgId));
	}

	/**
	 * The content view is set after show() and replaces the dialog's layout with a bare
	 * indeterminate spinner padded by 20 px.
	 */
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(this, 0);
		progressDialog.show();
		progressDialog.setCancelable(false);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		progressBar.setPadding(20, 20, 20, 20);
		progressDialog.setContentView(progressBar);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (progressDialogWithMessage != null)
			progressDialogWithMessage.dismiss();
	}

	/**
	 * The system-bar flag is applied only on API 21 and up. isColorful is set on every version, so
	 * the action bar tint in onResume still happens.
	 */
	protected void letSystemBarColorful() {
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		isColorful = true;
	}

	/**
	 * The listener fires on a finger lift whose raw x lies at or right of the view's right edge
	 * minus its total right padding, the area that holds a right drawable. Returning false in
	 * every case leaves normal touch handling intact.
	 */
	protected void setOnclickListenerOnTextViewDrawable(final OnClickListener onClickListener, TextView... views) {
		for (final TextView textView : views) {
			textView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= textView.getRight() - textView.getTotalPaddingRight()) {
							onClickListener.onClick(v);
							return false;
						}
					}
					return false;
				}
			});
		}
	}

	protected void setCustomerTitle(int titleId) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(titleId);
		}
	}

	Timer shinningThread;

	public void playTouchSound() {
		MyApp.settingmanager().playClick();
	}

	/**
	 * A null title keeps the current text. Each side button is shown only when given a listener,
	 * which runs before the click sound; without one the button is hidden. The layout must contain
	 * ACActionBar, since the bar is used without a null check.
	 */
	public void addCustomActionBar(String title, final OnClickListener leftListener, final OnClickListener rightListener, String leftDescription, String rightDescription) {
		System.out.println("BaseActivity.addCustomActionBar");
		if (mActionBar == null) {
			mActionBar = (RelativeLayout) findViewById(R.id.ACActionBar);
		}
		mTitleTextView = (TextView) mActionBar.findViewById(R.id.title_text);
		if (title != null) {
			mTitleTextView.setText(title);
		}
		IconTextView acImageView = (IconTextView) mActionBar.findViewById(R.id.button_left);
		if (leftListener != null) {
			acImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					leftListener.onClick(v);
					playTouchSound();
				}
			});
			if (leftDescription != null) {
				acImageView.acSetText(leftDescription);
			}
			acImageView.setVisibility(View.VISIBLE);
		} else {
			acImageView.setVisibility(View.GONE);
		}
		IconTextView rightImageView = (IconTextView) mActionBar.findViewById(R.id.button_right);
		if (rightListener != null) {
			rightImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rightListener.onClick(v);
					playTouchSound();
				}
			});
			if (rightDescription != null) {
				rightImageView.acSetText(rightDescription);
			}
			rightImageView.setVisibility(View.VISIBLE);
		} else {
			rightImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * A title of 0 means no string resource, which leaves the existing title text unchanged.
	 */
	public void addCustomActionBar(int title, final OnClickListener leftListener, final OnClickListener rightListener, String leftDescription, String rightDescription) {
		String titleString = null;
		if (title != 0) {
			titleString = getString(title);
		}
		addCustomActionBar(titleString, leftListener, rightListener, leftDescription, rightDescription);
	}

	/**
	 * Sets only the title and hides both side buttons.
	 */
	public void addCustomActionBar(int title) {
		addCustomActionBar(title, null, null, null, null);
	}

	public void changeCustomActionBar(int titleId, OnClickListener leftClickListener, final OnClickListener rightClickLictener, String leftDescription, String rightDescription) {
		addCustomActionBar(titleId, leftClickListener, rightClickLictener, leftDescription, rightDescription);
	}

	public void changeImageViewSrc(int id, int drawableId) {
		View imageView = findViewById(id);
		// A missing view also fails the instanceof test, so both cases print a stack trace instead
		// of throwing.
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageResource(drawableId);
		} else {
			new Exception("error! not a ImageView").printStackTrace();
		}
	}

	public void changeTextViewText(int id, int stringId) {
		View textView = findViewById(id);
		if (textView instanceof TextView) {
			((TextView) textView).setText(stringId);
		} else {
			new Exception("error! not a textView").printStackTrace();
		}
	}

	public void showUndefineListenerToast() {
		Toast.makeText(this, getString(R.string.common_toast_text_undefine_listener), Toast.LENGTH_SHORT).show();
	}

	Toast latestToast;

	public void showToast(int id) {
		showToast(getString(id));
	}

	/**
	 * Cancelling the previous toast makes rapid messages replace each other instead of queuing up.
	 */
	public void showToast(String string) {
		if (latestToast != null) {
			latestToast.cancel();
		}
		latestToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		latestToast.show();
	}

	public RelativeLayout getACActionBar() {
		if (mActionBar == null) {
			mActionBar = (RelativeLayout) findViewById(R.id.ACActionBar);
		}
		return mActionBar;
	}

	/**
	 * Requires mActionBar to be set by addCustomActionBar or getACActionBar first; hides the icon
	 * and stops the blink timer.
	 */
	public void disableWarning() {
		IconTextView warning = (IconTextView) mActionBar.findViewById(R.id.warning);
		warning.setVisibility(View.GONE);
		if (shinningThread != null) {
			shinningThread.cancel();
			shinningThread = null;
		}
	}

	public void enableWarning() {
		final IconTextView warning = (IconTextView) mActionBar.findViewById(R.id.warning);
		warning.setVisibility(View.VISIBLE);
		warning.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The warning icon switches to tab 2 only on HomeActivity; on other screens
				// tapping it does nothing.
				if (BaseActivity.this instanceof HomeActivity) {
					((HomeActivity) BaseActivity.this).changeCurrentTab(2);
				}
			}
		});
		// Only one blink timer runs at a time; it keeps toggling every 600 ms until
		// disableWarning or onDestroy cancels it.
		if (shinningThread == null) {
			shinningThread = new Timer();
			shinningThread.schedule(new TimerTask() {
				// Starts at 0, so the first tick turns the icon red, and then it alternates
				// between red and white.
				public int color;

				@Override
				public void run() {
					if (color == Color.RED) {
						color = Color.WHITE;
					} else {
						color = Color.RED;
					}
					// The timer runs on its own thread, so the color change is posted to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							warning.setTextColor(color);
						}
					});
				}
			}, 0, 600);
		}
	}
}
