/*
 * A setting entered as a number; the constructor and setValue both keep two decimals by truncating
 * toward zero, e.g. 3.14159 gives 314 and then 3.14, and -1.239 gives -1.23.
 */
package com.bralebex.floatpicture.bean;

public class setItemInput extends setli {
    private float value;
    private limit lm;

    public setItemInput(String name, String valueName, float value, limit lm) {
        this.type = TYPE_INPUT;
        this.lm = lm;
        this.name = name;
        this.valueName = valueName;
        this.value = ((int) (value * 100)) / 100f;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = ((int) (value * 100)) / 100f;
    }

    public limit getLm() {
        return lm;
    }
}
