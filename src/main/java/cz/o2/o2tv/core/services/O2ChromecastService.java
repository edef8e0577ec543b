/*
 * Chromecast service whose media data source is a new CastMediaManager bound to this service on
 * each call.
 */
package cz.o2.o2tv.core.services;

import cz.o2.o2tv.cast.launcher.CastLauncher;
import cz.o2.o2tv.cast.listener.ChromecastService;
import cz.o2.o2tv.core.managers.CastMediaManager;

public final class O2ChromecastService extends ChromecastService {
    @Override
    public CastLauncher getMediaDataSource() {
        return new CastMediaManager(this);
    }
}
