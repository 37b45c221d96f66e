/*
 * Copies the jar named by args[0] into args[1] one entry at a time. Entries ending in .class have
 * their constant pool rewritten so that text holding the FROM prefix, in slash or dot form, holds
 * TO instead. All other bytes, and all other entries, are copied unchanged.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/** Copies a compiler-plugin jar built for the embeddable Kotlin compiler, moving its relocated IntelliJ names back. */
public class UnshadeKotlinPlugin {
    /**
     * Both values end in a slash, so only whole package segments match; the dot form used for the
     * second replacement is derived from these.
     */
    static final String FROM = "org/jetbrains/kotlin/com/intellij/", TO = "com/intellij/";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The entry is read whole because rewrite needs the complete class bytes.
                byte[] data = in.readAllBytes();
                // A fresh entry carries only the name over, so the output entry gets the stream's
                // default settings.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().endsWith(".class") ? rewrite(data) : data);
                out.closeEntry();
            }
        }
    }

    /**
     * Only the constant pool is parsed; everything after it is copied as is.
     */
    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // The magic number and the minor and major versions.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes start at 1, so count - 1 entries follow.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    // Slash form for internal names, then dot form, e.g. for a class name written
                    // in a string constant.
                    out.writeUTF(s.replace(FROM, TO).replace(FROM.replace('/', '.'), TO.replace('/', '.')));
                    break;
                // Long and double take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Tags whose body is one two-byte index.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // Method handle: a one-byte kind, then a two-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Every other tag has a four-byte body.
                default: out.writeInt(in.readInt());
            }
        }
        in.transferTo(out);
        return buf.toByteArray();
    }
}
