package com.alririo.profit.adapters;

/**
 * A cost or profit category: its row id and its name (the name is renamed in place).
 */
public class CategoryItem {
    public int id;
    public String name;

    public CategoryItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
