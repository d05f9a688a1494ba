/*
 * Everything runs from main in a fixed order, and each step reads the files the step before wrote:
 * AAR unpacking, the generated id declarations, the aapt run, the rewrite of target/resources.ap_,
 * the R.java check and the library R classes. swapTypesInApk walks each binary chunk through
 * swapTable or swapXml. Those pass every resource id they find to swapRef and swapValue, which use
 * swap to trade type 1 and type 2. readR parses R.java text with FIELD and, when asked, runs each
 * number through value and the same swap. That lets ids aapt wrote before the rewrite be compared
 * with the rewritten table.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step, run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied
 * to target/aars (their classes into target/classes, their res into target/aar-res), links the
 * app's and the AARs' resources with Debian's aapt into target/resources.ap_, swaps the attr and
 * anim type ids so that the table matches the checked-in R.java, checks it does, and compiles an R
 * class for each AAR package from the ids in the table.
 */
public class Resources {

    /**
     * A relative path, resolved against the working directory, so main must run from the project
     * root, where src/main/res and the manifest paths also resolve.
     */
    static final Path TARGET = Path.of("target");
    /**
     * Only one alternative matches per find, and which group is set tells readR what matched:
     * "class attr" sets group 1, "int foo = 0x7f010000;" sets groups 2 and 3, and "int[] Bar = {
     * 1, 2 }" sets groups 4 and 5.
     */
    static final Pattern FIELD = Pattern.compile(
            "class (\\w+)|int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);|int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\}");

