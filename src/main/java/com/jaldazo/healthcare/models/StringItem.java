package com.jaldazo.healthcare.models;

/**
 * A picker item: the text shown and the number it stands for.
 */
public class StringItem {
    public String value;
    private int number;

    public StringItem(String value, int number) {
        this.value = value;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
