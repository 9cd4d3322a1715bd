package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object ProtectedStaticVisibility : Visibility("protected_static", true) {
    /**
     * Normalizes to Local, the same as the package visibilities. Comparison uses the inherited
     * rule.
     */
    override fun normalize(): Visibility = Visibilities.Local.INSTANCE

    override fun getInternalDisplayName(): String = "protected/*protected static*/"
}
