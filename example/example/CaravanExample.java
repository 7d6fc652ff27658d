/*
 * Drives a game server and client from plain text lines. The constructor loads the mod and starts
 * the server, `main` feeds standard input line by line to `handle`, and `handle` splits each line
 * into words and dispatches on the first word in `run`. Most verbs act on the player held in
 * `current`, which `join` and `as` set, and on that player's level, or on the overworld when no
 * player is selected. Helper methods parse positions, numbers, ids and items; bad input becomes an
 * exception that `handle` prints as one error line, and `restart` swaps in a new server and clears
 * the selection.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

import dev.rose.chestcaravan.move.MovableChests;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The host's side of the stand-in: starts the server and the client, loads the mod through
 * fabric.mod.json, then takes one line of player input at a time (the verbs of HOST.md) and
 * prints what players are told.
 */
public final class CaravanExample {
    /**
     * Kept so that `restart` can build a new server on the same world folder.
     */
    private final Path worldDir;
    /**
     * Not final, because `restart` replaces it; `server()` always returns whichever instance is
     * running now.
     */
    private MinecraftServer server;
    /**
     * The player that player verbs act on. It is null until the first `join` and again after
     * `restart`, and in that case `level()` falls back to the overworld.
     */
    private ServerPlayer current;

    /** Loads the mod from the game dir and starts the server on its world. Once per process. */
    public CaravanExample(Path gameDir) {
        // The loader runs before the server is built, so the mod is already loaded when the server
        // starts.
        FabricLoader.launch(gameDir);
        worldDir = gameDir.resolve("world");
        server = new MinecraftServer(worldDir);
        server.start();
    }

    /**
     * Uses the first argument as the game directory, or "run" if there is none. It handles
     * standard input until end of stream and then stops the server.
     */
    public static void main(String[] args) throws IOException {
        CaravanExample example = new CaravanExample(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) example.handle(line);
        example.server.stop();
    }

    /**
     * These accessors let tests reach the live server and the selected player.
     */
    public MinecraftServer server() { return server; }
    public ServerPlayer current() { return current; }

