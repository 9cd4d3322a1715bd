/*
 * Glide target that turns a loaded bitmap into the partner's map marker: it scales the image to a
 * markerSize square, rounds it with markerRadius, and adds a marker at the partner's coordinates,
 * keeping it in partnerMarker.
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

class MapPeerMarkerTarget internal constructor(private val activity: MapLocateActivity) :
    SimpleTarget<Bitmap?>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
        // With filter set to false, scaling uses no bilinear filtering; for example, a markerSize
        // of 120 gives a 120×120 bitmap.
        val lastImage = Bitmap.createScaledBitmap(
            resource,
            activity.markerSize,
            activity.markerSize,
            false
        )
        if (lastImage != null) {
            val lastImageCircular =
                roundBitmap(lastImage, activity.markerRadius)
            // A null from roundBitmap skips the marker. googleMap and partner must already be set
            // when the image arrives, or !! throws.
            if (lastImageCircular != null) {
                activity.partnerMarker = activity.googleMap!!.addMarker(
                    MarkerOptions()
                        .position(
                            LatLng(
                                activity.partner!!.latitude,
                                activity.partner!!.longitude
                            )
                        )
                        .icon(BitmapDescriptorFactory.fromBitmap(lastImageCircular))
                )
            }
        }
    }
}
