package com.alravio.withu.modules.drawing;

/**
 * The screen that hosts a PhotoEditor; the editor keeps it as its editorListener.
 */
public interface PhotoEditorListener {
}
