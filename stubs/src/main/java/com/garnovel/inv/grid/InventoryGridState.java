// Stand-in for the grid-inventory mod's InventoryGridState: which cells of a columns x rows grid the inventory's stacks cover.
package com.garnovel.inv.grid;

import net.minecraft.class_1263;
import net.minecraft.class_1799;

public final class InventoryGridState {
    private final int columns;
    private final int rows;
    private final boolean[] occupied;

    public InventoryGridState(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        this.occupied = new boolean[columns * rows];
    }

    /** Marks the cells covered by each non-empty slot, the slot index being its top-left cell. */
    public void rebuildFromInventory(class_1263 inventory) {
        java.util.Arrays.fill(occupied, false);
        for (int index = 0; index < Math.min(inventory.method_5439(), occupied.length); index++) {
            class_1799 stack = inventory.method_5438(index);
            if (!stack.method_7960()) {
                mark(index, StackFootprint.get(stack));
            }
        }
    }

    /** True when the footprint, placed with its top-left cell at the index, stays inside the grid on free cells. */
    public boolean canPlaceNewAtIndex(int index, Footprint footprint) {
        if (index < 0 || index >= occupied.length) {
            return false;
        }
        int column = index % columns;
        int row = index / columns;
        if (column + footprint.width() > columns || row + footprint.height() > rows) {
            return false;
        }
        for (int dy = 0; dy < footprint.height(); dy++) {
            for (int dx = 0; dx < footprint.width(); dx++) {
                if (occupied[(row + dy) * columns + column + dx]) {
                    return false;
                }
            }
        }
        return true;
    }

    private void mark(int index, Footprint footprint) {
        int column = index % columns;
        int row = index / columns;
        for (int dy = 0; dy < footprint.height() && row + dy < rows; dy++) {
            for (int dx = 0; dx < footprint.width() && column + dx < columns; dx++) {
                occupied[(row + dy) * columns + column + dx] = true;
            }
        }
    }
}
