package visibility

import descriptors.Visibilities
import descriptors.Visibility

object ProtectedStaticVisibility : Visibility("protected_static", true) {
    /**
     * Normalizes to Local, the same as the package visibilities. Comparison uses the inherited
     * rule.
     */
    override fun normalize(): Visibility = Visibilities.Local

    override fun displayName(): String = "protected/*protected static*/"
}
