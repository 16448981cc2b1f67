/*
 * Pairs a cell name with a cell id. Both values are given at construction and can be replaced
 * through the setters.
 */
package com.melmenia.smartsecurity.bean;

public class PoliceCellInfo {

    private String name;
    private int cellId;

    public PoliceCellInfo(String name, int cellId) {
        this.name = name;
        this.cellId = cellId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public int getCellId() {
        return cellId;
    }

    @Override
    public String toString() {
        // Puts the name in single quotes, e.g. PoliceCellInfo{name='A', cellId=3}.
        return "PoliceCellInfo{" +
                "name='" + name + '\'' +
                ", cellId=" + cellId +
                '}';
    }
}
