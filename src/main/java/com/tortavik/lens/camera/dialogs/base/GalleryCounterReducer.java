/*
 * Lowers the gallery counter kept in the shared Preferences. It reads the counter, the stored
 * image count and a settings flag through TortavikLensHelper, then writes the new value back in
 * the same call.
 */
package com.tortavik.lens.camera.dialogs.base;

import com.tortavik.lens.helpers.TortavikLensHelper;
import com.tortavik.lens.helpers.preferences.Preferences;

public final class GalleryCounterReducer {
    public static final GalleryCounterReducer instance = new GalleryCounterReducer();

    private GalleryCounterReducer() {

    }

    public final void reduceGalleryCounter() {
        Preferences prefs = TortavikLensHelper.getPreferences();
        int galleryCounter = prefs.getGalleryCounter();
        // Subtract the stored image count when there are images and undetected docs may not be submitted, else 1
        int decrement = 1;
        if (prefs.getImagesCount() > 0) {
            if (!TortavikLensHelper.getSettings().getAllowSubmitUndetectedDocsIsOn()) {
                decrement = prefs.getImagesCount();
            }
        }
        // With a counter of 5, 3 stored images and the flag off, 3 is subtracted and 2 is stored.
        // With the flag on, 1 is subtracted and 4 is stored.
        int decreasedGalleryCounter = galleryCounter - decrement;
        prefs.setGalleryCounter(decreasedGalleryCounter);
    }
}
