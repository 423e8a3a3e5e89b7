/*
 * Holds one playlist (its tracks, current index and position, shuffle and repeat) and two ways to
 * produce one. PlaylistFile writes a playlist to a private file with DataOutputStream and reads it
 * back in the same field order. PlaylistExpander builds one from parallel string arrays. Each
 * keeps a volatile LoaderState that another thread may set to CANCELLED, and their track loops
 * check it before each track. Callers run open before readPlaylist, and expand before build.
 */
package com.pelnovio.suarakicauburunglengkap;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A named list of tracks, with the playback position and modes that go with it. */
public class Playlist {
    final String id;
    final String name;
    final List<AudioItem> items;
    int currentIndex;
    boolean shuffle;
    int currentPosition;
    boolean repeat;

    /**
     * The other fields start at 0 and false; the readers set them after construction.
     */
    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    /**
     * Reads or writes one playlist file in the app's private files. The file's timestamp is its
     * last-modified time; state may be set to CANCELLED from another thread.
     */
    static class PlaylistFile {
        enum LoaderState { PENDING, RUNNING, FINISHED, CANCELLED, FAILED }

        /**
         * Volatile, so that a CANCELLED set by another thread is seen by the track loop in open.
         */
        volatile LoaderState state = LoaderState.PENDING;
        long timestamp;
        private Playlist playlist;

        PlaylistFile() {
        }

        PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; openFileInput throws FileNotFoundException for a missing one. */
        void open(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            // The stream is closed before the catch runs; any read failure, including an
            // EOFException on a short file, marks FAILED and is rethrown.
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)))) {
                timestamp = context.getFileStreamPath(filename).lastModified();
                Playlist read = new Playlist(in.readUTF(), in.readUTF(), new ArrayList<AudioItem>());
                read.currentIndex = in.readInt();
                read.shuffle = in.readBoolean();
                read.currentPosition = in.readInt();
                read.repeat = in.readBoolean();
                // The reads mirror write's order: id, name, index, shuffle flag, position, repeat
                // flag, track count, then four strings per track. On cancel the loop stops early,
                // and the playlist keeps only the tracks read so far.
                for (int count = in.readInt(); count > 0 && state != LoaderState.CANCELLED; count--) {
                    read.items.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
                }
                playlist = read;
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        /** The playlist that open read. */
        Playlist readPlaylist(Context context) {
            // Only a RUNNING load becomes FINISHED; a CANCELLED or FAILED state stays. When open
            // failed, playlist is still what the constructor set, which is null for the
            // no-argument one.
            if (state == LoaderState.RUNNING) {
                state = LoaderState.FINISHED;
            }
            return playlist;
        }

        void write(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                // For a two-track playlist this writes the six header fields, the count 2, and
                // eight UTF strings, which is the layout open expects.
                out.writeUTF(playlist.id);
                out.writeUTF(playlist.name);
                out.writeInt(playlist.currentIndex);
                out.writeBoolean(playlist.shuffle);
                out.writeInt(playlist.currentPosition);
                out.writeBoolean(playlist.repeat);
                out.writeInt(playlist.items.size());
                for (AudioItem item : playlist.items) {
                    out.writeUTF(item.path);
                    out.writeUTF(item.title);
                    out.writeUTF(item.description);
                    out.writeUTF(item.type);
                }
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
            // Reached only after the stream closed without error, so FINISHED means the whole file
            // was written.
            state = LoaderState.FINISHED;
        }

        boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        boolean isPending() {
            return state == LoaderState.PENDING;
        }

        boolean isRunning() {
            return state == LoaderState.RUNNING;
        }
    }

    /**
     * Builds a playlist under a given id and name from parallel arrays of track files, titles,
     * descriptions and types. cancel may be called from another thread.
     */
    static class PlaylistExpander {
        private final String id;
        private final String name;
        private final List<AudioItem> items = new ArrayList<>();
        private volatile PlaylistFile.LoaderState state = PlaylistFile.LoaderState.PENDING;
        int currentIndex;
        boolean shuffle;
        int currentPosition;
        boolean repeat;

        PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            if (state == PlaylistFile.LoaderState.PENDING) {
                state = PlaylistFile.LoaderState.RUNNING;
            }
            // titles, descriptions and types must be at least as long as files, since each index i
            // makes one track. A cancel stops the loop before the next track.
            for (int i = 0; i < files.length && state != PlaylistFile.LoaderState.CANCELLED; i++) {
                items.add(new AudioItem(files[i], titles[i], descriptions[i], types[i]));
            }
            // A cancel during the loop leaves CANCELLED in place, so isCancelled still reports it
            // after expand returns.
            if (state == PlaylistFile.LoaderState.RUNNING) {
                state = PlaylistFile.LoaderState.FINISHED;
            }
            return this;
        }

        Playlist build() {
            // Copies the items, so a later expand does not change a playlist that was already
            // built.
            Playlist playlist = new Playlist(id, name, new ArrayList<>(items));
            playlist.currentIndex = currentIndex;
            playlist.shuffle = shuffle;
            playlist.currentPosition = currentPosition;
            playlist.repeat = repeat;
            return playlist;
        }

        void cancel() {
            state = PlaylistFile.LoaderState.CANCELLED;
        }

        boolean isCancelled() {
            return state == PlaylistFile.LoaderState.CANCELLED;
        }

        boolean isPending() {
            return state == PlaylistFile.LoaderState.PENDING;
        }

        boolean isRunning() {
            return state == PlaylistFile.LoaderState.RUNNING;
        }
    }
}
