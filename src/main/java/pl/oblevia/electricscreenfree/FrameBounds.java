/*
 * Holds the size a frame is scaled to and the pixels trimmed afterwards from each edge, in public
 * mutable fields that toString prints in W, H, L, R, T, B order.
 */
package pl.oblevia.electricscreenfree;

public class FrameBounds {
	public int width;
	public int height;

	public int top;
	public int left;
	public int right;
	public int bottom;

	/**
	 * Arguments come as left, right, top, bottom, which is not the order of the fields.
	 */
	public FrameBounds(int width, int height, int left, int right, int top, int bottom) {
		this.width = width;
		this.height = height;

		this.bottom = bottom;
		this.left = left;
		this.right = right;
		this.top = top;
	}

	@Override
	public String toString() {
		String text = "[ ";
		text += "W: " + width + " ";
		text += "H: " + height + " ";
		text += "L: " + left + " ";
		text += "R: " + right + " ";
		text += "T: " + top + " ";
		text += "B: " + bottom;
		text += " ]";
		return text;
	}
}
