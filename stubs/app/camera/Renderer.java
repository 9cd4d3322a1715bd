// Stands in for the bundled camera library's preview renderer (filter) type that RendererListener
// names; no renderer is rebuilt here.
package app.camera;

public interface Renderer {
}
