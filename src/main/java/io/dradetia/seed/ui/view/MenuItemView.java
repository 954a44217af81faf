/*
 * A menu row built from an inflated layout: an optional leading icon, a title, and a trailing area
 * holding either an arrow or a loading spinner. initView caches the child views, then applies any
 * menuItemViewAttrs values from XML through the same public setters that callers use, so XML and
 * code configure it the same way. The state passed to setCheckedItem goes to the title and the
 * arrow, so their state-dependent resources can react.
 */
package io.dradetia.seed.ui.view;

import io.dradetia.seed.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class MenuItemView extends LinearLayout {
	private ImageView menuIconView;
	private ImageView arrowView;
	private View iconContainer;
	private TextView titleView;
	private RelativeLayout arrowContainer;
	private ProgressBar progressBar;

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(attrs, 0);
	}

	/**
	 * Code-only constructor: with a null attribute set obtainStyledAttributes yields no values, so
	 * every hasValue check fails and the layout defaults stay.
	 */
	public MenuItemView(Context context) {
		super(context);
		this.initView((AttributeSet) null, 0);
	}

	protected void initView(AttributeSet attr, int defStyleAttr) {
		LayoutInflater.from(this.getContext()).inflate(2131493023, this,
				true);
		this.menuIconView = (ImageView) this.findViewById(2131296720);
		this.arrowView = (ImageView) this.findViewById(2131296718);
		this.iconContainer = this.findViewById(2131296719);
		this.titleView = (TextView) this.findViewById(2131296723);
		this.arrowContainer = (RelativeLayout) this.findViewById(2131296721);
		this.progressBar = (ProgressBar) this.findViewById(2131296722);
		// Attribute indices used below: 3 menu icon, 0 icon hidden, 4 title, 1 arrow container
		// hidden, 2 arrow icon.
		TypedArray a = this.getContext().obtainStyledAttributes(attr,
				R.styleable.menuItemViewAttrs, defStyleAttr, 0);
		if (a.hasValue(3)) {
			this.setMenuIcon(a.getDrawable(3));
		}

		if (a.hasValue(0)) {
			this.setIconHidden(a.getBoolean(0, false));
		}

		if (a.hasValue(4)) {
			this.setTitle(a.getString(4));
		}

		if (a.hasValue(1)) {
			this.setArrowContainerHidden(a.getBoolean(1, false));
		}

		if (a.hasValue(2)) {
			this.setMenuArrowIcon(a.getDrawable(2));
		}

		a.recycle();
		this.applyProgressTint();
	}

	private void applyProgressTint() {
		// SRC_IN keeps the spinner's shape and alpha but replaces its color with the given color
		// resource.
		this.progressBar
				.getIndeterminateDrawable()
				.setColorFilter(
						ContextCompat.getColor(this.getContext(), 2131100319),
						PorterDuff.Mode.SRC_IN);
	}

	/**
	 * The arrow and spinner swap places.
	 */
	public void setLoading(boolean loading) {
		this.arrowView.setVisibility(loading ? View.GONE : View.VISIBLE);
		this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void setIconHidden(boolean isHidden) {
		this.iconContainer.setVisibility(isHidden ? View.GONE : View.VISIBLE);
	}

	public void setArrowContainerHidden(boolean isHidden) {
		this.arrowContainer.setVisibility(isHidden ? View.GONE : View.VISIBLE);
	}

	public void setCheckedItem(boolean isChecked) {
		this.titleView.setSelected(isChecked);
		this.arrowView.setSelected(isChecked);
	}

	public void setTitle(String title) {
		this.titleView.setText(title);
	}

	/**
	 * Same effect as setMenuArrowIcon; both replace the arrow image.
	 */
	public void setArrowIcon(Drawable drawable) {
		this.arrowView.setImageDrawable(drawable);
	}

	public void setMenuIcon(Drawable drawable) {
		this.menuIconView.setImageDrawable(drawable);
	}

	public void setMenuArrowIcon(Drawable drawable) {
		this.arrowView.setImageDrawable(drawable);
	}
}
