package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object PackageVisibility : Visibility("package", false) {
    override fun normalize(): Visibility = Visibilities.Local.INSTANCE

    override fun compareTo(visibility: Visibility): Int? {
        // Returns 0 for itself, 1 when the other visibility is private, and -1 for everything
        // else.
        if (this === visibility) return 0
        return if (Visibilities.INSTANCE.isPrivate(visibility)) 1 else -1
    }

    override fun getInternalDisplayName(): String = "public/*package*/"
}
