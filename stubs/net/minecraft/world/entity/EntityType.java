// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Types are registered under the default namespace and build entities through a factory, with no
 * check of the level's enabled features; the item and player types have no factory, so create
 * gives null for both, unlike the game, where the item type builds an ItemEntity.
 */
public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", null);
    public static final EntityType<ServerPlayer> PLAYER = register("player", null);
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new);
    /**
     * Each type builds a plain Mob or Monster here, not the game's class for that kind of mob, so
     * nothing of those classes' own behaviour is present.
     */
    public static final EntityType<Mob> ALLAY = register("allay", Mob::new);
    public static final EntityType<Mob> AXOLOTL = register("axolotl", Mob::new);
    public static final EntityType<Mob> BEE = register("bee", Mob::new);
    public static final EntityType<Mob> CAMEL = register("camel", Mob::new);
    public static final EntityType<Mob> CAT = register("cat", Mob::new);
    public static final EntityType<Mob> CHICKEN = register("chicken", Mob::new);
    public static final EntityType<Mob> COD = register("cod", Mob::new);
    public static final EntityType<Mob> COW = register("cow", Mob::new);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new);
    public static final EntityType<Mob> DOLPHIN = register("dolphin", Mob::new);
    public static final EntityType<Mob> DONKEY = register("donkey", Mob::new);
    /**
     * Built as a Monster here, while the game's ender dragon is a Mob that is an Enemy but not a
     * Monster.
     */
    public static final EntityType<Monster> ENDER_DRAGON = register("ender_dragon", Monster::new);
    public static final EntityType<Mob> FOX = register("fox", Mob::new);
    public static final EntityType<Mob> FROG = register("frog", Mob::new);
    public static final EntityType<Mob> GLOW_SQUID = register("glow_squid", Mob::new);
    public static final EntityType<Mob> GOAT = register("goat", Mob::new);
    public static final EntityType<Mob> HORSE = register("horse", Mob::new);
    public static final EntityType<Monster> HUSK = register("husk", Monster::new);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new);
    public static final EntityType<Mob> LLAMA = register("llama", Mob::new);
    public static final EntityType<Mob> MOOSHROOM = register("mooshroom", Mob::new);
    public static final EntityType<Mob> MULE = register("mule", Mob::new);
    public static final EntityType<Mob> PANDA = register("panda", Mob::new);
    public static final EntityType<Mob> PARROT = register("parrot", Mob::new);
    public static final EntityType<Mob> PIG = register("pig", Mob::new);
    public static final EntityType<Mob> PUFFERFISH = register("pufferfish", Mob::new);
    public static final EntityType<Mob> RABBIT = register("rabbit", Mob::new);
    public static final EntityType<Mob> SALMON = register("salmon", Mob::new);
    public static final EntityType<Mob> SHEEP = register("sheep", Mob::new);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new);
    public static final EntityType<Mob> SNOW_GOLEM = register("snow_golem", Mob::new);
    public static final EntityType<Monster> SPIDER = register("spider", Monster::new);
    public static final EntityType<Mob> SQUID = register("squid", Mob::new);
    public static final EntityType<Monster> STRAY = register("stray", Monster::new);
    public static final EntityType<Mob> TADPOLE = register("tadpole", Mob::new);
    public static final EntityType<Mob> TROPICAL_FISH = register("tropical_fish", Mob::new);
    public static final EntityType<Mob> TURTLE = register("turtle", Mob::new);
    public static final EntityType<Monster> WARDEN = register("warden", Monster::new);
    public static final EntityType<Monster> WITHER = register("wither", Monster::new);
    public static final EntityType<Mob> WOLF = register("wolf", Mob::new);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new);

    private final Factory<T> factory;

    private EntityType(Factory<T> factory) { this.factory = factory; }

    public static void bootstrap() {}

    private static <T extends Entity> EntityType<T> register(String id, Factory<T> factory) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id), new EntityType<>(factory));
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.create(this, level); }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    @FunctionalInterface
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
