// Stand-in for the game (net.minecraft): plain state, only the members this mod calls.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in only: where the game calls into the mod loader. The real loaders reach these moments
 * by patching the game; the stand-in game calls the loaded loader here instead.
 */
public interface LoaderHooks {
    LoaderHooks NONE = new LoaderHooks() {};

    static LoaderHooks get() { return Holder.hooks; }
    static void set(LoaderHooks hooks) { Holder.hooks = hooks; }

    default void addPackFinders(PackRepository repository) {}
    default void serverAboutToStart(MinecraftServer server) {}
    default void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {}
    default void serverStarted(MinecraftServer server) {}
    default void serverStopping(MinecraftServer server) {}
    default void serverStopped(MinecraftServer server) {}
    default void tickEnd(MinecraftServer server) {}
    default void playerJoin(MinecraftServer server, ServerPlayer player) {}
    /** Before a player breaks a block; false cancels the break. */
    default boolean beforeBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity) { return true; }
    /** After the block is removed and its loot dropped. */
    default void afterBreak(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state, BlockEntity blockEntity) {}
    /** Before a player places the block it holds at pos; false refuses the placement. */
    default boolean beforePlace(ServerLevel level, ServerPlayer player, BlockPos pos, BlockState state) { return true; }
    /** Before a living entity dies; false cancels the death. */
    default boolean allowDeath(LivingEntity entity) { return true; }
    default void livingDeath(LivingEntity entity) {}
    default void respawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) {}
    default void changedDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {}

    final class Holder {
        private static LoaderHooks hooks = NONE;

        private Holder() {}
    }
}
