/*
 * Runs the home screen: a header image that is either a static bitmap or an animated GIF, a grid
 * of floor tiles two to a row, a home picker in the activity's action bar, and the user's avatar.
 * Each resume, and each time the fragment is shown again, reloads home names, the header image,
 * the floor tiles and the avatar from the setting managers and the Volley image loader. Scrolling
 * changes the alpha of the action bar's gradient in step with how far the header has scrolled. A
 * floor tap arrives through call(), which asks for a password first when the floor has one, with
 * the answer coming back in onActivityResult.
 */
package ac.fragment;

import ac.activity.BaseActivity;
import ac.activity.HomeActivity;
import ac.activity.HomeInfoActivity;
import ac.common.ACSettingManager;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.common.network.TCP.TCPSenderTao;
import ac.view.RoundedImageView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.d3a.defs.Relayout;
import com.sytezo.DialogActivity;
import com.sytezo.FloorActivity;
import com.sytezo.InterfaceCall;
import com.sytezo.MyApp;
import com.sytezo.ObservableScrollView;
import com.sytezo.RectFloor;
import com.sytezo.RoomActivity;
import com.sytezo.ScrollViewListener;
import com.sytezo.d3a.R;

import eu.andlabs.tutorial.animatedgifs.views.GifDecoderView;

import java.io.InputStream;
import java.util.Observer;

public class MainFragment extends BaseFragment implements InterfaceCall, ScrollViewListener {

