// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
}
