/*
 * Listener passed to downloadData to hear when a fetch attempt has finished.
 */
package pl.oblevia.electricscreenfree.crosspromo;

public interface OnDataDownload{
    void downloaded();
    void failed();
}
