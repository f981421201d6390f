package ixnevex;

import components.ThemedForm;
import unnamed.BorderLayout;
import unnamed.BoxLayout;
import unnamed.CheckBox;
import unnamed.Font;
import unnamed.Component;
import unnamed.Container;
import unnamed.Device;
import unnamed.Graphics;
import unnamed.Label;
import unnamed.ListCellRenderer;
import unnamed.MediaPanel;
import unnamed.Server;

/**
 * One instance is reused for every row, so each call must overwrite every field it shows or values
 * from the previous row stay visible.
 */
public final class StoreListRenderer extends Container
        implements ListCellRenderer {
    /**
     * Holds the ticker shift of the title while the cell is not focused, so it can be restored
     * when focus returns.
     */
    private int savedLineCount = 0;

    /**
     * shared value applied to the text styles of tall cells.
     */
    private static Font tallCellFont;
    /**
     * title field of song.
     */
    private Label titleField = new Label();
    /**
     * artist name field of song.
     */
    private Label subtitleField = new Label(" ");

    /**
     * detail field left of the text.
     */
    private Label detailField = new Label();

    /**
     * selection check box.
     */
    private CheckBox artworkPanel = new CheckBox(" ");

    /**
     * focus component.
     */
    private Label focusStore = new Label();

    /**
     * mode index.
     */
    private int lastModeIndex;

    /**
     * needs property refresh?
     */
    private boolean needsRefresh;

    /**
     * ListRenderer.
     * @param supportArtwork if true, the check box is shown
     * @param bothInfo if true, the title and detail fields start with a
     *        blank text
     */
    public StoreListRenderer(final boolean supportArtwork,
            final boolean bothInfo) {
        setLayout(new BorderLayout());

        // Labels created with a single blank keep a line height even when no text has been set
        // yet.
        if (bothInfo) {
            titleField = new Label(" ");
            detailField = new Label(" ");
        }

        if (supportArtwork) {
            artworkPanel.getStyle().setBgTransparency(0);
            artworkPanel.getSelectedStyle().setBgTransparency(0);
            // The check box gets a parent only here, so a non-null parent later tells whether
            // artwork support was requested.
            addComponent("West", artworkPanel);
        }

        detailField.setFocusable(false);
        final Container detailPanel = new Container(new BorderLayout());
        detailPanel.addComponent("West", detailField);
        detailField.getStyle().setPadding(0, 0, 2, 2);
        detailField.getStyle().setMargin(0, 0, 0, 0);
        subtitleField.getStyle().setMargin(0, 0, 0, 0);
        final Container textPanel = new Container(new BoxLayout(2));
        textPanel.addComponent(titleField);
        textPanel.addComponent(subtitleField);
        detailPanel.addComponent("Center", textPanel);
        addComponent("Center", detailPanel);
        titleField.setName("MediaRendererTitle");
        focusStore.setName("ListRendererFocusStore");
        setName("ListRenderer");
        focusStore.getSelectedStyle().setBgTransparency(255);
        // The focus label is opaque when selected and always reports focus. getFocusComponent
        // returns this one label for every row.
        focusStore.setFocus(true);

        // Marks this container as a renderer that is painted per row, not a live component.
        setCellRenderer(true);
    }

    /**
     * paint component.
     * @param g Graphics
     */
    public void paint(final Graphics g) {
        // The flag is set while rendering, and the theme refresh waits for the next paint so it
        // runs once per mode change.
        if (needsRefresh) {
            // The flag is cleared before the refresh, so if refreshTheme throws, the refresh is
            // not retried on the next paint.
            needsRefresh = false;
            refreshTheme();
        }

        super.paint(g);
    }

    /**
     * createRendererComponent.
     * @param media MediaPanel
     * @param listData data as Object
     * @param index index number
     * @param isFocused whether the cell is focused
     * @return Component
     */
    public Component getCellComponent(final MediaPanel media,
            final Object listData, final int index,
            final boolean isFocused) {
        final int currentIndex = media.getMode();
        // A mode change can alter the row layout, so the cached preferred size must be recomputed.
        if (currentIndex != lastModeIndex) {
            // lastModeIndex starts at 0, so a list first shown in mode 0 triggers no refresh.
            lastModeIndex = currentIndex;
            setShouldCalcPreferredSize(true);
            needsRefresh = true;
        }
        Object data = listData;

        // The prototype is measured with fixed-width text so every row gets the same size; this
        // applies only when the check box is in the layout.
        if (data == ListRenderer.PLACEHOLDER_LOCK
                && artworkPanel.getParent() != null) {
            final bq dummy = new bq();
            dummy.setTitle("XXXXXXXXXXXXXXX");
            dummy.setDurationSeconds(500);
            dummy.setArtist("XXXXXXXXXXXXXXX");
            data = dummy;
        }

        // The row starts with no title, a blank subtitle and no icon, so nothing the previous row
        // set stays; each case below sets what its row shows.
        titleField.setText("");
        subtitleField.setText(" ");
        detailField.setIcon(null);
        if (data instanceof MediaItem) {
            final MediaItem mi = (MediaItem) data;

            // Display modes other than 1 to 4 keep the cleared texts, so such a row shows only a
            // blank subtitle.
            switch (mi.getDisplayMode()) {
            case 1:
                subtitleField.setText(mi.getDisplayText());
                break;
            case 2:
                subtitleField.setText(mi.getArtist());
                break;
            case 3:
                titleField.setText(mi.getAlbum());
                if (mi.getArtist() == null) {
                    // An album with no artist shows the fixed "m.variousArtists" text instead of a
                    // null subtitle.
                    subtitleField.setText("m.variousArtists");
                } else {
                    subtitleField.setText(mi.getArtist());
                }
                detailField.setIcon(mi.getImage());
                break;
            case 4:
                titleField.setText(mi.getName());
                detailField.setIcon(mi.getImage());
                break;
            default:
                break;
            }
        } else if (data instanceof bq) {
            bq s = (bq) data;
            String duration = s.getFormattedDuration();

            // Without a formatted duration, the title is shown alone with no brackets.
            if (duration != null) {
                // The right-to-left marks keep the duration bracket next to the title.
                if (s.getTitle().length() > 0 && Device.getInstance().isRightToLeft(s.getTitle().charAt(0))) {
                    titleField.setText(s.getTitle() + "\u200f ("
                            + duration + ")\u200f");
                } else {
                    titleField.setText(s.getTitle() + " ("
                            + duration + ")");
                }
            } else {
                titleField.setText(s.getTitle());
            }

            subtitleField.setText(s.getArtist());
            artworkPanel.setSelected(s.isSelected());
        } else if (data.equals(Server.pollLock)) {
            subtitleField.setText("m.Loading");
        }


        if (titleField.getText() != null
                && titleField.getText().length() > 0) {
            // The direction is taken from the first character only, so a mixed-language title
            // follows its first letter.
            titleField.getParent().setRightToLeft(Device.getInstance().
                isRightToLeft(titleField.getText().charAt(0)));
        }

        // stop scrolling text
        if (!isFocused) {
            // When the row loses focus, the ticker shift is saved and reset, so the row does not
            // draw scrolled.
            int lines = titleField.getShiftText();
            // savedLineCount is one field for the whole renderer, so it holds the shift of
            // whichever row was last unfocused while shifted.
            if (lines != 0) {
                titleField.setShiftText(0);
                savedLineCount = lines;
            }
        } else if (titleField.shouldTickerStart()) {
            int lines = titleField.getShiftText();
            // A focused row whose shift was reset gets the saved shift back, so the ticker
            // continues from where it stopped.
            if (lines == 0) {
                titleField.setShiftText(savedLineCount);
            } else {
                savedLineCount = lines;
            }
        } else {
            // A focused row without a ticker drops the saved shift, so a later row does not
            // inherit it.
            savedLineCount = 0;
        }

        // tall cells: shared text style and no margins
        if (getHeight() > 65) {
            // The font is built once from the first tall cell and kept in a static field, so
            // later theme changes do not update it.
            if (tallCellFont == null) {
                tallCellFont = titleField.getSelectedStyle().getFont();
                // Keeps the face and style of the title's selected font and sets the size to 8.
                tallCellFont = Font.of(tallCellFont.getFace()
                        , tallCellFont.getStyle(), 8);
            }

            titleField.getSelectedStyle().setFont(tallCellFont);
            titleField.getUnselectedStyle().setFont(tallCellFont);
            subtitleField.getSelectedStyle().setFont(tallCellFont);
            subtitleField.getUnselectedStyle().setFont(tallCellFont);

            // Margins and padding are cleared on every render of a tall cell, in both the selected
            // and unselected styles.
            clearMargins(detailField);
            clearMargins(titleField);
            clearMargins(subtitleField);
            // Clears this container's margins too, not only those of the labels.
            clearMargins(this);
        }

        applyTextDirection(titleField);
        applyTextDirection(subtitleField);

        return this;
    }

    /**
     * reorder a string if the string is RTL.
     * @param l label
     */
    private static void applyTextDirection(final Label l) {
        String s = l.getText();
        // Null or empty text leaves the label's direction as the previous row set it.
        if (s != null && s.length() > 0) {
            l.setRightToLeft(Device.getInstance().isRightToLeft(s.charAt(0)));
        }
    }

    /**
     * clear margins.
     * @param c Component
     */
    private static void clearMargins(final Component c) {
        c.getUnselectedStyle().setPadding(0, 0, 0, 0);
        c.getUnselectedStyle().setMargin(0, 0, 0, 0);
        c.getSelectedStyle().setPadding(0, 0, 0, 0);
        c.getSelectedStyle().setMargin(0, 0, 0, 0);
    }

    /**
     * create focused component.
     * @param m MediaPanel
     * @return Component
     */
    public Component getFocusComponent(final MediaPanel m) {
        return focusStore;
    }

    /**
     * animates the title ticker.
     * @return animation result
     */
    public boolean animate() {
        // super.animate runs first on every call, so the container's own animation still advances
        // while the ticker drives the return value.
        boolean b = super.animate();

        // Returning the title's animate result asks for a repaint while the ticker runs.
        if (titleField.shouldTickerStart()) {
            // The ticker is started only once; later calls just step it.
            if (!titleField.isTickerRunning()) {
                titleField.startTicker(ThemedForm.getInstance()
                        .getTickerSpeed(), true);
            }
            return titleField.animate();
        } else if (titleField.isTickerRunning()) {
            titleField.stopTicker();
        }
        // Reached only when no ticker should run, so the shift and the saved count are both
        // cleared.
        titleField.setShiftText(0);
        savedLineCount = 0;
        return b;
    }
}
