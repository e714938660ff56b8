/*
 * A setting chosen from a fixed list; value is an index into item, and settingLa shows
 * item[value], so value must stay within the array.
 */
package com.bralebex.floatpicture.bean;

public class setItemSelect extends setli {

    private int value;
    private String[] item;

    public setItemSelect(String name, String valueName, int value, String[] item) {
        this.type = TYPE_SELECT;
        this.valueName = valueName;
        this.value = value;
        this.name = name;
        this.item = item;
    }

    public String[] getItem() {
        return item;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {

        this.value = value;
    }
}
