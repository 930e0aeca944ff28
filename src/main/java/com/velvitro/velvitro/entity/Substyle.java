/*
 * A Style that also records the id of its parent style.
 */
package com.velvitro.velvitro.entity;

public class Substyle extends Style{
    public int parentStyle;
}
