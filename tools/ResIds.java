/*
 * Reads the int fields of a hand-kept R.java, grouped by the inner class they appear in, and
 * writes a public.xml that pins those ids for aapt. When a type other than attr holds type id
 * 0x01, remap trades that type's id byte with attr's. public.xml then declares the traded ids.
 * After aapt builds, swap mode trades them back in resources.arsc, in each binary XML of the apk
 * and in the generated R.java files. Both runs derive the trade from the same R.java, so they must
 * be given the same file.
 */
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Keeps the resource ids of a hand-kept R.java with aapt (v1), which insists that type 0x01 is attr.
 *
 *   java ResIds.java public R.java resDir outResDir
 *       writes outResDir/values/public.xml pinning the ids of R.java whose resources resDir defines
 *       (and declaring its ids);
 *       if R.java puts another type at 0x01 (e.g. anim), that type and attr trade type ids there.
 *   java ResIds.java swap R.java resources.ap_ genDir
 *       trades the two type ids back in the apk (resources.arsc and every binary XML)
 *       and in the R.java files that aapt wrote under genDir.
 */
public class ResIds {
    static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*\\{");
    static final Pattern FIELD = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;");

    public static void main(String[] a) throws Exception {
        Map<String, Map<String, Integer>> r = readR(Paths.get(a[1]));
        int[] swap = swapOf(r);
        if (a[0].equals("public")) writePublic(r, swap, Paths.get(a[2]), Paths.get(a[3]));
        else if (swap != null) swapApk(Paths.get(a[2]), swap, Paths.get(a[3]));
    }

    /**
     * Works line by line: a class header other than R switches the current type, and each int
     * field after it is filed under that type, so fields before the first inner class are dropped.
     * A hex literal above 0x7fffffff makes Integer.decode throw NumberFormatException.
     */
    static Map<String, Map<String, Integer>> readR(Path p) throws IOException {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(p)) {
            Matcher c = CLASS.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = FIELD.matcher(line);
            if (f.find() && type != null)
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
        }
        return r;
    }

    /** {pkg, 0x01, attrType} when a non-attr type holds 0x01, else null. */
    static int[] swapOf(Map<String, Map<String, Integer>> r) {
        boolean oneTaken = false;
        int pkg = 0x7f, attr = -1;
        // pkg comes from whichever id is read last, and attr from the last attr id. Example: anim
        // 0x7f010000 with attr 0x7f020005 gives {0x7f, 1, 2}. With attr already at 0x01 and
        // nothing else there, the result is null.
        for (Map.Entry<String, Map<String, Integer>> t : r.entrySet())
            for (int id : t.getValue().values()) {
                pkg = id >>> 24;
                if (t.getKey().equals("attr")) attr = (id >> 16) & 0xff;
                else if (((id >> 16) & 0xff) == 1) oneTaken = true;
            }
        if (!oneTaken) return null;
        // A 0x01 held by another type, with no attr field at all, leaves no id to trade with.
        if (attr < 0) throw new IllegalStateException("type 0x01 is not attr: R.java must pin one attr elsewhere");
        return new int[] {pkg, 1, attr};
    }

    /**
     * Ids of other packages pass unchanged, and within this package only the two traded type bytes
     * change. With s = {0x7f, 1, 2}, 0x7f010003 becomes 0x7f020003 and 0x7f020005 becomes
     * 0x7f010005. Both 0x7f030000 and 0x01010000 stay as they are.
     */
    static int remap(int v, int[] s) {
        if (s == null || (v >>> 24) != s[0]) return v;
        int t = (v >> 16) & 0xff;
        int n = t == s[1] ? s[2] : t == s[2] ? s[1] : t;
        return (v & 0xff00ffff) | (n << 16);
    }

