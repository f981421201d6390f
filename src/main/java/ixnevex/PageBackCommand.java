package ixnevex;

import components.Application;
import components.NavigationCommand;

import unnamed.ActionEvent;

/**
 * Back command that restores the previous page and moves the list mode one level up the
 * genre, artist, album and song hierarchy.
 */
final class PageBackCommand extends NavigationCommand {
    /**
     * The list mode this back step leaves; it decides which filter is cleared and which mode is
     * set next.
     */
    private final String methodName;
    private final Main owner;

    /**
     * owner is the Main whose page history, filters and list mode this command changes.
     */
    PageBackCommand(Main owner, int id, String text, String methodName) {
        // The id passed in is ignored; the command is always the back command.
        super(Application.BACK_COMMAND_ID, text);
        this.owner = owner;
        this.methodName = methodName;
    }

    public final void actionPerformed(ActionEvent event) {
        // Pops the last saved page number as a stack; with an empty history it returns to page 1.
        if (Main.getPageItems(this.owner).size() > 0) {
            // The history holds Integer page numbers, and each back step consumes one.
            Object last = Main.getPageItems(this.owner).elementAt(Main.getPageItems(this.owner).size() - 1);
            int page = ((Integer)last).intValue();
            Main.setPageNumber(this.owner, page);
            Main.getPageItems(this.owner).removeElementAt(Main.getPageItems(this.owner).size() - 1);
        } else {
            Main.setPageNumber(this.owner, 1);
        }
        // Each mode clears its own filter and switches to its parent list; unknown names change
        // only the page.
        if (methodName.equals("getAlbumsByArtist")) {
            Main.setArtistFilter(this.owner, null);
            Main.setListMode(this.owner, "getArtistsByGenre");
        } else if (methodName.equals("getAlbumMedias")) {
            Main.setAlbumFilter(this.owner, null);
            Main.setListMode(this.owner, "getAlbumsByArtist");
        } else if (methodName.equals("getArtistsByGenre")) {
            Main.setSongFilter(this.owner, null);
            Main.setListMode(this.owner, "listGenres");
        }
        // Superclass handling runs after the state changes, so it sees the restored page and mode.
        super.actionPerformed(event);
    }
}
