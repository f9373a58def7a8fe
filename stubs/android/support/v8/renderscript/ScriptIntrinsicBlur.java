/*
 * Stand-in for the support RenderScript blur (see RenderScript): a box blur of the given radius over
 * each colour channel, run horizontally then vertically.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;
    private int radius = 5;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setRadius(float radius) {
        this.radius = Math.max(1, Math.round(radius));
    }

    public void forEach(Allocation output) {
        int[] pass = new int[input.pixels.length];
        blur(input.pixels, pass, input.width, input.height, 1, input.width);
        blur(pass, output.pixels, input.height, input.width, input.width, 1);
    }

    /** Blurs each of `lines` lines of `length` pixels, `step` apart along a line, `lineStep` apart between lines. */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
