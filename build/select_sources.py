#!/usr/bin/env python3
"""Copies the app's sources into the folder that the compilers read, leaving out the files that
build/left-out.txt names (a path under src/main/java, then the gap that keeps it out).

select_sources.py <src/main/java> <left-out.txt> <destination>
"""
import os, shutil, sys

source, listing, destination = sys.argv[1:4]
left_out = set()
for line in open(listing, encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        left_out.add(line.split()[0])

missing = [p for p in left_out if not os.path.exists(os.path.join(source, p))]
if missing:
    sys.exit('left-out.txt names files that do not exist: ' + ', '.join(sorted(missing)))

shutil.rmtree(destination, ignore_errors=True)
for root, _, files in os.walk(source):
    for name in files:
        relative = os.path.relpath(os.path.join(root, name), source)
        if relative in left_out:
            continue
        target = os.path.join(destination, relative)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        shutil.copy2(os.path.join(root, name), target)
