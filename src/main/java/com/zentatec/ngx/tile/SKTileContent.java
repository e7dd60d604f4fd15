package com.zentatec.ngx.tile;

import java.util.Arrays;

public class SKTileContent {

    /**
     * tilePath
     */
    public String tilePath;

    /**
     * tile content bytes
     */
    public byte[] content;

    public SKTileContent(String tilePath, byte[] content) {
        this.tilePath = tilePath;
        // A null array leaves content unset; otherwise a copy is stored, so later changes to the
        // caller's array do not reach this tile.
        if (content != null) {
            this.content = Arrays.copyOf(content, content.length);
        }
    }

    /**
     * @return the content
     */
    public byte[] getContent() {
        // Returns the stored array itself, not a copy.
        return content;
    }

    /**
     * @return the tilePath
     */
    public String getTilePath() {
        return tilePath;
    }

    /**
     * @param content the content to set
     */
    public void setContent(byte[] content) {
        // Null is ignored, so the previous content stays; content cannot be cleared through this
        // setter.
        if (content != null) {
            this.content = Arrays.copyOf(content, content.length);
        }
    }

    /**
     * @param tilePath the tilePath to set
     */
    public void setTilePath(String tilePath) {
        this.tilePath = tilePath;
    }
}
