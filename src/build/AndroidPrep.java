import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run as a single-file Java program (java AndroidPrep.java ...), no SDK needed.
 *  1. explodes classes.jar (and libs/*.jar) of every AAR in mainAars into target/classes,
 *     of every AAR in testAars into target/test-classes;
 *  2. extracts res/ and AndroidManifest.xml of each main AAR into aarDir/NAME/;
 *  3. runs aapt: R.java for the app package and every AAR package (--extra-packages),
 *     plus a resource apk (resources.arsc + compiled xml + manifest) for Robolectric.
 * Args: manifest appRes mainAars testAars aarDir classesDir testClassesDir rDir apk frameworkRes [customPackage]
 */
public class AndroidPrep {
  public static void main(String[] a) throws Exception {
    Path manifest = Paths.get(a[0]), appRes = Paths.get(a[1]);
    Path mainAars = Paths.get(a[2]), testAars = Paths.get(a[3]), aarDir = Paths.get(a[4]);
    Path classes = Paths.get(a[5]), testClasses = Paths.get(a[6]);
    Path rDir = Paths.get(a[7]), apk = Paths.get(a[8]);
    String frameworkRes = a[9];
    if (!Files.exists(Paths.get(frameworkRes)))
      throw new IllegalStateException(frameworkRes + " missing: apt-get install aapt android-framework-res");
    String customPackage = a.length > 10 && !a[10].isEmpty() ? a[10] : null;

    // up to date? (stamp newer than every input; target/ cleaned => stamp gone)
    Path stamp = apk.resolveSibling("android-prep.stamp");
    if (Files.exists(stamp) && Files.exists(apk)) {
      long t = Files.getLastModifiedTime(stamp).toMillis();
      List<Path> inputs = new ArrayList<>();
      inputs.add(manifest);
      inputs.addAll(list(mainAars));
      inputs.addAll(list(testAars));
      try (Stream<Path> w = Files.walk(appRes)) { w.forEach(inputs::add); }
      boolean fresh = true;
      for (Path in : inputs) if (Files.getLastModifiedTime(in).toMillis() > t) { fresh = false; break; }
      if (fresh) { System.out.println("android-prep: up to date"); return; }
    }

    List<Path> resDirs = new ArrayList<>();
    Set<String> packages = new TreeSet<>();
    for (Path aar : list(mainAars)) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path out = aarDir.resolve(name);
      explode(aar, out, classes);
      Path res = out.resolve("res");
      // androidx 1.0.0 AARs (pulled in by firebase) carry the same resources as support 28.0.0,
      // with clashing attr formats in aapt1: use only the support copies, but still emit R for
      // the androidx packages (their R fields then come from the support resources).
      boolean skipRes = name.startsWith("androidx.");
      if (!skipRes && Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res);
      Path m = out.resolve("AndroidManifest.xml");
      if (Files.exists(m)) {
        Matcher mm = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(m));
        if (mm.find()) packages.add(mm.group(1));
      }
    }
    for (Path aar : list(testAars)) {
      explode(aar, null, testClasses);
    }

    Files.createDirectories(rDir);
    Files.createDirectories(apk.getParent());
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString()));
    if (customPackage != null) { cmd.add("--custom-package"); cmd.add(customPackage); }
    cmd.add("-S"); cmd.add(appRes.toString());
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    Files.writeString(apk.resolveSibling("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p;
    try {
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("aapt not found: apt-get install aapt android-framework-res", e);
    }
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + "; command in aapt-command.txt");
    // the project keeps its own informa/Manifest.java in the R package
    if (customPackage != null) Files.deleteIfExists(rDir.resolve(customPackage.replace('.', '/')).resolve("Manifest.java"));
    Files.writeString(stamp, "");
  }

  static List<Path> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }

  /** res/, AndroidManifest.xml, R.txt -> resOut; classes.jar and libs/*.jar contents -> classesOut. */
  static void explode(Path aar, Path resOut, Path classesOut) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          ZipInputStream inner = new ZipInputStream(z);
          for (ZipEntry c; (c = inner.getNextEntry()) != null; ) {
            String cn = c.getName();
            if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")) continue;
            copy(inner, classesOut.resolve(cn));
          }
        } else if (resOut != null && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
          copy(z, resOut.resolve(n));
        }
      }
    }
  }

  static void copy(InputStream in, Path to) throws IOException {
    Files.createDirectories(to.getParent());
    Files.copy(new FilterInputStream(in) { @Override public void close() {} }, to, StandardCopyOption.REPLACE_EXISTING);
  }
}
