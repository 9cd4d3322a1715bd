/*
 * Holds one sticker record that ObjectBox persists: ids, image URL, tags, group and selection
 * flags, a last-used value, an MP4 URL and a base64 payload. StickerCursor reads the getters when
 * writing a row and stores the id it gets back through setId, while StickerEntityInfo describes
 * the same fields as properties. mp4Url and stickerBase64 have no setters, so the four-argument
 * constructor leaves them null.
 */
package com.alravio.withu.modules.emoticongifkeyboard.stickers;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public final class Sticker {

    /**
     * ObjectBox treats an id of 0 as a new object; StickerCursor.j writes the assigned id back
     * here after a put.
     */
    @Id
    private long id;
    private String sid;
    private String stickerUrl;
    private String tags;
    private boolean isParent;
    private boolean isSelected;

    private long lastUsed;

    private String mp4Url;
    private String stickerBase64;

    /**
     * ObjectBox needs a no-argument constructor to create instances when it reads rows.
     */
    public Sticker() {
    }

    @Override
    public String toString() {
        // stickerBase64 is not included in this text, while every other field is.
        final StringBuilder sb = new StringBuilder("Sticker{");
        sb.append("id=").append(id);
        sb.append(", sid='").append(sid).append('\'');
        sb.append(", stickerUrl='").append(stickerUrl).append('\'');
        sb.append(", tags='").append(tags).append('\'');
        sb.append(", isParent=").append(isParent);
        sb.append(", isSelected=").append(isSelected);
        sb.append(", lastUsed=").append(lastUsed);
        sb.append(", mp4Url='").append(mp4Url).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public long getId() {
        return id;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public String getSid() {
        return sid;
    }

    public String getStickerBase64() {
        return stickerBase64;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }

    public String getTags() {
        return tags;
    }

    public boolean isParent() {
        return isParent;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Leaves id, lastUsed and isSelected at their defaults, so the sticker counts as new until it
     * is put.
     */
    public Sticker(String sid, String stickerUrl, String tags, boolean isParent) {
        this.sid = sid;
        this.stickerUrl = stickerUrl;
        this.tags = tags;
        this.isParent = isParent;
    }
}
