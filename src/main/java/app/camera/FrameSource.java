/*
 * Declares a getter and setter pair for a Frame.
 */
package app.camera;

import frames.Frame;

public interface FrameSource {

  Frame getFrame();

  void setFrame(Frame frame);
}
