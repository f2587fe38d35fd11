#!/usr/bin/env python3
"""Writes the placeholder Android resources: res/drawable/icon.png (a solid 16x16 square) and
one tiny silent WAV in res/raw for each sound that SoundManager loads by name."""
import os, re, struct, zlib

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

rows = b"".join(b"\x00" + b"\x30\x60\x30" * 16 for _ in range(16))
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 16, 8, 2, 0, 0, 0)) \
    + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")
os.makedirs(os.path.join(res, "drawable"), exist_ok=True)
open(os.path.join(res, "drawable/icon.png"), "wb").write(png)

# 8 kHz mono 8-bit PCM, 8 samples of silence
data = b"\x80" * 8
wav = b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt " \
    + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8) + b"data" + struct.pack("<I", len(data)) + data
src = open(os.path.join(root, "src/main/java/com/game/SoundManager.java"), encoding="utf-8").read()
names = [n for arr in re.findall(r"(?:musicFiles|effectFiles) = \{([^}]*)\}", src)
         for n in re.findall(r'"(\w+)\.\w+"', arr)]
os.makedirs(os.path.join(res, "raw"), exist_ok=True)
for n in names:
    open(os.path.join(res, "raw", n + ".wav"), "wb").write(wav)
print(len(names), "sounds")
