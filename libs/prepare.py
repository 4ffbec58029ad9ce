#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to <target>/deps, puts their classes into <target>/classes
(this module's jar), rewrites their res/ so that Debian's aapt (API 29 tools) reads it, and links
the app's manifest and res/ with them: R.java for the app and every library package in
<target>/generated-r, the resources apk <target>/resources.ap_, and Robolectric's
test_config.properties in <target>/test-config."""
import glob, os, re, shutil, subprocess, sys, zipfile

target, main = (os.path.abspath(a) for a in sys.argv[1:3])
aars = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aars, name)
    if os.path.isdir(out):
        return out
    with zipfile.ZipFile(aar) as z:
        z.extractall(out + ".tmp")
    jars = [os.path.join(out + ".tmp", "classes.jar")] + glob.glob(os.path.join(out + ".tmp", "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith("META-INF/") or entry.endswith(".kotlin_module"):
                        z.extract(entry, classes)
    rewrite_res(os.path.join(out + ".tmp", "res"))
    os.rename(out + ".tmp", out)
    return out


def rewrite_res(res):
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        m = re.search(r"-v(\d+)", folder)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, folder))
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], new)
        if "/values" in path:
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
            new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe_attrs, new, flags=re.S)
        else:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def dedupe_attrs(match):
    seen = set()

    def once(m):
        if m.group(1) in seen:
            return ""
        seen.add(m.group(1))
        return m.group(0)
    return re.sub(r'\s*<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', once, match.group(0), flags=re.S)


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)


libs = [unpack(aar) for aar in sorted(glob.glob(os.path.join(target, "deps", "*.aar")))]
res_dirs = [os.path.join(lib, "res") for lib in libs if os.path.isdir(os.path.join(lib, "res"))]
packages = sorted({package_of(os.path.join(lib, "AndroidManifest.xml")) for lib in libs})
manifest = os.path.join(main, "AndroidManifest.xml")
gen = os.path.join(target, "generated-r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", manifest,
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk,
       "--extra-packages", ":".join(packages)]
for res in [os.path.join(main, "res")] + res_dirs:
    if os.path.isdir(res):
        cmd += ["-S", res]
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
subprocess.run(cmd, check=True)
config = os.path.join(target, "test-config", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
              "android_custom_package=com.motorola.motofpstouch\n")
