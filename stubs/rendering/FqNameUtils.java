/*
 * Stands in for kotlin-reflect's internal DescriptorRenderer.FQ_NAMES_IN_TYPES under the renamed
 * name the first commit uses (helper): render(container) gives the container's fully qualified
 * name, the names of the containers from the root down to it joined by dots.
 */
package rendering;

import declarations.Container;

public final class FqNameUtils {
    public static final FqNameUtils helper = new FqNameUtils();

    public String render(Container container) {
        StringBuilder name = new StringBuilder(String.valueOf(container));
        for (Container c = container.getParent(); c != null; c = c.getParent()) {
            name.insert(0, '.').insert(0, c);
        }
        return name.toString();
    }
}
