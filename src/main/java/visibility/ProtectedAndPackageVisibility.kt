package visibility

import descriptors.Visibilities
import descriptors.Visibility

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
    override fun normalize(): Visibility = Visibilities.Local

    override fun compareWith(visibility: Visibility): Int? = when {
        this == visibility -> 0
        // Unknown gives no ordering. Any other private visibility ranks below this one, and the
        // rest rank above it.
        visibility === Visibilities.Unknown -> null
        else -> if (Visibilities.isPrivate(visibility)) 1 else -1
    }

    override fun displayName(): String = "protected/*protected and package*/"
}