    /** Runs one line; a bad verb or number prints a one-line error and changes nothing. */
    public void handle(String line) {
        // Splitting the trimmed line means an empty or all-blank line gives the single word "",
        // which the next check skips. Lines starting with # are also skipped.
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        try {
            run(w, line.stripLeading());
        } catch (NumberFormatException e) {
            System.out.println("error: bad number in: " + line.trim());
        } catch (RuntimeException | IOException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    /**
     * `line` is the input with leading blanks stripped, so the `substring` offsets below skip
     * exactly the verb: 7 for "console", 3 for "tab", 4 for "type".
     */
    private void run(String[] w, String line) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        // The screen is read once, before dispatch, so the screen verbs act on whatever screen was
        // open when this line started.
        Screen screen = mc.gui.screen();
        switch (w[0]) {
            case "join" -> current = server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "as" -> current = player(w[1]);
            case "leave" -> server.leave(player(w[1]));
            case "tp" -> {
                // The optional fifth word names a dimension; for example, "tp 500 64 500
                // the_nether" parses to minecraft:the_nether. `getLevel` gives null for an unknown
                // dimension, which the next line reports.
                ServerLevel level = w.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, id(w[4]))) : current.level();
                if (level == null) throw new IllegalArgumentException("unknown dimension " + w[4]);
                current.teleportTo(level, num(w[1]), num(w[2]), num(w[3]), java.util.Set.of(), 0, 0, true);
            }
            case "sneak" -> current.setShiftKeyDown(w[1].equals("on"));
            case "place" -> {
                // `place x y z block` places one block. Two more words, x2 and z2, place a second
                // block at (x2, y, z2) at the same height and pair the two as a double chest.
                if (!level().place(pos(w, 1), w[4])) throw new IllegalArgumentException("unknown block " + w[4]);
                if (w.length > 6) {
                    BlockPos other = new BlockPos(Integer.parseInt(w[5]), Integer.parseInt(w[2]), Integer.parseInt(w[6]));
                    level().place(other, w[4]);
                    level().pairChests(pos(w, 1), other);
                }
            }
            // Argument order is `put x y z slot item count`. For example, "put 101 64 101 0
            // diamond 5" puts 5 diamonds in slot 0.
            case "put" -> container(pos(w, 1)).setItem(Integer.parseInt(w[4]), new ItemStack(item(w[5]), Integer.parseInt(w[6])));
            // The cast fails for a block entity that cannot take a loot table, and the resulting
            // exception is printed as an error line.
            case "loot" -> ((RandomizableContainerBlockEntity) level().getBlockEntity(pos(w, 1)))
                    .setLootTable(Identifier.fromNamespaceAndPath("minecraft", "chests/simple_dungeon"));
            case "lock" -> ((BaseContainerBlockEntity) level().getBlockEntity(pos(w, 1))).lock();
            // Prints only the non-empty slots, as " index:stack", or " (empty)" when every slot is
            // empty.
            case "show" -> {
                Container c = container(pos(w, 1));
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < c.getContainerSize(); i++) {
                    if (!c.getItem(i).isEmpty()) out.append(" ").append(i).append(":").append(c.getItem(i));
                }
                System.out.println("show " + w[1] + " " + w[2] + " " + w[3] + ":" + (out.length() == 0 ? " (empty)" : out));
            }
            // Shifting right by 4 turns block coordinates into chunk coordinates, because chunks
            // are 16 blocks wide. For example, 33 becomes 2, and -1 becomes -1 because the
            // arithmetic shift rounds down.
            case "unload" -> level().unloadChunk(Integer.parseInt(w[1]) >> 4, Integer.parseInt(w[2]) >> 4);
            // The count defaults to 1 when it is not given.
            case "hold" -> current.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "enchant" -> {
                ItemStack held = current.getMainHandItem();
                Optional<Holder.Reference<Enchantment>> e = server.enchantments().get(ResourceKey.create(Registries.ENCHANTMENT, id(w[1])));
                // Prints a refusal instead of throwing when the enchantment id is not registered
                // or cannot go on the held stack. In that case the held item is left unchanged.
                if (e.isEmpty() || !e.get().value().canEnchant(held)) {
                    System.out.println("Cannot enchant " + held.getHoverName().getString() + " with " + w[1]);
                } else {
                    held.enchant(e.get(), Integer.parseInt(w[2]));
                    System.out.println("Enchanted " + held.getHoverName().getString() + " with " + w[1] + " " + w[2]);
                }
            }
            // Calls the registered `UseBlockCallback` listeners directly, so the mod's hook in
            // `CaravanEvents` runs as if the player had right-clicked that block.
            case "use" -> UseBlockCallback.EVENT.invoker().interact(current, level(), InteractionHand.MAIN_HAND, new BlockHitResult(pos(w, 1)));
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(7).trim());
            case "tab" -> System.out.println("completions: " + String.join(" ",
                    server.getCommands().getCompletions(new CommandSourceStack(server, current), line.substring(3).stripLeading())));
            // Sets the client's crosshair target, so later `key` verbs act on this block.
            case "look" -> mc.hitResult = new BlockHitResult(pos(w, 1));
            // Maps the short key names to key-binding ids. An unknown name throws inside the
            // switch expression, before any key is pressed.
            case "key" -> mc.press(switch (w[1]) {
                case "pick" -> "key.pickItem";
                case "cut", "paste", "gui" -> "key.chestcaravan." + w[1];
                default -> throw new IllegalArgumentException("unknown key " + w[1]);
            });
            // Goes through `MouseHandler.onScroll`, whose head `MouseHandlerMixin` hooks, so
            // sneak-scroll handling runs as in game.
            case "scroll" -> mc.mouseHandler.onScroll(0, 0, num(w[1]));
            case "click" -> screen(screen).click(num(w[1]), num(w[2]));
            case "drag" -> screen(screen).drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
            case "wheel" -> screen(screen).wheel(num(w[1]), num(w[2]), num(w[3]));
            case "type" -> screen(screen).type(line.substring(4).trim());
            case "esc" -> screen(screen).esc();
            case "shot" -> {
                screen(screen).shot(Path.of(w[1]));
                System.out.println("saved " + w[1]);
            }
            case "frame" -> System.out.println("wireframe shapes: " + mc.frame());
            // The old player objects belong to the stopped server, so `current` is cleared and a
            // player must `join` again.
            case "restart" -> {
                server.stop();
                server = new MinecraftServer(worldDir);
                server.start();
                current = null;
            }
            default -> {
                // Lines starting with "/" run as a command with the selected player as the source,
                // and any other unknown verb is an error.
                if (!w[0].startsWith("/")) throw new IllegalArgumentException("unknown verb " + w[0]);
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, current), line);
            }
        }
    }

    /**
     * Looks the player up on the running server by name. A player who is not online is reported as
     * an error rather than returned as null.
     */
    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private ServerLevel level() {
        // With no selected player, block verbs act on the overworld.
        return current != null ? current.level() : server.overworld();
    }

    private Container container(BlockPos pos) {
        // Resolves the container through the mod's own lookup, so `put` and `show` see the same
        // slots the mod moves.
        Container c = MovableChests.resolveContainer(level(), pos, level().getBlockState(pos));
        if (c == null) throw new IllegalArgumentException("no container at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        return c;
    }

    /**
     * The screen verbs need an open screen and fail with "no screen open" otherwise.
     */
    private static Screen screen(Screen screen) {
        if (screen == null) throw new IllegalStateException("no screen open");
        return screen;
    }

    /**
     * Parses a decimal number. A malformed value throws `NumberFormatException`, which `handle`
     * prints as "bad number".
     */
    private static double num(String s) { return Double.parseDouble(s); }

    /**
     * Reads three consecutive words starting at index i as integer x, y and z.
     */
    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static Identifier id(String s) {
        // `tryParse` gives null for a malformed id, and that is turned into an error here.
        Identifier id = Identifier.tryParse(s);
        if (id == null) throw new IllegalArgumentException("bad id " + s);
        return id;
    }

    private static Item item(String s) {
        // Looks the id up in the item registry and fails with "unknown item" if it is not there.
        return BuiltInRegistries.ITEM.getOptional(id(s)).orElseThrow(() -> new IllegalArgumentException("unknown item " + s));
    }
}
