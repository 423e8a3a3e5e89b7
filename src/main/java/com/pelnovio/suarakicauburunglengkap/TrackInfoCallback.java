package com.pelnovio.suarakicauburunglengkap;

/** Receives a track's info on the main thread. */
interface TrackInfoCallback {
    void onInfoLoaded(TrackInfo trackInfo);
}
