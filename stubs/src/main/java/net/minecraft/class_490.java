// Stand-in for Minecraft's InventoryScreen (class_490): its entity preview, drawn as a plain figure.
package net.minecraft;

public class class_490 {
    private class_490() {
    }

    /** Draws the entity as a body box with a head, sized by its width and height times size. */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float offset,
            float mouseX, float mouseY, class_1309 entity) {
        int width = Math.max(2, Math.round(entity.method_17681() * size));
        int height = Math.max(2, Math.round(entity.method_17682() * size));
        int centerX = (x1 + x2) / 2;
        int bottom = y2 - Math.max(0, (y2 - y1 - height) / 2);
        int top = bottom - height;
        int head = Math.min(width, Math.max(2, height / 4));
        context.method_44379(x1, y1, x2, y2);
        context.method_25294(centerX - width / 2, top + head, centerX - width / 2 + width, bottom, 0xFF6F6252);
        context.method_25294(centerX - head / 2, top, centerX - head / 2 + head, top + head, 0xFFC8A27E);
        context.method_49601(centerX - width / 2, top + head, width, height - head, 0xFF000000);
        context.method_49601(centerX - head / 2, top, head, head, 0xFF000000);
        context.method_44380();
    }
}
