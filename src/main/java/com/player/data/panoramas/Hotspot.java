package com.player.data.panoramas;

/**
 * Fields keep these defaults for attributes that are not set.
 */
public class Hotspot {
    // The literal "null" marks a hotspot to skip.
    public String name = "";
    // Horizontal and vertical angles.
    public float ath;
    public float atv;
    // "graphic", "linkpoint", or anything else for the default style.
    public String style = "";
    /**
     * Flags are false unless set.
     */
    public boolean copyhidden;
    public boolean checkrange;
    // Picture of the graphic style.
    public String url;
    // Scene a link point opens.
    public String linkedscene;
    // The hotspot's music; null when it has none.
    public BackMusic music;
}
