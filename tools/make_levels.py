#!/usr/bin/env python3
"""Writes the level maps /0.b../16.b, their tile images /0 /4 /62 and the texts /<code>.d into
src/main/resources/ (formats in ../shared/resources.md, from loadLevelFile and loadText).

Coordinates are pixels; a cell is 8 px and a map side a multiple of 4 cells. Every level gets a
blocked border; walls are cell rectangles. Beam nodes sit where their beam (from an emitter at
+5,+24 to a '5' at +1,+24 or a '2' at +5,+24) closes a gap in a wall row.
"""
import os, struct

from make_assets import png

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
GROUND, BACK, FRONT, FRONT2 = 0, 4, 4, 62   # tile image ids; loading 62 selects palette /p1.b

def E(kind, x, y, extra=None, path=()):
    """An entity; extra is the message code (101), reward (10) or direction (3, 12)."""
    return (kind, x, y, extra, path)

def beam(row, c0, c1, groups):
    """Nodes whose beams close wall row `row` from column c0 to c1: a '5' at c0, then one '2' per
    further group, evenly spaced up to c1. groups[0] is the '5'; each '2' links to the previous."""
    y, n = row * 8 - 24, len(groups) - 1
    nodes = [('5', c0 * 8 - 1, y, 0, groups[0], 0)]
    for i in range(1, n + 1):
        c = c0 + (c1 - c0) * i // n
        nodes.append(('2', c * 8 - 5, y, 0, groups[i], groups[i - 1]))
    return nodes

