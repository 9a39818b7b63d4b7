package net.dalberen.note_01.note_01;

import android.content.Context;

import androidx.loader.content.Loader;

/**
 * Loader that initialises the ad SDK for DialogFragment_msg. The ad service is not part of this
 * build (AdView, AdRequest and AdSize are stand-ins), so there is nothing to initialise: the loader
 * reports success (0) as soon as it is started.
 */
public class MobileAdsInitializer extends Loader<Object> {

    public MobileAdsInitializer(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        deliverResult(Integer.valueOf(0));
    }
}
