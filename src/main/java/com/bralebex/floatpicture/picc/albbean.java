/*
 * One album row: isused 1 marks the chosen album, and path is the folder holding the cover image.
 */
package com.bralebex.floatpicture.picc;

public class albbean {
    String name;
    String cover;
    String path;
    int isused;

    public albbean(String name, String path, String cover, int isused) {
        this.name = name;
        this.path = path;
        this.cover = cover;
        this.isused = isused;
    }
}
