/*
 * Formats a double with a fixed number of decimals by truncating, not rounding: 7.389 at scale 2
 * gives 7 and 38, so "7.38".
 */
package com.bralebex.floatpicture.tools;

/**
 * 获取保留{scale}位小数的字符串
 */


public class formalData {

    public static String F2ScaleString(double o_number,int scale){

        //先获取整数部分

        int iPart=(int)o_number;

        //再获取小数部分，小数放大
        int c_decimal=(int)((o_number-iPart)*Math.pow(10,scale));

        //小数部分补足前导零
        String decimal=String.valueOf(c_decimal);
        while(decimal.length()<scale)
            decimal="0"+decimal;

        return iPart+"."+decimal;
    }
}
