package com.bellerel.fastorder.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

public class DoubleUtil implements Serializable {
 
 private static final long serialVersionUID = -3345205828566485102L;
 
 //默认除法运算精度
 private static final Integer DEF_DIV_SCALE = 2; 

 /**
  * 四舍五入
  *
  */
 public static double round(double v, int scale, int roundingMode) {
  return new BigDecimal(Double.toString(v))
    .setScale(scale, roundingMode)
    .doubleValue();
 }
 
 /** 
  * 提供精确的加法运算。 
  *
  * @param v1 被加数 
  * @param v2 加数 
  * @return 两个参数的和 
  */ 

 public static double sum(double v1, double v2){ 
    // Going through Double.toString uses the shortest decimal form, so sum(0.1, 0.2) gives 0.3,
    // not 0.30000000000000004.
    BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
    BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
    return b1.add(b2).doubleValue(); 
 } 

 /** 
  * 提供精确的减法运算。
  *  
  * @param v1 被减数 
  * @param v2 减数 
  * @return 两个参数的差 
  */ 

 public static double sub(double v1,double v2){ 
     BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
     BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
     return b1.subtract(b2).doubleValue(); 
 } 
 
 /** 
  * 提供精确的乘法运算。 
  * 
  * @param v1 被乘数 
  * @param v2 乘数 
  * @return 两个参数的积 
  */ 

 public static double mul(double v1,double v2){ 
     BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
     BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
     // The product is returned unrounded.
     return b1.multiply(b2).doubleValue(); 
 } 
 
 /** 
  * 提供（相对）精确的除法运算
  *  
  * @param v1 被除数 
  * @param v2 除数 
  * @param scale 表示表示需要精确到小数点以后几位。 
  * @return 两个参数的商 
  */ 

 public static double div(double v1,double v2,int scale){ 
     BigDecimal b1 = new BigDecimal(Double.toString(v1)); 
     BigDecimal b2 = new BigDecimal(Double.toString(v2)); 
     // HALF_UP at the given scale: div(10, 3, 2) gives 3.33. A zero divisor throws
     // ArithmeticException.
     return b1.divide(b2, scale,BigDecimal.ROUND_HALF_UP).doubleValue(); 
 } 
}
