/*
 * The direction passed with each CemDb chart query; ChartViewPager maps right swipes to Left.
 */
package com.norribex.ui.myview;

/**
 * 图表翻页方向: the current period, an earlier one (Left) or a later one (Right).
 */
public enum Enum_ChartOrientation {
    None, Left, Right
}