    private GifDecoderView gifImageView;
    private ImageView mImageView;
    private View view;
    private RoundedImageView userPicture;
    /**
     * True means the next back press only warns. The handler below sets it back to true.
     */
    private boolean cannotback = true;
    /**
     * Only the top byte, the alpha, is read by setActionbarColor; the low 24 bits are kept all
     * set. It starts at alpha 0.
     */
    private int actionbarAlpha = 0x00ffffff;
    /**
     * Any message delivered here re-arms the back-press warning. onBackPressed posts one 4500 ms
     * after a first press.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            cannotback = true;
        }
    };
    /**
     * Header height cached on the first scroll; 0 means it has not been measured yet.
     */
    int imageHeight = 0;
    private String homeNames[];
    private AlertDialog homeDialog;
    private Observer weatherObserver;
    private HomeAdapter adapter;
    private TextView homeNameTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_main, container, false);
        userPicture = (RoundedImageView) view.findViewById(R.id.user_picture);
        userPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeInfoActivity.class);
                startActivity(intent);
            }
        });
        userPicture.setVisibility(View.VISIBLE);

        Relayout.scaleView((RelativeLayout) view.findViewById(R.id.imageregion));

        mImageView = (ImageView) view.findViewById(R.id.imageview);
        gifImageView = (GifDecoderView) view.findViewById(R.id.gifview);
        add_imageview();

        // The home name view lives in the activity's layout, not the fragment's, so it is looked
        // up through getActivity().
        homeNameTextView = (TextView) getActivity().findViewById(R.id.homeSpinner);
        ObservableScrollView scrollView = ((ObservableScrollView) view.findViewById(R.id.scroll));
        scrollView.setScrollViewListener(this);
        return view;
    }

    @Override
    public void initActivity(HomeActivity activity) {
        // Only a fragment not yet attached changes the bar here. Once it is attached,
        // onHiddenChanged does it.
        if (getActivity() == null) {
            changeActionBar(activity);
        }
    }

    /**
     * Replaces the title with the home picker, hides both side buttons and aligns the activity's
     * my_content view to the parent top.
     */
    private void changeActionBar(HomeActivity activity) {
        RelativeLayout acActionBar = activity.getACActionBar();
        if (acActionBar != null) {
            acActionBar.findViewById(R.id.title_text).setVisibility(View.GONE);
            acActionBar.findViewById(R.id.homeSpinnerLayout).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) activity
                    .findViewById(R.id.my_content).getLayoutParams();
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            acActionBar.findViewById(R.id.button_left).setVisibility(View.GONE);
            acActionBar.findViewById(R.id.button_right).setVisibility(View.GONE);
        }
        activity.initColorOfSystemUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment repeats the reload done in onResume. Hiding it only hides the
        // avatar.
        if (!hidden) {
            refreshHomeSpinner();
            refreshImageView();
            add_floor_list();
            HomeActivity fragmentActivity = (HomeActivity) getActivity();
            if (fragmentActivity != null) {
                changeActionBar(fragmentActivity);
            }
            setActionbarColor();
            String imageUrl = PreferenceManager.getUserAvatarNormal(getActivity());
            if (imageUrl != null && imageUrl.length() != 0) {
                ImageLoader imageLoader = DataProvider.getInstance(getActivity())
                        .getImageLoader();
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imagecontainer,
                                           boolean isImmediate) {

                        // Volley's ImageLoader can answer right away with no bitmap while a load
                        // is still pending, so a null bitmap is skipped rather than clearing the
                        // avatar.
                        if (imagecontainer.getBitmap() != null)
                            userPicture
                                    .setImageBitmap(imagecontainer.getBitmap());

                    }
                });
            }
            if (userPicture != null) {
                userPicture.setVisibility(View.VISIBLE);
            }
        } else {
            if (userPicture != null) {
                userPicture.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-arms the warning, so a back press made before the fragment paused does not
        // count as the first of two.
        cannotback = true;
        if (!isHidden()) {
            //等待actionbar布局完成后再设置颜色
            getACActionbar().post(new Runnable() {
                @Override
                public void run() {
                    setActionbarColor();
                    getACActionbar().post(null);
                }
            });
        }

        refreshHomeSpinner();
        refreshImageView();


        add_floor_list();
        String imageUrl = PreferenceManager.getUserAvatarNormal(getActivity());
        if (imageUrl != null && imageUrl.length() != 0) {
            ImageLoader imageLoader = DataProvider.getInstance(getActivity())
                    .getImageLoader();
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imagecontainer,
                                       boolean isImmediate) {

                    if (imagecontainer.getBitmap() != null)
                        userPicture.setImageBitmap(imagecontainer.getBitmap());

                }
            });
        }
        if (userPicture != null && !isHidden()) {
            userPicture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null name list leaves the picker as it is. With one home the arrow is hidden, the name is
     * disabled and the click listener is cleared. With several homes, a tap opens a dialog listing
     * the other homes.
     */
    public void refreshHomeSpinner() {
        homeNames = HomeSettingManager.getHomeNameAndDeviceList();
        if (homeNames == null) {
            return;
        }
        if (homeNames.length == 1) {//只有一个家，不可以切换家
            getActivity().findViewById(R.id.downArrow).setVisibility(View.GONE);
            homeNameTextView.setEnabled(false);
        } else {
            getActivity().findViewById(R.id.downArrow).setVisibility(View.VISIBLE);
            homeNameTextView.setEnabled(true);
        }
        // The adapter is made once and then refreshed with the new names and current index, so the
        // dialog always leaves out the home now chosen.
        if (adapter == null) {
            adapter = new HomeAdapter(homeNames, HomeSettingManager.getHomeIndex());
        }
        adapter.refresh(homeNames, HomeSettingManager.getHomeIndex());
        adapter.notifyDataSetChanged();
        this.setHomeName((int) HomeSettingManager.getHomeIndex());
        if (homeNames.length > 1) {//可以切换
            getActivity().findViewById(R.id.homeSpinnerLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).playTouchSound();
                    // The dialog is built on the first tap and reused after that. It sits at the
                    // top of the window without dimming what is behind it.
                    if (homeDialog == null) {
                        homeDialog = new AlertDialog.Builder(getActivity()).setAdapter(adapter, null).create();
                        homeDialog.setCancelable(true);
                        Window window = homeDialog.getWindow();
                        // 不使背景变暗
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        WindowManager.LayoutParams wl = window.getAttributes();
                        wl.gravity = Gravity.TOP;
                        wl.y = (int) (getACActionbar().getX() + getACActionbar().getHeight());
                        wl.x = 0;
                        window.setAttributes(wl);
                    }
                    homeDialog.show();
                }
            });
        } else {
            getActivity().findViewById(R.id.homeSpinnerLayout).setOnClickListener(null);

        }
    }

    void setHomeName(int index) {
        setHomeName(homeNames[index]);
    }

    /**
     * Shows the name up to its first "(", so "Home(3)" is shown as "Home". A name without "(" is
     * shown whole.
     */
    void setHomeName(String name) {
        int index = name.indexOf("(");
        if (index != -1) {
            name = name.substring(0, index);
        }
        homeNameTextView.setText(name);
    }

    /**
     * Lists every home except the current one. The count is therefore one less than the number of
     * names, and positions at or after currentChoose shift up by one. Example: homes [A, B, C]
     * with currentChoose 1 give two rows, position 0 showing A and position 1 showing C.
     */
    class HomeAdapter extends BaseAdapter {
        private String[] homes;
        public int currentChoose;

        public HomeAdapter(String[] homes, Integer currentIndex) {
            this.homes = homes;
            currentChoose = currentIndex;
        }

        public void refresh(String[] homes, Integer currentIndex) {
            this.homes = homes;
            currentChoose = currentIndex;
        }

        @Override
        public int getCount() {
            return homes == null ? 0 : homes.length - 1;
        }

        @Override
        public Object getItem(int position) {
            return homes == null ? null : homes[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.drop_item_for_home, parent, false);
            } else {
                tv = (TextView) convertView;
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) getActivity()).playTouchSound();
                    homeDialog.dismiss();
                    // The tapped row is mapped with the same shift and saved as the new home
                    // index. With currentChoose 1, position 1 picks index 2. Floors and header are
                    // then rebuilt, and device connection status is refreshed for the new home.
                    if (position >= currentChoose) {
                        setHomeName(homes[position + 1]);
                        currentChoose = position + 1;
                        HomeSettingManager.setHomeIndex(position + 1);
                    } else {
                        setHomeName(homes[position]);
                        currentChoose = position;
                        HomeSettingManager.setHomeIndex(position);
                    }
                    add_floor_list();
                    refreshImageView();
                    TCPSenderTao.refreshDeviceConnectStatus();

                }
            });

            if (position >= currentChoose) {
                tv.setText(homes[position + 1]);
            } else {
                tv.setText(homes[position]);
            }
            tv.setTextColor(0xFF000000);
            tv.setClickable(true);
            return tv;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopping removes the weather observer, so it gets no updates while the fragment is
        // stopped.
        unregister();
    }

    /**
     * Clears the container and rebuilds it from the current floor count. Each row holds two
     * equal-weight cells for floors i and i+1, and an odd count leaves the last right cell empty.
     * Example: count 3 gives rows (0, 1) and (2, empty).
     */
    public void add_floor_list() {
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.floor_linearlayout);
        ll.removeAllViews();
        final int count = ACSettingManager.getPmng().getFloorCount();

        for (int i = 0; i < count; i += 2) {
            LinearLayout line = new LinearLayout(getActivity());
            line.setOrientation(LinearLayout.HORIZONTAL);
            // Sizes go through Relayout.cvtDesignDp: a row is 254 units high with 8 at the sides
            // and bottom, and the 4 on each side of the middle adds up to an 8-unit gap between
            // the cells.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Relayout.cvtDesignDp(254));
            lp.setMargins(Relayout.cvtDesignDp(8), 0, Relayout.cvtDesignDp(8), Relayout.cvtDesignDp(8));
            line.setLayoutParams(lp);
            ll.addView(line);

            LinearLayout left = new LinearLayout(getActivity());
            LinearLayout right = new LinearLayout(getActivity());
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1F);
            lp0.setMargins(0, 0, Relayout.cvtDesignDp(4), 0);
            lp1.setMargins(Relayout.cvtDesignDp(4), 0, 0, 0);
            left.setLayoutParams(lp0);
            right.setLayoutParams(lp1);
            line.addView(left);
            line.addView(right);

            // Each tile gets its floor index and this fragment as its InterfaceCall callback.
            RectFloor rftemp = new RectFloor(getActivity(), null, i, false, this);
            left.addView(rftemp);

            if (i + 1 < count) {
                RectFloor rftemp1 = new RectFloor(getActivity(), null, i + 1, false, this);
                right.addView(rftemp1);
            }
        }
    }

    private void imageLongPressed() {
        // With the child lock on, a long press only shows a toast. Otherwise it opens the dialog
        // that picks the main background.
        if (HomeSettingManager.isChildLockOn()) {
            ((BaseActivity) getActivity()).showToast(R.string.childLockInf);
        } else {
            MyApp.settingmanager().playClick();
            Intent intent = new Intent(getActivity(), DialogActivity.class);
            intent.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_LIST_MAIN_BG);
            startActivity(intent);
        }
    }

    private void add_imageview() {

        Relayout.scaleView(mImageView);
        Relayout.scaleView(gifImageView);

        View.OnLongClickListener listener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                imageLongPressed();
                return false;
            }
        };

        mImageView.setOnLongClickListener(listener);
        gifImageView.setOnLongClickListener(listener);

    }

    public void refreshImageView() {
        // In GIF mode the stream plays in the GIF view. If there is no stream, it falls back to
        // the static bitmap, as in normal mode. A null bitmap leaves whatever image was shown
        // before.
        if (HomeSettingManager.isHomeImageGIF()) {
            mImageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            InputStream is = HomeSettingManager.getHomeImageStream();
            if (is != null) {
                gifImageView.playGif(is);
            } else {
                mImageView.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                Bitmap bm = HomeSettingManager.getHomeImage(getActivity());
                if (bm != null) {
                    mImageView.setImageBitmap(bm);
                }
            }
        } else {
            mImageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            Bitmap bm = HomeSettingManager.getHomeImage(getActivity());
            if (bm != null) {
                mImageView.setImageBitmap(bm);
            }
        }
    }

    @Override
    public void onChangedWhenFingerOff(int i) {

    }

    /**
     * A floor with no rooms shows a toast. A floor with one room opens that room, index 0,
     * directly. Any larger count opens the floor screen.
     */
    public void startFloor(int floorId) {
        int roomCount = ACSettingManager.getPmng().getRoomCountAtFloor(floorId);
        if (roomCount == 0) {
            Defs.toast(Defs.FLOOR_EMPTY);
        } else if (roomCount == 1) {
            Intent brintent = new Intent(getActivity(), RoomActivity.class);
            brintent.putExtra("extramsgint0", floorId);
            brintent.putExtra("extramsgint1", 0);
            brintent.putExtra("extramsgboolean", false);
            startActivity(brintent);
        } else {
            Intent brintent = new Intent(getActivity(), FloorActivity.class);
            brintent.putExtra("extramsgint0", floorId);
            brintent.putExtra("extramsgboolean", false);
            startActivity(brintent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password-correct result is handled, and only when it carries a floor id. The -1
        // default marks a missing extra.
        if (resultCode == Defs.RESULT_CODE_FLOOR_PW_IS_RIGHT) {
            if (data != null) {
                int floor = data.getIntExtra("extramsgfloorid", -1);
                if (floor != -1) {
                    startFloor(floor);
                }
            }
        }
    }

    @Override
    public void call(Intent brintent) {
        if (brintent != null) {
            int floor = brintent.getIntExtra("extramsgfloorid", -1);
            if (floor != -1) {
                // A floor with a password goes through the password dialog first, and its result
                // returns to onActivityResult. Any other floor opens at once.
                if (ACSettingManager.getPmng().getFloorPwEnabledAtFloor(floor)) {
                    Intent password = new Intent(getActivity(), DialogActivity.class);
                    password.putExtra("extramsgdialogtype", Defs.DIAGLOG_TYPE_ENTER_FLOOR_WITH_PW);
                    password.putExtra("extramsgfloorid", floor);
                    startActivityForResult(password, Defs.REQUEST_CODE_FLOOR_PWD_ASK);
                } else {
                    startFloor(floor);
                }
            }
        }
    }

    public void onBackPressed(Activity activity) {
        // The first press shows a toast and starts the 4500 ms timer. A second press before the
        // timer fires passes the press to the activity. After the timer, the flag is true again,
        // so the next press warns again.
        if (cannotback == true) {
            cannotback = false;
            handler.sendMessageDelayed(handler.obtainMessage(0), 4500);
            Defs.toast(LS.dialogStr[18]);
        } else {
            cannotback = true;
            activity.onBackPressed();
        }

    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (imageHeight == 0) {
            imageHeight = getImageViewHeight();
        }
        // Integer scale of scroll against header height, capped at 255. Example: height 400 and y
        // 100 give 255*100/400 = 63, which becomes 0x3FFFFFFF after the shift and OR below.
        actionbarAlpha = 255 * y / imageHeight;
        if (actionbarAlpha > 255) {
            actionbarAlpha = 255;
        }
        actionbarAlpha = actionbarAlpha << 24;
        actionbarAlpha |= 0x00ffffff;
        setActionbarColor();
    }

    /**
     * Measures whichever of the two header views is currently in use.
     */
    private int getImageViewHeight() {
        if (mImageView.getVisibility() == View.VISIBLE) {
            return mImageView.getHeight();
        } else {
            return gifImageView.getHeight();
        }
    }

    void setActionbarColor() {
        // Keeping only the alpha byte gives black at that alpha. The bar then gets a vertical
        // gradient from opaque black at the top to that color at the bottom. With alpha 0x3F it
        // runs from 0xFF000000 to 0x3F000000.
        int color = actionbarAlpha & 0xff000000;
        RelativeLayout actionbar = getACActionbar();
        if (actionbar != null) {
            int height = actionbar.getHeight();
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            Shader pdrShader = new LinearGradient(0, 0, 0, height, 0xff000000, color, Shader.TileMode.REPEAT);
            Paint paint = drawable.getPaint();
            paint.setShader(pdrShader);
            actionbar.setBackground(drawable);
        }
    }

    private RelativeLayout getACActionbar() {
        return ((BaseActivity) getActivity()).getACActionBar();
    }

    private void unregister() {
        MyApp.observingservice().removeObserver("messageweatherupdateui", weatherObserver);
        weatherObserver = null;
    }


}
