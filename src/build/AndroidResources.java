/*
 * Runs as one program from main, and its steps depend on each other's output: AARs are unpacked
 * before their classes and resources are read, every main AAR's macros are gathered before any res
 * folder is rewritten, the framework overlay is built from the rewritten folders before the app's
 * aapt run that links against it, and the per-package R classes are then written from the R.txt
 * that run produces. The static base and build paths are set first in main and used by the later
 * steps. The static unmapped set fills up across every jetify call and is reported after each
 * class extraction. Unpacked AARs are reused between runs while their stamp is newer than the AAR.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of a Maven build with no Android SDK; a single-file Java program, run by the pom as
 *   java src/build/AndroidResources.java BASEDIR BUILDDIR ANDROID_ALL_JAR
 * 1. installs Debian's aapt + android-framework-res with apt-get when missing (as root)
 * 2. unpacks the AARs listed in target/aar-main.classpath / target/aar-test.classpath into target/aar/NAME/
 * 3. their classes.jar (+ libs/*.jar) -> target/classes (test-only AARs -> target/test-classes), renaming
 *    android.support.v7.{widget,app} to androidx.appcompat.* in non-androidx AARs (calligraphy 2.3.0)
 * 4. copies each AAR res/ to target/aar-res/NAME/, rewritten into what aapt v1 accepts
 * 5. target/android-overlay.apk: the public framework resources newer than API 29 that the AARs use
 *    (ids from android-all's android.R), as a second "android" package for aapt -I
 * 6. aapt package -> R.java for the app, target/R.txt, target/resources.ap_; R.java for each AAR package
 *    (the symbols in its R.txt, with the app's ids)
 * 7. target/generated-test-resources/com/android/tools/test_config.properties for Robolectric
 */
public class AndroidResources {
    static final String AAPT = "/usr/bin/aapt", FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.bellezo.rusumat.android";
    /**
     * Absolute project and build directories, set once at the start of main; unpack and
     * buildFrameworkOverlay resolve against build, so main must set both before calling anything
     * else.
     */
    static Path base, build;

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        base = Paths.get(args[0]).toAbsolutePath();
        build = Paths.get(args[1]).toAbsolutePath();
        ensureAapt();
        // Test-list AARs whose unpacked folder is already on the main list are skipped, so each
        // AAR lands in only one of classes or test-classes, and only main AARs feed the resource
        // steps below.
        List<Path> main = unpack(build.resolve("aar-main.classpath"), List.of());
        List<Path> test = unpack(build.resolve("aar-test.classpath"), main);
        extractClasses(main, build.resolve("classes"));
        extractClasses(test, build.resolve("test-classes"));

        Map<String, String> macros = new HashMap<>();
        // All macros are gathered before any folder is rewritten, so a @macro/ reference in one
        // AAR can resolve to a definition in another.
        for (Path aar : main) collectMacros(aar.resolve("res"), macros);
        // Cleared first so an AAR dropped from the classpath leaves no stale res folder behind for
        // aapt.
        deleteTree(build.resolve("aar-res"));
        // The app's own res folder comes first and is passed to aapt unrewritten.
        List<Path> resDirs = new ArrayList<>(List.of(base.resolve("src/main/res")));
        Map<String, List<Path>> rTxts = new TreeMap<>();   // AAR package -> R.txt files
        for (Path aar : main) {
            Path res = aar.resolve("res");
            // An AAR without resource files adds no -S folder, but its package may still get an R
            // class below.
            if (Files.isDirectory(res) && !files(res).isEmpty()) {
                Path out = build.resolve("aar-res").resolve(aar.getFileName());
                normalize(res, out, macros);
                resDirs.add(out);
            }
            String pkg = packageOf(aar);
            // Several AARs may share one package; their R.txt files are then merged into a single
            // R class. The app's package is left out because aapt -J writes that R itself.
            if (!pkg.isEmpty() && !pkg.equals(APP_PACKAGE)) rTxts.computeIfAbsent(pkg, k -> new ArrayList<>()).add(aar.resolve("R.txt"));
        }
        Path overlay = buildFrameworkOverlay(Paths.get(args[2]), resDirs);

        Path gen = build.resolve("generated-sources/r"), assets = base.resolve("src/main/assets");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m creates package folders under the -J root; --auto-add-overlay lets later -S folders
        // add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        for (Path d : resDirs) cmd.addAll(List.of("-S", d.toString()));   // first -S wins: app, then AARs
        // The overlay is given after the real framework apk so the newer framework names the AARs
        // use can resolve; --output-text-symbols writes R.txt into build, which
        // writeLibraryRClasses reads next.
        cmd.addAll(List.of("-I", FRAMEWORK, "-I", overlay.toString(), "-J", gen.toString(),
                "--output-text-symbols", build.toString(), "-F", build.resolve("resources.ap_").toString()));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // true hides the warnings the second android package causes; a nonzero exit stops the
        // build here.
        run(cmd, true);
        int libs = writeLibraryRClasses(gen, build.resolve("R.txt"), rTxts);

