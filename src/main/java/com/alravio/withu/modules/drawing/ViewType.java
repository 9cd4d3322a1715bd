package com.alravio.withu.modules.drawing;

/**
 * What a view added over the picture is; kept as the view's tag.
 */
public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
