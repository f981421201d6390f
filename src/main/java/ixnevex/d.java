package ixnevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Persistable;
import unnamed.Server;
import unnamed.Storage;

/**
 * Represents a playlist of songs.
 */
public class d implements Persistable {
    private String    name         = null;
    private String    playlistKey;
    private String    description;
    /**
     * -1 means no current song, so nextSong starts at index 0 and previousSong at the last song.
     */
    private int       currentIndex = -1;
    private Vector    songs;
    private Vector    songKeys;
    private String    artistId;
    /**
     * The class is cached after the first lookup and shared by every playlist.
     */
    private static Class songClass;

    public d(Vector songs, String name) {
        this.name = name;
        // The vector is kept as given, not copied, so later changes to it show in this playlist.
        this.songs = songs;
    }

    public d(String name) {
        this.name = name;
    }

    public d() {
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getVersion() {
        return 1;
    }
    
    public final Vector getSongKeys() {
        return songKeys;
    }

    /**
     * Layout: key, name, key count, keys, description. read must follow the same order.
     */
    public final void write(DataOutputStream of) throws IOException {
        Storage.writeString(this.playlistKey, of);
        Storage.writeString(this.name, of);
        // A playlist given its songs as a list (the constructor, setSongs) has no key list yet: the
        // songs' keys are written. An empty one is written as a count of 0, so it reads back as an
        // empty Vector.
        Vector keys = this.songKeys;
        if (keys == null && this.songs != null) {
            keys = new Vector();
            for (int i = 0; i < this.songs.size(); ++i) {
                keys.addElement(((bq) this.songs.elementAt(i)).getUniqueKey());
            }
        }
        // With no keys and no songs, a count of 0 is written, the same as for an empty list.
        if (keys != null && keys.size() != 0) {
            of.writeInt(keys.size());
            for (int i = 0; i < keys.size(); ++i) {
                // writeUTF throws on a null key and on a key over 65535 encoded bytes. read uses
                // readUTF to match.
                of.writeUTF((String) keys.elementAt(i));
            }
        }
        else {
            of.writeInt(0);
        }
        Storage.writeString(this.description, of);
    }

    public final void read(int version, DataInputStream dataInputStream) throws IOException {
        // All stored songs are loaded on every read, so that keys can be resolved to song objects.
        Vector storedSongs = Storage.getInstance().load("audio", songClass == null ? (songClass = loadClassOrFail("ixnevex.bq")) : songClass);
        this.playlistKey = Storage.readString(dataInputStream);
        this.name = Storage.readString(dataInputStream);
        // Both lists are replaced on read, while currentIndex is left as it was.
        this.songs = new Vector();
        this.songKeys = new Vector();
        int count = dataInputStream.readInt();
        for (int i = 0; i < count; i++) {
            String key = dataInputStream.readUTF();
            this.songKeys.addElement(key);
            // Resolve the key to one of the stored songs.
            for (int j = 0; j < storedSongs.size(); j++) {
                bq song;
                if ((song = (bq) storedSongs.elementAt(j)).getUniqueKey().equals(key)) {
                    this.songs.addElement(song);
                    break;
                }
            }
        }
        this.description = Storage.readString(dataInputStream);
    }

    /**
     * Returns the playlist unique key.
     * @return  the <code>String</code> containing the playlist identifier.
     */
    public final String getPlaylistKey() {
        return this.playlistKey;
    }

    /**
     * Sets the playlist unique key.
     * @param key  the <code>String</code> containing the playlist identifier.
     */
    public final void setPlaylistKey(String key) {
        this.playlistKey = key;
    }

    /**
     * Returns the id of the artist of this album, or <code>null</code>. It is not stored.
     */
    public final String getArtistId() {
        return this.artistId;
    }

    /**
     * Sets the id of the artist of this album.
     */
    public final void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // Playlist2Go has no key: it equals only another playlist without one.
        return o instanceof d && (((d)o).playlistKey == null ? this.playlistKey == null : ((d)o).playlistKey.equals(this.playlistKey));
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return this.playlistKey == null ? 0 : this.playlistKey.hashCode();
    }

    /**
     * Returns the playlist description.
     * @return  the <code>String</code> containing the description.
     */
    public final String getDescription() {
        return this.description;
    }

