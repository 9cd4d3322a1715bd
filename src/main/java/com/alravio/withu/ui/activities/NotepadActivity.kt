/*
 * Runs a rich-text note editor inside a WebView. A note opens as new, from the local DataStore, or
 * from the Firestore "notes" collection, and saving asks the page for its HTML. onCreate sets the
 * theme, wires the toolbar and reads the intent, then takes one of two paths. An existing note
 * goes through displayNote, which then calls setupEditor; a new note calls setupEditor directly.
 * setupEditor loads the bundled page, registers EditorCallback under "MRichEditor" and builds the
 * style buttons, and EditorChromeClient pastes pendingHtml once loading reaches 100. noteModified,
 * currentStyle and the panel flags are shared with the listener classes, and saveNote runs from
 * onPause, back and the save button.
 */
package com.alravio.withu.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.model.Note

import app.handlers.CallbackRunnable
import handlers.ContentLoadRunnable
import app.handlers.ResultRunnable
import app.handlers.UiActionRunnable

import app.ui.FontUtils
import app.ui.AppPrefs
import app.ui.clicks.ClickListener
import app.ui.listeners.NotepadColorListener
import app.ui.listeners.NotepadFocusListener
import app.ui.listeners.NotepadSaveCallback

import app.popup.KeyboardPopup
import app.popup.PopupListener

import app.requests.NoteSyncManager

import app.store.DataStore

import app.emoticon.KeyboardUtils
import app.emoticon.MediaFiles
import app.emoticon.TextHelper

import fragments.TextSizeFragment

import app.dialog.GenericDialog
import app.dialog.HyperlinkDialog
import app.dialog.LoadingDialog
import app.dialog.TableDialog

import editor.NotepadDialog
import app.editor.StyleType
import app.editor.WebViewController

import buttons.ActionValueRunnable
import buttons.EditorActionButton

import helpers.IdGenerator
import dates.DateUtils2
import network.NetworkMonitor
import handlers.CaptionFailureListener
import handlers.CaptionSuccessListener

import kotlinx.android.synthetic.main.activity_notepad.*
import kotlin.jvm.internal.Ref

class NotepadActivity: BaseActivity(), View.OnClickListener, PopupListener {

    /**
     * The activity under its AppCompatActivity type, used in this class as the context for
     * dialogs, colors, buttons and keyboard calls.
     */
    @JvmField val activity: AppCompatActivity = this

    private var textSizeFragment: TextSizeFragment? = null

    var note: Note? = null
    private var noteDb: DataStore? = null

    /**
     * Filled in onCreate from the theme's base_color attribute and handed to every editor button
     * as its activated color.
     */
    private var baseColor = 0

    private var iconTypeface: Typeface? = null
    @JvmField var colorPanelVisible = false
    @JvmField var textFormatVisible = false
    /**
     * saveNote only sends the note to be saved while this is true. It becomes true for a new note,
     * on title focus and on a size change, and the public field lets the listener classes set it.
     */
    @JvmField var noteModified = false

    @JvmField var pendingDialog: TableDialog? = null
    @JvmField var confirmDialog: HyperlinkDialog? = null
    @JvmField var keyboardHelper: KeyboardPopup? = null
    private var keyboardVisible = false
    @JvmField var richEditorAction: WebViewController? = null
    private var richEditorCallback: NotepadDialog? = null

    private var notesCollection: CollectionReference? = null
    @JvmField var loadingDialog: LoadingDialog? = null
    var progressHelper: NoteSyncManager? = null

    /**
     * Stays "new" unless the launching intent carries an "_edit_type" extra.
     */
    private var editType: String? = "new"
    /**
     * Selects whether the shared color panel edits the text color or the background color; the two
     * color buttons in onClick switch it.
     */
    @JvmField var currentStyle = StyleType.FORE_COLOR
    @JvmField var foreColor = "#000000"
    /**
     * An ARGB string whose alpha is 00, so the default background color is fully transparent.
     */
    @JvmField var backColor = "#00FFFFFF"
    /**
     * This HTML is pasted into the page when it finishes loading. It starts as a paragraph holding
     * one space and is replaced by shared text or by the stored note content.
     */
    private var pendingHtml = "<p> </p>"
    private var draft = ""

