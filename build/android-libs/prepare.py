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
resources bring those to forms it reads. It has no navigation resource type either: the app's
res/navigation graphs reach it as xml resources (a copy of the app's res with @navigation/ read as
@xml/), and R gets a `navigation` class with the same ids, which NavInflater reads alike.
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
            # Kotlin's module files stay: top-level functions of the libraries resolve through them
            if entry.endswith('/') or entry == 'module-info.class' or (
                    entry.startswith('META-INF/') and not entry.endswith('.kotlin_module')):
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
app_res = os.path.join(target, 'app-res')
shutil.rmtree(app_res, ignore_errors=True)
shutil.copytree(os.path.join(app, 'res'), app_res)
graphs = []
navigation = os.path.join(app_res, 'navigation')
if os.path.isdir(navigation):
    os.makedirs(os.path.join(app_res, 'xml'), exist_ok=True)
    for name in os.listdir(navigation):
        shutil.move(os.path.join(navigation, name), os.path.join(app_res, 'xml', name))
        graphs.append(os.path.splitext(name)[0])
    os.rmdir(navigation)
    for root, _, files in os.walk(app_res):
        for name in files:
            if name.endswith('.xml'):
                path = os.path.join(root, name)
                text = open(path, encoding='utf-8').read()
                if '@navigation/' in text:
                    open(path, 'w', encoding='utf-8').write(text.replace('@navigation/', '@xml/'))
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

if graphs:
    r_java = os.path.join(r_dir, *APP_PACKAGE.split('.'), 'R.java')
    text = open(r_java, encoding='utf-8').read()
    aliases = ''.join(f'        public static final int {g}=R.xml.{g};\n' for g in graphs)
    text = text.replace('public final class R {\n',
                        'public final class R {\n    public static final class navigation {\n' + aliases + '    }\n', 1)
    open(r_java, 'w', encoding='utf-8').write(text)

config = os.path.join(classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write(f'android_merged_manifest={manifest}\n')
    f.write(f'android_resource_apk={apk}\n')
    f.write(f'android_merged_assets={assets}\n')
    f.write(f'android_custom_package={APP_PACKAGE}\n')
