/*
 * Serializable model of one app's promo lists, saved and fetched as JSON through Gson. It has
 * three lists of CrossPromoItem entries, launcher, settings and wall, plus downloadDate, which
 * drives the staleness check in CrossPromoLogic. initial builds the bundled fallback used when
 * nothing valid is stored, and CrossPromoActivity lists the launcher entries. toString gives a
 * readable dump for logging.
 */
package pl.oblevia.electricscreenfree.crosspromo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.oblevia.electricscreenfree.R;

public class CrossPromoSet implements Serializable{
    public String appId;
    public Date downloadDate;
    public List<CrossPromoItem> launcher;
    public List<CrossPromoItem> settings;
    public List<CrossPromoItem> wall;

    /**
     * The lists start empty rather than null, so toString and readers of launcher can iterate at
     * once. Gson uses this no-arg constructor, so fetched JSON that omits a list or the date keeps
     * the empty list or the parse time.
     */
    public CrossPromoSet(){
        this.downloadDate = new Date();
        this.launcher = new ArrayList<>();
        this.settings = new ArrayList<>();
        this.wall = new ArrayList<>();
    }

    /**
     * Builds the fallback set with 7 launcher, 4 settings and 7 wall entries; each entry has a
     * null icon URL and a local drawable id.
     */
    public static CrossPromoSet initial(String appId){
        CrossPromoSet set = new CrossPromoSet();
        set.appId = appId;
        // Clearing the date makes ifDownloadNewData return true, so a fetch is attempted as soon
        // as this default is in place.
        set.downloadDate = null;
        Log.d("CrossPromoSet: ", appId);

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_new_electric, "NEW Electric Screen!",
                "https://play.google.com/store/apps/details?id=com.example.electricscreen"));

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_draw, "Animated drawing",
                "https://play.google.com/store/apps/details?id=com.example.animateddrawings"));

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_talking_cats, "Talking cats",
                "https://play.google.com/store/apps/details?id=com.example.talkingcats"));

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_fire_clock, "Fire clock",
                "https://play.google.com/store/apps/details?id=com.example.fireclock"));

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_rose, "Rose, magic touch",
                "https://play.google.com/store/apps/details?id=com.example.rosefree"));

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_galaxy_and_space, "Galaxy and space",
                "https://play.google.com/store/apps/details?id=com.example.galaxyandspacefree"));

        set.launcher.add(new CrossPromoItem(null,
                R.drawable.ic_fluffy_ball, "Fluffy ball",
                "https://play.google.com/store/apps/details?id=com.example.fluffyball.free"));


        //settings
        set.settings.add(new CrossPromoItem(null,
                R.drawable.ic_new_electric, "NEW Electric Screen!",
                "https://play.google.com/store/apps/details?id=com.example.electricscreen"));

        // The settings and wall lists repeat some launcher entries with their own titles and
        // order.
        set.settings.add(new CrossPromoItem(null,
                R.drawable.ic_angrytalkingmonkey, "NEW! Angry monkey",
                "https://play.google.com/store/apps/details?id=com.example.angrytalkingmonkey"));

        set.settings.add(new CrossPromoItem(null,
                R.drawable.ic_cat, "Dancing, purring cat",
                "https://play.google.com/store/apps/details?id=com.example.catdancer"));

        set.settings.add(new CrossPromoItem(null,
                R.drawable.ic_fire_explosion, "Fire explosion",
                "https://play.google.com/store/apps/details?id=com.example.firefree"));

        //wall
        set.wall.add(new CrossPromoItem(null,
                R.drawable.ic_new_electric, "Electric screen",
                "https://play.google.com/store/apps/details?id=com.example.electricscreenfree"));

        set.wall.add(new CrossPromoItem(null,
                R.drawable.ic_angrytalkingmonkey, "Angry Monkey",
                "https://play.google.com/store/apps/details?id=com.example.angrytalkingmonkey"));

        set.wall.add(new CrossPromoItem(null,
                R.drawable.ic_fire_explosion, "Fire Explosion",
                "https://play.google.com/store/apps/details?id=com.example.firefree"));

        set.wall.add(new CrossPromoItem(null,
                R.drawable.ic_fire_clock, "Fire Clock",
                "https://play.google.com/store/apps/details?id=com.example.fireclock"));

        set.wall.add(new CrossPromoItem(null,
                R.drawable.ic_galaxy_and_space, "Galaxy and Space",
                "https://play.google.com/store/apps/details?id=com.example.galaxyandspacefree"));

        set.wall.add(new CrossPromoItem(null,
                R.drawable.ic_fluffy_ball, "Fluffy Ball",
                "https://play.google.com/store/apps/details?id=com.example.fluffyball.free"));

        set.wall.add(new CrossPromoItem(null,
                R.drawable.birds, "Birds",
                "https://play.google.com/store/apps/details?id=com.example.birdsfree"));

        return set;
    }

    @Override
    public String toString(){
        String str = "";
        str += ("< appId="+ appId + "; ");
        str += ("date="+ downloadDate + "\n");

        str += ("launcher=\n");
        for(CrossPromoItem item : launcher){
            str += (item.toString() + ";\n");
        }

        str += ("settings=\n");
        for(CrossPromoItem item : settings){
            str += (item.toString() + ";\n");
        }

        str += ("wall=\n");
        for(CrossPromoItem item : wall){
            str += (item.toString() + ";\n");
        }
        str += "\n >";

        return str;
    }
}
