/*
 * The player listener as the home screen's guide video names it: the same callbacks as
 * PlayerListener, of which it uses the first rendered frame and the error.
 */
package player;

public interface PlayerEventListener extends PlayerListener {
}
