package ixnevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.Image;
import unnamed.Persistable;
import unnamed.Server;
import unnamed.Storage;

/**
 * Class representing a song.
 * The class name is looked up by name when songs are loaded from storage.
 */
public class bq implements Persistable {

    private static int version = 1;

    private String uniqueKey;
    private String title;
    private String artist;
    private String album;
    private String genre;
    // The length of this song in seconds.
    private int durationSeconds;
    private String composer;
    private String filePath;
    private boolean metadataLoaded = false;
    // Indicates if the song has been checked for playability restrictions.
    private boolean verified = false;
    // Indicates if the song is playable.
    private boolean playable;
    // Weak reference to the cached cover image associated with the file.
    private WeakReference cachedImage;
    // Indicates if this song is selected.
    private boolean selected = false;

    /**
     * @see unnamed.Persistable#getVersion()
     */
    public final int getVersion() {
        return version;
    }

    /**
     * @see unnamed.Persistable#write(DataOutputStream)
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // Fields are written in a fixed order, and read must consume them in exactly the same
        // order. Reordering, adding or removing one breaks every stored song unless the version
        // also changes.
        Storage.writeString(this.uniqueKey, dataOutputStream);
        dataOutputStream.writeBoolean(this.playable);
        dataOutputStream.writeBoolean(this.metadataLoaded);
        dataOutputStream.writeBoolean(this.verified);
        Storage.writeString(this.title, dataOutputStream);
        Storage.writeString(this.artist, dataOutputStream);
        Storage.writeString(this.genre, dataOutputStream);
        Storage.writeString(this.album, dataOutputStream);
        Storage.writeString(this.composer, dataOutputStream);
        // The duration of the song (4-bytes)
        dataOutputStream.writeInt(this.durationSeconds);
        Storage.writeString(this.filePath, dataOutputStream);
    }

    /**
     * @see unnamed.Persistable#read(int,DataInputStream)
     */
    public final void read(int i, DataInputStream dataInputStream) throws IOException {
        // Mirrors write field for field. The version argument is ignored, so only the current
        // layout can be read.
        this.uniqueKey = Storage.readString(dataInputStream);
        this.playable = dataInputStream.readBoolean();
        this.metadataLoaded = dataInputStream.readBoolean();
        this.verified = dataInputStream.readBoolean();
        this.title = Storage.readString(dataInputStream);
        this.artist = Storage.readString(dataInputStream);
        this.genre = Storage.readString(dataInputStream);
        this.album = Storage.readString(dataInputStream);
        this.composer = Storage.readString(dataInputStream);
        // The duration of the song (4-bytes)
        this.durationSeconds = dataInputStream.readInt();
        this.filePath = Storage.readString(dataInputStream);
    }

    /**
     * Returns the title of this song.
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Sets the title of this song.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the artist of this song.
     */
    public final String getArtist() {
        return this.artist;
    }

    /**
     * Sets the artist of this song.
     */
    public final void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Returns the album of this song.
     */
    public final String getAlbum() {
        return this.album;
    }

    /**
     * Sets the album of this song.
     */
    public final void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Returns the genre of this song.
     */
    public final String getGenre() {
        return this.genre;
    }

    /**
     * Sets the genre of this song.
     */
    public final void setGenre(String genre) {
        this.genre = genre;
    }

    /**
     * Returns the composer of this song.
     */
    public final String getComposer() {
        return this.composer;
    }

    /**
     * Sets the composer of this song.
     */
    public final void setComposer(String composer) {
        this.composer = composer;
    }

    /**
     * Returns the path to the file associated with this song.
     */
    public final String getFilePath() {
        return this.filePath;
    }

    /**
     * Sets the path to the file associated with this song.
     */
    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns <code>true</code> if the metadata has been loaded for this song.
     */
    public final boolean isMetadataLoaded() {
        return this.metadataLoaded;
    }

    /**
     * Indicates the metadata has been parsed for this song.
     */
    public final void setMetadataLoaded(boolean metadataLoaded) {
        // The argument is ignored and the flag always becomes true. Once set it can only return to
        // false through read.
        this.metadataLoaded = true;
    }

