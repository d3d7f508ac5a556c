/*
 * Holds one product's name, unit price, price and type as ints. The String getters format the ints
 * with the default locale's integer grouping (12345 becomes "12,345" in an English locale), while
 * getIntUnit and getIntValue return the raw numbers for arithmetic.
 */
package com.solrelix.solrelix.Product;

import java.text.NumberFormat;

public class ProductItem {
    private String name;
    private int unit;
    private int value;
    private int type;

    public ProductItem(String name, int price_unit, int price, int type) {
        this.name = name;
        this.unit = price_unit;
        this.value = price;
        this.type = type;
    }
    public String getName () {
        return name;
    }
    public String getValue () {
        return NumberFormat.getIntegerInstance().format(value);
    }
    public String getUnit () {
        return NumberFormat.getIntegerInstance().format(unit);
    }
    public int getIntUnit () {
        return unit;
    }
    public int getIntValue () {
        return value;
    }
    public int getType() {
        return type;
    }

}
