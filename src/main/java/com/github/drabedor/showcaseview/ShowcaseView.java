package com.github.drabedor.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.drabedor.showcaseview.anim.AnimationUtils;

/**
 * Dims the screen around a point to show what can be done there, with a title and a message.
 */
public class ShowcaseView extends FrameLayout implements View.OnClickListener {

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);
    }

    public static class ConfigOptions {
        public boolean hideOnClickOutside = false;
    }

    private final float showcaseX, showcaseY;
    private final ConfigOptions options;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShowcaseEventListener listener;

    public ShowcaseView(Context context, float x, float y, String title, String message, ConfigOptions options) {
        super(context);
        showcaseX = x;
        showcaseY = y;
        this.options = options;
        setWillNotDraw(false);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setTextColor(Color.WHITE);
        texts.addView(tvTitle);
        texts.addView(tvMessage);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Taps never reach the screen below while the showcase is up
        setOnClickListener(this);
    }

    public static ShowcaseView insertShowcaseView(float x, float y, Activity activity, String title,
                                                  String message, ConfigOptions options) {
        ShowcaseView sv = new ShowcaseView(activity, x, y, title, message, options);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(sv,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return sv;
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB3000000);
        canvas.drawCircle(showcaseX, showcaseY, 12 * ringPaint.getStrokeWidth(), ringPaint);
    }

    @Override
    public void onClick(View v) {
        if (options.hideOnClickOutside) {
            hide();
        }
    }

    public void hide() {
        AnimationUtils.createFadeOutAnimation(this, new AnimationUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onShowcaseViewHide(ShowcaseView.this);
                }
            }
        }).start();
    }
}
