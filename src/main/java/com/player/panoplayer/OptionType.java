package com.player.panoplayer;

/**
 * Category of a player option, as in ijkplayer's setOption(category, name, value).
 */
public enum OptionType {
    OPT_CATEGORY_FORMAT,
    OPT_CATEGORY_CODEC,
    OPT_CATEGORY_SWS,
    OPT_CATEGORY_PLAYER
}
