// Stand-in for Minecraft's BlockItem (class_1747): an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** Places the block against the clicked face and takes one item (unless the player is in creative). */
    @Override
    public class_1269 useOnBlock(class_1657 user, class_1268 hand, class_3965 hit) {
        class_1937 world = user.method_37908();
        class_2338 pos = hit.method_17777().method_10093(hit.method_17780());
        if (!world.method_8320(pos).method_26215()) {
            return class_1269.field_5814;
        }
        world.method_8652(pos, block.method_9564(), 3);
        if (!user.isCreative()) {
            user.method_5998(hand).method_7934(1);
        }
        return class_1269.field_5812;
    }

    @Override
    public String getTranslationKey() {
        return super.getTranslationKey().replaceFirst("^item\\.", "block.");
    }
}
