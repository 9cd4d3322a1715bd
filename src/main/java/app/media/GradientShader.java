/*
 * One handle field serves two roles, set by the two constructors. Built with a stop count (or -1
 * to infer it), the class parses a flat list of JSON numbers into a GradientColors. The list holds
 * four numbers per colour stop (position, red, green, blue, colours in 0..1), then optional
 * position/opacity pairs that set each stop's alpha by linear interpolation. Built with a shader
 * type and source, it compiles an OpenGL ES 2.0 shader, keeps its id in handle, and throws if
 * compilation fails.
 */
package app.media;

import android.graphics.Color;
import android.opengl.GLES20;

import java.util.ArrayList;

import app.adapters.AppUtils;
import app.gl.GlUtils;
import app.graphics.GradientColors;
import app.json.JsonReadException;
import app.json.JsonTokenReader;
import app.parsing.JsonValueParser;
import runtime.Checks;

// Parses gradient stops (position, r, g, b, then optional opacity pairs); the second constructor compiles a GL shader instead.
public class GradientShader implements JsonValueParser {
    public int handle; // number of gradient stops, or the compiled shader handle


    public GradientShader(int stopCount) {
        this.handle = stopCount;
    }

    @Override
    public Object parseValue(JsonTokenReader reader, float scale) throws JsonReadException {
        boolean isArray;
        ArrayList values = new ArrayList();
        int colorIndex = 0;
        // A peek result of 1 is treated as an array, opened and closed around the reads; otherwise
        // numbers are read from the current position until hasNext turns false.
        if (reader.peek() == 1) {
            isArray = true;
        } else {
            isArray = false;
        }
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            values.add((float) reader.nextDouble());
        }
        if (isArray) {
            reader.endArray();
        }
        if (this.handle == -1) {
            // With -1 the count comes from the values: 10 numbers give 10 / 4 = 2 stops. The
            // inferred count is kept for later calls.
            this.handle = values.size() / 4;
        }
        int stopCount = this.handle;
        float[] positions = new float[stopCount];
        int[] colors = new int[stopCount];
        int colorValueCount = stopCount * 4;
        int red = 0;
        int green = 0;
        for (int index = 0; index < colorValueCount; index++) {
            int stop = index / 4;
            double value = ((double) ((Float) values.get(index)).floatValue());
            switch (index % 4) {
                case 0:
                    if (stop > 0) {
                        // A stop that does not move past the previous position is set to its own
                        // value plus 0.01, so a repeat of 0.5 after 0.5 becomes 0.51.
                        if (positions[stop - 1] >= ((float) value)) {
                            positions[stop] = ((float) value) + 0.01f;
                            break;
                        } else {
                            positions[stop] = (float) value;
                            break;
                        }
                    } else {
                        positions[stop] = (float) value;
                        break;
                    }
                case 1:
                    // Red and green are held until the blue value completes the stop. Channels are
                    // truncated, so 0.5 gives 127, and alpha starts at 255.
                    red = (int) (value * 255.0d);
                    continue;
                case 2:
                    green = (int) (value * 255.0d);
                    continue;
                case 3:
                    colors[stop] = Color.argb(255, red, green, (int) (255.0d * value));
                    continue;
            }
        }
        GradientColors gradient = new GradientColors(positions, colors);
        if (values.size() > colorValueCount) {
            int opacityCount = (values.size() - colorValueCount) / 2;
            double[] opacityPositions = new double[opacityCount];
            double[] opacities = new double[opacityCount];
            int opacityIndex = 0;
            for (int j = colorValueCount; j < values.size(); j++) {
                // Parity comes from the absolute index. Colour values fill a multiple of four, so
                // even indexes are opacity positions and odd ones are their opacities.
                if (j % 2 == 0) {
                    opacityPositions[opacityIndex] = (double) ((Float) values.get(j)).floatValue();
                } else {
                    opacities[opacityIndex] = (double) ((Float) values.get(j)).floatValue();
                    opacityIndex++;
                }
            }
            while (true) {
                if (colorIndex >= gradient.colors.length) {
                    break;
                }
                int color = gradient.colors[colorIndex];
                double position = (double) gradient.positions[colorIndex];
                // Defaults to the last opacity, used when the stop lies past every opacity
                // position or there is a single pair.
                double opacity = opacities[opacityCount - 1];
                int k = 1;
                while (true) {
                    if (k < opacityCount) {
                        int previous = k - 1;
                        double startPosition = opacityPositions[previous];
                        double endPosition = opacityPositions[k];
                        if (endPosition >= position) {
                            // Fraction of the way through the first opacity segment that reaches
                            // the stop, clamped to 0..1. With pairs (0,1) and (1,0), a stop at
                            // 0.25 gets 0.75, so its alpha is (int)(0.75*255) = 191.
                            double max = Math.max(0.0d, Math.min(1.0d, (position - startPosition) / (endPosition - startPosition)));
                            double startOpacity = opacities[previous];
                            opacity = ((opacities[k] - startOpacity) * max) + startOpacity;
                            break;
                        } else {
                            k++;
                        }
                    } else {
                        break;
                    }
                }
                gradient.colors[colorIndex] = Color.argb((int) (opacity * 255.0d), Color.red(color), Color.green(color), Color.blue(color));
                colorIndex++;
            }
        }
        return gradient;
    }

    public GradientShader(int shardType, String source) {
        int shader = GLES20.glCreateShader(shardType);
        GlUtils.checkGlError(Checks.concat("glCreateShader type=", shardType));
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a failed compile, the message carries the shader type, GL info log and full source,
        // and the shader is deleted before throwing.
        if (compiled[0] == 0) {
            String info = AppUtils.buildStringIntSuffix("Could not compile shader ", shardType, ": '")
                    .append(GLES20.glGetShaderInfoLog(shader)).append("'")
                    .append(" source: ").append(source).toString();
            GLES20.glDeleteShader(shader);
            throw new RuntimeException(info);
        }
        handle = shader;
    }
}
