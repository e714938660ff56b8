/*
 * A slider setting with a limit; the constructor and setValue both cut value to two decimals, e.g.
 * 0.759 gives 75 and then 0.75, and getValue returns the stored float widened to double.
 */
package com.bralebex.floatpicture.bean;

public class setItemSeek extends setli {

    private float value;
    private limit lm;

    public setItemSeek(String name, String valueName, float value, limit lm) {
        this.value = 0;
        this.type = TYPE_SEEK;
        this.valueName = valueName;
        this.name = name;
        this.lm = lm;
        value = (int) (value * 100);
        this.value = value / 100;
    }

    public double getValue() {
        return value;
    }

    public void setValue(float value) {
        value = (int) (value * 100);
        this.value = value / 100;
    }

    public limit getLm() {
        return lm;
    }

}
