package ixnevex;

import components.Application;
import unnamed.ActionEvent;
import unnamed.Callback;
import unnamed.Localizer;
import unnamed.Server;

/**
 * Listener that acts on the status reported by the server.
 */
final class SyncStatusListener implements Callback {
    
    private final Main mainScreen;
    
    /**
     * Constructs a {@link SyncStatusListener}.
     */
    SyncStatusListener(Main mainScreen) {
        this.mainScreen = mainScreen;
    }
    
    /**
     * Invoked when the server reports its status.
     */
    public final void actionPerformed(ActionEvent e) {
        // If the Client has a later version of the application.
        if (Server.getInstance().getUpgradeUrl() != null) {
            // The dialog is shown before the platform request, and the return skips all status
            // handling; a failing request goes to Application.handleException.
            mainScreen.showMessageDialog("m.UPGRADE_APP", "dialog_icon_1.png");
            try {
                mainScreen.platformRequest(Server.getInstance().getUpgradeUrl());
            } catch (Exception ex) {
                Application.handleException(ex, null);
            }
            return;
        }
        // If there are any song entries that need to be deleted.
        bq[] deletedSongs;
        // All titles are gathered into one dialog before any deletion, then each key is logged and
        // its media deleted.
        if ((deletedSongs = Server.getInstance().getCopyrightDeletedSongs()) != null && deletedSongs.length > 0) {
            String deletedSongsMsg = Localizer.getInstance().getString("m.copyrightDeletions", "m.copyrightDeletions");
            for (int i = 0; i < deletedSongs.length; i++) {
                deletedSongsMsg += "\n" + deletedSongs[i].toString();
            }
            mainScreen.showMessageDialog(deletedSongsMsg, "dialog_icon_1.png");
            for (int i = 0; i < deletedSongs.length; i++) {
                String deletedSongKey = deletedSongs[i].getUniqueKey();
                Server.getInstance().logDeleted(deletedSongKey);
                Server.getInstance().deleteMedia(deletedSongKey);
            }
            // The status switch is skipped here; a new sync is started with this listener as its
            // callback.
            Server.getInstance().sync(this);
            return;
        }
        // Act on the status reported by the server.
        switch (Server.getInstance().getStatusCode()) { 
        case 0:
            // Success goes to the same navigateTo(-1) target used when continuing offline in cases
            // 2 and 11.
            mainScreen.navigateTo(-1);
            // Start a low priority thread that shuts the server down once it is idle.
            Thread t = new PeriodicCheckThread(this);
            t.start();
            break;
        case 1:
            mainScreen.navigateTo(901);
            break;
        case 2:
            // Roaming: with a valid session the application goes offline and continues; otherwise
            // it exits after the dialog.
            if (Server.getInstance().isSessionValid()) {
                mainScreen.showMessageDialog("m.FAILED_DUE_ROAMING_OFFLINE", "dialog_icon_1.png");
                Server.getInstance().setOffline(true);
                mainScreen.navigateTo(-1);
            }
            else {
                mainScreen.showMessageDialog("m.FAILED_DUE_ROAMING", "dialog_icon_2.png");
                Application.exit();
            }
            break;
        case 3:
            // Codes 3 to 6 and 8 end the same way: the dialog is shown, then Application.exit is
            // called.
            mainScreen.showMessageDialog("m.FAILED_SERVICE_SUBSCRIPTION", "dialog_icon_2.png");
            Application.exit();
            break;
        case 4:
            mainScreen.showMessageDialog("m.USER_IS_BLOCKED", "dialog_icon_2.png");
            Application.exit();
            break;
        case 5:
            mainScreen.showMessageDialog("m.USER_IS_PREPAID", "dialog_icon_2.png");
            Application.exit();
            break;
        case 6:
            mainScreen.showMessageDialog("m.REGISTER_TO_WEB_ONLY", "dialog_icon_2.png");
            Application.exit();
            break;
        case 7:
            mainScreen.navigateTo(900);
            break;
        case 8:
            mainScreen.showMessageDialog("m.WRONG_ACCESS_POINT", "dialog_icon_2.png");
            Application.exit();
            break;
        case 11:
            // Without reception the application may still go on offline if allowed.
            if (Server.getInstance().isSessionValid()) {
                mainScreen.showMessageDialog("m.NoReception", "dialog_icon_2.png");
                Server.getInstance().setOffline(true);
                mainScreen.navigateTo(-1);
            }
            else {
                mainScreen.showMessageDialog("m.NoReceptionNoGrace", "dialog_icon_2.png");
                Application.exit();
            }
            break;
        }
    }
    
}
