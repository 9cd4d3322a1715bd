/*
 * Glide target that builds the current user's map marker: the loaded bitmap is scaled to
 * markerSize on both sides, rounded with markerRadius and placed at me's latitude and longitude,
 * and the result is kept in selfMarker.
 */
package app.ui.listeners

import android.graphics.Bitmap
import app.imaging.roundBitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.alravio.withu.ui.activities.MapLocateActivity

class MapSelfMarkerTarget internal constructor(private val activity: MapLocateActivity) :
    SimpleTarget<Bitmap?>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
        val selfImage = Bitmap.createScaledBitmap(
            resource,
            activity.markerSize,
            activity.markerSize,
            false
        )
        val circularBitmap =
            roundBitmap(selfImage, activity.markerRadius)
        // googleMap and me must be non-null when the image arrives; otherwise !! throws and no
        // marker is stored.
        activity.selfMarker = activity.googleMap!!.addMarker(
            MarkerOptions()
                .position(
                    LatLng(
                        activity.me!!.latitude,
                        activity.me!!.longitude
                    )
                )
                .icon(BitmapDescriptorFactory.fromBitmap(circularBitmap))
        )
    }
}
