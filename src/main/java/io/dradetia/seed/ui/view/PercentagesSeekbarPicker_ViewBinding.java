/*
 * ButterKnife binding for PercentagesSeekbarPicker: it finds the LockingSeekbar in the inflated
 * layout and assigns it to mSeekbar, failing with the field name if the view is missing or of
 * another type.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class PercentagesSeekbarPicker_ViewBinding implements Unbinder {
    private PercentagesSeekbarPicker target;

    public PercentagesSeekbarPicker_ViewBinding(PercentagesSeekbarPicker target, View source) {
        this.target = target;
        target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.percentages_seekbar, "field 'mSeekbar'", LockingSeekbar.class);
    }

    public void unbind() {
    }
}
