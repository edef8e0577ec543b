/*
 * Holds one channel's data as an immutable value: its identity, names and logos, flags for
 * playback, recording and encryption, overlap and time-shift durations, and the stream sources for
 * live and recorded playback.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep
import cz.o2.o2tv.core.models.etn.StreamUri

@Keep data class NanguChannel(
    val storedMediaDuration: Int = 0,
    val externallyEncrypted: Boolean = false,
    val recordingName: String = "",
    val channelType: String = "",
    val pvrEnabled: Boolean = false,
    val trailer: Boolean = false,
    val pauseTvEnabled: Boolean = false,
    val npvrForEndedProgram: Boolean = false,
    val liveTvPlayable: Boolean = false,
    val logo: String = "",
    val pvrMoveForwardEnabled: Boolean = false,
    val npvrEnabled: Boolean = false,
    val channelId: Int = 0,
    val timeShiftEnabled: Boolean = false,
    val recordTvMoveForwardEnabled: Boolean = false,
    val recordTvSources: List<RecordTvSource>?,
    val irdetoEncryptedOTT: Boolean = false,
    val widevineEncrypted: Boolean = false,
    val verimatrixEncrypted: Boolean = false,
    val parentalControl: Boolean = false,
    val weight: Int = 0,
    val landscapeLogo: String = "",
    val startOverTvEnabled: Boolean = false,
    val originalLanguage: String = "",
    val recordTvPlayable: Boolean = false,
    val npvrForStartedProgram: Boolean = false,
    val securemediaEncrypted: Boolean = false,
    val liveTvSources: List<StreamUri>?,
    val chunkStoreChannelId: Int = 0,
    val channelKey: String = "",
    val permittedCountries: List<String>?,
    val programEndOverlapTime: Int = 0,
    val timeShiftDuration: Int = 0,
    val programStartOverlapTime: Int = 0,
    val multibitrateCapable: Boolean = false,
    val channelName: String = "",
    val irdetoEncrypted: Boolean = false
)
