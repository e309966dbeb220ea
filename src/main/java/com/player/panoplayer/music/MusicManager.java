/*
 * Keeps a registry of music players keyed by their ids, in insertion order, and owns the factory
 * that builds them. The factory adds every player it makes to this registry. releaseAll stops and
 * frees each registered player and then empties the map. release(player) only drops one entry.
 */
package com.player.panoplayer.music;

import java.util.LinkedHashMap;

public class MusicManager {

    private LinkedHashMap<String, AbsMusicPlayer> players = new LinkedHashMap<String, AbsMusicPlayer>();
    private MusicPlayerFactory musicPlayerFactory;

    public MusicPlayerFactory getMusicPlayerFactory() {
        if (musicPlayerFactory == null) {
            musicPlayerFactory = new MusicPlayerFactory();
            musicPlayerFactory.setMusicManager(this);
        }
        return musicPlayerFactory;
    }

    /**
     * Links the factory back to this manager, so every player it creates is registered here.
     */
    public MusicManager() {
        musicPlayerFactory = new MusicPlayerFactory();
        musicPlayerFactory.setMusicManager(this);
    }
    public void setUseSystem(boolean useSystem) {
        getMusicPlayerFactory().setUseSystem(useSystem);
    }

    public void add(AbsMusicPlayer player) {
        if (player != null) {
            // A player whose id is already present replaces the earlier entry, and releaseAll no
            // longer reaches that earlier player.
            players.put(player.getId(), player);
        }
    }

    private void removePlayerById(String id) {
        if (players.containsKey(id)) {
            players.remove(id);
        }
    }

    public AbsMusicPlayer getMusicPlayerById(String id) {

        return players.containsKey(id) ? players.get(id) : null;
    }

    public void releaseAll() {
        for (AbsMusicPlayer player : players.values()) {
            player.stopBackgroundMusic();
            player.release();
        }
        players.clear();
    }

    /**
     * Only the map entry is removed; the player is neither stopped nor released here.
     */
    public void release(AbsMusicPlayer player) {
        if (player != null) {
            removePlayerById(player.getId());
        }
    }
}
