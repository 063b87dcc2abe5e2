/*
 * Binds SmartDoorActivity's annotated fields to views in its layout and sends clicks on speak,
 * cancel and open to speak(), reject() and openDoor(). The one-argument constructor uses the
 * window's decor view as the lookup root. Each required lookup throws if the id is missing or the
 * view has the wrong type, and the quoted field text appears in the message. The three clickable
 * views are kept so that unbind() can detach their listeners.
 */
package com.example.lixue.testrxjava;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytezo.d3a.R;

public class SmartDoorActivity_ViewBinding implements Unbinder {
    private SmartDoorActivity target;

    /**
     * Holds the clickable views so unbind can remove their listeners after the target fields are
     * cleared.
     */
    private View view2131231333;

    private View view2131230847;

    private View view2131231166;

    @UiThread
    public SmartDoorActivity_ViewBinding(SmartDoorActivity target) {
        // Requires the activity's content to be set already, because lookups search the decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SmartDoorActivity_ViewBinding(final SmartDoorActivity target, View source) {
        this.target = target;

        View view;
        target.remoteView = Utils.findRequiredViewAsType(source, R.id.remote, "field 'remoteView'", LinearLayout.class);
        target.localView = Utils.findRequiredViewAsType(source, R.id.local, "field 'localView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.speak, "field 'speakButton' and method 'speak'");
        target.speakButton = Utils.castView(view, R.id.speak, "field 'speakButton'", Button.class);
        view2131231333 = view;
        // The debouncing listener ignores a click that follows another too quickly, so one tap
        // cannot run speak twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.speak();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'reject'");
        target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
        view2131230847 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reject();
            }
        });
        view = Utils.findRequiredView(source, R.id.open, "field 'open' and method 'openDoor'");
        target.open = Utils.castView(view, R.id.open, "field 'open'", Button.class);
        view2131231166 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openDoor();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SmartDoorActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of nulling the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.remoteView = null;
        target.localView = null;
        target.speakButton = null;
        target.cancel = null;
        target.open = null;

        view2131231333.setOnClickListener(null);
        view2131231333 = null;
        view2131230847.setOnClickListener(null);
        view2131230847 = null;
        view2131231166.setOnClickListener(null);
        view2131231166 = null;
    }
}
