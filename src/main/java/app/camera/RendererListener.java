/*
 * Declares notifications for a Renderer being attached and detached.
 */
package app.camera;

public interface RendererListener {

  void onAttach(Renderer renderer);

  void onDetach(Renderer renderer);
}
