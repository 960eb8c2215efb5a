/*
 * Lists the period lengths the chart pages through, plus None.
 */
package com.norribex.ui.myview;

/**
 * 图表时间段: a day, a week or a month.
 */
public enum EnumTimeType {
    Day, Week, Mouth, None
}
