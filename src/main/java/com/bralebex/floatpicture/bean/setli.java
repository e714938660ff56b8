/*
 * Base for setting rows; type holds one of the three constants, and each subclass sets its own.
 */
package com.bralebex.floatpicture.bean;

public class setli {
    public static final int TYPE_SELECT = 0;
    public static final int TYPE_INPUT = 1;
    public static final int TYPE_SEEK = 2;

    public String name;
    public String valueName;
    public int type;
}