    static void writePublic(Map<String, Map<String, Integer>> r, int[] s, Path res, Path out) throws IOException {
        // aapt rejects a public entry that nothing defines: pin only what src/main/res holds.
        // Style fields lose their dots: take the real names from the app's values files.
        Map<String, String> styles = new HashMap<>();
        Set<String> defined = new HashSet<>();
        Pattern vp = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|bool|integer)\\s+name=\"([^\"]+)\"");
        // When res is missing, nothing counts as defined, so only id entries are written.
        if (Files.isDirectory(res))
            try (Stream<Path> w = Files.walk(res)) {
                for (Path f : w.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    String dir = f.getParent().getFileName().toString(), file = f.getFileName().toString();
                    if (!dir.startsWith("values")) {
                        // Files outside values name themselves: layout-land/main.xml counts as
                        // layout/main, and main.9.png as main. A file name with no dot makes
                        // substring throw.
                        defined.add(dir.split("-")[0] + "/" + file.substring(0, file.indexOf('.')));
                        continue;
                    }
                    Matcher m = vp.matcher(Files.readString(f));
                    while (m.find()) {
                        // Every array kind is filed as array, like R's single array class, and
                        // dotted names take underscores as R fields do. For styles, the dotted
                        // original is kept so it can be written back.
                        String type = m.group(1).endsWith("array") ? "array" : m.group(1), name = m.group(2).replace('.', '_');
                        if (type.equals("style")) styles.put(name, m.group(2));
                        defined.add(type + "/" + name);
                    }
                }
            }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from R.java -->\n<resources>\n");
        // Every id field is declared as an item first, and id entries are pinned below whether or
        // not res defines them.
        for (Map.Entry<String, Integer> e : r.getOrDefault("id", Map.of()).entrySet())
            b.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
        for (Map.Entry<String, Map<String, Integer>> t : r.entrySet())
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                if (!t.getKey().equals("id") && !defined.contains(t.getKey() + "/" + e.getKey())) continue;
                String name = t.getKey().equals("style") ? styles.getOrDefault(e.getKey(), e.getKey()) : e.getKey();
                b.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t.getKey(), name, remap(e.getValue(), s)));
            }
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), b.append("</resources>\n"));
    }

    // ---- swap back in the built apk -------------------------------------------------------------

    static void swapApk(Path apk, int[] s, Path gen) throws IOException {
        // Entries are copied into a sibling .tmp archive, which replaces the apk only after every
        // entry is written.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] d = in.readAllBytes();
                ByteBuffer bb = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) arsc(bb, s);
                else if (d.length > 8 && bb.getShort(0) == 0x0003) xml(bb, 0, d.length, s);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // A STORED entry must carry its size and CRC before putNextEntry; deflated entries
                // get theirs computed as they are written.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(d);
                    o.setSize(d.length);
                    o.setCompressedSize(d.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(d);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        Pattern id = Pattern.compile(String.format("0x%02x([0-9a-fA-F]{2})([0-9a-fA-F]{4})", s[0]));
        try (Stream<Path> w = Files.walk(gen)) {
            for (Path f : w.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                Matcher m = id.matcher(Files.readString(f));
                StringBuilder b = new StringBuilder();
                while (m.find())
                    m.appendReplacement(b, String.format("0x%08x", remap((int) Long.parseLong(m.group().substring(2), 16), s)));
                Files.writeString(f, m.appendTail(b));
            }
        }
    }

    static void value(ByteBuffer b, int at, int[] s) { // Res_value: size u16, res0 u8, dataType u8, data u32
        int type = b.get(at + 3) & 0xff;
        // Data types 1, 2, 7 and 8 are reference, attribute, dynamic reference and dynamic
        // attribute, the only kinds whose data is a resource id.
        if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(at + 4, remap(b.getInt(at + 4), s));
    }

    static void arsc(ByteBuffer b, int[] s) {
        // Chunks start after the table header, whose size sits at +2, and each step advances by
        // the chunk's own size at +4; only package chunks (0x0200) are patched.
        for (int c = b.getShort(2) & 0xffff; c < b.limit(); c += b.getInt(c + 4))
            if (b.getShort(c) == 0x0200) pkg(b, c, s);
    }

    static void pkg(ByteBuffer b, int p, int[] s) {
        if (b.getInt(p + 8) != s[0]) return;
        int ts = p + b.getInt(p + 268); // typeStrings pool: trade the two type names
        int offs = ts + (b.getShort(ts + 2) & 0xffff);
        // Type id t is string t - 1 of the pool, whose offset table follows the pool header, so
        // swapping the two offsets swaps the two type names.
        int x = b.getInt(offs + 4 * (s[1] - 1)), y = b.getInt(offs + 4 * (s[2] - 1));
        b.putInt(offs + 4 * (s[1] - 1), y);
        b.putInt(offs + 4 * (s[2] - 1), x);
        int end = p + b.getInt(p + 4);
        for (int c = p + (b.getShort(p + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
            int kind = b.getShort(c);
            if (kind == 0x0202 || kind == 0x0201) { // typeSpec, type: id u8 at +8
                int t = b.get(c + 8) & 0xff;
                b.put(c + 8, (byte) (t == s[1] ? s[2] : t == s[2] ? s[1] : t));
            }
            if (kind != 0x0201) continue;
            // In a type chunk, the entry count sits at +12 and the entries start at +16, and the
            // offset table follows right after the header; an offset of -1 means no entry.
            int n = b.getInt(c + 12), start = c + b.getInt(c + 16), offsets = c + (b.getShort(c + 2) & 0xffff);
            for (int i = 0; i < n; i++) {
                int o = b.getInt(offsets + 4 * i);
                if (o == -1) continue;
                int e = start + o, size = b.getShort(e) & 0xffff, flags = b.getShort(e + 2);
                // Flag bit 1 marks a map entry; a plain entry's single value directly follows its
                // header.
                if ((flags & 1) == 0) { value(b, e + size, s); continue; }
                b.putInt(e + 8, remap(b.getInt(e + 8), s)); // parent
                int count = b.getInt(e + 12);
                for (int m = e + size, k = 0; k < count; k++, m += 12) { // ResTable_map: name u32, Res_value
                    b.putInt(m, remap(b.getInt(m), s));
                    value(b, m + 4, s);
                }
            }
        }
    }

    static void xml(ByteBuffer b, int start, int end, int[] s) {
        // start and end bound one XML document, whose chunks are walked from its header size by
        // each chunk's own size.
        for (int c = start + (b.getShort(start + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
            int kind = b.getShort(c) & 0xffff, hs = b.getShort(c + 2) & 0xffff;
            if (kind == 0x0180) // resource map: attr ids
                for (int i = c + hs; i < c + b.getInt(c + 4); i += 4) b.putInt(i, remap(b.getInt(i), s));
            else if (kind == 0x0102) { // start element
                // The attrExt holds attributeStart at +8, attributeSize at +10 and attributeCount
                // at +12. Each attribute's typed value sits 12 bytes in, after its namespace, name
                // and raw value.
                int ext = c + hs, at = ext + (b.getShort(ext + 8) & 0xffff);
                int size = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) value(b, at + i * size + 12, s);
            } else if (kind == 0x0104) value(b, c + hs + 4, s); // CDATA
        }
    }
}
