/*
 * Stands in for the view properties that Kotlin's Gradle-only Android Extensions plugin generated
 * for layout activity_notepad (the plugin does not exist for this Maven build): each property finds
 * the view of that id in the activity. The ids are looked up by name so this file compiles before
 * the layout does.
 */
package kotlinx.android.synthetic.main.activity_notepad

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.alravio.withu.modules.widget.ColorPaletteView

private fun <T : View> Activity.view(name: String): T? =
    findViewById(resources.getIdentifier(name, "id", packageName))

val Activity.fl_action: FrameLayout? get() = view("fl_action")
val Activity.fl_container: LinearLayoutCompat? get() = view("fl_container")
val Activity.wv_container: WebView? get() = view("wv_container")
val Activity.iv_action_fore_color: ImageView? get() = view("iv_action_fore_color")
val Activity.iv_action_back_color: ImageView? get() = view("iv_action_back_color")
val Activity.iv_action_text_format: ImageView? get() = view("iv_action_text_format")
val Activity.ll_action_bar_container: LinearLayout? get() = view("ll_action_bar_container")
val Activity.ll_text_format_container: LinearLayoutCompat? get() = view("ll_text_format_container")
val Activity.ll_line_height: LinearLayoutCompat? get() = view("ll_line_height")
val Activity.ll_font_size: LinearLayoutCompat? get() = view("ll_font_size")
val Activity.note_date: TextView? get() = view("note_date")
val Activity.tv_undo: TextView? get() = view("tv_undo")
val Activity.tv_redo: TextView? get() = view("tv_redo")
val Activity.tv_save: TextView? get() = view("tv_save")
val Activity.toolbar_container: LinearLayoutCompat? get() = view("toolbar_container")
val Activity.textInputEditTextTitle: EditText? get() = view("textInputEditTextTitle")
val Activity.color_panel_view: ColorPaletteView? get() = view("color_panel_view")
