/*
 * Edit field that copies its text into a spannable and runs EmoticonSpanner over it at
 * emoticonSize pixels whenever text is set or appended or the provider changes. The constructor
 * reads the size from the Emoticon styleable, falling back to the text size, then reapplies the
 * text size so the AppPrefs text scale takes effect. Without a provider the text passes through
 * unspanned. Since setText always respans, setEmoticonSize only stores the size and re-sets the
 * current text.
 */
package com.alravio.withu.modules.emoticongifkeyboard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import provider.EmoticonProvider;

import spanner.EmoticonSpanner;

import app.ui.AppPrefs;

import com.alravio.withu.R;

/**
 * An {@link EditText} that displays {@link Emoticon}s as the user types.
 */
public class EmoticonEditText extends AppCompatEditText {

    public EmoticonProvider emoticonProvider;
    public int emoticonSize;

    public EmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emoticon);
        // Index 0 of the Emoticon styleable gives the size; without it the current text size in
        // pixels is used, truncated to whole pixels.
        emoticonSize = (int) a.getDimension(0, getTextSize());
        a.recycle();

        // This passes through the override below, which scales the value, e.g. 40px with a text
        // scale of 1.25 becomes 50px.
        setTextSize(getTextSize());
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
        // Copying into a builder keeps any spans already in the text; with a null provider the
        // text is set again with those spans.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);

        if (this.emoticonProvider != null) {
            EmoticonSpanner.spanEmoticons(getContext(), spannable, emoticonProvider, emoticonSize);
        }
        super.setText(spannable);
    }

    /**
     * Sets the size of emoticons in the {@link EditText}.
     *
     * @param emoticonSize The size of the emoticon, in pixels.
     */
    public void setEmoticonSize(int emoticonSize) {
        this.emoticonSize = emoticonSize;
        setText(getText());
    }



    @Override
    public void setTextSize(float size) {
        // Every size goes through here in pixels, multiplied by AppPrefs.getTextScale().
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * AppPrefs.getTextScale());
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

    @Override
    public void append(CharSequence text, int start, int end) {
        // getText() returns the live Editable, which append changes in place before the copy, and
        // the whole text is then respanned, not only the new part.
        SpannableStringBuilder spannable = new SpannableStringBuilder(getText().append(text, start, end));
        if (emoticonProvider != null) {
            EmoticonSpanner.spanEmoticons(getContext(), spannable, emoticonProvider, emoticonSize);
        }
        super.setText(spannable);
        // Setting the text moves the cursor, so it is put back at the end after the appended part.
        setSelection(length());
    }

}
