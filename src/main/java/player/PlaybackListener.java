/*
 * Hears a player's events (the PlayerEvent types of the player's event bus: play_start, real_start,
 * progress_update with a progress/duration Bundle as data, pause, complete).
 */
package player;

import com.beldanex.fans.basic.player.event.PlayerEvent;

public interface PlaybackListener {
    void onEvent(PlayerEvent event);
}
