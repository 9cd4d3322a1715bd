// Stands in for the bundled camera library's preview frame type (frame.Frame), which the first
// commit's FrameSource names; no frame is produced here.
package frames;

public class Frame {
}
