// Stand-in for blaze3d: input key kinds and the "unbound" key.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(-1);

    public enum Type { KEYSYM, MOUSE }

    public record Key(int value) {
        public int getValue() { return value; }
    }
}
