package com.alravio.withu.modules.drawing;

/**
 * Told when the brush view gets or loses a stroke.
 */
public interface BrushViewChangeListener {
    void onViewAdd(BrushDrawingView brushDrawingView);

    void onViewRemoved(BrushDrawingView brushDrawingView);
}
