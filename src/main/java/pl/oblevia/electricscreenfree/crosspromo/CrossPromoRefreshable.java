/*
 * Implemented by screens that rebuild their view from the current promo set.
 */
package pl.oblevia.electricscreenfree.crosspromo;

public interface CrossPromoRefreshable{
    void refreshData();
}
