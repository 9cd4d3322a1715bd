/*
 * Arranges two children of a RelativeLayout, a text view and a trailing view, so the trailing view
 * sits beside the text when there is room and drops below it otherwise. The constructor reads both
 * child ids from styled attributes, and onAttachedToWindow resolves them. onMeasure lets
 * RelativeLayout measure the children first, then picks the final size from the text's line count
 * and last-line width. onLayout pins the text to the top-left and the trailing view to the
 * bottom-right, using the margin-inclusive sizes stored during measuring.
 */
package com.alravio.withu.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alravio.withu.modules.customviews.CustomTextView;

import res.StyleableAttrs;

public class FlexBoxLayout extends RelativeLayout {

    public CustomTextView textView;
    public View trailingView;
    public RelativeLayout.LayoutParams textParams, trailingParams;
    public int textWidthWithMargins, textHeightWithMargins, trailingWidthWithMargins, trailingHeightWithMargins;
    public TypedArray attributes;
    private int textViewId, trailingViewId;

    public FlexBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The child ids are read here and resolved once the children exist, in
        // onAttachedToWindow.
        this.attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.FlexboxLayout, 0, 0);
        // A missing attribute yields -1, for which findViewById returns null, so this layout then
        // measures and lays out as a plain RelativeLayout.
        textViewId = attributes.getResourceId(0, -1);
        trailingViewId = attributes.getResourceId(1, -1);
        attributes.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // findViewById searches this layout and its descendants, so both ids must belong to
            // views inside it.
            textView = findViewById(textViewId);
            trailingView = findViewById(trailingViewId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (textView != null && trailingView != null) {
            // Places the text at the top-left padding corner at its current size, ignoring its
            // margins.
            textView.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + textView.getWidth(), getPaddingTop() + textView.getHeight());

            // Coordinates are relative to this layout, so r - l is its width. The trailing box
            // uses the margin-inclusive size from onMeasure and aligns with the bottom-right
            // padding corner: with a width of 300, right padding of 8 and a trailing width of 60,
            // it spans 232 to 292.
            trailingView.layout(r - l - trailingWidthWithMargins - getPaddingRight(), b - t - getPaddingBottom() - trailingHeightWithMargins,
                    r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // RelativeLayout measures first, so both children have measured sizes and the text view
        // has a line count before they are read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (textView != null && trailingView != null) {
            // A zero size, which an UNSPECIFIED spec usually carries, keeps the size from the
            // super call.
            if (maxWidth > 0) {
                int availableWidth = maxWidth - getPaddingLeft() - getPaddingRight();
                int availableHeight = maxHeight - getPaddingTop() - getPaddingBottom();
                textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                textWidthWithMargins = textView.getMeasuredWidth() + textParams.leftMargin + textParams.rightMargin;
                textHeightWithMargins = textView.getMeasuredHeight() + textParams.topMargin + textParams.bottomMargin;

                trailingParams = (RelativeLayout.LayoutParams) trailingView.getLayoutParams();
                trailingWidthWithMargins = trailingView.getMeasuredWidth() + trailingParams.leftMargin + trailingParams.rightMargin;
                trailingHeightWithMargins = trailingView.getMeasuredHeight() + trailingParams.topMargin + trailingParams.bottomMargin;

                int lineCount = textView.getLineCount();
                // Width of the last laid-out line; getLayout() is expected to be non-null once the
                // line count is above zero.
                float lastLineWidth = lineCount > 0 ? textView.getLayout().getLineWidth(lineCount - 1) : 0;

                int resultWidth;
                int resultHeight;

                // The trailing view sits beside the last text line when it fits, otherwise below the text
                if (lineCount > 1 && (lastLineWidth + trailingWidthWithMargins < textView.getMeasuredWidth())) {
                    // Multi-line text whose last line leaves room inside the text's measured
                    // width: the trailing view fits in the text's box, so the size is the text
                    // plus padding. For example, a 120 px last line plus a 60 px trailing view is
                    // under a 250 px text width.
                    resultWidth = getPaddingLeft() + getPaddingRight() + textWidthWithMargins;
                    resultHeight = getPaddingTop() + getPaddingBottom() + textHeightWithMargins;
                } else if (lineCount > 1 && (lastLineWidth + trailingWidthWithMargins >= availableWidth)) {
                    //WRAP
                    resultWidth = getPaddingLeft() + getPaddingRight() + textWidthWithMargins;
                    // Multi-line text whose last line plus the trailing view reaches the available
                    // width: the trailing view goes below, adding its height.
                    resultHeight = getPaddingTop() + getPaddingBottom() + textHeightWithMargins + trailingHeightWithMargins;
                } else if (lineCount == 1 && (textWidthWithMargins + trailingWidthWithMargins >= availableWidth)) {
                    //WRAP
                    resultWidth = getPaddingLeft() + getPaddingRight() + textView.getMeasuredWidth();
                    // A single line that, together with the trailing view, reaches the available
                    // width is stacked. The width uses the text's measured width without its
                    // margins; for example, 200 + 60 >= 240 stacks.
                    resultHeight = getPaddingTop() + getPaddingBottom() + textHeightWithMargins + trailingHeightWithMargins;
                } else {
                    // The remaining cases, such as a single line with room, or multi-line text
                    // between the two checks above, put both views side by side: widths add and
                    // the height is the text's.
                    resultWidth = getPaddingLeft() + getPaddingRight() + textWidthWithMargins + trailingWidthWithMargins;
                    resultHeight = getPaddingTop() + getPaddingBottom() + textHeightWithMargins;
                }

                this.setMeasuredDimension(resultWidth, resultHeight);
                // Measures again with exact specs so RelativeLayout lays out the children against
                // the chosen size; this call sets the measured dimension once more.
                super.onMeasure(MeasureSpec.makeMeasureSpec(resultWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY));
            }

        }
    }


}