        Path cfg = build.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // android_merged_resources names only the app's own res folder; the AAR resources are
        // present in resources.ap_.
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_merged_resources=" + base.resolve("src/main/res") + "\nandroid_merged_assets=" + assets
                + "\nandroid_resource_apk=" + build.resolve("resources.ap_") + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
        log("R for " + APP_PACKAGE + " + " + libs + " AAR packages, " + resDirs.size() + " res dirs, "
                + (System.currentTimeMillis() - t0) + " ms");
    }

    static void log(String s) { System.out.println("[android-resources] " + s); }

    // ---- 1 ----
    static void ensureAapt() throws Exception {
        // Returns at once when both the tool and the framework apk exist, so apt-get only runs
        // when one is missing.
        if (haveAapt()) return;
        if ("root".equals(System.getProperty("user.name")) && new File("/usr/bin/apt-get").canExecute()) {
            log("apt-get install aapt android-framework-res");
            List<String> install = List.of("apt-get", "install", "-y", "-q", "aapt", "android-framework-res");
            // A failed install is retried once after refreshing the package index; the retry's
            // exit code is not checked, the haveAapt test below decides.
            if (runQuiet(install) != 0) { runQuiet(List.of("apt-get", "update", "-q")); runQuiet(install); }
        }
        // Also reached when not root or without apt-get: the build then fails with the commands to
        // run by hand.
        if (!haveAapt()) throw new IllegalStateException("needs Debian's aapt and android-framework-res: "
                + "apt-get update && apt-get install -y aapt android-framework-res");
    }

    static boolean haveAapt() { return new File(AAPT).canExecute() && new File(FRAMEWORK).isFile(); }

    // ---- 2, 3 ----
    static List<Path> unpack(Path listFile, List<Path> skip) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.exists(listFile)) return result;
        // The list file holds one classpath line; entries not ending in .aar, such as plain jars,
        // are ignored. Example: foo-1.0.aar unpacks into aar/foo-1.0.
        for (String f : Files.readString(listFile).trim().split(File.pathSeparator)) {
            if (!f.endsWith(".aar")) continue;
            Path aar = Paths.get(f), out = build.resolve("aar").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            // Compared by unpacked folder, which comes from the file name only, so a test entry
            // with the same file name as a main AAR is skipped even from another folder.
            if (skip.contains(out)) continue;
            Path stamp = out.resolve(".unpacked");
            // The empty .unpacked stamp is written last, so a missing stamp (an interrupted unzip)
            // or an AAR newer than the stamp triggers a full re-unpack; otherwise the earlier
            // folder is reused.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(out);
                unzip(aar, out, n -> true, false);
                Files.writeString(stamp, "");
            }
            result.add(out);
        }
        // Sorted by folder so class copying, macro collection and the -S order do not depend on
        // classpath order.
        result.sort(null);
        return result;
    }

    static void extractClasses(List<Path> aars, Path dest) throws IOException {
        // origin maps each non-META-INF entry name to the first AAR that supplied it; only
        // repeated .class names end up in dups.
        Map<String, String> origin = new HashMap<>();
        List<String> dups = new ArrayList<>();
        for (Path aar : aars) {
            List<Path> jars = new ArrayList<>(List.of(aar.resolve("classes.jar")));
            // Jars under libs/ are copied too; the extension and existence test below skips
            // anything else in that folder and a missing classes.jar.
            if (Files.isDirectory(aar.resolve("libs"))) jars.addAll(files(aar.resolve("libs")));
            String who = aar.getFileName().toString();
            boolean jetify = !packageOf(aar).startsWith("androidx.");   // androidx.core has real android.support.v4 AIDL classes
            for (Path jar : jars) {
                if (!jar.toString().endsWith(".jar") || !Files.exists(jar)) continue;
                unzip(jar, dest, n -> {
                    // META-INF entries are kept except each jar's MANIFEST.MF and multi-release
                    // versions/ folders.
                    if (n.startsWith("META-INF/")) return !n.equals("META-INF/MANIFEST.MF") && !n.startsWith("META-INF/versions/");
                    // Every entry is still written, so when two AARs carry the same file the later
                    // one in sorted order overwrites it, while the warning names the first as
                    // well.
                    String prev = origin.putIfAbsent(n, who);
                    if (prev != null && !prev.equals(who) && n.endsWith(".class")) dups.add(n + " (" + prev + ", " + who + ")");
                    return true;
                }, jetify);
            }
        }
        if (!dups.isEmpty()) log("WARNING " + dups.size() + " classes in two AARs, e.g. " + dups.subList(0, Math.min(5, dups.size())));
        // unmapped is static and never cleared, so after the test-class pass it still lists names
        // from the main pass.
        if (!unmapped.isEmpty()) log("WARNING support-library names left: " + unmapped);
    }

    interface NameFilter { boolean accept(String name); }

    static void unzip(Path zip, Path dest, NameFilter filter, boolean jetify) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                Path t = dest.resolve(e.getName()).normalize();
                // Directory entries are skipped because createDirectories makes parents; an entry
                // whose normalized path leaves dest, such as ../x, is not written.
                if (e.isDirectory() || !t.startsWith(dest) || !filter.accept(e.getName())) continue;
                Files.createDirectories(t.getParent());
                // On a ZipInputStream this reads only the current entry's bytes.
                byte[] bytes = z.readAllBytes();
                Files.write(t, jetify && e.getName().endsWith(".class") ? jetify(bytes, e.getName()) : bytes);
            }
        }
    }

    /**
     * Each pair has equal lengths (26 and 23 characters), so a renamed constant keeps its byte
     * length; slash forms match descriptors and internal names, dotted forms match names held in
     * string constants.
     */
    static final String[][] JETIFY = {
            {"android/support/v7/widget/", "androidx/appcompat/widget/"}, {"android.support.v7.widget.", "androidx.appcompat.widget."},
            {"android/support/v7/app/", "androidx/appcompat/app/"}, {"android.support.v7.app.", "androidx.appcompat.app."}};
    /**
     * Per-class strings that still contain a support-library name after the renames; filled by
     * jetify, reported by extractClasses.
     */
    static final Set<String> unmapped = new TreeSet<>();

    /** rename classes in the constant pool (CONSTANT_Utf8 entries; nothing else in a class file points into it by offset) */
    static byte[] jetify(byte[] b, String name) throws IOException {
        String latin = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so this substring test checks the raw bytes;
        // classes with neither form return unchanged without parsing.
        if (!latin.contains("android/support/") && !latin.contains("android.support.")) return b;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        // The 8-byte header is copied untouched; the constant pool count comes next.
        out.writeLong(in.readLong());   // magic, minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool slots are numbered from 1 to count-1, as in the class file format.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // Tag 1 is CONSTANT_Utf8; readUTF and writeUTF use the same two-byte length
                    // and modified UTF-8 as class files, so untouched entries round-trip byte for
                    // byte.
                    String s = in.readUTF();
                    for (String[] m : JETIFY) s = s.replace(m[0], m[1]);
                    if (s.contains("android/support/") || s.contains("android.support.")) unmapped.add(name + ": " + s);
                    out.writeUTF(s);
                    break;
                // Long and double constants take two pool slots, hence the extra i++.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Class, String, MethodType, Module and Package entries hold one two-byte index.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // MethodHandle: a one-byte kind followed by a two-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Integer, Float, field and method refs, NameAndType and the two dynamic kinds
                // each hold four bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // With an unknown tag the rest of the pool cannot be walked, so copying the jar
                // fails here.
                default: throw new IOException(name + ": constant pool tag " + tag);
            }
        }
        // Everything after the constant pool is copied byte for byte.
        in.transferTo(out);
        return bos.toByteArray();
    }

    static String packageOf(Path aar) throws IOException {
        Path m = aar.resolve("AndroidManifest.xml");
        // Takes the first package attribute in the manifest; a missing manifest or attribute gives
        // "", which main skips and extractClasses treats as non-androidx.
        Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.exists(m) ? Files.readString(m) : "");
        return mm.find() ? mm.group(1) : "";
    }

    // ---- 4: aapt2-only syntax in AAR resources, rewritten for aapt v1 ----
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]+\")\\s*(/>|>\\s*</id>)");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr(\\s[^>]*?name=\"android:[^\"]+\"[^>]*?)(/?)>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        for (Path f : files(res)) {
            // Only XML files inside values* folders are searched for macro definitions; a later
            // definition of the same name replaces an earlier one.
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /**
     * Copies one AAR res tree to out, non-XML files unchanged, and writes each XML file with the
     * rewrites below applied.
     */
    static void normalize(Path res, Path out, Map<String, String> macros) throws IOException {
        for (Path f : files(res)) {
            Path t = out.resolve(res.relativize(f).toString());
            Files.createDirectories(t.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
            String s = Files.readString(f);
            if (f.getParent().getFileName().toString().startsWith("values")) {
                s = MACRO.matcher(s).replaceAll("");                                   // <macro> (inlined below)
                // $1 keeps the name attribute, so <id name="a"/> becomes <item type="id"
                // name="a"/>.
                s = ID_TAG.matcher(s).replaceAll("<item type=\"id\"$1/>");              // <id name=".."/>
                // Example: <dimen name="w">30%</dimen> becomes an item named w of type dimen with
                // format fraction holding 30%; a plain number such as 12 matches as well.
                s = PERCENT_DIMEN.matcher(s).replaceAll(                                // <dimen>30%</dimen>
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // <attr name="android:textColor" format="color"/> keeps only its name and closing;
                // quoteReplacement keeps any $ or backslash in the matched text literal.
                s = ANDROID_ATTR.matcher(s).replaceAll(r -> Matcher.quoteReplacement(   // <attr name="android:x" format=..>
                        "<attr" + FORMAT.matcher(r.group(1)).replaceAll("") + r.group(2) + ">"));
            } else {
                // In non-values XML every "@id/ reference becomes "@+id/, so aapt creates ids
                // referenced before or without a definition.
                s = s.replace("\"@id/", "\"@+id/");                                     // forward @id/ references
            }
            // Repeated so a macro whose body names another macro resolves too, for at most ten
            // rounds; an unknown name is put back unchanged, so the loop then runs out its rounds.
            for (int i = 0; i < 10 && s.contains("@macro/"); i++)
                s = MACRO_REF.matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group(0))));
            Files.writeString(t, s);
        }
    }

    // ---- 5 ----
    static final Map<String, String> DUMMY = new LinkedHashMap<>();
    static {
        // One placeholder definition per resource type, with %s as the name; the insertion order
        // is the order in which android.R classes are scanned.
        DUMMY.put("attr", "<attr name=\"%s\"/>");
        DUMMY.put("id", "<item type=\"id\" name=\"%s\"/>");
        DUMMY.put("color", "<color name=\"%s\">#00000000</color>");
        DUMMY.put("drawable", "<drawable name=\"%s\">#00000000</drawable>");
        DUMMY.put("dimen", "<dimen name=\"%s\">0dp</dimen>");
        DUMMY.put("string", "<string name=\"%s\">x</string>");
        DUMMY.put("integer", "<integer name=\"%s\">0</integer>");
        DUMMY.put("bool", "<bool name=\"%s\">false</bool>");
        DUMMY.put("style", "<style name=\"%s\" parent=\"\"/>");
    }
    static final Pattern ANDROID_REF = Pattern.compile(
            "@android:([a-z]+)/([A-Za-z0-9_.]+)|[\\s\"<](?:name=\")?android:([A-Za-z0-9_]+)[=\"]");

    static Path buildFrameworkOverlay(Path androidAll, List<Path> resDirs) throws Exception {
        Set<String> wanted = new HashSet<>();   // "attr/lStar", "color/system_neutral1_600", ...
        for (Path d : resDirs) for (Path f : files(d)) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher r = ANDROID_REF.matcher(Files.readString(f));
            while (r.find()) wanted.add(r.group(1) != null ? r.group(1) + "/" + r.group(2) : "attr/" + r.group(3));
        }
        Set<String> known = new HashSet<>();                  // "type/name" in API 29's framework-res.apk
        Map<String, Integer> typeIds = new HashMap<>();       // type -> its type byte there
        Process p = new ProcessBuilder(AAPT, "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Parses aapt's dump lines; for "spec resource 0x01020030 android:id/foo:" group 1 is 02,
        // group 2 id/foo and group 3 id.
        Matcher m = Pattern.compile("spec resource 0x01([0-9a-f]{2})[0-9a-f]{4} android:(([a-z]+)/[A-Za-z0-9_.]+):")
                .matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) { known.add(m.group(2)); typeIds.put(m.group(3), Integer.parseInt(m.group(1), 16)); }
        // The output was read to the end before waiting, so a full pipe cannot stall the dump.
        p.waitFor();
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        List<String> added = new ArrayList<>();
        // A null parent loader makes android.R come from the android-all jar alone.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (Map.Entry<String, String> t : DUMMY.entrySet()) {
                for (java.lang.reflect.Field f : Class.forName("android.R$" + t.getKey(), false, cl).getFields()) {
                    int id = f.getInt(null);
                    // Field names use _ where style names use dots, so Theme_Material becomes
                    // Theme.Material.
                    String name = t.getKey().equals("style") ? f.getName().replace('_', '.') : f.getName();
                    // Keeps ids in package 0x01 whose type byte equals that type's byte in the
                    // installed apk; 0x01020030 has package byte 0x01 and type byte 0x02. A type
                    // absent from the dump gives null and is skipped.
                    if ((id >>> 24) != 1 || !Integer.valueOf((id >>> 16) & 0xff).equals(typeIds.get(t.getKey()))) continue;
                    // Adds only names the installed apk lacks and some scanned resource file
                    // references.
                    if (known.contains(t.getKey() + "/" + name) || !wanted.contains(t.getKey() + "/" + name)) continue;
                    values.append("  ").append(String.format(t.getValue(), name)).append('\n');
                    // public.xml pins each placeholder to the id android.R gives it in
                    // android-all.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", t.getKey(), name, id));
                    added.add(t.getKey() + "/" + name);
                }
            }
        }
        Path dir = build.resolve("android-overlay"), apk = build.resolve("android-overlay.apk");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), values.append("</resources>\n").toString());
        Files.writeString(dir.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        // -x makes aapt give this package id 0x01 instead of an app id, which the public ids above
        // require.
        run(List.of(AAPT, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), false);
        log(added.size() + " framework resources newer than API 29 in " + apk.getFileName() + ": "
                + added.stream().map(s -> s.replaceAll("_\\d+$", "_*")).distinct().limit(8).collect(Collectors.joining(" ")) + " ...");
        return apk;
    }

    // ---- 6 ----
    static int writeLibraryRClasses(Path gen, Path appRTxt, Map<String, List<Path>> rTxts) throws IOException {
        // Lines read like "int string app_name 0x7f0f001b" or "int[] styleable Foo { ... }"; the
        // split limit of 4 keeps a styleable's whole array in the last field.
        Map<String, String[]> app = new HashMap<>();   // "type name" -> {int|int[], type, name, value}
        for (String line : Files.readAllLines(appRTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) app.put(f[1] + " " + f[2], f);
        }
        int written = 0;
        for (Map.Entry<String, List<Path>> e : rTxts.entrySet()) {
            Set<String> symbols = new LinkedHashSet<>();
            for (Path rTxt : e.getValue()) {
                if (!Files.exists(rTxt)) { symbols.addAll(app.keySet()); continue; }   // no R.txt: every symbol
                for (String line : Files.readAllLines(rTxt)) {
                    String[] f = line.split(" ", 4);
                    // Only type and name are taken; values come from the app's R.txt, so they
                    // match the ids in resources.ap_.
                    if (f.length == 4) symbols.add(f[1] + " " + f[2]);
                }
            }
            Map<String, StringBuilder> byType = new TreeMap<>();
            int missing = 0;
            for (String sym : symbols) {
                String[] f = app.get(sym);
                // Symbols the app build did not produce are counted and left out.
                if (f == null) { missing++; continue; }
                // Example: the app line above becomes public static final int app_name =
                // 0x7f0f001b; in class string, and a styleable line becomes an int[] field with
                // the brace list as initializer.
                byType.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static final ").append(f[0]).append(' ').append(f[2]).append(" = ").append(f[3].trim()).append(";\n");
            }
            // A package none of whose symbols exist in the app gets no R.java and is not counted.
            if (byType.isEmpty()) continue;
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : byType.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            // The path follows the package, so a.b.c is written to a/b/c/R.java under gen.
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src.append("}\n").toString());
            if (missing > 0) log(e.getKey() + ".R: " + missing + " R.txt symbols not in the app's resources (left out)");
            written++;
        }
        return written;
    }

    // ---- helpers ----
    static List<Path> files(Path dir) throws IOException {
        // Every regular file under dir, recursively, sorted by path; folders are left out.
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order lists children before their parent, so each folder is already empty when
        // deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
    }

    /** runs cmd; drops aapt's "ResourceType W ..." lines, which the second "android" package causes by the hundred */
    static void run(List<String> cmd, boolean filter) throws Exception {
        // stderr is merged into stdout and read here to the end before waitFor, so the child
        // cannot stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        int dropped = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                // The second test also hides aapt's notes on resource ids starting 0101.
                if (filter && (line.contains("ResourceType W") || line.contains("Package not found for resource #0101"))) dropped++;
                else System.out.println(line);
            }
        }
        // Any nonzero exit throws, naming the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("failed (" + p.exitValue() + "): " + String.join(" ", cmd));
        if (dropped > 0) log("(" + dropped + " aapt warnings about the overlay's ids not shown)");
    }

    static int runQuiet(List<String> cmd) throws Exception {
        // Output is discarded; only the exit code is returned, which ensureAapt uses to decide on
        // a retry.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }
}
