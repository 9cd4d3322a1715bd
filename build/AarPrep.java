// Build helper run by Maven (exec-maven-plugin, the JDK's single-file launcher) at generate-sources:
// copies the app's sources minus the exclusion list, unpacks the AAR libraries' classes onto the
// class paths, gathers their resources (rewriting what Debian's aapt v1 rejects) and runs aapt.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
    public static void main(String[] a) throws Exception {
        // a[0] is the project directory, a[1] the all flag and a[2] the exclusion list; splitting
        // " A.java, b/C.java" gives "", "A.java" and "b/C.java", and the empty token is dropped.
        Path base = Paths.get(a[0]);
        Path target = base.resolve("target");
        boolean all = Boolean.parseBoolean(a[1]);
        List<String> excluded = new ArrayList<>();
        for (String s : a[2].split("[\\s,]+")) if (!s.isEmpty()) excluded.add(s);
        // With all set, an empty list is passed so every source file is copied; the list is still
        // printed.
        copySources(base.resolve("src/main/java"), target.resolve("main-src"), all ? List.of() : excluded);
        if (all) {
            System.out.println("[all] compiling every file; the exclusion list names " + excluded.size() + " files:");
            excluded.forEach(s -> System.out.println("[all]   " + s));
        } else {
            System.out.println("Exclusion list: " + excluded.size() + " files stay out of the build");
        }
        List<String> pkgs = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        List<String> runtime = read(target.resolve("aar-runtime.txt"));
        List<String> testOnly = new ArrayList<>(read(target.resolve("aar-test.txt")));
        // An AAR on both lists is unpacked once, into classes, and not again into test-classes.
        testOnly.removeAll(runtime);
        unpack(runtime, target.resolve("classes"), target.resolve("aar"), pkgs, resDirs);
        // Test AARs add classes only; their resource dirs and packages go into throwaway lists and
        // never reach aapt.
        unpack(testOnly, target.resolve("test-classes"), target.resolve("aar"), new ArrayList<>(), new ArrayList<>());
        Path rOut = target.resolve("generated-sources/r");
        Files.createDirectories(rOut);
        // -m writes R.java in package directories under the -J output, and --auto-add-overlay lets
        // the later -S dirs add resources the app's own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rOut.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Library res dirs follow the app's own, in the order the runtime AARs were unpacked.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // aapt also writes an R class for each library package, joined with ":".
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit fails the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<String> read(Path f) throws IOException {
        // A missing list file means no AARs of that kind.
        if (!Files.exists(f)) return List.of();
        List<String> out = new ArrayList<>();
        // The file holds one line of paths joined by the platform path separator; trim drops the
        // final newline so the last path stays whole.
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(s);
        return out;
    }

    static void copySources(Path from, Path to, List<String> excluded) throws IOException {
        // The old copy is deleted deepest first, so files go before their directories; files
        // excluded since the last run do not linger, and Files.copy below, which does not replace,
        // does not fail on them.
        if (Files.exists(to)) try (var w = Files.walk(to)) { w.sorted(Comparator.reverseOrder()).forEach(q -> q.toFile().delete()); }
        Set<String> ex = new HashSet<>(excluded);
        try (var w = Files.walk(from)) {
            for (Path f : (Iterable<Path>) w.filter(Files::isRegularFile)::iterator) {
                // Relative paths use "/" on every OS so entries such as "app/Foo.java" match.
                String rel = from.relativize(f).toString().replace('\\', '/');
                String name = f.getFileName().toString();
                if (ex.contains(rel) || !(name.endsWith(".java") || name.endsWith(".kt"))) continue;
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
    }

    static void unpack(List<String> aars, Path classes, Path aarDir, List<String> pkgs, List<Path> resDirs) throws IOException {
        Files.createDirectories(classes);
        for (String s : aars) {
            Path aar = Paths.get(s);
            // Each AAR unpacks under target/aar named after its file minus ".aar"; two AARs with
            // the same file name share that directory.
            String id = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarDir.resolve(id);
            boolean hasR = false;
            String pkg = null;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and any jar under libs/ are merged straight into the class
                    // directory.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = z.getInputStream(e)) { unzip(in, classes); }
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                        if (skipRes(n)) continue;
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] b = z.getInputStream(e).readAllBytes();
                        // The manifest is not under res/values or res/layout, so rewrite leaves it
                        // as it is.
                        if (n.endsWith(".xml")) b = rewrite(n, new String(b, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, b);
                        if (n.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(b, "UTF-8"));
                            if (m.find()) pkg = m.group(1);
                        }
                    } else if (n.equals("R.txt")) {
                        // getSize is -1 when the size is unknown, which also counts as no R.txt.
                        hasR = e.getSize() > 0;
                    }
                }
            }
            // The res dir is added only if at least one resource was written to it.
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            // A package is added only for a library with a non-empty R.txt and a package in its
            // manifest, and only once.
            if (hasR && pkg != null && !pkgs.contains(pkg)) pkgs.add(pkg);
        }
    }

    static boolean skipRes(String n) {
        // "res/values-v31/values.xml" gives 31 and is skipped, "res/values-v21/x.xml" is kept, and
        // "res/drawable-night-v30/a.xml" is skipped since [^/]* covers "drawable-night".
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)(/|-)").matcher(n);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    static String rewrite(String name, String x) {
        if (name.startsWith("res/values")) {
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            x = x.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]+\"", "$1");
            // For example <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
            // name="w">50%</item>.
            x = x.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        } else if (name.startsWith("res/layout")) {
            // Each "@id/ reference in a layout becomes "@+id/, which declares the id in place.
            x = x.replaceAll("\"@id/", "\"@+id/");
        }
        return x;
    }

    static void unzip(InputStream in, Path to) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            // && binds before ||, so directories are skipped, and META-INF entries are skipped
            // unless they end in .kotlin_module.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module")) continue;
            Path out = to.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // A class found in several jars ends up with the copy from the last one unpacked.
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
