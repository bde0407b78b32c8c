/*
 * Told when the popover player closes, with the position (ms) playback had reached: -1 when it
 * never reported progress, 0 after it completed.
 */
package playercallback;

public interface DismissListener {
    void onDismiss(long position);
}
