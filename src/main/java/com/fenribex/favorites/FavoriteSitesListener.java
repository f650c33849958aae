package com.fenribex.favorites;

/**
 * Told by FavoriteSitesManager when a favorite site is added. Listeners are registered and
 * removed by getId().
 */
public interface FavoriteSitesListener {
    String getId();

    void onFavoriteSiteAdded();

    void onFavoriteSiteRemoved();
}
