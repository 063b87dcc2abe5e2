/*
 * Shows the detail screen for a multi-button control with two to six MButtonSingle views spread
 * over one or two rows. The layout is chosen from the button count reported by the settings
 * manager: two or three buttons go in a single row, and four to six fill the first row and then
 * the second. For any other count, inflateEverything returns before setting a content view.
 * uibutton switches the screen between its edit and normal look and passes the mButtongEditing
 * flag to every button, while a true mEditing flag from the intent hides the edit button instead.
 */
package com.sytezo;

import ac.activity.BaseActivity;
import ac.common.ACSettingManager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d3a.defs.Defs;
import com.d3a.defs.Icons;
import com.d3a.defs.Relayout;
import com.sytezo.d3a.R;

import java.util.ArrayList;

public class DetailM2ButtonActivity extends BaseActivity {
  private int mCtrlID;
  private TextView titleView;
  /**
   * Taken from the intent extra "extramsgboolean", default false; it is given to each
   * MButtonSingle and hides the edit button in uibutton.
   */
  private boolean mEditing;
  /**
   * Starts true, so the screen opens in the edit look; editstate flips it.
   */
  private boolean mButtongEditing = true;

  private LinearLayout rootbg;
  private RelativeLayout header;
  private LinearLayout row1;
  private LinearLayout row2;
  /**
   * Buttons in index order; position i holds the button created with index i.
   */
  ArrayList<MButtonSingle> arrayList;

  private IconText buttonicon;
  private Button buttonback;
  private RelativeLayout buttonbg;
  
  private IconText buttonediticon;
  private Button buttonedit;
  private RelativeLayout buttoneditbg;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mCtrlID = getIntent().getIntExtra("extramsgint0", 0);
    mEditing = getIntent().getBooleanExtra("extramsgboolean", false);  
    inflateEverything();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Icons are refreshed on every resume, then the edit state is applied again.
    uiiconandcolor();
  }

  private void uiiconandcolor() {
    for (int i = 0; i < arrayList.size(); i++) {
      arrayList.get(i).refreshIcon();
    }
    uibutton();
  }

  private void inflateEverything() {
    int buttonnum = ACSettingManager.getPmng().getButtonNumForMButton(mCtrlID);
    if(buttonnum >= 2 && buttonnum <= 3){
      setContentView(R.layout.activity_detail_m2button);
    }
    else if(buttonnum >= 4 && buttonnum <= 6){
      setContentView(R.layout.activity_detail_m4button);
    }
    else{
      return ;
    }
    
    rootbg = (LinearLayout) findViewById(R.id.rootbg);
    Relayout.scaleView(rootbg);

    header = (RelativeLayout) findViewById(R.id.header);
    Relayout.scaleView(header);
    // row1 only belongs to the four-to-six layout; with two or three buttons it stays null and
    // addButtons never receives it.
    if(buttonnum >= 4 && buttonnum <= 6){
      row1 = (LinearLayout) findViewById(R.id.button_row_1);
      Relayout.scaleView(row1);
    }

    buttonedit = (Button)findViewById(R.id.editbutton);
    buttoneditbg = (RelativeLayout)findViewById(R.id.editbuttonbg);
    Relayout.scaleView(buttoneditbg);
    buttonediticon = (IconText)findViewById(R.id.editbuttonicon);
    buttonediticon.setIcon(Icons.ICON_EDIT);
    buttonediticon.setColor(Color.BLACK);
    Relayout.scaleView(buttonediticon);
    
    buttonedit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyApp.settingmanager().playClick();
				finish();
			}
		});
    
    
    row2 = (LinearLayout) findViewById(R.id.button_row_2);
    Relayout.scaleView(row2);
    
    titleView = (TextView) findViewById(R.id.titletext);
    titleView.setText(ACSettingManager.getPmng().getControlFirstNameAtIndex(mCtrlID));
    titleView.setTypeface(MyApp.currentTypeface());
    Relayout.scaleView(titleView);

    buttonback = (Button) findViewById(R.id.backbutton);
    Relayout.scaleView(buttonback);
    buttonbg = (RelativeLayout) findViewById(R.id.buttonbg);
    Relayout.scaleView(buttonbg);
    buttonicon = (IconText) findViewById(R.id.buttonicon);
    buttonicon.setIcon(Icons.ICON_BACK);
    buttonicon.setColor(Color.BLACK);
    Relayout.scaleView(buttonicon);
    
    buttonback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
    	  MyApp.settingmanager().playClick();
        backback();
      }
    });
      Relayout.setButtonStateChangeListener(buttonback);
      
      
    arrayList = new ArrayList<MButtonSingle>();

    // Indices continue across rows, e.g. with 5 buttons row1 gets 0 and 1 and row2 gets 2, 3 and
    // 4.
    if(buttonnum == 2){
      addButtons(row2, 2, 0);
    }
    else if(buttonnum == 3){
      addButtons(row2, 3, 0);
    }
    else if(buttonnum == 4){
      addButtons(row1, 2, 0);
      addButtons(row2, 2, 2);
    }
    else if(buttonnum == 5){
      addButtons(row1, 2, 0);
      addButtons(row2, 3, 2);
    }
    else if(buttonnum == 6){
      addButtons(row1, 3, 0);
      addButtons(row2, 3, 3);
    }
    new AniPress(buttonback,buttonicon, Defs.AniType.Scale120);
    new AniPress(buttonedit,buttonediticon, Defs.AniType.Scale120);
    uibutton();
  }

  private void addButtons(LinearLayout row, int count, int idxStart) {
    // An 8 design-dp gap converted to the current screen scale.
    int padding = Relayout.cvtDesignDp(8);
    for (int i = 0; i < count; i++) {
      LinearLayout ll = new LinearLayout(this);
      // Zero width with weight 1 gives each cell an equal share of the row, and the right margin
      // separates the cells.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
      lp.setMargins(0,0,padding,0);
      ll.setLayoutParams(lp);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      row.addView(ll);
      // Each button's index is its row offset plus its position, which matches its position in
      // arrayList.
      arrayList.add(new MButtonSingle(DetailM2ButtonActivity.this, null, mCtrlID, idxStart + i,mEditing));
      ll.addView(arrayList.get(arrayList.size() - 1));
    }
  }

  public void backback() {
    finish();
  }

  public void editstate() {
    mButtongEditing = !mButtongEditing;
    uibutton();
  }

  private void uibutton() {
  	// In scene-editing mode the edit button is hidden and the per-button editing flag is left
  	// unchanged.
  	if(mEditing){
    	this.buttoneditbg.setVisibility(View.GONE);
  	}else{
  		this.buttoneditbg.setVisibility(View.VISIBLE);
  		
  	    if (mButtongEditing) {
  	        // Edit look: red background, OK icon on the edit button, and the back button hidden.
  	        rootbg.setBackground(getResources().getDrawable(R.drawable.corner_bg_red));
  	        buttonediticon.setIcon(Icons.ICON_OK);
  	        buttonbg.setVisibility(View.GONE);
  	      } else {
  	        rootbg.setBackground(getResources().getDrawable(R.drawable.corner_bg));
  	        buttonediticon.setIcon(Icons.ICON_EDIT);
  	        buttonbg.setVisibility(View.VISIBLE);
  	      }
  	      // Every button receives the same flag, so all of them switch together.
  	      for (int i = 0; i < arrayList.size(); i++) {
  	        arrayList.get(i).setEditingButton(mButtongEditing);
  	      }
  	}
  	
  }
}
