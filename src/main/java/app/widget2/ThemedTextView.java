package app.widget2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.AppFlags;
import app.res.AppStyleables;
import overlay.ThemeWrapper;
import styling.FeatureFlags;
import styling.ThemeAttrs;

public class ThemedTextView extends AppCompatTextView {

    public ThemedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrapper is applied to the context before super so the base view is built with
        // it; line height is applied after super, once getContext returns that context.
        super(ThemeWrapper.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyThemeAttributes(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Re-reads the line height from each newly set appearance, using the theme of the passed
        // context.
        if (isCompatEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            applyLineHeight(theme, resId);
        }
    }

    private static boolean isCompatEnabled(Context context) {
        return FeatureFlags.getBoolean(context, AppFlags.COMPAT_LINE_HEIGHT, true);
    }

    /**
     * A line height given on the view, its style or its theme wins; only without one is the
     * textAppearance value used.
     */
    private void applyThemeAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isCompatEnabled(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        int resId = getResourceIdFromAttrs(theme, attrs, defStyleAttr, defStyleRes);
        // -1 means no textAppearance attribute resolved.
        if (resId != -1) {
            applyLineHeight(theme, resId);
        }
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a = theme.obtainStyledAttributes(attrs, AppStyleables.STYLEABLE_THEME_ATTRS, defStyleAttr, defStyleRes);
        int lineHeightPx = getFirstAttrValue(context, a, AppStyleables.ATTR_LINE_HEIGHT_THEME, AppStyleables.ATTR_LINE_HEIGHT_THEME_COMPAT);
        a.recycle();

        return lineHeightPx != -1;
    }

    private static int getResourceIdFromAttrs(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, AppStyleables.STYLEABLE_THEME_ATTRS, defStyleAttr, defStyleRes);
        int textAppearanceId = a.getResourceId(AppStyleables.ATTR_TEXT_APPEARANCE, -1);
        a.recycle();
        return textAppearanceId;
    }

    private void applyLineHeight(Resources.Theme theme, int textAppearanceId) {

        TypedArray appearance = theme.obtainStyledAttributes(textAppearanceId, AppStyleables.STYLE_LINE_HEIGHT);

        Context context = getContext();
        int lineHeightPx = getFirstAttrValue(context, appearance, AppStyleables.ATTR_LINE_HEIGHT, AppStyleables.ATTR_LINE_HEIGHT_COMPAT);

        appearance.recycle();

        // A negative value means neither attribute was set, so the current line height stays.
        if (lineHeightPx >= 0) {
            this.setLineHeight(lineHeightPx);
        }
    }

    // Returns the first non-negative value among the given attributes, or -1
    private static int getFirstAttrValue(Context context, TypedArray array, int... ids) {

        int value = -1;

        // Ids are tried in the order given, stopping at the first non-negative value.
        for (int i = 0; i < ids.length && value < 0; i++) {
            value = ThemeAttrs.getInt(context, array, (int) ids[i], -1);
        }

        return value;
    }
}
