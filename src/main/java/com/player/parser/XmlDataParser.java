package com.player.parser;

import com.player.data.ManagerData;

/**
 * Parses <DetuVr> XML into ManagerData.
 */
public class XmlDataParser {

    /**
     * Returns null when the XML cannot be parsed.
     */
    public ManagerData parse(String xml, String basePath) {
        // TODO: real parsing.
        return null;
    }
}
