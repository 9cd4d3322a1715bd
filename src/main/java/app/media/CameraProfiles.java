/*
 * Chooses a CamcorderProfile for a camera by trying seven known video resolutions and taking the
 * first one the camera supports. The resolutions are tried in order of how close their pixel area
 * is to the requested frame size. pickProfileForId parses a string camera id and then hands off to
 * pickProfile, and ClosestSizeComparator supplies the ordering.
 */
package app.media;

import android.media.CamcorderProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.camera.FrameSize;
import logging.Logger2;

// Provides functionality for picking a CamcorderProfile.
public class CameraProfiles {
    public static final Logger2 logger = new Logger2(CameraProfiles.class.getSimpleName());
    /**
     * Key order in this HashMap is not fixed, which matters only between sizes whose areas are
     * equally far from the target.
     */
    public static Map<FrameSize, Integer> profileSizes = new HashMap<>();
    static {
        profileSizes.put(new FrameSize(176, 144), CamcorderProfile.QUALITY_QCIF);
        profileSizes.put(new FrameSize(320, 240), CamcorderProfile.QUALITY_QVGA);
        profileSizes.put(new FrameSize(352, 288), CamcorderProfile.QUALITY_CIF);
        profileSizes.put(new FrameSize(720, 480), CamcorderProfile.QUALITY_480P);
        profileSizes.put(new FrameSize(1280, 720), CamcorderProfile.QUALITY_720P);
        profileSizes.put(new FrameSize(1920, 1080), CamcorderProfile.QUALITY_1080P);
        profileSizes.put(new FrameSize(3840, 2160), CamcorderProfile.QUALITY_2160P);
    }


    public static CamcorderProfile pickProfile(int cameraId, FrameSize desiredSize) {
        // profileSizes maps video resolutions to CamcorderProfile qualities.

        // sort our supported sizes in order of closeness to desired size
        final long desiredSizeArea = (long) desiredSize.width * desiredSize.height;
        List<FrameSize> sizes = new ArrayList<>(profileSizes.keySet());
        // For a desired 1280x720 (area 921600), the order starts 1280x720 (diff 0), 720x480 (diff
        // 576000) and 352x288 (diff 820224), and ends with 1920x1080 (diff 1152000) and 3840x2160.
        Collections.sort(sizes, new ClosestSizeComparator(desiredSizeArea));

        // Starting with those that are closest, query if camera supports a particular video size.
        // For first one that is supported, use that CamcorderProfile.
        while (sizes.size() > 0) {
            FrameSize s = sizes.remove(0);
            int quality = profileSizes.get(s);
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                return CamcorderProfile.get(cameraId, quality);
            }
        }
        // failed to find anything, try using default
        return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
    }

    public static CamcorderProfile pickProfileForId(String cameraId, FrameSize desiredSize) {
        int id;
        try {
            id = Integer.parseInt(cameraId);
        } catch (NumberFormatException e) {
            logger.log(2, "NumberFormatException for Camera2 id:", cameraId);
            // A non-numeric id is logged and gets the single-argument get(0) result instead of a
            // sized profile.
            return CamcorderProfile.get(0); // some fallback value...
        }
        return pickProfile(id, desiredSize);
    }

    public static class ClosestSizeComparator implements Comparator<FrameSize> {
        public final long targetArea;
        public ClosestSizeComparator(long desiredSizeArea) {
            targetArea = desiredSizeArea;
        }

        @Override
        public int compare(FrameSize lhs, FrameSize rhs) {
            long leftArea = lhs.width * lhs.height;
            long rightArea = rhs.width * rhs.height;
            long leftDiff = Math.abs(leftArea-targetArea);
            long rightDiff = Math.abs(rightArea-targetArea);
            // The smaller distance sorts first; ties return 0, so the stable sort keeps their
            // incoming order.
            return leftDiff < rightDiff ? -1 : (leftDiff == rightDiff) ? 0 : 1;
        }
    }
}
