/*
 * Shows a live camera preview and turns a tap into a photo or video file, whose path is posted to
 * the parent fragment manager. onResume opens the camera and registers this fragment as the
 * preview's surface callback. The preview starts only once both an open camera and a surface
 * exist. onPause discards any recording and releases the camera. The fields camera, recorder and
 * capturing are the shared state: camera is null while closed, and a non-null recorder means a
 * recording is running, so the buttons act as stop while it is set. Every capture path, including
 * another camera app's result, ends in deliver.
 */
package app.ui.clicks

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.camera.CameraIntentBuilder
import app.camera.FrameSize
import app.camera.PreviewBase
import app.camera.SurfaceViewPreview
import app.camera.TextureViewPreview
import app.camera.settings.CameraFacing
import app.camera.settings.CaptureMode
import app.camera.settings.FlashMode
import app.camera.settings.GridMode
import app.camera.settings.PreviewType
import app.media.CameraProfiles
import app.media.GridOverlayView
import app.ui.AppPrefs
import com.alravio.withu.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The camera screen's body: the device camera's live preview (SurfaceViewPreview) under a
 * composition grid, a shutter, a front/back switch, a flash mode and, for cType "both", video
 * recording. A photo or video is written to the app's pictures folder and its path handed to the
 * host as the fragment result RESULT_KEY. The other-app button asks another camera app instead
 * (ClickListener kind 0, request REQUEST_OTHER_APP).
 */
@Suppress("DEPRECATION")
class CameraFragment : Fragment(), View.OnClickListener, PreviewBase.SurfaceCallback {

