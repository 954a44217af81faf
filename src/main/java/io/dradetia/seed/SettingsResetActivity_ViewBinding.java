/*
 * Generated-style ButterKnife binding that connects the btn_reset view to
 * SettingsResetActivity.clickReset through a SafeClickListener. A second unbind throws.
 */
package io.dradetia.seed;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

public class SettingsResetActivity_ViewBinding implements Unbinder {
    private SettingsResetActivity target;

    private View resetButton;

    public SettingsResetActivity_ViewBinding(final SettingsResetActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R. id.btn_reset, "method 'clickReset'");
        resetButton = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View clicked) {
                target.clickReset();
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared before the view, so a repeated unbind fails at the check. The listener
        // is then removed from the button.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        resetButton.setOnClickListener(null);
        resetButton = null;
    }
}
