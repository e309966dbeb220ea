package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface: the listener types the project implements.
 */
public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
