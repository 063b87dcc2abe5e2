/*
 * Asks for red, green and blue values in three fields and returns them through the InterfaceCall
 * passed to show(). show() keeps the initial components and the callback in static fields for the
 * new instance. build() still starts all three fields empty. On OK each text is parsed, and only
 * when all three lie in 0 to 255 are they stored back. They are then put in an Intent under
 * extramsgint0 to extramsgint2, sent to the callback, and followed by a listener call with code
 * 43. Otherwise a toast appears and nothing is sent.
 */
package com.sytezo;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.d3a.defs.Defs;
import com.d3a.defs.LS;
import com.sytezo.d3a.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogInputRGB extends SimpleDialogFragment {


    public static String TAG = "usr_pwd";
    private EditText tr;
    private EditText tg;
    private EditText tb;


    /**
     * Last accepted components; set in show() and overwritten on each valid OK.
     */
    private static int r;
    private static int g;
    private static int b;
    /**
     * Callback that receives the result Intent. OK calls it directly, so show() must be given a
     * non-null one.
     */
    private static InterfaceCall mCall;



    public static void show(FragmentActivity act, int r,int g, int b,InterfaceCall cc
                           ) {



        DialogInputRGB.r =r;
        DialogInputRGB.g =g;
        DialogInputRGB.b =b;
        DialogInputRGB.mCall=cc;

        new DialogInputRGB().show(act.getSupportFragmentManager(), TAG);

    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(LS.dialogStr[17]);
        View myContentView = LayoutInflater.from(getActivity()).inflate(R.layout.input_rgb, null);

        builder.setView(myContentView);

        tr = (EditText) myContentView.findViewById(R.id.r);
        tg = (EditText) myContentView.findViewById(R.id.g);
        tb = (EditText) myContentView.findViewById(R.id.b);

        tr.setTypeface(MyApp.currentTypeface());
        tg.setTypeface(MyApp.currentTypeface());
        tb.setTypeface(MyApp.currentTypeface());


        tr.setText("");
        tg.setText("");
        tb.setText("");

        getDialog().getWindow().setSoftInputMode(4);//just to pop up a keyboard so that I dont need to touch edittext to start typing in it


        builder.setPositiveButton(Defs.OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String sr=tr.getText().toString();
                String sg=tg.getText().toString();
                String sb=tb.getText().toString();

                // -1 marks a component that did not parse. All three parse in one try block, so a
                // failure leaves that component and every later one at -1, which inrange()
                // rejects. For example "10", "x", "30" leaves g and b at -1.
                int r=-1;
                int g=-1;
                int b=-1;

                try{
                    r=Integer.parseInt(sr);
                    g=Integer.parseInt(sg);
                    b=Integer.parseInt(sb);
                }
                catch (Exception e){}

                // The range test runs per component: 0 and 255 pass, while -1 and 256 fail.
                if( (inrange(r)&&(inrange(g))&&(inrange(b))) ) {

                    DialogInputRGB.r = r;
                    DialogInputRGB.g = g;
                    DialogInputRGB.b = b;

                    Intent intent = new Intent();
                    intent.putExtra("extramsgint0", DialogInputRGB.r);
                    intent.putExtra("extramsgint1", DialogInputRGB.g);
                    intent.putExtra("extramsgint2", DialogInputRGB.b);

                    mCall.call(intent);

                    ISimpleDialogListener l = getDialogListener();
                    // 43, as cancel: the host returns the values stored through mCall
                    if (l != null) l.onPositiveButtonClicked(43);
                }
                else
                {
                    Defs.toast(LS.dialogStr[20]);
                }

            }
        });



        builder.setNegativeButton(Defs.CANCEL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener l = getDialogListener();
                if (l != null) l.onNegativeButtonClicked(43);

                dismiss();
            }
        });


        return builder;
    }

    /**
     * Inclusive range 0 to 255 for one color component.
     */
    private boolean inrange(int x)
    {
        return((x>=0)&&(x<=255));
    }


}
