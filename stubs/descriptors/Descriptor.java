/*
 * Stands in for kotlin-reflect's internal DeclarationDescriptor under the renamed name the first
 * commit uses: getContainer() is its getContainingDeclaration().
 */
package descriptors;

import declarations.Container;

public interface Descriptor {
    Container getContainer();
}
