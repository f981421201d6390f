package ixnevex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import components.ListItem;
import unnamed.Persistable;
import unnamed.Storage;

/**
 * Represents a media entry shown in a list.
 */
public final class MediaItem extends ListItem implements Persistable {
    private String overrideName;
    // As the callers fill them: title holds the artist, artist the album and album the genre
    // (display modes 2, 3 and 1 show them); filePath holds a playlist's name (mode 4).
    private String title;
    private String artist;
    private String album;
    private String filePath;
    private int     displayMode;

    public MediaItem(String filePath, int formId) {
        super(filePath, formId);
        // displayMode 4 makes the item display its path. Modes 1, 2 and 3 show album, title and
        // artist, and any other value uses ListItem's text.
        this.displayMode = 4;
        this.filePath = filePath;
    }

    /** For Storage, which creates the item by class and then reads it. */
    public MediaItem() {
        this(null, null, null, 0);
    }

    public MediaItem(String title, String artist, String album, int formId) {
        super(title, formId);
        this.displayMode = 2;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    /**
     * Returns the artist name (the first constructor argument).
     * @return  the artist name.
     */
    public final String getArtist() {
        return this.title;
    }

    /**
     * Returns the album name (the second constructor argument).
     * @return  the album name.
     */
    public final String getAlbum() {
        return this.artist;
    }

    /**
     * Returns the genre name (the third constructor argument).
     * @return  the genre name.
     */
    public final String getGenre() {
        return this.album;
    }

    /**
     * Returns the path to the file on disk.
     * @return  the path to the file.
     */
    public final String getFilePath() {
        return this.filePath;
    }

    /**
     * Sets the type of content displayed.
     * @param displayMode  the type of content displayed.
     */
    public final void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Returns the type of content displayed.
     * @return  the type of content displayed.
     */
    public final int getDisplayMode() {
        return this.displayMode;
    }

    /**
     * @see components.ListItem#getDisplayText()
     */
    public final String getDisplayText() {
        return this.toString();
    }

    /**
     * @see components.ListItem#toString()
     */
    public final String toString() {
        switch(this.displayMode) {
        case 1:
            return this.album;

        case 2:
            return this.title;

        case 3:
            return this.artist;

        case 4:
            return this.filePath;
        }
        return super.toString();
    }

    /**
     * @see java.lang.Object.equals(Object)
     */
    public final boolean equals(Object obj) {
        if (obj instanceof MediaItem) {
            MediaItem item = (MediaItem)obj;
            // When an override name is set, equality depends on it alone.
            if (overrideName != null) {
                return overrideName.equals(item.overrideName);
            }
            // In mode 1, items with equal albums are equal, and two null albums are also equal.
            if (displayMode == 1) {
                return album != null && item.album != null && album.equals(item.album) || album == null && item.album == null;
            }
            if (title != null) {
                if (artist != null) {
                    return title.equals(item.title) && artist.equals(item.artist);
                } else {
                    return title.equals(item.title) && item.artist == null;
                }
            } else {
                // With a null title the references are compared, so only nulls or identical
                // strings match; items made from a path also need the same path.
                return item.artist == artist && item.title == title
                        && (filePath == null ? item.filePath == null : filePath.equals(item.filePath));
            }
        }
        return false;
    }

    public final int hashCode() {
        if (this.overrideName != null) {
            return this.overrideName.hashCode();
        }
        // In mode 1 items are equal by album, so they hash by it. Otherwise items without a title
        // hash to -1.
        if (this.displayMode == 1) {
            return this.album == null ? 0 : this.album.hashCode();
        }
        int n = -1;
        if (this.title != null) {
            if (this.artist != null) {
                n = this.title.hashCode() + this.artist.hashCode();
            } else {
                n = this.title.hashCode();
            }
        }
        return n;
    }

    /**
     * Returns the name overriding.
     * @return the name overriding.
     */
    public final String getOverrideName() {
        return this.overrideName;
    }

    /**
     * Sets the name overriding.
     * @param overrideName  the name overriding.
     */
    public final void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    /**
     * @see Persistable#getVersion()
     */
    public final int getVersion() {
        return 1;
    }

    /**
     * The file path and displayMode are not persisted.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        Storage.writeString(this.overrideName, dataOutputStream);
        Storage.writeString(this.title, dataOutputStream);
        Storage.writeString(this.artist, dataOutputStream);
        Storage.writeString(this.album, dataOutputStream);
    }

    /**
     * @see Persistable#read(int,DataInputStream)
     */
    public final void read(int version, DataInputStream dataInputStream) throws IOException {
        this.overrideName = Storage.readString(dataInputStream);
        this.title = Storage.readString(dataInputStream);
        this.artist = Storage.readString(dataInputStream);
        this.album = Storage.readString(dataInputStream);
    }
}
