/*
 * Inflates a vertical header-and-description item with dividers and an image, paints it grey900,
 * binds its views and applies its XML attributes once, from the constructor. Attributes are read
 * by index: 1 is the header, 0 the description, 3 the top divider flag, 2 the bottom divider flag
 * and 4 the image drawable. Absent attributes keep the layout's defaults. Afterwards callers can
 * only hide or show the description and set the selected state of the header and image.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.dradetia.seed.R;

/**
 * Vertical header and description item with an optional image and dividers, configured through
 * R.styleable.DoubleVerticalTextItemView.
 */
public class DoubleVerticalTextItemView extends RelativeLayout {

    @BindView(R.id.main_layout)
    LinearLayout mMainLayout;
    @BindView(R.id.header_text)
    TextView mHeaderText;
    @BindView(R.id.desc_text)
    TextView mDescText;
    @BindView(R.id.vertical_bar_top)
    View mTopDivider;
    @BindView(R.id.vertical_bar_bottom)
    View mBottomDivider;
    @BindView(R.id.image)
    ImageView mImage;

    public DoubleVerticalTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes 0, so no default style applies.
        initAttributes(attrs, 0);
    }

    // true hides the divider
    private void setBottomDividerVisible(boolean visible) {
        mBottomDivider.setVisibility(visible ? GONE : VISIBLE);
    }

    // true hides the divider
    private void setTopDividerVisible(boolean visible) {
        mTopDivider.setVisibility(visible ? GONE : VISIBLE);
    }

    private void setDescText(String text) {
        mDescText.setText(text);
    }

    private void setHeaderText(String text) {
        mHeaderText.setText(text);
    }

    private void setImage(Drawable drawable) {
        // The image is made visible whenever a drawable attribute is given.
        mImage.setVisibility(VISIBLE);
        mImage.setImageDrawable(drawable);
    }

    public void setDescTextVisible(boolean visible){
        mDescText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSelectedItem(boolean selected){
        // Only the header text and the image get the selected state; the item itself keeps its
        // own.
        mHeaderText.setSelected(selected);
        mImage.setSelected(selected);
    }

    protected void initAttributes(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_doubletext_vertical, this, true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey900));
        // Binding follows inflation so the ids can be found.
        ButterKnife.bind(this, this);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DoubleVerticalTextItemView, defStyle, 0);
        if (a.hasValue(1)) {
            setHeaderText(a.getString(1));
        }
        if (a.hasValue(0)) {
            setDescText(a.getString(0));
        }
        if (a.hasValue(3)) {
            setTopDividerVisible(a.getBoolean(3, false));
        }
        if (a.hasValue(2)) {
            setBottomDividerVisible(a.getBoolean(2, false));
        }
        if (a.hasValue(4)) {
            setImage(a.getDrawable(4));
        }
        // Returns the TypedArray after all attributes are read.
        a.recycle();
    }
}