    companion object {
        /**
         * Request code matched in onActivityResult; RESULT_KEY and KEY_PATH name the fragment
         * result and the bundle entry holding the file's absolute path.
         */
        const val REQUEST_OTHER_APP = 257
        const val RESULT_KEY = "camera_capture"
        const val KEY_PATH = "path"

        /** previewType is a PreviewType value: SURFACE (a SurfaceView) or TEXTURE (a TextureView). */
        @JvmStatic
        fun newInstance(cType: String?, previewType: Int): CameraFragment {
            val fragment = CameraFragment()
            val args = Bundle()
            // onViewCreated reads both arguments: cType decides whether the video button shows,
            // and previewType chooses the preview class.
            args.putString("cType", cType)
            args.putInt("previewType", previewType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Made in onViewCreated; onActivityResult reads its photoFile once another camera app returns.
     */
    @JvmField
    var cameraIntentBuilder: CameraIntentBuilder? = null
    private var preview: PreviewBase? = null
    private var grid: GridOverlayView? = null
    private var flashText: TextView? = null
    private var videoButton: ImageButton? = null
    private var camera: Camera? = null
    /**
     * Index of the opened camera, kept for rotation() and the recording profile; -1 until a camera
     * opens.
     */
    private var cameraId = -1
    private var facing = CameraFacing.BACK
    private var flash = FlashMode.OFF
    private var mode = CaptureMode.PICTURE
    private var recorder: MediaRecorder? = null
    private var videoFile: File? = null
    /**
     * Set while takePicture waits for its callback, so a second shutter tap is ignored until the
     * first picture arrives.
     */
    private var capturing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_camera, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val previewLayout = view.findViewById<FrameLayout>(R.id.camera_preview_layout)
        // Missing arguments make the comparison false, so SurfaceViewPreview is the fallback.
        preview = if (arguments?.getInt("previewType") == PreviewType.TEXTURE.value) {
            TextureViewPreview(requireContext(), previewLayout)
        } else {
            SurfaceViewPreview(requireContext(), previewLayout)
        }
        // The grid is laid over the whole preview and starts hidden; the grid button cycles its
        // mode.
        val gridView = GridOverlayView(requireContext())
        gridView.setGridMode(GridMode.OFF)
        previewLayout.addView(gridView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        grid = gridView
        flashText = view.findViewById(R.id.camera_flash)
        videoButton = view.findViewById(R.id.camera_video)
        // "both" lets the user record a video too; "photo" takes pictures only.
        videoButton!!.visibility = if ("both" == arguments?.getString("cType")) View.VISIBLE else View.GONE
        // The saved facing is read here, and the switch button writes it back, so the choice
        // carries over to the next visit.
        facing = CameraFacing.fromValue(AppPrefs.getCameraFacing())
        cameraIntentBuilder = CameraIntentBuilder(requireContext())
        for (id in intArrayOf(R.id.camera_capture, R.id.camera_video, R.id.camera_switch, R.id.camera_flash, R.id.camera_grid)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        view.findViewById<View>(R.id.camera_other_app).setOnClickListener(ClickListener(this, 0))
        showFlash()
    }

    override fun onResume() {
        super.onResume()
        // The camera is opened on every resume and released on every pause, so it is never held
        // while the screen is hidden.
        openCamera()
    }

    override fun onPause() {
        // The recording must end before closeCamera: the recorder is released and the camera
        // relocked before the camera itself is released.
        stopRecording(false)
        closeCamera()
        super.onPause()
    }

    override fun onDestroyView() {
        preview = null
        grid = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // While recording, the shutter stops and keeps the video instead of taking a picture.
            R.id.camera_capture -> if (recorder != null) stopRecording(true) else takePicture()
            R.id.camera_video -> if (recorder != null) stopRecording(true) else startRecording()
            // Switching is ignored during a recording, which holds the current camera.
            R.id.camera_switch -> if (recorder == null) {
                facing = if (facing == CameraFacing.BACK) CameraFacing.FRONT else CameraFacing.BACK
                AppPrefs.putIntPref("camera_facing", facing.value)
                closeCamera()
                openCamera()
            }
            R.id.camera_flash -> {
                // Cycles through FlashMode in declaration order and wraps from the last value back
                // to the first.
                flash = FlashMode.values()[(flash.ordinal + 1) % FlashMode.values().size]
                applyFlash()
                showFlash()
            }
            R.id.camera_grid -> grid?.let {
                it.setGridMode(GridMode.values()[(it.gridMode.ordinal + 1) % GridMode.values().size])
            }
        }
    }

    override fun onSurfaceAvailable() {
        startPreview()
    }

    override fun onSurfaceChanged() {
        // The preview is stopped and restarted so the camera picks up the changed surface.
        camera?.stopPreview()
        startPreview()
    }

    override fun onSurfaceDestroyed() {
        camera?.stopPreview()
    }

    /** Opens the camera facing the chosen way (else the first one); without one, says so. */
    private fun openCamera() {
        if (camera != null) return
        val info = Camera.CameraInfo()
        var id = -1
        // The first camera found is the fallback, and the first one facing the chosen way replaces
        // it. For example, with camera 0 back and camera 1 front and FRONT chosen, id becomes 0 at
        // i=0, then 1 at i=1, and the loop stops.
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            // CameraFacing's values are CameraInfo's CAMERA_FACING_BACK (0) and _FRONT (1).
            if (info.facing == facing.value || id < 0) id = i
            if (info.facing == facing.value) break
        }
        // Camera.open throws a RuntimeException when the camera cannot be opened, for instance
        // when it is in use; that case is reported the same way as having no camera at all.
        val opened = if (id < 0) null else try {
            Camera.open(id)
        } catch (e: RuntimeException) {
            null
        }
        if (opened == null) {
            Toast.makeText(activity, getString(R.string.no_camera_exists), Toast.LENGTH_SHORT).show()
            return
        }
        camera = opened
        cameraId = id
        // The display orientation is set once per opening, from the screen rotation at that
        // moment.
        opened.setDisplayOrientation(rotation(true))
        applyFlash()
        // The callback is registered only after camera is set, so startPreview can find the camera
        // when the surface arrives.
        preview?.setSurfaceCallback(this)
    }

    private fun closeCamera() {
        val opened = camera ?: return
        // camera is cleared first so later callbacks see it closed, and capturing is reset so a
        // picture lost with the camera does not block the next one.
        camera = null
        capturing = false
        opened.stopPreview()
        opened.release()
    }

    private fun startPreview() {
        val opened = camera ?: return
        val surface = preview?.surface ?: return
        try {
            // A TextureView preview supplies a SurfaceTexture and a SurfaceView preview supplies a
            // SurfaceHolder; each goes to its matching Camera method.
            if (surface is SurfaceTexture) opened.setPreviewTexture(surface) else opened.setPreviewDisplay(surface as SurfaceHolder)
            opened.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Degrees to turn the camera image: for the preview on screen (display) or for the saved
     * picture or video, so both stand upright in the current screen rotation.
     */
    private fun rotation(display: Boolean): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        // Worked example: a back camera with orientation 90 on a screen at ROTATION_0 gives 90 for
        // both display and saving. A front camera with orientation 270 at ROTATION_90 gives (360 -
        // 360 % 360) % 360 = 0 for display and (270 - 90 + 360) % 360 = 180 for saving.
        val degrees = when (requireActivity().windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        return when {
            display && front -> (360 - (info.orientation + degrees) % 360) % 360
            front -> (info.orientation - degrees + 360) % 360
            else -> (info.orientation + (if (display) -degrees else degrees) + 360) % 360
        }
    }

    private fun applyFlash() {
        val opened = camera ?: return
        val params = opened.parameters
        val wanted = when (flash) {
            FlashMode.ON -> Camera.Parameters.FLASH_MODE_ON
            FlashMode.AUTO -> Camera.Parameters.FLASH_MODE_AUTO
            FlashMode.TORCH -> Camera.Parameters.FLASH_MODE_TORCH
            else -> Camera.Parameters.FLASH_MODE_OFF
        }
        // A camera without a flash lists no flash modes; the choice is then kept but not applied.
        if (params.supportedFlashModes?.contains(wanted) == true) {
            params.flashMode = wanted
            opened.parameters = params
        }
    }

    private fun showFlash() {
        flashText?.setText(
            when (flash) {
                FlashMode.ON -> R.string.flash_on
                FlashMode.AUTO -> R.string.flash_auto
                FlashMode.TORCH -> R.string.flash_torch
                else -> R.string.flash_off
            }
        )
    }

    private fun takePicture() {
        val opened = camera ?: return
        if (capturing) return
        capturing = true
        val params = opened.parameters
        // The saving rotation is written into the parameters before the shot, so the JPEG is
        // produced upright.
        params.setRotation(rotation(false))
        opened.parameters = params
        opened.takePicture(null, null, Camera.PictureCallback { data, cam ->
            capturing = false
            // The callback can arrive after the fragment was detached, and then the picture is
            // dropped.
            if (!isAdded || data == null) return@PictureCallback
            try {
                val file = CameraIntentBuilder.newMediaFile(requireContext(), "IMG_", ".jpg")
                FileOutputStream(file).use { it.write(data) }
                deliver(file)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The camera stops its preview to take a picture; it resumes for the next one.
            if (camera === cam) startPreview()
        })
    }

    private fun startRecording() {
        val opened = camera ?: return
        val file = try {
            CameraIntentBuilder.newMediaFile(requireContext(), "VID_", ".mp4")
        } catch (e: IOException) {
            return
        }
        // Sound is recorded only when the user allowed the microphone.
        val withAudio = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        val rec = MediaRecorder()
        try {
            // The camera must be unlocked for MediaRecorder to use it. The setters below follow
            // MediaRecorder's required order: sources, then output format, then encoders and
            // output file, then prepare and start.
            opened.unlock()
            rec.setCamera(opened)
            if (withAudio) rec.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            rec.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            val profile: CamcorderProfile? = CameraProfiles.pickProfile(cameraId, FrameSize(1280, 720))
            if (profile == null) {
                // No recording profile known for this camera: the recorder's own defaults.
                rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                rec.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT)
                if (withAudio) rec.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT)
            } else if (withAudio) {
                rec.setProfile(profile)
            } else {
                rec.setOutputFormat(profile.fileFormat)
                rec.setVideoFrameRate(profile.videoFrameRate)
                rec.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight)
                rec.setVideoEncodingBitRate(profile.videoBitRate)
                rec.setVideoEncoder(profile.videoCodec)
            }
            rec.setOutputFile(file.absolutePath)
            // The recorder previews on the same kind of surface as the camera preview.
            when (val surface = preview?.surface) {
                is SurfaceHolder -> rec.setPreviewDisplay(surface.surface)
                is SurfaceTexture -> rec.setPreviewDisplay(Surface(surface))
            }
            rec.setOrientationHint(rotation(false))
            rec.prepare()
            rec.start()
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the recorder is released, the camera relocked and the empty file deleted;
            // recorder stays null, so the next tap tries again.
            rec.release()
            opened.lock()
            file.delete()
            return
        }
        // State is stored only after start succeeded; a non-null recorder is what makes the next
        // button tap stop the recording.
        recorder = rec
        videoFile = file
        mode = CaptureMode.VIDEO
        videoButton?.setImageResource(android.R.drawable.ic_media_pause)
    }

    /** Ends a recording; the video is handed on when keep is set and something was recorded. */
    private fun stopRecording(keep: Boolean) {
        val rec = recorder ?: return
        recorder = null
        mode = CaptureMode.PICTURE
        videoButton?.setImageResource(android.R.drawable.ic_media_play)
        var saved = keep
        try {
            rec.stop()
        } catch (e: RuntimeException) {
            // stop() fails when no frame was recorded; such a file is no video.
            saved = false
        }
        rec.release()
        // Relocks the camera after the recorder is released; camera is null here only if it was
        // closed meanwhile.
        camera?.lock()
        val file = videoFile
        videoFile = null
        // A kept recording is delivered; a discarded or failed one is deleted.
        if (saved && file != null && file.exists()) deliver(file) else file?.delete()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_OTHER_APP) return
        val file = cameraIntentBuilder?.photoFile ?: return
        // An empty file means the other app wrote nothing, so it is deleted just as a cancelled
        // result is.
        if (resultCode == Activity.RESULT_OK && file.length() > 0) deliver(file) else file.delete()
    }

    private fun deliver(file: File) {
        // Once the fragment is detached there is no parent manager to post to, and the file is
        // left as it is.
        if (!isAdded) return
        val result = Bundle()
        result.putString(KEY_PATH, file.absolutePath)
        parentFragmentManager.setFragmentResult(RESULT_KEY, result)
    }
}
