#!/usr/bin/env python3
"""Unpacks the app's AAR libraries, links their resources with the app's through Debian's aapt, and
writes what the compilers and Robolectric read from that.

prepare.py <pom.xml> <target dir> <app src/main dir>
- each AAR's classes (classes.jar and libs/*.jar) go into <target>/classes, so this module's jar
  carries them;
- aapt makes R.java for the app and for every library package into <target>/generated-sources/r,
  and the binary resources into <target>/resources.ap_;
- <target>/classes/com/android/tools/test_config.properties points Robolectric at them.
aapt v1 predates some forms that newer libraries write; a few rewrites of the unpacked library
resources (not the app's) bring those to forms it reads.
"""
import io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

pom, target, app = sys.argv[1], os.path.abspath(sys.argv[2]), os.path.abspath(sys.argv[3])
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.veltalix.demorestaurant'
# R classes the app's own sources name besides its own package
EXTRA_APP_PACKAGES = ['com.example.mistoryview']

ns = {'m': 'http://maven.apache.org/POM/4.0.0'}
aars = []
for d in ET.parse(pom).getroot().findall('m:dependencies/m:dependency', ns):
    if d.findtext('m:type', '', ns) == 'aar':
        aars.append((d.findtext('m:artifactId', '', ns), d.findtext('m:version', '', ns)))

unpacked = os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)


def extract_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if entry.endswith('/') or entry.startswith('META-INF/') or entry == 'module-info.class':
                continue
            out = os.path.join(classes, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))


def fix_values(text):
    text = re.sub(r'<id\s+name=', '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r'\1/>', text)

    def styleable(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr\b)', m.group(0)):
            n = re.match(r'<attr\b[^>]*?\bname="([^"]+)"', line)
            if n:
                name = n.group(1)
                if name.startswith('android:'):
                    line = re.sub(r'^(<attr\b[^>]*?)\s+format="[^"]*"', r'\1', line, count=1)
                if name in seen:
                    # keep whatever follows the duplicate's own element
                    line = re.sub(r'^<attr\b[^>]*?/>', '', line, count=1, flags=re.S)
                    line = re.sub(r'^<attr\b[^>]*?>.*?</attr>', '', line, count=1, flags=re.S)
                seen.add(name)
            out.append(line)
        return ''.join(out)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', styleable, text, flags=re.S)


res_dirs, packages = [], []
for artifact, version in aars:
    aar = os.path.join(target, 'aars', f'{artifact}-{version}.aar')
    dest = os.path.join(unpacked, artifact)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for entry in names:
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                extract_jar(z.read(entry))
            elif entry.startswith('res/') or entry in ('AndroidManifest.xml', 'R.txt'):
                z.extract(entry, dest)
    manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(dest, 'res')
    if os.path.isdir(res):
        for root, _, files in os.walk(res):
            for name in files:
                if not name.endswith('.xml'):
                    continue
                path = os.path.join(root, name)
                text = open(path, encoding='utf-8').read()
                new = text
                if os.path.basename(root).startswith('values'):
                    new = fix_values(text)
                else:
                    new = text.replace('"@id/', '"@+id/')
                if new != text:
                    open(path, 'w', encoding='utf-8').write(new)
        res_dirs.append(res)
        r_txt = os.path.join(dest, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0 and package not in packages:
            packages.append(package)

r_dir = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
manifest = os.path.join(app, 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
       '-I', FRAMEWORK, '-J', r_dir, '-F', apk,
       '--extra-packages', ':'.join(EXTRA_APP_PACKAGES + [p for p in packages if p != APP_PACKAGE])]
app_res = os.path.join(app, 'res')
for res in [app_res] + res_dirs:
    cmd += ['-S', res]
assets = os.path.join(app, 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
result = subprocess.run(cmd, capture_output=True, text=True)
sys.stdout.write(result.stdout)
sys.stderr.write(result.stderr)
if result.returncode != 0:
    sys.exit(result.returncode)

config = os.path.join(classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\n')
    f.write(f'android_resource_apk={apk}\n')
    f.write(f'android_merged_assets={assets}\n')
    f.write(f'android_custom_package={APP_PACKAGE}\n')
