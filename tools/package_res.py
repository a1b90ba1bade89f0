#!/usr/bin/env python3
"""Packages src/main/AndroidManifest.xml, src/main/res and src/main/assets into the resource APK
that Robolectric loads, with Debian's aapt.

The committed R classes (com.brimerex.home.R, com.brimerex.R) are the ids the code is compiled
with, so every resource in res/ is pinned to the id that com.brimerex.home.R gives it through a
generated values/public.xml (ids that layouts declare with @+id are also declared as items).
Usage: package_res.py TARGET_DIR
"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, "target")
main = os.path.join(root, "src", "main")
res = os.path.join(main, "res")
assets = os.path.join(main, "assets")
framework = "/usr/share/android-framework-res/framework-res.apk"

# The ids of the committed R class, by (type, name as written in R).
r_ids = {}
kind = None
for line in open(os.path.join(main, "java", "com", "brimerex", "home", "R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
    if m and kind != "styleable":
        r_ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff

# The resources that res/ defines, by (type, name), and the ids its files declare.
defined = set()
ids = set()
VALUE_TYPES = {"string-array": "array", "integer-array": "array", "declare-styleable": None}
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, encoding="utf-8", errors="ignore").read() if name.endswith(".xml") else ""
        ids.update(re.findall(r"@\+id/(\w+)", text))
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?)/?>", text):
            m = re.search(r'\bname="([^"]+)"', attrs)
            if not m or tag in ("public", "eat-comment"):
                continue
            if tag == "item":
                t = re.search(r'\btype="(\w+)"', attrs)
                if not t:
                    continue
                tag = t.group(1)
            tag = VALUE_TYPES.get(tag, tag)
            if tag:
                defined.add((tag, m.group(1)))
for name in ids:
    defined.add(("id", name))

pins = os.path.join(target, "res-pins")
os.makedirs(os.path.join(pins, "values"), exist_ok=True)
with open(os.path.join(pins, "values", "public.xml"), "w", encoding="utf-8") as out:
    out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind, name in sorted(defined):
        rid = r_ids.get((kind, name.replace(".", "_")))
        if rid is None:
            continue
        if kind == "id" and name in ids:
            out.write('  <item type="id" name="%s"/>\n' % name)
        out.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, rid))
    out.write("</resources>\n")

apk = os.path.join(target, "resources.ap_")
subprocess.run(["aapt", "package", "-f", "--auto-add-overlay",
                "-M", os.path.join(main, "AndroidManifest.xml"),
                "-S", pins, "-S", res] + (["-A", assets] if os.path.isdir(assets) else []) + [
                "-I", framework, "-F", apk], check=True)

config = os.path.join(target, "classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\n" % os.path.join(main, "AndroidManifest.xml"))
    out.write("android_resource_apk=%s\n" % apk)
    out.write("android_custom_package=com.brimerex.home\n")
