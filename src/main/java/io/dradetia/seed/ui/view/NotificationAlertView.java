/*
 * A banner that slides in from the left, shows an icon, title and message on a background color
 * taken from a MessageType, and slides out to the right on tap or after four seconds. Callers fill
 * it with showWithIcon or showWithBitmap, which return this, and then call show. shownCount ties
 * each hide timer to the show call that scheduled it, so an older timer does not cut a newer alert
 * short.
 */
package io.dradetia.seed.ui.view;

import device.MessageType;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

public class NotificationAlertView extends LinearLayout {
    @BindView(2131296784)
    ImageView mImage;
    @BindView(2131296786)
    TextView mTitle;
    @BindView(2131296785)
    TextView mMessage;
    private int shownCount = 0;

    public void setListener(NotificationAlertView.NotificationListener notificationListener) {
    }

    public NotificationAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        LayoutInflater.from(this.getContext()).inflate(2131493025, this, true);
        ButterKnife.bind(this, this);
        this.setOnClickListener((view) -> {
            this.onClick(view);
        });
    }

    private void onClick(View v) {
        this.slideOut();
    }

    private void slideOut() {
        // The full system display width pushes the view completely past the right edge; afterwards
        // it is hidden and moved back to 0, so the next show starts from a known position.
        float dx = (float)Resources.getSystem().getDisplayMetrics().widthPixels;
        this.animate().translationX(dx).setDuration(200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NotificationAlertView.this.setVisibility(View.GONE);
                NotificationAlertView.this.setTranslationX(0.0F);
            }
        }).start();
    }

    private NotificationAlertView bindContent(String title, int message, MessageType type) {
        this.mTitle.setText(title);
        // message is a string resource id, not text; setText(int) resolves it.
        this.mMessage.setText(message);
        this.setBackgroundColor(ContextCompat.getColor(this.getContext(), type.getResourceId()));
        this.mImage.setColorFilter(ContextCompat.getColor(this.getContext(), 2131099705));
        return this;
    }

    public void show() {
        // Example: a show at 0 s takes index 1 and another at 3 s takes 2; at 4 s the first timer
        // sees 1 != 2 and does nothing, and at 7 s the second slides the banner out.
        int index = ++this.shownCount;
        float screenWidth = (float)Resources.getSystem().getDisplayMetrics().widthPixels;
        this.setVisibility(View.VISIBLE);
        this.setTranslationX(-screenWidth);
        this.animate().translationX(0.0F).setDuration(200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NotificationAlertView.this.setVisibility(View.VISIBLE);
            }
        }).start();
        (new Handler()).postDelayed(() -> {
            this.onHideTimeout(index);
        }, 4000L);
    }

    private void onHideTimeout(int count) {
        this.hideIfLatest(count);
    }

    // Hide only if no newer alert was shown in the meantime
    private void hideIfLatest(int count) {
        if(count == this.shownCount) {
            this.slideOut();
        }

    }

    public NotificationAlertView showWithIcon(int icon, String title, int message, MessageType type) {
        this.mImage.setImageResource(icon);
        return this.bindContent(title, message, type);
    }

    public NotificationAlertView showWithBitmap(Bitmap bitmap, String title, int message, MessageType type) {
        this.mImage.setImageBitmap(bitmap);
        return this.bindContent(title, message, type);
    }

    public interface NotificationListener {
    }
}
