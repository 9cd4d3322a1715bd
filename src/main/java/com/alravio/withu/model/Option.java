/*
 * Plain model for a selectable entry with an id, a drawable resource id, a display name and an
 * enabled flag.
 */
package com.alravio.withu.model;

import androidx.annotation.Keep;

import com.alravio.withu.R;

@Keep
public class Option {

    private String id;
    private int drawable = R.drawable.duo_shape_circled_white;
    private String name;
    private boolean isEnabled=false;

    public Option(String id, int drawable, String name, boolean isEnabled) {
        this.id = id;
        this.drawable = drawable;
        this.name = name;
        this.isEnabled = isEnabled;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the id as the display name too. A later setId leaves the name unchanged, so the two can
     * drift apart.
     */
    public Option(int drawable, String id, boolean isEnabled) {
        this.id = id;
        this.drawable = drawable;
        this.name = id;
        this.isEnabled = isEnabled;
    }
}
