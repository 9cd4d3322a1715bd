/*
 * Drives a settings screen. onCreate applies the stored theme and fills the switches, the
 * visibility label, the ringtone summary and the text-size spinner from stored preferences; only
 * then does it attach this activity as the click and checked-change listener. onClick and
 * onCheckedChanged write preferences or open dialogs, system screens and links, while
 * updateNotificationSettings and setChildrenEnabled keep the notification rows' listeners and
 * enabled state in step with the notification switch. Choosing import opens a text file picker
 * whose key=value lines return in onActivityResult and are written key by key into the preference
 * store behind getPrefs. The text scaling panel opens and closes through expand and collapse,
 * which share the isExpanded flag, and refreshMenuItems re-reads the password switch on each
 * resume and after an import.
 */
package com.alravio.withu.ui.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.alravio.withu.R
import com.alravio.withu.application.WITHU
import com.alravio.withu.modules.commons.views.MySwitchCompat
import com.alravio.withu.modules.customviews.CustomTextView
import app.handlers.CallbackDispatcher
import app.ui.clicks.ClickListener
import config.getPrefs
import app.dialog.ChatBubbleDialog
import app.dialog.GenericDialog
import app.dialog.PhotoQualityDialog
import app.dialog.ThemeColourDialog
import editors.PrefWriter
import extensions.animateLayout
import extensions.applyIconColor
import extensions.getAppSettings
import extensions.getColorPalette
import extensions.showErrorToast
import extensions.toBoolean
import extensions.toInt
import extensions.toStringSet
import extensions.toast
import app.ui.listeners.DialogDismissListener
import app.ui.listeners.SettingsResultListener
import app.ui.listeners.SettingsSlideDialogListener
import app.permissions.PermissionRequest
import app.ui.AppPrefs
import app.store.DataStore
import java.util.HashSet

class SettingsActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Whether the text scaling panel is open; it is set only in the animation end callbacks of
     * expand and collapse, and the ll_text_scaling click reads it to choose the direction.
     */
    var isExpanded: Boolean = false
    /**
     * Registered in onCreate and unregistered in onDestroy; its results go to a
     * SettingsResultListener built with this activity.
     */
    var filePickerLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Request code that ties the import picker started in onClick to the branch in
     * onActivityResult that parses the file.
     */
    val importRequestCode = 1
    /**
     * Index into the pref_visibility_entries array for the selected notification visibility; it
     * starts at 1 and onCreate recomputes it from the stored value.
     */
    var visibilityChoice = 1
    /**
     * This activity itself, used for the isFinishing guards and as the context for dialogs,
     * resources and colours.
     */
    @JvmField val activity: AppCompatActivity? = this

    companion object{
        const val callbackMarker: Int = 0
    }

    // Shrinks the view to zero height with an animation, then hides it
    fun collapse(v: View?) {
        // Uses the current measured height, so the view must already be laid out; a height of 0
        // gives a zero-length animation.
        val initialHeight = v!!.measuredHeight

        val a = CollapseAnimation(v, initialHeight)
        // The duration in milliseconds equals the height in dp, so taller panels take longer: 300
        // px at density 2 lasts 150 ms.
        a.duration = (initialHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(a)

        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            // The flag and the arrow icon change only when the animation finishes, not when it
            // starts.
            override fun onAnimationEnd(animation: Animation) {
                isExpanded = false
                val img_arrow =  findViewById<AppCompatImageView>(R.id.img_arrow)
                img_arrow.setImageResource(R.drawable.down_arrow_big)
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
    }

    // Shows the view and grows it to its measured height with an animation
    fun expand(v: View?) {
        // Measuring first gives the natural height to grow to while the view is still hidden.
        v!!.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val targetHeight: Int = v.measuredHeight

        // Starts at 1 px before the view becomes visible, so the first frame does not show the
        // full height.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = ExpandAnimation(v, targetHeight)
        // Same timing rule as collapse: one millisecond per dp of target height.
        a.duration = (targetHeight / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(a)

        a.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                isExpanded = true
                val img_arrow =  findViewById<AppCompatImageView>(R.id.img_arrow)
                img_arrow.setImageResource(R.drawable.up_arrow_big)
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
    }

    /**
     * Handles only the import request. It reads the picked text file line by line into a map, then
     * writes each known key into the preference store, converting the value to an int, boolean,
     * float, string or string set as that key needs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        if (requestCode == importRequestCode && resultCode == Activity.RESULT_OK) {
            // A missing result or data URI ends here with no message.
            resultData?.data?.let { uri ->
                val inputStream = contentResolver.openInputStream(uri)
                // A null stream shows a generic error and writes nothing.
                if (inputStream == null) {
                    toast(R.string.unknown_error_occurred)
                    return
                }
                // mutableMapOf keeps insertion order, so keys are applied in file order; a
                // repeated key keeps its first position but takes its last value.
                val settings = mutableMapOf<String, Any>()
                inputStream.bufferedReader().use {
                    // Only the end of the stream, where readLine returns null, leaves the loop; an
                    // exception while reading or splitting a line shows an error toast and the
                    // loop carries on with another read.
                    while (true) {
                        try {
                            val line = it.readLine() ?: break
                            // split only at the first '=' so values may contain '='
                            val pos = line.split(Regex("="), 2)
                            // Lines without '=' give one part and are skipped; "a=b=c" stores key
                            // a with value b=c.
                            if (pos.count() == 2) {
                                settings[pos[0]] = pos[1]
                            }
                        } catch (e: Exception) {
                            showErrorToast(e)
                        }
                    }
                }

                // Keys with no branch below are ignored; values are still strings here and are
                // converted by the toInt, toBoolean and toStringSet extensions.
                settings.forEach {
                    when (it.key) {
                        "text_color" -> PrefWriter.putInt(getPrefs().prefs, "text_color", it.value.toInt())
                        "app_icon_color" -> {
                            // A colour that is not in the palette is skipped entirely, so neither
                            // the flag nor the stored colour changes.
                            if (this.getColorPalette().contains(it.value.toInt())) {
                                val config = getPrefs()
                                val iconColor = it.value.toInt()
                                // The modified-icon flag is true whenever the imported colour
                                // differs from colorPrimary.
                                val appIconColorChanged = iconColor != config.context.resources.getColor(R.color.colorPrimary)
                                PrefWriter.putBoolean(config.prefs, "is_using_modified_app_icon", appIconColorChanged)
                                config.prefs.edit().putInt("app_icon_color", iconColor).apply()

                                // With no stored app_id, only the preferences change and no icon
                                // is touched.
                                val appId = this.getAppSettings().prefs.getString("app_id", "")!!
                                if (appId.isNotEmpty()) {
                                    val appSettings = this.getAppSettings()
                                    val lastIconColor = appSettings.prefs.getInt("last_icon_color", appSettings.context.resources.getColor(R.color.colorPrimary))
                                    // Icons are reapplied only when the last applied colour, which
                                    // defaults to colorPrimary, differs from the current one.
                                    if (lastIconColor != this.getAppSettings().currentColor()) {
                                        // The first pass calls applyIconColor with false for every
                                        // palette index; the second pass then calls it with true
                                        // only for indices whose colour equals currentColor, so
                                        // those indices are handled last.
                                        this.getColorPalette().forEachIndexed { i, color ->
                                            applyIconColor(this, appId, i, color, false)
                                        }

                                        this.getColorPalette().forEachIndexed { i, color ->
                                            if (this.getAppSettings().currentColor() == color) {
                                                applyIconColor(this, appId, i, color, true)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        "show_recycle_bin_at_folders" -> PrefWriter.putBoolean(getPrefs().prefs, "show_recycle_bin_at_folders", it.value.toBoolean())
                        "delete_empty_folders" -> PrefWriter.putBoolean(getPrefs().prefs, "delete_empty_folders", it.value.toBoolean())
                        "allow_one_to_one_zoom" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_one_to_one_zoom", it.value.toBoolean())
                        "allow_photo_gestures" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_photo_gestures", it.value.toBoolean())
                        "max_brightness" -> PrefWriter.putBoolean(getPrefs().prefs, "max_brightness", it.value.toBoolean())
                        "display_file_names" -> PrefWriter.putBoolean(getPrefs().prefs, "display_file_names", it.value.toBoolean())
                        "filter_media" -> PrefWriter.putInt(getPrefs().prefs, "filter_media", it.value.toInt())
                        "use_24_hour_format" -> PrefWriter.putBoolean(getPrefs().prefs, "use_24_hour_format", it.value.toBoolean())
                        "slideshow_interval" -> PrefWriter.putInt(getPrefs().prefs, "slideshow_interval", it.value.toInt())
                        "skip_delete_confirmation" -> PrefWriter.putBoolean(getPrefs().prefs, "skip_delete_confirmation", it.value.toBoolean())
                        "autoplay_videos" -> PrefWriter.putBoolean(getPrefs().prefs, "autoplay_videos", it.value.toBoolean())
                        "show_thumbnail_video_duration" -> PrefWriter.putBoolean(getPrefs().prefs, "show_thumbnail_video_duration", it.value.toBoolean())
                        "show_recycle_bin_last" -> PrefWriter.putBoolean(getPrefs().prefs, "show_recycle_bin_last", it.value.toBoolean())
                        "show_highest_quality" -> PrefWriter.putBoolean(getPrefs().prefs, "show_highest_quality", it.value.toBoolean())
                        "loop_slideshow" -> PrefWriter.putBoolean(getPrefs().prefs, "loop_slideshow", it.value.toBoolean())
                        "editor_brush_color" -> PrefWriter.putInt(getPrefs().prefs, "editor_brush_color", it.value.toInt())
                        "open_videos_on_separate_screen" -> PrefWriter.putBoolean(getPrefs().prefs, "open_videos_on_separate_screen", it.value.toBoolean())
                        "screen_rotation" -> PrefWriter.putInt(getPrefs().prefs, "screen_rotation", it.value.toInt())
                        "allow_rotating_with_gestures" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_rotating_with_gestures", it.value.toBoolean())
                        "allow_video_gestures" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_video_gestures", it.value.toBoolean())
                        "editor_brush_size" -> getPrefs().prefs.edit().putFloat("editor_brush_size", it.value.toString().toFloat()).apply()
                        "view_type_files" -> PrefWriter.putInt(getPrefs().prefs, "view_type_files", it.value.toInt())
                        "last_editor_crop_other_aspect_ratio_x_2" -> getPrefs().prefs.edit().putFloat("last_editor_crop_other_aspect_ratio_x_2", it.value.toString().toFloat()).apply()
                        "last_editor_crop_other_aspect_ratio_y_2" -> getPrefs().prefs.edit().putFloat("last_editor_crop_other_aspect_ratio_y_2", it.value.toString().toFloat()).apply()
                        "last_conflict_apply_to_all" -> PrefWriter.putBoolean(getPrefs().prefs, "last_conflict_apply_to_all", it.value.toBoolean())
                        "use_recycle_bin" -> PrefWriter.putBoolean(getPrefs().prefs, "use_recycle_bin", it.value.toBoolean())
                        "widget_bg_color" -> PrefWriter.putInt(getPrefs().prefs, "widget_bg_color", it.value.toInt())
                        "enable_pull_to_refresh" -> PrefWriter.putBoolean(getPrefs().prefs, "enable_pull_to_refresh", it.value.toBoolean())
                        "loop_videos" -> PrefWriter.putBoolean(getPrefs().prefs, "loop_videos", it.value.toBoolean())
                        "sort_order" -> PrefWriter.putInt(getPrefs().prefs, "sort_order", it.value.toInt())
                        "slideshow_random_order" -> PrefWriter.putBoolean(getPrefs().prefs, "slideshow_random_order", it.value.toBoolean())
                        "was_use_english_toggled" -> PrefWriter.putBoolean(getPrefs().prefs, "was_use_english_toggled", it.value.toBoolean())
                        "show_info_bubble" -> PrefWriter.putBoolean(getPrefs().prefs, "show_info_bubble", it.value.toBoolean())
                        "slideshow_include_gifs" -> PrefWriter.putBoolean(getPrefs().prefs, "slideshow_include_gifs", it.value.toBoolean())
                        "is_using_shared_theme" -> PrefWriter.putBoolean(getPrefs().prefs, "is_using_shared_theme", it.value.toBoolean())
                        "crop_thumbnails" -> PrefWriter.putBoolean(getPrefs().prefs, "crop_thumbnails", it.value.toBoolean())
                        "remember_last_video_position" -> {
                            val config = getPrefs()
                            val newValue = it.value.toBoolean()
                            // Turning the option off also drops every stored per-video position,
                            // meaning all keys starting with last_video_position_; each key is
                            // removed in its own apply before the flag is written.
                            if (!newValue) {
                                val editor = config.prefs.all
                                // Inside this filter and the forEach below, it is the stored
                                // preference entry and shadows the imported entry.
                                val filtered = editor.filter { it.key.startsWith("last_video_position_") }
                                filtered.forEach {
                                    config.prefs.edit().remove(it.key).apply()
                                }
                            }

                            PrefWriter.putBoolean(config.prefs, "remember_last_video_position", newValue)
                        }
                        "last_conflict_resolution" -> PrefWriter.putInt(getPrefs().prefs, "last_conflict_resolution", it.value.toInt())
                        "editor_brush_hardness" -> getPrefs().prefs.edit().putFloat("editor_brush_hardness", it.value.toString().toFloat()).apply()
                        "primary_color_2" -> PrefWriter.putInt(getPrefs().prefs, "primary_color_2", it.value.toInt())
                        "dark_background" -> PrefWriter.putBoolean(getPrefs().prefs, "dark_background", it.value.toBoolean())
                        "keep_last_modified" -> PrefWriter.putBoolean(getPrefs().prefs, "keep_last_modified", it.value.toBoolean())
                        "group_by" -> PrefWriter.putInt(getPrefs().prefs, "group_by", it.value.toInt())
                        "bottom_actions" -> PrefWriter.putBoolean(getPrefs().prefs, "bottom_actions", it.value.toBoolean())
                        "hide_extended_details" -> PrefWriter.putBoolean(getPrefs().prefs, "hide_extended_details", it.value.toBoolean())
                        "date_format" -> getPrefs().prefs.edit().putString("date_format", it.value.toString()).apply()
                        "show_widget_folder_name" -> PrefWriter.putBoolean(getPrefs().prefs, "show_widget_folder_name", it.value.toBoolean())
                        "media_column_cnt" -> {
                            val config = getPrefs()
                            val count = it.value.toInt()
                            // the column count is stored per orientation and scroll direction
                            val key = if (config.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                // Portrait with horizontal scrolling gives
                                // media_horizontal_column_cnt, and landscape with vertical
                                // scrolling gives media_landscape_column_cnt; both orientation and
                                // scrollHorizontally are read at the moment this entry is reached
                                // in file order.
                                if (config.scrollHorizontally) "media_horizontal_column_cnt" else "media_column_cnt"
                            } else {
                                if (config.scrollHorizontally) "media_landscape_horizontal_column_cnt" else "media_landscape_column_cnt"
                            }
                            config.prefs.edit().putInt(key, count).apply()
                        }
                        "extended_details" -> PrefWriter.putInt(getPrefs().prefs, "extended_details", it.value.toInt())
                        "animate_gifs" -> PrefWriter.putBoolean(getPrefs().prefs, "animate_gifs", it.value.toBoolean())
                        "group_direct_subfolders" -> PrefWriter.putBoolean(getPrefs().prefs, "group_direct_subfolders", it.value.toBoolean())
                        "dir_column_cnt" -> {
                            val config = getPrefs()
                            val count = it.value.toInt()
                            // Same four-way key choice as media_column_cnt, applied to folder
                            // columns.
                            val key = if (config.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                if (config.scrollHorizontally) "dir_horizontal_column_cnt" else "dir_column_cnt"
                            } else {
                                if (config.scrollHorizontally) "dir_landscape_horizontal_column_cnt" else "dir_landscape_column_cnt"
                            }
                            config.prefs.edit().putInt(key, count).apply()
                        }
                        "hide_system_ui" -> PrefWriter.putBoolean(getPrefs().prefs, "hide_system_ui", it.value.toBoolean())
                        "slideshow_move_backwards" -> PrefWriter.putBoolean(getPrefs().prefs, "slideshow_move_backwards", it.value.toBoolean())
                        "show_notch" -> PrefWriter.putBoolean(getPrefs().prefs, "show_notch", it.value.toBoolean())
                        "view_type_folders" -> PrefWriter.putInt(getPrefs().prefs, "view_type_folders", it.value.toInt())
                        "slideshow_include_videos" -> PrefWriter.putBoolean(getPrefs().prefs, "slideshow_include_videos", it.value.toBoolean())
                        "scroll_horizontally" -> PrefWriter.putBoolean(getPrefs().prefs, "scroll_horizontally", it.value.toBoolean())
                        "file_loading_priority" -> PrefWriter.putInt(getPrefs().prefs, "file_loading_priority", it.value.toInt())
                        "widget_text_color" -> PrefWriter.putInt(getPrefs().prefs, "widget_text_color", it.value.toInt())
                        "allow_instant_change" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_instant_change", it.value.toBoolean())
                        "visible_bottom_actions" -> PrefWriter.putInt(getPrefs().prefs, "visible_bottom_actions", it.value.toInt())
                        "excluded_folders" -> {
                            val config = getPrefs()
                            val newValues = it.value.toStringSet()
                            // Copied into a new HashSet because the set returned by getStringSet
                            // must not be modified; imported folders are merged with the stored
                            // ones rather than replacing them.
                            val oldValues = HashSet(config.prefs.getStringSet("excluded_folders", HashSet())!!)
                            oldValues.addAll(newValues)
                            // Empty entries are dropped, and duplicates collapse into one within
                            // the set.
                            val finalValues = oldValues.filter { it.isNotEmpty() }.toHashSet()
                            // The key is removed and put again within one edit.
                            config.prefs.edit().remove("excluded_folders").putStringSet("excluded_folders", finalValues).apply()
                        }
                        "use_english" -> {
                            val config = getPrefs()
                            val useEnglish = it.value.toBoolean()
                            // The toggled flag becomes true whatever value is imported.
                            PrefWriter.putBoolean(config.prefs, "was_use_english_toggled", true)
                            // commit writes synchronously, unlike the apply calls elsewhere, so
                            // the language value is on disk before the loop goes on.
                            config.prefs.edit().putBoolean("use_english", useEnglish).commit()
                        }
                        "included_folders" -> {
                            val config = getPrefs()
                            val newValues = it.value.toStringSet()
                            // Merged with the stored set in the same way as excluded_folders.
                            val oldValues = HashSet(config.prefs.getStringSet("included_folders", HashSet())!!)
                            oldValues.addAll(newValues)
                            val finalValues = oldValues.filter { it.isNotEmpty() }.toHashSet()
                            config.prefs.edit().remove("included_folders").putStringSet("included_folders", finalValues).apply()
                        }
                        "background_color" -> PrefWriter.putInt(getPrefs().prefs, "background_color", it.value.toInt())
                        "last_editor_crop_aspect_ratio" -> PrefWriter.putInt(getPrefs().prefs, "last_editor_crop_aspect_ratio", it.value.toInt())
                        "allow_zooming_images" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_zooming_images", it.value.toBoolean())
                        "show_extended_details" -> PrefWriter.putBoolean(getPrefs().prefs, "show_extended_details", it.value.toBoolean())
                        "show_media_count" -> PrefWriter.putBoolean(getPrefs().prefs, "show_media_count", it.value.toBoolean())
                        "allow_down_gesture" -> PrefWriter.putBoolean(getPrefs().prefs, "allow_down_gesture", it.value.toBoolean())
                    }
                }

                // The size counts every parsed key=value pair, including keys that matched no
                // branch above.
                val message = if (settings.size > 0) R.string.settings_imported_successfully else R.string.no_entries_for_importing
                toast(message)
                // Re-reads the password protection switch and rewires its holder after the import.
                runOnUiThread {
                    refreshMenuItems()
                }
            }
        }
    }


    /**
     * Each switch writes its own AppPrefs key; the notification switch also re-enables or greys
     * the dependent rows through updateNotificationSettings.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, b: Boolean) {
        when (buttonView.id) {
            R.id.switch_notification -> {
                AppPrefs.putBooleanPref("notification_state", b)
                updateNotificationSettings()
            }

            R.id.switch_vibrate -> AppPrefs.putBooleanPref("notification_vibrate", b)

            R.id.switch_enter_send -> AppPrefs.putBooleanPref("is_Enter_Send", b)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Asks for the storage write permission first; the grant result goes to a
            // CallbackDispatcher created with this activity and 20.
            R.id.ll_ringtone -> if (activity != null && !activity.isFinishing) {
                PermissionRequest(this@SettingsActivity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onResult { granted -> CallbackDispatcher(this, 20).accept(granted) }
            }

            R.id.ll_visibility -> {
                if (activity != null && !activity.isFinishing) {
                    // The single-choice dialog preselects visibilityChoice; picking an item goes
                    // to a SettingsSlideDialogListener given the entries array, and OK dismisses
                    // through the shared DialogDismissListener instance.
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(getString(R.string.notification_visibility))
                    val values: Array<String?> = activity.resources.getStringArray(R.array.pref_visibility_entries)
                    builder.setSingleChoiceItems(
                        values, visibilityChoice,
                        SettingsSlideDialogListener(
                            this,
                            values,
                            0
                        )
                    )
                    builder.setPositiveButton(getString(R.string.ok), DialogDismissListener.SETTINGS_INSTANCE)
                    val alertDialog: Dialog = builder.create()
                    alertDialog.show()
                }
            }

            R.id.btn_done -> {
                if (activity == null || activity.isFinishing) return
                // Asks for a restart; on confirm, the app's own launch intent is started with
                // CLEAR_TOP and NEW_TASK, and nothing happens if the package manager returns no
                // launch intent.
                val listener = object : GenericDialog.GenericDialogListener {
                    override fun onConfirm(password: Boolean) {
                        val intent = WITHU.getInstance().packageManager
                                .getLaunchIntentForPackage(WITHU.getInstance()
                                    .packageName)
                        intent?.let { it2 ->
                            if (activity != null && !activity.isFinishing) {
                                it2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                it2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                activity.startActivity(it2)
                            }
                        }
                    }

                    override fun onCancel() {}
                }

                val dialog = GenericDialog(activity, 1, listener)
                dialog.setIconForFlags(2)
                dialog.message = getString(R.string.restart_app)
                dialog.message = getString(R.string.app_need_restart_apply_theme)
                dialog.confirmText = getString(R.string.restart)
                dialog.show()
            }
            R.id.tv_terms -> {
                // The terms, privacy and security links all go through openUrl, which falls back
                // to a toast when no app can open the URL.
                val url = getString(R.string.url_terms)
                openUrl(url)
            }
            R.id.tv_privacy_policy -> {
                val url = getString(R.string.url_privacy)
                openUrl(url)
            }
            R.id.tv_security -> {
                val url = getString(R.string.url_security)
                openUrl(url)
            }
            R.id.ll_import_settings -> {
                // The key=value file comes back to onActivityResult under importRequestCode.
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("text/plain"), importRequestCode)
            }
            R.id.tv_open_license -> {
                val app = WITHU.getInstance()
                // The intent is built with the application context but started from this activity.
                startActivity(Intent(app, LicenseActivity::class.java))
            }
            R.id.ll_theme -> {
                if (activity == null || activity.isFinishing) return
                // The theme and chat bubble dialogs are shown only while the activity is not
                // finishing, which is checked again just before show.
                val dialogTheme: Dialog = ThemeColourDialog(activity)
                if (!activity.isFinishing) dialogTheme.show()
            }
            R.id.ll_chat_bubble_bg -> {
                if (activity == null || activity.isFinishing) return
                val dialogChatBubble: Dialog = ChatBubbleDialog(activity)
                if (!activity.isFinishing) dialogChatBubble.show()
            }
            R.id.ll_text_scaling -> {
                if (activity == null || activity.isFinishing) return
                // isExpanded changes only when an animation ends, so a tap during an animation
                // repeats the previous direction.
                if (isExpanded) collapse(findViewById(R.id.ll_text_scaling_container)) else expand(findViewById(R.id.ll_text_scaling_container))
            }
            R.id.ll_notification_oreo -> {
                // Opens the system settings page for this app's default notification channel;
                // before Android 8 the click does nothing, and onCreate hides the row there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, WITHU.getInstance().packageName)
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.default_notification_channel_id))
                    startActivity(intent)
                }
            }
            R.id.ll_feedback -> {
                val context: Context = activity!!
                // Feedback needs a signed-in Firebase user; without one the click does nothing.
                val user = FirebaseAuth.getInstance().currentUser

                if (user != null) {
                    var version: String? = null
                    try {
                        // If the package lookup throws NameNotFoundException, version stays null
                        // and the mail is sent with no body text.
                        version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                        // The body carries the OS version, app version, device brand, model and
                        // manufacturer, plus the user's id and email.
                        version = "\n\n" +
                            "-----------------------------" + "\n" +
                            "Please don't remove this information" +
                            "\n Device OS: Android " +
                            "\n Device OS version: " + Build.VERSION.RELEASE +
                            "\n App Version: " + version +
                            "\n Device Brand: " + Build.BRAND +
                            "\n Device Model: " + Build.MODEL +
                            "\n Device Manufacturer: " + Build.MANUFACTURER +
                            "\n ID: " + user.uid +
                            "\n EMAIL: " + user.email
                    } catch (e: PackageManager.NameNotFoundException) {
                    }

                    val emailIntent =  Intent(Intent.ACTION_SEND)
                    // The message/rfc822 type aims the chooser at mail apps.
                    emailIntent.type = "message/rfc822"
                    val recipients: Array<String?> = arrayOf("support@mail.example")
                    val emailSubject = "Query from android app"
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, version);
                    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.choose_email_client)));
                }
            }
            R.id.ll_photo_quality -> {
                // The subscription state of the user stored under mineEmail decides the last
                // dialog argument; a missing user counts as not subscribed.
                val user = DataStore.getInstance().getUserByEmail(AppPrefs.getStringPref("mineEmail"))

                if (activity == null || activity.isFinishing) return
                val dialog: Dialog =
                    PhotoQualityDialog(activity, SettingsResultListener(this), if (user != null && user.isSubscribed) true else false)
                if (!dialog.isShowing) dialog.show()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
       return super.onCreateOptionsMenu(menu)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // A value of -1 means no stored theme and selects AppThemeGallery; any other value is an
        // index into mGalleryThemeIds.
        var theme = AppPrefs.getIntPref("theme")
        if (theme == -1) {
            theme = R.style.AppThemeGallery
        } else {
            theme = AppPrefs.mGalleryThemeIds[theme].toInt()
        }

        // setTheme must run before super.onCreate and setContentView so the inflated views use the
        // chosen theme.
        setTheme(theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // registerForActivityResult has to be called before the activity is started, which is why
        // it happens here in onCreate.
        filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SettingsResultListener(this))

        val notificationState = AppPrefs.getBooleanPrefOrTrue("notification_state")
        val sw: SwitchCompat = findViewById(R.id.switch_notification)
        // Switch states are set before their listeners are attached further down, so filling them
        // in neither writes the preferences back nor reruns updateNotificationSettings.
        sw.setChecked(notificationState)


        // The visibility label is left unset if the activity is already finishing.
        if (activity != null && !activity.isFinishing) {

            val visibilityPreference: Int = AppPrefs.getNotificationVisibility()
            // Maps the stored value to a list index in reverse: -1 to 2, 0 to 1, 1 to 0; any other
            // value keeps the default index 1.
            when (visibilityPreference)
            {
                -1 -> visibilityChoice = 2
                0 -> visibilityChoice = 1
                1 -> visibilityChoice = 0
            }

            val values: Array<String?> = activity.resources.getStringArray(R.array.pref_visibility_entries)
            val visibilityList: CustomTextView = findViewById(R.id.tv_visibility)
            visibilityList.text = values[visibilityChoice]
        }

        // With notifications off, the vibrate switch keeps its layout default state.
        if(notificationState) {
            val vibrateState = AppPrefs.getBooleanPrefOrTrue("notification_vibrate")
            val sw_vibrate: SwitchCompat = findViewById(R.id.switch_vibrate)
            sw_vibrate.setChecked(vibrateState)
        }

        val enterSend = AppPrefs.getBooleanPref("is_Enter_Send");

        val sw_enterSend: SwitchCompat = findViewById(R.id.switch_enter_send)
        sw_enterSend.setChecked(enterSend)

        // Fills the ringtone summary from the stored ringtone, if there is one.
        updateRingtoneSummary()

        val sw_noti: SwitchCompat = findViewById(R.id.switch_notification)
        sw_noti.setOnCheckedChangeListener(this)

        val sw_vib: SwitchCompat = findViewById(R.id.switch_vibrate)
        sw_vib.setOnCheckedChangeListener(this)

        val sw_enterSendOnCheck: SwitchCompat = findViewById(R.id.switch_enter_send)
        sw_enterSendOnCheck.setOnCheckedChangeListener(this)

        val ll_visibility: LinearLayoutCompat = findViewById(R.id.ll_visibility)
        ll_visibility.setOnClickListener(this)

        val ll_feedback : LinearLayoutCompat = findViewById(R.id.ll_feedback)
        ll_feedback.setOnClickListener(this)

        findViewById<LinearLayoutCompat>(R.id.ll_import_settings).setOnClickListener(this)

        val ll_theme: LinearLayoutCompat = findViewById(R.id.ll_theme)
        ll_theme.setOnClickListener(this)

        val ll_chat_bubble_bg: LinearLayoutCompat = findViewById(R.id.ll_chat_bubble_bg)
        ll_chat_bubble_bg.setOnClickListener(this)

        val ll_text_scaling: LinearLayoutCompat = findViewById(R.id.ll_text_scaling)
        ll_text_scaling.setOnClickListener(this)

        val ll_notification_oreo: LinearLayoutCompat = findViewById(R.id.ll_notification_oreo)
        ll_notification_oreo.setOnClickListener(this)

        val ll_photo_quality: LinearLayoutCompat = findViewById(R.id.ll_photo_quality)
        ll_photo_quality.setOnClickListener(this)

        val ll_ringtone: LinearLayoutCompat = findViewById(R.id.ll_ringtone)
        ll_ringtone.setOnClickListener(this)

        val tv_open_license : CustomTextView = findViewById(R.id.tv_open_license)
        tv_open_license.setOnClickListener(this)

        val tv_privacy_policy : CustomTextView = findViewById(R.id.tv_privacy_policy)
        tv_privacy_policy.setOnClickListener(this)

        val tv_terms : CustomTextView = findViewById(R.id.tv_terms)
        tv_terms.setOnClickListener(this)

        val tv_security : CustomTextView = findViewById(R.id.tv_security)
        tv_security.setOnClickListener(this)

        val btn_done: AppCompatButton = findViewById(R.id.btn_done)
        btn_done.setOnClickListener(this)

        // Enables or greys the notification rows to match the stored state, and reattaches or
        // clears their listeners accordingly.
        updateNotificationSettings()

        val fontSpinnerAdapter: ArrayAdapter<String> =
                ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.font_sizes))

        fontSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val sp_fontSize: Spinner = findViewById(R.id.text_size_spin)
        sp_fontSize.adapter = fontSpinnerAdapter

        // Defaults to position 4, which maps to scale 1.0 below.
        val position = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", Context.MODE_PRIVATE).getInt("_text_scale_position", 4);
        // The stored position is selected before the listener is assigned.
        sp_fontSize.setSelection(position, true)
        updateTextSizes();
        sp_fontSize.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                AppPrefs.putIntPref("_text_scale_position", position);
                var scale = 1f;
                // Positions 0 to 6 map to 0.6 to 1.2 in steps of 0.1, so position 2 gives 0.8; any
                // other position keeps 1.0.
                when (position) {
                    0 -> scale = 0.6f
                    1 -> scale = 0.7f
                    2 -> scale = 0.8f
                    3 -> scale = 0.9f
                    4 -> scale = 1.0f
                    5 -> scale = 1.1f
                    6 -> scale = 1.2f
                }
                // The scale is saved under _text_scale with apply before updateTextSizes runs.
                val editor = WITHU.getInstance().getSharedPreferences("WithU_SharedPrefs", Context.MODE_PRIVATE).edit();
                editor.putFloat("_text_scale", scale);
                editor.apply()
                updateTextSizes();
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // On Android 8 and later, the default channel is created with high importance, lights, a
        // vibration pattern of no delay then 1000 ms on, and the default notification sound;
        // creating a channel whose id already exists does not reset its importance, sound or
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val soundUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val channelID = getString(R.string.default_notification_channel_id)
                val mNotificationManager = WITHU.getInstance().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                val name = getString(R.string.default_notification_channel_name)
                val description = getString(R.string.default_notification_channel_description)
                val importance = NotificationManager.IMPORTANCE_HIGH
                val att = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
                val mChannel = NotificationChannel(channelID, name, importance)
                mChannel.description = description
                mChannel.enableLights(true)
                mChannel.enableVibration(true)
                mChannel.vibrationPattern = longArrayOf(0, 1000)
                mChannel.lightColor = Color.RED
                mChannel.setSound(soundUri, att)
                mNotificationManager.createNotificationChannel(mChannel)
            }
            // Android 8 and later shows the row that opens the channel settings and hides the
            // older notification rows; earlier versions do the reverse.
            val ll_notification_oreo: LinearLayoutCompat = findViewById(R.id.ll_notification_oreo)
            ll_notification_oreo.visibility = View.VISIBLE
            val ll_notification_older: LinearLayoutCompat = findViewById(R.id.ll_notification_older)
            ll_notification_older.visibility = View.GONE
        }
        else
        {
            val ll_notification_oreo: LinearLayoutCompat = findViewById(R.id.ll_notification_oreo)
            ll_notification_oreo.visibility = View.GONE
            val ll_notification_older: LinearLayoutCompat = findViewById(R.id.ll_notification_older)
            ll_notification_older.visibility = View.VISIBLE
        }
    }

    /**
     * Sets the title, heading and summary sizes to 18, 16 and 14 sp times the stored scale,
     * converted to pixels; at scale 0.8 the title becomes 14.4 sp. It does nothing once the
     * activity is finishing.
     */
    fun updateTextSizes()
    {
        if (activity == null || activity.isFinishing || activity.resources == null) return;
        val scale = AppPrefs.getTextScale()
        // applyDimension with SP already includes the system font scale, and passing the result as
        // PX keeps setTextSize from scaling it a second time.
        var size : Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f * scale, activity.resources.displayMetrics)
        val tv_title: CustomTextView = findViewById(R.id.tv_title)
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f * scale, activity.resources.displayMetrics)
        val tv_heading: CustomTextView = findViewById(R.id.tv_heading)
        tv_heading.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f * scale, activity.resources.displayMetrics)
        val tv_summary: CustomTextView = findViewById(R.id.tv_summary)
        tv_summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * Reads notification_state, which is true when unset. It either attaches this activity as the
     * listener on the ringtone, vibrate and visibility rows and the vibrate switch, or removes
     * those listeners, and then enables or disables the rows' children to match.
     */
    fun updateNotificationSettings(){
        val notificationState = AppPrefs.getBooleanPrefOrTrue("notification_state")

        if(notificationState) {
            val ll_ringtone : LinearLayoutCompat = findViewById(R.id.ll_ringtone)
            ll_ringtone.setOnClickListener(this)

            val ll_vibrate: LinearLayoutCompat = findViewById(R.id.ll_vibrate)
            ll_vibrate.setOnClickListener(this)

            val ll_visibility : LinearLayoutCompat = findViewById(R.id.ll_visibility)
            ll_visibility.setOnClickListener(this)

            val sw_vib: SwitchCompat = findViewById(R.id.switch_vibrate)
            sw_vib.setOnCheckedChangeListener(this)
        }
        else
        {
            val ll_ringtone : LinearLayoutCompat = findViewById(R.id.ll_ringtone)
            ll_ringtone.setOnClickListener(null)

            val ll_vibrate: LinearLayoutCompat = findViewById(R.id.ll_vibrate)
            ll_vibrate.setOnClickListener(null)

            val sw_vib: SwitchCompat = findViewById(R.id.switch_vibrate)
            sw_vib.setOnCheckedChangeListener(null)

            val ll_visibility : LinearLayoutCompat = findViewById(R.id.ll_visibility)
            ll_visibility.setOnClickListener(null)
        }

        // Runs in both branches, so the rows' appearance always follows notification_state.
        val ll_ringtone : LinearLayoutCompat = findViewById(R.id.ll_ringtone)
        setChildrenEnabled(ll_ringtone, notificationState)

        val ll_vibrate: LinearLayoutCompat = findViewById(R.id.ll_vibrate)
        setChildrenEnabled(ll_vibrate, notificationState)

        val ll_visibility : LinearLayoutCompat = findViewById(R.id.ll_visibility)
        setChildrenEnabled(ll_visibility, notificationState)
    }

    /**
     * Opens the URL in an app that handles ACTION_VIEW; if none resolves, or building or starting
     * the intent throws, it shows the no-browser toast instead.
     */
    fun openUrl(url: String) {
        if (activity == null || activity.isFinishing) return
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(activity.packageManager) != null) startActivity(intent) else {
                val msg = activity.getString(R.string.no_browser_found)
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            val msg = activity.getString(R.string.no_browser_found)
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Changes only direct children, not deeper descendants; text views among them turn Black when
     * enabled and MatteGrey when disabled. A null view or a finishing activity leaves everything
     * as it is.
     */
    fun setChildrenEnabled(view : LinearLayoutCompat?, enabled: Boolean) {
        if (view == null || activity == null || activity.isFinishing) return

        val childCount: Int = view.childCount
        for (i in 0 until childCount) {
            val child: View = view.getChildAt(i)
            child.isEnabled = enabled
            if(child is AppCompatTextView)
            {
                if(enabled) {
                    child.setTextColor(ContextCompat.getColor(activity, R.color.Black))
                }
                else
                {
                    child.setTextColor(ContextCompat.getColor(activity, R.color.MatteGrey))
                }
            }

        }
    }

    /**
     * A null or empty stored ringtone leaves the summary unchanged, and "silent" in any letter
     * case shows the silent label. Anything else is parsed as a URI, and its title is shown only
     * if RingtoneManager returns a ringtone with a non-null title.
     */
    fun updateRingtoneSummary() {
        val ringtone: String? = AppPrefs.getNotificationRingtone()
        var ringtoneUri: Uri
        if (ringtone != null && !TextUtils.isEmpty(ringtone)) {
            if (ringtone.equals("silent", ignoreCase = true)) {
                val tv_ringtone_summary : CustomTextView = findViewById(R.id.tv_ringtone_summary)
                tv_ringtone_summary.setText(R.string.pref_ringtone_silent)
            } else {
                ringtoneUri = Uri.parse(ringtone)
                // From here on, this local ringtone shadows the string read above.
                val ringtone: Ringtone? = RingtoneManager.getRingtone(WITHU.getInstance(), ringtoneUri)
                if (ringtone != null) {
                    var title: String? = null
                    title = ringtone.getTitle(WITHU.getInstance())
                    if (title != null) {
                        val tv_ringtone_summary : CustomTextView = findViewById(R.id.tv_ringtone_summary)
                        tv_ringtone_summary.text = title
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the launcher registered in onCreate before the activity is torn down.
        filePickerLauncher?.unregister()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so changes made on other screens appear when returning here.
        refreshMenuItems()
    }

    /**
     * Sets the password switch from getPrefs, wires its holder to a ClickListener created with
     * this activity and 8, and animates the settings holder layout. It then invalidates the
     * options menu so onCreateOptionsMenu runs again.
     */
    fun refreshMenuItems() {
        findViewById<MySwitchCompat>(R.id.settings_app_password_protection).isChecked = getPrefs().isAppPasswordProtectionOn
        findViewById<RelativeLayout>(R.id.settings_app_password_protection_holder).setOnClickListener(ClickListener(this, 8))
        val settingsHolder: LinearLayout = findViewById(R.id.settings_holder)
        animateLayout(settingsHolder)
        invalidateOptionsMenu()
    }


    /**
     * Keyed by view id; entries stay for the activity's lifetime, so a view later replaced in the
     * hierarchy would still be returned from here.
     */
    private val viewCache = HashMap<Int, View>()

    /** Looks a view up once and keeps it, as the listeners ask for the same views often. */
    fun <T : View> findCachedView(id: Int): T {
        // The cast is unchecked, so asking for the wrong type fails only where the result is used.
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) { findViewById(id) } as T
    }
}
