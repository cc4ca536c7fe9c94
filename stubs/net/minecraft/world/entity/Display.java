// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Only the billboard mode, and the text for text displays, are read back from saved data, while
 * the game's displays read many more fields.
 */
public abstract class Display extends Entity {
    private BillboardConstraints billboard = BillboardConstraints.FIXED;

    protected Display(EntityType<?> type, Level level) { super(type, level); }

    protected void setBillboardConstraints(BillboardConstraints billboard) { this.billboard = billboard; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Names match in any case here, where the game's codec accepts only the lower-case names.
        input.getString("billboard").ifPresent(name -> {
            for (BillboardConstraints b : BillboardConstraints.values()) if (b.name().equalsIgnoreCase(name)) billboard = b;
        });
    }

    public enum BillboardConstraints { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }

        protected void setText(Component text) { this.text = text; }
        public Component getText() { return text; }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            input.read("text", ComponentSerialization.CODEC).ifPresent(t -> text = t);
        }
    }
}
