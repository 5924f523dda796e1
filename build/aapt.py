#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied under target/aars, puts their classes on
the class path, compiles src/main/res with every AAR's res through Debian's aapt (v1) into
target/resources.ap_, writes R for ru.melmenia and for each library package, and tells
Robolectric where the manifest and the resource apk are.
"""
import os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
UNPACKED = os.path.join(TARGET, "aar")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# support-compat's attrs clash with androidx.core's: its classes are used, its res is not.
NO_RES = ("support-compat-",)


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name.startswith("META-INF/") and not name.startswith("META-INF/services/"):
                continue
            z.extract(name, dest)


def unpack(kind, classes_dir):
    libs = []
    src = os.path.join(TARGET, "aars", kind)
    for aar in sorted(os.listdir(src)):
        out = os.path.join(UNPACKED, aar[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(src, aar)) as z:
                z.extractall(out)
            libs_dir = os.path.join(out, "libs")
            jars = [os.path.join(libs_dir, j) for j in sorted(os.listdir(libs_dir))] if os.path.isdir(libs_dir) else []
            for jar in [os.path.join(out, "classes.jar")] + jars:
                if os.path.isfile(jar):
                    extract_jar(jar, classes_dir)
        libs.append(out)
    return libs


def fix_res(lib):
    """Copies the library's res, rewritten where aapt v1 rejects the newer syntax."""
    src = os.path.join(lib, "res")
    dst = os.path.join(TARGET, "aar-res", os.path.basename(lib))
    if os.path.isdir(dst):
        return dst
    shutil.copytree(src, dst)
    for folder in os.listdir(dst):
        if not folder.startswith("values"):
            continue
        for name in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r"<id\s+name=\"([^\"]+)\"\s*(/>|>\s*</id>)", r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r"(<attr\s+name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", fixed)
            fixed = re.sub(r"<attr\s+format=\"[^\"]*\"\s+(name=\"android:[^\"]+\")", r"<attr \1", fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)
    return dst


def read_symbols(path):
    rows = []
    with open(path) as f:
        for line in f:
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) == 4:
                rows.append(parts)
    return rows


def package_of(lib):
    with open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8") as f:
        return re.search(r"package=\"([^\"]+)\"", f.read()).group(1)


def write_library_r(libs, app_symbols):
    values = {(kind, name): (java_type, value) for java_type, kind, name, value in app_symbols}
    by_package = {}
    for lib in libs:
        r_txt = os.path.join(lib, "R.txt")
        if os.path.isfile(r_txt):
            names = by_package.setdefault(package_of(lib), set())
            names.update((kind, name) for _, kind, name, _ in read_symbols(r_txt))
    for package, names in by_package.items():
        if package == "ru.melmenia":
            continue
        kinds = {}
        for kind, name in sorted(names):
            if (kind, name) in values:
                kinds.setdefault(kind, []).append((name,) + values[(kind, name)])
        lines = ["package %s;" % package, "public final class R {"]
        for kind, fields in sorted(kinds.items()):
            lines.append("  public static final class %s {" % kind)
            for name, java_type, value in fields:
                lines.append("    public static %s %s = %s;" % (java_type, name, value))
            lines.append("  }")
        lines.append("}")
        out = os.path.join(GEN, *package.split("."))
        os.makedirs(out, exist_ok=True)
        with open(os.path.join(out, "R.java"), "w") as f:
            f.write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    libs = unpack("main", classes)
    unpack("test", test_classes)

    res_libs = [l for l in libs if os.path.isdir(os.path.join(l, "res"))
                and not os.path.basename(l).startswith(NO_RES)]
    res_dirs = [fix_res(l) for l in res_libs]

    # Forward @id references in the libraries' layouts need every id declared up front.
    ids = set()
    for lib in libs:
        r_txt = os.path.join(lib, "R.txt")
        if os.path.isfile(r_txt):
            ids.update(name for _, kind, name, _ in read_symbols(r_txt) if kind == "id")
    ids_dir = os.path.join(TARGET, "aar-res", "_ids")
    os.makedirs(os.path.join(ids_dir, "values"), exist_ok=True)
    with open(os.path.join(ids_dir, "values", "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join(
            '  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols = os.path.join(TARGET, "r-symbols")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs + [ids_dir]:
        cmd += ["-S", d]
    cmd += ["-J", GEN, "--output-text-symbols", symbols, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)

    write_library_r(libs, read_symbols(os.path.join(symbols, "R.txt")))

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=ru.melmenia\n")


if __name__ == "__main__":
    main()
