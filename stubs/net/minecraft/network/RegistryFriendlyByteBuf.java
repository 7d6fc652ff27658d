// Stand-in for Minecraft: the packet byte buffer (a plain growable byte array, no netty).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer, reader;

    private void writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, writer * 2);
        data[writer++] = (byte) b;
    }

    private byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("read past the end of the packet");
        return data[reader++];
    }

    public int readableBytes() { return writer - reader; }

    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    /** 7 bits per byte, low bits first; the high bit says another byte follows. */
    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if (b >= 0) return v;
        }
    }

    /** UTF-8 bytes after their VarInt length. */
    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
    }

    public String readUtf() {
        int n = readVarInt();
        if (n > readableBytes()) throw new IndexOutOfBoundsException("string longer than the packet");
        String s = new String(data, reader, n, StandardCharsets.UTF_8);
        reader += n;
        return s;
    }
}
