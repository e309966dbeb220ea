/*
 * Builds music players for the whole tour, for a single scene and for a hotspot, each under its
 * own id, and registers every one with the linked MusicManager. The useSystem flag chooses between
 * the Android MediaPlayer backend, the default, and the ijk backend. The get...Id methods rebuild
 * the same ids, so callers can find an existing player through MusicManager.getMusicPlayerById.
 */
package com.player.panoplayer.music;

import android.content.Context;
import android.support.annotation.NonNull;

import com.player.data.panoramas.BackMusic;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.music.impl.IjkMusicPlayerImpl;
import com.player.panoplayer.music.impl.SysMediaPlayer;

public class MusicPlayerFactory {
    private static final String ID_MAIN_BACKGROUNDMUSIC = "backgroundmusic_main";
    private static final String ID_SCENE_BACKGROUNDMUSIC = "backgroundmusic_";
    private MusicManager musicManager;
    private boolean useSystem = true;
    public void setUseSystem(boolean useSystem) {
        this.useSystem = useSystem;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public void setMusicManager(MusicManager musicManager) {
        this.musicManager = musicManager;
    }

    //场景背景音乐
    public AbsMusicPlayer createScenesBgPlayer(Context context, BackMusic backmp3) {
        return createMusicPlayer(context, backmp3, ID_MAIN_BACKGROUNDMUSIC, true);
    }

    //单个场景背景音乐
    public AbsMusicPlayer createSceneMusicPlayer(Context context, @NonNull PanoramaData panoramaData) {

        // The id is the prefix plus the scene name, so a scene named hall gives
        // backgroundmusic_hall.
        return createMusicPlayer(context, panoramaData.backmp3, ID_SCENE_BACKGROUNDMUSIC + panoramaData.name, true);
    }

    //热点音乐
    public AbsMusicPlayer createHotMusicPlayer(Context context, BackMusic backMusic, @NonNull Hotspot hotspot) {
        // A hotspot's player id is just the hotspot name, with no prefix.
        return createMusicPlayer(context, backMusic, hotspot.name, true);
    }

    public AbsMusicPlayer createMusicPlayer(Context context, BackMusic backMusic, String id, boolean isLooper) {
        AbsMusicPlayer player;
        if (useSystem) {
            player = new SysMediaPlayer(context, backMusic, id, isLooper, Type.HotMusic);
        } else {
            player = new IjkMusicPlayerImpl(context, backMusic, id, isLooper, Type.HotMusic);
        }
        // setMusicManager must have been called before this point, otherwise getMusicManager
        // returns null here; MusicManager sets it when it creates the factory.
        getMusicManager().add(player);
        return player;
    }


    public String getScenesBgPlayerId() {
        return ID_MAIN_BACKGROUNDMUSIC;
    }

    public String getSceneBgPlayerId(@NonNull PanoramaData panoramaData) {
        return panoramaData != null ? ID_SCENE_BACKGROUNDMUSIC + panoramaData.name : null;
    }

    public String getHotMusicPlayerId(@NonNull Hotspot hotspot) {
        return hotspot != null ? hotspot.name : null;
    }

}
