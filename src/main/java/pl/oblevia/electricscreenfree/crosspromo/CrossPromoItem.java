/*
 * Serializable promo entry with an optional remote icon URL, a local drawable id, a title and a
 * link; toString joins the fields as key=value pairs separated by semicolons and ending in a
 * newline.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import java.io.Serializable;

public class CrossPromoItem implements Serializable {
    public String ico_url;
    public int ico_local;
    public String title;
    public String url;

    public CrossPromoItem(){ }
    public CrossPromoItem(String ico_url, int ico_local, String title, String url){
        this.ico_url = ico_url;
        this.ico_local = ico_local;
        this.title = title;
        this.url = url;
    }

    @Override
    public String toString(){
        String str = "";
        str += ("ico_url="+ ico_url + ";");
        str += ("ico_local="+ ico_local + ";");
        str += ("title="+ title + ";");
        str += ("url="+ url + "\n");
        return str;
    }
}
