package dev.rose.chestcaravan;

import dev.rose.chestcaravan.config.CaravanConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Every line the mod prints starts with this prefix, so users can recognize the mod in chat.
 * With {@code useDevNames} on in the config it's "[ooga da booga da mover]", otherwise a plain
 * "[Chest Caravan]".
 */
public final class Messages {
    private Messages() {}

    public static Component prefix() {
        // The config is read on every call, so toggling useDevNames changes the prefix on the next
        // message. The trailing space separates the prefix from the message text.
        String text = CaravanConfig.get().useDevNames ? "[ooga da booga da mover] " : "[Chest Caravan] ";
        return Component.literal(text).withStyle(ChatFormatting.GOLD);
    }

    /** A chat line: gold prefix plus a colored message. */
    public static Component line(String text, ChatFormatting color) {
        // The empty root makes prefix and message siblings, so the message doesn't inherit the
        // gold style and keeps its own color.
        return Component.empty().append(prefix()).append(Component.literal(text).withStyle(color));
    }

    private static void send(ServerPlayer player, String text, ChatFormatting color) {
        player.sendSystemMessage(line(text, color));
    }

    public static void info(ServerPlayer player, String text) {
        send(player, text, ChatFormatting.GRAY);
    }

    public static void success(ServerPlayer player, String text) {
        send(player, text, ChatFormatting.GREEN);
    }

    public static void error(ServerPlayer player, String text) {
        send(player, text, ChatFormatting.RED);
    }
}
