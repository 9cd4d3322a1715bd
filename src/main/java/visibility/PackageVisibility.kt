package visibility

import descriptors.Visibilities
import descriptors.Visibility

object PackageVisibility : Visibility("package", false) {
    override fun normalize(): Visibility = Visibilities.Local

    override fun compareWith(visibility: Visibility): Int? {
        if (this === visibility) return 0
        // Only private visibilities rank below this one; every other visibility ranks above it.
        return if (Visibilities.isPrivate(visibility)) 1 else -1
    }

    override fun displayName(): String = "public/*package*/"
}