    /**
     * Sets the playlist description.
     * @param description the <code>String</code> containing the playlist description.
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the next {@link bq} in this <code>Playlist</code> or <code>null</code> if there are no more songs.
     */
    public final bq nextSong() {
        // From the current index, moves forward and wraps once, skipping songs that are unplayable
        // or, when a selection exists, not selected. Returns null after a full circle with no
        // match.
        if (songs != null && songs.size() != 0) {
            int count = songs.size();
            int first = currentIndex;
            currentIndex++;
            // A single song is returned even if it is unplayable or unselected.
            if (count == 1) {
                // There is just one song in the playlist.
                return (bq)songs.elementAt(0);
            }
            // Example with 3 songs from index 1: indices 2 and 0 are checked, then the loop stops
            // on 1, so the current song is not checked again. From -1 it checks 0, 1 and 2, then
            // returns null at 3.
            while (first != currentIndex) {
                if (currentIndex == count) {
                    // Starting from -1, the loop ends at the end of the list instead of wrapping.
                    if (first == -1) { // First song was already the last song in the playlist.  
                        return null;
                    }
                    currentIndex = 0;
                }
                // Check if the song is playable and, during a selection playback, selected.
                bq song = (bq)songs.elementAt(currentIndex);
                if (song.isPlayable()) {
                    // Online, any playable song qualifies. Offline, it must also be downloaded.
                    if (!Server.getInstance().isOffline() || (Server.getInstance().isOffline() && Server.getInstance().isDownloaded(song))) {
                        return song;
                    }
                }
                currentIndex++;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the previous {@link bq} in this <code>Playlist</code> or <code>null</code> if there are no more songs.
     */
    public final bq previousSong() {
        if (songs != null && songs.size() != 0) {
            int count = songs.size();
            int first = currentIndex;
            // Moves backwards and wraps from index 0 to the last song, with the same skipping
            // rules as nextSong.
            currentIndex--;
            if (count == 1) {
                // There is just one song in the playlist.
                return (bq)songs.elementAt(0);
            }
            // Starting from -1, the first wrap sets the index to count - 1. The loop then stops
            // only on a match, or when it reaches -1 again and exits after wrapping to count - 1.
            while (first != currentIndex) {
                // Example with 3 songs from index 1: index 0 is checked, -1 wraps to 2, then the
                // loop stops on 1 without checking the current song again.
                if (currentIndex < 0) {
                    currentIndex = count - 1;
                }
                bq song = (bq)songs.elementAt(currentIndex);
                if (song.isPlayable()) {
                    if (!Server.getInstance().isOffline() || (Server.getInstance().isOffline() && Server.getInstance().isDownloaded(song))) {
                        return song;
                    }
                }
                currentIndex--;
            }
            return null;
        }
        return null;
    }
    
    /**
     * Sets the index associated with the current playing song.
     * @param currentIndex  the index corresponding to the current playing song.
     */
    public final void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
    
    /**
     * Gets the index associated with the current playing song.
     * @return  the index corresponding to the current playing song. If no song is currently being played, then the index will have a value < 0. 
     */
    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Removes the song associated with the unique key.
     * @param key  the unique key of the song that will be removed.
     */
    public final void removeSong(String key) {
        if (songs != null) {
            for (int i = 0; i < songs.size(); i++) {
                bq s = (bq)songs.elementAt(i);
                if (s.getUniqueKey().equals(key)) {
                    // Only the first song with the key is removed.
                    songs.removeElement(s);
                    break;
                }
            }
        }
        // The key goes too, so the song does not come back when the playlist is read again.
        if (key != null && songKeys != null) {
            // A null key skips this step, and in the loop above it matches no song.
            songKeys.removeElement(key);
        }
    }

    /**
     * Adds a song to the <code>Playlist</code> using just the key.
     * @param key  the unique key of the song.
     */
    public final void addSongKey(String key) {
        if (songKeys == null) {
            songKeys = new Vector();
        }
        // Duplicate keys are ignored.
        if (songKeys.contains(key)) {
            return;
        }
        songKeys.addElement(key);
    }
    
    /**
     * Adds a file to the <code>Playlist</code>.
     * @param song  the song which is to be added.
     */
    public final void addSong(bq song) {
        // The key is added before the duplicate check, so it is recorded even when the song is
        // already in the list.
        addSongKey(song.getUniqueKey());
        if (songs == null) {
            songs = new Vector();
        }
        // Eliminate duplicate songs.
        if (songs.contains(song)) {
            return;
        }
        songs.addElement(song);
    }
    
    /**
     * Sets the <code>Vector</code> that this object contains.
     * @param songs  the <code>Vector</code> containing the songs.
     */
    public final void setSongs(Vector songs) {
        // songKeys is not updated here. write uses songKeys whenever it is set and falls back to
        // these songs only when it is null.
        this.songs = songs;
    }

    /**
     * Returns the <code>Vector</code> that this object contains.
     */
    public final Vector getSongs() {
        // Never returns null: an empty Vector is created and kept.
        if (songs == null) {
            songs = new Vector();
        }
        return songs;
    }

    /**
     * Checks if this <code>Playlist</code> contains any playable song.
     * @return  <code>true</code> if it has at least one playable song, <code>false</code> if none is playable.
     */
    public final boolean hasPlayableSong() {
        // getSongs creates an empty list when none exists, so a playlist with no songs reports
        // false.
        for (int i = 0; i < this.getSongs().size(); i++) {
            if (((bq)this.getSongs().elementAt(i)).isPlayable()) {
                return true;
            }
        }
        
        return false;
    }
    
    public final void setPlayableForAll(boolean playable) {
        // Each song is written back into the stored list at its own index, so the saved flags
        // match. A song that is not in storage is left out.
        Vector storedSongs = Storage.getInstance().load("audio", songClass == null ? (songClass = loadClassOrFail("ixnevex.bq")) : songClass);
        bq s;
        int indexOf;
        for (int i = 0; i < this.getSongs().size(); ++i) {
            (s = (bq)this.getSongs().elementAt(i)).setPlayable(playable);
            indexOf = storedSongs.indexOf(s);
            // Example: with stored [A, B, C] and a playlist song equal to B, B is removed at 1 and
            // the playlist's object is inserted at 1, so the order stays.
            if (indexOf < 0) continue;
            storedSongs.removeElementAt(indexOf);
            storedSongs.insertElementAt(s, indexOf);
        }
        // The whole stored list is saved, even when no song matched.
        Storage.getInstance().save("audio", storedSongs);
    }
    
    public String toString() {
        return this.name;
    }
    
    private static Class loadClassOrFail(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            // A missing song class is rethrown as an Error rather than a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
