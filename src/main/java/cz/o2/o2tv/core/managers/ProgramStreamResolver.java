/*
 * Chooses the stream the player should move to. For a timeshifted EPG stream, prepareStream finds
 * the programme at the current stream's end time and builds a catch-up or live stream for it;
 * selectStreamAt rebuilds live and startover streams as startover or live depending on the seek
 * position. Lookups and stream building run off the calling thread through Anko's doAsync, and
 * results reach the player only through the callbacks. Channel key and other details come from the
 * stream's header map.
 */
package cz.o2.o2tv.core.managers;

import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.anko.AsyncKt;

import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector;
import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.model.StreamType;
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository;
import cz.o2.o2tv.carousel2.ProgramRepository;
import cz.o2.o2tv.carousel2.StreamFactory;
import cz.o2.o2tv.config.AppPreferences;
import cz.o2.o2tv.config.UrlBuilder;
import cz.o2.o2tv.extensions.PlayerMediaKt;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.nangu.NanguContentType;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.Unit;

import java.util.HashMap;

public final class ProgramStreamResolver extends StreamSelector {

    private final StreamFactory streamFactory = new StreamFactory();
    private final AppDatabase database;
    private final ChannelDatabaseRepository channelRepository;

    public ProgramStreamResolver(@NotNull Context context) {
        super(context);
        database = AppDatabase.getInstance(context);
        channelRepository = ChannelDatabaseRepository.getInstance(database);
    }

    @Override
    public void prepareStream(@NotNull MediaStream currentStream, @NotNull StreamCallback callback) {
        // Any other stream gets an immediate null, meaning no next stream is prepared.
        if (currentStream.getType() == StreamType.TIMESHIFT && PlayerMediaKt.contentType(currentStream) == NanguContentType.EPG) {
            AsyncKt.doAsync(this, null, receiver -> {
                ProgramRepository programRepository = ProgramRepository.getInstance(AppDatabase.getInstance(getContext()));
                HashMap<String, String> extra = currentStream.getHeaders();
                // A missing header map, channel key or end time throws NullPointerException inside
                // the background block, and the callback is then never called.
                if (extra == null) {
                    throw new NullPointerException();
                }
                String channelKey = extra.get("channel_key");
                if (channelKey == null) {
                    throw new NullPointerException();
                }
                // The end time is scaled by 1000 before the lookup, the same factor applied to
                // start and end times in resolveLiveOrStartover.
                Long endTime = currentStream.getEndTimeMs();
                if (endTime == null) {
                    throw new NullPointerException();
                }
                // Look up the programme that follows the end of the current stream
                Program program = programRepository.getProgramAt(channelKey, endTime * 1000L);
                if (program != null) {
                    MediaStream stream;
                    // A programme already ended by wall-clock time becomes a catch-up stream
                    // carrying its channel record; one still running or ahead becomes live. Both
                    // use the header channel key and an image URL joined from the configured image
                    // base URI and the title picture.
                    if (program.getEnd() < System.currentTimeMillis()) {
                        Channel channel = channelRepository.getChannel(program.getChannelKey());
                        stream = streamFactory.createCatchupStream(channelKey, program.getName(),
                                UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.INSTANCE.getImageBaseUri(), program.getTitlePicture()),
                                program.getStart(), program.getEnd(), program.getEpgId(), null,
                                program.getLongDescription(), channel);
                    } else {
                        stream = streamFactory.createLiveStream(channelKey, program.getName(),
                                UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.INSTANCE.getImageBaseUri(), program.getTitlePicture()),
                                program.getStart(), program.getEnd(), program.getEpgId(),
                                program.getLongDescription());
                    }
                    callback.onStreamPrepared(stream);
                } else {
                    // No programme at that time gives null, as for non-EPG streams.
                    callback.onStreamPrepared(null);
                }
                return Unit.INSTANCE;
            });
        } else {
            callback.onStreamPrepared(null);
        }
    }

    @Override
    public void selectStreamAt(@NotNull MediaStream currentStream, long position, @NotNull SwitchCallback callback) {
        // Only live and startover streams need rebuilding; any other type is handed back unchanged
        // and synchronously.
        switch (currentStream.getType()) {
            case LIVESTREAM:
            case STARTOVER:
                resolveLiveOrStartover(currentStream, position, callback);
                return;
            default:
                callback.onStreamChosen(currentStream);
                return;
        }
    }

    /**
     * Reads channel key, start and end times and EPG id from the current stream, throwing
     * NullPointerException if any is missing, and reports the new stream through onStreamChosen
     * from the background block.
     */
    private final void resolveLiveOrStartover(MediaStream currentStream, long position, SwitchCallback callback) {
        AsyncKt.doAsync(this, null, receiver -> {
            HashMap<String, String> extra = currentStream.getHeaders();
            if (extra == null) {
                throw new NullPointerException();
            }
            String channelKey = extra.get("channel_key");
            if (channelKey == null) {
                throw new NullPointerException();
            }
            String title = currentStream.getName();
            String imageUri = extra.get("image_uri");
            Long startTime = currentStream.getStartTimeMs();
            if (startTime == null) {
                throw new NullPointerException();
            }
            Long endTime = currentStream.getEndTimeMs();
            if (endTime == null) {
                throw new NullPointerException();
            }
            String epgId = extra.get("epg_id");
            if (epgId == null) {
                throw new NullPointerException();
            }
            MediaStream stream;
            // Beyond the threshold (3 minutes; the position is in milliseconds) the stream is
            // rebuilt as startover at the given position
            if (position > 180000L) {
                // Example: position 200000 builds startover from that position; 180000 or less
                // builds live. The EPG id is parsed as a long, which throws NumberFormatException
                // if it is not numeric.
                stream = streamFactory.createStartoverStream(channelKey, title, imageUri, startTime * 1000L, endTime * 1000L,
                        position, Long.parseLong(epgId), extra.get("description"));
            } else {
                stream = streamFactory.createLiveStream(channelKey, title, imageUri, startTime * 1000L, endTime * 1000L,
                        Long.parseLong(epgId), extra.get("description"));
            }
            HashMap<String, String> currentExtra = currentStream.getHeaders();
            // The "dimensions" header is carried over to the new stream so it survives the switch,
            // but only when both streams have header maps.
            if (currentExtra != null && currentExtra.containsKey("dimensions") && stream != null) {
                HashMap<String, String> streamExtra = stream.getHeaders();
                if (streamExtra != null) {
                    String dimensions = currentExtra.get("dimensions");
                    if (dimensions == null) {
                        throw new NullPointerException();
                    }
                    streamExtra.put("dimensions", dimensions);
                }
            }
            // When the factory returns null, no callback is made.
            if (stream != null) {
                callback.onStreamChosen(stream);
            }
            return Unit.INSTANCE;
        });
    }
}