    /**
     * Paired by index with styleIcons; both lists hold 16 entries. setupEditor walks
     * styleTypes.indices and reads styleIcons[idx], so a type added without an icon throws
     * IndexOutOfBoundsException.
     */
    private val styleTypes = listOf(
        StyleType.BOLD,
        StyleType.ITALIC,
        StyleType.UNDERLINE,
        StyleType.STRIKETHROUGH,
        StyleType.SUBSCRIPT,
        StyleType.SUPERSCRIPT,
        StyleType.INDENT,
        StyleType.OUTDENT,
        StyleType.JUSTIFY_LEFT,
        StyleType.JUSTIFY_CENTER,
        StyleType.JUSTIFY_RIGHT,
        StyleType.JUSTIFY_FULL,
        StyleType.ORDERED,
        StyleType.UNORDERED,
        StyleType.LINE,
        StyleType.BLOCK_CODE
    )

    private val styleIcons = listOf(
        R.drawable.ic_format_bold,
        R.drawable.ic_format_italic,
        R.drawable.ic_format_underlined,
        R.drawable.ic_format_strikethrough,
        R.drawable.ic_format_subscript,
        R.drawable.ic_format_superscript,
        R.drawable.ic_format_indent_increase,
        R.drawable.ic_format_indent_decrease,
        R.drawable.ic_format_align_left,
        R.drawable.ic_format_align_center,
        R.drawable.ic_format_align_right,
        R.drawable.ic_format_align_justify,
        R.drawable.ic_format_list_numbered,
        R.drawable.ic_format_list_bulleted,
        R.drawable.ic_line,
        R.drawable.ic_code_block
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme has to run before setContentView for the layout to inflate with it. -1 selects
        // the default theme; any other value indexes AppPrefs.mThemeIds.
        when (val pref = AppPrefs.getIntPref("theme")) {
            -1 -> setTheme(R.style.AppTheme)
            else -> setTheme(AppPrefs.mThemeIds[pref])
        }
        setContentView(R.layout.activity_notepad)
        // ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
        // layout when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The chrome client is attached before setupEditor loads the page, so the progress
        // callback that pastes pendingHtml is already in place.
        wv_container!!.apply {
            webChromeClient = EditorChromeClient()
        }

        // The callback object must exist before setupEditor registers it as the JavaScript
        // interface. WebViewController wraps the same WebView that undo, redo and saving script
        // against.
        richEditorCallback = EditorCallback()
        richEditorAction = WebViewController(wv_container)

        // The helper's listener is attached only in onResume and is removed again in
        // dismissDialogs, so keyboard height changes reach onKeyboardChanged only while the
        // activity is in front.
        keyboardHelper = KeyboardPopup(this)
        findViewById<View>(R.id.fl_container).post(UiActionRunnable(this, 11))

        findViewById<View>(R.id.back_image).setOnClickListener(this)
        iv_action_text_format!!.setOnClickListener(this)
        iv_action_fore_color!!.setOnClickListener(this)
        iv_action_back_color!!.setOnClickListener(this)
        ll_font_size!!.setOnClickListener(this)
        ll_line_height!!.setOnClickListener(this)
        tv_undo!!.setOnClickListener(this)
        tv_redo!!.setOnClickListener(this)
        tv_save!!.setOnClickListener(this)

        // Non-cancelable, so the back key cannot close it while a Firestore fetch is running.
        loadingDialog = LoadingDialog(activity).apply {
            setCancelable(false)
        }
        progressHelper = NoteSyncManager(1)

        // The icon font is read from the app's assets and applied to the toolbar container views.
        iconTypeface = FontUtils.loadTypeface(
            WITHU.getInstance(),
            "fonts/fontawesome-webfont.ttf"
        )
        FontUtils.applyTypeface(toolbar_container, iconTypeface)
        noteDb = DataStore.getInstance()
        // A blank Note gives the "new" path an object to fill. The "update" path replaces it with
        // the stored note, which may be null.
        note = Note()

        val typedValue = TypedValue()
        // Passing true for resolveRefs follows references, so typedValue.data holds the final
        // value, which is used as a color int.
        theme.resolveAttribute(R.attr.base_color, typedValue, true)
        baseColor = typedValue.data

        if (intent != null) {
            val receivingIntent = getIntent()
            editType = getIntent().getStringExtra("_edit_type") ?: editType

            // Plain text shared from another app becomes the initial editor content
            if ("text/plain" == receivingIntent.type) {
                val shareText = receivingIntent.getStringExtra(Intent.EXTRA_TEXT)
                // The trim treats every char up to ' ' as blank, so a share made only of spaces or
                // newlines, such as "  \n", trims to "" and leaves the default pendingHtml.
                if (shareText != null && !TextUtils.isEmpty(shareText.trim { it <= ' ' })) {
                    // htmlEncode turns markup characters into entities before
                    // TextHelper.escapeString runs. The result is later placed inside a
                    // single-quoted JavaScript string in onProgressChanged.
                    pendingHtml = TextHelper.escapeString(TextUtils.htmlEncode(shareText))
                }
                // Emptying the extras, action, data and flags means later reads of this same
                // Intent object no longer see the shared text.
                receivingIntent.replaceExtras(Bundle())
                receivingIntent.action = ""
                receivingIntent.data = null
                receivingIntent.flags = 0
            }
        }

        val firestore = FirebaseFirestore.getInstance()
        // loadNoteFromFirestore reads from this collection, using the note key as the document id.
        notesCollection = firestore.collection("notes")

        try {
            // Both comparisons ignore case. A missing _edit_type keeps the default "new"; an
            // unknown _edit_type matches neither branch,
            // so nothing is loaded and the editor is never set up.
            if (editType.equals("update", true)) {
                val noteKey = getIntent().getStringExtra("key")
                // When the key fails the check, nothing is loaded and the editor stays unset.
                if (MediaFiles.isValidString(noteKey)) {
                    // The local store is tried first. Only a missing note, or one whose content is
                    // null, falls back to Firestore.
                    note = noteDb!!.getNoteByKey(noteKey)
                    if (note != null && note!!.content != null) {
                        displayNote()
                    } else {
                        loadNoteFromFirestore(noteKey)
                    }
                }
            } else if (editType.equals("new", true)) {
                note!!.let { currentNote ->
                    if (currentNote.key == null) {
                        currentNote.key = IdGenerator.generateId()
                    }
                    // Marking a new note modified makes onPause or back save it even if the user
                    // typed nothing.
                    noteModified = true
                    currentNote.timeCreated = System.currentTimeMillis()
                    currentNote.timeUpdated = currentNote.timeCreated

                    // The date text is filled but hidden for a new note; displayNote is what makes
                    // it visible.
                    note_date!!.text = String.format(
                        "Last updated: %s at %s",
                        DateUtils2.formatDate(currentNote.timeUpdated),
                        DateUtils2.formatTime(currentNote.timeUpdated)
                    )
                    note_date!!.visibility = View.GONE
                    setupEditor()
                }
            }
        } catch (e: Exception) {
            // Errors while opening the note are ignored
        }
    }

