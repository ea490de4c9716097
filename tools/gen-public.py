#!/usr/bin/env python3
"""Writes res/values/public.xml and ids.xml: declares each id that a layout or menu creates and pins every resource that res/ defines to the id that
src/main/java/com/velnenor/acr/R.java gives its type/name, so aapt keeps the code's numeric ids.
Run it after adding or removing a resource."""
import glob, os, re
from xml.etree import ElementTree

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, 'src/main/java/com/velnenor/acr/R.java')
RES = os.path.join(ROOT, 'res')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer',
              'bool': 'bool', 'plurals': 'plurals', 'style': 'style', 'attr': 'attr',
              'item': None, 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'drawable': 'drawable'}
VALUE_IDS = set()  # ids that a values file declares itself: ids.xml must not declare them again


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and kind != 'styleable':
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined():
    found = set()
    for folder in glob.glob(os.path.join(RES, '*')):
        kind = os.path.basename(folder).split('-')[0]
        for path in glob.glob(os.path.join(folder, '*')):
            if kind != 'values':
                found.add((kind, os.path.basename(path).split('.')[0]))
            if path.endswith('.xml') and os.path.basename(path) not in ('public.xml', 'ids.xml'):
                tree = ElementTree.parse(path).getroot()
                for el in tree.iter():
                    name = el.get('{http://schemas.android.com/apk/res/android}id', '')
                    if name.startswith('@+id/'):
                        found.add(('id', name[5:]))
                    if kind == 'values' and el is not tree:
                        tag = el.get('type') if el.tag == 'item' else VALUE_TAGS.get(el.tag)
                        if el.tag == 'declare-styleable':
                            for attr in el.findall('attr'):
                                found.add(('attr', attr.get('name')))
                        elif tag and el.get('name') and el in list(tree):
                            found.add((tag, el.get('name')))
                            if tag == 'id':
                                VALUE_IDS.add(el.get('name'))
    return found


def main():
    ids = r_ids()
    found = defined()
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/gen-public.py -->\n'
                  '<resources>\n')
        for kind, name in sorted(found):
            if kind == 'id' and name not in VALUE_IDS:
                out.write(f'    <item type="id" name="{name}"/>\n')
        out.write('</resources>\n')
    rows = sorted((ids[k], k) for k in found if k in ids)
    with open(os.path.join(RES, 'values', 'public.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by tools/gen-public.py -->\n'
                  '<resources>\n')
        for value, (kind, name) in rows:
            out.write(f'    <public type="{kind}" name="{name}" id="{value}"/>\n')
        out.write('</resources>\n')


if __name__ == '__main__':
    main()
