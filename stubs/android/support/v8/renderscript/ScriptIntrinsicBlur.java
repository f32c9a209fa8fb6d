/*
 * Stand-in for the RenderScript support library (see RenderScript): a Gaussian blur of the input
 * allocation into the output one, one pass across and one down, edges clamped.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        double sigma = Math.max(radius / 2.5, 0.5);
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int w = input.width;
        int h = input.height;
        int[] across = new int[w * h];
        blur(input.pixels, across, kernel, w, h, 1, w);
        blur(across, output.pixels, kernel, h, w, w, 1);
    }

    /**
     * Blurs each of `lines` lines of `length` pixels; step moves along a line, lineStep to the next.
     */
    private static void blur(int[] in, int[] out, float[] kernel, int length, int lines, int step, int lineStep) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int p = in[start + Math.min(length - 1, Math.max(0, i + k)) * step];
                    float weight = kernel[k + r];
                    a += (p >>> 24) * weight;
                    red += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                }
                out[start + i * step] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