    override fun onPause() {
        // Order matters: focus is cleared first, then the note is saved without leaving, then the
        // dialogs are closed. dismissDialogs also detaches the keyboard listener, and onResume
        // attaches it again.
        hideKeyboardAndClearFocus()
        saveNote(exitAfter = false, showMessage = false)
        dismissDialogs()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        keyboardHelper?.listener = this
    }

    /**
     * When the keyboard opens, fl_action takes its height but stays INVISIBLE, so a later
     * toggleActionPanel shows the panel at keyboard size; a height of 820 sets params.height to
     * 820. When the keyboard closes, an invisible placeholder collapses to GONE, while a panel
     * already VISIBLE stays.
     */
    override fun onKeyboardChanged(height: Int, bottom: Int) {
        keyboardVisible = height > 0
        if (height != 0) {
            fl_action!!.visibility = View.INVISIBLE
            val params = fl_action!!.getLayoutParams()
            params.height = height
            fl_action!!.layoutParams = params
        } else if (fl_action!!.visibility != View.VISIBLE) {
            fl_action!!.visibility = View.GONE
        }
    }

    /**
     * super is not called, so leaving goes through saveNote. With nothing to save it calls
     * finishWithResult directly; otherwise exitAfter is handed to NotepadSaveCallback.
     */
    override fun onBackPressed() {
        hideKeyboardAndClearFocus()
        dismissDialogs()
        saveNote(exitAfter = true, showMessage = false)
    }

