// Stand-in for Minecraft's ClickableWidget (class_339): a positioned, labelled, clickable widget.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364 {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    protected boolean hovered;
    public boolean field_22763 = true;
    public boolean visible = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        hovered = isMouseOver(mouseX, mouseY);
        renderWidget(context, mouseX, mouseY, delta);
        if (hovered && tooltip != null) context.deferTooltip(tooltip.text(), mouseX, mouseY);
    }

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void setTooltip(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        // Minecraft also requires the widget to be active here; this stub checks only visibility,
        // so an inactive widget still counts as under the mouse.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // Minecraft plays the click sound before this call; this stub plays none.
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!field_22763 || !visible || button != 0) return false;
        onDrag(mouseX, mouseY, deltaX, deltaY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    protected void onRelease(double mouseX, double mouseY) {
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /** Frame, fill and centred label shared by buttons and sliders. */
    protected void drawBox(class_332 context, int fill, int border) {
        // Minecraft draws widgets from sprite textures; this stub fills flat rectangles.
        context.method_25294(x, y, x + width, y + height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }

    protected void drawCenteredMessage(class_332 context, class_327 font, int color) {
        if (message == null) return;
        int textY = y + (height - 8) / 2;
        int textWidth = font.method_27525(message);
        if (textWidth <= width - 4) {
            context.drawText(font, message, x + (width - textWidth) / 2, textY, color, true);
        } else {
            // Too long: the plain text cut to fit.
            String text = font.trimToWidth(message.getString(), width - 4);
            // Minecraft scrolls a label too wide for the widget; this stub trims it once.
            context.drawString(font, text, x + (width - font.method_1727(text)) / 2, textY, color, true);
        }
    }
}
