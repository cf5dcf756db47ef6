#!/usr/bin/env python3
"""Android resources for a plain-Maven build, with Debian's aapt2 (package `aapt`).

  1. aapt2 compile  src/main/res and the res/ of every AAR unpacked under $OUT/aars/main
                    (AAR values with <macro> are expanded first: Debian's aapt2 10 predates macros)
  2. aapt2 link     against $FRAMEWORK (-I), all AARs as overlays (-R), the app last
                    -> $OUT/resources.ap_  (binary resources + manifest; Robolectric loads it)
                    -> $OUT/R.txt          (final ids)
                    -> $OUT/generated-sources/r/<app package>/R.java
  3. one R.java per AAR package, holding the symbols of that AAR's R.txt with the final ids
     (what the Android Gradle plugin does; aapt2 --extra-packages would write every symbol
     into every package, megabytes of source for javac/kotlinc)
  4. $OUT/generated-test-resources/robolectric/com/android/tools/test_config.properties,
     which Robolectric reads from the test class path to find the resources.

Env: OUT, BASEDIR, APP_PACKAGE, FRAMEWORK, AAPT2 (default aapt2), MIN_SDK, TARGET_SDK
"""
import os, re, subprocess, sys, time, shutil, hashlib

OUT = os.environ['OUT']; BASE = os.environ['BASEDIR']; APP = os.environ['APP_PACKAGE']
FW = os.environ['FRAMEWORK']; AAPT2 = os.environ.get('AAPT2', 'aapt2')
MIN_SDK = os.environ.get('MIN_SDK', '21'); TARGET_SDK = os.environ.get('TARGET_SDK', '34')
AARS = os.path.join(OUT, 'aars', 'main')
WORK = os.path.join(OUT, 'aapt2')
RDIR = os.path.join(OUT, 'generated-sources', 'r')
CFG = os.path.join(OUT, 'generated-test-resources', 'robolectric', 'com', 'android', 'tools')
STAMP = os.path.join(WORK, 'link.stamp')
MAIN_RES = os.path.join(BASE, 'src', 'main', 'res')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
TEST_MANIFEST = os.path.join(BASE, 'src', 'test', 'AndroidManifest.xml')


def newest(*paths):
    t = 0
    for p in paths:
        if os.path.isfile(p):
            t = max(t, os.path.getmtime(p))
        elif os.path.isdir(p):
            for root, _, files in os.walk(p):
                for f in files:
                    t = max(t, os.path.getmtime(os.path.join(root, f)))
    return t


def run(cmd):
    r = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    out = '\n'.join(l for l in r.stdout.splitlines() if 'Unknown chunk type' not in l)
    if r.returncode != 0:
        sys.stderr.write(out + '\n'); sys.exit(f'failed: {" ".join(cmd[:3])} ...')
    elif out.strip():
        print(out)


def libraries():
    libs = []
    for root, dirs, files in os.walk(AARS):
        if 'AndroidManifest.xml' in files:
            m = open(os.path.join(root, 'AndroidManifest.xml'), encoding='utf-8').read()
            pkg = re.search(r'package="([^"]+)"', m)
            if pkg:
                libs.append((os.path.relpath(root, AARS), root, pkg.group(1)))
            dirs[:] = []
    return sorted(libs)


MACRO_DEF = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


FW_API = int(os.environ.get('FRAMEWORK_API', '33'))
VQ = re.compile(r'-v(\d+)$')


def too_new(d):
    """res/values-v34 etc.: needs a newer framework than the one we link against"""
    m = VQ.search(d)
    return bool(m) and int(m.group(1)) > FW_API


def prepared_res(rel, res):
    """res itself, or a copy with <macro>s inlined and values-vNN dirs newer than FW_API left out."""
    macros, dropped = {}, []
    for d in os.listdir(res):
        if too_new(d):
            dropped.append(d)
        elif d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                macros.update(MACRO_DEF.findall(open(os.path.join(res, d, f), encoding='utf-8').read()))
    lstar_shim = FW_API < 31 and os.path.isfile(os.path.join(res, 'values', 'values.xml')) and \
        '<attr name="android:lStar"/>' in open(os.path.join(res, 'values', 'values.xml'), encoding='utf-8').read()
    if not macros and not dropped and not lstar_shim:
        return res
    if lstar_shim:
        print(f'android-res: {rel}: android:lStar -> local attr android_lStar (framework API {FW_API} < 31)')
    if dropped:
        print(f'android-res: {rel}: left out {" ".join(sorted(dropped))} (framework API {FW_API})')
    dst = os.path.join(WORK, f'prepared-api{FW_API}', rel, 'res')
    shutil.rmtree(dst, ignore_errors=True)
    ref = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    for root, _, files in os.walk(res):
        relroot = os.path.relpath(root, res)
        if relroot != '.' and too_new(relroot.split(os.sep)[0]):
            continue
        od = os.path.join(dst, relroot); os.makedirs(od, exist_ok=True)
        for f in files:
            src = os.path.join(root, f)
            if not (macros or lstar_shim) or not f.endswith('.xml'):
                shutil.copy2(src, od); continue
            s = open(src, encoding='utf-8').read()
            if lstar_shim:
                # framework < API 31 has no android:lStar; core's ColorStateListItem styleable names it.
                # A local attr called android_lStar keeps the R field ColorStateListItem_android_lStar
                # (core's bytecode reads it) with an app-local id instead of the framework one.
                s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            s = MACRO_DEF.sub('', s)
            for _ in range(10):                      # macros may refer to macros
                n = ref.sub(lambda m: macros.get(m.group(1), m.group(0)).strip(), s)
                if n == s: break
                s = n
            open(os.path.join(od, f), 'w', encoding='utf-8').write(s)
    return dst


