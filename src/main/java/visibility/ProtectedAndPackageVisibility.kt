package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {
    override fun normalize(): Visibility = Visibilities.Local.INSTANCE

    override fun compareTo(visibility: Visibility): Int? = when {
        this == visibility -> 0
        // Unknown and Internal give no ordering. Any other private visibility ranks below this one, and the
        // rest rank above it.
        visibility === Visibilities.Unknown.INSTANCE -> null
        visibility === Visibilities.Internal.INSTANCE -> null
        else -> if (Visibilities.INSTANCE.isPrivate(visibility)) 1 else -1
    }

    override fun getInternalDisplayName(): String = "protected/*protected and package*/"
}
