// Stand-in for sherpa-mnn's offline stream, which no registry serves: it keeps the samples it is
// given for OfflineRecognizer's stand-in to decode.
package com.k2fsa.sherpa.mnn

/** 离线音频流（替身） */
class OfflineStream {
    internal val samples = mutableListOf<FloatArray>()
    internal var sampleRate = 0
    internal var text = ""

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.samples += samples.copyOf()
        this.sampleRate = sampleRate
    }

    fun release() {
        samples.clear()
    }
}
