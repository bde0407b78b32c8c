/*
 * Told once whether an embedded video (or its backup image) could be shown.
 */
package player;

public interface PlayResultCallback {
    void onResult(boolean success);
}
