import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): puts the classes of every AAR that
 * Maven copied to target/aars into target/classes, then runs Debian's aapt over the app's resources
 * and the AARs' resources to make R.java and the resource package, and writes the
 * test_config.properties that Robolectric's binary resource mode reads.
 *
 * Usage: java build/PrepareAndroid.java BASEDIR FRAMEWORK_RES_APK
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path aarRes = target.resolve("aar-res");
        Files.createDirectories(classes);

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            Path resOut = aarRes.resolve(name);
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        hasRes = true;
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values")) {
                            // aapt reads ids only in the <item type="id"> form
                            bytes = new String(bytes, "UTF-8").replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>").getBytes("UTF-8");
                        }
                        copy(new ByteArrayInputStream(bytes), resOut.resolve(n));
                    } else if (n.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) {
                            packages.add(m.group(1));
                        }
                    }
                }
            }
            if (hasRes) {
                resDirs.add(resOut.resolve("res").toString());
            } else if (!packages.isEmpty()) {
                packages.remove(packages.size() - 1);
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "-J", rDir.toString(),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        // The app's own folder goes last, so that its attributes get the first ids: the styleable
        // arrays that it shares with a library keep the app's attributes in the order it declares.
        resDirs.add(base.resolve("src/main/res").toString());
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString(),
                "-I", frameworkRes, "--auto-add-overlay", "--no-version-vectors",
                "-F", apk.toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", new LinkedHashSet<>(packages)));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                        + "android_resource_apk=" + apk + "\n"
                        + "android_custom_package=com.galvozo.netcapsule\n");
    }

    private static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                continue;
            }
            copy(zin, out.resolve(e.getName()));
        }
    }

    private static void copy(InputStream in, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, in.readAllBytes());
    }
}
