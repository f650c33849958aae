/*
 * Gives the stored favorite-site entity its own type in this package, adding nothing.
 */
package com.fenribex.download.core;

import com.fenribex.dao.FavoriteSiteEntity;

public class FavoriteSite extends FavoriteSiteEntity {
}
