/*
 * Draws an HSV colour picker edited by touch: a hue/saturation wheel, a right half-ring for value,
 * and a left half-ring showing the chosen colour. onSizeChanged must run before onDraw, since it
 * sets the radii, renders the wheel bitmap and builds the paths and rotation matrix that onDraw
 * reuses. onTouchEvent writes the shared hsv array and invalidates; onDraw reads that array to
 * place the selector, the value line and the arrow. The colour survives recreation through the
 * saved-state Bundle.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    public Bitmap wheelBitmap;
    public int arrowSize;
    public int outerRadius;
    public int innerRadius;
    public int wheelRadius;
    public Matrix rotationMatrix;
    /**
     * Hue in degrees, saturation and value in 0..1; starts as white.
     */
    public float[] hsv = {0.0f, 0.0f, 1.0f};
    public Paint selectorPaint;
    public Paint linePaint;
    public Paint arrowPaint;
    public Paint wheelPaint;
    public Paint ringPaint;
    public Paint centerPaint;
    public Path hueArcPath;
    public Path ringPath;
    public Path arrowPath;
    public RectF outerRect;
    public RectF innerRect;
    public RectF selectorRect;

    public ColorPickerView(Context context) {
        super(context);
        this.selectorPaint = new Paint();
        this.selectorPaint.setStyle(Paint.Style.STROKE);
        this.selectorPaint.setStrokeWidth(2.0f);
        this.selectorPaint.setARGB(128, 0, 0, 0);
        this.linePaint = new Paint();
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(2.0f);
        this.arrowPaint = new Paint();
        this.wheelPaint = new Paint();
        this.wheelPaint.setAntiAlias(true);
        this.wheelPaint.setDither(true);
        this.ringPaint = new Paint();
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setDither(true);
        this.centerPaint = new Paint();
        this.centerPaint.setAntiAlias(true);
        this.hueArcPath = new Path();
        this.ringPath = new Path();
        this.arrowPath = new Path();
        this.outerRect = new RectF();
        this.innerRect = new RectF();
        this.selectorRect = new RectF();
    }

    public int getColor() {
        return Color.HSVToColor(this.hsv);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The bitmap's side is 2*wheelRadius, so this offset centres it on the view.
        canvas.drawBitmap(this.wheelBitmap, (float) (centerX - this.wheelRadius), (float) (centerY - this.wheelRadius), null);
        this.centerPaint.setColor(Color.HSVToColor(this.hsv));
        canvas.drawPath(this.hueArcPath, this.centerPaint);
        float[] fullValueHsv = new float[3];
        fullValueHsv[0] = this.hsv[0];
        fullValueHsv[1] = this.hsv[1];
        fullValueHsv[2] = 1.0f;
        int[] ringColors = {-16777216, Color.HSVToColor(fullValueHsv), -1};
        SweepGradient sweepGradient = new SweepGradient((float) centerX, (float) centerY, ringColors, null);
        // The 270-degree rotation starts the black-to-colour-to-white sweep at the top, so the
        // right half-ring runs from black at the top to the full-value colour at the bottom,
        // matching value 0 at the top and 1 at the bottom in onTouchEvent.
        sweepGradient.setLocalMatrix(this.rotationMatrix);
        this.ringPaint.setShader(sweepGradient);
        canvas.drawPath(this.ringPath, this.ringPaint);
        // Hue angle, rounded through float precision
        double hueRadians = (float) Math.toRadians(this.hsv[0]);
        // Hue was stored as the touch angle plus 180 degrees, so negating cos and sin puts the
        // selector back at the touched point, saturation*wheelRadius from the centre.
        int selectorX = (int) (-Math.cos(hueRadians) * this.hsv[1] * this.wheelRadius) + centerX;
        double selectorOffsetY = -Math.sin(hueRadians) * this.hsv[1];
        // The selector's diameter is 7.5% of wheelRadius, e.g. 8.7 px for a radius of 116.
        float selectorSize = this.wheelRadius * 0.075f;
        float halfSelector = selectorSize / 2.0f;
        float left = (int) (selectorX - halfSelector);
        float top = (int) ((int) (selectorOffsetY * this.wheelRadius) + centerY - halfSelector);
        this.selectorRect.set(left, top, left + selectorSize, selectorSize + top);
        canvas.drawOval(this.selectorRect, this.selectorPaint);
        // Grey at brightness 1 - value, so the line is white over the black end of the ring and
        // black over the bright end.
        this.linePaint.setColor(Color.HSVToColor(new float[]{0.0f, 0.0f, 1.0f - this.hsv[2]}));
        // Value 0..1 maps to -90..+90 degrees on the right side; 0.5 gives a horizontal line from
        // innerRadius to outerRadius.
        double valueAngle = (this.hsv[2] - 0.5f) * 3.141592653589793d;
        float cosValue = (float) Math.cos(valueAngle);
        float sinValue = (float) Math.sin(valueAngle);
        canvas.drawLine(this.innerRadius * cosValue + (float) centerX, this.innerRadius * sinValue + (float) centerY, (float) centerX + cosValue * this.outerRadius, sinValue * this.outerRadius + (float) centerY, this.linePaint);
        if (this.arrowSize > 0) {
            int arrowCenterX = getWidth() / 2;
            int arrowCenterY = getHeight() / 2;
            double tipAngle = (this.hsv[2] - 0.5f) * 3.141592653589793d;
            // This angle is pi/96, about 1.9 degrees: the base corners sit that far on each side
            // of the tip, arrowSize beyond outerRadius.
            double leftAngle = tipAngle + 0.032724923474893676d;
            double rightAngle = tipAngle - 0.032724923474893676d;
            double tipX = Math.cos(tipAngle) * this.outerRadius;
            double tipY = Math.sin(tipAngle) * this.outerRadius;
            double leftX = Math.cos(leftAngle) * (this.outerRadius + this.arrowSize);
            double leftY = Math.sin(leftAngle) * (this.outerRadius + this.arrowSize);
            double rightX = Math.cos(rightAngle) * (this.outerRadius + this.arrowSize);
            double rightY = Math.sin(rightAngle) * (this.outerRadius + this.arrowSize);
            this.arrowPath.reset();
            float startX = (float) tipX + (float) arrowCenterX;
            float startY = (float) tipY + (float) arrowCenterY;
            this.arrowPath.moveTo(startX, startY);
            this.arrowPath.lineTo((float) leftX + (float) arrowCenterX, (float) leftY + (float) arrowCenterY);
            this.arrowPath.lineTo((float) rightX + (float) arrowCenterX, (float) rightY + (float) arrowCenterY);
            this.arrowPath.lineTo(startX, startY);
            this.arrowPaint.setColor(Color.HSVToColor(this.hsv));
            this.arrowPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(this.arrowPath, this.arrowPaint);
            // arrowPaint serves both passes, so its style and colour are set again before the
            // black outline and again for the next fill.
            this.arrowPaint.setStyle(Paint.Style.STROKE);
            this.arrowPaint.setStrokeJoin(Paint.Join.ROUND);
            this.arrowPaint.setColor(-16777216);
            canvas.drawPath(this.arrowPath, this.arrowPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller spec size for both sides whatever the spec mode, keeping the view
        // square.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            // Unwraps the view's own state from the "super" key; any other Parcelable goes up
            // unchanged.
            this.hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", this.hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int centerX = width / 2;
        int centerY = height / 2;
        // Sizes are percentages of width; for width 400 the gaps are 20 and 8, arrowSize 16 and
        // ringWidth 40, giving outerRadius 176, innerRadius 136 and wheelRadius 116, with the
        // arrow base at 192, inside the half-width of 200.
        int wheelGap = (width * 5) / 100;
        int edgeGap = (width * 2) / 100;
        this.arrowSize = (width * 4) / 100;
        int ringWidth = (width * 10) / 100;
        this.outerRadius = (centerX - edgeGap) - this.arrowSize;
        this.innerRadius = this.outerRadius - ringWidth;
        this.wheelRadius = this.innerRadius - wheelGap;
        this.outerRect.set((float) (centerX - this.outerRadius), (float) (centerY - this.outerRadius), (float) (centerX + this.outerRadius), (float) (this.outerRadius + centerY));
        this.innerRect.set((float) (centerX - this.innerRadius), (float) (centerY - this.innerRadius), (float) (centerX + this.innerRadius), (float) (this.innerRadius + centerY));
        int bitmapSize = this.wheelRadius * 2;
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        int[] hueColors = new int[13];
        float[] hueHsv = {0.0f, 1.0f, 1.0f};
        // Stop k of 13 holds hue (30k+180) mod 360; the sweep starts at 3 o'clock and runs
        // clockwise, so the hue at screen angle a is a+180, the same rule onTouchEvent uses.
        for (int index = 0; index < 13; index++) {
            hueHsv[0] = (float) ((index * 30 + 180) % 360);
            hueColors[index] = Color.HSVToColor(hueHsv);
        }
        hueColors[12] = hueColors[0];
        float wheelCenter = (float) (bitmapSize / 2);
        SweepGradient sweepGradient = new SweepGradient(wheelCenter, wheelCenter, hueColors, null);
        // Opaque white at the centre, fading to transparent white at the rim, is drawn over the
        // hue sweep, so saturation rises from 0 at the centre to 1 at the rim.
        ComposeShader composeShader = new ComposeShader(sweepGradient, new RadialGradient(wheelCenter, wheelCenter, (float) this.wheelRadius, -1, 16777215, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_OVER);
        this.wheelPaint.setShader(composeShader);
        new Canvas(bitmap).drawCircle(wheelCenter, wheelCenter, (float) this.wheelRadius, this.wheelPaint);
        this.wheelBitmap = bitmap;
        this.rotationMatrix = new Matrix();
        this.rotationMatrix.preRotate(270.0f, (float) centerX, (float) centerY);
        this.hueArcPath.reset();
        this.ringPath.reset();
        // hueArcPath closes the left half of the ring between outerRect and innerRect; ringPath
        // closes the right half.
        this.hueArcPath.arcTo(this.outerRect, 270.0f, -180.0f);
        this.hueArcPath.arcTo(this.innerRect, 90.0f, 180.0f);
        this.ringPath.arcTo(this.outerRect, 270.0f, 180.0f);
        this.ringPath.arcTo(this.innerRect, 90.0f, -180.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // ACTION_DOWN (0) and ACTION_MOVE (2) are handled here; other actions go to the
        // superclass.
        if (action == 0 || action == 2) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            int dx = x - getWidth() / 2;
            int dy = y - getHeight() / 2;
            double sqrt = Math.sqrt(dy * dy + dx * dx);
            // Inside the wheel, the angle plus 180 gives hue in 0..360 and the distance over
            // wheelRadius gives saturation; a touch wheelRadius/2 to the right of centre gives hue
            // 180 and saturation 0.5.
            if (sqrt <= ((double) this.wheelRadius)) {
                double degrees = Math.toDegrees(Math.atan2(dy, dx));
                this.hsv[0] = (float) (degrees + 180.0d);
                this.hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (sqrt / ((double) this.wheelRadius))));
                invalidate();
            } else if (x < getWidth() / 2 || sqrt < ((double) this.innerRadius)) {
                return true;
            } else {
                // atan2/pi + 0.5 gives 0 at the top, 0.5 level with the centre and 1 at the
                // bottom, clamped to 0..1.
                this.hsv[2] = (float) Math.max(0.0d, Math.min(1.0d, (Math.atan2(dy, dx) / 3.141592653589793d) + 0.5d));
                invalidate();
            }
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setColor(int color) {
        // Fills hsv in place without calling invalidate.
        Color.colorToHSV(color, this.hsv);
    }
}
