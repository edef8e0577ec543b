/*
 * Defines the analytics events for stream playback. Each concrete class only fixes the event name.
 * The two open bases turn their arguments into the Bundle that StreamAnalyticsEvent carries.
 * AnalyticsManager.track sends such an event's name and params as one Firebase event, and a null
 * event sends nothing.
 */
package cz.o2.o2tv.app.analytics

import androidx.core.os.bundleOf
import cz.o2.o2tv.app.analytics.model.StreamAnalyticsEvent

/**
 * Playback milestones of a channel (live or recorded): start, one and three minutes watched.
 */
open class ChannelStreamEvent(name: String, channelKey: String, streamName: String?) :
        StreamAnalyticsEvent(name, bundleOf("channel_key" to channelKey, "stream_name" to streamName))

/**
 * A null streamName still puts the stream_name key into the bundle, with a null value.
 */
class LiveStartEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("live_start", channelKey, streamName)
class LiveOneMinuteEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("live_one_minute", channelKey, streamName)
class LiveThreeMinutesEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("live_three_minutes", channelKey, streamName)
class LiveSwitchEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("live_switch", channelKey, streamName)
class RecordingStartEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("recording_start", channelKey, streamName)
class RecordingOneMinuteEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("recording_one_minute", channelKey, streamName)
class RecordingThreeMinutesEvent(channelKey: String, streamName: String?) : ChannelStreamEvent("recording_three_minutes", channelKey, streamName)

/**
 * Playback milestones of a video-library title.
 */
open class VodStreamEvent(name: String, assetName: String?, entityId: String) :
        StreamAnalyticsEvent(name, bundleOf("asset_name" to assetName, "entity_id" to entityId))

/**
 * The arguments come in a different order from the channel events: the optional asset name first,
 * then the entity id, which is required.
 */
class VodStartEvent(assetName: String?, entityId: String) : VodStreamEvent("vod_start", assetName, entityId)
class VodOneMinuteEvent(assetName: String?, entityId: String) : VodStreamEvent("vod_one_minute", assetName, entityId)
class VodThreeMinutesEvent(assetName: String?, entityId: String) : VodStreamEvent("vod_three_minutes", assetName, entityId)
