#!/usr/bin/env python3
"""Resource step of the build (Maven's generate-sources phase).

Unpacks the AndroidX/Material AARs that maven-dependency-plugin copied to target/aars: their
classes go to target/classes, their res/ folders to target/aar-res after the rewrites Debian's
aapt v1 needs. Then one aapt run writes R.java for the app and for each library package, and the
resource apk; last, Robolectric's test_config.properties points at the apk and the manifest.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "hima.app.mibelio.kankoku2"


def rewrite(path):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)

    def drop_format(m):
        return re.sub(r'\s+format="[^"]*"', "", m.group(0))
    new = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*/>', drop_format, new)
    new = new.replace('"@id/', '"@+id/')
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def main(base):
    target = os.path.join(base, "target")
    classes = os.path.join(target, "classes")
    res_root = os.path.join(target, "aar-res")
    gen = os.path.join(target, "generated-sources", "aapt")
    os.makedirs(classes, exist_ok=True)
    shutil.rmtree(res_root, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)

    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(res_root, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            for xml in glob.glob(os.path.join(res, "*", "*.xml")):
                rewrite(xml)
            res_dirs.append(res)
        rtxt = os.path.join(out, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-S", os.path.join(base, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk, "--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)

    config_dir = os.path.join(target, "generated-test-resources", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, manifest, APP_PACKAGE))


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "."))
