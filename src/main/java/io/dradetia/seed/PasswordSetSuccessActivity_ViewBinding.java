/*
 * Generated-style ButterKnife binding that connects the btn_next view to
 * PasswordSetSuccessActivity.clickNext through a SafeClickListener. unbind must be called at most
 * once, because a second call throws.
 */
package io.dradetia.seed;

import app.ui.SafeClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

public class PasswordSetSuccessActivity_ViewBinding implements Unbinder {
    private PasswordSetSuccessActivity target;

    private View nextButton;

    public PasswordSetSuccessActivity_ViewBinding(final PasswordSetSuccessActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R. id.btn_next, "method 'clickNext'");
        nextButton = view;
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View clicked) {
                target.clickNext();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes any repeated unbind throw, and the view's listener is
        // removed so the clicked view no longer calls the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}