    public static void main(String[] args) throws Exception {
        Path classes = Files.createDirectories(TARGET.resolve("classes"));
        List<String> resDirs = new ArrayList<>(List.of("src/main/res"));
        Map<String, TreeSet<String>> librarySymbols = new TreeMap<>();
        List<Path> aars;
        // The AARs are sorted so that classes and resource folders are added in a fixed order;
        // when two jars hold the same class file, the later AAR's copy wins.
        try (Stream<Path> files = Files.list(TARGET.resolve("aars"))) {
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // foo.aar maps to target/aar-res/foo; entries keep their res/ prefix below it, so the
            // folder handed to aapt is target/aar-res/foo/res.
            Path res = TARGET.resolve("aar-res").resolve(aar.getFileName().toString().replace(".aar", ""));
            String pkg = null;
            List<String> symbols = List.of();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Every non-directory entry is read in full, even those that none of the
                    // branches below use.
                    byte[] bytes = zip.getInputStream(entry).readAllBytes();
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                        unzip(bytes, classes);
                    } else if (name.startsWith("res/") && !tooNew(name.split("/")[1])) {
                        Path out = res.resolve(name);
                        Files.createDirectories(out.getParent());
                        if (name.startsWith("res/values")) {
                            bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, bytes);
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(bytes, StandardCharsets.UTF_8));
                        // pkg and symbols are only used after the entry loop, so the manifest and
                        // R.txt may appear in the zip in either order.
                        pkg = m.find() ? m.group(1) : null;
                    } else if (name.equals("R.txt")) {
                        // Each R.txt line reads like "int attr colorPrimary 0x7f010001": kind,
                        // class, name, value.
                        symbols = new String(bytes, StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank()).collect(Collectors.toList());
                    }
                }
            }
            // An AAR without res entries adds no folder to the aapt run.
            if (Files.isDirectory(res.resolve("res"))) {
                resDirs.add(res.resolve("res").toString());
            }
            for (String line : symbols) {
                String[] parts = line.split(" ");
                // Only class and name are kept, as "attr colorPrimary", the key shape readR
                // produces; the value comes later from the linked table. The TreeSet merges AARs
                // that share a package and drops duplicate symbols.
                librarySymbols.computeIfAbsent(pkg, k -> new TreeSet<>()).add(parts[1] + " " + parts[2]);
            }
        }

        // aapt1 cannot forward-reference ids in values, so every id named anywhere is declared first.
        TreeSet<String> ids = new TreeSet<>();
        // The walk covers the app's res and every unpacked AAR res, but not the ids file, which is
        // written after it.
        for (String dir : resDirs) {
            try (Stream<Path> files = Files.walk(Path.of(dir))) {
                for (Path file : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    // Matches both @id/name and @+id/name, with dots allowed in the name.
                    Matcher m = Pattern.compile("@\\+?id/([\\w.]+)").matcher(Files.readString(file));
                    while (m.find()) {
                        ids.add(m.group(1));
                    }
                }
            }
        }
        Path idsFile = TARGET.resolve("ids-res/values/ids.xml");
        Files.createDirectories(idsFile.getParent());
        // The sorted set writes each id once and in the same order on every build.
        Files.writeString(idsFile, "<resources>\n" + ids.stream()
                .map(id -> "    <item type=\"id\" name=\"" + id + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        resDirs.add(TARGET.resolve("ids-res").toString());

        Path gen = TARGET.resolve("gen-r");
        // -m puts R.java under its package path inside gen-r, which the table read below relies
        // on; -f lets aapt overwrite an existing resources.ap_.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", TARGET.resolve("resources.ap_").toString(), "-J", gen.toString()));
        // Each folder gets its own -S, in list order: the app's res, the AARs' res in sorted
        // order, then ids-res.
        for (String dir : resDirs) {
            aapt.add("-S");
            aapt.add(dir);
        }
        Files.createDirectories(gen);
        // inheritIO sends aapt's messages to the build output; a non-zero exit stops the build
        // before the ap_ file is rewritten.
        if (new ProcessBuilder(aapt).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // aapt's R.java still holds the ids from before this rewrite, which is why the table below
        // is read with swap set.
        swapTypesInApk(TARGET.resolve("resources.ap_"));

        // Read with swap, so aapt's 0x7f010003 becomes 0x7f020003, the id the rewritten table now
        // gives that resource.
        Map<String, String> table = readR(Files.readString(gen.resolve("com/altetec/booksafe/R.java")), true);
        Map<String, String> checkedIn = readR(Files.readString(Path.of("src/main/java/com/altetec/booksafe/R.java")), false);
        // Only names present in both files are compared, so a field missing on either side passes.
        // Arrays are compared as text, so every element and its order must match.
        for (Map.Entry<String, String> e : checkedIn.entrySet()) {
            if (table.containsKey(e.getKey()) && !table.get(e.getKey()).equals(e.getValue())) {
                throw new IllegalStateException("R.java " + e.getKey() + " is " + e.getValue() + ", the table has " + table.get(e.getKey()));
            }
        }

        List<String> sources = new ArrayList<>();
        // One R.java per AAR package, in sorted package order.
        for (Map.Entry<String, TreeSet<String>> library : librarySymbols.entrySet()) {
            StringBuilder java = new StringBuilder("package " + library.getKey() + ";\n\npublic final class R {\n");
            // open holds the nested class being written. Because the TreeSet sorts "class name"
            // keys, each class's symbols are contiguous: "attr a", "attr b", "id x" writes attr
            // with a and b, closes it, then opens id.
            String open = null;
            for (String symbol : library.getValue()) {
                String[] parts = symbol.split(" ");
                if (!parts[0].equals(open)) {
                    java.append(open == null ? "" : "    }\n").append("    public static final class ").append(parts[0]).append(" {\n");
                    open = parts[0];
                }
                String value = table.get(symbol);
                // With no table value, a styleable without an underscore is taken as the array and
                // one with an underscore as its index. So styleable Foo becomes int[] Foo = {} and
                // Foo_bar becomes int Foo_bar = 0.
                boolean array = value != null ? value.startsWith("{") : parts[0].equals("styleable") && !parts[1].contains("_");
                java.append(array ? "        public static final int[] " : "        public static final int ")
                        .append(parts[1]).append(" = ").append(value != null ? value : array ? "{}" : "0").append(";\n");
            }
            // Closes the last nested class, then the outer R.
            java.append(open == null ? "" : "    }\n").append("}\n");
            // Package androidx.core, for example, becomes
            // target/gen-r/libraries/androidx/core/R.java.
            Path file = gen.resolve("libraries").resolve(library.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java);
            sources.add(file.toString());
        }
        // The compiled R classes land in target/classes beside the classes unpacked from the AARs.
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", classes.toString()));
        javac.addAll(sources);
        // Null streams make the compiler use the standard input, output and error; any non-zero
        // result means a compile error.
        if (javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("javac failed on the library R classes");
        }
    }

    /** Folders qualified for an API level above aapt's framework (29) are left out. */
    static boolean tooNew(String folder) {
        // values-v31 and values-night-v30 are excluded, while layout-v21 and a folder with no -v
        // qualifier are kept.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /**
     * The first two replacements turn <id name="x"/> and <id name="x"></id> into <item type="id"
     * name="x"/>. The last two remove the format attribute from an attr whose name starts with
     * android:, whether format comes after the name or before it.
     */
    static String fixValues(String xml) {
        return xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
    }

    /**
     * Only .class entries are written, at their package path under dir; other jar contents are
     * dropped, and a later jar's class replaces an earlier one of the same name.
     */
    static void unzip(byte[] jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory() && e.getName().endsWith(".class")) {
                    Path out = dir.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    Files.write(out, in.readAllBytes());
                }
            }
        }
    }

    /** Reads "class.name" to a value (an int, or "{...}" for an array) from an R.java. */
    static Map<String, String> readR(String source, boolean swap) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Block comments are stripped first so that declarations inside them are not read; line
        // comments are left in place.
        Matcher m = FIELD.matcher(source.replaceAll("(?s)/\\*.*?\\*/", ""));
        // type is the class name seen most recently, so each field is keyed by the class it sits
        // in, as "attr foo".
        String type = "";
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
            } else if (m.group(2) != null) {
                fields.put(type + " " + m.group(2), String.valueOf(value(m.group(3), swap)));
            } else {
                // "{ 0x7f010000, 0x7f010001 }" read with swap becomes "{2130837504, 2130837505}".
                // Both R files pass through this same formatting, so their arrays can be compared
                // as strings.
                fields.put(type + " " + m.group(4), "{" + Stream.of(m.group(5).split(","))
                        .map(String::trim).filter(s -> !s.isEmpty())
                        .map(s -> String.valueOf(value(s, swap))).collect(Collectors.joining(", ")) + "}");
            }
        }
        return fields;
    }

    static int value(String text, boolean swap) {
        // Hex is parsed unsigned so values above 0x7fffffff still fit, with 0xffffffff giving -1;
        // decimal text must fit a signed int.
        int v = text.startsWith("0x") ? Integer.parseUnsignedInt(text.substring(2), 16) : Integer.parseInt(text);
        return swap ? swap(v) : v;
    }

    /** aapt1 needs attr at type 1, R.java has anim there: the two types trade ids. */
    static int swap(int id) {
        // 0x7f010005 becomes 0x7f020005 and back again; ids of other packages, such as the
        // framework's 0x01 ids, are returned unchanged.
        int type = id >>> 16;
        return type == 0x7f01 ? id + 0x10000 : type == 0x7f02 ? id - 0x10000 : id;
    }

    static void swapTypesInApk(Path apk) throws IOException {
        // Every entry is read into memory before anything is written, because the output replaces
        // the same file; the LinkedHashMap keeps the original entry order.
        Map<ZipEntry, byte[]> entries = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry, in.readAllBytes());
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<ZipEntry, byte[]> e : entries.entrySet()) {
                // wrap shares the entry's array, so the in-place edits made by swapTable and
                // swapXml are what is later hashed and written. The chunk format is little-endian.
                ByteBuffer b = ByteBuffer.wrap(e.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                String name = e.getKey().getName();
                if (name.equals("resources.arsc")) {
                    swapTable(b);
                } else if (name.endsWith(".xml") && b.limit() > 8 && b.getShort(0) == 0x0003) {
                    swapXml(b);
                }
                // The new entry carries over only the name and compression method.
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(e.getKey().getMethod());
                // For STORED entries ZipOutputStream needs the size, compressed size and CRC
                // before putNextEntry, and they are computed from the already swapped bytes;
                // deflated entries get theirs from the stream.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(e.getValue());
                    entry.setSize(e.getValue().length);
                    entry.setCompressedSize(e.getValue().length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        // The file is replaced only after every entry has been rebuilt, so an exception earlier
        // leaves the aapt output as it was.
        Files.write(apk, out.toByteArray());
    }

    static int u16(ByteBuffer b, int at) {
        // getShort is signed; the mask reads header and chunk sizes up to 65535 as positive.
        return b.getShort(at) & 0xffff;
    }

    static void swapRef(ByteBuffer b, int at) {
        b.putInt(at, swap(b.getInt(at)));
    }

    /** A Res_value: a reference (1) or an attribute (2) may name a swapped id. */
    static void swapValue(ByteBuffer b, int at) {
        // A Res_value is laid out as a 16-bit size, a padding byte, a type byte at +3 and 32-bit
        // data at +4; strings, colours and plain ints are left untouched.
        int dataType = b.get(at + 3) & 0xff;
        if (dataType == 1 || dataType == 2) {
            swapRef(b, at + 4);
        }
    }

    static void swapTable(ByteBuffer b) {
        // Every chunk begins with its type at +0, its header size at +2 and its total size at +4.
        // The walk starts after the table header, steps by total size and skips the string-pool
        // chunk.
        for (int pos = u16(b, 2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            if (u16(b, pos) != 0x0200) {
                continue;
            }
            // In the package header, the type-strings offset sits at +268: 8 bytes of chunk
            // header, a 4-byte id, then a 256-byte name.
            int pool = pos + b.getInt(pos + 268);
            // The index array follows the pool header; exchanging its first two offsets makes type
            // 1 and type 2 trade names.
            int offsets = pool + u16(b, pool + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 4));
            b.putInt(offsets + 4, first);
            // Walks the package's own children, the type spec and type chunks, bounded by the
            // package's total size.
            for (int chunk = pos + u16(b, pos + 2); chunk < pos + b.getInt(pos + 4); chunk += b.getInt(chunk + 4)) {
                int type = u16(b, chunk);
                if (type != 0x0201 && type != 0x0202) {
                    continue;
                }
                // Both chunk kinds carry the type id in the byte at +8; 3 - id maps 1 to 2 and 2
                // to 1.
                int id = b.get(chunk + 8);
                if (id == 1 || id == 2) {
                    b.put(chunk + 8, (byte) (3 - id));
                }
                // Spec chunks hold only configuration flags, with no ids to rewrite.
                if (type == 0x0202) {
                    continue;
                }
                // In a type chunk the entry count is at +12, the entries offset at +16, and the
                // offset array starts right after the header.
                int header = u16(b, chunk + 2);
                int entries = chunk + b.getInt(chunk + 16);
                for (int i = 0; i < b.getInt(chunk + 12); i++) {
                    int offset = b.getInt(chunk + header + 4 * i);
                    // -1 marks a resource with no value in this configuration.
                    if (offset == -1) {
                        continue;
                    }
                    int entry = entries + offset;
                    // With flag bit 1 clear, the entry is simple: its header's size field leads to
                    // a single Res_value.
                    if ((u16(b, entry + 2) & 1) == 0) {
                        swapValue(b, entry + u16(b, entry));
                        continue;
                    }
                    // A complex (map) entry such as a style holds its parent id at +8 and its item
                    // count at +12. Each following 12-byte item is an attr id and then a
                    // Res_value, and both are swapped.
                    swapRef(b, entry + 8);
                    int map = entry + u16(b, entry);
                    for (int j = 0; j < b.getInt(entry + 12); j++, map += 12) {
                        swapRef(b, map);
                        swapValue(b, map + 4);
                    }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        // In compiled XML all chunks sit at the top level after the file header. 0x0180 is the
        // resource map of attr ids, 0x0102 a start tag and 0x0104 a text node.
        for (int pos = u16(b, 2); pos < b.getInt(4); pos += b.getInt(pos + 4)) {
            int type = u16(b, pos);
            int header = u16(b, pos + 2);
            if (type == 0x0180) {
                // The resource map is just an array of 4-byte attr ids filling the rest of the
                // chunk.
                for (int at = pos + header; at < pos + b.getInt(pos + 4); at += 4) {
                    swapRef(b, at);
                }
            } else if (type == 0x0102) {
                // The start-tag extension gives the attributes' offset at +8, their size at +10
                // and their count at +12. Each attribute's typed value sits 12 bytes into it,
                // after its namespace, name and raw-value fields.
                int ext = pos + header;
                for (int i = 0; i < u16(b, ext + 12); i++) {
                    swapValue(b, ext + u16(b, ext + 8) + i * u16(b, ext + 10) + 12);
                }
            } else if (type == 0x0104) {
                // A text node's extension holds a 4-byte string reference followed by its typed
                // value.
                swapValue(b, pos + header + 4);
            }
        }
    }
}
