package cz.pelvalin.o2.o2tv.player.trackutils;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Poorman's file export.
 */
public final class RendererTypeUtilsKt {

    /**
     * Returns the index of the first renderer of the given type, or -1 if there is none.
     */
    public static int determineRendererTypeIndex(SimpleExoPlayer $this$determineRendererTypeIndex, int rendererType) {
        Integer it = null;
        int rendererCount = $this$determineRendererTypeIndex.getRendererCount();
        // The first match wins: for renderers video, audio, audio and the audio type the result is
        // 1.
        for (int index = 0; index < rendererCount; index++) {
            if ($this$determineRendererTypeIndex.getRendererType(index) == rendererType) {
                it = index;
                break;
            }
        }

        int result;
        if (it != null) {
            result = it.intValue();
        } else {
            // No match, and also zero renderers, gives -1, so check before using the result as an
            // index.
            result = -1;
        }

        return result;
    }
}
