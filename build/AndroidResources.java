/*
 * Builds an aapt v1 resource step from library archives: main reads --key=value options, then
 * collects every library res dir as a "-S", dir pair in sArgs, patching each in place so aapt v1
 * accepts it. Helpers run in a fixed order because they share state. frameworkAttrs must be filled
 * before any patchValues call, and inlineMacros and declareIds need the full sArgs. The generated
 * ids dir goes last so it ranks lowest. One aapt run then writes all R classes and the APK, and
 * the test properties file is written only after aapt exits with 0.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, `java build/AndroidResources.java`) at generate-sources.
 * 1. unpacks every AAR that maven-dependency-plugin copied into target/aar-files/{main,test}
 * 2. patches AAR values XML so Debian's aapt (v1, platform 29) accepts it
 * 3. copies classes.jar (+ libs/*.jar) of compile AARs into target/classes,
 *    of test-only AARs into target/test-classes
 * 4. runs aapt: R.java for the app and every library package, plus a resource APK
 * 5. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
 */
public class AndroidResources {
    /**
     * Set once by main: base from --basedir, made absolute and normalized, and target resolved
     * against it.
     */
    static Path base, target;
    /**
     * Filled by main before any patchValues call. patchValues treats an android: attr missing from
     * this set as unknown to the framework, so an empty set would rewrite every android: attr in a
     * styleable.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    /** public android:attr names of the -I framework (API 29 for Debian's android-framework-res) */
    static Set<String> frameworkAttrs(String aapt, Path framework) throws Exception {
        // Stderr is merged into stdout so one readAllBytes drains the process, and reading before
        // waitFor keeps aapt from blocking on a full pipe.
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        Set<String> out = new HashSet<>();
        // Only ids with the 0x0101 prefix count; e.g. a line "spec resource 0x0101abcd
        // android:attr/foo" adds foo.
        Matcher m = Pattern.compile("spec resource 0x0101[0-9a-f]{4} android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) out.add(m.group(1));
        // The exit code is not checked; a failed dump just yields fewer names, possibly none.
        p.waitFor();
        return out;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        // Each argument is split at the first '=' and its first two characters are dropped, so
        // "--order=core,ui" stores order -> "core,ui". An argument without '=' gives i = -1 and
        // throws.
        for (String a : args) { int i = a.indexOf('='); o.put(a.substring(2, i), a.substring(i + 1)); }
        base = Paths.get(o.getOrDefault("basedir", ".")).toAbsolutePath().normalize();
        target = base.resolve(o.getOrDefault("target", "target"));
        String aapt = o.getOrDefault("aapt", "aapt");
        // Used both for the attr dump and as the -I include of the package run.
        Path framework = Paths.get(o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk"));
        Path manifest = base.resolve(o.getOrDefault("manifest", "src/main/AndroidManifest.xml"));
        Path appRes = base.resolve(o.getOrDefault("res", "src/main/res"));
        Path assets = base.resolve(o.getOrDefault("assets", "src/main/assets"));
        // Deleted and recreated before each aapt run, so R sources of packages no longer listed do
        // not linger.
        Path gen = target.resolve("generated-sources/r");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        // Unpack cache with one subdirectory per AAR, reused while its stamp is not older than the
        // archive.
        Path work = target.resolve("aar");
        // The resource APK; its directory also receives aapt's text symbols.
        Path apk = target.resolve("android/resources.ap_");

        // Must precede the library loop, since patchValues reads the set.
        frameworkAttrs = frameworkAttrs(aapt, framework);
        List<Path> mainAars = list(target.resolve("aar-files/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // An AAR in both folders counts as main only (matched by file name), so its classes are
        // copied once, into target/classes.
        List<Path> testOnly = list(target.resolve("aar-files/test")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        // resource search order: app first, then libraries in the order given by -Dorder (prefix list), rest alphabetical
        List<String> libOrder = Arrays.asList(o.getOrDefault("order", "").split(","));
        // Sort key is the index of the first --order prefix the file name starts with, then the
        // name. E.g. order "appcompat,core" gives appcompat-1.2.aar rank 0, core-1.5.aar rank 1
        // and any unlisted AAR rank 2. This becomes the -S order.
        mainAars.sort(Comparator.comparingInt((Path p) -> rank(libOrder, p.getFileName().toString()))
                .thenComparing(p -> p.getFileName().toString()));

        // The app's res sits at indices 0-1; declareIds and inlineMacros step through the list two
        // at a time and rely on this layout.
        List<String> sArgs = new ArrayList<>(List.of("-S", appRes.toString()));
        LinkedHashSet<String> extraPackages = new LinkedHashSet<>();
        for (Path aar : mainAars) {
            Path dir = unpack(aar, work);
            copyClasses(dir, classes);
            // Null when the manifest has no package attribute; such a library then gets no R class
            // of its own.
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rtxt = dir.resolve("R.txt");
            boolean hasSymbols = Files.exists(rtxt) && Files.size(rtxt) > 0;
            if (Files.isDirectory(dir.resolve("res"))) {
                // Patched in place in the unpack cache, before the dir is handed to aapt.
                patchValues(dir.resolve("res"));
                sArgs.add("-S"); sArgs.add(dir.resolve("res").toString());
            }
            // The LinkedHashSet drops repeats and keeps first-seen order, which becomes the
            // --extra-packages order.
            if (hasSymbols && pkg != null) extraPackages.add(pkg);
        }
        // Test-only AARs contribute classes only; their resources never reach aapt.
        for (Path aar : testOnly) copyClasses(unpack(aar, work), testClasses);
        // Runs once every library dir is listed, so a macro defined in one library is substituted
        // in all the others.
        inlineMacros(sArgs);

        // aapt v1 fails on @id/x references whose @+id/x appears only later or in another file:
        // declare every id referenced anywhere as <item type="id"> in one extra (lowest-priority) res dir.
        Path idsRes = target.resolve("aar-ids/res");
        // Scans only the dirs listed so far, so it must run before the ids dir itself joins sArgs.
        declareIds(sArgs, idsRes.resolve("values/ids.xml"));
        sArgs.add("-S"); sArgs.add(idsRes.toString());

        // Serves as the main R package and as the custom package in the test config.
        String appPkg = manifestPackage(manifest);
        // the app's own modules share its resources under their own R packages
        for (String pkg : o.getOrDefault("packages", "").split(",")) if (!pkg.isEmpty()) extraPackages.add(pkg);
        // The app's R class already comes from -M, so its package is not also requested as an
        // extra.
        extraPackages.remove(appPkg);
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // -m creates package directories under gen. --auto-add-overlay lets a later -S dir add
        // resources that earlier ones lack. --max-res-version 29 ignores versioned resource dirs
        // above API 29.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework.toString(), "-J", gen.toString(),
                "--max-res-version", "29", "-F", apk.toString(), "--output-text-symbols", apk.getParent().toString()));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // aapt takes these colon-separated and writes an R class for each.
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        cmd.addAll(sArgs);
        System.out.println("[aapt] " + String.join(" ", cmd));
        // inheritIO streams aapt's diagnostics straight into the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // Throwing here skips the config write, so a failed run writes no fresh test config.
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // The values are absolute paths, since both were resolved against the absolute base dir
        // unless given absolute.
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPkg + "\n");
        System.out.println("[aapt] R packages: " + appPkg + " + " + extraPackages.size() + " library packages; wrote " + cfg);
    }

    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");

    static void declareIds(List<String> sArgs, Path out) throws IOException {
        TreeSet<String> ids = new TreeSet<>();
        // Odd indices are the dirs of the "-S", dir pairs, which covers the app's res as well as
        // every library's.
        for (int i = 1; i < sArgs.size(); i += 2) {
            try (Stream<Path> s = Files.walk(Paths.get(sArgs.get(i)))) {
                // Every XML file counts, not just layouts, so ids named in menus or values files
                // are declared too.
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = ID_REF.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        sb.append("</resources>\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.toString());
    }

    /**
     * Non-greedy with DOTALL, so each of several macros in a file is matched on its own, values
     * spanning lines included. Trailing whitespace is consumed so removal leaves no blank line.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    /** aapt v1 knows no <macro> (aapt2, material 1.7+): substitute @macro/X by its value and drop the definitions. */
    static void inlineMacros(List<String> sArgs) throws IOException {
        List<Path> files = new ArrayList<>();
        // Index 1 is the app's res, so starting at 3 reads and rewrites library files only.
        for (int i = 3; i < sArgs.size(); i += 2)  // library res dirs only
            try (Stream<Path> st = Files.walk(Paths.get(sArgs.get(i)))) { st.filter(x -> x.toString().endsWith(".xml")).forEach(files::add); }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            String src = Files.readString(f, StandardCharsets.UTF_8);
            if (!src.contains("<macro")) continue;
            // A name defined more than once keeps the value met last in walk order, and
            // definitions are stripped from every file before any reference is substituted.
            Matcher m = MACRO.matcher(src);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(f, MACRO.matcher(src).replaceAll(""), StandardCharsets.UTF_8);
        }
        if (macros.isEmpty()) return;
        for (Path f : files) {
            String src = Files.readString(f, StandardCharsets.UTF_8);
            if (!src.contains("@macro/")) continue;
            String out = src;
            // Up to five passes, so a macro whose value is itself @macro/Y still resolves. An
            // unknown name is put back unchanged, so such a reference survives all passes and is
            // written as it was. quoteReplacement keeps $ and \ in values literal.
            for (int pass = 0; pass < 5 && out.contains("@macro/"); pass++) {
                Matcher m = MACRO_REF.matcher(out);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                m.appendTail(sb);
                out = sb.toString();
            }
            Files.writeString(f, out, StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the index of the first non-empty prefix that name starts with, else order.size().
     * The empty check matters because an absent --order splits to [""], which every name would
     * otherwise match at rank 0.
     */
    static int rank(List<String> order, String name) {
        for (int i = 0; i < order.size(); i++) if (!order.get(i).isEmpty() && name.startsWith(order.get(i))) return i;
        return order.size();
    }

    /**
     * A missing directory yields an empty mutable list, since main sorts the main list in place.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so unpacking and copying follow file-name order before main's ranking.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static Path unpack(Path aar, Path work) throws IOException {
        // Strips only a trailing .aar; e.g. core-1.5.aar unpacks to work/core-1.5.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = work.resolve(name);
        Path stamp = dir.resolve(".unpacked");
        // The stamp is written last, so an interrupted unpack leaves none and is redone on the
        // next run.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) return dir;
        // Clearing first removes files of an older unpack that the new archive no longer holds.
        deleteTree(dir);
        Files.createDirectories(dir);
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path would leave dir, such as ../x, are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Copies only the current entry, since the zip stream ends at the entry boundary.
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.writeString(stamp, "");
        return dir;
    }

    static void copyClasses(Path dir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars) {
            try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Directories, per-jar manifests, module descriptors and signature files are
                    // not copied into the merged tree.
                    if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                            || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                    Path out = dest.resolve(n).normalize();
                    if (!out.startsWith(dest)) continue;
                    Files.createDirectories(out.getParent());
                    // Service files are appended instead of replaced, so providers named by
                    // several jars all stay listed.
                    if (n.startsWith("META-INF/services/") && Files.exists(out)) {
                        Files.write(out, zin.readAllBytes(), StandardOpenOption.APPEND);
                    } else {
                        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /**
     * A plain regex over the raw XML: the first package="..." wins, and null is returned when
     * there is none.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches a dimen whose whole value is a number with % or %p, e.g. <dimen
     * name="w">30%</dimen>, which patchValues turns into a fraction item.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
    /**
     * Groups 1 and 3 are the open and close tags, kept as they are; group 2, the body, is rebuilt
     * attr by attr.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * Matches a self-closing attr or one with a body up to the first </attr>; group 1 holds its
     * attributes.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");

    /** aapt v1 does not know the aapt2 shorthand <id name=".."/>, rejects format= on android: attrs
     *  inside declare-styleable and duplicate attrs in one declare-styleable. */
    static void patchValues(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly inside a values* folder are patched; layouts, drawables and
            // other folders pass through.
            files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                    .collect(Collectors.toList());
        }
        for (Path f : files) {
            String src = Files.readString(f, StandardCharsets.UTF_8);
            // E.g. <id name="a"/> becomes <item type="id" name="a"/>.
            String out = ID_TAG.matcher(src).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // aapt v1: "Fraction types not allowed" for <dimen>30%</dimen> (material 1.6+)
            out = FRACTION_DIMEN.matcher(out).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Each styleable gets its own seen set, so an attr may repeat across styleables but
            // only once within one.
            Matcher sm = STYLEABLE.matcher(out);
            StringBuilder sb = new StringBuilder();
            while (sm.find()) {
                Set<String> seen = new HashSet<>();
                Matcher am = ATTR.matcher(sm.group(2));
                StringBuilder body = new StringBuilder();
                while (am.find()) {
                    Matcher nm = NAME.matcher(am.group(1));
                    // An attr without a name counts as the empty name, so a second nameless attr
                    // in the same styleable is dropped too.
                    String name = nm.find() ? nm.group(1) : "";
                    String rep;
                    // The first occurrence is kept and later duplicates are removed.
                    if (!seen.add(name)) rep = "";
                    else if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8)))
                        // framework attr newer than API 29 (e.g. android:lStar): declare a local attr whose
                        // R.styleable field name (Styleable_android_X) is the same the library was compiled against
                        rep = "<attr name=\"android_" + name.substring(8) + "\" format=\"float|integer|reference|color|dimension|boolean|string|fraction|enum|flags\"/>";
                    else if (name.startsWith("android:")) rep = "<attr name=\"" + name + "\"/>";
                    else rep = am.group(0);
                    // Known android: attrs shrink to a bare reference that drops any format or
                    // body, e.g. <attr name="android:textColor" format="color"/> becomes <attr
                    // name="android:textColor"/>; other attrs pass through unchanged.
                    am.appendReplacement(body, Matcher.quoteReplacement(rep));
                }
                am.appendTail(body);
                // quoteReplacement keeps $ and \ in the rebuilt body literal.
                sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + body + sm.group(3)));
            }
            sm.appendTail(sb);
            out = sb.toString();
            // Unchanged files are not rewritten, so their timestamps stay as they were.
            if (!out.equals(src)) Files.writeString(f, out, StandardCharsets.UTF_8);
        }
    }

    /**
     * Deletes in reverse path order so children go before their parents, as a directory must be
     * empty to be deleted; a missing path is a no-op.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
