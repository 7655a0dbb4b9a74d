/*
 * Turns the AAR dependencies into plain class files, resource directories and generated R sources
 * that a Maven build using aapt 1 can compile and test against. main parses key=value arguments
 * into the shared map arg, which every later step reads for its paths and tools. The steps must
 * run in this order: unpack fills target/aar, rewriteResources edits those copies, runAapt writes
 * the app's R.java into gen, and writeR then edits that R.java and adds library R files beside it.
 * Marker files (.done, .rewritten) in each AAR's folder stop later runs from extracting or
 * rewriting the same resources twice, while jars are unpacked on every run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven as `java AarPrep.java key=value ...` (no compile step):
 * 1. unpacks each AAR's classes.jar and libs/*.jar into the class output (test AARs into the test output),
 *    and its res/, assets/, AndroidManifest.xml and R.txt into target/aar/NAME;
 * 2. rewrites the AARs' resource copies into what Debian's aapt 1 accepts;
 * 3. runs aapt for the app's R and the resource package, then writes a light R for each library package;
 * 4. writes Robolectric's test_config.properties;
 * 5. copies the app's sources into srcOut, leaving out the files listed in the excludes file (one path a line,
 *    relative to src, '#' comments; "none" as the file name builds every file).
 */
public class AarPrep {
    /**
     * Filled once by main. A key that was not passed makes get return null, and the Paths.get
     * calls that read it then throw NullPointerException.
     */
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c". An argument
            // with no '=' makes substring(0, -1) throw.
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        // The build's target folder is the grandparent of gen. For example,
        // gen=target/generated-sources/r gives target.
        Path target = Paths.get(arg.get("gen")).getParent().getParent();
        Path aarDir = target.resolve("aar");
        List<Path> resDirs = new ArrayList<>();
        List<Path> assetDirs = new ArrayList<>();
        // Sorted by package so R files are written in a stable order. If two AARs declare the same
        // package, the later R.txt replaces the earlier one.
        Map<String, Path> libPackages = new TreeMap<>();
        // Both passes unpack jars, but only the "aars" pass collects res, assets and library
        // packages.
        for (String[] set : new String[][]{{"aars", "classes"}, {"testAars", "testClasses"}}) {
            Path out = Paths.get(arg.get(set[1]));
            Files.createDirectories(out);
            for (String f : readList(Paths.get(arg.get(set[0])))) {
                Path aar = Paths.get(f);
                // Only a trailing ".aar" is stripped. AARs with the same file name share one
                // folder and one .done marker.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = aarDir.resolve(name);
                unpack(aar, dir, out);
                if (set[0].equals("aars")) {
                    if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
                    if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
                    Path rtxt = dir.resolve("R.txt");
                    // An empty or missing R.txt adds no library package. The AAR's manifest must
                    // have a package attribute, or manifestPackage throws.
                    if (Files.exists(rtxt) && Files.size(rtxt) > 0) libPackages.put(manifestPackage(dir.resolve("AndroidManifest.xml")), rtxt);
                }
            }
        }
        rewriteResources(resDirs);
        String appPackage = manifestPackage(Paths.get(arg.get("manifest")));
        runAapt(resDirs, assetDirs);
        writeR(appPackage, libPackages);
        writeTestConfig(appPackage);
        copySources();
    }

    /**
     * Entries are split on the platform path separator (':' on Unix, ';' on Windows). A missing or
     * blank file yields an empty list.
     */
    static List<String> readList(Path p) throws IOException {
        if (!Files.exists(p)) return List.of();
        String s = Files.readString(p).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.asList(s.split(File.pathSeparator));
    }

    static void unpack(Path aar, Path dir, Path classesOut) throws IOException {
        Path done = dir.resolve(".done");
        // With .done present, resource entries are skipped but jars are still extracted into
        // classesOut.
        boolean resDone = Files.exists(done);
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is buffered in memory because unjar needs its own stream, and
                    // the outer ZipInputStream stays positioned on the current entry.
                    unjar(new ByteArrayInputStream(zin.readAllBytes()), classesOut);
                } else if (!resDone && (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
                    Path t = dir.resolve(n);
                    Files.createDirectories(t.getParent());
                    // Copying from zin reads only the current entry, because ZipInputStream
                    // signals end of stream at each entry boundary.
                    Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Creates dir even when the AAR had no resource entries, so the .done marker can always be
        // written.
        Files.createDirectories(dir);
        if (!resDone) Files.writeString(done, "");
    }

    static void unjar(InputStream in, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                String n = e.getName();
                // Only the JAR manifest and signature files directly under META-INF are skipped.
                // All other entries are copied, and a later jar overwrites same-named files from
                // an earlier one.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path t = out.resolve(n);
                Files.createDirectories(t.getParent());
                Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." anywhere in the file text.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** The AAR resource rewrite that aapt 1 with the API 29 framework needs (only the AARs' copies are touched). */
    static void rewriteResources(List<Path> resDirs) throws IOException {
        List<Path> xmls = new ArrayList<>();
        for (Path r : resDirs) {
            // A folder already marked .rewritten is not edited again.
            if (Files.exists(r.getParent().resolve(".rewritten"))) continue;
            try (Stream<Path> s = Files.walk(r)) {
                s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add);
            }
        }
        // When there are no XML files, the method returns before any .rewritten marker is written.
        if (xmls.isEmpty()) return;
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // Macros from every AAR's values* folders go into one map. A name defined twice keeps the
        // last value read.
        for (Path p : xmls) {
            if (!p.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern macroUse = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path p : xmls) {
            String s = Files.readString(p), o = s;
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            s = macro.matcher(s).replaceAll("");
            // Up to five passes resolve macros that refer to other macros. An unknown name is kept
            // as written (getOrDefault returns the whole match), so the loop can run all five
            // times.
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                // quoteReplacement keeps any '$' or '\' in a macro value literal.
                s = macroUse.matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            }
            if (values) {
                // Both <id name="x"/> and <id name="x"></id> become <item type="id" name="x"/>.
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // For attr tags naming an android: attribute, any format="..." is removed from the
                // tag.
                s = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(s)
                        .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                // A percentage dimen is recast as an item. For example, <dimen
                // name="w">50%</dimen> becomes <item name="w" type="dimen">50%</item>.
                s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                s = s.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "");
            } else {
                // Outside values, "@id/ references become "@+id/, which makes aapt create the id
                // if no other file declares it.
                s = s.replace("\"@id/", "\"@+id/");
            }
            s = s.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            // Every system_* framework color reference becomes the fixed gray #ff808080.
            s = s.replaceAll("@android:color/system_[A-Za-z0-9_]+", "#ff808080");
            // Files are rewritten only when something changed.
            if (!s.equals(o)) Files.writeString(p, s);
        }
        for (Path r : resDirs) Files.writeString(r.getParent().resolve(".rewritten"), "");
    }

    static void runAapt(List<Path> resDirs, List<Path> assetDirs) throws Exception {
        Path gen = Paths.get(arg.get("gen"));
        // gen is cleared on each run, so R files for packages that have since been dropped do not
        // remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java under package folders inside -J, -f overwrites an existing apk, and
        // --auto-add-overlay lets later -S folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "-m", "--auto-add-overlay",
                "-M", arg.get("manifest"), "-I", arg.get("framework"), "-J", gen.toString(), "-F", arg.get("apk")));
        if (Files.isDirectory(Paths.get(arg.get("res")))) cmd.addAll(List.of("-S", arg.get("res")));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(Paths.get(arg.get("assets")))) cmd.addAll(List.of("-A", arg.get("assets")));
        // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot block aapt. The output is printed only when aapt fails.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed");
        }
    }

    /** Makes the app's R classes non-final and gives each library package an R whose classes extend them. */
    static void writeR(String appPackage, Map<String, Path> libPackages) throws IOException {
        Path gen = Paths.get(arg.get("gen"));
        // For example, package com.example.app gives gen/com/example/app/R.java.
        Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        String r = Files.readString(appR);
        // The nested resource classes are made non-final so the library R classes below can extend
        // them.
        r = r.replaceAll("public static final class (\\w+) \\{", "public static class $1 {");
        // Only the first match is handled. It adds an android_lStar field with the same value
        // directly after the lStar line.
        Matcher lstar = Pattern.compile("public static final int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(r);
        if (lstar.find()) {
            r = r.replace(lstar.group(), lstar.group() + "\n        public static final int ColorStateListItem_android_lStar=" + lstar.group(1) + ";");
        }
        Files.writeString(appR, r);
        Set<String> types = new HashSet<>();
        // Matches the non-final form, so the type list comes from the edited text.
        Matcher t = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        while (t.find()) types.add(t.group(1));
        for (Map.Entry<String, Path> e : libPackages.entrySet()) {
            // Skipped so the app's own R.java is not overwritten.
            if (e.getKey().equals(appPackage)) continue;
            Set<String> libTypes = new TreeSet<>();
            for (String line : Files.readAllLines(e.getValue())) {
                String[] f = line.split(" ");
                // An R.txt line such as "int string app_name 0x7f0e0001" yields type "string".
                // Types missing from the app's R are dropped.
                if (f.length > 2 && types.contains(f[1])) libTypes.add(f[1]);
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            for (String type : libTypes) {
                // Each type is an empty subclass. Static fields are inherited, so library code
                // using its own R.string.x gets the app's value.
                sb.append("    public static final class ").append(type).append(" extends ").append(appPackage).append(".R.").append(type).append(" {}\n");
            }
            sb.append("}\n");
            Path p = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(p.getParent());
            Files.writeString(p, sb.toString());
        }
    }

    static void writeTestConfig(String appPackage) throws IOException {
        Path p = Paths.get(arg.get("testConfig"));
        Files.createDirectories(p.getParent());
        Properties props = new Properties();
        // Absolute paths keep the config valid whatever working folder the tests run from.
        props.setProperty("android_resource_apk", Paths.get(arg.get("apk")).toAbsolutePath().toString());
        props.setProperty("android_merged_manifest", Paths.get(arg.get("manifest")).toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        if (Files.isDirectory(Paths.get(arg.get("assets")))) {
            props.setProperty("android_merged_assets", Paths.get(arg.get("assets")).toAbsolutePath().toString());
        }
        try (OutputStream o = Files.newOutputStream(p)) {
            // A null comment makes store write only its timestamp comment line before the keys.
            props.store(o, null);
        }
    }

    static void copySources() throws IOException {
        Path src = Paths.get(arg.get("src")), out = Paths.get(arg.get("srcOut"));
        Set<String> excluded = new HashSet<>();
        Path list = Paths.get(arg.get("excludes"));
        // The name "none", or a list file that does not exist, leaves nothing excluded.
        if (!arg.get("excludes").equals("none") && Files.exists(list)) {
            for (String l : Files.readAllLines(list)) {
                // Removes everything from '#' to the end of the line, then trims the rest.
                l = l.replaceAll("#.*", "").trim();
                if (!l.isEmpty()) excluded.add(l);
            }
        }
        // srcOut is cleared first because Files.copy below throws if a target already exists, and
        // so that excluded or deleted sources do not linger.
        deleteTree(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Separators are turned into '/', so list entries match on every platform.
                String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path t = out.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(p, t);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every child path before its parent, so each directory is already
            // empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
