/*
 * Blocks its thread, checking every 20 ms, until the first cancel flag of the PlaybackManager
 * reached through the listener turns false; interrupts are printed and ignored.
 */
package ixnevex;

final class ReadyWaitTask implements Runnable
{
    private final PlaybackListener listener;
    
    ReadyWaitTask(final PlaybackListener listener) {
        this.listener = listener;
    }
    
    public final void run() {
        while (PlaybackManager.getCancelFlags(PlaybackListener.getManager(this.listener))[0]) {
            try {
                Thread.sleep(20L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
