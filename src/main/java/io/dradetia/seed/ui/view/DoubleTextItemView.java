/*
 * Inflates a two-text row with top and bottom dividers and applies its XML attributes once, from
 * the constructor. The attribute array is read by index: 0 is the first text, 3 the second text, 2
 * the top divider flag and 1 the bottom divider flag. Any attribute left out keeps the layout's
 * default. After construction only the second text can change, through updateSecondText and
 * setSecondTextAppearance.
 */
package io.dradetia.seed.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dradetia.seed.R;

/**
 * Row with two texts and optional dividers, configured in XML through
 * R.styleable.DoubleTextItemView.
 */
public class DoubleTextItemView extends LinearLayout {
    private RelativeLayout mContainer;
    private TextView mFirstText;
    private TextView mSecondText;
    private View mTopDivider;
    private View mBottomDivider;


    /**
     * No default style is passed, so only the XML attributes and the theme apply.
     */
    public DoubleTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    // true hides the divider
    private void setBottomDividerVisible(boolean visible) {
        mBottomDivider.setVisibility(visible?GONE:VISIBLE);
    }

    // true hides the divider
    private void setTopDividerVisible(boolean visible) {
        mTopDivider.setVisibility(visible?GONE:VISIBLE);
    }

    private void setFirstText(String text) {
        mFirstText.setText(text);
    }

    private void setSecondText(String text) {
        mSecondText.setText(text);
    }

    protected void initAttributes(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.item_double_text, this, true);
        mContainer = findViewById(R.id.buy_credit);
        mFirstText = findViewById(R.id.buy_credit_label);
        mSecondText = findViewById(R.id.price);
        mTopDivider = findViewById(R.id.bar_top);
        mBottomDivider = findViewById(R.id.bar_bottom);

        // Each attribute is read only when present, and the TypedArray must be recycled once read,
        // as done below.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DoubleTextItemView, defStyle, 0);
        if (a.hasValue(0)) {
            setFirstText(a.getString(0));
        }
        if (a.hasValue(3)) {
            setSecondText(a.getString(3));
        }
        if (a.hasValue(2)) {
            setTopDividerVisible(a.getBoolean(2, false));
        }
        if (a.hasValue(1)) {
            setBottomDividerVisible(a.getBoolean(1, false));
        }
        a.recycle();
    }

    public void setSecondTextAppearance(Context context) {
        // Applies the FontMedium style, resolved with the given context.
        mSecondText.setTextAppearance(context, R.style.FontMedium);
    }

    public void updateSecondText(String textValue) {
        mSecondText.setText(textValue);
    }
}
