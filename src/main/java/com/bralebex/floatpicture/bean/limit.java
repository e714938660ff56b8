package com.bralebex.floatpicture.bean;

/**
 * Holds the range and recommended values for a numeric setting, plus a unit that settingLa appends
 * to the shown value. Every constructor leaves unit non-null, so appending it never prints "null".
 * The two-argument form sets min to 0.
 */
public class limit {
    private float min;
    private int max;
    public float[] recommend;
    public String unit;

    public limit(float min,int max,float[] recommend) {
        this.unit = "";
        this.min = min;
        this.max=max;
        this.recommend=recommend;
    }
    public  limit(int max,float[] recommend) {
        this.unit = "";
        this.min = 0;
        this.max=max;
        this.recommend=recommend;
    }
    public limit(String unit,float min,int max,float[] recommend) {
        this.unit = unit;
        this.min = min;
        this.max=max;
        this.recommend=recommend;
    }
    public int getMax() {
        return max;
    }
    public float getMin() {
        return min;
    }
}
