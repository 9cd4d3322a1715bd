package app.editor;

/**
 * The styles and actions of the notepad's rich editor. The editor page reports a style by its
 * name (see onStyleChanged in assets/htmlview/richEditor.html), and ClickListener's editor-action
 * case picks the script by ordinal, so the order of the constants is fixed: NONE to BACK_COLOR are
 * 0-4, BOLD is 5 and BLOCK_CODE 24. IMAGE and BLOCK_QUOTE only keep the places of LINK and TABLE.
 */
public enum StyleType {
    NONE,
    SIZE,
    LINE_HEIGHT,
    FORE_COLOR,
    BACK_COLOR,
    BOLD,
    ITALIC,
    UNDERLINE,
    SUBSCRIPT,
    SUPERSCRIPT,
    STRIKETHROUGH,
    JUSTIFY_LEFT,
    JUSTIFY_CENTER,
    JUSTIFY_RIGHT,
    JUSTIFY_FULL,
    ORDERED,
    UNORDERED,
    INDENT,
    OUTDENT,
    IMAGE,
    BLOCK_QUOTE,
    LINK,
    TABLE,
    LINE,
    BLOCK_CODE
}
