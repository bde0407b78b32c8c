// Stand-in for ijkplayer's IjkLibLoader: the hook a caller gives to load native libraries.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