def compile_res(name, res, marker):
    out = os.path.join(WORK, f'compiled-api{FW_API}', name.replace('/', '_') + '.zip')
    if not os.path.exists(out) or os.path.getmtime(out) < newest(marker):
        os.makedirs(os.path.dirname(out), exist_ok=True)
        run([AAPT2, 'compile', '--dir', res, '-o', out])
    return out


def parse_rtxt(path):
    syms = {}
    for line in open(path, encoding='utf-8'):
        p = line.rstrip('\n').split(' ', 3)
        if len(p) == 4:
            syms[(p[1], p[2])] = (p[0], p[3])      # (type, name) -> (java type, value)
    return syms


def write_r(pkg, entries, final):
    by_type = {}
    for (t, n) in entries:
        if (t, n) in final:
            by_type.setdefault(t, []).append((n, final[(t, n)]))
    d = os.path.join(RDIR, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as w:
        w.write(f'/* generated by tools/android_res.py from R.txt with the app\'s final ids */\npackage {pkg};\n\n'
                'public final class R {\n  private R() {}\n')
        for t in sorted(by_type):
            w.write(f'  public static final class {t} {{\n    private {t}() {{}}\n')
            for n, (jt, v) in sorted(by_type[t]):
                w.write(f'    public static final {jt} {n} = {"new int[]" + v if jt == "int[]" else v};\n')
            w.write('  }\n')
        w.write('}\n')


def main():
    t0 = time.time()
    if not os.path.isfile(FW):
        sys.exit(f'framework resources not found: {FW} (apt-get install android-framework-res)')
    libs = libraries()
    inputs = [MAIN_RES, MANIFEST, TEST_MANIFEST, FW, __file__] + [os.path.join(r, '.unpacked') for _, r, _ in libs]
    if os.path.exists(STAMP) and os.path.exists(os.path.join(OUT, 'resources.ap_')) and newest(*inputs) <= os.path.getmtime(STAMP):
        print('android-res: up to date'); return
    os.makedirs(WORK, exist_ok=True)
    overlays, rpkgs = [], []
    for rel, root, pkg in libs:
        res = os.path.join(root, 'res')
        if os.path.isdir(res) and os.listdir(res):
            overlays.append(compile_res(rel, prepared_res(rel, res), os.path.join(root, '.unpacked')))
        rtxt = os.path.join(root, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            rpkgs.append((pkg, rtxt))
    t1 = time.time()
    app = os.path.join(WORK, 'app.zip')
    if os.path.exists(app): os.remove(app)
    run([AAPT2, 'compile', '--dir', MAIN_RES, '-o', app])
    shutil.rmtree(RDIR, ignore_errors=True); os.makedirs(RDIR)
    cmd = [AAPT2, 'link', '-I', FW, '--manifest', MANIFEST, '--auto-add-overlay',
           '--min-sdk-version', MIN_SDK, '--target-sdk-version', TARGET_SDK,
           '--java', RDIR, '--custom-package', APP, '--output-text-symbols', os.path.join(OUT, 'R.txt'),
           '-o', os.path.join(OUT, 'resources.ap_')]
    for o in overlays:                               # later -R wins: libraries first, the app last
        cmd += ['-R', o]
    cmd += ['-R', app]
    run(cmd)
    t2 = time.time()
    final = parse_rtxt(os.path.join(OUT, 'R.txt'))
    per_pkg = {}                                     # two AARs may share a package: merge
    for pkg, rtxt in rpkgs:
        if pkg != APP:
            per_pkg.setdefault(pkg, set()).update(parse_rtxt(rtxt).keys())
    for pkg, entries in per_pkg.items():
        write_r(pkg, entries, final)
    seen = per_pkg
    # Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys: the manifest it
    # parses (text XML), the binary resources, and the package of the app's R class
    manifest = TEST_MANIFEST if os.path.exists(TEST_MANIFEST) else MANIFEST
    rob = os.path.join(OUT, 'robolectric'); os.makedirs(rob, exist_ok=True)
    shutil.copy(manifest, os.path.join(rob, 'AndroidManifest.xml'))
    os.makedirs(CFG, exist_ok=True)
    with open(os.path.join(CFG, 'test_config.properties'), 'w') as w:
        w.write(f'android_merged_manifest={rob}/AndroidManifest.xml\n'
                f'android_resource_apk={OUT}/resources.ap_\n'
                f'android_custom_package={APP}\n')
    open(STAMP, 'w').close()
    print(f'android-res: {len(overlays)} AAR res dirs compiled in {t1-t0:.1f}s, linked in {t2-t1:.1f}s, '
          f'{len(seen)} library R classes')


if __name__ == '__main__':
    main()
