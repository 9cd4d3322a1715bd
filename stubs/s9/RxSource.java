/*
 * Shell of an RxJava 3 base type (the source handed through RxJavaPlugins.onAssembly) under the R8 name the first commit uses.
 */
package s9;

public interface RxSource<T> {
}
