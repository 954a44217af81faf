package io.dradetia.seed.ui.view;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class PercentagesPreview_ViewBinding implements Unbinder {
	private PercentagesPreview target;

	public PercentagesPreview_ViewBinding(PercentagesPreview target,
			View source) {
		this.target = target;
		target.mMainValue = (TextView) Utils.findRequiredViewAsType(source,
				2131296841, "field 'mMainValue'", TextView.class);
		target.mSecondaryValue = (TextView) Utils.findRequiredViewAsType(source,
				2131296842, "field 'mSecondaryValue'", TextView.class);
		target.mBottomImage = (ImageView) Utils.findRequiredViewAsType(source,
				2131296840, "field 'mBottomImage'", ImageView.class);
		target.mArrowImage = (ImageView) Utils.findRequiredViewAsType(source,
				2131296839, "field 'mArrowImage'", ImageView.class);
	}

	/**
	 * Empty; fields keep their views after unbinding.
	 */
	public void unbind() {
	}
}
