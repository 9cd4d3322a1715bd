package app.gl;

import android.opengl.GLES20;

/**
 * OpenGL checks.
 */
public class GlUtils {

    /** Throws when the last GL call of this thread left an error, naming the operation. */
    public static void checkGlError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
