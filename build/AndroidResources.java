import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven in generate-sources: Maven puts no AAR on a class path, so this unpacks
 * each AAR's classes (classes.jar and libs/*.jar) into the class output folders and runs Debian's
 * aapt over the app's resources and every AAR's res, making R and the resource APK.
 *
 * Arguments: the project folder, the build folder, the runtime AARs and the test AARs (each a
 * path-separator list, as dependency:build-classpath prints it).
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Set<String> main = split(args[2]);
        Set<String> test = split(args[3]);
        test.removeAll(main);

        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("android/resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : main) {
            Path dir = unpack(Path.of(aar), target.resolve("aars"), target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res")) && dir.resolve("res").toFile().list().length > 0) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                    Files.readString(dir.resolve("AndroidManifest.xml"), StandardCharsets.UTF_8));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        for (String aar : test) {
            unpack(Path.of(aar), target.resolve("aars"), target.resolve("test-classes"));
        }
        aapt.add("--extra-packages");
        aapt.add(String.join(":", packages));

        Files.createDirectories(target.resolve("generated-sources/r"));
        Files.createDirectories(target.resolve("android"));
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    private static Set<String> split(String list) {
        Set<String> set = new LinkedHashSet<>();
        for (String path : list.split(File.pathSeparator)) {
            if (path.endsWith(".aar")) {
                set.add(path);
            }
        }
        return set;
    }

    /** Unzips the AAR into its own folder and its jars' classes into classes; returns the folder. */
    private static Path unpack(Path aar, Path aars, Path classes) throws IOException {
        Path dir = aars.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        extract(aar, dir);
        try (var jars = Files.walk(dir)) {
            for (Path jar : (Iterable<Path>) jars.filter(p -> p.toString().endsWith(".jar"))::iterator) {
                extract(jar, classes);
            }
        }
        return dir;
    }

    private static void extract(Path zip, Path into) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path out = into.resolve(entry.getName());
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
