// Stand-in for Minecraft's SliderWidget (class_357): a 0..1 value set by clicking or dragging.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /** Sets the value (clamped to 0..1); a change is applied and the label refreshed. */
    public void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0D, Math.min(1.0D, value));
        if (old != field_22753) method_25344();
        method_25346();
    }

    public double getValue() {
        return field_22753;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (double) (width - 8));
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double deltaX, double deltaY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !visible || !isFocused()) return false;
        // Left and right arrows move the handle by one pixel of track.
        if (keyCode == 263 || keyCode == 262) {
            double step = 1.0D / (width - 8);
            setValue(field_22753 + (keyCode == 263 ? -step : step));
            return true;
        }
        return false;
    }

    /**
     * Track and handle are drawn as flat colored boxes here, whereas Minecraft draws them from its
     * slider texture sprites.
     */
    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        drawBox(context, 0xFF303030, isFocused() ? 0xFFFFFFFF : 0xFF000000);
        int handleX = getX() + (int) (field_22753 * (width - 8));
        int fill = !field_22763 ? 0xFF2A2A2A : hovered ? 0xFF9A9AB8 : 0xFF7A7A7A;
        context.method_25294(handleX, getY(), handleX + 8, getY() + height, 0xFF000000);
        context.method_25294(handleX + 1, getY() + 1, handleX + 7, getY() + height - 1, fill);
        drawCenteredMessage(context, class_310.method_1551().field_1772, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
