// Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory, ender chest, hunger, experience and attacking.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

/**
 * Player built on a game profile whose inventory backs its equipment slots, with experience
 * levels, item throwing, death drops and attacks; its tick hands each nearby entity a touch, which
 * lets items be picked up.
 */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1730 enderChest = new class_1730();
    private final class_1702 hungerManager = new class_1702();
    public final class_1703 playerScreenHandler = new class_1703(0);
    public class_1703 field_7512 = playerScreenHandler;
    private int experienceLevel;
    private int totalExperience;
    private float experienceProgress;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        setUuidInternal(profile.getId());
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1730 method_7274() {
        return enderChest;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    /** Shows a chat (or action bar) message to this player; the server player delivers it. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    public void method_7346() {
        field_7512 = playerScreenHandler;
    }

    /**
     * Always false in this stub; Minecraft's player answers from its game mode.
     */
    public boolean isCreative() {
        return false;
    }

    /** Whether this player's attacks may hurt the other player. */
    public boolean method_7256(class_1657 player) {
        return true;
    }

    public void method_23670() {
        setFallFlying(false);
    }

    // --- equipment through the inventory ---------------------------------------

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot.method_5925()) {
            case HAND -> slot == class_1304.field_6173 ? inventory.getMainHandStack() : inventory.offHand.get(0);
            case field_6178 -> inventory.armor.get(slot.entityIndexInternal());
            default -> class_1799.field_8037;
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot.method_5925()) {
            case HAND -> {
                if (slot == class_1304.field_6173) {
                    inventory.field_7547.set(inventory.selectedSlot, stack);
                } else {
                    inventory.offHand.set(0, stack);
                }
            }
            case field_6178 -> inventory.armor.set(slot.entityIndexInternal(), stack);
            default -> {
            }
        }
        inventory.method_5431();
    }

    // --- experience ------------------------------------------------------------

    public void method_7255(int experience) {
        totalExperience = Math.max(0, totalExperience + experience);
        experienceProgress += (float) experience / getNextLevelExperience();
        while (experienceProgress < 0.0F) {
            float points = experienceProgress * getNextLevelExperience();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + points / getNextLevelExperience();
            } else {
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getNextLevelExperience();
            experienceLevel++;
            experienceProgress /= getNextLevelExperience();
        }
    }

    /** Points from this level to the next. */
    public int getNextLevelExperience() {
        if (experienceLevel >= 30) {
            return 112 + (experienceLevel - 30) * 9;
        }
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // --- items -----------------------------------------------------------------

    /** Throws the stack from eye height; it cannot be picked up for two seconds. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || !(method_37908() instanceof class_3218 world)) {
            return null;
        }
        class_1542 item = new class_1542(world, method_23317(), method_23318() + 1.32, method_23321(), stack);
        item.setPickupDelay(40);
        if (retainOwnership) {
            item.setThrower(method_5667());
        }
        world.method_8649(item);
        return item;
    }

    /** Whether the inventory is kept on death (the server's keepInventory rule). */
    protected boolean keepInventory() {
        // Fixed false in this stub, so every death drops the inventory; Minecraft reads the game
        // rule.
        return false;
    }

    @Override
    protected void dropEquipment(class_3218 world, class_1282 source) {
        if (!keepInventory()) {
            // Minecraft also destroys items with curse of vanishing before dropping; this stub
            // drops everything.
            inventory.dropAll(stack -> method_7328(stack, true));
        }
    }

    // --- attacking -------------------------------------------------------------

    /** Hits the target with this player's attack damage (held weapon and effects included). */
    public void method_7324(class_1297 target) {
        if (!target.method_5732() || target == this) {
            return;
        }
        // Only the attack-damage attribute counts here; Minecraft's attack also applies cooldown,
        // critical hits, enchantment damage, sweeping and knockback.
        refreshEquipmentModifiers();
        float damage = (float) method_45325(class_5134.field_23721);
        target.method_5643(method_48923().playerAttack(this), damage);
    }

    // --- ticking ---------------------------------------------------------------

    /** Also touches the entities around the player (item pickup). */
    @Override
    public void tick() {
        super.tick();
        if (!method_5805() || !(method_37908() instanceof class_3218 world)) {
            return;
        }
        class_238 box = method_5829();
        class_238 reach = new class_238(box.minX - 1.0, box.minY - 0.5, box.minZ - 1.0, box.maxX + 1.0, box.maxY + 0.5, box.maxZ + 1.0);
        List<class_1297> touched = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            if (entity != this && !entity.isRemoved() && reach.intersects(entity.method_5829())) {
                touched.add(entity);
            }
        }
        for (class_1297 entity : touched) {
            entity.method_5694(this);
        }
    }
}
