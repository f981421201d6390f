/*
 * Renders every row of the menu and track lists with this one label, which getCellComponent
 * returns for most rows. getCellComponent turns each row object into text, icon, enabled state and
 * text direction: strings, songs (bq), playlists (d), MediaItem entries and the PLACEHOLDER_LOCK
 * sentinel each get their own branch. animate drives the scrolling ticker of the focused row. The
 * text offset of the focused row is kept in savedIndex, which getCellComponent keeps across focus
 * changes and animate clears once no ticker is needed.
 */
package ixnevex;

import components.ThemedForm;
import unnamed.BorderLayout;
import unnamed.Canvas;
import unnamed.Component;
import unnamed.Container;
import unnamed.DefaultListRenderer;
import unnamed.Device;
import unnamed.Image;
import unnamed.Label;
import unnamed.MediaPanel;

/**
 * The renderer for the MIDlet menu and the track list.
 */
public final class ListRenderer extends DefaultListRenderer {
    /**
     * A row object compared by identity in getCellComponent; such a row shows the placeholder icon
     * and fixed text instead of real data.
     */
    public static final Object PLACEHOLDER_LOCK = new Object();

    private Container layout = new Container();
    private Label westComponent = new Label();
    private Label northComponent = new Label();
    private static Image placeholderIcon;
    /**
     * Text offset of the focused cell, kept while other cells are drawn with offset 0.
     */
    private int savedIndex = 0;

    /**
     * The flag is ignored; this only delegates to the no-argument constructor.
     */
    public ListRenderer(byte flag) {
        this();
    }

    /**
     * Constructs a new {@link ListRenderer}.
     */
    public ListRenderer() {
        this.setName("ListRenderer");
        this.setTransparency(255);
        this.layout.setLayout(new BorderLayout());
        this.layout.setName("ListRenderer");
        this.layout.addComponent("West", this.westComponent);
        this.layout.addComponent("North", this.northComponent);
        this.northComponent.setName("MediaRendererTitle");
        this.northComponent.setTickerEnabled(true);
        placeholderIcon = ThemedForm.getImage("music.png");
        if (Main.isInStore()) {
            // In store mode the inherited focus component gets its own name; null is passed as the
            // panel.
            super.getFocusComponent((MediaPanel) null).setName("ListRendererFocusStore");
        }
    }

    /**
     * @see unnamed.DefaultListRenderer#getCellComponent(MediaPanel, Object, int, boolean)
     */
    public final Component getCellComponent(MediaPanel mediaPanel, Object selectedObject, int index, boolean focused) {
        super.setFocus(focused);
        // Reset the text offset when the cell loses the focus and restore it when it gets the focus back.
        int offset;
        // The same component is returned for many cells, so an offset set while the focused cell
        // scrolls would show on other cells unless it is parked in savedIndex and put back when
        // focus returns.
        if (!focused) {
            if ((offset = getShiftText()) != 0) {
                setShiftText(0);
                this.savedIndex = offset;
            }
        }
        else {
            if ((offset = getShiftText()) == 0) {
                setShiftText(this.savedIndex);
            }
            else {
                this.savedIndex = offset;
            }
        }
        if (selectedObject == PLACEHOLDER_LOCK) {
            setIcon(placeholderIcon);
            setText("XXXXXXXXXXXXX");
            return this;
        }
        // Cleared because the reused component would otherwise keep the icon of the cell drawn
        // before.
        setIcon((Image)null);
        if (selectedObject instanceof String) {
            String s = (String)selectedObject;
            int lastSeparatorPosition = 0;
            if (s.startsWith("file:")) {
                lastSeparatorPosition = s.lastIndexOf('/');
                s = s.substring(lastSeparatorPosition + 1);
            }
            return super.getCellComponent(mediaPanel, s, index, focused);
        }
        if (selectedObject instanceof bq) {
            bq song = (bq)selectedObject;
            if (song.isMetadataLoaded()) {
                StringBuffer sb = new StringBuffer();
                String title = song.getTitle();
                sb.append((title == null ? "[N/A]" : title)).append(" ");
                int duration = song.getDurationSeconds();
                String durationStr;
                if (duration == 0) {
                    durationStr = "[N/A]";
                } else {
                    // Splits the seconds into fields: 3725 gives seconds 5, then 62 minutes gives
                    // minutes 2, then hours 1, each passed to Canvas.padNumber with width 2.
                    int seconds = duration % 60;
                    duration /= 60;
                    int minutes = duration % 60;
                    duration /= 60;
                    int hours = duration % 60;
                    StringBuffer sb2 = new StringBuffer();
                    sb2.append(Canvas.padNumber(hours, 2)).append(":")
                            .append(Canvas.padNumber(minutes, 2)).append(":")
                            .append(Canvas.padNumber(seconds, 2));
                    durationStr = sb2.toString();
                }
                selectedObject = sb.append(durationStr).toString();
            } else {
                // Without metadata the title is shown, or the artist when the title is null or
                // empty; a null artist leaves selectedObject null.
                if (song.getTitle() == null || song.getTitle().length() == 0) {
                    selectedObject = song.getArtist();
                } else {
                    selectedObject = song.getTitle();
                }
            }
            // No return here: the song's text falls through to the default rendering at the end,
            // with enabled state and direction already set.
            setEnabled(song.isPlayable());
            if (selectedObject != null && ((String)selectedObject).length() > 0) {
                setRightToLeft(Device.getInstance().isRightToLeft(((String)selectedObject).charAt(0)));
            }
        }
        if (selectedObject instanceof d) {
            d playlist = (d)selectedObject;
            super.getCellComponent(mediaPanel, playlist.getName(), index, focused);
            setEnabled(playlist.hasPlayableSong());
            if (getText() != null && getText().length() > 0) {
                setRightToLeft(Device.getInstance().isRightToLeft(getText().charAt(0)));
            }
            return this;
        }
        // MediaItem.getArtist returns the first constructor argument; when that is null the text
        // follows the item's display mode.
        if (selectedObject instanceof MediaItem) {
            MediaItem item = (MediaItem)selectedObject;
            if (item.getArtist() != null) {
                super.getCellComponent(mediaPanel, item.getArtist(), index, focused);
            } else {
                super.getCellComponent(mediaPanel, item.getDisplayText(), index, focused);
            }
            setIcon(item.getImage());
            if (getText() != null && getText().length() > 0) {
                setRightToLeft(Device.getInstance().isRightToLeft(getText().charAt(0)));
            }
            return this;
        }
        return super.getCellComponent(mediaPanel, selectedObject, index, focused);
    }

    /**
     * @see unnamed.DefaultListRenderer#getFocusComponent(MediaPanel)
     */
    public final Component getFocusComponent(MediaPanel mediaPanel) {
        return super.getFocusComponent(mediaPanel);
    }

    public final boolean animate() {
        boolean ret = super.animate();
        // Start the ticker when the text needs it.
        if (shouldTickerStart()) {
            if (!isTickerRunning()) {
                startTicker(ThemedForm.getInstance().getTickerSpeed(), true);
            }
            return true;
        }
        // Otherwise stop a running ticker and reset the text offset.
        if (isTickerRunning()) {
            stopTicker();
        }
        // Clearing both values makes the next focused cell start unscrolled.
        setShiftText(0);
        savedIndex = 0;
        return ret;
    }
}
