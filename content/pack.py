#!/usr/bin/env python3
"""Packs the readable content under content/ into the archives the app bundles.

Each archive is a zip whose every byte is XORed with the bytes of the package name, cycling, which
is the form the splash and the first-lesson loader read. Usage: pack.py CONTENT_DIR OUT_DIR
"""
import io
import os
import sys
import zipfile

KEY = b"com.eltavo.to.draw.lessons"
# source folder -> archive, relative to OUT_DIR
ARCHIVES = {
    "data": "res/raw/data",
    "main": "assets/main.dat",
    "assets": "assets/assets.dat",
    "raw": "assets/raw.dat",
    "lessons": "assets/lessons.dat",
}


def pack(src, dest):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for folder, _, files in sorted(os.walk(src)):
            for name in sorted(files):
                path = os.path.join(folder, name)
                z.write(path, os.path.relpath(path, src))
    data = buf.getvalue()
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with open(dest, "wb") as f:
        f.write(bytes(b ^ KEY[i % len(KEY)] for i, b in enumerate(data)))


if __name__ == "__main__":
    content, out = sys.argv[1], sys.argv[2]
    for folder, archive in ARCHIVES.items():
        pack(os.path.join(content, folder), os.path.join(out, archive))
