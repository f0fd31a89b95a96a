// Stand-in for ijkplayer's IMediaPlayer (video engine); the app only passes it along in player event callbacks.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
}
