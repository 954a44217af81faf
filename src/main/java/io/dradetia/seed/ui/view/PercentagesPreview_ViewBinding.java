/*
 * ButterKnife binding for PercentagesPreview: it looks up the main and secondary value texts, the
 * bottom image and the arrow in the inflated layout and stores them in the target's fields.
 */
package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class PercentagesPreview_ViewBinding implements Unbinder {
	private PercentagesPreview target;

	public PercentagesPreview_ViewBinding(PercentagesPreview target,
			View source) {
		this.target = target;
		// findRequiredViewAsType fails with the quoted field name if a view is missing or of
		// another type.
		target.mMainValue = Utils.findRequiredViewAsType(source,
				R.id.percentages_main_value, "field 'mMainValue'", TextView.class);
		target.mSecondaryValue = Utils.findRequiredViewAsType(source,
				R.id.percentages_secondary_value, "field 'mSecondaryValue'", TextView.class);
		target.mBottomImage = Utils.findRequiredViewAsType(source,
				R.id.percentages_bottom_image, "field 'mBottomImage'", ImageView.class);
		target.mArrowImage = Utils.findRequiredViewAsType(source,
				R.id.percentages_arrow, "field 'mArrowImage'", ImageView.class);
	}

	public void unbind() {
	}
}