# Each level: size in cells, foreground tile id, player kind and start, exit, walls (cell
# rectangles x0, y0, x1, y1), objects (sprite, x, y, dir[, group, link]) and other entities.
LEVELS = [
    dict(size=(32, 32), front=FRONT, player=(0, 48, 48), exit=(200, 200), walls=[],
         objects=[(68, 120, 24, 0), (66, 40, 176, 0)],
         entities=[E(101, 72, 32, 11), E(2, 176, 96, path=[(216, 96), (216, 160), (176, 160)]), E(2, 96, 184)]),
    dict(size=(32, 40), front=FRONT, player=(1, 48, 48), exit=(200, 272), walls=[(2, 24, 18, 24)],
         objects=[(60, 24, 120, 0)],
         entities=[E(13, 56, 240), E(2, 160, 112, path=[(208, 112), (208, 176)]), E(8, 128, 160),
                   E(8, 96, 216), E(10, 200, 48, 4)]),
    dict(size=(40, 32), front=FRONT, player=(0, 40, 200), exit=(272, 32), walls=[(20, 2, 20, 18)],
         objects=[(54, 120, 120, 0), (52, 24, 24, 0)],
         entities=[E(102, 264, 176), E(2, 200, 56, path=[(272, 56), (272, 120)]), E(2, 176, 200),
                   E(10, 96, 64, 3)]),
    dict(size=(32, 40), front=FRONT, player=(1, 48, 48), exit=(120, 264), walls=[(2, 20, 11, 20), (18, 20, 30, 20)],
         objects=beam(20, 12, 17, [1, 2]) + [(49, 200, 24, 0), (47, 40, 280, 0)],
         entities=[]),
    dict(size=(40, 40), front=FRONT, player=(0, 40, 40), exit=(272, 272), walls=[],
         objects=[(64, 120, 24, 0), (58, 24, 280, 0)],
         entities=[E(101, 48, 200, 14), E(101, 248, 64, 17), E(2, 80, 120),
                   E(2, 160, 160, path=[(240, 160), (240, 240), (160, 240)]), E(10, 200, 120, 3)]),
    dict(size=(40, 32), front=FRONT, player=(0, 160, 200), exit=(280, 216), walls=[],
         objects=[(51, 140, 24, 0)],
         # turrets 5 and 6 draw part 28 of the soldier set, so a soldier comes with them
         entities=[E(5, 56, 32), E(6, 216, 32), E(2, 296, 160, path=[(296, 96)]), E(10, 40, 200, 4)]),
    dict(size=(32, 40), front=FRONT, player=(0, 48, 48), exit=(120, 264),
         walls=[(2, 20, 5, 20), (11, 20, 21, 20), (24, 20, 30, 20)],
         # Stepping on the trigger (link 4) breaks node group 4 and drops plate group 4.
         objects=beam(20, 6, 10, [4, 3]) + [('J', 144, 144, 0, 4, 1), ('Z', 200, 72, 0, 0, 4), (45, 232, 24, 0)],
         entities=[E(2, 200, 240)]),
    dict(size=(48, 32), front=FRONT, player=(0, 40, 40), exit=(336, 200), walls=[],
         objects=[(68, 96, 120, 0), (54, 352, 100, 0)],
         entities=[E(2, 160, 64, path=[(240, 64), (240, 128)]), E(2, 280, 200, path=[(200, 200)]),
                   E(2, 120, 192), E(4, 320, 40), E(3, 200, 144, 0), E(10, 64, 200, 4), E(10, 96, 48, 1)]),
    dict(size=(40, 40), front=FRONT, player=(0, 40, 40), exit=(40, 272), walls=[(2, 16, 24, 16)],
         objects=[(56, 300, 24, 0)],
         entities=[E(12, 200, 160, 2, path=[(264, 160), (264, 240), (200, 240)]), E(10, 96, 96, 3),
                   E(10, 160, 40, 1), E(10, 56, 200, 4)]),
    dict(size=(32, 32), front=FRONT2, player=(1, 48, 48), exit=(200, 40), walls=[],
         objects=[(66, 24, 120, 0)],
         entities=[E(102, 64, 184), E(102, 200, 184), E(8, 128, 120), E(8, 176, 96), E(10, 120, 48, 4)]),
    dict(size=(40, 32), front=FRONT2, player=(0, 40, 40), exit=(40, 200), walls=[(20, 8, 20, 30)],
         objects=[(47, 200, 24, 0)],
         entities=[E(102, 264, 184), E(2, 232, 160, path=[(280, 160), (280, 96)]), E(10, 120, 56, 2)]),
    dict(size=(40, 40), front=FRONT2, player=(0, 40, 280), exit=(272, 40), walls=[],
         objects=[(60, 160, 296, 0)],
         entities=[E(2, 120, 120, path=[(200, 120), (200, 40)]), E(2, 240, 200, path=[(280, 200), (280, 264)]),
                   E(2, 80, 200), E(4, 200, 232), E(10, 48, 144, 3)]),
    dict(size=(40, 40), front=FRONT2, player=(0, 48, 48), exit=(152, 272), walls=[(2, 20, 9, 20), (26, 20, 38, 20)],
         objects=beam(20, 10, 25, [5, 6, 7]) + [(52, 280, 24, 0)],
         entities=[E(10, 240, 64, 1), E(10, 64, 96, 3), E(2, 240, 104)]),
    dict(size=(32, 32), front=FRONT2, player=(1, 48, 48), exit=(200, 200), walls=[],
         objects=[(64, 180, 80, 0), (45, 40, 120, 0)],
         entities=[E(101, 96, 40, 18), E(10, 64, 200, 4)]),
    dict(size=(48, 40), front=FRONT2, player=(0, 40, 40), exit=(336, 272), walls=[],
         objects=[(58, 360, 24, 0)],
         entities=[E(12, 240, 96, 6, path=[(320, 96), (320, 160)]), E(7, 160, 224, path=[(240, 224)]),
                   E(7, 96, 256), E(10, 48, 160, 4), E(10, 200, 40, 3), E(10, 280, 280, 4)]),
    dict(size=(48, 48), front=FRONT2, player=(0, 40, 40), exit=(336, 336), walls=[],
         objects=[(51, 24, 344, 0)],
         entities=[E(2, 160, 80, path=[(240, 80), (240, 144)]), E(12, 280, 200, 2, path=[(328, 200), (328, 264)]),
                   E(7, 120, 280), E(102, 320, 48), E(10, 48, 200, 4), E(10, 200, 200, 3), E(10, 240, 336, 4)]),
    dict(size=(40, 40), front=FRONT2, player=(0, 48, 272), exit=(272, 40), walls=[],
         objects=[(49, 296, 200, 0)],
         entities=[E(11, 160, 120, path=[(224, 120), (224, 176), (160, 176)]), E(10, 40, 80, 4),
                   E(10, 280, 280, 4), E(10, 160, 288, 4), E(10, 64, 200, 3)]),
]