    override fun onClick(v: View) {
        // Any click other than text format, font size or line height closes the format row and
        // clears its icon tint.
        if (v.id != R.id.iv_action_text_format &&
            v.id != R.id.ll_font_size &&
            v.id != R.id.ll_line_height
        ) {
            iv_action_text_format!!.clearColorFilter()
            textFormatVisible = false
            ll_text_format_container!!.visibility = View.GONE
        }

        // Any click other than the two color buttons closes the color panel and resets both color
        // button backgrounds.
        when (v.id) {
            R.id.iv_action_back_color, R.id.iv_action_fore_color -> {
            }
            else -> {
                iv_action_fore_color!!.setBackgroundResource(R.drawable.btn_colored_material)
                iv_action_back_color!!.setBackgroundResource(R.drawable.btn_colored_material)
                colorPanelVisible = false
                color_panel_view!!.visibility = View.GONE
            }
        }

        when (v.id) {
            R.id.back_image -> onBackPressed()
            // Tapping the active color button toggles the panel. Tapping the other one switches
            // currentStyle and shows the panel. For example, with FORE_COLOR active and the panel
            // open, a tap here sets BACK_COLOR, keeps the panel visible and preselects backColor.
            R.id.iv_action_back_color -> {
                color_panel_view!!.setSelectedColor(backColor)
                if (currentStyle == StyleType.BACK_COLOR) {
                    colorPanelVisible = !colorPanelVisible
                    color_panel_view!!.visibility =
                        if (colorPanelVisible) View.VISIBLE else View.GONE
                    if (colorPanelVisible) {
                        iv_action_back_color!!.setBackgroundResource(R.drawable.btn_white_material)
                    } else {
                        iv_action_back_color!!.setBackgroundResource(R.drawable.btn_colored_material)
                    }
                } else {
                    currentStyle = StyleType.BACK_COLOR
                    color_panel_view!!.visibility = View.VISIBLE
                    iv_action_fore_color!!.setBackgroundResource(R.drawable.btn_colored_material)
                    iv_action_back_color!!.setBackgroundResource(R.drawable.btn_white_material)
                }
            }
            R.id.iv_action_fore_color -> {
                color_panel_view!!.setSelectedColor(foreColor)
                if (currentStyle == StyleType.FORE_COLOR) {
                    colorPanelVisible = !colorPanelVisible
                    color_panel_view!!.visibility =
                        if (colorPanelVisible) View.VISIBLE else View.GONE
                    if (colorPanelVisible) {
                        iv_action_fore_color!!.setBackgroundResource(R.drawable.btn_white_material)
                    } else {
                        iv_action_fore_color!!.setBackgroundResource(R.drawable.btn_colored_material)
                    }
                } else {
                    currentStyle = StyleType.FORE_COLOR
                    color_panel_view!!.visibility = View.VISIBLE
                    iv_action_back_color!!.setBackgroundResource(R.drawable.btn_colored_material)
                    iv_action_fore_color!!.setBackgroundResource(R.drawable.btn_white_material)
                }
            }
            R.id.iv_action_text_format -> {
                // Opens or closes the format row and tints its icon with colorPrimary while it is
                // open.
                textFormatVisible = !textFormatVisible
                ll_text_format_container!!.visibility =
                    if (textFormatVisible) View.VISIBLE else View.GONE
                if (textFormatVisible) {
                    iv_action_text_format!!.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.colorPrimary
                        )
                    )
                } else {
                    iv_action_text_format!!.clearColorFilter()
                }
            }
            R.id.ll_font_size -> {
                showTextSizeFragment(0)
            }
            R.id.ll_line_height -> {
                showTextSizeFragment(1)
            }
            R.id.tv_undo -> {
                // undo() and redo() are functions defined by the page in the WebView; the result
                // callback is null because nothing is read back.
                richEditorAction!!.webView.evaluateJavascript("javascript:undo()", null)
            }
            R.id.tv_redo -> {
                richEditorAction!!.webView.evaluateJavascript("javascript:redo()", null)
            }
            R.id.tv_save -> {
                // Saves but stays on screen, and asks for a message once the save completes.
                saveNote(exitAfter = false, showMessage = true)
            }
        }
    }

    /**
     * A message that fails MediaFiles.isValidString shows no dialog. With finishOnConfirm,
     * confirming the dialog finishes the activity through finishWithResult.
     */
    fun showMessageDialog(message: String?, finishOnConfirm: Boolean) {
        hideKeyboardAndClearFocus()
        if (MediaFiles.isValidString(message)) {
            val listener = ConfirmDialogListener(finishOnConfirm, this)
            GenericDialog(activity, 1, listener).apply {
                setIconForFlags(2)
                this.message = message
                confirmText = this@NotepadActivity.getString(R.string.ok)
                show()
            }
        }
    }

    class ConfirmDialogListener(
        private val finishOnConfirm: Boolean,
        private val activity: NotepadActivity
    ) : GenericDialog.GenericDialogListener {
        /**
         * Only the confirm path acts, and only when finishOnConfirm is set; cancelling leaves the
         * activity open.
         */
        override fun onConfirm(confirmed: Boolean) {
            if (finishOnConfirm) {
                activity.finishWithResult()
            }
        }
        override fun onCancel() {}
    }

    fun finishWithResult() {
        // As the task root, for example when opened from a share, there is no caller to return to.
        // MainActivity is started in a fresh task with key "Notes", and no result is set.
        if (isTaskRoot) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("key", "Notes")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        } else if (note != null && MediaFiles.isValidString(note?.key)) {
            val data = Intent()
            data.putExtra("incoming_note", note?.key)
            activity.setResult(Activity.RESULT_OK, data)
        } else {
            activity.setResult(Activity.RESULT_CANCELED)
        }
        IdGenerator.clearBackStack(activity)
        finish()
    }

    private fun loadNoteFromFirestore(noteKey: String?) {
        // Offline, a dialog is shown and confirming it finishes the activity. Online, the loading
        // dialog is shown unless the activity is finishing or the dialog is already up.
        if (NetworkMonitor.getInstance().isConnected()) {
            if (!isFinishing && loadingDialog != null && !loadingDialog!!.isShowing) {
                loadingDialog?.show()
            }
            // noteKey was already checked by the caller. The fetch is asynchronous, and its
            // outcome goes to the success and failure listener objects.
            notesCollection!!.document(noteKey!!).get()
                .addOnSuccessListener(CaptionSuccessListener(this, 3))
                .addOnFailureListener(CaptionFailureListener(this, 2))
        } else {
            showMessageDialog(getString(R.string.check_internet), true)
        }
    }

    fun hideKeyboardAndClearFocus() {
        // Clearing the WebView's focus also keeps the editor from reopening the keyboard on its
        // own.
        KeyboardUtils.hideKeyboard(activity, wv_container)
        wv_container!!.clearFocus()
    }

    private fun setupEditor() {
        tv_undo!!.visibility = View.VISIBLE
        tv_redo!!.visibility = View.VISIBLE
        // JavaScript, DOM storage and the "MRichEditor" interface are set before loadUrl, because
        // an added interface only becomes visible to a page loaded after it.
        wv_container!!.getSettings().setJavaScriptEnabled(true)
        wv_container!!.getSettings().setDomStorageEnabled(true)
        wv_container!!.addJavascriptInterface(richEditorCallback!!, "MRichEditor")
        wv_container!!.loadUrl("file:///android_asset/htmlview/richEditor.html")

        color_panel_view!!.setOnColorChangeListener(NotepadColorListener(this))

        // 40 dp and 9 dp are turned into pixels for the current screen; at a density of 2.0 they
        // become 80 and 18 px.
        val iconSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40.0f,
            resources.displayMetrics
        ).toInt()
        val iconPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            9.0f,
            resources.displayMetrics
        ).toInt()
        // Each button is tagged with its StyleType, which lets EditorCallback find it with
        // findViewWithTag when the page reports that style's state.
        for (idx in styleTypes.indices) {
            val actionButton = EditorActionButton(activity).apply {
                layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
                setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
                setActionType(styleTypes[idx])
                tag = styleTypes[idx]
                setActivatedColor(baseColor)
                setDeactivatedColor(R.color.tintColor)
                setRichEditorAction(richEditorAction)
                setBackgroundResource(R.drawable.btn_colored_material)
                setImageResource(styleIcons[idx])
            }
            actionButton.setOnClickListener(ClickListener(actionButton, 6))
            ll_action_bar_container!!.addView(actionButton)
        }

        // The link and table buttons follow the 16 style buttons in the bar with the same look,
        // but each has its own click handler.
        val linkButton = EditorActionButton(this).apply {
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            setActionType(StyleType.LINK)
            tag = StyleType.LINK
            setActivatedColor(baseColor)
            setDeactivatedColor(R.color.tintColor)
            setRichEditorAction(richEditorAction)
            setBackgroundResource(R.drawable.btn_colored_material)
            setImageResource(R.drawable.ic_insert_link)
        }
        linkButton.setOnClickListener(LinkClickListener(this))
        ll_action_bar_container!!.addView(linkButton)

        val tableButton = EditorActionButton(this).apply {
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            setActionType(StyleType.TABLE)
            tag = StyleType.TABLE
            setActivatedColor(baseColor)
            setDeactivatedColor(R.color.tintColor)
            setRichEditorAction(richEditorAction)
            setBackgroundResource(R.drawable.btn_colored_material)
            setImageResource(R.drawable.ic_table)
        }
        tableButton.setOnClickListener(ClickListener(this, 7))
        ll_action_bar_container!!.addView(tableButton)

        // Focusing the title marks the note modified, and the WebView gets its own focus listener.
        textInputEditTextTitle!!.onFocusChangeListener = TitleFocusListener(this)
        wv_container!!.setOnFocusChangeListener(NotepadFocusListener(this))
    }

    fun displayNote() {
        // note is dereferenced here, so callers must have set a non-null note.
        textInputEditTextTitle!!.setText(note!!.title)

        note_date!!.visibility = View.VISIBLE
        // Unlike the new-note path, this text comes from the last_update_time string resource and
        // stays visible.
        note_date!!.text = String.format(
            this.getString(R.string.last_update_time),
            DateUtils2.formatDate(note!!.timeUpdated),
            DateUtils2.formatTime(note!!.timeUpdated)
        )

        // Empty or null content keeps the current pendingHtml, so the page still receives the
        // default paragraph.
        if (note != null && note!!.content != null && !TextUtils.isEmpty(note!!.content)) {
            pendingHtml = TextHelper.escapeString(note!!.content)
        }

        setupEditor()
        // setupEditor has already started the page load; the ContentLoadRunnable is posted on the
        // main looper 400 ms later.
        Handler(Looper.getMainLooper()).postDelayed(ContentLoadRunnable(this, 12), 400L)
    }

    fun toggleActionPanel() {
        // The panel and the keyboard take turns in the same space. Closing the panel asks for the
        // keyboard with SHOW_IMPLICIT, and opening the panel first hides an open keyboard.
        if (fl_action!!.visibility == View.VISIBLE) {
            fl_action!!.visibility = View.GONE
            val context: Context = activity
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.showSoftInput(wv_container, InputMethodManager.SHOW_IMPLICIT)
        } else {
            if (keyboardVisible) {
                KeyboardUtils.hideKeyboard(activity, wv_container)
            }
            fl_action!!.visibility = View.VISIBLE
        }
    }

    fun showTextSizeFragment(styleIndex: Int) {
        // A new fragment is built on every call; the "type" argument and the listener both carry
        // the same index.
        textSizeFragment = TextSizeFragment().apply {
            val args = Bundle()
            args.putInt("type", styleIndex)
            arguments = args
            listener = TextSizeListener(styleIndex, this@NotepadActivity)
        }
        if (textSizeFragment != null) {
            val fragmentManager = supportFragmentManager
            // The transaction swaps the fragment into fl_action and commits asynchronously.
            // toggleActionPanel then flips the panel, so a tap while the panel is already visible
            // hides it again.
            fragmentManager.beginTransaction().apply {
                replace(R.id.fl_action, textSizeFragment!!)
                commit()
            }
            toggleActionPanel()
        }
    }

    fun dismissDialogs() {
        // Nothing is done once the activity is finishing. Otherwise every dialog that is showing
        // is closed and the keyboard listener is detached.
        if (!isFinishing) {
            if (pendingDialog != null && pendingDialog?.isShowing!!) {
                pendingDialog?.dismiss()
            }
            if (loadingDialog != null && loadingDialog?.isShowing!!) {
                loadingDialog?.dismiss()
            }
            if (confirmDialog != null && confirmDialog?.isShowing!!) {
                confirmDialog?.dismiss()
            }
            keyboardHelper?.listener = null
            // An INVISIBLE fl_action is only the keyboard-height placeholder, so it collapses to
            // GONE, while a VISIBLE panel is left alone.
            if (fl_action!!.visibility == View.INVISIBLE) {
                fl_action!!.visibility = View.GONE
            }
        }
    }

    fun saveNote(exitAfter: Boolean, showMessage: Boolean) {
        // A finishing activity saves nothing. With a null or unmodified note, the only action is
        // finishWithResult, and only when exitAfter is true.
        if (!activity.isFinishing) {
            if (note == null || !noteModified) {
                if (exitAfter) {
                    finishWithResult()
                }
            } else {
                // The update time is stamped before the HTML is requested.
                note!!.timeUpdated = System.currentTimeMillis()
                richEditorAction!!.let {
                    // The editor page reports its current HTML back through the save callback
                    richEditorCallback!!.saveCallback = NotepadSaveCallback(
                        this,
                        showMessage,
                        exitAfter
                    )
                    it.webView.evaluateJavascript("javascript:refreshHTML()", null)
                }
            }
        }
    }

    inner class EditorChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // pendingHtml goes straight into a single-quoted JavaScript argument to pasteHTML when
            // the progress reports 100.
            if (newProgress == 100 && !TextUtils.isEmpty(pendingHtml)) {
                richEditorAction!!.runScript("javascript:pasteHTML('${pendingHtml}')")
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }
    }

    inner class EditorCallback : NotepadDialog() {
        /**
         * JavaScript interface calls arrive on a WebView thread rather than the UI thread, so view
         * work is posted through fl_container. ResultRunnable gets the raw value, while
         * CallbackRunnable gets a holder whose value becomes "0.0" when value fails the check.
         */
        override fun onActionValueChanged(type: StyleType, value: String) {
            fl_container!!.post(ResultRunnable(value, type, this@NotepadActivity, 7))
            val safeValue = Ref.ObjectRef<String>()
            safeValue.element = "0.0"
            if (MediaFiles.isValidString(value)) {
                safeValue.element = value
            }
            fl_container!!.post(
                CallbackRunnable(
                    type,
                    this@NotepadActivity,
                    safeValue,
                    7
                )
            )
            // Only types that have a tagged EditorActionButton in the bar get a refresh; any other
            // type finds nothing and is skipped.
            if (ll_action_bar_container!!.findViewWithTag<View?>(type) is EditorActionButton) {
                val actionButton =
                    ll_action_bar_container!!.findViewWithTag<EditorActionButton>(type)
                actionButton?.post(ActionValueRunnable(actionButton, type, value))
            }
        }
    }

    /** The link button: HyperlinkDialog asks for the link and inserts it into the editor. */
    class LinkClickListener(private val activity: NotepadActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // The dialog is kept in confirmDialog so that dismissDialogs can close it on pause or
            // back.
            KeyboardUtils.hideKeyboardFromFocus(activity.activity)
            activity.confirmDialog = HyperlinkDialog(activity.activity, NotepadColorListener(activity))
            activity.confirmDialog!!.show()
        }
    }

    /** Editing the title counts as a change of the note, so it is saved on leaving. */
    class TitleFocusListener(private val activity: NotepadActivity) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Losing focus never resets the flag; only a save path or a new activity starts over.
            if (hasFocus) {
                activity.noteModified = true
            }
        }
    }

    /** Applies the font size (styleIndex 0) or line height (1) picked in TextSizeFragment. */
    class TextSizeListener(
        private val styleIndex: Int,
        private val activity: NotepadActivity
    ) : TextSizeFragment.OnSizeSelectedListener {
        override fun onSizeSelected(value: String) {
            // For example, index 0 with value "18" runs javascript:fontSize('18'), and index 1
            // calls lineHeight instead. The note is then marked modified and the panel toggled,
            // which hides it and calls the keyboard back.
            val function = if (styleIndex == 0) "fontSize" else "lineHeight"
            activity.richEditorAction?.runScript("javascript:$function('$value')")
            activity.noteModified = true
            activity.toggleActionPanel()
        }
    }

    /**
     * Maps a view id to the view found for it, filled on first use by findCachedView.
     */
    private val viewCache = HashMap<Int, View>()

    /** Looks a view up once and keeps it, as the listeners ask for the same views often. */
    companion object {
        // No item position (the Java listeners and runnables read it as their default index).
        const val NO_INDEX = -1
    }

    /**
     * getOrPut runs findViewById only for an id not cached yet. The unchecked cast means a wrong T
     * fails with a ClassCastException where the caller uses the result, not here.
     */
    fun <T : View> findCachedView(id: Int): T {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById(id) } as T
    }
}
