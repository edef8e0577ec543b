package cz.o2.o2tv.carousel2

import androidx.annotation.WorkerThread
import cz.o2.o2tv.core.models.nangu.NanguContentType
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.rest.nangu.requests.GetLiveStreamRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetMovieStreamRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetMovieTrailerStreamRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetNpvrStreamRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetStartOverStreamRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetStreamRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetTimeshiftStreamRequest
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.Protocol

/**
 * Builds the player's streams: asks the streaming server for the addresses of a channel, programme,
 * recording or movie and wraps them, with what the player shows and the extras other parts read
 * (channel_key, epg_id, image_uri, description, content_type, entity_id), in a MediaStream whose times are in seconds.
 * Every call blocks on the network; a stream that cannot be had gives null.
 */
class StreamFactory(private val protocol: Protocol = Protocol.HLS) {

    @WorkerThread
    private fun uris(request: GetStreamRequest): Array<String>? = try {
        request.execute().body()?.uris?.takeIf { it.isNotEmpty() }?.toTypedArray()
    } catch (e: Exception) {
        null
    }

    private fun extras(type: NanguContentType, channelKey: String?, epgId: Long?, imageUrl: String?, description: String?,
                       entityId: Long? = epgId) =
        HashMap<String, String>().apply {
            put("content_type", type.name)
            entityId?.let { put("entity_id", it.toString()) }
            channelKey?.let { put("channel_key", it) }
            epgId?.let { put("epg_id", it.toString()) }
            imageUrl?.let { put("image_uri", it) }
            description?.let { put("description", it) }
        }

    /** The live stream of a channel, for the preview. */
    @WorkerThread
    fun getStream(channelKey: String): MediaStream? {
        val now = System.currentTimeMillis() / 1000
        return uris(GetLiveStreamRequest(protocol.name, channelKey))?.let {
            MediaStream.Companion.createLive(protocol, it, channelKey, now, now, null,
                    extras(NanguContentType.EPG, channelKey, null, null, null))
        }
    }

    @WorkerThread
    fun createLiveStream(channelKey: String, name: String?, imageUrl: String?, start: Long, end: Long, epgId: Long,
                         longDescription: String?): MediaStream? =
        uris(GetLiveStreamRequest(protocol.name, channelKey))?.let {
            MediaStream.Companion.createLive(protocol, it, name ?: "", start / 1000, end / 1000, null,
                    extras(NanguContentType.EPG, channelKey, epgId, imageUrl, longDescription))
        }

    /** [offset]: milliseconds behind live; the stream starts that far before now, counted in seconds from the programme's start. */
    @WorkerThread
    fun createStartoverStream(channelKey: String, name: String?, imageUrl: String?, start: Long, end: Long, offset: Long,
                              epgId: Long, longDescription: String?): MediaStream? =
        uris(GetStartOverStreamRequest(protocol.name, start, channelKey))?.let {
            MediaStream.Companion.createStartover(protocol, it, name ?: "", start / 1000, end / 1000,
                    (System.currentTimeMillis() - start - offset) / 1000, null,
                    extras(NanguContentType.EPG, channelKey, epgId, imageUrl, longDescription))
        }

    /** An ended programme, played from the channel's archive with the channel's overlaps around it. */
    @WorkerThread
    fun createCatchupStream(channelKey: String, name: String?, imageUrl: String?, start: Long, end: Long, epgId: Long,
                            offset: Long?, longDescription: String?, channel: Channel?): MediaStream? {
        val before = (channel?.epgStartOverlap ?: 0) / 1000
        val after = (channel?.epgEndOverlap ?: 0) / 1000
        return uris(GetTimeshiftStreamRequest(protocol.name, start - before * 1000, end + after * 1000, channelKey, offset))?.let {
            MediaStream.Companion.createTimeshift(protocol, it, name ?: "", start / 1000, end / 1000, offset ?: 0, before, after, null,
                    extras(NanguContentType.EPG, channelKey, epgId, imageUrl, longDescription))
        }
    }

    @WorkerThread
    fun createPvrStream(channelKey: String?, title: String?, landscape: String?, start: Long, end: Long, pvrProgramId: Int,
                        epgId: Long, channel: Channel? = null, longDescription: String? = null, offset: Long? = null): MediaStream? =
        uris(GetNpvrStreamRequest(protocol.name, pvrProgramId))?.let {
            MediaStream.Companion.createVod(protocol, it, title ?: "", (end - start) / 1000, offset ?: 0, null,
                    extras(NanguContentType.NPVR, channelKey ?: channel?.channelKey, epgId, landscape, longDescription, pvrProgramId.toLong()))
        }

    /** [offset]: the watch position, in seconds from the start. */
    @WorkerThread
    fun createMovieStream(entityId: Int, title: String?, playTime: Int?, description: String? = null, cover: String? = null,
                          offset: Long? = null): MediaStream? =
        uris(GetMovieStreamRequest(protocol.name, entityId))?.let {
            MediaStream.Companion.createVod(protocol, it, title ?: "", (playTime ?: 0).toLong(), offset ?: 0, null,
                    extras(NanguContentType.VOD, null, entityId.toLong(), cover, description))
        }

    @WorkerThread
    fun createTrailerStream(entityId: Int, title: String?, description: String?, cover: String?): MediaStream? =
        uris(GetMovieTrailerStreamRequest(protocol.name, entityId))?.let {
            MediaStream.Companion.createVod(protocol, it, title ?: "", 0, 0, null,
                    extras(NanguContentType.VOD, null, entityId.toLong(), cover, description, null))
        }

    companion object {
        /** No stream to play (the player needs an address): the preview stays empty. */
        @JvmStatic
        fun empty(): MediaStream? = null
    }
}
