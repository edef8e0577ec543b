/*
 * Chooses which playback screen to open and starts it with the item to play stored as an Intent
 * extra. Each launch method gets the target activity from getActivityClass, stores its item under
 * its own key, optionally adds a watch position, and adds FLAG_ACTIVITY_NEW_TASK when the context
 * is not an Activity. Programs, channels and PVR programs first pass a live-channel check in
 * UserSessionStore; if it fails, the upsell dialog is shown and no activity starts.
 */
package cz.o2.o2tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.o2.o2tv.activities.ChromecastActivity;
import cz.o2.o2tv.activities.player.O2PlayerActivity;
import cz.o2.o2tv.cast.ChromecastHelper;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.dialogs.MaterialDialogFactory;

/**
 * Launches O2PlayerActivity or ChromecastActivity for playing a stream, movie, program or channel.
 */
public final class PlayerLauncher {
    /**
     * Single shared instance; the private constructor prevents others, and the class keeps no
     * state.
     */
    public static final PlayerLauncher INSTANCE = new PlayerLauncher();
    
    public enum ForcePlayer { NONE, CHROMECAST, PLAYER }
    
    private PlayerLauncher() {
    
    }
    
    private Class<?> getActivityClass(Context context, ForcePlayer forcePlayer) {
        // CHROMECAST always picks the cast activity; NONE (also given as null, the default) does so
        // only with a connected cast session and otherwise falls through to PLAYER.
        switch (forcePlayer == null ? ForcePlayer.NONE : forcePlayer) {
            case CHROMECAST:
                return ChromecastActivity.class;
            case NONE:
                if (ChromecastHelper.INSTANCE.isSessionConnected(context)) {
                    return ChromecastActivity.class;
                }
            case PLAYER:
                return O2PlayerActivity.class;
        }
        
        // Java requires a return after a switch with no default case; each of the three current
        // constants returns inside the switch, so this line is not reached with them.
        return O2PlayerActivity.class;
    }
    
    /**
     * Upsell dialog for channels the session cannot play: the positive button opens the support
     * page, the negative one dismisses it, and cancelable(true) also lets the user back out.
     */
    private void showChromecastDialog(Context context) {
        /* Mask 2: the boolean argument takes its default value. */
        MaterialDialog.Builder builder = MaterialDialogFactory.createUpsellDialog$default(MaterialDialogFactory.INSTANCE, context, false, 2, null);
        builder.onPositive(new ChromecastDialogCallback(context));
        builder.onNegative(DismissDialogCallback.INSTANCE);
        builder.cancelable(true);
        builder.build().show();
    }
    
    public void launchStream(Context context, MediaStream stream, ForcePlayer forcePlayer) {
        // The activity is chosen at call time, so with NONE or null a cast session that connects
        // or drops between calls changes the target.
        Intent intent = new Intent(context, getActivityClass(context, forcePlayer));
        
        // The receiving activity finds the stream only under this exact key, so the key must
        // change on both sides together.
        intent.putExtra("stream-83q3", stream);
        
        // An Activity context starts the activity in its own task; any other context, such as the
        // application, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
    
    public void launchMovie(Context context, Movie movie, boolean isTrailer, ForcePlayer forcePlayer, Long watchPosition) {
        // Trailers pick the activity like movies do, and use their own extra key.
        Intent intent = new Intent(context, getActivityClass(context, forcePlayer));
        
        // Separate keys let the receiver tell a trailer from the full movie when both arrive as
        // the same Movie type.
        String movieDataExtra;
        if (isTrailer) {
            movieDataExtra = "movie-trailer_sx42";
        } else {
            movieDataExtra = "movie-awd23";
        }
        
        intent.putExtra(movieDataExtra, movie);
        
        // Null leaves the extra out altogether; a given position is stored as a primitive long.
        if (watchPosition != null) {
            intent.putExtra("watch-position-23dq", watchPosition.longValue());
        }
        
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
    
    public void launchProgram(Context context, Program program, ForcePlayer forcePlayer, Long watchPosition) {
        // Only the program's channel key is checked; when that channel is not live for the
        // session, the dialog replaces playback and no Intent is built.
        if (!UserSessionStore.INSTANCE.isLiveChannel(program.getChannelKey())) {
            showChromecastDialog(context);
            return;
        }
        
        Intent intent = new Intent(context, getActivityClass(context, forcePlayer));
        
        intent.putExtra("program-s82", program);
        
        if (watchPosition != null) {
            intent.putExtra("watch-position-23dq", watchPosition.longValue());
        }
        
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
    
    /**
     * Same gate as for programs, keyed on the channel itself; a channel carries no watch position.
     */
    public void launchChannel(Context context, Channel channel, ForcePlayer forcePlayer) {
        if (!UserSessionStore.INSTANCE.isLiveChannel(channel.getChannelKey())) {
            showChromecastDialog(context);
            return;
        }
        
        Intent intent = new Intent(context, getActivityClass(context, forcePlayer));
        
        intent.putExtra("channel-93424", channel);
        
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
    
    /**
     * Recordings pass the same live-channel gate, using the channel key stored on the recording,
     * and may carry a resume position.
     */
    public void launchPvrProgram(Context context, PvrProgram pvrProgram, ForcePlayer forcePlayer, Long watchPosition) {
        if (!UserSessionStore.INSTANCE.isLiveChannel(pvrProgram.getChannelKey())) {
            showChromecastDialog(context);
            return;
        }
        
        Intent intent = new Intent(context, getActivityClass(context, forcePlayer));
        
        intent.putExtra("pvr-program-n26a", pvrProgram);
        
        if (watchPosition != null) {
            intent.putExtra("watch-position-23dq", watchPosition.longValue());
        }
        
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }
}
