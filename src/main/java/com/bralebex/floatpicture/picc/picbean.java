/*
 * One picdb row: id is _id, and a nonzero isused puts path in getPicSet.
 */
package com.bralebex.floatpicture.picc;

public class picbean {
   public  int id;
   public String path;
   public int isused;

    public picbean(int id, String path, int isused) {
        this.id = id;
        this.path = path;
        this.isused = isused;
    }
}
