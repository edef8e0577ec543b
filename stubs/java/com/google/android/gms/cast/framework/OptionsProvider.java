// Stand-in for the Google Cast framework's OptionsProvider (see CastContext): the app's implementation
// is named in the manifest meta-data CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY.
package com.google.android.gms.cast.framework;

import android.content.Context;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);
}
