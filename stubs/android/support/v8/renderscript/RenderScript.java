/*
 * Stand-in for the support RenderScript library (android.support.v8.renderscript, shipped with the SDK
 * build tools, not served by a registry): only what glide-transformations' BlurTransformation calls.
 * The blur runs in plain Java (see ScriptIntrinsicBlur).
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
