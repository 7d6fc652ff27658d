// Stand-in for Minecraft: the one client: its player, level, crosshair hit, keys, open screen and connection.
package net.minecraft.client;

import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public ClientPacketListener connection;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    private final SkinManager skinManager = new SkinManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /** Opens the screen at the GUI size 854x480, or closes the open one when null. */
    public void setScreenAndShow(Screen screen) {
        gui.screen = screen;
        if (screen != null) screen.init(this, 854, 480);
    }

    /** Host: runs one client tick; pick clicks left after START_CLIENT_TICK go to vanilla pick-block (a no-op here). */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        while (options.keyPickItem.consumeClick()) { }
    }

    /** Host: presses the key mapping with this name (e.g. "key.pickItem") once, then runs one client tick. */
    public void press(String keyName) {
        KeyMapping.ALL.get(keyName).press();
        tick();
    }

    /** Host: renders one world frame and returns how many gizmo shapes were drawn in it. */
    public int frame() {
        Gizmos.DRAWN.clear();
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() { });
        return Gizmos.DRAWN.size();
    }

    public static final class Options {
        public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2,
                KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "gameplay")));
    }

    public static final class Gui {
        private Screen screen;

        public Screen screen() {
            return screen;
        }
    }

    /** No skin service here: a lookup yields the default skin for the profile's id. */
    public static final class SkinManager {
        public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean requireSecure) {
            return () -> DefaultPlayerSkin.get(profile.id());
        }
    }
}
