/*
 * Mutable holder for one effect's user settings and their defaults; setters store values unchecked
 * and the effects read them on demand. Colours are kept as strings and parsed by Color.parseColor
 * only inside the effects' applyPrefs, so a malformed value fails there, not when it is set.
 * Sound, vibration, glow and branches are read at every touch. Background colour, transparency and
 * frame are copied into an effect only when applyPrefs runs.
 */
package pl.oblevia.electricscreenfree.background;

public class EffectPrefs {
    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private boolean glowEnabled = true;
    /**
     * Off by default, yet SparkEffect draws its edge arcs from construction until applyPrefs
     * copies this value.
     */
    private boolean frameEnabled = false;
    private int strokeSize = 2;
    private int strokeBlurSize = 5;
    private String backgroundType = "background1";
    /**
     * SparkEffect uses this to force a transparent background; LightningEffect ignores it and
     * treats black as transparent instead.
     */
    private boolean isTransparent = true;

    private String backgroundColor = "#FFFFFF";
    /**
     * Eight hex digits put an alpha byte before red, green and blue, a form Color.parseColor
     * accepts.
     */
    private String strokeColor = "#FF2C75FF";
    private String strokeBlurColor = "#ff787eff";
    /**
     * SparkEffect maps "low", "medium" and "many" to 2, 4 and 6 sparks per touch; any other
     * non-null value falls back to 2.
     */
    private String branches = "low";

    public EffectPrefs() {
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundType() {
        return backgroundType;
    }

    public String getBranches() {
        return branches;
    }

    public String getStrokeBlurColor() {
        return strokeBlurColor;
    }

    public int getStrokeBlurSize() {
        return strokeBlurSize;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public boolean isFrameEnabled() {
        return frameEnabled;
    }

    public boolean isGlowEnabled() {
        return glowEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setBranches(String branches) {
        this.branches = branches;
    }

    public void setFrameEnabled(boolean frameEnabled) {
        this.frameEnabled = frameEnabled;
    }

    public void setGlowEnabled(boolean glowEnabled) {
        this.glowEnabled = glowEnabled;
    }

    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setStrokeBlurColor(String strokeBlurColor) {
        this.strokeBlurColor = strokeBlurColor;
    }

    public void setStrokeBlurSize(int strokeBlurSize) {
        this.strokeBlurSize = strokeBlurSize;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    @Override
    public String toString() {
        // Uses the label BaseBackgroundPrefs, and BaseEffect.describe appends this text.
        return "BaseBackgroundPrefs{" +
                "sound=" + soundEnabled +
                ", vibrate=" + vibrateEnabled +
                ", glow=" + glowEnabled +
                ", frame=" + frameEnabled +
                ", strokeSize=" + strokeSize +
                ", strokeBlurSize=" + strokeBlurSize +
                ", bgType='" + backgroundType + '\'' +
                ", isTransparent=" + isTransparent +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", strokeColor='" + strokeColor + '\'' +
                ", strokeBlurColor='" + strokeBlurColor + '\'' +
                ", branches='" + branches + '\'' +
                '}';
    }
}
