/*
 * Extends CastLauncher to turn the media being cast into the next stream to send, using the app
 * database for program and channel lookups and one HLS StreamFactory for every stream it builds.
 * loadMedia finds the program that follows, looked up by the media's subtitle and end time, and
 * builds a catch-up or live stream for it, while loadMediaAt rebuilds the current stream at a
 * playback position as a start-over or live stream. The database work runs off the calling thread
 * through Anko doAsync, and results reach the listener or callback as cast MediaData, or as null
 * or the unchanged media when nothing is built.
 */
package cz.o2.o2tv.core.managers;

import android.content.Context;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.model.Protocol;

import cz.o2.o2tv.cast.launcher.CastLauncher;
import cz.o2.o2tv.cast.model.MediaData;
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository;
import cz.o2.o2tv.carousel2.ProgramRepository;
import cz.o2.o2tv.carousel2.StreamFactory;
import cz.o2.o2tv.config.UrlBuilder;
import cz.o2.o2tv.config.AppPreferences;
import cz.o2.o2tv.extensions.PlayerMediaKt;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class CastMediaManager extends CastLauncher {
    /**
     * Opened once in the constructor and used only to obtain the channel repository.
     */
    private final AppDatabase database;
    private final ChannelDatabaseRepository repository;
    /**
     * Every stream this manager builds, catch-up, live or start-over, uses the HLS protocol.
     */
    private final StreamFactory streamFactory = new StreamFactory(Protocol.HLS);

    public CastMediaManager(Context context) {
        super(context);

        database = AppDatabase.Companion.get(context);
        repository = ChannelDatabaseRepository.Companion.get(database);
    }

    @Override
    public void loadMedia(final MediaData currentMedia, final MediaListener callback) {
        // Only STARTOVER, LIVESTREAM and TIMESHIFT media get a follow-up program; any other type
        // reports null at once on the calling thread.
        switch (currentMedia.getType()) {
                case STARTOVER:
                case LIVESTREAM:
                case TIMESHIFT:
                    // The lookup runs in a background task, so for these three types the callback
                    // is invoked from that task's thread rather than the caller's.
                    AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CastMediaManager>, Unit>() {
                        public void run(AnkoAsyncContext<CastMediaManager> Receiver) {
                            // The program repository is obtained from the database on each call
                            // instead of being kept in a field.
                            ProgramRepository _this = ProgramRepository.Companion.get(AppDatabase.Companion.get(CastMediaManager.this.getContext()));
                            // A missing subtitle or end time gives the callback null from
                            // the background task.
                            String subtitle = currentMedia.getSubtitle();
                            if(subtitle != null) {
                                Long endTimeMs = currentMedia.getEndTimeMs();
                                if (endTimeMs != null) {
                                    // getProgramAfter receives the subtitle and the current end
                                    // time; when it returns null there is nothing to queue and the
                                    // callback gets null.
                                    Program programAfter = _this.getProgramAfter(subtitle, endTimeMs);
                                    if (programAfter != null) {
                                        MediaStream mediaStream;
                                        // A program that has already ended is played as catch-up
                                        // on its channel, found by the program's channel key; one
                                        // still running is played live. Example: end 1000 ms and
                                        // now 2000 ms gives catch-up, end 3000 ms gives live.
                                        if (programAfter.getEnd() < System.currentTimeMillis()) {
                                            Channel channel = CastMediaManager.this.repository.getChannel(programAfter.getChannelKey());
                                            StreamFactory streamFactory = CastMediaManager.this.streamFactory;
                                            // The subtitle is read again from currentMedia; if it
                                            // is null now, a NullPointerException is thrown
                                            // instead of the callback being called.
                                            String subtitle2 = currentMedia.getSubtitle();
                                            if(subtitle2 != null) {
                                                // The image URL is the configured image base URI
                                                // joined with the program's title picture, and null
                                                // is passed for the Long argument after the EPG id.
                                                mediaStream = streamFactory.createCatchupStream(subtitle2, programAfter.getName(),
                                                        UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.INSTANCE.getImageBaseUri(), programAfter.getTitlePicture()),
                                                        programAfter.getStart(), programAfter.getEnd(), programAfter.getEpgId(), (Long) null,
                                                        programAfter.getLongDescription(), channel);
                                            } else {
                                                throw new NullPointerException();
                                            }
                                        } else {
                                            StreamFactory streamFactory2 = CastMediaManager.this.streamFactory;
                                            String subtitle3 = currentMedia.getSubtitle();
                                            if(subtitle3 != null) {
                                                mediaStream = streamFactory2.createLiveStream(subtitle3, programAfter.getName(),
                                                        UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.INSTANCE.getImageBaseUri(), programAfter.getTitlePicture()),
                                                        programAfter.getStart(), programAfter.getEnd(), programAfter.getEpgId(), programAfter.getLongDescription());
                                            } else {
                                                throw new NullPointerException();
                                            }
                                        }

                                        MediaStream it = mediaStream;
                                        // The built stream is converted to cast MediaData before
                                        // it is handed to the listener.
                                        callback.onSelected(it != null ? PlayerMediaKt.toCastMediaData(it) : null);
                                    } else {
                                        callback.onSelected((MediaData)null);
                                    }
                                } else {
                                    callback.onSelected((MediaData)null);
                                }
                            } else {
                                callback.onSelected((MediaData)null);
                            }
                        }

                        @Override
                        public Unit invoke(AnkoAsyncContext<CastMediaManager> o) {
                            run(o);
                            return Unit.INSTANCE;
                        }
                    });
                    break;
                default:
                    callback.onSelected((MediaData)null);
                    break;
        }
    }

    @Override
    public void loadMediaAt(final MediaData currentMedia, final long positionMs, final Callback callback) {
        // Only STARTOVER and LIVESTREAM media are rebuilt at the position; every other type,
        // TIMESHIFT included, is handed back unchanged and synchronously.
        switch (currentMedia.getType()) {
            case STARTOVER:
            case LIVESTREAM:
                buildStream(currentMedia, positionMs, callback);
                break;
            default:
                callback.onComplete((MediaData)currentMedia);
                break;
        }
    }

    private final void buildStream(final MediaData currentMedia, final long positionMs, final Callback callback)
    {
        // This handler receives any throwable from the background task, such as the
        // NullPointerExceptions for missing fields or a NumberFormatException from a non-numeric
        // epg_id, and completes with the original media so the callback still fires.
        AsyncKt.doAsync(this, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable t) {
                callback.onComplete((MediaData)currentMedia);
                return Unit.INSTANCE;
            }
        }, new Function1<AnkoAsyncContext<CastMediaManager>, Unit>() {
            public void run(AnkoAsyncContext<CastMediaManager> Receiver) {
                MediaStream mediaStream;
                // Past 180 s a start-over stream from the position is built, otherwise a live stream
                boolean fullDvrLength = positionMs > 180000L;

                // Example: positionMs 200000 exceeds 180000, so a start-over stream offset by
                // 200000 ms is built; 180000 or less, such as 120000, builds a live stream with no
                // offset.
                if (fullDvrLength) {
                    StreamFactory streamFactory = CastMediaManager.this.streamFactory;
                    String subtitle = currentMedia.getSubtitle();
                    if(subtitle != null) {
                        String title = currentMedia.getTitle();
                        // The image URI and EPG id come from the media extras as strings;
                        // subtitle, start time, end time and epg_id are required, and a missing
                        // one throws.
                        String imageUri = (String) currentMedia.getExtras().get("image_uri");
                        Long startTimeMs = currentMedia.getStartTimeMs();
                        if(startTimeMs != null) {
                            long startTime = startTimeMs;
                            Long endTimeMs = currentMedia.getEndTimeMs();
                            if(endTimeMs != null) {
                                long endTime = endTimeMs;
                                long offsetMs = positionMs;
                                String str = (String) currentMedia.getExtras().get("epg_id");
                                if(str != null) {
                                    // The EPG id string is parsed to a long, and positionMs is
                                    // passed as the start-over offset.
                                    mediaStream = streamFactory.createStartoverStream(subtitle, title,
                                            imageUri, startTime, endTime, offsetMs,
                                            Long.parseLong(str), (String) null);
                                } else {
                                    throw new NullPointerException();
                                }
                            } else {
                                throw new NullPointerException();
                            }
                        } else {
                            throw new NullPointerException();
                        }
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    StreamFactory streamFactory2 = CastMediaManager.this.streamFactory;
                    String subtitle2 = currentMedia.getSubtitle();
                    if(subtitle2 != null) {
                        String title2 = currentMedia.getTitle();
                        String imageUri2 = (String) currentMedia.getExtras().get("image_uri");
                        Long startTimeMs2 = currentMedia.getStartTimeMs();
                        if(startTimeMs2 != null) {
                            long startTime2 = startTimeMs2;
                            Long endTimeMs2 = currentMedia.getEndTimeMs();
                            if(endTimeMs2 != null) {
                                long endTime2 = endTimeMs2;
                                String str2 = (String) currentMedia.getExtras().get("epg_id");
                                if(str2 != null) {
                                    // Takes the same inputs as the start-over branch except the
                                    // position, so the live stream ignores positionMs.
                                    mediaStream = streamFactory2.createLiveStream(subtitle2, title2,
                                            imageUri2, startTime2, endTime2,
                                            Long.parseLong(str2), (String) null);
                                } else {
                                    throw new NullPointerException();
                                }
                            } else {
                                throw new NullPointerException();
                            }
                        } else {
                            throw new NullPointerException();
                        }
                    } else {
                        throw new NullPointerException();
                    }
                }

                // On success the stream is converted to cast MediaData and passed to onComplete
                // from the background thread.
                if (mediaStream != null) {
                    callback.onComplete(PlayerMediaKt.toCastMediaData(mediaStream));
                }
            }

            @Override
            public Unit invoke(AnkoAsyncContext<CastMediaManager> o) {
                run(o);
                return Unit.INSTANCE;
            }
        });
    }
}