    /**
     * Returns the <code>Image</code> associated with this song or <code>null</code> if it has not been loaded
     */
    public final Image getCachedImage() {
        // The cover is held weakly so it can be reclaimed under memory pressure. Callers must
        // handle null even after setCachedImage.
        if (this.cachedImage != null) {
            Image image = (Image) this.cachedImage.get();
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    /**
     * Sets the <code>Image</code> associated with this song.
     */
    public final void setCachedImage(Image image) {
        // A null image still creates a reference, and get then returns null.
        this.cachedImage = new WeakReference(image);
    }

    /**
     * @return The length of this song in seconds.
     */
    public final int getDurationSeconds() {
        return this.durationSeconds;
    }

    /**
     * Sets the duration of this song in seconds.
     * 
     * @param durationSeconds  the length of this song in seconds.
     */
    public final void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /**
     * @see java.lang.Object.equals(Object)
     */
    public boolean equals(Object obj) {
        // The argument is cast without a type check, so a non-bq argument throws
        // ClassCastException and null throws NullPointerException. Songs without a key are never
        // equal, not even to themselves.
        return this.uniqueKey != null && this.uniqueKey.equals(((bq) obj).uniqueKey);
    }

    /**
     * @see java.lang.Object.hashCode()
     */
    public int hashCode() {
        // Songs without a key all hash to -1.
        return this.uniqueKey == null ? -1 : this.uniqueKey.hashCode();
    }

    /**
     * @see java.lang.Object.toString()
     */
    public String toString() {
        // Falls back to the last path segment of the file path, for example "music/a.mp3" gives
        // "a.mp3". If both title and path are null, this throws.
        return this.title != null ? this.title : this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
    }

    /**
     * Returns <code>true</code> if this song was verified for playability restrictions. This does not necessarily mean it is playable 
     * (see {@link #isPlayable()}).
     */
    public final boolean isVerified() {
        return this.verified;
    }

    /**
     * Marks this song as verified.
     */
    public final void setVerified(boolean value) {
        // The argument is ignored and the flag always becomes true.
        verified = true;
    }

    /**
     * Returns <code>true</code> if this song is playable (after being checked for playability restrictions), <code>false</code> otherwise.
     */
    public final boolean isPlayable() {
        return this.playable;
    }

    /**
     * Called when the restriction status of a song changes.
     */
    public final void setPlayable(boolean playable) {
        this.playable = playable;
        // Making a song unplayable also asks the server to drop references to its key. Making it
        // playable removes nothing.
        if (!playable) {
            Server.getInstance().deleteMedia(this.uniqueKey);
        }
    }

    /**
     * Returns the unique key identifying this song.
     */
    public final String getUniqueKey() {
        return this.uniqueKey;
    }

    /**
     * Sets the unique key associated with this song.
     */
    public final void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * Called if this song is selected/deselected.  
     * 
     * @param selected  <code>true</code> if the song is selected, <code>false</code> otherwise.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Checks if this song is selected.
     * 
     * @return <code>true</code> if the song is selected, <code>false</code> otherwise.
     */
    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Returns the length of this song in the format "m:ss", or <code>null</code> if it is unknown. 
     */
    public final String getFormattedDuration() {
        int duration;
        // Zero and negative durations count as unknown. For example, 125 seconds gives "2:05", and
        // minutes are not capped, so 3700 gives "61:40".
        if ((duration = durationSeconds) > 0) {
            int minutes;
            minutes = duration / 60;
            if ((duration %= 60) < 10) {
                return "" + minutes + ":0" + duration;
            }
            return "" + minutes + ":" + duration;
        }
        return null;
    }

    /**
     * Returns the id of this song's album, which the song keeps as its genre (the cover key
     * PlaybackManager reads; the album a "select all" entry buys).
     */
    public final String getAlbumId() {
        return this.genre;
    }

    /**
     * Sets the id of this song's album (its genre).
     */
    public final void setAlbumId(String albumId) {
        this.genre = albumId;
    }

    /**
     * Sets the id of the playlist a "select all" entry stands for, kept as its composer
     * (EnqueueCommand buys that playlist).
     */
    public final void setPlaylistId(String playlistId) {
        this.composer = playlistId;
    }

    /**
     * Returns the key this song's stream is decrypted with: the service's encryption key, which
     * also encrypts the downloaded files.
     */
    public final String getStreamKey() {
        return Server.getInstance().getEncryptionKey();
    }
}
