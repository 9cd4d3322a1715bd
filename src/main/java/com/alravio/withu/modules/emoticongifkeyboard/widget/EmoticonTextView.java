/*
 * Displays text with emoticon images spanned in by EmoticonSpanner: every setText copies the text
 * into a spannable and spans it at emoticonSize pixels when a provider is set. The size comes from
 * the Emoticon styleable, or from the text size when the view has no attributes, and
 * setEmoticonSize re-sets the current text so the new size takes effect. Unlike the edit field it
 * leaves the text size as given and keeps no cursor position.
 */
package com.alravio.withu.modules.emoticongifkeyboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import provider.EmoticonProvider;

import com.alravio.withu.modules.customviews.CustomTextView;

import spanner.EmoticonSpanner;

import com.alravio.withu.R;

/**
 * A {@link TextView} that displays {@link Emoticon}s.
 */
public class EmoticonTextView extends CustomTextView {

    public EmoticonProvider emoticonProvider;
    public int emoticonSize;

    public EmoticonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view created without attributes has no styleable values to read, so the text size is
        // used directly.
        if (attrs == null) {
            emoticonSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emoticon);
            emoticonSize = (int) a.getDimension(0, getTextSize());
            a.recycle();
        }
        // emoticonProvider is still null here, so this only turns the text into a spannable.
        setText(getText());
    }

    /**
     * Sets the {@link EmoticonProvider}.
     *
     * @param emoticonProvider The provider
     */
    public void setEmoticonProvider(EmoticonProvider emoticonProvider) {
        this.emoticonProvider = emoticonProvider;

        CharSequence text = getText();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        if (this.emoticonProvider != null) {
            EmoticonSpanner.spanEmoticons(getContext(), spannable, emoticonProvider, emoticonSize);
        }
        super.setText(spannable);
    }

    /**
     * Sets the size of emoticons in the {@link TextView}.
     *
     * @param emoticonSize The size of the emoticon, in pixels.
     */
    public void setEmoticonSize(int emoticonSize) {
        this.emoticonSize = emoticonSize;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The super constructor calls this before the fields are assigned, so the provider is null
        // then; null text becomes empty because the builder needs a source.
        if(text == null) {
            text = "";
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        if (emoticonProvider != null) {
            EmoticonSpanner.spanEmoticons(getContext(), spannable, emoticonProvider, emoticonSize);
        }
        super.setText(spannable, type);
    }

    @Deprecated
    @Override
    public void append(CharSequence text, int start, int end) {
        // Joining into a String drops the spans already in the text, including emoticon images, so
        // the spanner below rebuilds all of them.
        String existing = getText() + (text == null ? "" : text.toString());
        SpannableStringBuilder spannable = new SpannableStringBuilder(existing);
        if (emoticonProvider != null) {
            EmoticonSpanner.spanEmoticons(getContext(), spannable, emoticonProvider, emoticonSize);
        }
        super.setText(spannable);
    }

}
