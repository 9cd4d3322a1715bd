/*
 * Prepares paints, paths and rectangles for a custom progress view and derives its geometry from
 * the view size. The constructor takes six colours from styled attributes. onMeasure imposes a
 * default size of 300 by 141 dp wherever the parent gives no exact size. onSizeChanged recomputes
 * every size-dependent field, along with the stroke width and label text size, from the new width
 * and height.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import res.StyleableAttrs;

public class DownloadingProgressView extends View {
    public final static float[] PHASE_STOPS = {0.f, .4f, .8f, 1f};
    public final static float[] PHASE_SCALES = {1f, 1.2f, 2.4f, 3.45f};
    public final static float[] PHASE_ALPHAS = {1f, .73f, .36f, 0f};
    public final static float[] WAVE_X_OFFSETS = {-.65f, .18f, .72f, 1.04f};
    public final static float[] WAVE_Y_OFFSETS = {0f, .036f, 0f, 0f};
    public final static float[] WAVE_X_OFFSETS_ALT = {-.65f, .06f, .72f, 1.04f};
    public final static float[] WAVE_ALPHAS_ALT = {1f, .73f, .36f, 0f};
    private static final float DEFAULT_WAVE_HEIGHT_RATIO = 0.01f;
    private static final float DEFAULT_TEXT_SIZE = 0.04f;
    public float[] samples = new float[5];
    public int trackColor = 0xFFFFFFFF;
    public int waveColor = 0xFF491C14;
    public int fillColor = 0xFF491C14;
    public int bubbleColor = Color.WHITE;
    public int textColor = Color.BLACK;
    public int borderColor = 0xFF5F9C62;
    public Paint fillPaint;
    public Xfermode clearMode;
    public Paint strokePaint;
    public Path wavePath;
    public Path clipPath;
    public RectF waveBounds;
    public RectF circleBounds;
    public RectF innerBounds;
    public String label;
    public int progressIndex;
    public int centerXPos;
    public int centerYPos;
    public int baseSize;
    public int halfBaseSize;
    public int waveHeight;
    public int startX;
    public int startY;
    public int halfWaveHeight;
    public int cornerRadius;
    public int insetLeft;
    public int insetTop;
    public int insetRight;
    public int insetBottom;
    public int stepWidth;
    public int bubbleInset;
    public int ringOffset;
    public int strokeWidth;
    public Paint labelPaint;
    public Rect labelBounds;
    public int defaultWidth;
    public int defaultHeight;
    public int originX;

    public DownloadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Indices are positions in the StyleableAttrs.DownloadingProgressView array. Index 1 is
        // the border colour and 2 to 5 are the wave, fill, bubble and text colours, each with its
        // own fallback. The array is recycled right after, so it cannot be read later.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.DownloadingProgressView, 0, 0);
        trackColor = attributes.getColor(0, Color.WHITE);
        waveColor = attributes.getColor(2, 0xFF491C14);
        fillColor = attributes.getColor(3, 0xFF491C14);
        bubbleColor = attributes.getColor(4, Color.WHITE);
        textColor = attributes.getColor(5, Color.BLACK);
        borderColor = attributes.getColor(1, 0xFF5F9C62);
        attributes.recycle();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // DST_OUT removes destination pixels wherever the source is drawn, so a paint using this
        // mode erases rather than paints.
        clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the corners of stroked paths with a fixed 10 px radius that does not scale with
        // density.
        strokePaint.setPathEffect(new CornerPathEffect(10));
        wavePath = new Path();
        waveBounds = new RectF();
        clipPath = new Path();
        circleBounds = new RectF();
        innerBounds = new RectF();
        label = "";
        progressIndex = -1;
        labelPaint = new Paint();
        // The label colour is copied from textColor only here, after the attributes are read, so
        // later changes to textColor do not reach labelPaint.
        labelPaint.setColor(this.textColor);
        labelPaint.setAntiAlias(true);
        labelBounds = new Rect();
        // Fixed once at construction; at density 1.5 these come to 450 and 212 px.
        defaultWidth = dpToPx(getContext(), 300);
        defaultHeight = dpToPx(getContext(), 141);
        new ArrayList<>();
    }

    public final int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds a non-negative result to the nearest pixel: 7 dp at
        // density 1.5 is 10.5 + 0.5, which gives 11 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public final float getDensity(Context context) {
        // The density is read from the default display's metrics through the window service, not
        // from resources; if that throws, the initial 160 is returned.
        float density = 160.f;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        } catch (Exception e) {

        }
        return density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;
        // Falls back to the default size unless an exact size is given
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthMeasureSpec;
        } else {
            // AT_MOST and UNSPECIFIED are handled alike, so the default size is used even when an
            // AT_MOST limit is smaller.
            width = MeasureSpec.makeMeasureSpec(defaultWidth, MeasureSpec.EXACTLY);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightMeasureSpec;
        } else {
            height = MeasureSpec.makeMeasureSpec(defaultHeight, MeasureSpec.EXACTLY);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerXPos = w / 2;
        centerYPos = h / 2;
        // baseSize is the largest size whose 4.2 multiple fits the width and whose 1.975 multiple
        // fits the height. For a 600 by 282 view it is min(142.86, 142.78), truncated to 142, and
        // paddedWaveHeight becomes (int)(489.9 + 0.75) = 490.
        baseSize = (int) Math.min((w / 4.2F), (h / 1.975F));
        int paddedWaveHeight = (int) (3.45F * baseSize + 0.75F);
        halfBaseSize = baseSize / 2;
        circleBounds.set(0.0f, 0.0f, baseSize, baseSize);
        // Centres the baseSize square in the view; for 600 by 282 it spans 229 to 371 horizontally
        // and 70 to 212 vertically.
        circleBounds.offsetTo((w - circleBounds.width()) / 2.0f,
                (h - circleBounds.height()) / 2.0f);
        // All four insets are half of halfBaseSize, so 35 when baseSize is 142. stepWidth is 71
        // and cornerRadius is (int)3.55 = 3.
        insetLeft = (int) (0.5F * halfBaseSize);
        insetTop = insetLeft;
        stepWidth = (int) (1.0F * halfBaseSize);
        insetRight = insetLeft;
        cornerRadius = (int) (0.05F * halfBaseSize);
        insetBottom = insetLeft;
        innerBounds.set(circleBounds);
        // Shrinks a copy of circleBounds symmetrically, to a width of max(insetLeft, stepWidth)
        // and a height of baseSize minus insetTop and insetRight. With the numbers above the
        // result is 71 by 70, centred in the square.
        innerBounds.inset((circleBounds.width() - Math.max(insetLeft, stepWidth)) / 2.0f,
                (circleBounds.height() - insetTop - insetRight) / 2.0f);

        // Converts 1% of paddedWaveHeight from px to dp, truncates to whole dp with a floor of 1
        // dp, and converts back. At density 2 with 490 this gives 4.9 / 2 = 2.45, cast to 2 dp,
        // then 4 px.
        strokeWidth = dpToPx(getContext(), (int) Math.max(1, ((DEFAULT_WAVE_HEIGHT_RATIO * paddedWaveHeight) / getDensity(getContext()))));
        strokePaint.setStrokeWidth(strokeWidth);
        // Unlike paddedWaveHeight this has no 0.75 added: (int)489.9 = 489 and halfWaveHeight is
        // 244. startX is then 300 - 244 = 56, and startY is 141 - 2 = 139 for a 4 px stroke.
        waveHeight = (int) (3.45F * baseSize);
        halfWaveHeight = waveHeight / 2;
        startX = centerXPos - halfWaveHeight;
        startY = centerYPos - (strokeWidth / 2);
        originX = centerXPos;
        // bubbleInset and ringOffset are 10% and 15% of waveHeight, so 48 and 73 for a waveHeight
        // of 489.
        bubbleInset = (int) (0.1F * waveHeight);
        ringOffset = (int) ((0.15F) * waveHeight);


        // Uses the same dp round trip as the stroke width, with 4% of paddedWaveHeight and an 8 dp
        // floor: 19.6 / 2 = 9.8, truncated to 9 dp, which is 18 px at density 2.
        int textSize = dpToPx(getContext(), (int) Math.max(8, ((DEFAULT_TEXT_SIZE * paddedWaveHeight) / getDensity(getContext()))));
        labelPaint.setTextSize(textSize);
        // Rebuilt here because cornerRadius depends on the view size.
        fillPaint.setPathEffect(new CornerPathEffect(this.cornerRadius));
    }
}