TEXTS = {
    11: 'Welcome to the front, soldier. \n Move with the arrow keys and fire with 5. \n '
        'Clear out the guards, then head for the exit.',
    12: 'You found the field radio. \n It holds the enemy codes: the big guns on the hill, the '
        'drones and the walkers all answer to the same base. \n Keep it safe and press on to the '
        'relay station in the east. \n The radio crackles at night, and the voices on it speak of '
        'a second camp beyond the ridge.',
    13: 'The second camp lies beyond the ridge. Its guards sleep by day.',
    14: 'A note on the wall: the guards change shift at dawn.',
    17: 'A note on the wall: the relay station is further east.',
    18: 'A quiet camp. Rest here and take what you need.',
    100: 'Good work. The first post is clear.',
    108: 'The drone is down. The road to the base is open.',
    120: 'The base is taken and the big gun is silent. \n The guards are gone, the drones have '
         'fallen and the terminals now speak for us. \n From the hills you can see the long road '
         'home, and for the first time in months it is quiet. \n Thank you for playing.',
}

def level_file(lv):
    w, h = lv['size']
    tw, th = w // 4, h // 4
    blocked = set()
    def block(x0, y0, x1, y1):
        blocked.update((x, y) for x in range(x0, x1 + 1) for y in range(y0, y1 + 1))
    for x0, y0, x1, y1 in [(1, 1, w - 1, 1), (1, h - 1, w - 1, h - 1), (1, 1, 1, h - 1), (w - 1, 1, w - 1, h - 1)]:
        block(x0, y0, x1, y1)
    for rect in lv['walls']:
        block(*rect)
    for o in lv['objects']:
        if len(o) == 4:   # decor: block a 2x2 cell foot
            block(o[1] // 8, o[2] // 8, o[1] // 8 + 1, o[2] // 8 + 1)
    # beams and plates add their cells at run time; the loader keeps at most w*h/5 blocked cells
    assert len(blocked) + 40 <= w * h // 5, 'too many blocked cells'

    def section(body):
        return b'\0\0' + body
    char = lambda *v: struct.pack('>%dH' % len(v), *v)
    out = char(6, w, h)
    out += section(char(GROUND) + char(*[1] * (tw * th)))
    out += section(char(BACK) + char(*[2 if x in (0, tw - 1) or y in (0, th - 1) else 1
                                      for x in range(tw) for y in range(th)]))
    out += section(char(lv['front']) + char(*[0] * (tw * th)))
    body = struct.pack('>h', len(lv['objects']))
    for o in lv['objects']:
        sprite = ord(o[0]) if isinstance(o[0], str) else o[0]
        body += char(sprite) + struct.pack('>ii', o[1], o[2]) + char(o[3]) + char(*o[4:])
    out += section(body)
    kind, px, py = lv['player']
    ents = [E(kind, px, py), E(100, *lv['exit'])] + lv['entities']
    body, paths = struct.pack('>h', len(ents)), b''
    count = 0
    for slot, (kind, x, y, extra, path) in enumerate(ents):
        body += char(kind) + struct.pack('>ii', x, y) + char(slot)
        if kind in (101, 10, 3, 12):
            body += char(extra)
        for i, (qx, qy) in enumerate(path):
            paths += struct.pack('>ii', qx, qy) + char(i, slot)
            count += 1
    out += section(body + struct.pack('>h', count) + paths)
    # bit k of a row byte marks cell (column + k + 1, row + 1)
    rows = bytearray()
    for row in range(h):
        for col in range(0, w, 8):
            rows.append(sum(1 << k for k in range(8) if (col + k + 1, row + 1) in blocked))
    return out + section(bytes(rows))

def main():
    os.makedirs(OUT, exist_ok=True)
    def write(name, data):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
    for i, lv in enumerate(LEVELS):
        write('%d.b' % i, level_file(lv))
    write(str(GROUND), png(32, 32, (70, 90, 60)))     # tile 1: ground
    write(str(BACK), png(64, 32, (110, 105, 90)))     # tiles 1 and 2: floor, wall
    write(str(FRONT2), png(32, 32, (90, 70, 50)))     # foreground tile 1 (cells left empty)
    for code, text in TEXTS.items():
        write('%d.d' % code, text.encode('utf-8'))

if __name__ == '__main__':
    main()
