package com.player.data;

import com.player.data.panoramas.BackMusic;

/**
 * Everything parsed from one <DetuVr> document.
 */
public class ManagerData {
    public String basePath;
    // Null when the document has no <settings>.
    public Settings settings;
    /**
     * Never null as built; starts empty.
     */
    public Scenes scenes = new Scenes();
    // Global background music; null when there is none.
    public BackMusic backmp3;
}
