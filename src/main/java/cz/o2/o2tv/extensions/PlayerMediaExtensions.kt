package cz.o2.o2tv.extensions

import cz.o2.o2tv.cast.model.MediaData
import cz.pelvalin.o2.o2tv.player.model.MediaStream

// Receiver form of PlayerMediaKt.toCastMediaData for Kotlin callers.

fun MediaStream.toCastMediaData(): MediaData = PlayerMediaKt.toCastMediaData(this)
