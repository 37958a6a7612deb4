#!/usr/bin/env python3
"""Build step run by pom.xml (generate-sources): unpacks the AARs listed in target/aar-main.txt and
target/aar-test.txt (dependency:build-classpath), puts their classes.jar and libs/*.jar contents in
target/classes (test-only AARs: target/test-classes), runs Debian's aapt on src/main/res plus the
AARs' res (made fit for aapt1 and the API 29 framework-res) into target/generated-sources/aapt and
target/resources.ap_, and writes Robolectric's com/android/tools/test_config.properties."""
import io, os, re, shutil, subprocess, zipfile

FW = "/usr/share/android-framework-res/framework-res.apk"
T = os.path.abspath("target")
dump = subprocess.run(["aapt", "dump", "resources", FW], capture_output=True, text=True, check=True).stdout
fw_attrs = set(re.findall(r" android:attr/(\w+):", dump))
bad = lambda m: m.group(1) not in fw_attrs


def fix_xml(s):
    s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if bad(m) else m.group(0), s)
    s = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: "" if bad(m) else m.group(0), s)
    s = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: "" if bad(m) else m.group(0), s)
    return re.sub(r'<id name=', '<item type="id" name=', s)


def unpack(aar, classes):
    name = os.path.basename(aar)[:-4]
    out, packages = f"{T}/aar/{name}", []
    with zipfile.ZipFile(aar) as z:
        for e in z.namelist():
            if e == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", e):
                zipfile.ZipFile(io.BytesIO(z.read(e))).extractall(classes)
            elif e.startswith("res/") and not e.endswith("/"):
                v = re.search(r"-v(\d+)/", e)
                if v and int(v.group(1)) > 29:
                    continue
                os.makedirs(os.path.dirname(f"{out}/{e}"), exist_ok=True)
                data = z.read(e)
                if e.endswith(".xml"):
                    data = fix_xml(data.decode()).encode()
                open(f"{out}/{e}", "wb").write(data)
        if "R.txt" in z.namelist() and z.read("R.txt").strip():
            packages.append(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
    return [f"{out}/res"] if os.path.isdir(f"{out}/res") else [], packages


shutil.rmtree(f"{T}/aar", ignore_errors=True)
res, packages, seen = [], [], set()
for listing, classes in (("aar-main.txt", f"{T}/classes"), ("aar-test.txt", f"{T}/test-classes")):
    for aar in filter(None, open(f"{T}/{listing}").read().strip().split(os.pathsep)):
        if aar not in seen:
            seen.add(aar)
            r, p = unpack(aar, classes)
            res += r
            packages += p

gen = f"{T}/generated-sources/aapt"
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml", "-I", FW,
       "-S", "src/main/res", "-J", gen, "-F", f"{T}/resources.ap_", "--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(cmd + [a for r in res for a in ("-S", r)], check=True)

os.makedirs(f"{T}/test-classes/com/android/tools", exist_ok=True)
open(f"{T}/test-classes/com/android/tools/test_config.properties", "w").write(
    f"android_resource_apk={T}/resources.ap_\n"
    f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
    "android_custom_package=com.app.noodtayo\n")
