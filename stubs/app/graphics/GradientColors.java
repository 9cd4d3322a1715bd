// Stands in for Lottie's GradientColor: the stop positions and their colours.
package app.graphics;

public class GradientColors {
    public final float[] positions;
    public final int[] colors;

    public GradientColors(float[] positions, int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }
}
