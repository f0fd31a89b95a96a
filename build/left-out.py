#!/usr/bin/env python3
"""Remakes left-out.txt: builds with Maven, leaves out every source file the compilers name in an error,
and repeats until the rest compiles (main sources, then tests).
Usage: python3 build/left-out.py [--scratch]
  --scratch  start from the second copies alone, so that files which compile now come back in;
             without it the files already on the list stay out and only new failures are added.
Files are grouped by part as ../shared/parts.tsv assigns them (longest matching prefix)."""
import os, re, subprocess, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(top)
LIST = 'left-out.txt'
SECOND = '# part: second copies'
GM = 'src/main/java/com/tencent/gallerymanager/'


def read_list():
    second, rest, group = [], [], None
    for line in open(LIST):
        line = line.strip()
        if line.startswith('#'):
            group = line
        elif line:
            (second if group and group.startswith(SECOND) else rest).append(line)
    return second, rest


def parts():
    path = os.path.join(top, '..', 'shared', 'parts.tsv')
    rows = []
    if os.path.exists(path):
        for line in open(path):
            if line.strip() and not line.startswith('#'):
                prefix, part = line.rstrip('\n').split('\t')[:2]
                rows.append((re.sub(r'^00[12]_\w+/', '', prefix), part.strip()))  # parts.tsv still names the old 001_com/ and 002_device/ folders
    return sorted(rows, key=lambda r: -len(r[0]))


def part_of(path, rows):
    path = path.replace('/src/test/java/', '/src/main/java/')
    folder = os.path.dirname(path) + '/'
    if folder in (GM, GM + 'ui/main/') or path == GM + 'ui/UserGuideActivity.java':
        return 'start'
    if folder == GM + 'ui/':
        return 'ui-kit'
    return next((part for prefix, part in rows if path.startswith(prefix)), 'other')


def write_list(second, files):
    rows, groups = parts(), {}
    for f in sorted(set(files) - set(second)):
        groups.setdefault(part_of(f, rows), []).append(f)
    with open(LIST, 'w') as out:
        out.write('# Source files left out of the build because they do not compile yet, one per line, grouped by part\n'
                  '# (../shared/parts.tsv). pom.xml copies the sources to target/src-view without them (see README.md);\n'
                  '# build/left-out.py remakes this list.\n')
        out.write(SECOND + ' (one class standing twice: README, "Second copies")\n')
        out.writelines(f + '\n' for f in sorted(second))
        for part in sorted(groups):
            out.write('# part: %s (%d)\n' % (part, len(groups[part])))
            out.writelines(f + '\n' for f in groups[part])


def failing(goal):
    run = subprocess.run(['mvn', '-B', '--no-transfer-progress', goal], capture_output=True, text=True)
    if run.returncode == 0:
        return set(), True
    view = re.escape(os.path.join(top, 'target', 'src-view') + '/')
    bad = set(re.findall(r'^\[ERROR\] ' + view + r'(\S+?\.(?:java|kt)):', run.stdout, re.M))
    bad |= set(re.findall(r'^e: file://' + view + r'(\S+?\.kt):', run.stdout, re.M))
    if not bad:
        sys.exit(run.stdout[-4000:])
    return bad, False


second, rest = read_list()
out = [] if '--scratch' in sys.argv else rest
for goal in ('compile', 'test-compile'):
    while True:
        write_list(second, out)
        bad, ok = failing(goal)
        if ok:
            break
        out += sorted(bad)
        print('%s: %d files left out (%d more)' % (goal, len(out), len(bad)), flush=True)
write_list(second, out)
print('left-out.txt: %d files' % (len(out) + len(second)))
