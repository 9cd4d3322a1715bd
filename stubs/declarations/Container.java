/*
 * Stands in for kotlin-reflect's internal DeclarationDescriptor (the containing declaration) under
 * the renamed name the first commit uses: getParent() is its getContainingDeclaration(), null at
 * the root (a module).
 */
package declarations;

public interface Container {
    Container getParent();
}
