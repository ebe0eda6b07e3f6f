package pl.oblevia.electricscreenfree;

/**
 * Holds the size to scale to and the pixels to cut from each edge, as read by
 * ScaleCropImage.scaleAndCrop. The constructor takes the cuts as left, right, top, bottom, which
 * differs from the field order.
 */
public class ScaleCropParams {

    public int scaleX, scaleY;
    public int cutBottom, cutLeft, cutRight, cutTop;

    public ScaleCropParams(int scaleX, int scaleY, int cutLeft, int cutRight, int cutTop, int cutBottom) {
        super();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.cutBottom = cutBottom;
        this.cutLeft = cutLeft;
        this.cutRight = cutRight;
        this.cutTop = cutTop;
    }

    @Override
    public String toString() {
        return "[ W: " + scaleX + " H: " + scaleY + " L: " + cutLeft + " R: " + cutRight + " T: " + cutTop + " B: " + cutBottom + " ]";
    }
}
