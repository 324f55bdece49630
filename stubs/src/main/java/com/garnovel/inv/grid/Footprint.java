// Stand-in for the grid-inventory mod's Footprint: how many grid cells (columns x rows) a stack covers.
package com.garnovel.inv.grid;

public record Footprint(int width, int height) {
    public static final Footprint SINGLE = new Footprint(1, 1);
}
