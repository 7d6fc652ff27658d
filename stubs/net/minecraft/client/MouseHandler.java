// Stand-in for Minecraft: mouse input in the world; runs the @Inject handlers of the client mixins (the stand-in for the mixin transformer).
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class MouseHandler {
    private List<Handler> onScroll;

    /** Host: the wheel turned in the world (vertical positive is up). Vanilla's part (the hotbar slot) does nothing here. */
    public void onScroll(long window, double horizontal, double vertical) {
        if (onScroll == null) onScroll = handlers("onScroll");
        CallbackInfo ci = new CallbackInfo("onScroll", true);
        for (Handler h : onScroll) {
            try {
                h.method().invoke(h.mixin(), window, horizontal, vertical, ci);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return;
        }
    }

    private record Handler(Object mixin, Method method) {
    }

    /** The @Inject methods aimed at the named method, in the "client" mixins of every mixin config. */
    private static List<Handler> handlers(String target) {
        List<Handler> handlers = new ArrayList<>();
        for (String config : FabricLoader.getInstance().getMixinConfigs()) {
            try (InputStream in = MouseHandler.class.getClassLoader().getResourceAsStream(config)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement name : json.getAsJsonArray("client")) {
                    Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name.getAsString());
                    Object instance = mixin.getDeclaredConstructor().newInstance();
                    for (Method m : mixin.getDeclaredMethods()) {
                        Inject inject = m.getAnnotation(Inject.class);
                        if (inject == null || !List.of(inject.method()).contains(target)) continue;
                        m.setAccessible(true);
                        handlers.add(new Handler(instance, m));
                    }
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot apply mixin config " + config, e);
            }
        }
        return handlers;
    }
}
