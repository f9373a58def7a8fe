/*
 * Stand-in for the support RenderScript Element (see RenderScript): pixels are always ARGB ints here.
 */
package android.support.v8.renderscript;

public class Element {
}
